/*
 * Forwards login, user-data, ranking, friend, share, photo, update, payment and lifecycle events
 * from the Java side into native code through static JNI methods. Each public on* method takes SDK
 * objects or plain values, flattens them into strings, ints, booleans and arrays, and calls
 * exactly one private native counterpart. The class holds no state, so calls can arrive in any
 * order. Every native method must be bound before the first callback runs, or the call throws
 * UnsatisfiedLinkError.
 */
package com.dorviria;

import android.util.Log;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;

public class MomoCallBack {

	/**
	 * Unpacks the profile field by field. Sex and user type are sent as enum ordinals, so the
	 * native side depends on the SDK's enum declaration order, while constellation is sent as its
	 * getFlag() value. A null personal throws NullPointerException before anything reaches native
	 * code.
	 */
	public static void onLoginSuccess(MDKPersional personal,String strToken)
	{
		Log.d("momo user id",personal.getUserId());
		MomoCallBack.nativeLoginSuccess(personal.getUserId(), personal.getDisplayName(), personal.getSign(), personal.getCity(), personal.getConstellation().getFlag(), personal.getSexType().ordinal(), personal.getAge(), personal.getSmallPhotoUrls(), personal.getLargePhotoUrls(), personal.isMomoVip(), personal.getProfileVersion(), strToken,personal.getUserType().ordinal());
	}
	
	/**
	 * The error code is only logged here; the native side receives no arguments, so it cannot tell
	 * one failure code from another.
	 */
	public static void onLoginFail(int code)
	{
		Log.i("Momo", "[android java] login momo fail... code="+code);
		MomoCallBack.nativeLoginFail();
	}
	
	public static void onUserLogout()
	{
		MomoCallBack.nativeUserLogout();
	}
	
	/**
	 * nType and strDesc go first and unchanged, ahead of the user fields. getDistance() fills the
	 * native strRange slot, getScore() fills strCurScore and isAuthorized() fills bMyFriend, so
	 * the argument positions must stay aligned with the native signature if either side changes.
	 */
	public static void onLoadUserDataSuccess(MDKUser user,int nType,String strDesc)
	{
		Log.d("Momo","momo user.getDisplayName:"+user.getDisplayName()+",user.getScore:"+user.getScore());
		MomoCallBack.nativeLoadUserData(nType, strDesc, user.getUserId(), user.getDisplayName(), user.getSign(), user.getCity(), user.getConstellation().getFlag(), user.getSexType().ordinal(), user.getAge(), user.getSmallPhotoUrls(), user.getLargePhotoUrls(), user.isMomoVip(), user.getDistance(), user.getScore(), user.isAuthorized());
	}
	
	/**
	 * Carries only the type and description, with no user object, unlike onLoadUserDataSuccess
	 * above.
	 */
	public static void onLoadUserDataSuccessed(int nType,String strDesc)
	{
		MomoCallBack.nativeLoadUserDataSuccessed(nType, strDesc);
	}
	
	/**
	 * Passes the SDK error code and message through untouched, together with the type and
	 * description of the request.
	 */
	public static void onLoadUserDataFail(int nType,String strDesc,int nErrorCode,String strErrorMsg)
	{
		MomoCallBack.nativeLoadUserDataFail(nType, strDesc, nErrorCode, strErrorMsg);
	}
	
	/**
	 * Percent, rank and user name are forwarded exactly as received; no scaling or range checks
	 * are applied on the Java side.
	 */
	public static void onSetMySelfRankData(int nType,String strDesc,float fPercent,int nRank,String strUserName)
	{
		MomoCallBack.nativeSetMySelfRankData(nType, strDesc, fPercent, nRank, strUserName);
	}
	
	/**
	 * Each success/fail pair below maps one-to-one onto an argument-free native call, so the
	 * native side learns only the outcome.
	 */
	public static void onRequestAddFriendSuccess(){
		MomoCallBack.nativeRequestAddFriendSuccess();
	}
	public static void onRequestAddFriendFail(){
		MomoCallBack.nativeRequestAddFriendFail();
	}
	
	public static void onRequestShareSuccess(){
		MomoCallBack.nativeShareSuccess();
	}
	public static void onRequestShareFail(){
		MomoCallBack.nativeShareFail();
	}
	
	public static void onSavePhotoSuccess(){
		MomoCallBack.nativeSavePhotoSuccess();
	}
	public static void onSavePhotoFail(){
		MomoCallBack.nativeSavePhotoFail();
	}
	
	public static void onUpdateStart(){
		MomoCallBack.nativeUpdateStart();
	}
	/**
	 * Progress is forwarded as given, with no clamping, so whatever range the caller uses is what
	 * native code sees.
	 */
	public static void onUpdating(int nProgress){
		MomoCallBack.nativeUpdating(nProgress);
	}
	public static void onUpdateEnd(){
		MomoCallBack.nativeUpdateEnd();
	}
	public static void onPaySuccess(){
		MomoCallBack.nativePaySuccess();
	}
	public static void onPayFail(){
		MomoCallBack.nativePayFail();
	}
	
	/**
	 * bLoadEnd is passed through unchanged alongside the user id and data string.
	 */
	public static void onGetGameExDataSuccess(String strUserID,String strGameExData,boolean bLoadEnd)
	{
		MomoCallBack.nativeGetGameExDataSuccess(strUserID, strGameExData, bLoadEnd);
	}
	public static void onGetGameExDataFail()
	{
		MomoCallBack.nativeGetGameExDataFail();
	}
	
	public static void onGetDeviceToken(String deviceToken)
	{
		MomoCallBack.nativeSetDeviceToken(deviceToken);
	}
	public static void onGetAppVersion(String strVersion)
	{
		MomoCallBack.nativeSetAppVersion(strVersion);
	}
	public static void onCloseGamePopDlg()
	{
		MomoCallBack.nativeCloseGamePopDlg();
	}
	
	public static void onUpdateGame(String strVersion,String strGameSize,String strUpdateContent)
	{
		MomoCallBack.nativeUpdateGame(strVersion, strGameSize, strUpdateContent);
	}
	public static void onApplicationActive(boolean bActive)
	{
		MomoCallBack.nativeApplicationActive(bActive);
	}
	
	/**
	 * The argument order and types of these declarations must match the native implementations
	 * exactly; JNI binds by name and signature, so a mismatch shows up only at call time.
	 */
	private static native void nativeLoginSuccess(String userID,String strDispName,String strSign,String strCity,int nConstellationFlag,int nSex,int nAge,String[] kSmallPhotoUrls,String[] kLargePhotoUrls,boolean bMomoVip,int nProfileVersion,String strToken,int nUserType);
	private static native void nativeLoginFail();
	private static native void nativeLoadUserData(int nType,String strDesc,String userID,String strDispName,String strSign,String strCity,int nConstellationFlag,int nSex,int nAge,String[] kSmallPhotoUrls,String[] kLargePhotoUrls,boolean bMomoVip,String strRange,String strCurScore,boolean bMyFriend);
	private static native void nativeLoadUserDataSuccessed(int nType,String strDesc);
	private static native void nativeLoadUserDataFail(int nType,String strDesc,int nErrorCode,String strErrorMsg);
	private static native void nativeSetMySelfRankData(int nType,String strDesc,float fPercent,int nRank,String strUserName);
	private static native void nativeUserLogout();
	private static native void nativeRequestAddFriendSuccess();
	private static native void nativeRequestAddFriendFail();
	private static native void nativeShareSuccess();
	private static native void nativeShareFail();
	private static native void nativeSavePhotoSuccess();
	private static native void nativeSavePhotoFail();
	private static native void nativeUpdateStart();
	private static native void nativeUpdating(int nProgress);
	private static native void nativeUpdateEnd();
	private static native void nativePaySuccess();
	private static native void nativePayFail();
	private static native void nativeGetGameExDataSuccess(String strUserID,String strGameExData,boolean bLoadEnd);
	private static native void nativeGetGameExDataFail();
	private static native void nativeSetDeviceToken(String strDeviceToken);
	private static native void nativeSetAppVersion(String strVersion);
	private static native void nativeCloseGamePopDlg();
	private static native void nativeUpdateGame(String strVersion,String strGameSize,String strUpdateContent);
	private static native void nativeApplicationActive(boolean bActive);
	
}
