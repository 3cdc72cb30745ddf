/*
 * Coordinates the app's self-upgrade as a singleton. requestUpgradeInfo queues a version query
 * through RequestManager. onResponse retries failed replies and stores the VersionInfo it gets
 * back. upgrade() then either installs an APK already on disk that checks out, or starts an
 * AppUpgradeManager download. Download status changes come back through onStatusChanged and are
 * turned into states, and every state goes to the single static UpgradeListener.
 */
package com.game.modifier.logic.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.game.modifier.DaemonApplication;
import com.game.modifier.boardcast.ConnectionChangedReceiver;
import com.game.modifier.boardcast.NetworkChangeListener;
import com.game.modifier.config.UpgradeNotifier;
import com.game.modifier.logic.manager.AppUpgradeManager.DownLoadStatue;
import com.game.modifier.net.Response;
import com.game.modifier.paoku.R;
import com.game.modifier.ui.MessageDispatcher;
import com.game.modifier.ui.UpgradeActivity;
import com.game.modifier.update.VersionInfo;
import com.game.modifier.dialog.AppInfo;
import com.game.modifier.dialog.NetUtil;
import com.game.modifier.dialog.StringUtil;
import com.drarivik.common.kinfoc.KInfocUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.zip.CRC32;

public class UpgradeManager
		implements NetworkChangeListener, StatusListener, ResponseListener
{
	/**
	 * 0 means idle. setState sends every state to the listener but keeps only 4 (downloading).
	 * State 1 is sent directly and never stored.
	 */
	private int state;
	private Context context;
	private VersionInfo upgradeInfo;
	/**
	 * Counts failed responses for the current query. It is reset by each requestUpgradeInfo call.
	 */
	private int retryCount;
	/**
	 * Starts at -1. It is used to cancel the previous query and to ignore responses that belong to
	 * other requests.
	 */
	int requestCode;
	/**
	 * Built once and then reused for every query; only "reqType" is rewritten each time.
	 */
	HashMap<String, Object> requestParams;

	private UpgradeManager()
	{
		this.state = 0;

		this.upgradeInfo = null;

		this.requestCode = -1;

		this.retryCount = 0;

		this.requestParams = null;

		this.context = DaemonApplication.appContext;

		// Registered so that onNetworkTypeChanged can cancel pending requests.
		ConnectionChangedReceiver.addListener(this);
	}

	public static UpgradeManager getInstance()
	{
		if (instance == null)
			synchronized (UpgradeManager.class)
			{
				if (instance == null)
				{
					instance = new UpgradeManager();
				}
			}
		return instance;
	}

	public final boolean canUpgrade(int requestType)
	{
		// A type-2 request is always allowed. Other types need idle state; for example, state 4
		// with type 1 gives false.
		return (this.state == 0) || (requestType == 2);
	}

	public static void setListener(UpgradeListener listener)
	{
		UpgradeManager.listener = listener;
	}

	public static void removeListener(UpgradeListener listener)
	{
		if (UpgradeManager.listener == listener)
			UpgradeManager.listener = null;
	}

	private void setState(int nextState, VersionInfo info)
	{
		this.state = nextState;
		notifyListener(nextState, info);

		// The listener sees the passing state first, then the field drops back to 0. For example,
		// setState(6) notifies 6 and leaves state 0.
		if ((this.state == 2) || (this.state == 3) || (this.state == 5)
				|| (this.state == 6) || (this.state == 7) || (this.state == 8)
				|| (this.state == 9))
			this.state = 0;
	}

	public final VersionInfo getUpgradeInfo()
	{
		return this.upgradeInfo;
	}

	public final boolean isReadyToInstall()
	{
		// True only while a download is running and the upgrade is forced (upForce 1).
		return (this.upgradeInfo != null)
				&& (this.state == 4)
				&& (this.upgradeInfo.getUpForce() == 1);
	}

	public final boolean upgrade(boolean directUpgrade)
	{
		// Returns true when a download is started or an existing one is surfaced. Installing a
		// valid APK still returns false.
		boolean isSucc = false;
		if (this.upgradeInfo != null)
		{
			String state = Environment.getExternalStorageState();

			if ((state == null)
					|| (!state.equals(Environment.MEDIA_MOUNTED)))
			{
				UpgradeActivity.showToast(
						this.context.getString(R.string.NoSDcard), 0);
				setState(9, this.upgradeInfo);
				return isSucc;
			}

			AppUpgradeManager upManager = AppUpgradeManager
					.getInstance(this.upgradeInfo);

			// A matching APK is already on disk: state 5 is sent, it is installed only for a
			// direct upgrade, and the notification is shown.
			if (isApkValid())
			{
				setState(5, this.upgradeInfo);
				if (directUpgrade)
					upManager.installDownloaded();
				UpgradeNotifier.showUpgradeNotification(this.upgradeInfo,
						null);
			} else
			{
				if (!NetUtil.isNetworkAvailable(this.context))
				{
					Toast.makeText(this.context,
							this.context.getResources().getString(
									R.string.noNetwork), Toast.LENGTH_SHORT).show();
					setState(8, this.upgradeInfo);
					return isSucc;
				}
				// A download is already running, so no second one starts. A direct upgrade
				// switches it to notification mode and stops the background download.
				if (this.state == 4)
				{
					if (directUpgrade)
					{
						upManager.setShowNotification(directUpgrade);

						upManager.disableBgDownload();
					}

					UpgradeActivity.showUpgradeNotice();

					setState(4, this.upgradeInfo);
					isSucc = true;
				} else
				{
					// The status listener is attached before startDownload so that DOWNED, NONE
					// and LOADING reach onStatusChanged. The background flag is the inverse of
					// directUpgrade.
					upManager.setStatusListener(this);

					upManager.setShowNotification(directUpgrade);
					ConnectionChangedReceiver.addListener(upManager);

					String apkUrl = this.upgradeInfo.getApkUrl();

					upManager.startDownload(apkUrl, !directUpgrade);
					isSucc = true;
				}
			}
		}
		return isSucc;
	}

	public final boolean isApkValid()
	{
		// Any missing part gives false: no info, no path, no file, an archive that cannot be
		// parsed, a different versionCode, a CRC mismatch, or a read exception.
		boolean isValid = false;
		if (this.upgradeInfo == null)
			return isValid;

		String apkPath = AppUpgradeManager.getApkPath();
		if (apkPath == null)
			return isValid;

		File apkFile = new File(apkPath);
		if (!apkFile.exists())
			return isValid;

		PackageManager pckMgr = this.context.getPackageManager();
		PackageInfo info = pckMgr.getPackageArchiveInfo(apkPath, 0);
		if (info == null || this.upgradeInfo.getVersionCode() != info.versionCode)
			return isValid;

		CRC32 crcCode = new CRC32();

		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(apkFile);
			byte buf[] = new byte[10240];
			int read = -1;
			do
			{
				read = fis.read(buf);
				if (read <= 0)
					break;
				crcCode.update(buf, 0, read);
			}
			while (true);

			// Long.toHexString writes lowercase with no leading zeros, so CRC 0x0a1b2c3d must
			// match "a1b2c3d".
			isValid = Long.toHexString(crcCode.getValue()).equals(
					this.upgradeInfo.getCrc());

			crcCode.reset();

			return isValid;
		} catch (Exception e)
		{
			return isValid;
		} finally
		{
			if (fis != null)
				try
				{
					fis.close();
				} catch (Exception e)
				{
				}
		}
	}

	public final boolean requestUpgradeInfo(int requestType)
	{
		boolean isSucc = false;
		if (!NetUtil.isNetworkAvailable(this.context))
		{
			Toast.makeText(this.context,
					this.context.getResources().getString(R.string.noNetwork),
					Toast.LENGTH_SHORT).show();
			// Without a network, state 8 is only sent to the listener; the stored state is left as
			// it was.
			notifyListener(8, this.upgradeInfo);
			return isSucc;
		}

		// The earlier query is cancelled under its old code before the code is replaced; on the
		// first call that code is -1.
		RequestManager.getInstance().cancelByType(this.requestCode);

		this.retryCount = 0;

		this.upgradeInfo = null;

		// Any other requestType keeps the previous requestCode and reqType.
		if (requestType == 3)
			this.requestCode = 3;
		else if (requestType == 2)
			this.requestCode = 2;
		else if (requestType == 1)
		{
			this.requestCode = 1;
		}

		notifyListener(1, this.upgradeInfo);

		if (this.requestParams == null)
		{
			this.requestParams = new HashMap<String, Object>();

			PackageInfo info = AppInfo.getPackageInfo(this.context);
			if (info != null)
			{
				this.requestParams.put("vCode", info.versionCode);
				if (info.versionName != null)
				{
					int len = info.versionName.length();

					// A versionName ending in "beta" in any case, such as "2.1Beta", gives vType
					// 1; anything else gives 0. A null name sends no vType.
					if ((len >= 4)
							&& (info.versionName.substring(len - 4)
									.equalsIgnoreCase("beta")))
					{
						this.requestParams.put("vType", 1);
					} else
					{
						this.requestParams.put("vType", 0);
					}
				}

			}

			// The device id is sent as an MD5 hash of the UUID.
			String deviceId = StringUtil
					.md5(KInfocUtils.getUuid(this.context));
			if (deviceId != null)
			{
				this.requestParams.put("id", deviceId);
			}

			String country = KInfocUtils.getCountryCode(this.context);
			if (country != null)
			{
				this.requestParams.put("cCode", country);
			}
		}

		if (requestType == 3)
			this.requestParams.put("reqType", 0);
		else if (requestType == 1)
			this.requestParams.put("reqType", 1);
		else if (requestType == 2)
		{
			this.requestParams.put("reqType", 2);
		}

		RequestManager.getInstance().enqueue(this, this.requestCode,
				this.requestParams);
		isSucc = true;
		return isSucc;
	}

	private static synchronized void notifyListener(int nextState,
			VersionInfo info)
	{
		if (listener != null)
			listener.onUpgradeStateChanged(nextState, info);
	}

	public final void onNetworkTypeChanged(int type)
	{
		// Type 4 cancels every queued request.
		if (type == 4)
			RequestManager.getInstance().cancelAll();
	}

	public final int getProgress()
	{
		// Stays -1 unless a download is running with upgrade info present.
		int progress = -1;

		if ((this.upgradeInfo != null) && (this.state == 4))
		{
			AppUpgradeManager manager = AppUpgradeManager
					.getInstance(this.upgradeInfo);
			progress = manager.getProgress();
		}
		return progress;
	}

	public final void addProgressListener(ProgressListener listener)
	{
		if (this.upgradeInfo != null)
		{
			AppUpgradeManager manager = AppUpgradeManager
					.getInstance(this.upgradeInfo);
			manager.setProgressListener(listener);
		}
	}

	public final void onResponse(int requestCode, Response rsp)
	{
		// Responses to other request codes are ignored.
		if (requestCode == this.requestCode)
		{
			if ((rsp == null)
					|| (Response.ResponseCode.Succeed != rsp.getCode())
					|| (rsp.getData() == null))
			{
				// The count is checked before it is incremented, so three failures are retried and
				// the fourth produces state 3.
				if (this.retryCount == 3)
				{
					setState(3, null);
					return;
				}
				++this.retryCount;

				RequestManager.getInstance().cancelByType(this.requestCode);
				// Re-queues the same parameters after 3000 ms.
				MessageDispatcher.getInstance().postDelayed(new Runnable()
				{
					public final void run()
					{
						RequestManager.getInstance().enqueue(UpgradeManager.this, UpgradeManager.this.requestCode,
								UpgradeManager.this.requestParams);
					}
				}, 3000);
				return;
			}

			// State 2 is sent with the new info, and then the stored state returns to idle.
			this.upgradeInfo = ((VersionInfo) rsp.getData());
			setState(2, this.upgradeInfo);
		}
	}

	public final void onStatusChanged(DownLoadStatue oldStatus,
			DownLoadStatue newStatus)
	{
		if (newStatus == DownLoadStatue.DOWNED)
			setState(6, this.upgradeInfo);
		else if (newStatus == DownLoadStatue.NONE)
		{
			// NONE becomes failure state 7 only when it follows LOADING.
			if (oldStatus == DownLoadStatue.LOADING)
				setState(7, this.upgradeInfo);
		} else if (newStatus == DownLoadStatue.LOADING)
			setState(4, this.upgradeInfo);
	}

	private static UpgradeManager instance = null;
	private static UpgradeListener listener = null;

}
