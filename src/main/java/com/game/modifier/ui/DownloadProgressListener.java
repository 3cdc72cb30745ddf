/*
 * Passes upgrade events from UpgradeManager to the popup while the download view is registered.
 * Event 1 moves the progress bar and its label, events 2 and 3 close the popup, and any other id
 * is ignored.
 */
package com.game.modifier.ui;

import com.game.modifier.logic.manager.ProgressListener;

final class DownloadProgressListener implements ProgressListener {

    final UpdateCheckPopup owner;

    DownloadProgressListener(UpdateCheckPopup updateCheckPopup) {
        this.owner = updateCheckPopup;
    }

    @Override
    public final void onProgress(int eventId, int percent) {
        switch (eventId) {
        // percent runs from 0 to 100, matching the bar's maximum.
        case 1:
            // 下载进度更新
            if (null != owner.progressBar && null != owner.progressText) {
                owner.progressBar.setProgress(percent);
                owner.progressText.setText(percent+"%");
            }
            return;
        case 2:
            // For event 2 the cancel flag is the opposite of forceUpdate. A forced download
            // therefore closes as message 3, and a non-forced one as message 2 unless the upForce
            // rule in PopupDismissListener applies.
            if (owner.forceUpdate) {
                owner.cancelledByUser = false;
            } else {
                owner.cancelledByUser = true;
            }
            owner.dismiss();
            break;

        case 3:
            // Event 3 always closes the popup as not cancelled, which leads to message 3.
            owner.cancelledByUser = false;
            owner.dismiss();
            break;

        default:
            break;
        }
    }

}
