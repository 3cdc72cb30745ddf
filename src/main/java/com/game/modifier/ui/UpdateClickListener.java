/*
 * Handles the update button of the non-forced offer. It records choice 1 and clears
 * cancelledByUser. When upgrade(true) returns true, it switches to the download view with
 * forceUpdate false, so a later download event 2 closes the popup as a cancel.
 */
package com.game.modifier.ui;

import android.view.View;

import com.game.modifier.logic.manager.UpgradeManager;

final class UpdateClickListener implements View.OnClickListener {

    final UpdateCheckPopup owner;
    private final MessageListener callback;

    UpdateClickListener(UpdateCheckPopup updateCheckPopup,
            MessageListener callback) {
        this.owner = updateCheckPopup;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        // 1：选择更新
        this.owner.userChoice = 1;
        this.owner.cancelledByUser = false;
        if (UpgradeManager.getInstance().upgrade(true)) {
            this.owner.showForceDownload(owner.updateInfo, this.callback, false);
        }
    }

}
