/*
 * Holds one queued request with its id and listener; a null loader marks it as waiting, and
 * RequestManager sets the loader when it sends the request.
 */
package com.game.modifier.logic.manager;

import com.game.modifier.logic.manager.request.Request;

final class RequestTask {

    final RequestManager manager;

    public Request request;

    public int id;

    public ResponseListener callback;

    public RequestLoader loader;

    RequestTask(RequestManager manager) {

        this.manager = manager;
        this.request = null;
        this.id = 0;
        this.callback = null;
        this.loader = null;
    }

}
