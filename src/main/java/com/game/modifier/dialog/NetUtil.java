/*
 * Inspects the device's active connection and routes an Apache HttpClient through a carrier proxy
 * when one applies. applyProxy classifies the network with getNetworkType. On Wi-Fi it strips any
 * proxy; otherwise configureProxy picks one, from the preferred APN row that getPreferredApn reads
 * below API level 17, and from the active network's extra-info name from level 17 on. When no
 * proxy fits, it removes the JVM proxy properties and the client's default-proxy route parameter.
 * The static DaemonApplication.appContext is dereferenced on every proxy path, so it must be set
 * before applyProxy runs.
 */
package com.game.modifier.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.game.modifier.DaemonApplication;

import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;

public final class NetUtil {
    /**
     * Content URI of the single preferred-APN row, queried by getPreferredApn.
     */
    private static Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");

    public static void applyProxy(HttpClient httpClient) {
        // Only type 3 (Wi-Fi) goes direct. Unknown (0), not connected (4) and both mobile types
        // all go through proxy selection.
        if (3 == getNetworkType(DaemonApplication.appContext)) {
            configureProxy(false, httpClient);
        } else {
            configureProxy(true, httpClient);
        }
    }

    private static void configureProxy(boolean applyProxy, HttpClient httpClient) {
        if (applyProxy) {
            // Below level 17 the proxy host, port, user and password come from columns of the
            // preferred APN row.
            if (VersionUtil.getSdkVersion() < 17) {
                ContentValues apn = getPreferredApn();
                String proxy = null;
                if (apn != null && apn.get("proxy") != null) {
                    proxy = (String) apn.get("proxy");
                }
                // A missing or whitespace-only proxy means a direct route, so system properties,
                // stored credentials and the route parameter are all cleared.
                if (proxy == null || "".equals(proxy.trim())) {
                    clearSystemProxy();
                    ((AbstractHttpClient) httpClient).getCredentialsProvider().clear();
                    httpClient.getParams().removeParameter("http.route.default-proxy");
                    return;
                }
                // A missing user or password becomes an empty string, and a port that comes back
                // null defaults to 80. For example, a proxy column with no port column routes
                // through that host on port 80, with credentials scoped to that exact host and
                // port.
                String user = apn.get("user") == null ? "" : (String) apn.get("user");
                String password = apn.get("password") == null ? "" : (String) apn.get("password");
                Integer port = apn.getAsInteger("port");
                if (port == null) {
                    port = 80;
                }
                ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(new AuthScope(proxy, port), new UsernamePasswordCredentials(user, password));
                HttpHost host = new HttpHost(proxy, port.intValue());
                httpClient.getParams().setParameter("http.route.default-proxy", host);
                return;
            }
            // From level 17 on, the APN name in the active network's extra info selects a fixed
            // carrier proxy, and no credentials are touched.
            NetworkInfo networkInfo = ((ConnectivityManager) DaemonApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null) {
                String extraInfo = networkInfo.getExtraInfo();
                if (extraInfo == null) {
                    clearSystemProxy();
                    httpClient.getParams().removeParameter("http.route.default-proxy");
                    return;
                } else if (extraInfo.equalsIgnoreCase("cmwap") || extraInfo.equalsIgnoreCase("3gwap") || extraInfo.equalsIgnoreCase("uniwap")) {
                    HttpHost host = new HttpHost("10.0.0.172", 80);
                    httpClient.getParams().setParameter("http.route.default-proxy", host);
                    return;
                } else if (extraInfo.equalsIgnoreCase("ctwap")) {
                    httpClient.getParams().setParameter("http.route.default-proxy", new HttpHost("10.0.0.200", 80));
                    return;
                } else {
                    clearSystemProxy();
                    httpClient.getParams().removeParameter("http.route.default-proxy");
                    return;
                }
            }
            // With no active network the route is direct.
            clearSystemProxy();
            httpClient.getParams().removeParameter("http.route.default-proxy");
            return;
        }
        // On the Wi-Fi path, properties, credentials and the route parameter are all cleared, so a
        // client that earlier had a mobile proxy goes direct.
        clearSystemProxy();
        ((AbstractHttpClient) httpClient).getCredentialsProvider().clear();
        httpClient.getParams().removeParameter("http.route.default-proxy");
    }

    /**
     * Clears only the three JVM-wide proxy properties. The HttpClient's own credentials and route
     * parameter are reset separately by the callers.
     */
    private static void clearSystemProxy() {
        Properties props = System.getProperties();
        props.remove("proxySet");
        props.remove("http.proxyHost");
        props.remove("http.proxyPort");
    }

    // 0: unknown or error, 1: slow mobile (GPRS, EDGE, UMTS, 1xRTT), 2: other mobile, 3: wifi, 4: not connected
    public static int getNetworkType(Context context) {
        // Starting at 0 means a null context returns 0 without querying anything.
        int networkType = 0;
        if (context != null) {
            try {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // isWifi queries the network again, so a change between the two reads yields
                    // 4.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (isWifi(context)) {
                            networkType = 3;
                        } else {
                            networkType = 4;
                        }
                    } else {
                        boolean isSlow = false;
                        // Subtypes other than these four count as faster mobile (2).
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                isSlow = true;
                                break;
                        }
                        if (isSlow) {
                            networkType = 1;
                        } else {
                            networkType = 2;
                        }
                    }
                } else {
                    // No active network, or one not connected, gives 4, which is distinct from 0
                    // (null context or exception).
                    networkType = 4;
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return networkType;
    }

    /**
     * True only for a connected active Wi-Fi network. A null context or any exception gives
     * false, and the exception is logged.
     */
    public static boolean isWifi(Context context) {
        boolean wifi = false;
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                wifi = true;
            }
            return wifi;
        } catch (Exception e) {
            Logger.error("NetUtil", e);
            return wifi;
        }
    }

    /**
     * Returns true only when the active network is both available and connected. The outcome is
     * passed to Logger.debug, and exceptions go to Logger.error and give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                Logger.debug("NetUtil", "isNetworkAvailable fail");
                return false;
            }
            Logger.debug("NetUtil", "isNetworkAvailable");
            return true;
        } catch (Exception e) {
            Logger.error("NetUtil", e);
            return false;
        }
    }

    /**
     * Copies each column of the first row as a string keyed by its column name. It returns an
     * empty ContentValues, never null, when there is no cursor or no row. Query exceptions
     * propagate to configureProxy. The method is synchronized so concurrent callers query one at a
     * time, and the finally block closes the cursor even if reading throws.
     */
    private static synchronized ContentValues getPreferredApn() {
        ContentValues values;
        Cursor cursor;
        values = new ContentValues();
        cursor = null;
        try {
            cursor = DaemonApplication.appContext.getContentResolver().query(apnUri, null, null, null, null);
            if (cursor != null) {
                int cursorColSize = cursor.getColumnCount();
                if (cursor.moveToFirst()) {
                    for (int j = 0; j < cursorColSize; j++) {
                        values.put(cursor.getColumnName(j), cursor.getString(j));
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return values;
    }
}
