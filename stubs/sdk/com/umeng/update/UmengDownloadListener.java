/*
 * STAND-IN for the Umeng update SDK's UmengDownloadListener (no registry serves the SDK): the
 * events of an update download.
 */
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	/** progress in percent */
	void OnDownloadUpdate(int progress);

	/** result 1: downloaded to file; 0: failed */
	void OnDownloadEnd(int result, String file);
}
