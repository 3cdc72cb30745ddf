package com.game.modifier.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The installed app's version and the device's build details, as the update check and the crash
 * report read them.
 */
public final class AppInfo {
	public int versionCode;
	public String versionName;
	public String channel = "";
	public int appFlags;
	public boolean debug;
	public String imei = "";
	public String board = Build.BOARD;
	public String bootLoader = Build.BOOTLOADER;
	public String brand = Build.BRAND;
	public String cpuAbi = Build.CPU_ABI;
	public String cpuAbi2 = Build.CPU_ABI2;
	public String device = Build.DEVICE;
	public String display = Build.DISPLAY;
	public String fingerPrint = Build.FINGERPRINT;
	public String hardware = Build.HARDWARE;
	public String host = Build.HOST;
	public String nid = "";
	public String manufacturer = Build.MANUFACTURER;
	public String model = Build.MODEL;
	public String product = Build.PRODUCT;
	public String radio = Build.getRadioVersion();
	public String tags = Build.TAGS;
	public String type = Build.TYPE;
	public String user = Build.USER;
	public String codeName = Build.VERSION.CODENAME;
	public String incremental = Build.VERSION.INCREMENTAL;
	public String release = Build.VERSION.RELEASE;
	public String sdk = Build.VERSION.SDK;
	public int sdkInt = Build.VERSION.SDK_INT;

	/**
	 * The package's own PackageInfo, or null when the package manager cannot give it.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Logger.exception("AppInfo", e);
			return null;
		}
	}

	public static AppInfo getInfo(Context context) {
		AppInfo info = new AppInfo();
		PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo != null) {
			info.versionCode = packageInfo.versionCode;
			info.versionName = packageInfo.versionName;
			info.appFlags = packageInfo.applicationInfo.flags;
			info.debug = (info.appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			info.nid = tm.getNetworkOperator();
			info.imei = tm.getDeviceId();
		} catch (Exception e) {
			// Without the phone permission or service the ids stay as they are.
		}
		return info;
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
