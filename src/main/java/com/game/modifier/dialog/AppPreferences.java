package com.game.modifier.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.modifier.DaemonApplication;

import java.util.Calendar;
import java.util.Locale;

/**
 * Static wrapper over one SharedPreferences file. init must run before any other method, because
 * prefs stays null until then. Each write uses commit, which saves synchronously.
 */
public final class AppPreferences {
	private static SharedPreferences prefs = null;

	public static void init() {
		prefs = DaemonApplication.appContext.
		getSharedPreferences("appconnectassistantpreferences",
				Context.MODE_PRIVATE);
	}

	private static void putFloatValue(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}
	public static void putLongValue(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public static void putIntValue(String key, Integer value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static int getIntValue(String key) {
		return prefs.getInt(key, 0);
	}

	public static long getLongValue(String key) {
		return prefs.getLong(key, 0);
	}
	
	public static void setMainVersion(long mainVersion) {
		putLongValue("mainversion", mainVersion);
	}

	/**
	 * The count is reset to zero only inside isReportThrottled, when it sees a different day.
	 */
	public static void recordAcReport() {
		putLongValue("ac_report_time", System.currentTimeMillis());
		putLongValue("ac_report_count",
				getLongValue("ac_report_count") + 1);
	}

	/**
	 * On the same calendar day as the last recorded report, returns true within 2 hours of it
	 * (7,200,000 ms). After that it returns true once the count reaches 2. On a new day it writes
	 * the count back to 0 and returns false, so this check has a side effect.
	 */
	public static boolean isReportThrottled() {
		boolean isThrottled = false;
		long lastDate = getLongValue("ac_report_time");
		long curDate = System.currentTimeMillis();
		// Dates are compared in the default time zone. A stored time of 0 does not match today, so
		// the first call resets the count.
		Calendar curCal = Calendar.getInstance(Locale.CHINESE);
		curCal.setTimeInMillis(curDate);
		Calendar lastCal = Calendar.getInstance(Locale.CHINESE);
		lastCal.setTimeInMillis(lastDate);
		if (curCal.get(Calendar.DAY_OF_MONTH) == lastCal
				.get(Calendar.DAY_OF_MONTH)
				&& curCal.get(Calendar.MONTH) == lastCal.get(Calendar.MONTH)
				&& curCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR)) {
			if (Math.abs(curDate - lastDate) < 7200000L) {
				isThrottled = true;
			} else {
				if (getLongValue("ac_report_count") >= 2L) {
					isThrottled = true;
				}
			}
		} else {
			putLongValue("ac_report_count", 0L);
		}
		return isThrottled;
	}

	/**
	 * Also true when nothing was stored yet, unless mainVersion is 0, because the stored default
	 * is 0.
	 */
	public static boolean isMainVersionChanged(long mainVersion) {
		if (getLongValue("mainversion") != mainVersion)
			return true;
		return false;
	}

	public static void setHomeSelfUpdateTime(long homeSelfUpdateTime) {
		putLongValue("home_self_update_time", homeSelfUpdateTime);
	}
	
	/**
	 * True when the stored update time falls on today's date. An unset value of 0 gives false.
	 */
	public static boolean isHomeSelfUpdateToday() {
		long lastDate = prefs.getLong("home_self_update_time", 0L);
		long curDate = System.currentTimeMillis();
		Calendar curCal = Calendar.getInstance(Locale.CHINESE);
		curCal.setTimeInMillis(curDate);
		Calendar lastCal = Calendar.getInstance(Locale.CHINESE);
		lastCal.setTimeInMillis(lastDate);
		if (curCal.get(Calendar.DAY_OF_MONTH) == lastCal
				.get(Calendar.DAY_OF_MONTH)
				&& curCal.get(Calendar.MONTH) == lastCal.get(Calendar.MONTH)
				&& curCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR)) {
			return true;
		} else {
			return false;
		}
	}

	public static long getTimeSelfUpdateTime() {
		return prefs.getLong("time_self_update_time", 0L);
	}

	public static void setTimeSelfUpdateTime(long timeSelfUpdateTime) {
		putLongValue("time_self_update_time", timeSelfUpdateTime);
	}

	
	
	/**
	 * Each power-up duration defaults to 10 until it is set.
	 */
	public static float getDashTime() {
		return prefs.getFloat("dashTime", 10);
	}

	public static void setDashTime(float dashTime) {
		putFloatValue("dashTime",dashTime);
	}
	
	public static float getGiantTime() {
		return prefs.getFloat("giantTime", 10);
	}

	public static void setGiantTime(float giantTime) {
		putFloatValue("giantTime",giantTime);
	}
	
	public static float getMagnetTime() {
		return prefs.getFloat("magnetTime", 10);
	}

	public static void setMagnetTime(float magnetTime) {
		putFloatValue("magnetTime",magnetTime);
	}

}
