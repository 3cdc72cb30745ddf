package com.game.modifier.ui;

import android.os.Message;

public interface MessageListener {
	public void onMessage(Message msg);
}
