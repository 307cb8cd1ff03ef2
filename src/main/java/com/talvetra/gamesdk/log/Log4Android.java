package com.talvetra.gamesdk.log;

import android.util.Log;

/**
 * The SDK's logger: i and e always print, d and iDebug only when the game registered in debug mode.
 */
public class Log4Android {
	public static boolean IS_CP_DEBUG = false;
	private String tag = "MDK";
	private String prefix = "";

	public Log4Android() {
	}

	public Log4Android(String tag) {
		this.tag = tag;
	}

	public Log4Android(String tag, String prefix) {
		this.tag = tag;
		this.prefix = prefix;
	}

	public void i(String msg) {
		Log.i(tag, prefix + msg);
	}

	public void d(String msg) {
		if (IS_CP_DEBUG) {
			Log.d(tag, prefix + msg);
		}
	}

	public void iDebug(String msg) {
		if (IS_CP_DEBUG) {
			Log.i(tag, prefix + msg);
		}
	}

	public void e(Throwable e) {
		Log.e(tag, prefix + e.getMessage(), e);
	}
}
