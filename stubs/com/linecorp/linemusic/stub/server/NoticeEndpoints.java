/*
 * Part of the stand-in backend (see StubServer): the notice server the notice library
 * (jp.quatenex.common.android.notice) talks to, under /notice (the manifest's
 * jp.quatenex.common.android.notice.HOST). Its API answers plain JSON, not the app's
 * {"result": ...} envelope: a board's new-document count, the app's release info, the
 * notifications, a board document; its web pages are the boards the notice screen shows.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NoticeEndpoints {
	private static final Pattern NEW_COUNT = Pattern.compile("/notice/v1/[^/]+/android/([^/]+)/newcount");
	private static final Pattern APP_INFO = Pattern.compile("/notice/v1/[^/]+/android/appinfo");
	private static final Pattern NOTIFICATION = Pattern.compile("/notice/v1/[^/]+/android/notification");
	private static final Pattern DOCUMENT = Pattern.compile("/notice/v1/[^/]+/android/([^/]+)/document/([^/]+)");
	private static final Pattern WEB = Pattern.compile("/notice/web/[^/]+/android/([^/]+)(?:/document/([^/]+))?");

	/** When the stand-in's boards were last posted to; a client that read them later has nothing new. */
	private static final long POSTED = System.currentTimeMillis();

	private NoticeEndpoints() {
	}

	/** Adds the notice server's paths to the stand-in server. */
	public static void register(HttpServer server) {
		server.createContext("/notice/", NoticeEndpoints::dispatch);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			final String path = exchange.getRequestURI().getPath();
			final String query = exchange.getRequestURI().getQuery();
			Matcher matcher;
			if ((matcher = NEW_COUNT.matcher(path)).matches()) {
				final JsonObject count = new JsonObject();
				count.addProperty("newCount", since(query) < POSTED ? 1 : 0);
				send(exchange, 200, "application/json", count.toString());
			} else if (APP_INFO.matcher(path).matches()) {
				final JsonObject info = new JsonObject();
				info.addProperty("version", "3.10.0");
				info.addProperty("versionCode", "31000");
				info.addProperty("marketAppLink", "market://details?id=jp.linecorp.linemusic.android");
				send(exchange, 200, "application/json", info.toString());
			} else if (NOTIFICATION.matcher(path).matches()) {
				final JsonObject notifications = new JsonObject();
				notifications.add("notifications", new JsonArray());
				send(exchange, 200, "application/json", notifications.toString());
			} else if ((matcher = DOCUMENT.matcher(path)).matches()) {
				final JsonObject document = new JsonObject();
				document.addProperty("category", matcher.group(1));
				document.addProperty("id", matcher.group(2));
				document.addProperty("title", matcher.group(2));
				document.addProperty("content", "The " + matcher.group(2) + " document of the " + matcher.group(1) + " board.");
				send(exchange, 200, "application/json", document.toString());
			} else if ((matcher = WEB.matcher(path)).matches()) {
				final String title = matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
				send(exchange, 200, "text/html", "<html><body><h1>" + title + "</h1><p>No posts on the "
						+ matcher.group(1) + " board yet.</p></body></html>");
			} else {
				send(exchange, 404, "application/json", "{}");
			}
		} finally {
			exchange.close();
		}
	}

	/** The "since" query value, 0 when absent. */
	private static long since(String query) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("since=")) {
					try {
						return Long.parseLong(pair.substring("since=".length()));
					} catch (NumberFormatException e) {
						return 0L;
					}
				}
			}
		}
		return 0L;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
