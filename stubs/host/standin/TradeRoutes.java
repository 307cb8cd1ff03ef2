/*
 * Part of the API server stand-in: products, pay info, signing, the wallet and pay reports. Each
 * route checks the token (30001) and the product (30212). Orders signed here are kept in the seed
 * object ("trades": trade number -> order), wallets ("wallets": user id -> balance) change as the
 * wallet pays.
 */
package standin;

import standin.ApiServer.ApiError;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TradeRoutes {
	static void register(ApiServer api) {
		api.route("/2/trade/product/quickpayv2", r -> {
			r.user();
			JSONObject product = product(api, r.param("productid"));
			return new JSONObject().put("product", new JSONObject().put("name", product.getString("name")).put("productid", product.getString("productid")))
					.put("payment", new JSONObject().put("switch", product.getInt("switch")));
		});
		api.route("/2/trade/product/payinfo", r -> {
			String userId = r.user().getString("userid");
			JSONObject product = product(api, r.param("productid"));
			return new JSONObject()
					.put("product", new JSONObject().put("name", product.getString("name")).put("productid", product.getString("productid"))
							.put("desc", product.optString("desc")).put("appid", product.getString("appid"))
							.put("default_channel", product.optInt("default_channel")))
					.put("fees", product.getJSONObject("fees")).put("recommend", product.optString("recommend", "-"))
					.put("more_pay_url", product.optBoolean("more_pay") ? api.url() + "/2/trade/webpay" : "-1")
					.put("iep_switch", product.optInt("iep_switch", 1)).put("balance", api.seed.getJSONObject("wallets").optDouble(userId, 0))
					.put("ploy", new JSONObject().put("id", product.optString("ploy")).put("permission", product.has("ploy") ? 1 : 0));
		});
		api.route("/2/trade/sign", r -> {
			String userId = r.user().getString("userid");
			JSONObject product = product(api, r.param("productid"));
			String channel = r.param("channel");
			if (!product.getJSONObject("fees").has(channel)) {
				throw new ApiError(30214, "该商品不支持此支付方式");
			}
			double fee = product.getJSONObject("fees").getDouble(channel);
			JSONObject trades = trades(api);
			String tradeNumber = "T" + userId + "-" + (trades.length() + 1);
			trades.put(tradeNumber, new JSONObject().put("userid", userId).put("productid", product.getString("productid")).put("channel", channel)
					.put("fee", fee).put("extend_number", r.param("extend_number")).put("status", "signed"));
			String order = "out_trade_no=" + tradeNumber + "&subject=" + product.getString("name") + "&total_fee=" + fee;
			String signUrl;
			if ("1".equals(channel)) {
				signUrl = order + "&sign=" + Integer.toHexString((product.getString("appid") + order).hashCode());
			} else if ("598".equals(channel)) {
				signUrl = String.valueOf(Math.abs((long) tradeNumber.hashCode()));
			} else {
				signUrl = api.url() + "/2/trade/cashier?" + order;
			}
			return new JSONObject().put("trade_number", tradeNumber).put("fee", fee).put("extend_number", r.param("extend_number"))
					.put("sign_url", signUrl).put("paycode", product.getString("productid") + "_" + channel).put("appid", product.getString("appid"))
					.put("appkey", Integer.toHexString(product.getString("appid").hashCode())).put("notify_url", api.url() + "/2/trade/report");
		});
		api.route("/2/trade/momopay", r -> {
			String userId = r.user().getString("userid");
			JSONObject trade = trade(api, r, userId);
			if (!"2".equals(trade.getString("channel")) || !"signed".equals(trade.getString("status"))) {
				throw new ApiError(30215, "订单状态错误");
			}
			JSONObject wallets = api.seed.getJSONObject("wallets");
			double balance = wallets.optDouble(userId, 0);
			if (balance < trade.getDouble("fee")) {
				throw new ApiError(30213, "陌陌币余额不足");
			}
			wallets.put(userId, balance - trade.getDouble("fee"));
			trade.put("status", "paid");
			return new JSONObject().put("trade_number", r.param("trade_number")).put("balance", wallets.getDouble(userId));
		});
		api.route("/2/trade/report", r -> {
			JSONObject trade = trade(api, r, r.user().getString("userid"));
			if (!trade.getString("channel").equals(r.param("channel"))) {
				throw new ApiError(30217, "支付验证失败");
			}
			trade.put("status", "reported").put("order_id", r.param("order_id"));
			return new JSONObject().put("trade_number", r.param("trade_number")).put("status", "reported");
		});
		api.route("/2/trade/friendpay", r -> {
			String userId = r.user().getString("userid");
			JSONObject product = product(api, r.param("productid"));
			String friendId = api.user(r.param("friend")).getString("userid");
			if (!friends(api, userId, friendId)) {
				throw new ApiError(30214, "只能请求好友代付");
			}
			JSONObject trades = trades(api);
			String tradeNumber = "F" + userId + "-" + (trades.length() + 1);
			trades.put(tradeNumber, new JSONObject().put("userid", userId).put("payer", friendId).put("productid", product.getString("productid"))
					.put("extend_number", r.param("extend_number")).put("ploy_id", r.param("ploy_id")).put("status", "asked"));
			return new JSONObject().put("trade_number", tradeNumber);
		});
	}

	/** The seed product with this id: 30212 when there is none. */
	private static JSONObject product(ApiServer api, String productId) throws ApiError, JSONException {
		JSONArray products = api.seed.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("productid").equals(productId)) {
				return products.getJSONObject(i);
			}
		}
		throw new ApiError(30212, "商品不存在");
	}

	private static JSONObject trades(ApiServer api) throws JSONException {
		if (!api.seed.has("trades")) {
			api.seed.put("trades", new JSONObject());
		}
		return api.seed.getJSONObject("trades");
	}

	/** The caller's signed order of the request's product: 30215 when there is none. */
	private static JSONObject trade(ApiServer api, ApiServer.Request r, String userId) throws ApiError, JSONException {
		JSONObject trade = trades(api).optJSONObject(r.param("trade_number"));
		if (trade == null || !trade.getString("userid").equals(userId)) {
			throw new ApiError(30215, "订单不存在");
		}
		if (!trade.getString("productid").equals(product(api, r.param("productid")).getString("productid"))) {
			throw new ApiError(30212, "商品不存在");
		}
		return trade;
	}

	private static boolean friends(ApiServer api, String a, String b) throws JSONException {
		JSONArray pairs = api.seed.getJSONArray("friends");
		for (int i = 0; i < pairs.length(); i++) {
			JSONArray pair = pairs.getJSONArray(i);
			if ((pair.getString(0).equals(a) && pair.getString(1).equals(b)) || (pair.getString(0).equals(b) && pair.getString(1).equals(a))) {
				return true;
			}
		}
		return false;
	}
}
