/*
 * Handles the underlined link, which is shown only with upForce 1. It records a cancel choice but
 * clears cancelledByUser, so the dismiss ends in message 3 rather than 2.
 */
package com.game.modifier.ui;

import android.view.View;

final class ForceCancelClickListener implements View.OnClickListener {

    final UpdateCheckPopup owner;

    ForceCancelClickListener(UpdateCheckPopup updateCheckPopup) {
        this.owner = updateCheckPopup;
    }

    @Override
    public final void onClick(View v) {
        // 2：选择取消
        owner.userChoice = 2;
        owner.cancelledByUser = false;
        owner.dismiss();
    }

}
