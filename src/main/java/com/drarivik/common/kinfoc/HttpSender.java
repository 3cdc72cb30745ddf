package com.drarivik.common.kinfoc;

/**
 * Runs each post on a background thread of its own, never on the main thread.
 */
final class HttpSender {
	void post(PostPayload payload, String url, ResultCallback callback) {
		new Thread(new HttpPoster(this, payload, url, callback), "KInfocPoster").start();
	}
}
