/*
 * Opens a payment screen for a product in one of three ways, chosen by the flag of the trade type.
 * Flag 1 builds an intent for the normal payment activity at once, and flag 3 builds one for the
 * web H5 payment activity. Flag 2 runs an IntentTask in the background, which posts a signed
 * request and reads the payment switch in the reply to pick the normal or the quick activity. That
 * intent then goes to a listener, and the default listener starts it. The single shared instance
 * keeps the context and callback of the latest gotoPay call, and the default listener relies on
 * that context.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MDKTrade extends BaseAPI {
	/**
	 * Replaced on every gotoPay call, so defaultListener starts activities and shows toasts with
	 * the most recent caller's context.
	 */
	private Context context;
	private TradeIntentCallBack tradeCallBack;
	public TradeIntentCallBack getTradeCallBack() {
		return tradeCallBack;
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the instance is created
	 * lazily once and the JVM's class initialisation makes that thread-safe.
	 */
	private static class SingletonHolder {
		private static final MDKTrade INSTANCE = new MDKTrade();
	}

	private  MDKTrade() {

	}

	public static MDKTrade getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private Log4Android logger = new Log4Android("MDKTrade");

	/**
	 * 跳转到支付界面
	 * @param productId 商品id
	 *
	 * @param extendNumber 支付透传参数
	 */
	public void gotoPay(String productId, String extendNumber, MDKTradeType tradeType, TradeIntentCallBack tradeCallBack, Context context) throws MDKException {


		this.context=context;
		this.tradeCallBack=tradeCallBack;
		// A null callback is rejected before any intent is built; apart from this check, the
		// callback is only exposed through getTradeCallBack.
		if (tradeCallBack==null) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误");
		}

		// For example, a type whose flag is 2 takes the background path and returns at once; the
		// activity starts later, when defaultListener.onSuccess runs.
		switch (tradeType.getFlag()) {


			case 1://普通支付
				context.startActivity(getPayIntent(productId, extendNumber, context));
				break;
			case 2://从后台获取支付界面
				getIntent(productId, extendNumber, defaultListener, context);
				break;

			case 3://web h5支付

				context.startActivity(getWebPayIntent(productId, extendNumber, context));

				break;
			// Any other flag starts nothing and throws nothing.
			default:

				break;

		}



	}

	/**
	 * 普通支付界面
	 */
	protected Intent getPayIntent(String productId, String extendNumber, Context context) {
		Intent intent = new Intent(context, MDKTradeActivity.class);
		intent.putExtra("key_product_id", productId);
		// The trade number extra is added only when non-empty, so the receiving activity finds it
		// absent for null or "".
		if (!StringUtils.isEmpty(extendNumber)) {
			intent.putExtra("key_trade_no", extendNumber);
		}
		return intent;
	}

	/**
	 * 快捷支付界面
	 */
	private Intent getPayQuickIntent(String productId, String extendNumber, Context context) {
		Intent intent = new Intent(context, MDKTradeQuickActivity.class);
		intent.putExtra("key_product_id", productId);
		if (!StringUtils.isEmpty(extendNumber)) {
			intent.putExtra("key_trade_no", extendNumber);
		}else {
			// Unlike the normal intent, an empty pass-through value here also records a bug entry
			// with code 51002, and the intent is still returned.
			DBManager.insertDBbugLog("table_bug", 0, "getPayQuickIntent", "51002", "支付透传参数为空");
		}


		return intent;
	}

	/**
	 * 去后台请求 切换支付渠道的界面
	 */
	Intent requestPayIntent(String productId, String extendNumber, IntentListener intentListener, Context context) throws MDKException {

		Intent intent = null;
		// The response overwrites product.productId, but both intents are built from the productId
		// argument, not the returned one.
		Product product = new Product(productId);
		Map<String, String> params = new HashMap<>();

		params.put("signature", RequestSigner.getSignature());
		params.put("productid", product.productId);
		params.put("token", MDKMomo.defaultMDKMomo().getToken());
		params.put("appid", MDKMomo.defaultMDKMomo().getAppid());
		String url = GAMEAPIURL + "/2/trade/product/quickpayv2";

		// This is a blocking network call; it runs inside IntentTask.executeTask rather than on
		// the caller's thread.
		String content = doPostWithToken(url, params);
		try {
			JSONObject json = new JSONObject(content);
			// A missing data or product object makes getJSONObject throw, which is rethrown below
			// as an MDKException.
			JSONObject dataJson = json.getJSONObject("data");

			JSONObject productJson = dataJson.getJSONObject("product");
			product.productName = productJson.optString("name");
			product.productId = productJson.optString("productid");
			int quickpay;

			JSONObject paymentJson = dataJson.optJSONObject("payment");
			// Only 1 (normal) and 2 (quick) give an intent; any other value is a failure.
			quickpay = paymentJson.optInt("switch");
			// With a switch value of 2 in the reply, the quick activity is chosen; both branches
			// receive the same product id and pass-through value.
			if (quickpay == 1) {//普通渠道
				logger.debug("普通支付=============");
				intent = getPayIntent(productId, extendNumber, context);
			} else if (quickpay == 2) {//快捷渠道
				logger.debug("快捷支付=============");
				intent = getPayQuickIntent(productId, extendNumber, context);
			} else {
				throw new MDKException();
			}
		} catch (JSONException e) {
			// The task's onTaskError tells the listener of the failure.
			e.printStackTrace();
			throw new MDKException(e);
		}

		return intent;

	}


	protected void getIntent(String productId, String extendNumber, IntentListener listener, Context context) {
		if (listener == null) {
			DBManager.insertDBbugLog("table_bug", 0, "getPayIntent", "51002", "没有传支付的listener");
		}
		// Each task keeps the listener of the call that created it.
		this.intentListener = listener;

		// fetchIntent reads the product id at index 0 and the pass-through value at index 1 of
		// this array.
		new IntentTask(context).execute(new String[]{productId, extendNumber});
	}

	private IntentListener intentListener;
	private class IntentTask extends BaseTask {
		private Context context=null;
		/**
		 * This field initialiser copies the outer listener when the task is constructed, so a
		 * later getIntent call does not change this task's listener.
		 */
		private IntentListener intentListener = MDKTrade.this.intentListener;
		public IntentTask(Context context) {
			super(context);
			this.context=context;
		}

		@Override
		protected void onPreTask() {
			super.onPreTask();
		}

		protected Intent fetchIntent(String... params) throws MDKException {

			return requestPayIntent(params[0], params[1], intentListener, context);
		}

		protected void dispatchResult(Intent intent) {
			super.onTaskSuccess(intent);
			intentListener.onSuccess(intent);
		}

		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}

		@Override
		protected Object executeTask(Object... params) throws Exception {
			return fetchIntent((String[])params);
		}

		@Override
		protected void onTaskError(Exception e) {
			// Every error reaches the listener wrapped in an MDKException; only errors that
			// already were MDKExceptions are also recorded with their error code.
			intentListener.onFial(new MDKException(e));
			if (e instanceof MDKException) {
				MDKException temp=(MDKException) e;
				DBManager.insertDBbugLog("table_bug", 0, "getPayIntent", temp.getErrorCode()+"", temp.getMessage());
			}
		}

		@Override
		protected void onTaskSuccess(Object data) {
			// The cast holds because executeTask returns the Intent produced by requestPayIntent.
			dispatchResult((Intent)data);
		}
	}

	/********** 默认的获取支付界面intent的回调 ************/



	private IntentListener defaultListener= new IntentListener() {

		@Override
		public void onSuccess(Intent intent) {
			context.startActivity(intent);

		}

		@Override
		public void onFial(Exception exception) {
			Toast.makeText(context, "获取intent失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "获取intent取消", Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * web h5跳转
	 *
	 * @param productId 商品id
	 *
	 * @param extendNumber 支付透传参数
	 */
	Intent getWebPayIntent(String productId, String extendNumber, Context context){
		logger.debug("productId = "+productId+" , extendNumber = "+extendNumber);

		Intent intent = new Intent(context, MDKWebH5PayActivity.class);
		// A missing product id records bug code 51013, but the intent is still built and returned.
		if (!StringUtils.isEmpty(productId)) {

			intent.putExtra("key_product_id", productId);
		}else {
			DBManager.insertDBbugLog("table_bug", 0, "getPayIntent", "51013", "道具id为null");
		}
		// The app id extra is added on every call, unlike the product id and trade number.
		intent.putExtra("key_app_id",MDKMomo.defaultMDKMomo().getAppid());



		if (!StringUtils.isEmpty(extendNumber)) {
			intent.putExtra("key_trade_no", extendNumber);
		}else {
			DBManager.insertDBbugLog("table_bug", 0, "getPayIntent", "51002", "支付透传参数为空");
		}
		return intent;
	}
}
