package com.game.modifier.logic.manager;

import com.game.modifier.net.Response;

public abstract interface TransferListener
{
    public abstract void onProgress(int what, int progress, long offset, long len);

    public abstract void onResponse(int what, Response response);
}
