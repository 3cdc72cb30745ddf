package com.game.modifier.config;

import android.util.Base64;

public final class Base64Encoder {
	/**
	 * Base64 of the string's UTF-8 bytes, on one line.
	 */
	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
