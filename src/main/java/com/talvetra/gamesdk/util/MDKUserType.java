package com.talvetra.gamesdk.util;

/**
 * An account made through the client app, or a guest account made by the quick login.
 */
public enum MDKUserType {
	MDKUserTypeNormal, MDKUserTypeQuickLogin
}
