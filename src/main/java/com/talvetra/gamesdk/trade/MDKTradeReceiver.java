package com.talvetra.gamesdk.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.util.MDKError;

/**
 * Receives the pay screens' "com.talvetra.gamesdk.TRADE" broadcast and hands it to the game's
 * TradeIntentCallBack: action 2 paid, 3 still paying, 5 failed (told to the player as "支付失败").
 */
public class MDKTradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TradeIntentCallBack callBack = MDKTrade.getInstance().getTradeCallBack();
		if (callBack == null) {
			return;
		}
		switch (intent.getIntExtra("action", 0)) {
		case 2:
			callBack.doSuccess(intent, context);
			break;
		case 3:
			callBack.doFail(MDKError.SERVER_PAYING, intent, context);
			break;
		case 5:
			callBack.doFail(MDKError.SERVER_PAY_FAILED, intent.putExtra("emsg", "支付失败"), context);
			break;
		default:
			break;
		}
	}
}
