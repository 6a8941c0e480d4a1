/*
 * Stand-in for the tracking service's collector (the event and error endpoints the tracking
 * library posts to; in the LOCAL phase unnamed/PhaseConfig points it at http://127.0.0.1:20080).
 * It has its own listener on that port: /event takes a batch {tdid, tcid, tsid, timestamp,
 * events: [...]}, deflated when its Content-Encoding says so, and answers with the delivery
 * settings the client reads (timestamp, flush size/interval/enabled, excludes); /error takes an
 * error report. A body that isn't a JSON object gets 400, as a collector answers corrupt data.
 * What arrives is kept in memory for a test to read.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;

public final class TrackingEndpoints {
	/** The port PhaseConfig's LOCAL server address names. */
	public static final int DEFAULT_PORT = 20080;

	private static HttpServer server;
	/** When this collector's settings were made; the client replaces its settings when it changes. */
	private static long settingsTimestamp;
	private static final List<JsonObject> events = new ArrayList<>();
	private static final List<JsonObject> errors = new ArrayList<>();

	private TrackingEndpoints() {
	}

	/** Starts the collector once; later calls return the port it already runs on. */
	public static synchronized int start(int port) throws IOException {
		if (server != null) {
			return server.getAddress().getPort();
		}
		settingsTimestamp = System.currentTimeMillis();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/event", exchange -> receive(exchange, events, settings()));
		server.createContext("/error", exchange -> receive(exchange, errors, "{}"));
		server.setExecutor(Executors.newSingleThreadExecutor());
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The event batches received so far, oldest first. */
	public static List<JsonObject> events() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	/** The error reports received so far, oldest first. */
	public static List<JsonObject> errors() {
		synchronized (errors) {
			return new ArrayList<>(errors);
		}
	}

	private static String settings() {
		JsonObject flush = new JsonObject();
		flush.addProperty("size", 1);
		flush.addProperty("interval", 0);
		flush.addProperty("enabled", true);
		JsonObject settings = new JsonObject();
		settings.addProperty("timestamp", settingsTimestamp);
		settings.add("flush", flush);
		settings.add("excludes", new JsonObject());
		return settings.toString();
	}

	private static void receive(HttpExchange exchange, List<JsonObject> into, String answer) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "{}");
				return;
			}
			byte[] body = read(exchange.getRequestBody());
			if ("deflate".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				body = read(new InflaterInputStream(new ByteArrayInputStream(body)));
			}
			JsonElement json;
			try {
				json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				json = null;
			}
			if (json == null || !json.isJsonObject()) {
				send(exchange, 400, "{}");
				return;
			}
			synchronized (into) {
				into.add(json.getAsJsonObject());
			}
			send(exchange, 200, answer);
		} finally {
			exchange.close();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
