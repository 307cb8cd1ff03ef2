package com.talvetra.gamesdk.util;

/**
 * Which union ranking to read: all time or this week.
 */
public enum MDKUnionRankTypeType {
	All(0), Week(1);

	private final int flag;

	MDKUnionRankTypeType(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
