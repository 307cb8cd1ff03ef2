/*
 * Constants for the SDK version code and the package queried by getMomoVersionCode.
 */
package com.talvetra.gamesdk.api;

public class VersionInfo {

	/**
	 * sdk版本
	 */
	public static final int MDKVersionCode = 260;

	/**
	 * 客户端MF包名
	 */
	public static final String MomoPackageName = "com.talvetra.momo";
}
