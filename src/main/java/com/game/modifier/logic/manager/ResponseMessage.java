package com.game.modifier.logic.manager;

import com.game.modifier.net.Response;

final class ResponseMessage {

    final RequestManager manager;

    public ResponseListener callback;

    public int requestType;

    public int requestId;

    public Response response;

    ResponseMessage(RequestManager m) {
        this.manager = m;

        callback = null;
        requestType = 0;
        requestId = 0;
        response = null;
    }

}
