/*
 * STAND-IN for the HPay SDK's result callback (see HPaySdkAPI).
 */
package com.arcsoft.hpay100;

public interface HPaySdkCallback {
	void payResult(HPaySdkResult result);
}
