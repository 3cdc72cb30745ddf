package com.game.modifier.logic.manager;

import com.game.modifier.update.VersionInfo;

public abstract interface UpgradeListener
{
    public abstract void onUpgradeStateChanged(int upgradeState, VersionInfo info);

    public abstract int getCurrentState();
}
