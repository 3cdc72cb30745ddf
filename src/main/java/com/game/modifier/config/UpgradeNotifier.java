/*
 * Builds and posts the app's self-update notification. buildUpgradeNotification makes a
 * notification that opens UpgradeActivity with the version data, and postNotification shows it.
 * showUpgradeNotification reuses or creates a notification whose tap opens the downloaded APK in
 * the installer. postNotification and cancelNotification both use id 18, so each new notification
 * replaces the last. All methods read DaemonApplication.appContext, which must already be set.
 */
package com.game.modifier.config;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.game.modifier.DaemonApplication;
import com.game.modifier.logic.manager.AppUpgradeManager;
import com.game.modifier.paoku.R;
import com.game.modifier.ui.UpgradeActivity;
import com.game.modifier.update.VersionInfo;

import java.io.File;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public final class UpgradeNotifier
{
	// 格式化时间
	public static String formatTime(long when)
	{
		// Stays empty, and is returned as such, if formatting throws.
		String result = "";
		Formatter formatter = null;
		try
		{
			Calendar calendar = Calendar.getInstance(Locale.CHINESE);
			calendar.setTimeInMillis(when);

			boolean is24Hr = DateFormat
					.is24HourFormat(DaemonApplication.appContext);

			// The 24-hour form gives, for example, 14:05; the other form puts the upper-case am/pm
			// marker first, such as PM 02:05 in an English locale.
			if (is24Hr)
			{
				formatter = new Formatter();
				result = formatter.format("%tH:%tM", calendar, calendar)
						.toString();
			}
			else
			{
				formatter = new Formatter();
				result = formatter
						.format("%Tp %tI:%tM", calendar, calendar, calendar)
						.toString();
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Closed in finally so the Formatter is released on both success and failure.
			if(formatter != null)
			{
				formatter.close();
			}
		}
		return result;
	}

	public static final void cancelNotification()
	{
		NotificationManager nm = (NotificationManager) DaemonApplication.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
		{
			// This is the same id postNotification uses, so it removes the update notification.
			nm.cancel(18);
		}
	}

	/***
	 * 显示更新通知
	 * 
	 * @param updateInfo
	 */
	public static void showUpgradeNotification(VersionInfo updateInfo,
			Notification notification)
	{
		if (updateInfo != null)
		{
			Context context = DaemonApplication.appContext;
			String contentTitle = context
					.getString(R.string.selfdown_statusbar_contenttext);

			// A notification without its custom view is replaced by a fresh one; otherwise only
			// its ticker text changes and its view is reused.
			if (notification == null || notification.contentView == null)
			{
				notification = new Notification(
						R.drawable.ic_launcher,
						context.getString(R.string.selfdown_statusbar_ticker),
						System.currentTimeMillis());
				notification.contentView = new RemoteViews(DaemonApplication.appContext
						.getPackageName(), R.layout.kpm_upgrade_notification
				);
				
			}
			else
			{
				notification.tickerText = context
						.getString(R.string.selfdown_statusbar_ticker);
			}
			// 设置安装包安装intent
			String filename = AppUpgradeManager.getApkPath();
			Intent installintent = null;
			if (filename != null)
			{
				installintent = new Intent();
				installintent.setAction(Intent.ACTION_VIEW);
				// Same URI handling as ApkInstaller: a path without a scheme becomes a file URI.
				Uri fileUri = Uri.parse(filename);
				String scheme = fileUri.getScheme();
				if (scheme == null)
				{
					File file = new File(filename);
					fileUri = Uri.fromFile(file);
				}
				installintent.setDataAndType(fileUri,
						"application/vnd.android.package-archive");
				installintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					installintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			notification.contentView.setTextViewText(R.id.appname, context
					.getString(R.string.selfdown_statusbar_ticker));
			notification.contentView.setTextViewText(R.id.tv_detail,
					contentTitle);
			// Hides the progress area and shows the detail line, so a reused view ends up laid out
			// the same as a new one.
			notification.contentView.setViewVisibility(R.id.progress_layout,
					View.GONE);
			notification.contentView.setViewVisibility(R.id.tv_detail,
					View.VISIBLE);

			notification.contentView.setTextViewText(R.id.tv_time_top,
					UpgradeNotifier.formatTime(System.currentTimeMillis()));
			notification.contentView.setViewVisibility(R.id.tv_time_top,
					View.VISIBLE);
			notification.contentView.setViewVisibility(R.id.tv_time_bottom,
					View.GONE);

			notification.contentIntent = pendingIntent;
			// Assigned rather than OR-ed, so any flags the passed-in notification had are dropped,
			// leaving only auto-cancel.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.nt_download;
			postNotification(notification);
		}

	}

	public static Notification buildUpgradeNotification(VersionInfo updateInfo)
	{
		Notification notification = null;
		// A null updateInfo yields null, which postNotification then ignores.
		if (updateInfo == null)
		{
			return notification;
		}

		String versionName = updateInfo.getVersionName();
		Context context = DaemonApplication.appContext;
		String contentTitle = updateInfo.getTitle();
		// The server-supplied title and summary are used first; the string resources are the
		// fallback, with the version name filled into the title.
		if (contentTitle == null)
			contentTitle = context.getString(
					R.string.selfupd_statusbar_ticker, versionName);

		String info = updateInfo.getSummary();
		if (info == null)
			info = context
					.getString(R.string.selfupd_statusbar_contenttext);

		notification = new Notification(R.drawable.nt_download,
				contentTitle, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent( context, UpgradeActivity.class );
		intent.putExtra( "from", "selfUpdNotification" );
		// The version data travels as a Bundle so UpgradeActivity can rebuild it; only the fields
		// that toBundle writes survive the trip.
		intent.putExtra( "verData", updateInfo.toBundle() );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		// With request code 0 and FLAG_UPDATE_CURRENT, a later notification's extras replace those
		// in an earlier pending intent to UpgradeActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		notification.contentIntent = pendingIntent;

		notification.contentView = new RemoteViews(DaemonApplication.appContext.getPackageName(),
				R.layout.kpm_upgrade_notification);
		notification.contentView.setTextViewText(R.id.tv_detail, info);
		notification.contentView.setViewVisibility(R.id.progress_layout,
				View.GONE);
		notification.contentView.setViewVisibility(R.id.tv_detail,
				View.VISIBLE);

		notification.contentView.setTextViewText(R.id.appname, contentTitle);
		notification.contentView.setTextViewText(R.id.tv_time_top,
				UpgradeNotifier.formatTime(System.currentTimeMillis()));
		notification.contentView.setViewVisibility(R.id.tv_time_top,
				View.VISIBLE);
		notification.contentView.setViewVisibility(R.id.tv_time_bottom,
				View.GONE);

		return notification;

	}

	/**
	 * 发射更新通知
	 * 
	 * @param notification
	 */
	public final static boolean postNotification(Notification notification)
	{
		// Returns false for a null notification or a missing NotificationManager, and true once
		// notify has been called.
		boolean posted = false;

		if (notification == null)
		{
			return posted;
		}

		NotificationManager nm = (NotificationManager)DaemonApplication.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null)
		{
			return posted;
		}

		int id = 18;
		nm.notify(id, notification);
		posted = true;
		return posted;
	}

}
