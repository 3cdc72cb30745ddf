package com.game.modifier.logic.manager;

public abstract interface ProgressListener
{
    public abstract void onProgress(int progress, int appVersioncode);
}
