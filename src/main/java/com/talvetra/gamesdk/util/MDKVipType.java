package com.talvetra.gamesdk.util;

/**
 * The client app's VIP level; the server writes it as 0 (none), 1 or 2.
 */
public enum MDKVipType {
	Non, Vip, SVip;

	public static MDKVipType fromLevel(int level) {
		return level > 0 && level < values().length ? values()[level] : Non;
	}
}
