/*
 * Implements the UnionPay channel. The constructor reads the product's TypeUppPay fee into a
 * UPPayInfo. getSign asks SignManager to fill the order. pay launches the UnionPay plugin with the
 * order's tn. Outcomes are reported through onPaySuccess, which posts message 2 with an Intent,
 * and onPayFailed(String), which posts message 3 and writes to the bug table under 51004. Both
 * reset the ploy.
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
import com.talvetra.gamesdk.utils.StringUtils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;

/**
 * 银联支付
 */
public class UPPay extends PayChannel {

	private Log4Android logger = new Log4Android(this);
	Product product = null;
	Ploy ploy = null;
	Context context = null;
	Handler mainHandler = null;
	Handler callbackHandler = null;
	UPPayInfo payInfo = null;
	Payer payer = null;
	BugService bugService = null;

	/**
	 * 银联支付的订单信息
	 */
	class UPPayInfo extends TradeBase {
		/**
		 * Transaction number that pay hands to the UnionPay plugin.
		 */
		public String tn;
		public String mode;
	}

	/**
	 * Request code 0x72, which is 114 in decimal.
	 */
	public static final int REQUESTCODE_PAY = 0x72; // 请求码

	public UPPay(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		this.payInfo = new UPPayInfo();
		this.payInfo.fee = product.getCurrentFee(Product.TypeUppPay);
		this.payer = payer;
		this.callbackHandler = handler;
		this.context = context;
		this.mainHandler = new Handler(this.context.getMainLooper());
		this.bugService = new BugService("table_bug");

	}

	/**
	 * @return 是否需要异步
	 */
	@Override
	public boolean isNeedAsync() {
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
			// Signing errors become onPayFailed(""), which sends message 3 and logs an empty
			// reason.
			onPayFailed("");
		} catch (JSONException e) {
			onPayFailed("");
		}
	}

	/**
	 * 调用银联移动支付集成支付，启动到银联插件
	 */
	@Override
	public void pay() {
		try {
			logger.debug("" + payInfo.tn);
			// context must be an Activity. Any exception here, including a failed cast, becomes
			// onPayFailed with the exception's message, which may be null.
			UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null, null, payInfo.tn, "00");
		} catch (Exception e) {
			logger.debug(e);
			onPayFailed(e.getMessage());
		}
	}

	/**
	 * 判断支付通道是否可用
	 */
	@Override
	public boolean isAvailable() {
		logger.info(payInfo.fee + "");
		// Available whenever a fee other than the -1.0 sentinel is set, with no operator check.
		return payInfo.fee != -1.0;
	}

	/**
	 * 用户支付通道推荐
	 */
	@Override
	public boolean isRecommand() {

		// Recommends UnionPay when the payer names "unionpay", or names "-" with default_channel
		// 5. Both cases also require a set fee.
		if ((!StringUtils.isEmpty(payer.getRecommendChannel()) && payer.getRecommendChannel().equals("unionpay") 
				&& isAvailable()) 
				|| (!StringUtils.isEmpty(payer.getRecommendChannel()) && payer.getRecommendChannel().equals("-")  
				&& isAvailable() 
				&& product.default_channel == 5)) {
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

	@Override
	public String getDisplayStr() {
		return "";
	}

	/**
	 * 银联支付成功
	 */
	public void onPaySuccess() {
		logger.debug("银联支付成功");
		Intent result = new Intent();
		result.putExtra("product_id", product.productId);
		result.putExtra("trade_number", payInfo.tradeNumber);
		// Channel id 6 identifies UnionPay in the success Intent.
		result.putExtra("trade_channel", 6);
		if (!StringUtils.isEmpty(payInfo.ExtendTradeNumber)) {
			result.putExtra("trade_extendnumber", payInfo.ExtendTradeNumber);
		}
		Message msg = new Message();
		msg.what = 2;
		msg.obj = result;
		ploy.setId("");
		ploy.setPermission(0);
		if (callbackHandler != null) {
			callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * 银联支付失败
	 */
	public void onPayFailed(String error_msg) {
		logger.debug("");
		setErrOccured();

		ploy.setId("");
		ploy.setPermission(0);
		DBManager.insertDBbugLog(bugService, 0, "uppay", "51004", error_msg);
		if (callbackHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = error_msg;
			callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * Only clears the ploy and sets the error flag. It sends no message to callbackHandler and
	 * writes no bug-table entry.
	 */
	public void onPayFailed() {
		logger.debug("");
		ploy.setId("");
		ploy.setPermission(0);
		setErrOccured();

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
