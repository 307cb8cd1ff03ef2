package com.talvetra.gamesdk.utils;

/**
 * The device-id file's format: each character XOR the key, written as two hex digits, so a
 * 36-character id becomes 72 characters.
 */
public class Utils {

	public static String L1Encrypt(String plain, int key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < plain.length(); i++) {
			sb.append(String.format("%02x", (plain.charAt(i) ^ key) & 0xff));
		}
		return sb.toString();
	}

	/**
	 * A string that is not in this format (an id not yet written to the file) comes back as it is.
	 */
	public static String L1Decrypt(String cipher, int key) {
		if (cipher.length() % 2 != 0) {
			return cipher;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < cipher.length(); i += 2) {
				sb.append((char) (Integer.parseInt(cipher.substring(i, i + 2), 16) ^ key));
			}
		} catch (NumberFormatException e) {
			return cipher;
		}
		return sb.toString();
	}
}
