package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the trade screens: hands a result to the game as the "com.talvetra.gamesdk.TRADE"
 * broadcast (action 2 paid, 3 paying, 5 failed), which MDKTradeReceiver passes on. Back gives
 * the trade up: the game's callback hears doFail(0).
 */
public class TradeBaseActivity extends Activity {

	void sendTradeResult(Intent data, int action) {
		data.setAction("com.talvetra.gamesdk.TRADE");
		data.putExtra("action", action);
		sendBroadcast(data);
	}

	@Override
	public void onBackPressed() {
		MDKTrade.getInstance().getTradeCallBack().doFail(0, new Intent(), this);
		super.onBackPressed();
	}
}
