package com.game.modifier.config;

public final class CdnConfig
{
	/**
	 * Ends with a slash so relative paths can be appended directly.
	 */
	public static String CDN_BASE_URL = "http://m.app.example/app/api/cdn/";
}
