package com.talvetra.gamesdk.util;

/**
 * A player's sex; the server writes it as "M", "F" or "".
 */
public enum MDKSexType {
	Unknown(""), Male("M"), Female("F");

	private final String flag;

	MDKSexType(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}

	public static MDKSexType fromFlag(String flag) {
		for (MDKSexType type : values()) {
			if (type.flag.equalsIgnoreCase(flag)) {
				return type;
			}
		}
		return Unknown;
	}
}
