package com.game.modifier.config;

public final class CdnConfig
{
	/**
	 * Ends with a slash so relative paths can be appended directly.
	 */
	public static String CDN_BASE_URL = "http://m.app.example/app/api/cdn/";

	/**
	 * The update server's query address.
	 */
	public static String UPDATE_URL = "https://update.example/app/api/autoUpdate.json";

	/**
	 * The report server's address, where records are posted.
	 */
	public static String REPORT_URL = "https://report.example/c/v2";
}
