package com.dorviria.synctask;

import android.content.Context;
import android.os.AsyncTask;

import com.talvetra.gamesdk.exception.MDKException;

/**
 * The game's background job: executeTask off the main thread, then onTaskSuccess or
 * onTaskError, then onTaskFinish on the main thread.
 */
public abstract class BaseTask<A, B, C> extends AsyncTask<A, B, C> {
	private MDKException error;

	/**
	 * The context is the screen the job was started from; results come back on the main thread.
	 */
	public BaseTask(Context context) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final C doInBackground(A... params) {
		try {
			return (C) executeTask(params);
		} catch (MDKException e) {
			error = e;
		} catch (RuntimeException e) {
			error = new MDKException(e);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(C result) {
		if (error != null) {
			onTaskError(error);
		} else {
			onTaskSuccess(result);
		}
		onTaskFinish();
	}

	protected abstract Object executeTask(Object... params) throws MDKException;

	protected void onTaskSuccess(Object result) {
	}

	protected abstract void onTaskError(MDKException e);

	protected void onTaskFinish() {
	}
}
