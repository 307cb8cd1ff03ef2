/*
 * STAND-IN for the China Mobile game base billing SDK's GameInterface (no registry serves the
 * SDK). Billing is not rebuilt: doBilling answers through the callback at once, 2 (failed) unless
 * initializeApp ran and a test has set GameInterface.paid (then 1, paid).
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {
	/** Set by a test's own call to have the next billings succeed. */
	public static boolean paid = false;
	private static boolean initialized = false;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public static void initializeApp(Activity activity) {
		initialized = true;
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated, String payCode, String tradeNo,
			IPayCallback callback) {
		callback.onResult(initialized && paid ? 1 : 2, payCode, tradeNo);
	}
}
