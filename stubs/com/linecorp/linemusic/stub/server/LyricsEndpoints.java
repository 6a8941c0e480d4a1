/*
 * Part of the stand-in backend (see StubServer): a track's lyrics, from the "lyrics" field that a
 * few tracks of catalog.json carry ({isSyncLyrics, lyrics}; synced lines start "[mm:ss:xx]").
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonObject;

final class LyricsEndpoints {
	private final Catalog catalog;

	LyricsEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v2/track/{0}/lyrics", this::lyrics);
	}

	/** Lyric: the track's lyrics; a track without any gets an empty text, which the player shows as "no lyrics". */
	private Object lyrics(StubServer.Request request) throws StubServer.ApiError {
		catalog.track(request.param(0));
		return of(catalog, request.param(0));
	}

	/** The track's {isSyncLyrics, lyrics}, with an empty text where the catalog has none. */
	static JsonObject of(Catalog catalog, String trackId) {
		final JsonObject lyrics = catalog.tracks.get(trackId).getAsJsonObject("lyrics");
		if (lyrics != null) {
			return lyrics.deepCopy();
		}
		final JsonObject none = new JsonObject();
		none.addProperty("isSyncLyrics", false);
		none.addProperty("lyrics", "");
		return none;
	}

	static boolean present(Catalog catalog, String trackId) {
		return !of(catalog, trackId).get("lyrics").getAsString().isEmpty();
	}
}
