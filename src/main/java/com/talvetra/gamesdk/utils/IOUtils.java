package com.talvetra.gamesdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	/**
	 * Closes the stream if there is one, ignoring any failure.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
