/*
 * Unicom store channel, offered only for operator type 2 with a fee. After getSign fills payInfo,
 * pay hands the sign URL, app id, product id and extend number to MDKWebPayActivity and finishes
 * the current screen. A paid result therefore reaches the game only through that web screen's
 * TRADE broadcast; this handler hears only sign failures.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;

import org.json.JSONException;

/**
 * 沃商店 pay for China Unicom cards: the store's web cashier opens at the signed order's URL in
 * the web pay screen, which reports the result; the pay screen closes.
 */
class WoStorePay extends PayChannel {
	Product product = null;
	Ploy ploy = null;
	TradeBase payInfo = new TradeBase();
	Context context = null;
	Handler callbackHandler = null;
	Payer payer = null;

	public WoStorePay(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.payer = payer;
		this.ploy = ploy;
		this.payInfo.channel = Product.TypeUnipay;
		// isAvailable treats exactly -1.0 as no price; getSign replaces this with the signed fee.
		this.payInfo.fee = product.getCurrentFee(Product.TypeUnipay);
		this.callbackHandler = handler;
		this.context = context;
	}

	@Override
	public void getSign() {
		try {
			SignManager.getInstance().requestSign(product, payInfo, ploy);
		} catch (MDKException e) {
			notifyFailed(e.getMessage());
		} catch (JSONException e) {
			notifyFailed(e.getMessage());
		}
	}

	@Override
	public void pay() {
		Intent intent = new Intent(context, MDKWebPayActivity.class);
		intent.putExtra("key_app_id", product.app_id);
		intent.putExtra("key_pay_url", payInfo.signUrl);
		intent.putExtra("key_product_id", product.productId);
		// MDKWebPayActivity appends this as trade_no and returns it as trade_extendnumber.
		intent.putExtra("key_trade_no", payInfo.ExtendTradeNumber);
		// context is both started from and finished, so it must be an Activity.
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@Override
	public boolean isAvailable() {
		// Both a fee and a Unicom SIM (operator type 2) are required.
		return payInfo.fee != -1.0 && RequestSigner.getOperatorType(context) == 2;
	}

	@Override
	public boolean isRecommand() {
		// The recommendation needs the server's recommend field to equal "wostore" and the channel
		// to be available.
		return "wostore".equals(payer.getRecommendChannel()) && isAvailable();
	}

	@Override
	public String getFeeStr() {
		return payInfo.fee + "元";
	}

	@Override
	public String getDisplayStr() {
		return "话费支付";
	}

	private void notifyFailed(String error_msg) {
		setErrOccured();
		DBManager.insertDBbugLog(new BugService("table_bug"), 0, "wostore", "51005", error_msg);
		// what 3 carries the error text, matching the other channels' failure messages.
		callbackHandler.sendMessage(Message.obtain(callbackHandler, 3, error_msg));
	}
}
