/*
 * Writes failure records through a BugService. The table-name overload builds a new service for
 * each call, and the exception overload turns the exception into its printed stack trace. Both
 * then reach the overload that passes level, method, code and message to service.insert.
 */
package com.talvetra.gamesdk.db;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's log book: table_bug for failures, table_check for the steps a game's integration
 * passes through.
 */
public class DBManager {

	public static void insertDBbugLog(String table, int level, String method, String code, String message) {
		insertDBbugLog(new BugService(table), level, method, code, message);
	}

	public static void insertDBbugLog(BugService service, int level, String method, String code, String message) {
		service.insert(level, method, code, message);
	}

	public static void insertDBbugLog(BugService service, int level, String method, String code, Exception e) {
		service.insert(level, method, code, getStringFromException(e));
	}

	public static String getStringFromException(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
