package com.game.modifier.logic.manager;

public abstract interface StatusListener
{
    public abstract void onStatusChanged(AppUpgradeManager.DownLoadStatue oldStatus, AppUpgradeManager.DownLoadStatue newStatus);
}
