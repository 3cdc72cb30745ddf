/*
 * Downloads an upgrade APK on a background thread, checks it against the CRC carried by
 * VersionInfo, and drives notifications, toasts and listener callbacks from the result. A single
 * shared instance holds the download state. startDownload starts the thread. The thread posts
 * onDownloadStart to MessageDispatcher, runs downloadApk on its own thread, then posts a status
 * change and onDownloadFinish back through the dispatcher. downloadApk and onDownloadFinish share
 * crcValue, progress and notification. The cancelled flag is read across threads through
 * synchronized accessors, and network changes can set it between buffer reads.
 */
package com.game.modifier.logic.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.game.modifier.DaemonApplication;
import com.game.modifier.boardcast.ConnectionChangedReceiver;
import com.game.modifier.boardcast.NetworkChangeListener;
import com.game.modifier.config.ApkInstaller;
import com.game.modifier.config.StoragePaths;
import com.game.modifier.config.UpgradeNotifier;
import com.game.modifier.dialog.Logger;
import com.game.modifier.net.ProxyConnector;
import com.game.modifier.paoku.R;
import com.game.modifier.ui.MessageDispatcher;
import com.game.modifier.ui.UpgradeActivity;
import com.game.modifier.update.VersionInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.CRC32;

public class AppUpgradeManager implements NetworkChangeListener {
	private static AppUpgradeManager instance;
	/**
	 * When false, progress still reaches the listener, but the notification is neither posted nor
	 * refreshed.
	 */
	boolean showNotification;
	/**
	 * Last percentage applied by a posted runnable; startDownload resets it to 0.
	 */
	int progress;
	/**
	 * The read loop checks it once per buffer; onNetworkTypeChanged sets it, and so does the end
	 * of every downloadApk call.
	 */
	public boolean cancelled;
	/**
	 * CRC32 of the bytes written, or 0 when the read count does not match the declared length;
	 * onDownloadFinish compares it with the VersionInfo CRC.
	 */
	long crcValue;
	DownLoadStatue status;
	/**
	 * In background mode a success neither toasts nor installs, and any network type other than 3
	 * cancels the download.
	 */
	boolean bgDownload;
	/**
	 * Built by onDownloadStart and updated in place by the progress runnables.
	 */
	Notification notification;
	final String logTag;
	/**
	 * Replaced on every getInstance call.
	 */
	VersionInfo upgradeInfo;
	private com.game.modifier.logic.manager.DownloadThread downloadThread;
	private StatusListener statusListener;
	ProgressListener progressListener;

	/**
	 * NONE before a download or after a failure, LOADING while the thread runs, DOWNED once a file
	 * path came back; DOWNED alone does not mean the CRC matched.
	 */
	public enum DownLoadStatue {
		NONE, LOADING, DOWNED
	}

	private AppUpgradeManager(VersionInfo upgradeInfo) {
		this.status = DownLoadStatue.NONE;
		this.logTag = AppUpgradeManager.class.getName();
		this.cancelled = false;
		this.statusListener = null;
		this.progressListener = null;
		this.showNotification = false;
		this.downloadThread = null;
		this.bgDownload = true;
		this.progress = 0;
		this.upgradeInfo = upgradeInfo;
	}

	/**
	 * Double-checked creation of the single instance. Every call still overwrites upgradeInfo, so
	 * onDownloadFinish checks the last caller's VersionInfo.
	 */
	public static AppUpgradeManager getInstance(VersionInfo upgradeInfo) {
		if (instance == null) {
			synchronized (AppUpgradeManager.class) {
				if (instance == null) {
					instance = new AppUpgradeManager(upgradeInfo);
				}
			}
		}
		instance.upgradeInfo = upgradeInfo;
		return instance;
	}

	/**
	 * Runs on the download thread and returns the saved path, or null on a non-200 status, a
	 * directory that cannot be created, or an exception. Any earlier KPhoneModifier.apk is deleted
	 * before writing. Listeners and the notification are touched only inside runnables posted to
	 * MessageDispatcher.
	 */
	String downloadApk(String apkUrl) {
		HttpURLConnection httpUrlConnection = null;
		InputStream inputStream = null;
		int hasReadBytes = 0;
		int totalBytes = 0;
		RandomAccessFile raf = null;
		CRC32 crc = null;
		try {
			Logger.debug(logTag, "getContent () start!");
			URL url = new URL(apkUrl);
			httpUrlConnection = ProxyConnector.openConnection(url);
			if (httpUrlConnection != null) {
				httpUrlConnection.setConnectTimeout(60000);
				httpUrlConnection.setReadTimeout(60000);

				if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String fileDir = StoragePaths.DOWNLOAD_APK_DIR;
					File file = new File(fileDir);
					// Stays null when the directory was missing and mkdirs failed; the download is
					// then skipped and null is returned.
					File f = null;
					// 如果新建文件夹失败
					if (!file.exists()) {

						Logger.info("Log", "fileDir is no exists!");
						if (file.mkdirs()) {
							f = new File(fileDir, "KPhoneModifier.apk");
							f.delete();
						}
					} else {
						f = new File(fileDir, "KPhoneModifier.apk");
						f.delete();
					}

					if (f != null) {
						Logger.info(logTag, "apkfile name:" + f.getAbsolutePath() + " : " + f.getName());
						// getContentLength gives -1 when the server sends no length; the CRC check
						// in the finally block accepts that value.
						totalBytes = httpUrlConnection.getContentLength();
						raf = new RandomAccessFile(f.getPath(), "rw");
						raf.seek(0);
						inputStream = httpUrlConnection.getInputStream();
						// The buffer size comes from the current connection; if allocation runs
						// out of memory, 1024 bytes are used instead.
						int bufsize = ConnectionChangedReceiver.updateBufferSize(DaemonApplication.appContext);
						byte[] buffer;
						try {
							buffer = new byte[bufsize];
						} catch (OutOfMemoryError e) {
							buffer = new byte[1024];
						}
						int len = 0;
						// Clears any cancel left over, since the finally block sets the flag at
						// the end of every run.
						setCancelled(false);
						boolean checkHead = true;
						crc = new CRC32();
						int lastProgress = 0;
						while ((len = inputStream.read(buffer)) != -1) {
							// Cancellation is seen only between reads, so a blocked read can hold
							// the loop for up to the 60-second read timeout.
							if (isCancelled()) {
								f.delete();
								f = null;
								Logger.info(logTag, "stop download file!");
								break;
							}
							// 分析是不是下载下来的是HTML页面，若果是，取消下载。
							if (checkHead) {
								// Only the first buffer is inspected: its first 1024 bytes are
								// decoded as UTF-8, trimmed and compared case-insensitively with
								// three markup prefixes, and a match deletes the file.
								byte[] checkBuf = new byte[1024];
								System.arraycopy(buffer, 0, checkBuf, 0, checkBuf.length);
								String strCheck = new String(checkBuf, "UTF-8").trim();
								if (strCheck.toLowerCase().startsWith("<html>") || strCheck.toLowerCase().startsWith("<head>")
										|| strCheck.toLowerCase().startsWith("<?xml")) {
									f.delete();
									f = null;
									break;
								}
								checkHead = false;
							}
							hasReadBytes = hasReadBytes + len;
							// Truncated percentage of the declared length: 512000 of 2048000 bytes
							// gives 25. A runnable is posted only when the value rises, so equal
							// percentages post nothing.
							final int progressVal = (int) (((double) hasReadBytes / totalBytes) * 100);
							if (lastProgress < progressVal) {
								MessageDispatcher.getInstance().post(new Runnable() {

									@Override
									public void run() {
										progress = progressVal;
										if (progressListener != null) {
											progressListener.onProgress(1, progress);
										}
										if (showNotification && notification != null) {
											notification.contentView.setTextViewText(R.id.tv_progress, progressVal + "%");
											notification.contentView.setProgressBar(R.id.downprogressBar, 100, progressVal, false);
											notification.contentView.setTextViewText(R.id.tv_time_top,
													UpgradeNotifier.formatTime(System.currentTimeMillis()));
											notification.contentView.setViewVisibility(R.id.tv_time_top, View.VISIBLE);
											notification.contentView.setViewVisibility(R.id.tv_time_bottom, View.GONE);
											// At 100 percent the progress notification is
											// cancelled instead of refreshed.
											if (progressVal == 100) {
												UpgradeNotifier.cancelNotification();
											} else {
												UpgradeNotifier.postNotification(notification);
											}
										}
									}
								});
								lastProgress = progressVal;
							}
							Logger.debug(logTag, "download data progress:" + progressVal);
							// The chunk is written and fed to the CRC only after the checks, so a
							// rejected first buffer never reaches the file or the checksum.
							raf.write(buffer, 0, len);
							crc.update(buffer, 0, len);
							// Pauses 300 ms after every chunk, which adds 300 ms per read to the
							// download time.
							Thread.sleep(300);
						}
						return f.getPath();
					}

				}

			}

		} catch (Exception e) {
			Logger.debug(logTag, e);
			Logger.debug(logTag, "Exception", e);
		} finally {
			Logger.debug(logTag, "end of getContent");
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}
			} catch (Exception e) {
			}
			// Leaves the flag set after every run; startDownload and the start of the loop clear
			// it again.
			setCancelled(true);
			// A length of -1 is a body sent without one (chunked): its CRC counts as well.
			if ((totalBytes == hasReadBytes || totalBytes == -1) && hasReadBytes != 0) {
				// A nonzero count means the CRC object was created. Example: 2048000 bytes
				// declared and 2048000 read keeps the CRC; 1000000 read before a cancel stores 0.
				crcValue = crc.getValue();
			} else {
				crcValue = 0;
			}
		}
		return null;
	}

	/**
	 * Must equal new File(dir, name).getPath() from downloadApk, because the download thread
	 * compares the two with equals to judge success.
	 */
	public static String getApkPath() {
		return StoragePaths.DOWNLOAD_APK_DIR + "/KPhoneModifier.apk";
	}

	public final void setStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}

	public final void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * Runs on the dispatcher after setStatus and does nothing when upgradeInfo is null. DOWNED
	 * with a matching CRC shows the upgrade notification and reports code 3. DOWNED with a
	 * mismatch resets to NONE and reports code 2. Any other status reports code 2 and, in
	 * background mode, reposts a notification built from upgradeInfo.
	 */
	void onDownloadFinish() {
		if (upgradeInfo != null) {
			if (status == DownLoadStatue.DOWNED) {
				Logger.debug(logTag, "bean CRC " + upgradeInfo.getCrc());
				Logger.debug(logTag, "file CRC " + Long.toHexString(crcValue));
				// Long.toHexString gives lowercase hex without leading zeros, so a CRC of
				// 0x00ab12cd compares as ab12cd; the VersionInfo value must be in that same form.
				if (upgradeInfo.getCrc().equals(Long.toHexString(crcValue))) {
					// Only a foreground download installs at once; a background one does not
					// install here.
					if (!bgDownload) {
						UpgradeActivity.showToast(DaemonApplication.appContext.getString(R.string.download_end), 1);
						installDownloaded();
					}
					Logger.debug(logTag, "mIsBgDownload" + bgDownload);
					// 判断应用是否在前台
					Context context = DaemonApplication.appContext;
					List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
					boolean isForeground = false;
					ActivityManager.RunningTaskInfo info;
					String packageName;
					if (runningTasks.size() > 0 && (info = runningTasks.get(0)) != null
							&& (packageName = info.topActivity.getPackageName()) != null
							&& packageName.equals(context.getPackageName())) {
						isForeground = true;
					}
					Logger.debug(logTag, "UIutil.isFore" + !isForeground);
					UpgradeNotifier.showUpgradeNotification(upgradeInfo, notification);
					if (progressListener != null) {
						progressListener.onProgress(3, 100);
					}
				} else {
					UpgradeNotifier.cancelNotification();
					if (!bgDownload) {
						UpgradeActivity.showToast(
								DaemonApplication.appContext.getString(R.string.update_fail_try_later), 0);
					}
					setStatus(DownLoadStatue.NONE);
					if (progressListener != null) {
						progressListener.onProgress(2, 0);
					}
				}
			} else {
				UpgradeNotifier.cancelNotification();
				if (!bgDownload) {
					UpgradeActivity.showToast(
							DaemonApplication.appContext.getResources().getString(R.string.update_faile), 1);
				} else {
					UpgradeNotifier.postNotification(UpgradeNotifier.buildUpgradeNotification(upgradeInfo));
				}
				if (progressListener != null) {
					progressListener.onProgress(2, 0);
				}
			}
			Logger.debug(logTag, "AsynTask end");
		}
	}

	/**
	 * Runs on the dispatcher before the download thread starts reading. It builds a non-clearable
	 * notification at 0 percent and stores it so the progress runnables can update it. It is
	 * posted only when showNotification is set.
	 */
	void onDownloadStart() {
		UpgradeNotifier.cancelNotification();
		String tickerText = DaemonApplication.appContext.getResources().getString(R.string.sjk_upgrade_notify);
		Notification downloadNotification = new Notification(R.drawable.nt_download, tickerText,
				System.currentTimeMillis());
		downloadNotification.icon = R.drawable.ic_launcher;
		downloadNotification.contentView = new RemoteViews(DaemonApplication.appContext.getPackageName(),
				R.layout.kpm_upgrade_notification);
		downloadNotification.contentView.setProgressBar(R.id.downprogressBar, 100, 0, false);
		downloadNotification.flags = Notification.FLAG_NO_CLEAR;
		downloadNotification.contentView.setTextViewText(R.id.tv_progress, "0%");
		downloadNotification.contentView.setViewVisibility(R.id.progress_layout, View.VISIBLE);
		downloadNotification.contentView.setViewVisibility(R.id.tv_detail, View.GONE);
		downloadNotification.contentView.setTextViewText(R.id.tv_time_top,
				UpgradeNotifier.formatTime(System.currentTimeMillis()));
		downloadNotification.contentView.setViewVisibility(R.id.tv_time_top, View.VISIBLE);
		downloadNotification.contentView.setViewVisibility(R.id.tv_time_bottom, View.GONE);
		notification = downloadNotification;
		if (showNotification) {
			UpgradeNotifier.postNotification(notification);
		}
	}

	/**
	 * Starts a thread only when none is alive. A call during a running download changes bgDownload
	 * only and ignores the URL. Status becomes LOADING after the thread starts.
	 */
	public final void startDownload(String url, boolean bgDownload) {
		this.bgDownload = bgDownload;
		if (downloadThread == null || !downloadThread.isAlive()) {
			setCancelled(false);
			progress = 0;
			downloadThread = new com.game.modifier.logic.manager.DownloadThread(this, url);
			downloadThread.start();
			setStatus(DownLoadStatue.LOADING);
		}
	}

	/**
	 * The listener gets the old and new values before the field changes.
	 */
	public final void setStatus(DownLoadStatue status) {
		if (statusListener != null) {
			statusListener.onStatusChanged(this.status, status);
		}
		this.status = status;
	}

	/**
	 * Synchronized because the read loop and the network callbacks reach the flag from different
	 * threads.
	 */
	private synchronized boolean isCancelled() {
		return cancelled;
	}

	private synchronized void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Returns true once the installer is handed the APK at getApkPath; the CRC is not checked
	 * again here. A missing file resets status to NONE and returns false, and a null upgradeInfo
	 * also returns false.
	 */
	public final boolean installDownloaded() {
		if (upgradeInfo != null) {
			File apkFile = new File(AppUpgradeManager.getApkPath());
			if (!apkFile.exists()) {
				setStatus(DownLoadStatue.NONE);
			} else {
				ApkInstaller.installApk(apkFile.getAbsolutePath());
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onNetworkTypeChanged(int newType) {
		// Type 4 always cancels and type 3 never does; any other type cancels only a background
		// download. The loop deletes the partial file at its next read.
		switch (newType) {
		case 4:
			setCancelled(true);
			break;
		case 3:
			break;
		default:
			if (bgDownload) {
				setCancelled(true);
			}
			break;
		}
	}

	public final void setShowNotification(boolean show) {
		this.showNotification = show;
	}

	public final int getProgress() {
		return progress;
	}

	public final void disableBgDownload() {
		this.bgDownload = false;
	}

	/**
	 * Posts onDownloadStart, downloads on this thread, then posts the final status and
	 * onDownloadFinish, so the UI work runs on the dispatcher. The manager argument is not stored;
	 * the outer instance is used.
	 */
	private class DownloadThread extends Thread {
		final String urlString;

		public DownloadThread(AppUpgradeManager manager, String urlString) {
			this.urlString = urlString;
		}

		@Override
		public void run() {
			MessageDispatcher.getInstance().post(new Runnable() {

				@Override
				public void run() {
					onDownloadStart();
				}
			});
			boolean succeed = false;
			String downloadFile = downloadApk(urlString);
			// Success needs exactly the getApkPath string; null from downloadApk counts as
			// failure.
			if (downloadFile != null && downloadFile.equals(AppUpgradeManager.getApkPath())) {
				succeed = true;
			}
			final boolean result = succeed;
			MessageDispatcher.getInstance().post(new Runnable() {

				@Override
				public void run() {
					if (result) {
						setStatus(DownLoadStatue.DOWNED);
					} else {
						setStatus(DownLoadStatue.NONE);
					}
					onDownloadFinish();
				}
			});
		}
	}
}
