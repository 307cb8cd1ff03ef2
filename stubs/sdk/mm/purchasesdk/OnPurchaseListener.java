/*
 * STAND-IN for the MM purchase SDK's listener (see Purchase).
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap resultInfo);

	void onQueryFinish(int code, HashMap resultInfo);

	void onUnsubscribeFinish(int code);

	void onBeforeDownload();

	void onAfterDownload();

	void onBeforeApply();

	void onAfterApply();
}
