package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;

/**
 * The game's trade result: success or failure with the result Intent, or cancel.
 */
public interface TradeIntentCallBack {
	public void doSuccess(Intent data, Context context);

	public void doFail(int errorCode, Intent data, Context context);

	public void doCancel();
}
