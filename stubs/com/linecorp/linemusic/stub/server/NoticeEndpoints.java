/*
 * Part of the stand-in backend (see StubServer): the notice server that the notice library
 * (jp.quatenex.common.android.notice) asks through its HOST meta-data: notifications, a board's
 * count of new documents, the app's latest version, a board's documents as JSON and the board and
 * terms pages that its web view shows. The answers are the notice library's own JSON, not
 * {"result": ...}, built from the small set of documents below.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class NoticeEndpoints {
	/** The app's version in the manifest: the latest there is, so no update is offered. */
	private static final String LATEST_VERSION = "3.10.0";
	private static final String LATEST_VERSION_CODE = "73";
	/** The documents: {board, id, created millis, notification type or null, title, body}. */
	private static final String[][] DOCUMENTS = {
			{"notice", "1", "1500000000000", "page", "Welcome", "The local catalog holds a few albums to try the app with."},
			{"notice", "2", "1510000000000", "banner", "New albums", "New albums were added to the catalog."},
			{"help", "3", "1500000000000", null, "Playing music", "Tap a track to play it."},
			{"help", "4", "1500000000000", null, "Playlists", "Make a playlist from the menu of a track."},
			{"terms", "5", "1500000000000", null, "Terms of use", "Use the app as a local demo."},
	};
	/** The terms board's pages that the app opens by the manifest's names (lan_board_*): {name, title, body}. */
	private static final String[][] TERMS = {
			{"terms", "Terms of use", "Use the app as a local demo."},
			{"privacy", "Privacy policy", "The local demo keeps what you do in the app and its stand-in server only."},
			{"openlicense", "Open source licenses", "The app uses the Android support library, ExoPlayer, Glide and Gson under the Apache License 2.0."},
			{"commerce", "Legal notice for sales", "The local demo sells nothing: its shop answers every purchase unpaid."},
			{"money", "Legal notice for prepaid payment", "The local demo's coins are not sold: its shop answers every purchase unpaid."},
	};

	NoticeEndpoints(Catalog catalog, Users users) {
	}

	void register() {
		StubServer.route("GET", "/v1/{0}/android/notification", this::notifications);
		StubServer.route("GET", "/v1/{0}/android/appinfo", this::appInfo);
		StubServer.route("GET", "/v1/{0}/android/{1}/newcount", this::newCount);
		StubServer.route("GET", "/v1/{0}/android/{1}/document/{2}", r -> json(document(r.param(1), r.param(2))));
		StubServer.route("GET", "/web/{0}/android/{1}", r -> boardPage(r.param(1)));
		StubServer.route("GET", "/web/{0}/android/terms/document/{1}", r -> termsPage(r.param(1)));
		StubServer.route("GET", "/web/{0}/android/{1}/document/{2}", r -> documentPage(document(r.param(1), r.param(2))));
		StubServer.route("GET", "/web/{0}/android/terms/{1}", r -> documentPage(document("terms", firstOf("terms"))));
	}

	/** {notifications: [{id, type, title, body}]}: the documents that are notifications. */
	private Object notifications(StubServer.Request request) {
		final JsonArray list = new JsonArray();
		for (String[] document : DOCUMENTS) {
			if (document[3] != null) {
				final JsonObject notification = toJson(document);
				notification.addProperty("type", document[3]);
				list.add(notification);
			}
		}
		final JsonObject result = new JsonObject();
		result.add("notifications", list);
		return json(result);
	}

	/** {newCount}: the board's documents made after "since" (millis). */
	private Object newCount(StubServer.Request request) throws StubServer.ApiError {
		final long since = Long.parseLong(request.query.containsKey("since") ? request.query.get("since") : "0");
		firstOf(request.param(1));
		int count = 0;
		for (String[] document : DOCUMENTS) {
			if (document[0].equals(request.param(1)) && Long.parseLong(document[2]) > since) {
				count++;
			}
		}
		final JsonObject result = new JsonObject();
		result.addProperty("newCount", count);
		return json(result);
	}

	/** {version, versionCode, marketAppLink}: the latest version and the store page of the app id. */
	private Object appInfo(StubServer.Request request) {
		final JsonObject result = new JsonObject();
		result.addProperty("version", LATEST_VERSION);
		result.addProperty("versionCode", LATEST_VERSION_CODE);
		result.addProperty("marketAppLink", "market://details?id=" + request.param(0));
		return json(result);
	}

	private static String firstOf(String board) throws StubServer.ApiError {
		for (String[] document : DOCUMENTS) {
			if (document[0].equals(board)) {
				return document[1];
			}
		}
		throw StubServer.ApiError.notFound("board " + board);
	}

	private static JsonObject document(String board, String id) throws StubServer.ApiError {
		for (String[] document : DOCUMENTS) {
			if (document[0].equals(board) && document[1].equals(id)) {
				return toJson(document);
			}
		}
		throw StubServer.ApiError.notFound("document " + id + " of " + board);
	}

	private static JsonObject toJson(String[] document) {
		final JsonObject json = new JsonObject();
		json.addProperty("id", Long.parseLong(document[1]));
		json.addProperty("category", document[0]);
		json.addProperty("created", Long.parseLong(document[2]));
		json.addProperty("title", document[4]);
		json.addProperty("body", document[5]);
		return json;
	}

	/** The board's page: a link to each of its documents, newest first. */
	private static Object boardPage(String board) throws StubServer.ApiError {
		firstOf(board);
		final StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(board)).append("</h1><ul>");
		for (int i = DOCUMENTS.length - 1; i >= 0; i--) {
			if (DOCUMENTS[i][0].equals(board)) {
				html.append("<li><a href=\"").append(board).append("/document/").append(DOCUMENTS[i][1]).append("\">").append(escape(DOCUMENTS[i][4])).append("</a></li>");
			}
		}
		return new StubServer.Raw("text/html", html.append("</ul></body></html>").toString());
	}

	private static Object termsPage(String name) throws StubServer.ApiError {
		for (String[] page : TERMS) {
			if (page[0].equals(name)) {
				return new StubServer.Raw("text/html", "<html><body><h1>" + escape(page[1]) + "</h1><p>" + escape(page[2]) + "</p></body></html>");
			}
		}
		throw StubServer.ApiError.notFound("terms " + name);
	}

	private static Object documentPage(JsonObject document) {
		return new StubServer.Raw("text/html", "<html><body><h1>" + escape(document.get("title").getAsString()) + "</h1><p>"
				+ escape(document.get("body").getAsString()) + "</p></body></html>");
	}

	private static Object json(JsonObject json) {
		return new StubServer.Raw("application/json", StubServer.GSON.toJson(json));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
