package com.game.modifier.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.game.modifier.logic.UpdateAlarmScheduler;

/**
 * Receives the daily self-update alarm and runs the background update check.
 */
public class AlarmUpdateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		UpdateAlarmScheduler.getInstance().scheduleUpdateCheck() ;
	}
}
