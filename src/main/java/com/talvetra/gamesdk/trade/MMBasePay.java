/*
 * Implements the China Mobile game-base billing channel. The constructor reads the product's
 * TypeGameBasePay fee into an MMGamePayInfo. getSign asks SignManager to fill the order. pay calls
 * GameInterface.doBilling with the order's payCode and tradeNumber. payCallback then maps the
 * billing result code to notifySuccess or notifyFailed. Both outcomes post to callbackHandler,
 * with message 2 for success and 3 for failure. Failures are also written to the bug table under
 * code 51009. The ploy is left untouched.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.cmgame.billing.api.GameInterface;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;

class MMBasePay extends PayChannel {

	private Log4Android logger = new Log4Android("MMGamePay");
	Product product = null;
	MMGamePayInfo payInfo = null;
	Ploy ploy = null;
	Context context = null;
	Handler mainHandler = null;
	Handler callbackHandler = null;
	Payer payer = null;
	BugService bugService = null;

	/**
	 * 移动基地支付渠道回调类
	 */
	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
		// onResult: 计费完成时回调
		public void onResult(int resultCode, String billingIndex, Object obj) {
			// Code 1 is success. Code 2 and every other code count as failure, so each callback
			// produces exactly one result message.
			switch (resultCode) {
			/**
			 * 计费成功
			 */
			case 1:
				logger.info("BillingResult.SUCCESS");
				notifySuccess();
				break;
			/**
			 * 计费失败
			 */
			case 2:
				logger.info("BillingResult.FAILED");
				notifyFailed();
				break;

			default:
				logger.info("");
				notifyFailed();
				break;
			}
		}
	};

	/**
	 * 移动基地支付的订单信息
	 */
	public class MMGamePayInfo extends TradeBase {
		/**
		 * Billing point code that pay passes to GameInterface.doBilling.
		 */
		String payCode;
	}

	public MMBasePay(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		this.payInfo = new MMGamePayInfo();
		// Reads the fee stored under id 100 (TypeGameBasePay). A value of -1.0 makes isAvailable
		// false.
		this.payInfo.fee = product.getCurrentFee(Product.TypeGameBasePay);
		this.payer = payer;
		this.callbackHandler = handler;
		this.context = context;
		this.bugService = new BugService("table_bug");
		mainHandler = new Handler(this.context.getMainLooper());

	}

	/**
	 * @return 是否需要异步
	 */
	@Override
	public boolean isNeedAsync() {
		// Returns the mIsPayAsync flag inherited from PayChannel unchanged.
		return mIsPayAsync;
	}

	/**
	 * 生产待签名的订单信息，并向服务器请求验签
	 */
	@Override
	public void getSign() {
		try {
			SignManager.getInstance().requestSign(product, payInfo, ploy);

		} catch (MDKException e) {
			// Signing errors become notifyFailed(""), which sends message 3 and logs an empty
			// reason under 51009.
			notifyFailed("");
		} catch (JSONException e) {
			notifyFailed("");
		}
	}

	@Override
	public void pay() {
		logger.info(context + "移动基地支付  tradeNumber = " + payInfo.tradeNumber + ",payCode = " + payInfo.payCode + ",payCallback = " + payCallback);
		// With no context, billing is skipped and a bare failure message is sent instead.
		if(context == null){
			notifyFailed();
		}else {
			logger.info("");
			// The order's tradeNumber goes to doBilling alongside the payCode, and payCallback
			// receives the outcome.
			GameInterface.doBilling(context, true, true, payInfo.payCode, payInfo.tradeNumber, payCallback);
		}
		
	}

	/**
	 * @return 支付通道是否可用
	 */
	@Override
	public boolean isAvailable() {
		boolean res = false;
		logger.debug("移动基地金额 = " + payInfo.fee);
		// Two conditions must both hold: a fee must be set, and RequestSigner must report operator
		// type 1, which the log labels a mobile card. A set fee on any other operator still
		// returns false.
		if (payInfo.fee == -1.0) {
			res = false;
		} else {
			if (RequestSigner.getOperatorType(context) == 1) {
				logger.debug("为移动卡，返回true");
				res = true;
			}
		}
		return res;
	}

	/**
	 * 判断是否推荐使用移动base
	 */
	@Override
	public boolean isRecommand() {

		// Recommends this channel when the payer names "gamebase", or names "-" with
		// default_channel equal to Product.TypeMomoPay (2). In both cases isAvailable must also be
		// true.
		if ((!StringUtils.isEmpty(payer.getRecommendChannel()) && payer.getRecommendChannel().equals("gamebase") 
				&& isAvailable()) 
				|| (!StringUtils.isEmpty(payer.getRecommendChannel()) && payer.getRecommendChannel().equals("-") && isAvailable()  
				&& product.default_channel == Product.TypeMomoPay)) {
			return true;
		} else{
			return false;
		}
	}

	/**
	 * @return 支付金额，单位元
	 */
	@Override
	public String getFeeStr() {
		return payInfo.fee + "";
	}

	/**
	 * @return 支付方式的显示文字
	 */
	@Override
	public String getDisplayStr() {
		return "";
	}

	/**
	 * 用户支付成功
	 */
	public void notifySuccess() {
		Intent result = new Intent();
		result.putExtra("product_id", product.productId);
		result.putExtra("trade_number", payInfo.tradeNumber);
		// Uses Product.TypeMomoPay, value 2, as this channel's id in the success Intent.
		result.putExtra("trade_channel", Product.TypeMomoPay);
		if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
			result.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
		}

		Message msg = new Message();
		msg.what = 2;
		msg.obj = result;

		if (callbackHandler != null) {
			callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * 用户取消支付或支付失败
	 */
	public void notifyFailed() {
		// The callback message is posted before the bug-table write. Unlike AliPay, neither
		// failure path resets the ploy.
		setErrOccured();
		if (callbackHandler != null) {
			callbackHandler.sendEmptyMessage(3);
		}
		DBManager.insertDBbugLog(bugService, 0, "mmbasepay", "51009",
				"移动基地返回支付失败");
	}

	/**
	 * @param error_msg 支付失败的原因
	 */
	public void notifyFailed(String error_msg) {
		setErrOccured();
		if (callbackHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = error_msg;
			callbackHandler.sendMessage(msg);
		}
		DBManager.insertDBbugLog(bugService, 0, "mmbasepay", "51009", error_msg);
	}
}
