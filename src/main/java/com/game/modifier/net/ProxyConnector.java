/*
 * Opens an HttpURLConnection for a URL after choosing an HTTP proxy through the JVM-wide proxy
 * system properties, which every later connection in the process also sees. When getNetworkType
 * reports 3, no proxy is used. Below SDK 17 the proxy host, port and credentials come from the
 * preferred APN row of the telephony provider. From SDK 17 on, the active network's extra-info
 * name is matched against a few WAP APN names that map to fixed gateways on port 80. Every path
 * sets or clears the properties before opening the connection.
 */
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

public final class ProxyConnector {
	private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

	public static HttpURLConnection openConnection(URL url) throws IOException {
		// A null URL yields null rather than an exception.
		if (url == null)
			return null;
		if (3 == ConnectionChangedReceiver.getNetworkType(DaemonApplication.appContext)) {
			return openConnection(false, url);
		} else {
			return openConnection(true, url);
		}

	}

	/**
	 * Undoes setProxy so that a proxy chosen by an earlier call is not reused.
	 */
	private static void clearProxy() {
		Properties properties = System.getProperties();
		properties.remove("proxySet");
		properties.remove("http.proxyHost");
		properties.remove("http.proxyPort");
	}

	private static void setProxy(String host, String port) {
		Properties properties = System.getProperties();
		properties.setProperty("proxySet", "true");
		properties.setProperty("http.proxyHost", host);
		properties.setProperty("http.proxyPort", port);
	}

	private static HttpURLConnection openConnection(boolean useProxy, URL url) throws IOException {
		HttpURLConnection httpConn = null;
		if (useProxy) {
			if (AndroidVersion.getSdkVersion() < 17) {
				// Read the proxy settings of the preferred APN
				ContentValues proxyConf = new ContentValues();
				Cursor cursor = null;
				try {
					// An IllegalStateException from the query is swallowed and leaves proxyConf
					// empty, which leads to a direct connection.
					cursor = DaemonApplication.appContext.getContentResolver().query(preferApnUri, null, null, null, null);
					if (cursor != null) {
						int columnCount = cursor.getColumnCount();
						// Only the first row is read, with each column stored as a string under
						// its own name.
						if (cursor.moveToFirst()) {
							for (int j = 0; j < columnCount; j++) {
								proxyConf.put(cursor.getColumnName(j), cursor.getString(j));
							}
						}
					}
				} catch (IllegalStateException ex) {

				} finally {
					if (cursor != null)
						cursor.close();
				}

				String proxyHost = null;
				if (proxyConf.get("proxy") != null)
					proxyHost = (String) proxyConf.get("proxy");
				// A missing or blank proxy column means a direct connection.
				if ((proxyHost == null) || ("".equals(proxyHost.trim()))) {
					clearProxy();
					httpConn = (HttpURLConnection) url.openConnection();
				} else {
					String proxyPort = "80";
					String user = "";
					String password = "";
					if (proxyConf.get("user") != null)
						user = (String) proxyConf.get("user");
					if (proxyConf.get("password") != null)
						password = (String) proxyConf.get("password");
					String port = proxyConf.getAsString("port");
					if ((port != null) && (port.trim().length() > 0))
						proxyPort = port;
					setProxy(proxyHost, proxyPort);
					// A missing user or password falls back to an empty string, so the header is
					// still sent, for example with credentials of just a colon.
					String credentials = user + ":" + password;
					String authorization = "Basic " + Base64Encoder.encode(credentials);
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setRequestProperty("Proxy-Authorization", authorization);
				}

			} else {
				// Use the fixed carrier WAP gateways named by the active network's extra info
				NetworkInfo ni = ((ConnectivityManager) DaemonApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (ni == null) {
					clearProxy();
					httpConn = (HttpURLConnection) url.openConnection();
				} else {
					String apnName = ni.getExtraInfo();
					// Without extra info there is no APN name to match, so no proxy is set.
					if (apnName == null) {
						clearProxy();
						httpConn = (HttpURLConnection) url.openConnection();
					} else {
						if ((apnName.equalsIgnoreCase("cmwap")) || (apnName.equalsIgnoreCase("3gwap")) || (apnName.equalsIgnoreCase("uniwap"))) {
							setProxy("10.0.0.172", String.valueOf(80));
							httpConn = (HttpURLConnection) url.openConnection();
						} else if (apnName.equalsIgnoreCase("ctwap")) {
							setProxy("10.0.0.200", String.valueOf(80));
							httpConn = (HttpURLConnection) url.openConnection();
						} else {
							clearProxy();
							httpConn = (HttpURLConnection) url.openConnection();
						}
					}
				}
			}
		} else {
			clearProxy();
			httpConn = (HttpURLConnection) url.openConnection();
		}

		return httpConn;
	}

}
