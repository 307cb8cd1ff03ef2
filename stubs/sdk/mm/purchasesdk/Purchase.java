/*
 * STAND-IN for the MM purchase SDK's Purchase (no registry serves the SDK). Billing is not
 * rebuilt: init answers 100 when app id and key are set (else 110); order answers 401 (not paid)
 * unless a test has set Purchase.paid (then 102 with the order's pay code and trade id).
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	/** Set by a test's own call to have the next orders succeed. */
	public static boolean paid = false;
	private static final Purchase INSTANCE = new Purchase();
	private String appId;
	private String appKey;

	public static Purchase getInstance() {
		return INSTANCE;
	}

	public static String getReason(int code) {
		switch (code) {
		case 100:
			return "初始化成功";
		case 102:
			return "订购成功";
		case 110:
			return "应用信息错误";
		default:
			return "订购失败";
		}
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		boolean ok = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
		listener.onInitFinish(ok ? 100 : 110);
	}

	public void order(Context context, String payCode, int count, String tradeNo, boolean needInput, OnPurchaseListener listener) {
		if (!paid) {
			listener.onBillingFinish(401, null);
			return;
		}
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Paycode", payCode);
		info.put("TradeID", tradeNo);
		info.put("OrderId", tradeNo);
		listener.onBillingFinish(102, info);
	}
}
