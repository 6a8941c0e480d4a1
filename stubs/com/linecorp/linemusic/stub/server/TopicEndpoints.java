/*
 * Part of the stand-in backend (see StubServer): the lists of a topic page (its albums, their
 * artists and the playlists holding their tracks; BrowseEndpoints serves the topics themselves),
 * the album ranking and new albums.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class TopicEndpoints {
	private final Catalog catalog;

	TopicEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v3/top/topic/{0}/album", r -> topic(catalog, r.param(0)).get("albumList"));
		StubServer.route("GET", "/v3/top/topic/{0}/artist", r -> topic(catalog, r.param(0)).get("artistList"));
		StubServer.route("GET", "/v3/top/topic/{0}/playlist", r -> topic(catalog, r.param(0)).get("playlistList"));
		StubServer.route("GET", "/v3/lineranking/album/{0}", this::albumRank);
		StubServer.route("GET", "/v2/top/trend/newAlbum", r -> Catalog.page(newestAlbums(), r.query.get("cursor"),
				CatalogEndpoints.PAGE_SIZE, catalog::album));
	}

	/** The topic's albums, their artists and the catalog playlists holding one of their tracks. */
	static JsonObject topic(Catalog catalog, String id) throws StubServer.ApiError {
		final JsonObject t = catalog.topics.get(id);
		if (t == null) {
			throw StubServer.ApiError.notFound("topic " + id);
		}
		final List<String> albumIds = new ArrayList<>();
		final Set<String> artistIds = new LinkedHashSet<>();
		final Set<String> trackIds = new LinkedHashSet<>();
		for (JsonElement albumId : t.getAsJsonArray("albumIds")) {
			final JsonObject album = catalog.albums.get(albumId.getAsString());
			albumIds.add(albumId.getAsString());
			for (JsonElement artistId : album.getAsJsonArray("artistIds")) {
				artistIds.add(artistId.getAsString());
			}
			for (JsonElement track : album.getAsJsonArray("tracks")) {
				trackIds.add(track.getAsJsonObject().get("id").getAsString());
			}
		}
		final List<String> playlistIds = new ArrayList<>();
		for (JsonObject playlist : catalog.playlists.values()) {
			for (JsonElement trackId : playlist.getAsJsonArray("trackIds")) {
				if (trackIds.contains(trackId.getAsString())) {
					playlistIds.add(playlist.get("id").getAsString());
					break;
				}
			}
		}
		final JsonObject topic = new JsonObject();
		topic.add("albumList", Catalog.page(albumIds, null, CatalogEndpoints.PAGE_SIZE, albumId -> entry("album", catalog.album(albumId), catalog.albums.get(albumId))));
		topic.add("artistList", Catalog.page(new ArrayList<>(artistIds), null, CatalogEndpoints.PAGE_SIZE,
				artistId -> entry("artist", catalog.artist(artistId), catalog.artists.get(artistId))));
		topic.add("playlistList", Catalog.page(playlistIds, null, CatalogEndpoints.PAGE_SIZE,
				playlistId -> entry("playlist", catalog.playlist(playlistId), catalog.playlists.get(playlistId))));
		return topic;
	}

	/** TopicEndAlbum, TopicEndArtist, TopicEndPlaylist: the item and a line about it (its description in the catalog). */
	private static JsonObject entry(String field, JsonObject item, JsonObject source) {
		final JsonObject entry = new JsonObject();
		entry.add("description", source.get("description"));
		entry.add(field, item);
		return entry;
	}

	/** AlbumRank: the albums in the order of their best track in the ranking; D and W rotate it as the track ranking does. */
	private Object albumRank(StubServer.Request request) throws StubServer.ApiError {
		// the album tabs send r, d and w (AlbumRankTabModelViewController)
		final String period = request.param(0).toUpperCase(java.util.Locale.ROOT);
		final int shift = "R".equals(period) ? 0 : "D".equals(period) ? 1 : "W".equals(period) ? 7 : -1;
		if (shift < 0) {
			throw new StubServer.ApiError(400, "400", "unknown ranking " + request.param(0));
		}
		final Set<String> ranked = new LinkedHashSet<>();
		for (String trackId : catalog.ranking) {
			ranked.add(catalog.tracks.get(trackId).get("albumId").getAsString());
		}
		final List<String> ids = new ArrayList<>(ranked);
		java.util.Collections.rotate(ids, -Math.min(shift, ids.size()));
		final JsonArray albums = new JsonArray();
		for (String id : ids) {
			albums.add(catalog.album(id));
		}
		final JsonObject rank = new JsonObject();
		rank.addProperty("title", "Top 100 albums");
		rank.add("image", Catalog.image("album-rank-" + period));
		rank.add("lineRankList", albums);
		return rank;
	}

	private List<String> newestAlbums() {
		final List<String> albums = new ArrayList<>(catalog.albums.keySet());
		albums.sort((a, b) -> Long.compare(catalog.albums.get(b).get("released").getAsLong(),
				catalog.albums.get(a).get("released").getAsLong()));
		return albums;
	}
}
