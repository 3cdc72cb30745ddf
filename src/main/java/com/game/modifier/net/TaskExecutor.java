/*
 * Process-wide pair of thread pools behind MoreAsyncTask.execute, created lazily by getInstance.
 * Both pools share one thread factory, so threads across both are numbered from a single counter.
 */
package com.game.modifier.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {
	private static TaskExecutor instance = null;
	private BlockingQueue<Runnable> boundedQueue = null;
	public ThreadPoolExecutor boundedExecutor = null;
	private BlockingQueue<Runnable> unboundedQueue = null;
	public ThreadPoolExecutor unboundedExecutor = null;
	private ThreadFactory threadFactory;

	public TaskExecutor() {
		this.threadFactory = new ThreadFactory() {
			private final AtomicInteger threadCount = new AtomicInteger(1);

			public final Thread newThread(Runnable runnable) {
				return new Thread(runnable, "MoreAsyncTask #" + this.threadCount.getAndIncrement());
			}
		};
		this.boundedQueue = new LinkedBlockingQueue<Runnable>(4);
		// Four core threads and a queue of four: once both are full, extra threads are added up to
		// 64, so 64 running and 4 queued tasks fit and the next execute throws
		// RejectedExecutionException, which HttpRequestTask.send only logs.
		this.boundedExecutor = new ThreadPoolExecutor(4, 64, 1L, TimeUnit.SECONDS, this.boundedQueue, this.threadFactory);
		this.unboundedQueue = new LinkedBlockingQueue<Runnable>();
		// This queue never fills, so the pool stays at four threads and the 64 maximum has no
		// effect.
		this.unboundedExecutor = new ThreadPoolExecutor(4, 64, 1L, TimeUnit.SECONDS, this.unboundedQueue, this.threadFactory);
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null)
			instance = new TaskExecutor();
		return instance;
	}

	public final synchronized void executeBounded(Runnable runnable) {
		// A shut-down pool is replaced by a new one on the same queue.
		if ((this.boundedExecutor == null) || (this.boundedExecutor.isShutdown()))
			this.boundedExecutor = new ThreadPoolExecutor(4, 64, 1L, TimeUnit.SECONDS, this.boundedQueue, this.threadFactory);
		this.boundedExecutor.execute(runnable);
	}

	public final synchronized void executeUnbounded(Runnable runnable) {
		if ((this.unboundedExecutor == null) || (this.unboundedExecutor.isShutdown()))
			this.unboundedExecutor = new ThreadPoolExecutor(4, 64, 1L, TimeUnit.SECONDS, this.unboundedQueue, this.threadFactory);
		this.unboundedExecutor.execute(runnable);
	}
}
