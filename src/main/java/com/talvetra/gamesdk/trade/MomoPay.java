/*
 * Wallet channel for one pay screen. The constructor takes the product's wallet fee and marks pay
 * as asynchronous. getSign lets SignManager fill payInfo with the trade number and signed fee, and
 * pay then posts that trade number to the server. Each step ends with a Message to the pay
 * screen's handler: what 2 with a result Intent, or what 3 with the error text. getSign must come
 * first, because pay reads the trade number that getSign sets.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 陌陌币支付: the player's wallet on the server. The player confirms balance and fee first; pay
 * runs in the background and the server takes the fee from the wallet (30213 when it is short).
 */
class MomoPay extends PayChannel {
	private Log4Android logger = new Log4Android(this);
	Product product = null;
	Ploy ploy = null;
	TradeBase payInfo = null;
	Handler callbackHandler = null;
	Payer payer = null;
	BugService bugService = new BugService("table_bug");

	public MomoPay(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		this.payer = payer;
		this.payInfo = new TradeBase();
		this.payInfo.channel = Product.TypeMomoPay;
		this.payInfo.fee = product.getCurrentFee(Product.TypeMomoPay);
		this.callbackHandler = handler;
		// This makes isNeedAsync return true, so the blocking post in pay runs off the main
		// thread.
		mIsPayAsync = true;
	}

	@Override
	public void getSign() {
		try {
			// getSign returns normally even when signing fails; only isErrOccured and the what 3
			// message show the failure.
			SignManager.getInstance().requestSign(product, payInfo, ploy);
		} catch (MDKException e) {
			notifyFailed(e.getMessage());
		} catch (JSONException e) {
			notifyFailed(e.getMessage());
		}
	}

	/**
	 * Pays the signed order from the wallet on the server; runs off the main thread.
	 */
	@Override
	public void pay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("trade_number", payInfo.tradeNumber);
		params.put("productid", product.productId);
		try {
			// This anonymous BaseAPI exists only to reach doPostWithToken. The answer body is
			// ignored, so any post that throws no MDKException counts as paid.
			new BaseAPI() {
				String pay(Map<String, String> params) throws MDKException {
					return doPostWithToken(GAMEAPIURL + "/2/trade/momopay", params);
				}
			}.pay(params);
			notifySuccess();
		} catch (MDKException e) {
			logger.debug(e);
			notifyFailed(e.getMessage());
		}
	}

	@Override
	public boolean isAvailable() {
		// A fee of exactly -1.0 means the product has no wallet price.
		return payInfo.fee != -1.0;
	}

	@Override
	public boolean isRecommand() {
		// The server's recommend field must equal "momopay", and a wallet fee must exist.
		return "momopay".equals(payer.getRecommendChannel()) && isAvailable();
	}

	@Override
	boolean isNeedConfirm() {
		return true;
	}

	@Override
	public String getFeeStr() {
		// The fee prints as a double, so a fee of 6 shows as "6.0陌陌币".
		return payInfo.fee + "陌陌币";
	}

	@Override
	public String getDisplayStr() {
		return "陌陌币支付 (余额 " + payer.getBalance() + ")";
	}

	private void notifySuccess() {
		Intent result = new Intent();
		result.putExtra("product_id", product.productId);
		result.putExtra("trade_number", payInfo.tradeNumber);
		result.putExtra("trade_channel", Product.TypeMomoPay);
		if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
			result.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
		}
		// Every channel of the pay screen shares this Ploy, so later sign requests send an empty
		// ploy_id.
		ploy.setId("");
		ploy.setPermission(0);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = result;
		callbackHandler.sendMessage(msg);
	}

	private void notifyFailed(String error_msg) {
		setErrOccured();
		// The failure is logged under the channel name "momopay" before the handler hears of it.
		DBManager.insertDBbugLog(bugService, 0, "momopay", "51010", error_msg);
		Message msg = new Message();
		msg.what = 3;
		msg.obj = error_msg;
		callbackHandler.sendMessage(msg);
	}
}
