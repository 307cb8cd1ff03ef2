/*
 * Implements the China Mobile MM in-app purchase channel. The constructor fetches the shared
 * Purchase instance and an IAPListener. getSign fills an MMPayInfo with app id, key, pay code and
 * order count. pay registers the app info and starts Purchase.init. When init reports code 100,
 * placeOrder runs 500 ms later on the main looper. onBillingFinish treats codes 102 and 104 as
 * success: it stores the returned TradeID and OrderId, posts message 2, then reports the result to
 * the server on a new thread. Other codes post message 3 with Purchase's reason text.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONException;

/**
 * mmpay支付
 */
class MMPay extends PayChannel {

	private Log4Android logger = new Log4Android(this);
	Product product = null;
	Ploy ploy = null;
	MMPayInfo payInfo = null;
	Purchase purchase = null;
	Context context = null;
	Handler mainHandler = null;
	IAPListener listener = null;
	Handler callbackHandler = null;
	Payer payer = null;
	BugService bugService = null;

	public MMPay(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		this.payInfo = new MMPayInfo();
		this.payInfo.fee = product.getCurrentFee(Product.TypeMMPay);
		this.payer = payer;
		this.callbackHandler = handler;
		this.context = context;
		this.bugService = new BugService("table_bug");
		mainHandler = new Handler(this.context.getMainLooper());
		// context must be an Activity, because the listener and later order calls cast it.
		listener = new IAPListener((Activity) this.context);
		// Purchase.getInstance returns a shared instance, so app info set in pay applies to that
		// shared object.
		purchase = Purchase.getInstance();
	}

	/**
	 * MM支付回调
	 */
	public class IAPListener implements OnPurchaseListener {
		/**
		 * The context argument is accepted but not stored.
		 */
		public IAPListener(Context context) {
		}

		/*
		 * 初始化完成
		 */
		@Override
		public void onInitFinish(int code) {

			// Only init code 100 proceeds to ordering. Any other code fails with
			// Purchase.getReason(code) as the message.
			if (code == 100) {

				logger.debug("");

				// The order is placed after a 500 ms delay, posted to the main-looper handler
				// rather than run inside the init callback.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						placeOrder();
					}
				}, 500);

			} else {
				notifyFailed(Purchase.getReason(code));
			}
		}

		/*
		 * 执行购买回调
		 */
		@Override
		public void onBillingFinish(int code, HashMap resultInfo) {

			// Both 102 and 104 count as a paid order.
			if (code == 102 || code == 104) {
				// 付费成功后的代码
				String tradeId = null;
				String orderId = null;
				String payCode ="";
				
				// 可以不关心这些数据
				String extraFee = "";
				if (resultInfo != null) {
					// 剩余天数
					String leftDay = (String) resultInfo.get("LeftDay");
					if (leftDay != null && leftDay.trim().length() != 0) {
						extraFee += ("" + leftDay);
					}
					// 本次交易的orderid
					orderId = (String) resultInfo.get("OrderId");
					if (orderId != null && orderId.trim().length() != 0) {
						extraFee += (",OrderID ： " + orderId);
					}
					// 计费代码，针对该应用计费点设置的
					payCode = (String) resultInfo.get("Paycode");
					if (payCode != null && payCode.trim().length() != 0) {
						extraFee += (",Paycode:" + payCode);
					}
					// 本次交易的tradeID
					tradeId = (String) resultInfo.get("TradeID");
					if (tradeId != null && tradeId.trim().length() != 0) {
						extraFee += (",tradeID:" + tradeId);
					}
					// 本次交易类型
					String ordertype = (String) resultInfo.get("OrderType");
					if (tradeId != null && tradeId.trim().length() != 0) {
						extraFee += (",ORDERTYPE:" + ordertype);
					}
				}
				// tradeId and orderId stay null when resultInfo is null or lacks those keys.
				payInfo.tradeId =tradeId;
				payInfo.orderId =orderId;
				
				// The success message goes out first. The server report then runs on its own
				// thread and does not delay or alter that message.
				notifySuccess();
				requestSign();
			} else {
				logger.info(code + "" + Purchase.getReason(code));
				String reason = ("" + Purchase.getReason(code));
				// The reason text is written to the bug table under 51006 and sent as obj of
				// message 3.
				notifyFailed(Purchase.getReason(code));
			}

		}

		/*
		 * 暂无用
		 */
		@Override
		public void onQueryFinish(int code, HashMap resultInfo) {

		}

		/*
		 * 退订回调
		 */
		@Override
		public void onUnsubscribeFinish(int code) {

		}

		/*
		 * 下载前
		 */
		@Override
		public void onBeforeDownload() {

		}

		/*
		 * 下载后
		 */
		@Override
		public void onAfterDownload() {

		}

		/*
		 * 计费前
		 */
		@Override
		public void onBeforeApply() {

		}

		/*
		 * 计费后
		 */
		@Override
		public void onAfterApply() {

		}

	}

	/**
	 * appId and appKey feed Purchase.setAppInfo, payCode and orderCount feed Purchase.order, and
	 * tradeId and orderId are filled from the billing result.
	 */
	class MMPayInfo extends TradeBase {
		public String payCode;
		public String appId;
		public String appKey;
		public int orderCount;
		public String tradeId;
		public String orderId;

	}

	@Override
	public boolean isNeedAsync() {
		return mIsPayAsync;
	}

	/**
	 * 获取MM支付所需参数
	 */
	@Override
	public void getSign() {
		try {
			SignManager.getInstance().requestSign(product, payInfo, ploy);
		} catch (MDKException e) {
			notifyFailed("");
		} catch (JSONException e) {
			notifyFailed("");
		}
	}

	/**
	 * MM支付，初始化完成后在回调中下单
	 */
	@Override
	public void pay() {
		try {
			// setAppInfo must precede init. Init completion is delivered to listener.onInitFinish,
			// which places the order.
			purchase.setAppInfo(payInfo.appId, payInfo.appKey);
			purchase.init((Activity) context, listener);
			logger.debug("payCode = " + payInfo.payCode);
			logger.debug("appid = " + payInfo.appId);
			logger.debug("tradeNumber = " + payInfo.tradeNumber);
		} catch (Exception e) {
			logger.debug(e);
			logger.debug("" + payInfo.payCode);
			notifyFailed();
		}
	}

	// 购买下单
	@SuppressLint("NewApi")
	private void placeOrder() {
		logger.debug("payCode = " + payInfo.payCode + ",orderCount = " + payInfo.orderCount + ",tradeNumber = " + payInfo.tradeNumber + ",,,,," + ((Activity) context).isFinishing());
		// tradeNumber is passed to order together with payCode and orderCount, and the result
		// arrives in listener.onBillingFinish.
		purchase.order((Activity) context, payInfo.payCode, payInfo.orderCount, payInfo.tradeNumber, false, listener);
	}

	/**
	 * @return 支付通道是否可用
	 */
	@Override
	public boolean isAvailable() {
		boolean result = false;
		logger.info(payInfo.fee + "");
		if (payInfo.fee == -1.0) {
			result = false;
		} else {
			// As in MMBasePay, the channel is available only with a set fee and operator type 1.
			if (RequestSigner.getOperatorType(context) == 1) {
				logger.debug("为移动卡，返回true");
				result = true;
			}
		}
		return result;
	}

	/**
	 * 是否支持MM支付，并且推荐使用MM支付
	 */
	@Override
	public boolean isRecommand() {
		// Recommends MM when the payer names "mmpay", or names "-" with default_channel 2. Both
		// cases also require isAvailable.
		if ((!StringUtils.isEmpty(payer.getRecommendChannel()) && payer.getRecommendChannel().equals("mmpay")  
				&& isAvailable()) 
				|| (!StringUtils.isEmpty(payer.getRecommendChannel()) && payer.getRecommendChannel().equals("-") 
				&& isAvailable()  
				&& product.default_channel == 2)) {
			return true;
		} else {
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
	 * 支付成功后在后台线程中上报交易
	 */
	private void requestSign() {

		// Each success starts a new thread. Report failures are only printed and never reach
		// callbackHandler.
		new Thread() {
			@Override
			public void run() {

				try {
					SignManager.getInstance().reportPayResult(product, payInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	public void notifySuccess() {
		Intent result = new Intent();
		result.putExtra("product_id", product.productId);
		result.putExtra("trade_number", payInfo.tradeNumber);
		// Channel id 3 identifies MM in the success Intent.
		result.putExtra("trade_channel", 3);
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
	 * Sends message 3 without a reason and without a bug-table entry. The ploy is not reset.
	 */
	public void notifyFailed() {
		setErrOccured();
		if (callbackHandler != null) {
			callbackHandler.sendEmptyMessage(3);
		}
	}

	public void notifyFailed(String error_msg) {
		setErrOccured();
		DBManager.insertDBbugLog(bugService, 0, "mmpay", "51006", error_msg);
		if (callbackHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = error_msg;
			logger.debug("error_msg = " + error_msg);
			callbackHandler.sendMessage(msg);
		}

	}

}
