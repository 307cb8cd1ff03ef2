/*
 * Starts the game and hands the player's session to the SDK. onCreate keeps this activity in a
 * static field, loads the native engine library, then sets up the login helper, the engine's
 * request handler, the SDK registration, the update check and push, in that order. Later lifecycle
 * calls pass results on to the login helper and tell the engine whether the app is in front. The
 * static getters all read the activity kept by onCreate, so they need it to have run first.
 */
package com.fendatia.texaspoker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dorviria.AlertMessage;
import com.dorviria.MomoCallBack;
import com.dorviria.MomoLogin;
import com.dorviria.UserList;
import com.talvetra.gamesdk.api.MDKMomo;

/**
 * The launcher activity: hosts the native game engine and wires its requests (AlertMessage), the
 * game SDK, the update check and push at start.
 */
public class TexasPoker extends Activity
{
	/**
	 * Only set in onCreate; getContext, getDeviceToken and getVerion all read it, so before the
	 * first onCreate they work with null.
	 */
	private static TexasPoker s_instance = null;
	private MomoLogin m_momoLogin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the library and helpers below are started, so anything they run can already
		// reach the activity through getContext.
		s_instance = this;
		// 游戏引擎 (JNI: MomoCallBack.native*)
		System.loadLibrary("texaspoker");
		// Created before AlertMessage, which is handed this same instance, and before
		// onActivityResult or onResume use it.
		m_momoLogin = new MomoLogin(this);
		AlertMessage.onCreateHandleMessage(this, m_momoLogin, new UserList(this));
		MDKMomo.defaultMDKMomo().registerWithAppinfo("texaspoker", "http://game.fendatia.com/texas/auth", "texaspoker", BuildConfig.DEBUG, this);
		TexasAlert.onUmengUpdateAgent(this);
		JPushInterface.init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to the login helper, whatever its request code.
		m_momoLogin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_momoLogin.onAppBecomeActiveTask();
		// The engine gets true here and false in onPause, so it can tell whether the game is in
		// front.
		MomoCallBack.onApplicationActive(true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MomoCallBack.onApplicationActive(false);
	}

	public static Context getContext()
	{
		return s_instance;
	}

	/**
	 * The push registration id of this install.
	 */
	public static String getDeviceToken()
	{
		return JPushInterface.getRegistrationID(s_instance);
	}

	/**
	 * The manifest's versionName.
	 */
	public static String getVerion()
	{
		try {
			return s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("momo", "getVerion: " + e.getMessage());
			// An empty string stands for an unknown version when the package is not found.
			return "";
		}
	}
}
