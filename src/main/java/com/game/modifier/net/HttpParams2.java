package com.game.modifier.net;

/**
 * Supplies the body and cacheability that HttpRequestTask copies into each HttpRequest it builds.
 */
public abstract interface HttpParams2 {
	public abstract String getBody();

	public abstract boolean isCacheable();
}
