package com.talvetra.gamesdk.util;

/**
 * How recently a nearby player must have been seen, in minutes.
 */
public enum MDKTimeType {
	DAY_3(3 * 24 * 60);

	private final int minutes;

	MDKTimeType(int minutes) {
		this.minutes = minutes;
	}

	public int getMinutes() {
		return minutes;
	}
}
