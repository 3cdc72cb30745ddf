/*
 * Reports transfer progress by phase and request id, then the final response.
 */
package com.game.modifier.logic.manager;

import com.game.modifier.net.Response;

public interface TransferListener
{
    void onProgress(int phase, int requestId, long done, long total);

    void onResponse(int requestId, Response response);
}
