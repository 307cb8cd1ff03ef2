package com.talvetra.gamesdk.http;

import android.content.Context;
import android.os.AsyncTask;

/**
 * One SDK request: onPreTask and the results run on the main thread, executeTask in the
 * background. executeTaskPool runs it on the shared pool, execute one after another.
 */
public abstract class BaseTask extends AsyncTask<Object, Object, Object> {
	private Context context;
	private Exception error;

	public BaseTask(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	public void executeTaskPool() {
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected final void onPreExecute() {
		onPreTask();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		try {
			return executeTask(params);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (error != null) {
			onTaskError(error);
		} else {
			onTaskSuccess(result);
		}
		onTaskFinish();
	}

	protected void onPreTask() {
	}

	protected abstract Object executeTask(Object... params) throws Exception;

	protected void onTaskSuccess(Object result) {
	}

	protected void onTaskFinish() {
	}

	protected abstract void onTaskError(Exception e);
}
