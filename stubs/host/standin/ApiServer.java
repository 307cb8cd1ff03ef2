/*
 * STAND-IN for the game's API server (not part of this repo): a JDK HttpServer on 127.0.0.1 with
 * an ephemeral port. It loads its seed data (apps, users, friends, scores, notices, products,
 * wallets) from stubs/seed.json, keeps it as mutable state, and computes every answer from the
 * request and that state. Wire format: form-encoded POST in, {"ec":0,"em":"","data":{...}} out.
 * Each area registers its paths from its own *Routes class.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	/** One API path: returns the "data" object, or throws ApiError for a non-zero ec. */
	public interface Route {
		JSONObject handle(Request request) throws ApiError, JSONException;
	}

	public static class ApiError extends Exception {
		final int ec;

		public ApiError(int ec, String em) {
			super(em);
			this.ec = ec;
		}
	}

	public class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The player the request's token belongs to: 30001 for an unknown token. */
		public JSONObject user() throws ApiError {
			String userId = tokens.get(param("token"));
			if (userId == null) {
				throw new ApiError(30001, "token无效");
			}
			return ApiServer.this.user(userId);
		}
	}

	public final JSONObject seed;
	/** Issued token -> user id. */
	public final Map<String, String> tokens = new HashMap<>();
	/** Every request in arrival order, for reading back. */
	public final List<Request> requests = new ArrayList<>();
	private final Map<String, Route> routes = new HashMap<>();
	private final HttpServer server;

	public ApiServer() throws IOException, JSONException {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
		JSONArray users = seed.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.has("token")) {
				tokens.put(user.getString("token"), user.getString("userid"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		AuthRoutes.register(this);
		SocialRoutes.register(this);
		TradeRoutes.register(this);
	}

	/** Starts serving and points the SDK's API setting (mdk.api.host) at this server. */
	public static ApiServer start() throws IOException, JSONException {
		ApiServer api = new ApiServer();
		api.server.start();
		System.setProperty("mdk.api.host", api.url());
		return api;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** The seed user with this id: 30400 when there is none. */
	public JSONObject user(String userId) throws ApiError {
		JSONArray users = seed.optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user.optString("userid").equals(userId)) {
				return user;
			}
		}
		throw new ApiError(30400, "用户不存在");
	}

	/** Issues a new token for the user. */
	public String issueToken(String userId) {
		String token = "tk" + Long.toHexString(Double.doubleToLongBits(Math.random()));
		tokens.put(token, userId);
		return token;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		JSONObject answer = new JSONObject();
		try {
			Map<String, String> params = parse(readAll(exchange.getRequestBody()));
			Request request = new Request(path, params);
			synchronized (this) {
				requests.add(request);
				Route route = routes.get(path);
				if (route == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				try {
					JSONObject data = route.handle(request);
					answer.put("ec", 0).put("em", "").put("data", data == null ? new JSONObject() : data);
				} catch (ApiError e) {
					answer.put("ec", e.ec).put("em", e.getMessage()).put("data", new JSONObject());
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
