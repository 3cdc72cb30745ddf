package com.game.modifier.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.game.modifier.logic.RunningAppMonitor;

/**
 * Watches each game package it is started for, so that the game's file is restored once the game
 * leaves the front.
 */
public class MonitorService extends Service
{
	private RunningAppMonitor monitor;

	@Override
	public void onCreate()
	{
		super.onCreate();
		monitor = new RunningAppMonitor(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String pkname = intent != null ? intent.getStringExtra("pkname") : null;
		if (pkname != null)
			monitor.watchApp(pkname);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
