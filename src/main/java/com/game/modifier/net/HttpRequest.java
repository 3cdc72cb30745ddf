/*
 * Mutable holder for one outgoing HTTP request: URL, body, method and body-format codes, header
 * list and three flags. HttpRequestTask.performRequest fills a fresh instance and passes it to
 * ApacheHttpConnector.sendRequest. ProgressByteArrayEntity reads isKeepAlive to decide whether to
 * report upload progress.
 */
package com.game.modifier.net;

import com.game.modifier.dialog.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public final class HttpRequest {
	private String url;
	private String body;
	private int method = 0;
	private int bodyFormat = 0;
	/**
	 * Kept as the caller's list itself, not a copy, so later changes to that list show up here.
	 */
	private List<NameValuePair> headers;
	private boolean pending;
	private boolean keepAlive = false;
	private boolean cacheable = false;

	public final String getUrl() {
		return this.url;
	}

	public final void setUrl(String url) {
		// getUrl returns the result of StringUtil.removeDoubleSlashes, which may differ from the
		// string passed in.
		this.url = StringUtil.removeDoubleSlashes(url);
	}

	public final String getBody() {
		return this.body;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final int getMethod() {
		return this.method;
	}

	public final void setMethod(int method) {
		// 0 is GET and 1 is POST. Other values are ignored and the previous method, 0 by default,
		// is kept.
		if ((method >= 0) && (method <= 1))
			this.method = method;
	}

	public final int getBodyFormat() {
		return this.bodyFormat;
	}

	public final void setBodyFormat(int bodyFormat) {
		// Values outside 0–2 are ignored and the previous format, 0 by default, is kept.
		if ((bodyFormat >= 0) && (bodyFormat <= 2))
			this.bodyFormat = bodyFormat;
	}

	public final List<NameValuePair> getHeaders() {
		return this.headers;
	}

	public final void setHeaders(List<NameValuePair> headers) {
		this.headers = headers;
	}

	public final boolean isPending() {
		return this.pending;
	}

	public final void setPending(boolean pending) {
		this.pending = false;
	}

	public final boolean isKeepAlive() {
		return this.keepAlive;
	}

	public final void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public final void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public final boolean isCacheable() {
		return this.cacheable;
	}

}
