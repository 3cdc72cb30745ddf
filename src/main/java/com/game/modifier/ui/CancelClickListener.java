/*
 * Handles the popup's cancel button, whose role depends on upForce. With upForce 1 the popup has
 * relabelled this button as the update action, so a click starts the upgrade and switches to the
 * progress view with forceUpdate set. Otherwise a click records a user cancel and closes the
 * popup, and PopupDismissListener reports that.
 */
package com.game.modifier.ui;

import android.view.View;

import com.game.modifier.logic.manager.UpgradeManager;

final class CancelClickListener implements View.OnClickListener {

    final UpdateCheckPopup owner;
    private final MessageListener callback;

    CancelClickListener(UpdateCheckPopup updateCheckPopup,
            MessageListener callback) {
        this.owner = updateCheckPopup;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        if (null != this.owner.updateInfo && 1 == this.owner.updateInfo.getUpForce()) {
            // 1：选择更新
            this.owner.userChoice = 1;
            // The progress view is shown only when upgrade(true) returns true; otherwise the popup
            // stays as it is.
            if (UpgradeManager.getInstance().upgrade(true)) {
                this.owner.showForceDownload(this.owner.updateInfo, this.callback,
                        true);
            }
        } else {
            // 2：选择取消
            this.owner.userChoice = 2;
            this.owner.cancelledByUser = true;
            this.owner.dismiss();
        }
    }

}
