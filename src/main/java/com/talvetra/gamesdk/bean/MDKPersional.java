/*
 * Adds to MDKUser the fields only the player's own profile has; the defaults, a normal user with
 * no VIP level, hold until a setter changes them.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKVipType;

/**
 * The logged-in player's own profile.
 */
public class MDKPersional extends MDKUser {
	private int profileVersion;
	/**
	 * MDKPersionalCenterActivity shows its bind button only when this is MDKUserTypeQuickLogin.
	 */
	private MDKUserType userType = MDKUserType.MDKUserTypeNormal;
	private MDKVipType momoVipLevel = MDKVipType.Non;

	public int getProfileVersion() {
		return profileVersion;
	}

	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}

	public MDKUserType getUserType() {
		return userType;
	}

	public void setUserType(MDKUserType userType) {
		this.userType = userType;
	}

	public MDKVipType getMomoVipLevel() {
		return momoVipLevel;
	}

	public void setMomoVipLevel(MDKVipType momoVipLevel) {
		this.momoVipLevel = momoVipLevel;
	}
}
