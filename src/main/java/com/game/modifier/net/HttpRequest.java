package com.game.modifier.net;

import com.game.modifier.dialog.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public final class HttpRequest {
	private String url;
	private String body;
	private int cacheMode = 0;
	private int retryMode = 0;
	private List<NameValuePair> headers;
	private boolean pending;
	private boolean keepAlive = false;
	private boolean cacheable = false;

	public final String getUrl() {
		return this.url;
	}

	public final void setUrl(String url) {
		// The URL is stored after removeDoubleSlashes, so getUrl returns the normalised form.
		this.url = StringUtil.removeDoubleSlashes(url);
	}

	public final String getBody() {
		return this.body;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final int getCacheMode() {
		return this.cacheMode;
	}

	public final void setCacheMode(int cacheMode) {
		// Values outside 0–1 are ignored and the previous mode, 0 by default, is kept.
		if ((cacheMode >= 0) && (cacheMode <= 1))
			this.cacheMode = cacheMode;
	}

	public final int getRetryMode() {
		return this.retryMode;
	}

	public final void setRetryMode(int retryMode) {
		// Values outside 0–2 are ignored and the previous mode, 0 by default, is kept.
		if ((retryMode >= 0) && (retryMode <= 2))
			this.retryMode = retryMode;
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
		// Stores false regardless of the argument.
		this.pending = false;
	}

	public final boolean isKeepAlive() {
		return this.keepAlive;
	}

	/**
	 * keepAlive also gates upload progress reports in ProgressByteArrayEntity.
	 */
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
