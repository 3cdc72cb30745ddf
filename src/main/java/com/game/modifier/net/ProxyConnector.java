package com.game.modifier.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.game.modifier.DaemonApplication;
import com.game.modifier.boardcast.ConnectionChangedReceiver;
import com.game.modifier.config.Base64Encoder;
import com.game.modifier.dialog.AndroidVersion;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Opens connections after setting or clearing the proxy system properties. These properties are
 * process-wide, so each call also changes the proxy for other connections that read them.
 */
public final class ProxyConnector {
	private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * A null URL returns null. Network type 3 connects without a proxy. Every other type goes
	 * through the proxy lookup.
	 */
	public static HttpURLConnection openConnection(URL paramURL) throws IOException {
		if (paramURL == null)
			return null;
		if (3 == ConnectionChangedReceiver.getNetworkType(DaemonApplication.appContext)) {
			return openConnection(false, paramURL);
		} else {
			return openConnection(true, paramURL);
		}

	}

	private static void clearProxy() {
		Properties localProperties = System.getProperties();
		localProperties.remove("proxySet");
		localProperties.remove("http.proxyHost");
		localProperties.remove("http.proxyPort");
	}

	private static void setProxy(String paramString1, String paramString2) {
		Properties localProperties = System.getProperties();
		localProperties.setProperty("proxySet", "true");
		localProperties.setProperty("http.proxyHost", paramString1);
		localProperties.setProperty("http.proxyPort", paramString2);
	}

	private static HttpURLConnection openConnection(boolean useProxy, URL url) throws IOException {
		HttpURLConnection httpConn = null;
		String str1;
		String str2;
		if (useProxy) {
			// Below SDK 17 the proxy comes from the preferred APN row. From 17 on it is chosen by
			// the active network's extra-info name.
			if (AndroidVersion.getSdkVersion() < 17) {
				// Read the proxy settings of the preferred APN
				ContentValues proxyConf = new ContentValues();
				Cursor cursor = null;
				try {
					cursor = DaemonApplication.appContext.getContentResolver().query(preferApnUri, null, null, null, null);
					if (cursor != null) {
						int i = cursor.getColumnCount();
						// Only the first row is copied, keyed by column name. A swallowed
						// IllegalStateException leaves the values empty, so the connection goes
						// out without a proxy.
						if (cursor.moveToFirst()) {
							for (int j = 0; j < i; j++) {
								proxyConf.put(cursor.getColumnName(j), cursor.getString(j));
							}
						}
					}
				} catch (IllegalStateException ex) {

				} finally {
					if (cursor != null)
						cursor.close();
				}

				str2 = null;
				if (proxyConf.get("proxy") != null)
					str2 = (String) proxyConf.get("proxy");
				// A missing or blank proxy clears the properties, so a proxy set by an earlier
				// call does not carry over.
				if ((str2 == null) || ("".equals(str2.trim()))) {
					clearProxy();
					HttpURLConnection localHttpURLConnection = (HttpURLConnection) url.openConnection();
					httpConn = localHttpURLConnection;
				} else {
					str1 = "80";
					String str3 = "";
					String str4 = "";
					if (proxyConf.get("user") != null)
						str3 = (String) proxyConf.get("user");
					if (proxyConf.get("password") != null)
						str4 = (String) proxyConf.get("password");
					String str5 = proxyConf.getAsString("port");
					// Port falls back to "80" when the row's port is missing or blank.
					if ((str5 != null) && (str5.trim().length() > 0))
						str1 = str5;
					setProxy(str2, str1);
					// Credentials are joined as user:password, using empty strings when absent.
					// The header is sent even then, as "Basic " plus the encoding of ":".
					StringBuilder localStringBuilder = new StringBuilder(String.valueOf(str3));
					String str6 = localStringBuilder.append(":").append(str4).toString();
					String str7 = "Basic " + Base64Encoder.encode(str6);
					HttpURLConnection localHttpURLConnection2 = (HttpURLConnection) url.openConnection();
					localHttpURLConnection2.setRequestProperty("Proxy-Authorization", str7);
					httpConn = localHttpURLConnection2;
				}

			} else {
				// Use the fixed carrier WAP gateways named by the active network's extra info
				NetworkInfo ni = ((ConnectivityManager) DaemonApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (ni == null) {
					clearProxy();
					HttpURLConnection localHttpURLConnection3 = (HttpURLConnection) url.openConnection();
					httpConn = localHttpURLConnection3;
				} else {
					str2 = ni.getExtraInfo();
					if (str2 == null) {
						clearProxy();
						HttpURLConnection localHttpURLConnection4 = (HttpURLConnection) url.openConnection();
						httpConn = localHttpURLConnection4;
					} else {
						// Names match case-insensitively. Null or unrecognised names clear the
						// proxy.
						if ((str2.equalsIgnoreCase("cmwap")) || (str2.equalsIgnoreCase("3gwap")) || (str2.equalsIgnoreCase("uniwap"))) {
							setProxy("10.0.0.172", String.valueOf(80));
							HttpURLConnection localHttpURLConnection5 = (HttpURLConnection) url.openConnection();
							httpConn = localHttpURLConnection5;
						} else if (str2.equalsIgnoreCase("ctwap")) {
							setProxy("10.0.0.200", String.valueOf(80));
							HttpURLConnection localHttpURLConnection6 = (HttpURLConnection) url.openConnection();
							httpConn = localHttpURLConnection6;
						} else {
							clearProxy();
							HttpURLConnection localHttpURLConnection7 = (HttpURLConnection) url.openConnection();
							httpConn = localHttpURLConnection7;
						}
					}
				}
			}
		} else {
			// This is the direct path; properties are cleared before opening.
			clearProxy();
			HttpURLConnection localHttpURLConnection8 = (HttpURLConnection) url.openConnection();
			httpConn = localHttpURLConnection8;
		}

		return httpConn;
	}

}
