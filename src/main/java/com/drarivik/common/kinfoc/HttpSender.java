package com.drarivik.common.kinfoc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each post on one background worker, so records reach the server one after another and
 * never on the main thread.
 */
final class HttpSender {
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "KInfocPoster");
		thread.setDaemon(true);
		return thread;
	});

	void post(PostPayload payload, String url, ResultCallback callback) {
		worker.execute(new HttpPoster(this, payload, url, callback, (byte) 0));
	}
}
