/*
 * Null-or-empty checks for strings and collections, plus random one-time request tickets.
 */
package com.talvetra.gamesdk.utils;

import java.util.Collection;
import java.util.UUID;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * A new one-time ticket for a request.
	 */
	public static String getStricket() {
		// A random UUID with its dashes removed, leaving 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
