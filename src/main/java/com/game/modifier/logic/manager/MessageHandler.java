/*
 * Delivers finished responses from RequestManager to each request's ResponseListener when
 * MessageDispatcher hands over a message.
 */
package com.game.modifier.logic.manager;

import android.os.Message;

import com.game.modifier.ui.MessageListener;

final class MessageHandler implements MessageListener {

    final RequestManager manager;

    MessageHandler(RequestManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Only ResponseMessage payloads reach the listener; a ProgressMessage sent under
                // what 0 fails this check and is dropped.
                if (msg.obj != null && msg.obj instanceof ResponseMessage) {
                    ResponseMessage responseMessage = (ResponseMessage) msg.obj;

                    // requestId here holds the request's mode, as RequestManager fills it.
                    responseMessage.callback.onResponse(responseMessage.requestId,
                            responseMessage.response);
                }
                break;
            case 1:
                // Progress messages are not passed on.
                break;
            default:
                break;
        }

    }

}
