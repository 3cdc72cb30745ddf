/*
 * Carries a request's progress report (phase, bytes done and total, listener, type and mode) from
 * RequestManager to the message dispatcher.
 */
package com.game.modifier.logic.manager;

final class ProgressMessage {

    final RequestManager manager;

    public ResponseListener callback;

    public int progress;

    public int requestType;

    public int requestId;

    public long bytesDone;

    public long bytesTotal;

    ProgressMessage(RequestManager manager) {
        this.manager = manager;

        callback = null;
        progress = 0;
        requestType = 0;
        requestId = 0;
        bytesDone = 0;
        bytesTotal = 0;
    }

}
