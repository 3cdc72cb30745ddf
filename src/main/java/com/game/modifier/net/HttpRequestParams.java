package com.game.modifier.net;

/**
 * Supplies the body and cacheability that HttpRequestTask copies into each HttpRequest it builds.
 */
public interface HttpRequestParams {
	String getBody();

	boolean isCacheable();
}
