/*
 * STAND-IN for the HPay SDK's pay result (see HPaySdkAPI): status 1 paid, 2 failed, 3 cancelled.
 */
package com.arcsoft.hpay100;

public class HPaySdkResult {
	private final int payStatus;
	private final String failedMsg;

	HPaySdkResult(int payStatus, String failedMsg) {
		this.payStatus = payStatus;
		this.failedMsg = failedMsg;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public String getFailedMsg() {
		return failedMsg;
	}

	/** Whether the result must be queried again; the stand-in's results are final. */
	public boolean getQuery() {
		return false;
	}
}
