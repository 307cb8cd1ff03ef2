package com.talvetra.gamesdk.util;

/**
 * A player's star sign; the flag is what the server writes (0 when unknown).
 */
public enum MDKConstellationType {
	Unknown, Aries, Taurus, Gemini, Cancer, Leo, Virgo, Libra, Scorpio, Sagittarius, Capricorn, Aquarius, Pisces;

	public int getFlag() {
		return ordinal();
	}

	public static MDKConstellationType fromFlag(int flag) {
		return flag > 0 && flag < values().length ? values()[flag] : Unknown;
	}
}
