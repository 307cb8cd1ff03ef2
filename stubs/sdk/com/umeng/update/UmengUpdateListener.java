/*
 * STAND-IN for the Umeng update SDK's UmengUpdateListener (no registry serves the SDK): the answer
 * of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	/** status 0: an update exists (response set); 1: none; 2: no wifi; 3: time out. */
	void onUpdateReturned(int status, UpdateResponse response);
}
