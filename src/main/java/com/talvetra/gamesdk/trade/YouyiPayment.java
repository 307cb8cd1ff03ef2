/*
 * Runs one purchase through the HPay SDK as a payment channel and reports the outcome to a Handler
 * supplied by the caller. The constructor reads this channel's fee from the product into a new
 * TradeInfo. getSign hands that TradeInfo to SignManager.requestSign, and pay then reads
 * tradeNumber, sdkAppId and notifyUrl from it to start the SDK. PayResultCallback maps the SDK
 * status onto notifySuccess, notifyError or notifyFailed, which post message code 2 for success or
 * 3 for failure. Errors passed to notifyError are also written to the bug table through
 * BugService.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.arcsoft.hpay100.HPaySdkAPI;
import com.arcsoft.hpay100.HPaySdkCallback;
import com.arcsoft.hpay100.HPaySdkResult;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;

class YouyiPayment extends PayChannel {
	

	Product product = null;
	Ploy ploy = null;
	TradeInfo tradeInfo = null;
	Context context = null;
	Handler mainHandler = null;
	Handler callbackHandler = null;
	Payer payer = null;
	Log4Android log=new Log4Android(this);
	BugService bugService = null;


	public YouyiPayment(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		this.product = product;
		this.ploy = ploy;
		this.tradeInfo = new TradeInfo();
		// The fee is read for the TypeYouYiFuPay type, and a value of -1 makes isAvailable report
		// this channel as unusable.
		tradeInfo.fee = product.getCurrentFee(Product.TypeYouYiFuPay);
		this.payer = payer;
		this.callbackHandler = handler;
		this.context = context;
		bugService = new BugService("table_bug");
		mainHandler = new Handler(this.context.getMainLooper());
	}

	/**
	 * Packs the product id, the trade number, channel code 9 and, only when it is non-empty, the
	 * extended trade number into an Intent, then posts it as message 2.
	 */
	public void notifySuccess() {
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		data.putExtra("trade_number", tradeInfo.tradeNumber);
		data.putExtra("trade_channel", 9);
		if(!StringUtils.isEmpty(tradeInfo.ExtendTradeNumber)){
			data.putExtra("trade_extendnumber", tradeInfo.ExtendTradeNumber);
		}

		Message msg = new Message();
		msg.what = 2;
		msg.obj = data;
		// With no callback handler, the success result is dropped without any message being sent.
		if (null != callbackHandler) {
			callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * Marks the channel as errored, stores a bug row under "youyifupay" with code "51014", and
	 * posts message 3 with the error text as its obj.
	 */
	public void notifyError(String error_msg) {
		log.debug("优易付支付失败");
		setErrOccured();
		DBManager.insertDBbugLog(bugService, 0, "youyifupay", "51014", error_msg);
		if (null != callbackHandler) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = error_msg;
			callbackHandler.sendMessage(msg);
		}
	}
	@Override
	public boolean isNeedAsync() {
		return mIsPayAsync;
	}
	@Override
	public void getSign() {
		try {
			// An MDKException reports a signature failure and a JSONException reports a server
			// data parse failure; both go through notifyError, so each also logs a bug row.
			SignManager.getInstance().requestSign(product, tradeInfo, ploy);
		} catch (MDKException e) {
			notifyError("获取数据签名失败");
		} catch (JSONException e) {
			notifyError("服务器数据解析失败");
		}
	}

	@Override
	public void pay() {
		try {
			log.debug("支付开始");
			HPaySdkAPI.setLogDebug(false);
			if (context == null) {
				notifyFailed();
				return;
			} else {
				// The SDK gets 0 for landscape and 1 for any other configuration, including
				// portrait and undefined.
				int orientation = 0;
				if(Configuration.ORIENTATION_LANDSCAPE==context.getResources().getConfiguration().orientation){
					orientation = 0;
				}else{
					orientation =1;
				}
				// The context is cast to Activity, so a non-Activity context throws
				// ClassCastException, which the catch below turns into notifyError.
				HPaySdkAPI.startHPaySdk((Activity)context, 0, tradeInfo.tradeNumber, tradeInfo.sdkAppId,
							(int)tradeInfo.fee*100, product.productName, tradeInfo.notifyUrl, orientation, new PayResultCallback());

			}
		} catch (Exception e) {
			log.debug(e);
			log.debug("支付失败");
			notifyError(e.getMessage());
		}
	}
	
	/**
	 * Holds the extra fields that pay passes to the SDK, along with the base trade data.
	 */
	class TradeInfo extends TradeBase {
		String sdkAppId;
		String notifyUrl;
		int status = 0;
	}

	@Override
	public boolean isAvailable() {
		log.info("优易付金额 = " + tradeInfo.fee);
		// -1 is the fee value that means this product has no price on this channel.
		if(tradeInfo.fee==-1){
			return false;
		}

		return true;
	}

	@Override
	public boolean isRecommand() {
		// Recommended when the payer's channel is "yoyipay" and the fee is set, or when it is "-",
		// the fee is set and the product's default_channel is 2.
		if ((!StringUtils.isEmpty(payer.getRecommendChannel())) && (payer.getRecommendChannel().equals(
				"yoyipay"))
				&& isAvailable()) {
			return true;
		}
		if(!StringUtils.isEmpty(payer.getRecommendChannel()) && payer.getRecommendChannel().equals("-") && isAvailable() && product.default_channel==2){
			return true;
		}
		return false;
	}


	@Override
	public String getFeeStr() {
		return tradeInfo.fee + "元";
	}

	/**
	 * Unlike notifyError, this posts an empty message 3 with a null obj and writes no bug row.
	 */
	public void notifyFailed() {
		log.debug("优易付支付失败");
		setErrOccured();
		if (null != callbackHandler) {
			callbackHandler.sendEmptyMessage(3);
		}
	}

	private class PayResultCallback implements HPaySdkCallback {

		@Override
		public void payResult(HPaySdkResult result) {
			

			// 1 is success. 2 is a failure that still counts as success when getQuery is true. 3
			// goes to notifyFailed. Any other status sends no message at all.
			switch (result.getPayStatus()) {
			case 1:
				notifySuccess();
				break;
			case 2:
				String failedMsg = result.getFailedMsg();
				boolean isQuery = result.getQuery();
				if (isQuery) {
					notifySuccess();
				}else{
					log.debug("支付失败");
					notifyError(failedMsg);
				}
				break;
			case 3:
				log.debug("支付失败");
				notifyFailed();
				break;
			}
			
		}
		
	}

	@Override
	public String getDisplayStr() {
		return "话费支付";
	}
}
