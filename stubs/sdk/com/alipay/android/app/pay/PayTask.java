/*
 * STAND-IN for the Alipay payment SDK's PayTask (no registry serves the SDK). The wallet app is not
 * rebuilt: pay answers through the listener at once, failed ("6001", not paid) unless a test has
 * set PayTask.paid; an empty order string fails with "4001".
 */
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;

public class PayTask {
	/** Set by a test's own call to have the next payments succeed. */
	public static boolean paid = false;

	private final Activity activity;
	private final OnPayListener listener;

	public interface OnPayListener {
		void onPaySuccess(Context context, String resultStatus, String memo, String result);

		void onPayFailed(Context context, String resultStatus, String memo, String result);
	}

	public PayTask(Activity activity, OnPayListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void pay(String orderInfo) {
		if (orderInfo == null || orderInfo.length() == 0) {
			listener.onPayFailed(activity, "4001", "订单参数错误", "");
		} else if (paid) {
			listener.onPaySuccess(activity, "9000", "支付成功", orderInfo);
		} else {
			listener.onPayFailed(activity, "6001", "用户中途取消", orderInfo);
		}
	}
}
