/*
 * Implements the Alipay payment channel. The constructor copies the product's Alipay fee into a
 * new TradeBase order. getSign passes that order to SignManager.requestSign. pay hands
 * payInfo.signUrl to the Alipay PayTask, whose listener calls notifySuccess or notifyFailed.
 * Either outcome clears the ploy's id and permission and posts to callbackHandler: message 2 with
 * an Intent on success, message 3 on failure.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.pay.PayTask;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;

/**
 * 支付宝支付
 */
class AliPay extends PayChannel {

	private Log4Android logger = new Log4Android(this);
	Product product = null;
	Ploy ploy = null;
	TradeBase payInfo = null;
	Context context = null;
	Handler mainHandler = null;
	Handler callbackHandler = null;
	Payer payer = null;
	BugService bugService = null;

	public AliPay(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		this.payInfo = new TradeBase();
		// A fee of -1.0 means Product has no Alipay price set, and isAvailable treats that value
		// as unavailable.
		this.payInfo.fee = product.getCurrentFee(Product.TypeAliPay);
		this.payer = payer;
		this.callbackHandler = handler;
		this.context = context;
		this.bugService = new BugService("table_bug");
		// Runs on the main looper. Message 1 carries an Alipay result string to parse. Message 2
		// is treated as a failure and also written to the bug table under code 51003.
		mainHandler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:

					// 通过回来的消息判断是否支付成功。
					String result = (String) msg.obj;
					try {

						// For "resultStatus={9000};memo=x", the start index is that of
						// "resultStatus=" plus 14 (the length of "resultStatus={"), and the end
						// index is that of "};memo=", so the substring is "9000". A null result or
						// a missing marker throws, and the catch reports failure.
						String tradeStatus = "resultStatus={";
						int imemoStart = result.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = result.indexOf("};memo=");
						tradeStatus = result.substring(imemoStart, imemoEnd);
						if ("9000".equals(tradeStatus)) {
							notifySuccess();
						}
					} catch (Exception e) {
						notifyFailed();
					}
					break;

				case 2:// 服务器返回错误消息，默认为支付失败。

					notifyFailed();
					DBManager.insertDBbugLog(bugService, 0, "alipay", "51003",
							"阿里返回支付失败");
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * 生产待签名的订单信息，并向服务器请求验签
	 */
	@Override
	public void getSign() {
		try {
			// Any signing error becomes notifyFailed(""), which writes an empty reason to the bug
			// table and posts message 3.
			SignManager.getInstance().requestSign(product, payInfo, ploy);
		} catch (MDKException e) {
			notifyFailed("");
		} catch (JSONException e) {
			notifyFailed("");
		}

	}

	@Override
	public void pay() {
		logger.debug("");
		// context must be an Activity, or this cast throws ClassCastException.
		PayTask payTask = new PayTask((Activity) context, new PayTask.OnPayListener() {

			@Override
			public void onPaySuccess(Context context, String resultStatus, String memo, String result) {

				notifySuccess();

			}

			@Override
			public void onPayFailed(Context context, String resultStatus, String memo, String result) {
				logger.debug("" + resultStatus);
				// The Alipay resultStatus becomes the failure reason that is logged and sent to
				// the caller.
				notifyFailed("" + resultStatus);

			}
		});
		logger.debug("" + payInfo.signUrl);
		// Starts Alipay with whatever order string is currently in payInfo.signUrl.
		payTask.pay(payInfo.signUrl);
	}

	@Override
	public boolean isAvailable() {
		logger.info("" + payInfo.fee);
		// Exact comparison against the -1.0 sentinel that Product returns for an unset fee.
		return payInfo.fee != -1.0;
	}

	/**
	 * 推荐使用支付宝
	 */
	@Override
	public boolean isRecommand() {
		// Recommends Alipay when the payer's recommended channel is "alipay" and a fee exists. It
		// also recommends Alipay when the channel is "-", a fee exists and product.default_channel
		// is 0.
		if (((!StringUtils.isEmpty(payer.getRecommendChannel()) && payer.getRecommendChannel().equals("alipay"))  
				&& (isAvailable()) 
				|| ((!StringUtils.isEmpty(payer.getRecommendChannel()) && payer.getRecommendChannel().equals("-")) 
				&& (isAvailable())  
				&& product.default_channel == 0))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * @return 支付金额
	 */
	@Override
	public String getFeeStr() {
		return payInfo.fee + "";
	}

	/**
	 * @return 支付渠道显示格式
	 */
	@Override
	public String getDisplayStr() {
		return "";
	}

	/**
	 * 返回支付成功
	 */
	public void notifySuccess() {
		Intent result = new Intent();
		result.putExtra("product_id", product.productId);
		result.putExtra("trade_number", payInfo.tradeNumber);
		// Channel id 0 identifies Alipay in the success Intent.
		result.putExtra("trade_channel", 0);
		if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
			result.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
		}
		// Clearing the ploy happens on success as well as on both failure paths.
		ploy.setId("");
		ploy.setPermission(0);
		Message msg = new Message();
		// Message 2 means success, and callers read the product and trade numbers from the Intent
		// in obj.
		msg.what = 2;
		msg.obj = result;
		if (callbackHandler != null) {
			callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * 返回支付失败
	 */
	public void notifyFailed() {
		// Unlike notifyFailed(String), this writes nothing to the bug table and sends message 3
		// with no reason attached.
		setErrOccured();
		ploy.setId("");
		ploy.setPermission(0);
		if (callbackHandler != null) {
			callbackHandler.sendEmptyMessage(3);
		}

	}

	/**
	 * @param error_msg 支付失败的原因
	 */
	public void notifyFailed(String error_msg) {
		setErrOccured();
		ploy.setId("");
		ploy.setPermission(0);
		DBManager.insertDBbugLog(bugService, 0, "alipay", "51003", error_msg);
		if (callbackHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = error_msg;
			callbackHandler.sendMessage(msg);
		}

	}

}
