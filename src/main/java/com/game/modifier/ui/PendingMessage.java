package com.game.modifier.ui;

import android.os.Message;

final class PendingMessage {
	public Message message;
	public MessageListener listener;
	public int what;
	final MessageDispatcher owner;

	public PendingMessage(MessageDispatcher dispatcher, int what, Message message,
			MessageListener listener) {
		this.owner = dispatcher;
		this.what = what;
		this.message = message;
		this.listener = listener;
	}

}
