package com.talvetra.gamesdk.trade;

import android.util.Log;

/**
 * The trade package's logger, tagged with the name or class of its owner.
 */
class Log4Android {
	private String tag;

	public Log4Android(Object owner) {
		tag = owner instanceof String ? (String) owner : owner.getClass().getSimpleName();
	}

	public void debug(Object msg) {
		if (msg instanceof Throwable) {
			Log.d(tag, ((Throwable) msg).getMessage(), (Throwable) msg);
		} else {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void log(String msg) {
		Log.i(tag, msg);
	}

	public void print(String msg) {
		Log.v(tag, msg);
	}
}
