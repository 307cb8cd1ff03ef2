package com.talvetra.gamesdk.trade;

import android.content.Intent;

/**
 * The result of asking the server which pay screen to open.
 */
interface IntentListener {
	public void onSuccess(Intent intent);

	public void onFial(Exception exception);

	public void onCancel();
}
