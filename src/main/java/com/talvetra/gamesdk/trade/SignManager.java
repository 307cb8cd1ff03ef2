package com.talvetra.gamesdk.trade;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to sign a channel's order (/2/trade/sign) and fills the channel's TradeBase from
 * the answer; reports a payment that a billing SDK made (/2/trade/report).
 */
class SignManager extends BaseAPI {
	private static final SignManager INSTANCE = new SignManager();

	static SignManager getInstance() {
		return INSTANCE;
	}

	private SignManager() {
	}

	/**
	 * Runs in the background: one request, then the trade number, fee, sign URL and the channel's
	 * own order fields are set on tradeInfo.
	 */
	public void requestSign(Product product, TradeBase tradeInfo, Ploy ploy) throws MDKException, JSONException {
		int channel = channelOf(tradeInfo);
		Map<String, String> params = new HashMap<String, String>();
		params.put("productid", product.productId);
		params.put("channel", String.valueOf(channel));
		params.put("extend_number", product.extendNumber);
		params.put("ploy_id", ploy.getId());
		JSONObject data = new JSONObject(doPostWithToken(GAMEAPIURL + "/2/trade/sign", params)).getJSONObject("data");

		tradeInfo.tradeNumber = data.getString("trade_number");
		tradeInfo.fee = data.getDouble("fee");
		tradeInfo.signUrl = data.optString("sign_url");
		tradeInfo.ExtendTradeNumber = data.optString("extend_number");
		if (tradeInfo instanceof MMBasePay.MMGamePayInfo) {
			((MMBasePay.MMGamePayInfo) tradeInfo).payCode = data.getString("paycode");
		} else if (tradeInfo instanceof MMPay.MMPayInfo) {
			MMPay.MMPayInfo info = (MMPay.MMPayInfo) tradeInfo;
			info.payCode = data.getString("paycode");
			info.appId = data.getString("appid");
			info.appKey = data.getString("appkey");
			info.orderCount = 1;
		} else if (tradeInfo instanceof UPPay.UPPayInfo) {
			((UPPay.UPPayInfo) tradeInfo).tn = tradeInfo.signUrl;
			((UPPay.UPPayInfo) tradeInfo).mode = "00";
		} else if (tradeInfo instanceof YouyiPayment.TradeInfo) {
			((YouyiPayment.TradeInfo) tradeInfo).sdkAppId = data.getString("appid");
			((YouyiPayment.TradeInfo) tradeInfo).notifyUrl = data.getString("notify_url");
		}
	}

	/**
	 * Tells the server that a billing SDK took the payment of this order.
	 */
	public void reportPayResult(Product product, TradeBase tradeInfo) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("productid", product.productId);
		params.put("channel", String.valueOf(channelOf(tradeInfo)));
		params.put("trade_number", tradeInfo.tradeNumber);
		if (tradeInfo instanceof MMPay.MMPayInfo) {
			params.put("order_id", ((MMPay.MMPayInfo) tradeInfo).orderId);
		} else if (tradeInfo instanceof Store189Pay.OrderInfo) {
			params.put("order_id", ((Store189Pay.OrderInfo) tradeInfo).orderSn);
		}
		doPostWithToken(GAMEAPIURL + "/2/trade/report", params);
	}

	private static int channelOf(TradeBase tradeInfo) {
		if (tradeInfo instanceof MMBasePay.MMGamePayInfo) {
			return Product.TypeGameBasePay;
		} else if (tradeInfo instanceof MMPay.MMPayInfo) {
			return Product.TypeMMPay;
		} else if (tradeInfo instanceof UPPay.UPPayInfo) {
			return Product.TypeUppPay;
		} else if (tradeInfo instanceof YouyiPayment.TradeInfo) {
			return Product.TypeYouYiFuPay;
		}
		return tradeInfo.channel;
	}
}
