/*
 * Runs when the popup window closes and tells the listener through MessageDispatcher how it ended.
 * It sends message 3 when the update must go ahead or the user did not cancel, and message 2 for a
 * user cancel.
 */
package com.game.modifier.ui;

import android.os.Message;
import android.widget.PopupWindow;

import com.game.modifier.dialog.AppInfo;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

    final UpdateCheckPopup owner;
    private final MessageListener callback;

    PopupDismissListener(UpdateCheckPopup updateCheckPopup,
            MessageListener callback) {
        this.owner = updateCheckPopup;
        this.callback = callback;
    }

    @Override
    public final void onDismiss() {
        // Clearing the window makes the next show call build a fresh one through createPopup.
        owner.popupWindow = null;

        // Message 3 is sent when forceUpdate is set, or when upForce is 1 and the installed
        // versionCode is older, such as 10 installed against 12 offered. cancelledByUser is not
        // checked in these cases.
        if (owner.forceUpdate || ((null != owner.updateInfo) && (1 == owner.updateInfo
                .getUpForce()) && (AppInfo.getPackageInfo(owner.context).versionCode < owner.updateInfo
                .getVersionCode())))
                {
            Message message = Message.obtain();
            message.what = 3;
            MessageDispatcher.getInstance().send(message, this.callback);
        } else {
            if (owner.cancelledByUser) {
                Message message = Message.obtain();
                message.what = 2;
                MessageDispatcher.getInstance().send(message, this.callback);
            } else {
                Message message = Message.obtain();
                message.what = 3;
                MessageDispatcher.getInstance().send(message, this.callback);
            }
        }

    }

}
