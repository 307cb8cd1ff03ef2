/*
 * Sends form-encoded POSTs and checks the server's answer. doPost encodes the parameter map as
 * UTF-8 and posts it with 15-second connect and read timeouts, then reads and parses the body. It
 * returns the raw body only when "ec" is 0. doPostWithToken adds the default authentication's
 * token and appid before calling doPost. Every failure surfaces as an MDKException: a timeout,
 * another I/O error, a non-200 status, unparseable JSON, or the server's own ec and em.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form-encoded requests to the API server. An answer is {"ec":0,"em":"","data":{...}};
 * a non-zero ec becomes an MDKException with that code and message.
 */
public class BaseAPI {
	/**
	 * The base every subclass puts in front of its paths; it is static and reassignable, so
	 * RefereeService.initApiHosts can repoint all requests at once.
	 */
	protected static String GAMEAPIURL = DomainHolder.domain;
	private static final int TIMEOUT = 15000;

	protected Log4Android log = new Log4Android(getClass().getSimpleName());

	protected String doPost(String url, Map<String, String> params) throws MDKException {
		String body;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// MDKException is not an IOException, so this passes through the catches below
				// unchanged and keeps its status code.
				throw new MDKException(MDKError.CLIENT_HTTP_STATUSERROR, MDKError.EMSG_HTTP_STATUSERROR);
			}
			body = read(conn.getInputStream());
		} catch (SocketTimeoutException e) {
			throw new MDKException(MDKError.CLIENT_TIMEOUT, MDKError.EMSG_REQUEST_TIMEOUT, e);
		} catch (IOException e) {
			throw new MDKException(MDKError.CLIENT_NETWORK_UNFIND, MDKError.EMSG_NETWORK_UNAVAILABLE, e);
		}
		JSONObject json;
		try {
			json = new JSONObject(body);
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, MDKError.EMSG_JSON, e);
		}
		// A body with no "ec" falls back to SERVER_OTHER and is treated as a failure, never as
		// success.
		int ec = json.optInt("ec", MDKError.SERVER_OTHER);
		if (ec != 0) {
			throw new MDKException(ec, json.optString("em"));
		}
		return body;
	}

	protected String doPostWithToken(String url, Map<String, String> params) throws MDKException {
		// These puts change the caller's own map, so a map reused across calls keeps the token and
		// appid keys.
		params.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
		params.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		return doPost(url, params);
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value is sent as an empty string, e.g. {a=null} encodes to "a=". Pairs follow
			// the map's iteration order.
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
