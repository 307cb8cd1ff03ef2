/*
 * A pay channel backed by the egame pay SDK. The constructor fixes the channel and fee in payInfo,
 * getSign asks SignManager to sign with it, and pay hands the sign URL, trade number and fee to
 * EgamePay. Results go to the caller's Handler: message 2 carries an Intent with product and trade
 * details on success. Message 3 carries an error text on any failure, which is also logged to
 * table_bug. The channel counts as available only when a fee is set and the operator check returns
 * 3.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 爱游戏 pay for China Telecom cards, through the egame pay SDK.
 */
class IGamePay extends PayChannel {
	Product product = null;
	Ploy ploy = null;
	TradeBase payInfo = new TradeBase();
	Context context = null;
	Handler callbackHandler = null;
	Payer payer = null;

	public IGamePay(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.payer = payer;
		this.ploy = ploy;
		this.payInfo.channel = Product.TypeIgamePay;
		// A fee of -1.0 marks this channel as unpriced, and isAvailable rejects it.
		this.payInfo.fee = product.getCurrentFee(Product.TypeIgamePay);
		this.callbackHandler = handler;
		this.context = context;
	}

	@Override
	public void getSign() {
		try {
			// pay reads payInfo.signUrl and tradeNumber, so this signing step has to run before
			// pay.
			SignManager.getInstance().requestSign(product, payInfo, ploy);
		} catch (MDKException e) {
			notifyFailed(e.getMessage());
		} catch (JSONException e) {
			notifyFailed(e.getMessage());
		}
	}

	@Override
	public void pay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order", payInfo.signUrl);
		params.put("trade_number", payInfo.tradeNumber);
		params.put("fee", String.valueOf(payInfo.fee));
		// The context is cast to Activity, so this channel must be built with an activity context.
		EgamePay.pay((Activity) context, params, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				Intent result = new Intent();
				result.putExtra("product_id", product.productId);
				result.putExtra("trade_number", payInfo.tradeNumber);
				result.putExtra("trade_channel", Product.TypeIgamePay);
				// The game's own trade number is added only when one is present.
				if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
					result.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
				}
				// what=2 is the success code the owning activity's handler checks for.
				callbackHandler.sendMessage(Message.obtain(callbackHandler, 2, result));
			}

			@Override
			public void payFailed(Map<String, String> params, int errorCode) {
				notifyFailed("爱游戏支付失败 " + errorCode);
			}
		});
	}

	@Override
	public boolean isAvailable() {
		return payInfo.fee != -1.0 && RequestSigner.getOperatorType(context) == 3;
	}

	@Override
	public boolean isRecommand() {
		return "igame".equals(payer.getRecommendChannel()) && isAvailable();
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
		// Marks the channel as failed, so a caller checking isErrOccured after signing stops
		// instead of paying.
		setErrOccured();
		DBManager.insertDBbugLog(new BugService("table_bug"), 0, "igamepay", "51007", error_msg);
		callbackHandler.sendMessage(Message.obtain(callbackHandler, 3, error_msg));
	}
}
