/*
 * Sends one report payload as an HTTP POST body on whatever thread runs it, then reports the
 * outcome to a ResultCallback. Each run builds its own Apache HttpClient with a single-connection
 * manager, posts payload.toBytes() to url, reads the reply text and passes it to PostResult.parse.
 * onSuccess receives the server time only when the status is 200 and the parsed result field is 1.
 * Every other outcome, exceptions included, calls onFailure. The connection manager is shut down
 * before the callback runs, and afterwards the thread sleeps for one second.
 */
package com.drarivik.common.kinfoc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.game.modifier.dialog.Logger;
import com.game.modifier.dialog.NetUtil;
import com.game.modifier.net.LayeredSslSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

final class HttpPoster implements Runnable {

    private final PostPayload payload;
    private final ResultCallback callback;
    private final String url;
    final HttpSender master;

    // 供 HttpSender 调用的构造方法
    HttpPoster(HttpSender sender, PostPayload payload, String url,
            ResultCallback callback) {
        this.master = sender;
        this.url = url;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        BufferedReader in = null;
        HttpClient client = null;
        HttpPost httpPost = null;
        HttpResponse response = null;
        PostResult result = null;
        boolean executed = false;
        boolean success = false;
        BasicHttpParams httpParams = null;
        SchemeRegistry registry = null;
        SingleClientConnManager manager = null;
        httpParams = new BasicHttpParams();
        // Timeouts are in milliseconds: up to 30 s to get a connection from the manager, 15 s to
        // connect, and 15 s between socket reads.
        ConnManagerParams.setTimeout(httpParams, 30000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        registry = new SchemeRegistry();
        // http 协议使用默认的 PlainSocketFactory
        PlainSocketFactory plainSocketFactory = PlainSocketFactory
                .getSocketFactory();
        registry.register(new Scheme("http", plainSocketFactory, 80));
        // https 协议使用自定义的 Socket 工厂
        LayeredSslSocketFactory sslFactory = new LayeredSslSocketFactory();
        registry.register(new Scheme("https", sslFactory, 443));
        // Each run gets a fresh single-connection manager, so no connection is reused across
        // posts; it is shut down near the end of run.
        manager = new SingleClientConnManager(httpParams, registry);
        client = new DefaultHttpClient(manager, httpParams);
        httpPost = new HttpPost(url);
        // 设置代理
        NetUtil.applyProxy(client);
        try {
            httpPost.setEntity(
                    new ByteArrayEntity(payload.toBytes()));
            Logger.debug("KInfoc", "Kinfoc post Length-->"
                    + payload.toBytes().length);
            response = client.execute(httpPost);
            // A null response is turned into an IOException so that it follows the same logged
            // failure path as other errors.
            if (response == null) {
                throw new IOException();
            }
            StatusLine status = response.getStatusLine();
            if (HttpStatus.SC_OK == status.getStatusCode()) {
                InputStream content = response.getEntity().getContent();
                in = new BufferedReader(new InputStreamReader(content));
                String line;
                String strRet = "";
                while ((line = in.readLine()) != null) {
                    // Lines are joined again with "\r\n" because PostResult.parse splits the reply
                    // on that separator.
                    strRet += line + "\r\n";
                }
                result = PostResult.parse(strRet);
                if (null != result && 1 == result.result) {
                    success = true;
                }
                // executed only records that a 200 reply was read. A reply whose result is not 1
                // still counts as executed but ends in onFailure.
                executed = true;
            }
        } catch (Exception ex) {
            Logger.logException("KHttpPoster", ex);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Logger.logException("KHttpPoster", ex);
                }
            }
        }
        if (!executed) {
            // The request is aborted whenever no 200 reply was read, for example after a timeout,
            // an exception or a non-200 status.
            httpPost.abort();
        }
        ClientConnectionManager postManager = client
                .getConnectionManager();
        if (postManager != null) {
            postManager.shutdown();
        }
        if (null != callback) {
            // success is set only after a non-null result, so result.time is never read from null
            // here.
            if (success) {
                callback.onSuccess(result.time, payload);
            } else {
                callback.onFailure(payload);
            }
        }
        try {
            // The callback has already run, so this pause only delays the end of run. If posts run
            // one after another on a single thread, they start at least a second apart.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Logger.logException("KHttpPoster", ex);
        }
    }
}
