/*
 * Small async task: execute wraps doInBackground in a FutureTask and submits it to TaskExecutor's
 * bounded pool for mode 0 or the unbounded pool otherwise. The pool thread runs doInBackground and
 * then finish, which calls onCancelled if the future was cancelled or onPostExecute otherwise and
 * marks the task FINISHED. Both callbacks therefore run on that pool thread. Status allows only
 * one execute per instance.
 */
package com.game.modifier.net;

import com.game.modifier.dialog.Logger;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MoreAsyncTask<Params, Progress, Result> {
	private volatile Status status = Status.PENDING;
	/**
	 * Set once the callable starts, so done() calls finish only for a task cancelled before it
	 * ran, which avoids a second finish.
	 */
	final AtomicBoolean taskInvoked = new AtomicBoolean();
	private final TaskCallable<Params, Result> worker = new TaskCallable<Params, Result>() {
		@SuppressWarnings("unchecked")
		public final Result call() throws Exception {
			MoreAsyncTask.this.taskInvoked.set(true);
			return MoreAsyncTask.this.finish(MoreAsyncTask.this.doInBackground());
		}
	};
	private final FutureTask<Result> future = new FutureTask<Result>(this.worker) {
		@Override
		protected final void done() {
			try {
				Result result = get();
				if (!MoreAsyncTask.this.taskInvoked.get())
					MoreAsyncTask.this.finish(result);
			} catch (InterruptedException e) {
				Logger.info("MoreAsyncTask", e.getMessage());
			} catch (ExecutionException e) {
				// If doInBackground throws, finish is never reached, so neither callback runs; the
				// cause is rethrown wrapped.
				throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
			} catch (CancellationException e) {
				if (!MoreAsyncTask.this.taskInvoked.get())
					MoreAsyncTask.this.finish(null);
			} catch (Throwable t) {
				throw new RuntimeException("An error occured while executing doInBackground()", t);
			}

		}
	};

	final Result finish(Result result) {
		if (this.future.isCancelled())
			onCancelled();
		else
			onPostExecute(result);
		this.status = Status.FINISHED;
		return result;
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	/**
	 * Passes false, so a running doInBackground is not interrupted; it completes, and finish then
	 * routes to onCancelled.
	 */
	public final boolean cancel() {
		return this.future.cancel(false);
	}

	public final MoreAsyncTask<Params, Progress, Result> execute(int threadpoolMode, Params... params) {
		switch (this.status) {
		case RUNNING:
			throw new IllegalStateException("Cannot execute task: the task is already running.");
		case FINISHED:
			throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
		default:
			this.status = Status.RUNNING;
			this.worker.args = params;
			if (threadpoolMode == 0)
				TaskExecutor.getInstance().executeBounded(this.future);
			else
				TaskExecutor.getInstance().executeUnbounded(this.future);
			return this;
		}
	}

	protected abstract Result doInBackground();

	public static enum Status {
		PENDING, RUNNING, FINISHED;

	}
}
