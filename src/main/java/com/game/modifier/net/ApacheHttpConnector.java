/*
 * Sends one GET or POST per call through a freshly built Apache HttpClient and turns the outcome
 * into a Response code and message. sendRequest configures the client and its http and https
 * schemes, lets applyProxy choose a proxy from the preferred APN or the active network, and adds
 * headers through addRequestHeaders. For cacheable requests it adds conditional headers from a
 * stored AppCacheModel via loadCachedResponse. A 200 body is streamed through copyStream with
 * progress reports, gunzipped when the entity says gzip, and stored by saveCache when it carries
 * an ETag; a 304 is answered from the stored payload when one was loaded. Exceptions are mapped to
 * ResponseCode values, failed requests are aborted, and the connection manager is shut down before
 * returning.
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
import com.game.modifier.cache.CacheFiles;
import com.game.modifier.cache.ModelStore;
import com.game.modifier.compression.GzipUtil;
import com.game.modifier.dialog.AndroidVersion;
import com.game.modifier.dialog.Logger;
import com.game.modifier.dialog.StringUtil;
import com.game.modifier.model.AppCacheModel;
import com.game.modifier.model.IDBModel;
import com.game.modifier.net.Response.ResponseCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class ApacheHttpConnector {

    /**
     * Content provider row read by readPreferredApn; on SDK levels below 17 its proxy, port, user
     * and password columns configure the client's proxy.
     */
    private static Uri PREFERRED_APN_URI;

    static {
        PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    }

    /**
     * Copies every column of the first row of the preferred-APN query into ContentValues as
     * strings, keyed by column name. A null cursor or a query with no rows yields an empty
     * ContentValues, never null. The cursor is closed in finally even when reading throws, and the
     * exception still reaches the caller. Synchronized on the class, so concurrent requests read
     * the provider one at a time.
     */
    private static synchronized ContentValues readPreferredApn() {

        ContentValues contentValues = new ContentValues();
        Cursor c = null;
        try {
            c = DaemonApplication.appContext.getContentResolver()
                    .query(PREFERRED_APN_URI, null, null, null, null);
            if (c != null) {
                int count = c.getColumnCount();
                if (c.moveToFirst()) {
                    for (int i = 0; i < count; i++) {
                        contentValues.put(c.getColumnName(i), c.getString(i));
                    }
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return contentValues;
    }

    /**
     * Sets or removes the client's DEFAULT_PROXY parameter. With isProxy false it clears the JVM
     * proxy properties, the stored credentials and the proxy. With isProxy true and SDK below 17
     * it uses the preferred APN's proxy column; from SDK 17 on it matches the active network's
     * extra info against a few APN names and sets a fixed proxy host on port 80. Any path that
     * finds no proxy clears the JVM properties and the DEFAULT_PROXY parameter.
     */
    private static void applyProxy(boolean isProxy, HttpClient httpClient) {
        if (isProxy) {
            if (AndroidVersion.getSdkVersion() < 17) {
                ContentValues contentValues = readPreferredApn();
                String proxyServerName = null;
                if (contentValues != null && contentValues.get("proxy") != null) {
                    proxyServerName = (String) contentValues.get("proxy");
                }

                if (proxyServerName != null && !"".equals(proxyServerName.trim())) {

                    // A missing user or password becomes an empty string, so credentials are
                    // registered for the proxy's host and port whenever a proxy is found.
                    String dftProxyUser = contentValues.get("user") == null ? ""
                            : (String) contentValues.get("user");
                    String dftProxyPasswd = contentValues.get("password") == null ? ""
                            : (String) contentValues.get("password");
                    // getAsInteger parses the stored port string and gives null when it is absent
                    // or not numeric, so port "8080" gives 8080 and a missing port falls back to
                    // 80.
                    Integer proxyPort = contentValues.getAsInteger("port");
                    if (proxyPort == null) {
                        proxyPort = 80;
                    }
                    ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(new AuthScope(proxyServerName, proxyPort),
                            new UsernamePasswordCredentials(dftProxyUser, dftProxyPasswd));
                    HttpHost proxy = new HttpHost(proxyServerName, proxyPort);
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                } else {

                    ApacheHttpConnector.clearSystemProxy();

                    ((AbstractHttpClient) httpClient).getCredentialsProvider().clear();
                    httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
            } else {
                ConnectivityManager connMgr = (ConnectivityManager) DaemonApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
                if (networkinfo != null) {
                    String extraInfo = networkinfo.getExtraInfo();
                    if (extraInfo != null) {
                        // Names are compared case-insensitively; a match only sets the proxy and
                        // leaves credentials as they are.
                        if (extraInfo.equalsIgnoreCase("cmwap") || extraInfo.equalsIgnoreCase("3gwap") || extraInfo.equalsIgnoreCase("uniwap")) {
                            HttpHost proxy = new HttpHost("10.0.0.172", 80);
                            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        } else if (extraInfo.equalsIgnoreCase("ctwap")) {
                            HttpHost proxy = new HttpHost("10.0.0.200", 80);
                            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        } else {

                            // Any other APN name, a null extra info or no active network means a
                            // direct connection.
                            ApacheHttpConnector.clearSystemProxy();

                            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                        }
                    } else {

                        ApacheHttpConnector.clearSystemProxy();
                        httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }
                } else {

                    ApacheHttpConnector.clearSystemProxy();
                    httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
            }
        } else {
            ApacheHttpConnector.clearSystemProxy();
            ((AbstractHttpClient) httpClient).getCredentialsProvider().clear();
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }

    }

    /**
     * Picks default headers from the body format and the method. For example, body format 1 with
     * method 1 gives gzip plus octet-stream, body format 2 with any method gives only
     * octet-stream, and other pairs give none. Caller headers are added afterwards with
     * addHeader, so a caller Content-Type becomes a second header instead of replacing the default.
     */
    private static void addRequestHeaders(HttpRequest request, HttpRequestBase httpRequest) {
        if (0 == request.getBodyFormat() && 0 == request.getMethod()) {
            httpRequest.addHeader("Accept-Encoding", "gzip");
            httpRequest.addHeader("Content-Type", "text/xml;");
        } else if (0 == request.getBodyFormat() && 1 == request.getMethod()) {
            httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
        } else if (1 == request.getBodyFormat() && 0 == request.getMethod()) {
            httpRequest.addHeader("Accept-Encoding", "gzip");
            httpRequest.addHeader("Content-Type", "application/json;");
        } else if (1 == request.getBodyFormat() && 1 == request.getMethod()) {
            httpRequest.addHeader("Accept-Encoding", "gzip");
            httpRequest.addHeader("Content-Type", "application/octet-stream");
        } else if (2 == request.getBodyFormat()) {
            httpRequest.addHeader("Content-Type", "application/octet-stream");
        }
        if (request.getHeaders() != null) {
            for (NameValuePair nameValuePair : request.getHeaders()) {
                httpRequest.addHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
    }

    /**
     * Looks up the cached response for a cacheable request by its URL. It returns the model only
     * when the stored ETag (kept in the url field) is non-empty and a payload exists, after
     * setting If-None-Match from that ETag and If-Modified-Since from the stored Last-Modified
     * (kept in description). Otherwise, or when loading throws IOException, it returns null and
     * the request goes out unconditional. setHeader replaces any same-named header that
     * addRequestHeaders added, so this must run after it.
     */
    private static AppCacheModel loadCachedResponse(HttpRequest request, HttpRequestBase httpRequest) {
        if (request.isCacheable()) {
            AppCacheModel appCache = new AppCacheModel();
            appCache.setName(request.getUrl());
            try {
                ModelStore.load(appCache, IDBModel.InputType.Input_From_File);
                if (appCache.getUrl() != null && appCache.getUrl().length() > 0
                        && appCache.getPayload() != null) {
                    httpRequest.setHeader("If-None-Match", appCache.getUrl());
                    httpRequest.setHeader("If-Modified-Since", appCache.getDescription());
                    return appCache;
                }
            } catch (IOException e) {
                Logger.exception("HttpConnectorForApache", e);
            }
        }
        return null;
    }

    /**
     * Stores the received bytes under the request URL only when all inputs are non-null, the
     * request is cacheable and the response has a non-empty ETag. The first non-null ETag and
     * Last-Modified headers are used; a missing Last-Modified is stored as an empty string, which
     * loadCachedResponse later sends as an empty If-Modified-Since. The gzip flag records whether
     * the payload is still compressed. Save failures are logged and otherwise ignored, leaving the
     * response unaffected.
     */
    private static void saveCache(HttpRequest request, byte[] requestBuffer, HttpResponse response, boolean isGzip) {
        if (requestBuffer != null && request != null && response != null
                && request.isCacheable()) {

            String eTag = "";
            Header[] eTags = response.getHeaders("ETag");
            if (eTags != null && eTags.length > 0) {
                for (Header header : eTags) {
                    if (header != null) {
                        eTag = header.getValue();
                        break;
                    }
                }

                if (eTag.length() > 0) {
                    String lastModified = "";
                    Header[] lastModifiedHeaders = response.getHeaders("Last-Modified");
                    if (lastModifiedHeaders != null && lastModifiedHeaders.length > 0) {
                        for (Header header : lastModifiedHeaders) {
                            if (header != null) {
                                lastModified = header.getValue();
                                break;
                            }
                        }
                    }

                    AppCacheModel appCache = new AppCacheModel();
                    appCache.setInputType(IDBModel.InputType.Input_From_File);
                    appCache.setName(request.getUrl());
                    appCache.setPayload(requestBuffer);
                    appCache.setUrl(eTag);
                    appCache.setDescription(lastModified);
                    appCache.setCompressed(isGzip);

                    try {
                        ModelStore.save(appCache);
                    } catch (IOException e) {
                        Logger.exception("HttpConnectorForApache", e);
                    }
                }
            }
        }
    }

    /**
     * These are JVM-wide system properties, so removing them affects every component in the
     * process that reads them, not only this client.
     */
    private static void clearSystemProxy() {
        Properties properties = System.getProperties();
        properties.remove("proxySet");
        properties.remove("http.proxyHost");
        properties.remove("http.proxyPort");
    }

    /**
     * The method selects the verb: 0 sends GET, 1 sends POST, and any other value sends nothing
     * and returns the Response with its code untouched. A null request or blank URL returns
     * ParamError without touching the network.
     */
    public static Response sendRequest(HttpRequest request, HttpRequestTask httpRequestTask) {

        Response response = new Response();
        //1.param check;
        if (request == null || StringUtil.isBlank(request.getUrl())) {
            response.setResponseCode(ResponseCode.ParamError);
            return response;
        }

        int method = request.getMethod();

        //2.http entity init
        AppCacheModel appCache = null;
        HttpEntity httpEntity = null;
        HttpRequestBase httpRequestBase = null;
        HttpResponse httpResponse = null;
        // Every call builds its own params, schemes, connection manager and client, and nothing is
        // shared between calls. The settings allow at most one connection, a 30 s wait to obtain
        // it, 30 s to connect, 30 s between reads and a 4096-byte socket buffer. Expect-continue
        // is off, so a POST body follows the headers without waiting for a 100 reply.
        HttpParams httpParams = new BasicHttpParams();

        //max connection
        ConnManagerParams.setMaxTotalConnections(httpParams, 1);
        //get connection from pool timeout
        ConnManagerParams.setTimeout(httpParams, 30000);
        //http protocol setting
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        //connection setting
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 4096);

        //http protocol support, port:[80(default)]
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        PlainSocketFactory plainSocketFactory = PlainSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("http", plainSocketFactory, 80));

        //https protocol support, port:[443(default)]
        LayeredSslSocketFactory sslSocketFactory = new LayeredSslSocketFactory();
        // https goes through LayeredSslSocketFactory, whose four-argument createSocket is what the
        // library calls to layer TLS over an already connected socket, such as a proxy tunnel.
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        // single connection manager
        SingleClientConnManager connectionManager = new SingleClientConnManager(httpParams, schemeRegistry);

        //send request
        HttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);

        int networkType = ConnectionChangedReceiver.getNetworkType(DaemonApplication.appContext);
        // Network type 3 skips proxy detection and forces a direct connection; every other type
        // lets applyProxy look for a proxy.
        if (3 == networkType) {
            applyProxy(false, httpClient);
        } else {
            applyProxy(true, httpClient);
        }

        // bSuccess stays true only when a request was sent and answered with 200; every other
        // outcome sets it false, which triggers the abort after the try.
        Boolean bSuccess = true;
        long startRequest = System.currentTimeMillis();
        Logger.verbose("HttpConnectorForApache", ("url is_____start:" + request.getUrl()));
        try {

            /**
             * make http request[GET/POST]
             */
            if (method == 0) {
                httpRequestBase = new HttpGet(request.getUrl());
                //add headers
                addRequestHeaders(request, httpRequestBase);
                //verify if cacheable
                appCache = loadCachedResponse(request, httpRequestBase);
                //sent request
                httpResponse = httpClient.execute(httpRequestBase);

                // A null response is turned into IOException so the catch below maps it to
                // NetworkError.
                if (httpResponse == null) {
                    throw new IOException();
                }

            } else if (method == 1) {

                httpRequestBase = new HttpPost(request.getUrl());

                addRequestHeaders(request, httpRequestBase);
                //cache
                appCache = loadCachedResponse(request, httpRequestBase);

                // Body format 1 sends the UTF-8 body gzipped. If compression returns null, the body
                // is sent form-encoded instead, and Content-Type is replaced to match. For
                // example, {"a":1} becomes params=%7B%22a%22%3A1%7D. Body format 0 sends the raw
                // bytes in the platform default charset. Any other format leaves the entity null, so
                // the POST goes out without a body.
                if (request != null && request.getBody() != null) {
                    if (request.getBodyFormat() == 1) {
                        String body = request.getBody();
                        byte[] originalByte = body.getBytes("utf-8");
                        byte[] gzipByte = GzipUtil.compress(originalByte, originalByte.length);
                        if (gzipByte != null) {
                            httpEntity = new ProgressByteArrayEntity(gzipByte, request, httpRequestTask);
                        } else {
                            httpRequestBase.setHeader("Content-Type", "application/x-www-form-urlencoded");
                            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                            formParams.add(new BasicNameValuePair("params", body));
                            String map2paramString = URLEncodedUtils.format(formParams, "utf-8");
                            byte[] bodyBytes = map2paramString.getBytes("utf-8");
                            httpEntity = new ProgressByteArrayEntity(bodyBytes, request, httpRequestTask);
                        }
                    }
                    if (request.getBodyFormat() == 0) {
                        byte[] bodyBytes = request.getBody().getBytes();
                        httpEntity = new ProgressByteArrayEntity(bodyBytes, request, httpRequestTask);
                    }

                    ((HttpPost) httpRequestBase).setEntity(httpEntity);
                }
                //send request
                httpResponse = httpClient.execute(httpRequestBase);

                if (httpResponse == null) {
                    throw new IOException();
                }
            } else {
                bSuccess = false;
            }

            if (bSuccess) {
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Logger.debug("HttpConnectorForApache", "Response Code[" + statusCode + "]");
                // The status is mapped to a code first; 304 falls into default as Failed and is
                // overwritten below when a cached copy exists.
                switch (statusCode) {
                    case HttpStatus.SC_OK: {
                        response.setResponseCode(ResponseCode.Succeed);
                    }
                    break;
                    case HttpStatus.SC_BAD_REQUEST: {
                        response.setResponseCode(ResponseCode.BadRequest);
                    }
                    break;
                    case HttpStatus.SC_UNAUTHORIZED: {
                        response.setResponseCode(ResponseCode.UnAuthorized);
                    }
                    break;
                    case HttpStatus.SC_FORBIDDEN: {
                        response.setResponseCode(ResponseCode.Forbidden);
                    }
                    break;
                    case HttpStatus.SC_NOT_FOUND: {
                        response.setResponseCode(ResponseCode.NotFound);
                    }
                    break;
                    case HttpStatus.SC_CONFLICT: {
                        response.setResponseCode(ResponseCode.Conflict);
                    }
                    break;
                    case HttpStatus.SC_INTERNAL_SERVER_ERROR: {
                        response.setResponseCode(ResponseCode.InternalError);
                    }
                    break;
                    default: {
                        response.setResponseCode(ResponseCode.Failed);
                    }
                }

                if (HttpStatus.SC_OK == statusCode) {
                    httpEntity = httpResponse.getEntity();
                    if (httpEntity == null) {
                        // Thrown outside the inner try, so the outer IOException catch maps it to
                        // NetworkError.
                        throw new IOException();
                    }

                    InputStream inputS = null;
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    try {
                        inputS = httpEntity.getContent();
                        if (inputS == null) {
                            throw new IOException();
                        }

                        // getContentLength is -1 when the length is unknown, as with a chunked
                        // reply, which makes copyStream skip progress reports.
                        int total = (int) httpEntity.getContentLength();
                        ApacheHttpConnector.copyStream(inputS, output, httpRequestTask, total);

                        output.flush();
                        byte[] buf = output.toByteArray();

                        if (buf != null) {
                            Header header = httpEntity.getContentEncoding();

                            byte[] body;
                            boolean isGzip = false;
                            // Only a Content-Encoding header whose value is gzip, compared
                            // case-insensitively, triggers decompression; isGzip then tells
                            // saveCache that the stored bytes are compressed.
                            if (header != null
                                    && header.getName().compareToIgnoreCase(
                                    "Content-Encoding") == 0
                                    && header.getValue().compareToIgnoreCase("gzip") == 0) {
                                isGzip = true;
                                body = GzipUtil.decompress(buf, buf.length);
                            } else {
                                body = buf;
                            }
                            if (body == null) {
                                Logger.debug("HttpConnectorForApache", "zip response data : error!");
                                response.setResponseCode(ResponseCode.GZipError);
                            } else {
                                // Pending requests also get the raw body bytes, while every
                                // decoded body is also turned into UTF-8 text for the checks and
                                // message below.
                                if (request.isPending()) {
                                    response.setData(body);
                                }

                                String backStr = new String(body, "UTF-8");
                                // Only the first six characters of the trimmed text are checked,
                                // case-insensitively. For example, "  <HTML><body>" trims to text
                                // starting "<HTML>", lowercases to "<html>" and sets NeedReRequst,
                                // and such a body is neither stored as the message nor cached.
                                String tempStr = backStr.trim();
                                if (tempStr.length() > 5) {
                                    tempStr = tempStr.substring(0, 6);
                                }
                                if (tempStr.toLowerCase().startsWith("<html>")
                                        || tempStr.toLowerCase().startsWith("<head>")
                                        || tempStr.toLowerCase().startsWith("<?xml")) {
                                    response.setResponseCode(ResponseCode.NeedReRequst);
                                } else {
                                    response.setMessage(backStr);

                                    //save cache with the bytes as received
                                    ApacheHttpConnector.saveCache(request, buf, httpResponse, isGzip);
                                }

                                if (!request.isPending()) {
                                    Logger.debug("HttpConnectorForApache", "response data : " + response.getContent());
                                } else {
                                    Logger.debug("HttpConnectorForApache", "response data : [ is byte data ]");
                                }
                            }
                        } else {
                            response.setResponseCode(ResponseCode.ParseError);
                        }

                    } catch (Exception e) {
                        // Failures inside this block, including a null content stream or a body
                        // cut short, make the response a NetworkError.
                        Logger.exception("HttpConnectorForApache", e);
                        response.setResponseCode(ResponseCode.NetworkError);
                    } finally {
                        output.close();
                        if (inputS != null) {
                            inputS.close();
                        }
                    }
                } else if (HttpStatus.SC_NOT_MODIFIED == statusCode) {
                    // A 304 can only be served when loadCachedResponse returned a model, that is,
                    // when the request carried conditional headers; the cached payload then
                    // becomes the message and the code becomes Succeed.
                    if (appCache != null) {

                        byte[] buf = appCache.getPayload();
                        if (buf != null) {
                            // touch cache file
                            String fileName = request.getUrl();
                            // The cache file for the URL gets its modification time set to now,
                            // but only when a non-empty path is returned and the file exists.
                            if (fileName != null && fileName.length() > 0) {
                                String cacheFilePath = "";
                                cacheFilePath = CacheFiles.getCachePath(fileName);
                                if (cacheFilePath != null && cacheFilePath.length() > 0) {
                                    File file = new File(cacheFilePath);
                                    if (file.exists()) {
                                        file.setLastModified(System.currentTimeMillis());
                                    }
                                }
                            }

                            if (request.isPending()) {
                                response.setData(buf);
                            }

                            response.setMessage(new String(buf, "UTF-8"));
                            response.setResponseCode(ResponseCode.Succeed);

                            Logger.verbose("HttpConnectorForApache", "sendHttpRequest____________________0:" + request.getUrl());
                        } else {
                            response.setResponseCode(ResponseCode.GZipError);
                        }
                    } else {
                        Logger.verbose("HttpConnectorForApache", "http response code:" + statusCode);
                        response.setResponseCode(ResponseCode.Failed);
                        response.setMessage(Integer.toString(statusCode));
                    }
                    // bSuccess is set false even for a 304 answered from cache, so this request is
                    // also aborted after the try.
                    bSuccess = false;
                } else {
                    Logger.verbose("HttpConnectorForApache", "http response code:" + statusCode);
                    response.setResponseCode(ResponseCode.Failed);
                    response.setMessage(Integer.toString(statusCode));
                    bSuccess = false;
                }
            }

            Logger.info("HttpConnectorForApache", ("url is_____end:" + request.getUrl()));
        } catch (ClientProtocolException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is___0:" + e.getMessage() + ", url is:" + request.getUrl()));

            response.setResponseCode(ResponseCode.ParamError);
        } catch (SocketTimeoutException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____1:" + e.getMessage() + ", url is:" + request.getUrl()));

            response.setResponseCode(ResponseCode.Timeout);
        } catch (ConnectException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____2:" + e.getMessage() + ", url is:" + request.getUrl()));
            response.setResponseCode(ResponseCode.NetworkError);
        } catch (SocketException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____3:" + e.getMessage() + ", url is:" + request.getUrl()));
            response.setResponseCode(ResponseCode.NetworkError);
        } catch (MalformedURLException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____4:" + e.getMessage() + ", url is:" + request.getUrl()));
            response.setResponseCode(ResponseCode.ParamError);
        } catch (ConnectionPoolTimeoutException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____5:" + e.getMessage() + ", url is:" + request.getUrl()));
            response.setResponseCode(ResponseCode.Timeout);
        } catch (ConnectTimeoutException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____6:" + e.getMessage() + ", url is:" + request.getUrl()));
            response.setResponseCode(ResponseCode.Timeout);
        } catch (NoHttpResponseException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____7:" + e.getMessage() + ", url is:" + request.getUrl()));
            response.setResponseCode(ResponseCode.NeedReRequst);
        } catch (IOException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____8:" + e.getMessage() + ", url is:" + request.getUrl()));

            response.setResponseCode(ResponseCode.NetworkError);
        } catch (NullPointerException e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____9:" + e.getMessage() + ", url is:" + request.getUrl()));
            response.setResponseCode(ResponseCode.NeedReRequst);
        } catch (Exception e) {
            bSuccess = false;
            Logger.verbose("HttpConnectorForApache", ("error is____10:" + e.getMessage() + ", url is:" + request.getUrl()));

            response.setResponseCode(ResponseCode.NetworkError);
        }

        // abort releases the connection of an unfinished request; httpRequestBase is still null
        // for an unsupported method, so nothing is aborted then.
        if (!bSuccess) {
            if (httpRequestBase != null) {
                httpRequestBase.abort();
            }
        }

        // Shutting down the per-call manager closes its connection, and the client is not used
        // again after this.
        httpClient.getConnectionManager().shutdown();

        Logger.verbose("HttpConnectorForApache", ("request_____time:" + (System.currentTimeMillis() - startRequest)));
        return response;
    }

    /**
     * Copies the stream in chunks of at least 1024 bytes: a smaller value from updateBufferSize,
     * such as 512, is raised to 1024, and an allocation that runs out of memory falls back to
     * 1024. After each chunk it reports the running sum against total as progress type 1, but only
     * when a task is given and total is positive. It then sleeps 10 ms, so a 100-chunk body spends
     * about one second sleeping. An interrupt during the sleep is logged and the loop goes on.
     * Read or write errors propagate to the caller.
     */
    private static void copyStream(InputStream from, OutputStream output, HttpRequestTask httpRequestTask, int total) throws IOException {

        int bufferSize = ConnectionChangedReceiver.updateBufferSize(DaemonApplication.appContext);
        bufferSize = bufferSize <= 1024 ? 1024 : bufferSize;
        byte[] buffer;
        try {
            buffer = new byte[bufferSize];
        } catch (OutOfMemoryError e) {
            buffer = new byte[1024];
        }

        int count = 0;
        int sum = 0;
        while ((count = from.read(buffer)) != -1) {
            output.write(buffer, 0, count);
            sum += count;
            if (httpRequestTask != null && total > 0) {
                httpRequestTask.reportProgress(1, sum, total);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Logger.exception("HttpConnectorForApache", e);
            }
        }

    }
}
