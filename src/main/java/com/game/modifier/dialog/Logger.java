package com.game.modifier.dialog;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log.
 */
public final class Logger {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, Throwable tr) {
		Log.d(tag, "", tr);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, Throwable tr) {
		Log.e(tag, "", tr);
	}

	public static void exception(String tag, Throwable tr) {
		Log.e(tag, "", tr);
	}

	public static void logException(String tag, Throwable tr) {
		Log.e(tag, "", tr);
	}
}
