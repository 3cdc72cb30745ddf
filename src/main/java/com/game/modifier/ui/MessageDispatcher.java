package com.game.modifier.ui;

import android.os.Handler;
import android.os.Message;

import com.game.modifier.dialog.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class MessageDispatcher {
	private static MessageDispatcher instance = null;

	private short nextId = 0;

	ConcurrentHashMap<Integer, PendingMessage> pendingMessages = new ConcurrentHashMap<Integer, PendingMessage>();

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			if (pendingMessages.containsKey(message.what)) {
				final int key = message.what;
				MessageDispatcher.this.dispatchMessage(message);
				message.what = key;
				pendingMessages.remove(Integer.valueOf(message.what));
			} else {
				Logger.log("UiInstance", "Ui_______________________1handleDetialMessage not exist!!!");
			}
			this.removeMessages(message.what);
			message.setTarget(null);
			message.obj = null;
			message.setData(null);
		}
	};

	private MessageDispatcher() {
	}

	public static MessageDispatcher getInstance() {
		if (instance == null) {
			synchronized (MessageDispatcher.class) {
				if (instance == null) {
					instance = new MessageDispatcher();
				}
			}
		}
		return instance;
	}

	 public final void send(Message message,MessageListener listener) {
	        dispatch(message, false, 0, listener);
	    }

	 public final void sendDelayed(Message message, MessageListener listener) {
	        dispatch(message, false, 400L, listener);
	    }

	 synchronized private void dispatch(Message message, boolean handleByDispatcher, long delayMillis,final MessageListener listener) {
		int flags = 0;//high byte: 0-listener;  1-Runnable
        if (handleByDispatcher) {
            flags |= (message.what << 24) & ~0xFFFFFF;
        }
        flags |= (nextId & 0xFFFF);
        nextId++;
        if (nextId < 0) {
        	nextId = 0;
        }
        final int what = message.what;
        message.what = flags;
        pendingMessages.put(Integer.valueOf(message.what), new PendingMessage(this, what, message, listener));
        handler.sendMessageDelayed(message, delayMillis);
    }

	public final void post(Runnable r) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = r;
        dispatch(msg, true, 0, null);
    }

    public final void postDelayed(Runnable r, long delayMilliseconds) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = r;
        dispatch(msg, true, delayMilliseconds, null);
    }
	
	 public final void dispatchMessage(Message message) {
	        int flag = (message.what >> 24) & 0xFF;
	        switch (flag) {
	            case 0:{
	                PendingMessage pending = pendingMessages.get(message.what);
	                if (pending != null) {
	                    message.what = pending.what;
	                    if (pending.listener != null) {
	                        pending.listener.onMessage(message);
	                    }
	                }
	            }
	            break;
	            case 1:{
	                ((Runnable) message.obj).run();
	            }
	            break;
	        }
	    }
}
