/*
 * Called with the previous and new download status whenever it changes.
 */
package com.game.modifier.logic.manager;

public interface StatusListener
{
    void onStatusChanged(AppUpgradeManager.DownLoadStatue oldStatus, AppUpgradeManager.DownLoadStatue newStatus);
}
