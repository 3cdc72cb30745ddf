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

	public final void setUrl(String paramString) {
		// The URL is stored after removeDoubleSlashes, so getUrl returns the normalised form.
		this.url = StringUtil.removeDoubleSlashes(paramString);
	}

	public final String getBody() {
		return this.body;
	}

	public final void setBody(String paramString) {
		this.body = paramString;
	}

	public final int getCacheMode() {
		return this.cacheMode;
	}

	public final void setCacheMode(int paramInt) {
		// Values outside 0–1 are ignored and the previous mode, 0 by default, is kept.
		if ((paramInt >= 0) && (paramInt <= 1))
			this.cacheMode = paramInt;
	}

	public final int getRetryMode() {
		return this.retryMode;
	}

	public final void setRetryMode(int paramInt) {
		// Values outside 0–2 are ignored and the previous mode, 0 by default, is kept.
		if ((paramInt >= 0) && (paramInt <= 2))
			this.retryMode = paramInt;
	}

	public final List<NameValuePair> getHeaders() {
		return this.headers;
	}

	public final void setHeaders(List<NameValuePair> paramList) {
		this.headers = paramList;
	}

	public final boolean isPending() {
		return this.pending;
	}

	public final void setPending(boolean paramBoolean) {
		// Stores false regardless of the argument.
		this.pending = false;
	}

	public final boolean isKeepAlive() {
		return this.keepAlive;
	}

	/**
	 * keepAlive also gates upload progress reports in ProgressByteArrayEntity.
	 */
	public final void setKeepAlive(boolean paramBoolean) {
		this.keepAlive = paramBoolean;
	}

	public final void setCacheable(boolean paramBoolean) {
		this.cacheable = paramBoolean;
	}

	public final boolean isCacheable() {
		return this.cacheable;
	}

}
