package com.game.modifier.logic.manager;

import com.game.modifier.net.Response;

public abstract interface ResponseListener
{
    public abstract void onResponse(int what, Response response);
}
