/*
 * Keeps one PetInfoPatcher per package name and sends patch and watch requests to it. startTask,
 * requestTask and registerListener each create the patcher the first time a name is seen and reuse
 * it after that. The MonitorService is started and stopped through DaemonApplication.appContext.
 * startMonitorService clears DaemonApplication.initialized, and stopAll sets it again when it
 * stops the service.
 */
package com.game.modifier.logic.manager;

import android.content.Intent;

import com.game.modifier.DaemonApplication;
import com.game.modifier.config.StoragePaths;
import com.game.modifier.logic.PetInfoPatcher;
import com.game.modifier.logic.PetStats;
import com.game.modifier.service.MonitorService;
import com.game.modifier.dialog.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class MonitorManager
{
	/**
	 * Keyed by package name. Entries are only ever added, and stopAll is the only place that
	 * empties the map.
	 */
	private HashMap<String, PetInfoPatcher> tasks;

	private MonitorManager()
	{
		this.tasks = new HashMap<String, PetInfoPatcher>();
	}

	public static MonitorManager getInstance()
	{
		if (instance == null)
			synchronized (MonitorManager.class)
			{
				instance = new MonitorManager();
			}
		return instance;
	}

	public static boolean hasPetInfo(String pkname)
	{
		boolean isExist = false;
		if (pkname == null)
			return isExist;
		// Builds ANDROID_DATA_DIR + pkname + "/files/Library/Caches/NetConfig/PetInfo.bin". A null
		// name returns false without touching the file system.
		StringBuilder builder = new StringBuilder(
				StoragePaths.ANDROID_DATA_DIR).append(pkname)
				.append("/files/Library/Caches/NetConfig/");
		isExist = new File(builder.toString() + "PetInfo.bin").exists();
		return isExist;
	}

	public final void startTask(String pkname)
	{
		if (StringUtil.isBlank(pkname))
			return;
		PetInfoPatcher patcher = this.tasks.get(pkname);
		if (patcher == null)
		{
			patcher = new PetInfoPatcher(pkname);
			this.tasks.put(pkname, patcher);
		}
		// startTask passes true with no stats. requestTask below passes false with the caller's
		// stats, so only requestTask supplies values.
		patcher.patchPetInfo(true, null);
	}

	public final void requestTask(String pkname, PetStats stats)
	{
		if (StringUtil.isBlank(pkname))
			return;
		PetInfoPatcher patcher = this.tasks.get(pkname);
		if (patcher == null)
		{
			patcher = new PetInfoPatcher(pkname);
			this.tasks.put(pkname, patcher);
		}
		patcher.patchPetInfo(false, stats);
	}

	public final void registerListener(String pkname, PetStats stats)
	{
		if (StringUtil.isBlank(pkname))
			return;
		PetInfoPatcher patcher = this.tasks.get(pkname);
		if (patcher == null)
		{
			patcher = new PetInfoPatcher(pkname);
			this.tasks.put(pkname, patcher);
		}
		patcher.startWatching(stats);
	}

	public static void startMonitorService(String pkname)
	{
		// Does nothing when there is no application context. The package name goes to the service
		// as the "pkname" extra.
		if (DaemonApplication.appContext == null)
			return;
		DaemonApplication.initialized = false;
		Intent intent = new Intent(DaemonApplication.appContext,
				MonitorService.class);
		intent.putExtra("pkname", pkname);
		DaemonApplication.appContext.startService(intent);
	}

	public final void stopAll()
	{
		// The map is cleared only after the loop has finished, so the iterator never sees the map
		// change while it walks the keys.
		Iterator<String> iterator = this.tasks.keySet().iterator();
		while (true)
		{
			if (!iterator.hasNext())
			{
				this.tasks.clear();
				return;
			}
			String pkName = iterator.next();
			if (StringUtil.isBlank(pkName))
				continue;
			PetInfoPatcher patcher = this.tasks.get(pkName);
			if (patcher == null)
				patcher = new PetInfoPatcher(pkName);
			// Each patcher gets the same call that startTask makes, and then its watching is
			// stopped.
			patcher.patchPetInfo(true, null);
			patcher.stopWatching();
			// The service stop sits inside the loop, so it runs once for each non-blank entry.
			if (DaemonApplication.appContext != null)
			{
				DaemonApplication.initialized = true;
				DaemonApplication.appContext
						.stopService(new Intent(DaemonApplication.appContext,
								MonitorService.class));
			}
		}
	}

	public static MonitorManager instance = null;

}
