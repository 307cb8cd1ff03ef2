/*
 * Singleton entry point for the game SDK. registerWithAppinfo must run first: it stores the
 * application context, sets up authentication and any matching payment SDKs, and creates the
 * location and heartbeat managers that later calls use. login fetches a game notice, and
 * noticeCallback then either ends the attempt or calls startLogin. startLogin either verifies the
 * stored token over HTTP or opens an SSO or web authorization activity with REQUEST_AUHT, whose
 * result the host activity must pass to loginWithAuth. On success loginCallback records the user
 * and starts the background services; logout and deleteToken undo that, and the shared fields
 * activity, listeners, loggedIn and mPersion tie the steps together.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.arcsoft.hpay100.HPaySdkAPI;
import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.activity.MDKQuickWebLoginActivity;
import com.talvetra.gamesdk.activity.MDKWebBindActivity;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.LoginHttpManager;
import com.talvetra.gamesdk.http.RefereeService;
import com.talvetra.gamesdk.http.StatisticsLogHttpManager;
import com.talvetra.gamesdk.http.manager.HeartBeatManager;
import com.talvetra.gamesdk.http.manager.LocationManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.RegexpUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MDKMomo extends BaseAPI {
	public static final String COMMOM = "commom";
	public static final String QUICK = "quick";
	/**
	 * Request code for every authorization activity this class starts; loginWithAuth ignores
	 * results that carry any other code.
	 */
	public static final int REQUEST_AUHT = 122;

	/**
	 * Decides what loginWithAuth does with a returned token: true logs in, false binds. goBindAuth
	 * clears it before SSO, and login and both bindCallback outcomes set it back to true.
	 */
	private boolean loginViaAuth = true;
	/**
	 * Application context stored by registerWithAppinfo. It is null until then, so
	 * getCurrentUserId returns "" and most other methods cannot work before registration.
	 */
	private Context context = null;

	/**
	 * Static managers created in registerWithAppinfo, started when login succeeds and stopped in
	 * logout.
	 */
	private static LocationManager locationManager = null;
	private static HeartBeatManager heartBeatManager = null;

	private Log4Android logger = new Log4Android("MDKMomo");
	private String logTag = "MOMOSDK";
	private String logHeader = "\n=================MDKCheckLog==================\n";
	private String logFooter = "\n=============================================";
	/**
	 * Case number printed in each check-log block; it is set right before each print, so it
	 * carries no state between calls.
	 */
	private int caseNo = 1;

	/**
	 * loginListener is the caller's callback from login. bindListener is only replaced when the
	 * current activity is MDKPersionalCenterActivity.
	 */
	HttpCallBack<MDKPersional> loginListener = null;
	HttpCallBack<MDKPersional> bindListener = null;

	public HttpCallBack<MDKPersional> getLoginListener() {
		return loginListener;
	}

	/**
	 * Token from the latest bind authorization result, sent with the bind request.
	 */
	private String bindToken = null;
	/**
	 * User from the last successful login; the result-code 124 path in loginWithAuth reports it
	 * again.
	 */
	public MDKPersional mPersion = null;
	/**
	 * True from login success until logout; setGameServer and goBindAuth act on it.
	 */
	private boolean loggedIn = false;

	static {
		// The native library loads during class initialization, so a missing library makes the
		// first use of the class throw UnsatisfiedLinkError.
		System.loadLibrary("tradelib");
	}

	private MDKMomo() {
	}

	/**
	 * Holder idiom: the instance is created on the first defaultMDKMomo call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		private static final MDKMomo instance = new MDKMomo();
	}

	public static MDKMomo defaultMDKMomo() {
		return SingletonHolder.instance;
	}

	/**
	 * When the MMBasePay pattern matches, ctx is cast to Activity, so callers must then pass an
	 * Activity. Only the application context is kept, which means later Toasts and dialogs use
	 * that context.
	 */
	public void registerWithAppinfo(String appid, String redirectUrl, String scheme, boolean isDebug, Context ctx) {
		MDKAuthentication.defaultAuthentication().register(appid, redirectUrl, scheme, ctx.getApplicationContext());

		if(RegexpUtils.regexPayment(ctx, "MMBasePay")){
			logger.i("GameInterface.initializeApp=============");
			GameInterface.initializeApp((Activity) ctx);
		}
		if(RegexpUtils.regexPayment(ctx, "CTEGamePay")){
			logger.i("EgamePay.init================");
			EgamePay.init(ctx);
		}
		if(RegexpUtils.regexPayment(ctx, "YouyifuPay")){
			logger.i("HPaySdkAPI.initHPaySdk==========");
			HPaySdkAPI.initHPaySdk(ctx);
		}

		SDKKit.defaultkit().setContext(ctx.getApplicationContext());
		RefereeService.getInstance().initApiHosts();
		context = ctx.getApplicationContext();
		Log4Android.IS_CP_DEBUG = isDebug;
		// Runs the debug-domain request on its own thread, so registration does not wait for the
		// network; a failure there is only logged.
		checkDebugDomain();
		
		DBManager.insertDBbugLog("table_check", 3, "registerWithAppinfo", "50101", "appid = "+appid+", redirectUrl = "+redirectUrl+", scheme = "+ MDKAuthentication.defaultAuthentication().getScheme()+", market = "+SDKKit.defaultkit().getMarketSource()+", gameVersion = "+SDKKit.defaultkit().getGameVersionName()+", sdkVersion = "+defaultMDKMomo().getSDKVersionName());
		// loginCallback and logout use these managers directly, so both need registration to have
		// run first.
		locationManager = LocationManager.defaultLocationManager(context);
		heartBeatManager = HeartBeatManager.defaultHeartBeatManager();
		// Case 1 logs the registration parameters and case 9 logs the SDK version string.
		caseNo=1;
		Log.i(logTag,logHeader+"CaseNo:"+caseNo+"\nDescription:"+appid+","+redirectUrl+"," + MDKAuthentication.defaultAuthentication().getScheme()+"," + SDKKit.defaultkit().getMarketSource()+","+SDKKit.defaultkit().getGameVersionName()+","+ defaultMDKMomo().getSDKVersionName()+logFooter);
		caseNo=9;
		Log.i(logTag,logHeader+"CaseNo:"+caseNo+"\nDescription: SDK版本号为:"+ defaultMDKMomo().getSDKVersionName()+logFooter);
	}

	private void checkDebugDomain() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new LoginHttpManager().debugDomain();
				} catch (MDKException e) {
					logger.e(e);
				}
			}
		}).start();
	}

	/**
	 * Passes HTTP login results on to loginListener. On success it saves the user id, keeps the
	 * user, starts location, heartbeat and push, and sets loggedIn before notifying, so the
	 * listener already sees the logged-in state.
	 */
	private HttpCallBack<MDKPersional> loginCallback = new HttpCallBack<MDKPersional>() {
		@Override
		public void doCancel() {
			if (loginListener != null) {
				loginListener.doCancel();
			}
		}
		
		@Override
		public void doSucess(MDKPersional t, String... orther) {
			String loginCode = "";
			// A login code is taken only when exactly one extra is passed: doSucess(t, "abc")
			// gives "abc", while no extras or two extras give "".
			if(orther != null && orther.length>0 && orther.length == 1){
				loginCode = orther[0];
			}
			MsgManager.getDefaultMsgManager(context).showMsg(t.getName());
			saveUserId(t.getUserId());
			mPersion = t;
			logger.i("login : login code received = " + !StringUtils.isEmpty(loginCode));
			locationManager.startAutoLoc();
			heartBeatManager.startHeartBeat();
			MDKPush.defaultMDKPush().startPush(context);
			loggedIn = true;
			if (loginListener != null) {
				loginListener.doSucess(t, loginCode);
			}
		}
		
		@Override
		public void doFailure(Exception error, int errorCode) {
			if (loginListener != null) {
				loginListener.doFailure(error, errorCode);
			}
		}
	};

	/**
	 * Stores the listener and activity that startLogin and loginWithAuth use later. It also resets
	 * loginViaAuth so the next authorization result counts as a login. A null listener is allowed
	 * but logged, and results then reach nobody.
	 */
	public void login(Activity activity, HttpCallBack<MDKPersional> loginListener) {
		this.loginListener = loginListener;
		this.activity = activity;
		loginViaAuth = true;
		
		if (loginListener == null) {
			logger.iDebug("loginListener 为null");
			DBManager.insertDBbugLog("table_bug", 0, "public_login", "50132", "登录监听器为空");
		}
		new LoginHttpManager().gameNotice(activity,noticeCallback);
	}

	/**
	 * Reads exactly two extras, the content and the type. Non-empty content is shown as a dialog.
	 * Type 2 ends the attempt with CLIENT_UNKNOWN, and any other type continues to login.
	 */
	private HttpCallBack<Object> noticeCallback = new HttpCallBack<Object>() {
		@Override
		public void doCancel() {
		}

		@Override
		public void doSucess(Object t, String... orther) {
			String content = null;
			String noticeType = null;
			if(orther != null && orther.length>0 && orther.length == 2){
				content = orther[0];
				noticeType = orther[1];
			}
			if(!StringUtils.isEmpty(content)){
				MsgManager.getDefaultMsgManager(context).showDialog(content);
			}
			int nType = Integer.valueOf(noticeType).intValue();
			if(nType != 2){
				startLogin();
			}else{
				if (loginListener != null) {
					loginListener.doFailure(null, MDKError.CLIENT_UNKNOWN);
				}
			}
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			// A failed notice request still goes on to login, so an unavailable notice service
			// does not block sign-in.
			startLogin();
		}
	};

	/**
	 * Picks the login route. If already authorized, type "quick" opens the web login activity and
	 * any other type verifies the stored token over HTTP. If not authorized, it uses SSO through
	 * the companion app when that is supported and no quick token is stored, and otherwise uses
	 * the web login.
	 */
	private void startLogin() {
		if (MDKAuthentication.defaultAuthentication().isAuthorized()) {
			logger.i("已经授权，直接进行登录");
			logger.i("登录====type"+MDKAuthentication.defaultAuthentication().getType());
			if(MDKAuthentication.defaultAuthentication().getType().equals("quick")){//进行sdk的一键登录和游客登录
				logger.i("进行一键登录调用====");
				Intent it = buildWebAuthIntent();
				activity.startActivityForResult(it, REQUEST_AUHT);
			}else{
				logger.i("进行verify接口的调用====");
				new LoginHttpManager().login(activity, loginCallback);
			}
		} else {
			logger.i("进行授权====");
			//判断用户是否使用过一键登录或游客登录,没有，则上传日志
			if(defaultMDKMomo().isSupportGameSDK() && StringUtils.isEmpty(MDKAuthentication.defaultAuthentication().getAuthTokenQuick())){
				// Statistics step "1","1" is sent just before SSO is launched; loginWithAuth sends
				// "1","2" under the same condition once authorization comes back.
				StatisticsLogHttpManager statisticsLogHttpManager= new StatisticsLogHttpManager();
				statisticsLogHttpManager.uploadStatisLog(context, false, "1", "1");
				launchSsoAuth(activity);
			}else{
				Intent intent = defaultMDKMomo().buildWebAuthIntent();
				activity.startActivityForResult(intent, REQUEST_AUHT);
			}
		}
	}

	/**
	 * Failure mapping: MDKSupportException, raised when the companion app is too old, becomes
	 * CLIENT_VERSION, and any other exception becomes CLIENT_UNKNOWN. Both are also written to the
	 * bug table.
	 */
	private void launchSsoAuth(Activity activity) {
		this.activity = activity;
		try {
			Intent intent = defaultMDKMomo().buildSsoAuthIntent();
			activity.startActivityForResult(intent, REQUEST_AUHT);
		} catch (MDKSupportException e) {
			if (loginListener != null) {
				loginListener.doFailure(e, MDKError.CLIENT_VERSION);
			}
			DBManager.insertDBbugLog("table_bug", 0, "public_login", "50132", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			if (loginListener != null) {
				loginListener.doFailure(e, MDKError.CLIENT_UNKNOWN);
			}
			DBManager.insertDBbugLog("table_bug", 0, "public_login", "50132", DBManager.getStringFromException(e));
			e.printStackTrace();
		}
	}

	/**
	 * Must be called from the host activity's onActivityResult. The loginListener parameter hides
	 * the field: cancel and failure go to the parameter, while a successful login reaches the
	 * field set by login through loginCallback.
	 */
	public void loginWithAuth(int requestCode, int resultCode, Intent data, HttpCallBack<MDKPersional> loginListener, Context context) {
		if (requestCode == REQUEST_AUHT) {
			if (resultCode == Activity.RESULT_OK) {
				if(loginViaAuth){
					if(defaultMDKMomo().isSupportGameSDK() && StringUtils.isEmpty(MDKAuthentication.defaultAuthentication().getAuthTokenQuick())){
						StatisticsLogHttpManager statisticsLogHttpManager= new StatisticsLogHttpManager();
						statisticsLogHttpManager.uploadStatisLog(this.context, false, "1", "2");
					}
					logger.i("授权成功后，进行登录=====");
					// The authorization activity returns the token in the "token" extra.
					String token = data.getStringExtra("token");
					logger.i("lgoinWithAuth token received = " + !StringUtils.isEmpty(token));
					// A quick token is also stored as the quick token. After that, startLogin
					// takes the web route and skips the statistics upload.
					if(MDKAuthentication.defaultAuthentication().getType().equals("quick")){
						//一键登录
						MDKAuthentication.defaultAuthentication().setAuthToken(token, "quick");
						MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
					}else {
						MDKAuthentication.defaultAuthentication().setAuthToken(token, "commom");
					}
					
					new LoginHttpManager().login(activity, loginCallback);
				}else{
					// Bind branch, reached when goBindAuth has cleared loginViaAuth before SSO.
					String token = data.getStringExtra("token");
					logger.i("lgoinWithAuth token received = " + !StringUtils.isEmpty(token));
					this.bindToken = token;
					if (activity instanceof MDKPersionalCenterActivity) {
						this.bindListener = loginListener;
					}
					new LoginHttpManager().bind(activity, bindToken, bindCallback);
				}
				
			} else {
				if (resultCode == Activity.RESULT_CANCELED) {
					if (loginListener != null) {
						loginListener.doCancel();
					}
					logger.iDebug("登录取消");
				} else if(resultCode == 124){//网页跳转SSO授权成功
					logger.i("网页跳转SSO授权绑定成功，进行登录===");
					// Does not send a new login request: it reuses the user kept from the last
					// login, with the "vtoken" extra as the login code.
					String loginCode = data.getStringExtra("vtoken");
					loginCallback.doSucess(mPersion, loginCode);
				}else {
					if (loginListener != null) {
						loginListener.doFailure(null, MDKError.CLIENT_UNKNOWN);
					}
					logger.iDebug("登录失败");
				}
			}
		}
	}

	/**
	 * Both outcomes reset loginViaAuth, so the next authorization result is treated as a login
	 * again. Listener calls happen only for MDKPersionalCenterActivity; from other screens a
	 * success goes to WebUtil instead.
	 */
	HttpCallBack<MDKPersional> bindCallback = new HttpCallBack<MDKPersional>() {
		@Override
		public void doCancel() {

		}

		@Override
		public void doSucess(MDKPersional t, String... orther) {
			loginViaAuth = true;
			logger.i("绑定成功===");
			if (activity instanceof MDKPersionalCenterActivity) {
				bindListener.doSucess(t, orther);
			}else{
				WebUtil.sendBindSuccess();
			}
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			loginViaAuth = true;
			// Only an MDKException with BIND_FAILED or BIND_FAILED_1 shows a toast; other errors
			// show nothing here.
			if (error == null || !(error instanceof MDKException)) {
			} else {
				// 给出相关提示
				MDKException e = (MDKException) error;
				int code = e.getErrorCode();
				if (code == MDKError.BIND_FAILED) {
					Toast.makeText(context, "绑定失败，该游客账号已被绑定", Toast.LENGTH_SHORT).show();
				} else if (code == MDKError.BIND_FAILED_1) {
					Toast.makeText(context, "绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
				}
			}
			if (activity instanceof MDKPersionalCenterActivity) {
				bindListener.doFailure(error, errorCode);
			}
		}
	};

	/**
	 * appid and token are read before clearAuth runs, so the background unauthorize request sends
	 * the values from before the clear. If that request fails it is only logged, and local state
	 * is cleared either way.
	 */
	public void logout() {
		loggedIn = false;
		final String appid = MDKAuthentication.defaultAuthentication().getAppKey();
		final String token = MDKAuthentication.defaultAuthentication().getAuthToken();
		MsgManager.getDefaultMsgManager(context).hideDropzone();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					unauthorizeRemote(appid, token);
				} catch (MDKException e) {
					logger.e(e);
				}
			}
		}).start();
		locationManager.stopAutoLoc();
		heartBeatManager.stopHeartBeat();
		MDKAuthentication.defaultAuthentication().clearAuth();
		DBManager.insertDBbugLog("table_check", 3, "logout", "50105", "注销");
		caseNo=5;
		Log.i(logTag,logHeader+"CaseNo:"+caseNo+"\nDescription:注销"+logFooter);
	}

	public String getAppid() {
		return MDKAuthentication.defaultAuthentication().getAppKey();
	}

	public String getRedirectUrl() {
		return MDKAuthentication.defaultAuthentication().getRedirectUrl();
	}
	
	public String getScheme() {
		return MDKAuthentication.defaultAuthentication().getScheme();
	}

	/**
	 * Explicit action plus package, so only the companion app can handle the authorization. The
	 * extras carry the package name, app key, secret and redirect URL.
	 */
	private Intent buildSsoAuthIntent() throws MDKSupportException {
		if (!isSupportGameSDK()) {
			throw new MDKSupportException();
		}
		Intent intent = new Intent("com.talvetra.momo.action.AUTHORIZE");
		intent.setPackage("com.talvetra.momo");
		intent.putExtra("packagename", context.getPackageName());
		intent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		intent.putExtra("appsecret", MDKAuthentication.defaultAuthentication().getAppSecret());
		intent.putExtra("redirecturl", MDKAuthentication.defaultAuthentication().getRedirectUrl());
		DBManager.insertDBbugLog("table_check", 3, "getSSOAuthIntent", "50102", "授权");
		caseNo=2;
		Log.i(logTag,logHeader+"CaseNo:"+caseNo+"\nDescription:授权"+logFooter);
		return intent;
	}

	/**
	 * Carries the same extras as the SSO intent but needs no version check, which makes it the
	 * fallback route in startLogin.
	 */
	private Intent buildWebAuthIntent() {
		Intent intent = new Intent();
		intent.setClass(context, MDKQuickWebLoginActivity.class);
		intent.setPackage("com.talvetra.momo");
		intent.putExtra("packagename", context.getPackageName());
		intent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		intent.putExtra("appsecret", MDKAuthentication.defaultAuthentication().getAppSecret());
		intent.putExtra("redirecturl", MDKAuthentication.defaultAuthentication().getRedirectUrl());
		DBManager.insertDBbugLog("table_check", 3, "getWebAuthIntent", "50102", "授权");
		caseNo=2;
		Log.i(logTag,logHeader+"CaseNo:"+caseNo+"\nDescription:授权"+logFooter);
		return intent;
	}

	private void checkReflush() {
		RefereeService.getInstance().checkReflush();
	}

	public boolean isAuthorized() {
		boolean isAuthed = MDKAuthentication.defaultAuthentication().isAuthorized();
		logger.i("SDK authorized = " + isAuthed);
		return isAuthed;
	}

	public String getToken() {
		return MDKAuthentication.defaultAuthentication().getAuthToken();
	}

	/**
	 * commit writes synchronously. getCurrentUserId reads the same file and key, and
	 * appBecomeActive treats a non-empty value as a sign that someone has logged in.
	 */
	private void saveUserId(String userid) {
		SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("key_userid", userid);
		edit.commit();
	}

	public String getCurrentUserId() {
		return (context == null ? "":context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("key_userid", ""));
	}

	public String getSDKVersionName() {
		return "4.6.0";
		
	}

	public int getSDKVersion() {
		return VersionInfo.MDKVersionCode;
	}

	/**
	 * A thrown NameNotFoundException is the only sign that the package is not installed.
	 */
	public boolean isMomoInstalled() {
		boolean momoInstalled = false;
		try {
			context.getPackageManager().getPackageInfo("com.talvetra.momo", 0);
			momoInstalled = true;
		} catch (NameNotFoundException e) {
		}
		return momoInstalled;
	}

	public String getMomoAPKDownloadUrl() {
		return "http://talvetra.com/download/momo.apk";
	}

	/**
	 * Compares the companion app version code held by SDKKit with the fixed minimum 77.
	 */
	public boolean isSupportGameSDK() {
		return (SDKKit.defaultkit().getMomoVersionCode() >= 77);
	}

	public void appBecomeBackgroud() {
	}

	public MDKUserType getUserType() {
		return MDKAuthentication.defaultAuthentication().getUserType();
	}

	public void showUserCenterLogo(Activity activity, MDKLogoPlaceType type) {
		MsgManager.getDefaultMsgManager(activity).showDropzone(activity, type);
	}

	public void hideUserCenterLogo(Activity activity) {
		MsgManager.getDefaultMsgManager(activity).hideDropzone(activity);
	}

	/**
	 * Clears the token and its cache, then runs the full logout, including stopping the managers.
	 */
	public void deleteToken() {
		MDKAuthentication.defaultAuthentication().clearToken();
		MDKAuthentication.defaultAuthentication().clearTokenCache();
		logout();
	}

	/**
	 * The server is stored in SDKKit before the background upload starts. The fake_verify call
	 * runs only while logged in, and any error is printed and dropped. A null server is accepted
	 * and logged with a placeholder.
	 */
	public void setGameServer(GameServer startServerInfo) {
		SDKKit.defaultkit().setGameServer(startServerInfo);
		if (loggedIn) {
			new Thread(){
				@Override
				public void run() {
					try {
						uploadFakeVerify();
					} catch (MDKException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		caseNo=4;
		if(startServerInfo!=null) {
			DBManager.insertDBbugLog("table_check", 3, "setGameServer", "50104", startServerInfo.gameServer());
			Log.i(logTag,logHeader+"CaseNo:"+caseNo+"\nDescription:"+startServerInfo.gameServer()+logFooter);
		}
		else{
			DBManager.insertDBbugLog("table_check", 3, "setGameServer", "50104", "服务器信息");
			Log.i(logTag,logHeader+"CaseNo:"+caseNo+"\nDescription:"+logFooter);
		}
	}

	private void uploadFakeVerify() throws MDKException {
		// Sends an empty parameter map, so the request carries only what doPostWithToken itself
		// adds.
		Map<String, String> params = new HashMap<String, String>();
		logger.i("上传分服信息接口。。。。。。。。");
		doPostWithToken(GAMEAPIURL + "/2/dc/fake_verify", params);
	}

	/**
	 * Builds the device log from the auth token, app key, the values of getDeviceIdSP and
	 * getDeviceIdFile, model, API level, market and game version, plus a fixed sdk_version value.
	 */
	private void uploadDeviceLog() throws MDKException {
		String model = Build.MODEL;
		int osversion = Build.VERSION.SDK_INT;
		DeviceIdUtils deviceIdUtils = new DeviceIdUtils(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
		params.put("appid", MDKMomo.defaultMDKMomo().getAppid());
		params.put("uid", deviceIdUtils.getDeviceIdSP());
		params.put("kid", deviceIdUtils.getDeviceIdFile());
		params.put("model", model);
		params.put("rom", osversion + "");
		params.put("market", SDKKit.defaultkit().getMarketSource());
		params.put("game_version", SDKKit.defaultkit().getGameVersion() + "");
		params.put("sdk_version", "260");
		doPostWithToken(GAMEAPIURL + "/2/log", params);
	}
	
	/**
	 * The device log is uploaded on a background thread and only when a user id is stored; its
	 * errors are dropped. checkReflush runs on the calling thread.
	 */
	public void appBecomeActive() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!StringUtils.isEmpty(MDKMomo.defaultMDKMomo().getCurrentUserId())) {
						uploadDeviceLog();
					}
				} catch (MDKException e) {
					e.getErrorCode();
				}
			}
		}).start();
		checkReflush();
		DBManager.insertDBbugLog("table_check", 3, "appBecomeActive", "50106", "游戏进入前台");
		caseNo=6;
		Log.i(logTag,logHeader+"CaseNo:"+caseNo+"\nDescription:游戏进入前台"+logFooter);
	}

	/**
	 * Exchanges a code for a token with the app credentials, then stores it. Type 11 stores a
	 * quick token plus the auth time in epoch seconds, and any other type stores a common token.
	 * For example, {"data":{"token":"t"}} with type 11 stores "t" as the quick token. A reply
	 * without data or token becomes CLIENT_JSONFORMAT.
	 */
	public String getAccesstokenWithReflushcode(String reflushcode, String sign, int type) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", reflushcode);
		params.put("redirect_uri", MDKAuthentication.defaultAuthentication().getRedirectUrl());
		params.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		params.put("app_secret", MDKAuthentication.defaultAuthentication().getAppSecret());
		params.put("sign", sign);
		String resultString = doPost(GAMEAPIURL + "/2/auth/access_token", params);
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject data = jsonObject.getJSONObject("data");
			String token = data.getString("token");
			if (type == 11) {//如果是精简登录页接口过来的token，则存到授权模块
				MDKAuthentication.defaultAuthentication().setAuthToken(token, "quick");
				MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
				MDKAuthentication.defaultAuthentication().setAuthTime(String.valueOf(System.currentTimeMillis()/1000));
			}else{
				MDKAuthentication.defaultAuthentication().setAuthToken(token, "commom");
			}
			return token;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
		}
	}

	/**
	 * Only for logged-in users. Quick-login users bind through SSO when it is supported, with
	 * loginViaAuth cleared so the result goes to bind; otherwise they use the web bind activity.
	 * Other account types only see a toast.
	 */
	public void goBindAuth(Activity activity) {
		if (loggedIn) {
			//判断用户属于哪种账号，是快速登录？还是普通登录
			if (defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
				boolean supportGameSDK = defaultMDKMomo().isSupportGameSDK();
				//判断是否支持sso授权
				if (supportGameSDK) {
					loginViaAuth = false;
					launchSsoAuth(activity);
				} else {

					Intent it = new Intent(activity, MDKWebBindActivity.class);
					// The personal center waits for the web bind result with request code 120;
					// other screens start it without a result and set fromOutSide true.
					if (activity instanceof MDKPersionalCenterActivity) {
						it.putExtra("fromOutSide", false);
						activity.startActivityForResult(it, 120);
					} else {
						it.putExtra("fromOutSide", true);
						activity.startActivity(it);
					}
				}
			} else {//普通账号登录
				Toast.makeText(activity, "绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
			}
		} else {
			logger.i("需要登录之后才能进行绑定");
		}
	}

	private void unauthorizeRemote(String appid, String token) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("appid", appid);
		doPost(GAMEAPIURL + "/2/auth/unauth", params);
	}

	/**
	 * Activity from the latest login, SSO launch or bind. It is used to start authorization
	 * activities and to decide which bind listener path applies.
	 */
	private Activity activity;

	/**
	 * 注销优易付支付
	 */
	public void exitThirdPay() {
		// Matches the HPaySdkAPI setup in registerWithAppinfo: it runs only when the same
		// YouyifuPay pattern matches.
		logger.i("注销优易付支付");
		if(RegexpUtils.regexPayment(context, "YouyifuPay")){
			HPaySdkAPI.unInitHPaySdk(context.getApplicationContext());
		}
	}
	
}
