/*
 * Abstract base for one-shot jobs. Subclasses supply doInBackground and onException, may override
 * onPostExecute, and call execute. All tasks share one static single-thread executor, so a long
 * job delays every task queued after it.
 */
package com.evdarex.camera.util.asynctask;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one background thread, tasks in the order they were executed, and hands
 * its result to onPostExecute, or what it threw to onException, on the main thread.
 */
public abstract class AsyncTask<T, E extends Exception> {

	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	@WorkerThread
	protected abstract T doInBackground() throws E;

	@MainThread
	protected void onPostExecute(T result) { }

	@MainThread
	protected abstract void onException(@NonNull E e);

	public final void execute() {
		// Built on the caller's thread but bound to the main looper, so the callbacks land on the
		// main thread whichever thread calls execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Only Exceptions are caught. For each task that ends with a value or an
					// Exception, exactly one of the two posts below runs.
					final T result = doInBackground();
					handler.post(new Runnable() {
						@Override
						public void run() {
							onPostExecute(result);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							onException((E) e);
						}
					});
				}
			}
		});
	}

}
