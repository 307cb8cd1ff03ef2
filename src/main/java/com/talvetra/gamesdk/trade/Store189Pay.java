/*
 * Telecom store channel, offered only for operator type 3 with a fee. getSign has SignManager fill
 * OrderInfo with the trade number and sign URL, and pay opens that URL as an ACTION_VIEW for
 * result. The store's order number must go in through setOrderSn, then prepareConfirm, before
 * confirmPay. confirmPay reports it and then sends what 2 with the result Intent. Any failing step
 * sends what 3 with the error text.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;

/**
 * 天翼空间 (189 store) pay for China Telecom cards: the store app opens the signed order for
 * result 112; the pay screen hands back its order number, and confirmPay reports it to the server.
 */
class Store189Pay extends PayChannel {
	private Log4Android logger = new Log4Android(this);
	Product product = null;
	Ploy ploy = null;
	/**
	 * Using the OrderInfo subclass lets reportPayResult send orderSn as order_id.
	 */
	OrderInfo payInfo = new OrderInfo();
	Context context = null;
	Handler callbackHandler = null;
	Payer payer = null;
	/**
	 * This value is held apart from payInfo until prepareConfirm copies it over, so a later
	 * setOrderSn alone changes nothing that is reported.
	 */
	private String orderSn = null;

	class OrderInfo extends TradeBase {
		String orderSn;
	}

	public Store189Pay(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.payer = payer;
		this.ploy = ploy;
		this.payInfo.channel = Product.TypeCtePay;
		this.payInfo.fee = product.getCurrentFee(Product.TypeCtePay);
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
		try {
			((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(payInfo.signUrl)), 112);
		} catch (Exception e) {
			notifyFailed(e.getMessage());
		}
	}

	void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	/**
	 * Puts the store's order number on the order that confirmPay reports.
	 */
	void prepareConfirm() {
		logger.debug("189 orderSn = " + orderSn);
		payInfo.orderSn = orderSn;
	}

	/**
	 * Reports the paid order to the server; runs off the main thread.
	 */
	void confirmPay() throws MDKException {
		try {
			SignManager.getInstance().reportPayResult(product, payInfo);
		} catch (MDKException e) {
			notifyFailed(e.getMessage());
			// After notifying the handler, the error is rethrown, so the caller's task fails too.
			throw e;
		}
		Intent result = new Intent();
		result.putExtra("product_id", product.productId);
		result.putExtra("trade_number", payInfo.tradeNumber);
		result.putExtra("trade_channel", Product.TypeCtePay);
		if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
			result.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
		}
		// The what 2 message carries the same kind of result Intent as MomoPay's.
		callbackHandler.sendMessage(Message.obtain(callbackHandler, 2, result));
	}

	@Override
	public boolean isAvailable() {
		// Both a fee and a Telecom SIM (operator type 3) are required.
		return payInfo.fee != -1.0 && RequestSigner.getOperatorType(context) == 3;
	}

	@Override
	public boolean isRecommand() {
		return "189store".equals(payer.getRecommendChannel()) && isAvailable();
	}

	@Override
	public String getFeeStr() {
		// The fee prints as a double, so a fee of 6 shows as "6.0元".
		return payInfo.fee + "元";
	}

	@Override
	public String getDisplayStr() {
		return "话费支付";
	}

	private void notifyFailed(String error_msg) {
		setErrOccured();
		// Failures are logged under the channel name "ctepay", with a new BugService each time.
		DBManager.insertDBbugLog(new BugService("table_bug"), 0, "ctepay", "51008", error_msg);
		callbackHandler.sendMessage(Message.obtain(callbackHandler, 3, error_msg));
	}
}
