package com.game.modifier.logic.manager;

import android.os.Message;

import com.game.modifier.ui.MessageListener;

final class MessageHandler implements MessageListener {

    final RequestManager manager;

    MessageHandler(RequestManager m) {
        this.manager = m;
    }

    @Override
    public final void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (msg.obj != null && msg.obj instanceof ResponseMessage) {
                    ResponseMessage responseMessage = (ResponseMessage) msg.obj;

                    ResponseListener aResponseListener = responseMessage.callback;
                    int requestType = responseMessage.requestType;
                    aResponseListener.onResponse(responseMessage.requestId,
                            responseMessage.response);
                }
                break;
            case 1:
                if (msg.obj != null && msg.obj instanceof ProgressMessage) {
                    ProgressMessage responseMessage = (ProgressMessage) msg.obj;

                    ResponseListener aResponseListener = responseMessage.callback;
                    int requestType = responseMessage.requestType;
                    int progress = responseMessage.progress;
                    int requestId = responseMessage.requestId;
                    long bytesDone = responseMessage.bytesDone;
                    long bytesTotal = responseMessage.bytesTotal;
                }
                break;
            default:
                break;
        }

    }

}
