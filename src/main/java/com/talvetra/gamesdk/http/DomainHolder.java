package com.talvetra.gamesdk.http;

/**
 * The API base (scheme, host and port) that requests go to.
 */
public class DomainHolder {
	public static String domain = RefereeService.DEFAULT_API_HOST;
}
