/*
 * Sets up process-wide state when the app starts and stops all monitors when memory runs low or
 * the process ends. The static appContext it stores is read by other classes, such as the
 * installer and the notifier, so onCreate must have run before they are used.
 */
package com.game.modifier;

import android.app.Application;
import android.content.Context;

import com.game.modifier.dialog.AppPreferences;
import com.game.modifier.logic.CrashHandler;
import com.game.modifier.logic.UpdateAlarmScheduler;
import com.game.modifier.logic.manager.MonitorManager;
import com.game.modifier.ui.MessageDispatcher;
import com.drarivik.common.kinfoc.AssetCopier;
import com.drarivik.common.kinfoc.KInfocHelper;

public class DaemonApplication extends Application
{
	public static Context appContext = null ;
	public static boolean initialized = false ;

	@Override
	public void onCreate()
	{
		super.onCreate() ;
		// Assigned before the setup calls below, so code that reads DaemonApplication.appContext
		// while they run already sees it.
		appContext = getApplicationContext() ;
		AppPreferences.init() ;
		CrashHandler.getInstance().install();
		AssetCopier.copyConfigFiles(appContext);
		KInfocHelper.flushClient(appContext);
		MessageDispatcher.getInstance() ;
		UpdateAlarmScheduler.getInstance().scheduleNextAlarm();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// This is the same shutdown as onTerminate, so monitors are stopped on whichever of the
		// two the system delivers.
		MonitorManager.getInstance().stopAll() ;
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		MonitorManager.getInstance().stopAll() ;
	}

}
