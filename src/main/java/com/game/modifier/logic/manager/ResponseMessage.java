/*
 * Carries a finished response with its listener, type and mode from RequestManager to
 * MessageHandler, which calls the listener's onResponse.
 */
package com.game.modifier.logic.manager;

import com.game.modifier.net.Response;

final class ResponseMessage {

    final RequestManager manager;

    public ResponseListener callback;

    public int requestType;

    /**
     * RequestManager stores the request's mode here.
     */
    public int requestId;

    public Response response;

    ResponseMessage(RequestManager manager) {
        this.manager = manager;

        callback = null;
        requestType = 0;
        requestId = 0;
        response = null;
    }

}
