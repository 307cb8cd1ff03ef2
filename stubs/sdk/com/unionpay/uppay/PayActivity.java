/*
 * STAND-IN for the UnionPay SDK's pay activity: sets its result at once, extra "pay_result"
 * "fail" (no tn) or "cancel" (not paid) unless a test has set PayActivity.paid ("success").
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	/** Set by a test's own call to have the next payments succeed. */
	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		String result = tn == null || tn.length() == 0 ? "fail" : paid ? "success" : "cancel";
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
