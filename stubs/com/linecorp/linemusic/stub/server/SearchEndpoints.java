/*
 * Part of the stand-in backend (see StubServer): the search tabs (albums, artists, playlists,
 * playlists holding a matching track), page by page, and the logs that a search sends.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchEndpoints {
	private final Catalog catalog;

	SearchEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v3/search/title/album", r -> search(r, Catalog.matching(catalog.albums, "title", r.query.get("keyword")), catalog::album));
		StubServer.route("GET", "/v1/search/title/artist", r -> search(r, Catalog.matching(catalog.artists, "name", r.query.get("keyword")), catalog::artist));
		StubServer.route("GET", "/v1/search/title/playlist", r -> search(r, Catalog.matching(catalog.playlists, "title", r.query.get("keyword")), catalog::playlist));
		StubServer.route("GET", "/v1/search/title/playlistByTracks", this::playlistsByTracks);
		StubServer.route("GET", "/v3/search/recommendKeyword", this::recommendKeywords);
		StubServer.route("POST", "/v3/search/select", r -> true);
		StubServer.route("PUT", "/v1/search/access/score/increase/{0}/{1}", r -> true);
	}

	/**
	 * {searchResult: MoreList} of the matching ids. Order "a" (accuracy) puts the names that start
	 * with the keyword first, "l" (latest) the newest released first; "p" (popularity) keeps the
	 * catalog's order.
	 */
	private Object search(StubServer.Request request, List<String> ids, Catalog.Lookup lookup) throws StubServer.ApiError {
		final String order = request.query.get("order");
		final String keyword = request.query.containsKey("keyword") ? request.query.get("keyword").toLowerCase(Locale.ROOT) : "";
		final Map<String, Long> keys = new HashMap<>();
		for (String id : ids) {
			final JsonObject item = lookup.of(id);
			if ("a".equals(order)) {
				final String name = (item.has("title") ? item.get("title") : item.get("name")).getAsString();
				keys.put(id, name.toLowerCase(Locale.ROOT).startsWith(keyword) ? 0L : 1L);
			} else if ("l".equals(order)) {
				keys.put(id, item.has("released") ? -item.get("released").getAsLong() : 0L);
			} else {
				keys.put(id, 0L);
			}
		}
		Collections.sort(ids, (a, b) -> Long.compare(keys.get(a), keys.get(b)));
		final JsonObject result = new JsonObject();
		result.addProperty("sessionExpirationPeriodMillis", 600000L);
		result.add("searchResult", Catalog.page(ids, request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, lookup));
		return result;
	}

	/** SearchPlaylist: the playlists holding a track whose title holds the keyword, with those tracks' ids. */
	private Object playlistsByTracks(StubServer.Request request) throws StubServer.ApiError {
		final List<String> trackIds = Catalog.matching(catalog.tracks, "title", request.query.get("keyword"));
		final List<String> ids = new ArrayList<>();
		for (JsonObject playlist : catalog.playlists.values()) {
			for (JsonElement trackId : playlist.getAsJsonArray("trackIds")) {
				if (trackIds.contains(trackId.getAsString())) {
					ids.add(playlist.get("id").getAsString());
					break;
				}
			}
		}
		final JsonObject result = (JsonObject) search(request, ids, catalog::playlist);
		final JsonArray matched = new JsonArray();
		for (String id : trackIds) {
			matched.add(id);
		}
		result.add("trackIds", matched);
		return result;
	}

	/** The keywords offered before typing: the names of the artists of the ranking's first tracks. */
	private Object recommendKeywords(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject result = new JsonObject();
		result.add("recommendKeywordList", popularKeywords(catalog));
		return result;
	}

	static JsonArray popularKeywords(Catalog catalog) throws StubServer.ApiError {
		final JsonArray keywords = new JsonArray();
		for (String trackId : catalog.ranking.subList(0, Math.min(5, catalog.ranking.size()))) {
			final String name = catalog.track(trackId).getAsJsonArray("artistList").get(0).getAsJsonObject().get("name").getAsString();
			if (!keywords.contains(new com.google.gson.JsonPrimitive(name))) {
				keywords.add(name);
			}
		}
		return keywords;
	}
}
