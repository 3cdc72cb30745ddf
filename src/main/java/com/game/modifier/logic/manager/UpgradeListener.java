/*
 * Receives each numeric upgrade state together with the current version info.
 */
package com.game.modifier.logic.manager;

import com.game.modifier.update.VersionInfo;

public interface UpgradeListener
{
    void onUpgradeStateChanged(int upgradeState, VersionInfo info);

    int getCurrentState();
}
