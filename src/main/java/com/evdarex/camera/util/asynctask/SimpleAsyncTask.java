/*
 * Fixes the project AsyncTask's error type to Exception. Subclasses write only doInBackground,
 * because onException is final and empty.
 */
package com.evdarex.camera.util.asynctask;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

public abstract class SimpleAsyncTask<T> extends AsyncTask<T, Exception> {

	@WorkerThread
	protected abstract T doInBackground() throws Exception;

	@MainThread
	@Override
	protected final void onException(@NonNull final Exception e) { }

}
