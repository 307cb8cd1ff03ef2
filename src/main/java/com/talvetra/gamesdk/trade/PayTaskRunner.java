/*
 * Runs the pay screen's network and pay steps as BaseTask jobs. Each public method wraps its work
 * in a RunnerTask, which ties BaseTask's hooks to a non-cancelable progress dialog and to the
 * caller's HttpCallBack. runGetPayInfo writes straight into the Product, Payer and Ploy it is
 * given, and those same objects are what later signing and paying read. runGetSign and runPay only
 * drive a PayChannel, which also reports to its own handler.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.ProgressDialog;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The pay screen's background steps: load the pay info, sign a channel's order, pay. Each runs off
 * the main thread behind a progress dialog and ends in the given callback.
 */
class PayTaskRunner extends BaseAPI {

	/**
	 * Fills the product (name, fees per channel, default channel, more-pay URL, friend-pay switch),
	 * the payer (balance, recommended channel) and the ploy from /2/trade/product/payinfo.
	 */
	public void runGetPayInfo(Activity activity, HttpCallBack<Object> callBack, String msg, final Product product,
			final Payer payer, final Ploy ploy) throws MDKException {
		// The callback receives null on success; callers read the filled Product, Payer and Ploy
		// instead.
		new RunnerTask<Object>(activity, callBack, msg) {
			@Override
			Object run() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("productid", product.productId);
				params.put("extend_number", product.extendNumber);
				// If "data", "product" or "fees" is missing, getJSONObject throws a JSONException,
				// which onTaskError maps to CLIENT_UNKNOWN.
				JSONObject data = new JSONObject(doPostWithToken(GAMEAPIURL + "/2/trade/product/payinfo", params))
						.getJSONObject("data");
				JSONObject productJson = data.getJSONObject("product");
				product.productName = productJson.optString("name");
				product.productDesc = productJson.optString("desc");
				product.app_id = productJson.optString("appid");
				product.default_channel = productJson.optInt("default_channel");
				product.morePayUrl = data.optString("more_pay_url");
				// iep_switch falls back to 1 when the field is absent, while balance falls back to
				// 0.
				product.iep_switch = data.optInt("iep_switch", 1);
				JSONObject fees = data.getJSONObject("fees");
				// Each key is a channel code as text. For example, {"2": 6} sets a fee of 6.0 for
				// channel 2. A non-numeric key makes parseInt throw and stops the rest of the
				// load.
				for (Iterator<String> it = fees.keys(); it.hasNext();) {
					String type = it.next();
					product.setFee(fees.getDouble(type), Integer.parseInt(type));
				}
				payer.balance = data.optDouble("balance", 0);
				payer.recommendChannel = data.optString("recommend");
				// Without a "ploy" object, the Ploy keeps its previous id and permission.
				JSONObject ployJson = data.optJSONObject("ploy");
				if (ployJson != null) {
					ploy.setId(ployJson.optString("id"));
					ploy.setPermission(ployJson.optInt("permission"));
				}
				return null;
			}
		}.executeTaskPool();
	}

	/**
	 * Pays in the background; the channel reports the result itself.
	 */
	public void runPay(Activity activity, HttpCallBack<Object> callBack, String msg, final PayChannel payment) throws MDKException {
		// Here doSucess means only that pay returned without throwing; the channel's paid or
		// failed result goes through its handler.
		new RunnerTask<Object>(activity, callBack, msg) {
			@Override
			Object run() throws Exception {
				payment.pay();
				return null;
			}
		}.executeTaskPool();
	}

	/**
	 * Signs the channel's order in the background and hands the channel back.
	 */
	public void runGetSign(Activity activity, HttpCallBack<PayChannel> callBack, String msg, final PayChannel payment)
			throws MDKException {
		new RunnerTask<PayChannel>(activity, callBack, msg) {
			@Override
			PayChannel run() throws Exception {
				// MomoPay, Store189Pay and WoStorePay catch their own sign errors, so the channel
				// comes back even after a failed sign; check isErrOccured.
				payment.getSign();
				return payment;
			}
		}.executeTaskPool();
	}

	/**
	 * Asks one friend to pay for the product (/2/trade/friendpay); the answer's friend-pay trade
	 * number reaches the callback.
	 */
	public void runFriendPay(Activity activity, HttpCallBack<Object> callBack, String msg, final String productId,
			final String tradeNo, final String friendId, final Ploy ploy) throws MDKException {
		new RunnerTask<Object>(activity, callBack, msg) {
			@Override
			Object run() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("productid", productId);
				params.put("extend_number", tradeNo);
				params.put("friend", friendId);
				// A null ploy is sent as an empty ploy_id.
				params.put("ploy_id", ploy == null ? "" : ploy.getId());
				// The callback's result is the trade_number string inside "data".
				return new JSONObject(doPostWithToken(GAMEAPIURL + "/2/trade/friendpay", params)).getJSONObject("data")
						.getString("trade_number");
			}
		}.executeTaskPool();
	}

	private abstract static class RunnerTask<T> extends BaseTask {
		private HttpCallBack<T> callBack;
		private ProgressDialog dialog;

		RunnerTask(Activity activity, HttpCallBack<T> callBack, String msg) throws MDKException {
			super(activity);
			// A null callback is refused here, so each run method throws MDKException before any
			// task starts.
			if (callBack == null) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, MDKError.EMSG_PARAME);
			}
			this.callBack = callBack;
			dialog = new ProgressDialog(activity);
			dialog.setMessage(msg);
			dialog.setCancelable(false);
		}

		abstract T run() throws Exception;

		@Override
		protected void onPreTask() {
			dialog.show();
		}

		@Override
		protected Object executeTask(Object... params) throws Exception {
			return run();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onTaskSuccess(Object result) {
			// This cast holds because each run() returns the T of its own callback.
			callBack.doSucess((T) result);
		}

		@Override
		protected void onTaskError(Exception e) {
			// Only MDKException keeps its own error code; any other exception is reported as
			// CLIENT_UNKNOWN.
			callBack.doFailure(e, e instanceof MDKException ? ((MDKException) e).getErrorCode() : MDKError.CLIENT_UNKNOWN);
		}

		@Override
		protected void onTaskFinish() {
			dialog.dismiss();
		}
	}
}
