package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.game.modifier.dialog.AppInfo;
import com.game.modifier.dialog.StringUtil;

import java.util.UUID;

/**
 * Device and app values that the reports and the update check carry.
 */
public final class KInfocUtils {

	/**
	 * The device's Android id; without one, an id made once and kept in the "Kinfoc" preferences.
	 */
	public static String getUuid(Context context) {
		String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!StringUtil.isBlank(uuid)) {
			return uuid;
		}
		SharedPreferences sp = context.getSharedPreferences("Kinfoc", Context.MODE_PRIVATE);
		uuid = sp.getString("uuid", "");
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static int getPid(Context context) {
		return new ConfigStore(context).getProductId();
	}

	/**
	 * The app's versionCode as decimal text, or "" when the package manager cannot give it.
	 */
	public static String getVersion(Context context) {
		PackageInfo info = AppInfo.getPackageInfo(context);
		return info != null ? String.valueOf(info.versionCode) : "";
	}

	/**
	 * The report's try number; this build knows only its first try.
	 */
	public static byte[] getDbTryNo(Context context) {
		return "1".getBytes();
	}

	/**
	 * The SIM's IMSI, or "" when the device gives none.
	 */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi != null ? imsi : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static AppInfo getAppInfo(Context context) {
		return AppInfo.getInfo(context);
	}

	/**
	 * The country code of the device's locale, such as "CN".
	 */
	public static String getCountryCode(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}
}
