package com.dorviria.util;

import java.util.regex.Pattern;

/**
 * String helpers for the engine's request parameters.
 */
public class StringUtils {

	/**
	 * Splits s at every occurrence of sep, taken literally: "123,abc" with "," gives {"123", "abc"}.
	 */
	public static String[] str2Arr(String s, String sep) {
		return s.split(Pattern.quote(sep));
	}
}
