/*
 * Stand-in for the app's backend servers (API, billing, notices...), which can't be had here: a
 * small HTTP server on this machine's loopback address. It serves the paths that the app's code
 * builds (io/http/api/ApiRaw), in the JSON shapes that the model classes parse, from a small
 * catalog (catalog.json beside this file) and per-user state kept in memory. Each part of the app
 * adds the endpoints its screens call in its own Endpoints class, registered in start().
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	/** The port that the manifest's meta-data points every host at. */
	public static final int DEFAULT_PORT = 18080;
	static final String TOKEN_PREFIX = "local.";

	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private static HttpServer server;
	private static Catalog catalog;
	private static Users users;
	private static final List<Route> routes = new ArrayList<>();

	private StubServer() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server once; later calls return the port it already runs on. */
	public static synchronized int start(int port) throws IOException {
		if (server != null) {
			return server.getAddress().getPort();
		}
		catalog = Catalog.load();
		users = new Users();
		routes.clear();
		final FamilyPlanEndpoints familyPlans = new FamilyPlanEndpoints(catalog, users);
		new StartEndpoints(catalog, users, familyPlans).register();
		new CatalogEndpoints(catalog, users).register();
		new BrowseEndpoints(catalog, users).register();
		new FavoriteEndpoints(catalog, users).register();
		new SearchEndpoints(catalog, users).register();
		new PlaylistEndpoints(catalog, users).register();
		new HistoryEndpoints(catalog, users).register();
		new TopicEndpoints(catalog, users).register();
		new HomeEndpoints(catalog, users).register();
		new PremiumEndpoints(catalog, users).register();
		new ImageEndpoints(catalog, users).register();
		new PlayInfoEndpoints(catalog, users).register();
		new ShopEndpoints(catalog, users).register();
		new PurchaseEndpoints(catalog, users).register();
		new NoticeEndpoints(catalog, users).register();
		new MyTasteEndpoints(catalog, users).register();
		new SettingsEndpoints(catalog, users).register();
		new LyricsEndpoints(catalog, users).register();
		new ShareEndpoints(catalog, users).register();
		new RecommendEndpoints(catalog, users).register();
		new NotificationEndpoints(catalog, users).register();
		new SocialEndpoints(catalog, users).register();
		new MelodyEndpoints(catalog, users).register();
		new LibraryEndpoints(catalog, users).register();
		new PurchaseEventEndpoints(catalog, users).register();
		familyPlans.register();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StubServer::dispatch);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		TrackingEndpoints.start(TrackingEndpoints.DEFAULT_PORT);
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			TrackingEndpoints.stop();
		}
	}

	/** An absolute URL of this server for a path of the API host (such as a stream the server serves). */
	static synchronized String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api" + path;
	}

	/** The user state of the stand-in, for a test that sets what a call would (a ticket, coins). */
	public static synchronized Users users() {
		return users;
	}

	/** One request: its path parameters, query, body and the signed-in user (null without a token). */
	public static final class Request {
		public final String method;
		public final List<String> pathParams;
		public final Map<String, String> query;
		public final String body;
		public final String userId;

		Request(String method, List<String> pathParams, Map<String, String> query, String body, String userId) {
			this.method = method;
			this.pathParams = pathParams;
			this.query = query;
			this.body = body;
			this.userId = userId;
		}

		public String param(int index) {
			return pathParams.get(index);
		}

		public int intQuery(String name, int fallback) {
			try {
				return Integer.parseInt(query.get(name));
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		/** The signed-in user's state; an answer of the app's error shape without a valid token. */
		public Users.State user() throws ApiError {
			if (userId == null) {
				throw new ApiError(401, "401", "no valid access token");
			}
			return users.of(userId);
		}
	}

	public interface Endpoint {
		/** The result object; it is sent as {"result": ...}. */
		Object handle(Request request) throws ApiError;
	}

	/** An answer sent as it is (a notice's JSON, a web page, a sound file), not as {"result": ...}. */
	public static final class Raw {
		final String contentType;
		final byte[] bytes;

		public Raw(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}

		public Raw(String contentType, String text) {
			this(contentType + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The app's error shape: {"error": {"timestamp", "errorCode", "errorMessage"}}. */
	public static final class ApiError extends Exception {
		private static final Map<String, String> NOT_FOUND = new HashMap<>();

		static {
			NOT_FOUND.put("album", "20404");
			NOT_FOUND.put("artist", "50404");
			NOT_FOUND.put("playlist", "60404");
			NOT_FOUND.put("track", "80404");
			NOT_FOUND.put("genre", "90404");
			NOT_FOUND.put("topic", "200001");
			NOT_FOUND.put("product", "59801");
		}

		final int status;
		final String code;

		public ApiError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}

		/** "kind id" not found, with the app's code for the kind (model/ErrorType), else the general "404". */
		public static ApiError notFound(String what) {
			final String code = NOT_FOUND.get(what.substring(0, Math.max(0, what.indexOf(' '))));
			return new ApiError(404, code != null ? code : "404", what + " not found");
		}
	}

	private static final class Route {
		final String method;
		final Pattern pattern;
		final Endpoint endpoint;

		Route(String method, Pattern pattern, Endpoint endpoint) {
			this.method = method;
			this.pattern = pattern;
			this.endpoint = endpoint;
		}
	}

	/** Registers a path template such as "/v1/album/{0}"; each {n} matches one path segment. */
	static synchronized void route(String method, String template, Endpoint endpoint) {
		final String regex = Pattern.quote(template).replaceAll("\\{\\d+\\}", "\\\\E([^/]+)\\\\Q");
		routes.add(new Route(method, Pattern.compile(regex), endpoint));
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		final String method = exchange.getRequestMethod();
		final String path = exchange.getRequestURI().getRawPath();
		int status = 200;
		final JsonObject reply = new JsonObject();
		Raw raw = null;
		Route route = null;
		try {
			route = find(method, stripPrefix(path));
			if (route == null) {
				throw new ApiError(404, "404", "no such path: " + method + " " + path);
			}
			final Matcher matcher = route.pattern.matcher(stripPrefix(path));
			matcher.matches();
			final List<String> params = new ArrayList<>();
			for (int i = 1; i <= matcher.groupCount(); i++) {
				params.add(URLDecoder.decode(matcher.group(i), "UTF-8"));
			}
			final Request request = new Request(method, params, parseQuery(exchange.getRequestURI().getRawQuery()),
					readBody(exchange.getRequestBody()), userOf(exchange.getRequestHeaders().getFirst("x-lct")));
			final Object result = route.endpoint.handle(request);
			if (result instanceof Raw) {
				raw = (Raw) result;
			} else {
				reply.add("result", GSON.toJsonTree(result));
			}
		} catch (ApiError e) {
			// The app reads the error shape only from a 2xx answer: its http client throws on any
			// other status, which the app takes for a network error (a path with no route is one).
			// The notice library tells errors by the status alone.
			status = route == null || path.startsWith("/notice/") ? e.status : 200;
			final JsonObject error = new JsonObject();
			error.addProperty("timestamp", System.currentTimeMillis());
			error.addProperty("errorCode", e.code);
			error.addProperty("errorMessage", e.getMessage());
			reply.add("error", error);
		} catch (RuntimeException e) {
			status = 400;
			final JsonObject error = new JsonObject();
			error.addProperty("timestamp", System.currentTimeMillis());
			error.addProperty("errorCode", "400");
			error.addProperty("errorMessage", String.valueOf(e));
			reply.add("error", error);
		}
		final byte[] bytes = raw != null ? raw.bytes : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", raw != null ? raw.contentType : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Each host of the manifest has its own first segment (/api, /billing...): the paths follow it. */
	private static String stripPrefix(String path) {
		final int next = path.indexOf('/', 1);
		return next > 0 ? path.substring(next) : path;
	}

	private static synchronized Route find(String method, String path) {
		for (Route route : routes) {
			if (route.method.equals(method) && route.pattern.matcher(path).matches()) {
				return route;
			}
		}
		return null;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		final Map<String, String> query = new HashMap<>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static String readBody(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The sign-in stand-in's tokens read "local.<userId>.<issued millis>". */
	static String userOf(String token) {
		if (token == null || !token.startsWith(TOKEN_PREFIX)) {
			return null;
		}
		final int end = token.lastIndexOf('.');
		return end > TOKEN_PREFIX.length() ? token.substring(TOKEN_PREFIX.length(), end) : null;
	}
}
