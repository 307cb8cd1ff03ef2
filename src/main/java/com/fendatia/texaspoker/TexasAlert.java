/*
 * Sets up update checks with the Umeng update library. Automatic popups are turned off, and a
 * found update is passed to AlertMessage, whose handler decides when to show the dialog. Download
 * start, progress and end events are forwarded to MomoCallBack.
 */
package com.fendatia.texaspoker;

import android.app.Activity;
import android.util.Log;

import com.dorviria.AlertMessage;
import com.dorviria.MomoCallBack;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class TexasAlert 
{
	static public String GameVersion; 
	
	/**
	 * The result listener is registered before update(activity) starts the check; the download
	 * listener is set after the check has started.
	 */
	public static void onUmengUpdateAgent(final Activity activity)
	{
		//手动设置 update to false
		UmengUpdateAgent.setUpdateAutoPopup(false); 
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {  
			@Override  
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {  
				// Status 0 forwards the response to AlertMessage.onSetUmengUpdated; statuses 1 to
				// 3 are only logged, and any other value is ignored.
				switch(updateStatus){
				case 0:
					Log.d("momo", "umeng checkupdate is have a update...");
					Log.d("momo", updateInfo.version);
					AlertMessage.onSetUmengUpdated(updateInfo);
					break;
				case 1:
					Log.d("momo", "umeng checkupdate noUpdate...");
					break;
				case 2:
					Log.d("momo", "umeng checkupdate noneWifi...");
					break;
				case 3:
					Log.d("momo", "umeng checkupdate timeOut...");
					break;
				}
			}  
		});  
		
		UmengUpdateAgent.update(activity);
		//setDownloadListener（监听更新过程的事件）
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener()
		{
			@Override
			public void OnDownloadStart() {
				MomoCallBack.onUpdateStart();
			}
			@Override
			public void OnDownloadUpdate(int progress) {
				MomoCallBack.onUpdating(progress);
			}
			@Override
			public void OnDownloadEnd(int result, String file) {
				MomoCallBack.onUpdateEnd();
			}
		});
	}	
}
