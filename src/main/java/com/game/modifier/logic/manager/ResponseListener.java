/*
 * Receives a finished request's response, matched to its request code.
 */
package com.game.modifier.logic.manager;

import com.game.modifier.net.Response;

public interface ResponseListener
{
    void onResponse(int what, Response response);
}
