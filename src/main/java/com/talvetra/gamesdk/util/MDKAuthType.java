package com.talvetra.gamesdk.util;

/**
 * Which friends a friend list holds; All asks for every friend.
 */
public enum MDKAuthType {
	All(0);

	private final int flag;

	MDKAuthType(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
