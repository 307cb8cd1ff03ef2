package com.talvetra.gamesdk.api;

import android.widget.Toast;

/**
 * Tells the player that a bind started outside the personal center has succeeded.
 */
public class WebUtil {

	public static void sendBindSuccess() {
		Toast.makeText(SDKKit.defaultkit().getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
	}
}
