/*
 * Adapts a Request to HttpRequestTask. load keeps the request and sends its params under the given
 * id, and the overrides take the URL, the parsing and the enabled state from that request. Before
 * load is called, getUrl returns null and isEnabled returns false.
 */
package com.game.modifier.logic.manager;

import com.game.modifier.logic.manager.request.Request;
import com.game.modifier.net.HttpRequestTask;
import com.game.modifier.net.Response;

public final class RequestLoader extends HttpRequestTask {

    private Request request;

    public final void load(TransferListener listener, Request request, int id) {
        this.request = request;
        send(listener, id, this.request.getParams());
    }

    @Override
    public final String getUrl() {

        return (request != null ? request.buildUrl() : null);
    }

    @Override
    public final String getFileUniqueName() {
        return null;
    }

    @Override
    public final int getBodyFormat() {
        return 1;
    }

    @Override
    public final int getMethod() {
        return 0;
    }

    @Override
    public final Object parseResponse(Response response, boolean isSuccess) {
        Object result = null;
        if (isSuccess) {
            String body = response.getContent();
            if (body != null && request != null) {
                // Parsing happens only on success with a non-null body; in every other case null
                // is returned.
                result = request.parse(body);
            }
        }
        return result;
    }

    @Override
    public final boolean isEnabled() {

        return (request != null ? request.isEnabled() : false);
    }
}
