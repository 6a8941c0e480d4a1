/*
 * Part of the stand-in backend (see StubServer): the catalog from catalog.json, and the JSON
 * objects of its entities in the shapes that the app's model classes read.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Catalog {
	final Map<String, JsonObject> artists = new LinkedHashMap<>();
	final Map<String, JsonObject> albums = new LinkedHashMap<>();
	final Map<String, JsonObject> tracks = new LinkedHashMap<>();
	final Map<String, JsonObject> playlists = new LinkedHashMap<>();
	final Map<String, JsonObject> genres = new LinkedHashMap<>();
	final Map<String, JsonObject> topics = new LinkedHashMap<>();
	final List<String> ranking = new ArrayList<>();
	/** The owner of the catalog's playlists: the service's own account (Owner: id, name). */
	JsonObject playlistOwner;
	/** The coins a track costs. */
	int trackPrice;

	static Catalog load() {
		try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
			final JsonObject root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			final Catalog catalog = new Catalog();
			catalog.index(root.getAsJsonArray("artists"), catalog.artists);
			catalog.index(root.getAsJsonArray("albums"), catalog.albums);
			catalog.index(root.getAsJsonArray("playlists"), catalog.playlists);
			catalog.index(root.getAsJsonArray("genres"), catalog.genres);
			catalog.index(root.getAsJsonArray("topics"), catalog.topics);
			for (JsonObject album : catalog.albums.values()) {
				int no = 1;
				for (JsonElement track : album.getAsJsonArray("tracks")) {
					final JsonObject t = track.getAsJsonObject();
					t.addProperty("albumId", album.get("id").getAsString());
					t.addProperty("albumTrackNo", no++);
					catalog.tracks.put(t.get("id").getAsString(), t);
				}
			}
			catalog.playlistOwner = root.getAsJsonObject("playlistOwner");
			catalog.trackPrice = root.get("trackPrice").getAsInt();
			for (JsonElement id : root.getAsJsonArray("ranking")) {
				catalog.ranking.add(id.getAsString());
			}
			return catalog;
		} catch (Exception e) {
			throw new IllegalStateException("catalog.json can't be read", e);
		}
	}

	private void index(JsonArray items, Map<String, JsonObject> into) {
		for (JsonElement item : items) {
			into.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
		}
	}

	static JsonObject image(String id) {
		final JsonObject image = new JsonObject();
		image.addProperty("resourceType", "IMAGE");
		image.addProperty("dominantColor", String.format(Locale.US, "#%06X", id.hashCode() & 0x7F7F7F));
		image.addProperty("thumbnailUrl", StubServer.url("/image/" + ImageEndpoints.kindOf(id) + ".png"));
		return image;
	}

	JsonObject artist(String id) throws StubServer.ApiError {
		final JsonObject a = artists.get(id);
		if (a == null) {
			throw StubServer.ApiError.notFound("artist " + id);
		}
		final JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("name", a.get("name").getAsString());
		json.addProperty("description", a.get("description").getAsString());
		json.add("image", image(id));
		return json;
	}

	private JsonArray artistList(JsonArray ids) throws StubServer.ApiError {
		final JsonArray list = new JsonArray();
		for (JsonElement id : ids) {
			list.add(artist(id.getAsString()));
		}
		return list;
	}

	JsonObject album(String id) throws StubServer.ApiError {
		final JsonObject a = albums.get(id);
		if (a == null) {
			throw StubServer.ApiError.notFound("album " + id);
		}
		final JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("title", a.get("title").getAsString());
		json.addProperty("trackCount", a.getAsJsonArray("tracks").size());
		json.addProperty("released", a.get("released").getAsLong());
		if (a.has("stampEnd")) {
			// the last day of the album's mission stamp
			json.add("endDate", a.get("stampEnd"));
		}
		json.add("image", image(id));
		final JsonArray artistList = artistList(a.getAsJsonArray("artistIds"));
		json.add("artistList", artistList);
		final StringBuilder names = new StringBuilder();
		for (JsonElement artist : artistList) {
			names.append(names.length() > 0 ? ", " : "").append(artist.getAsJsonObject().get("name").getAsString());
		}
		json.addProperty("artistNames", names.toString());
		return json;
	}

	JsonObject track(String id) throws StubServer.ApiError {
		final JsonObject t = tracks.get(id);
		if (t == null) {
			throw StubServer.ApiError.notFound("track " + id);
		}
		final JsonObject album = albums.get(t.get("albumId").getAsString());
		final JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("title", t.get("title").getAsString());
		json.addProperty("albumTrackNo", t.get("albumTrackNo").getAsInt());
		json.addProperty("playTime", t.get("playTime").getAsInt());
		// every catalog track streams, and saves offline with a ticket ("b": streaming and download)
		json.addProperty("displayType", "b");
		// the coins a track costs (the catalog's one price for every track)
		json.addProperty("price", trackPrice);
		json.add("album", album(album.get("id").getAsString()));
		json.add("artistList", artistList(album.getAsJsonArray("artistIds")));
		return json;
	}

	JsonObject playlist(String id) throws StubServer.ApiError {
		final JsonObject p = playlists.get(id);
		if (p == null) {
			throw StubServer.ApiError.notFound("playlist " + id);
		}
		final JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("title", p.get("title").getAsString());
		json.addProperty("description", p.get("description").getAsString());
		json.addProperty("trackCount", p.getAsJsonArray("trackIds").size());
		json.addProperty("isPublic", true);
		// the catalog's playlists are the service's own (OwnerType OFFICIAL)
		json.addProperty("ownerType", "o");
		final JsonObject owner = playlistOwner.deepCopy();
		owner.add("image", image(owner.get("id").getAsString()));
		json.add("owner", owner);
		// a public playlist with tracks can be shared
		json.addProperty("shareable", p.getAsJsonArray("trackIds").size() > 0);
		json.add("image", image(id));
		final List<String> trackIds = new ArrayList<>();
		for (JsonElement trackId : p.getAsJsonArray("trackIds")) {
			trackIds.add(trackId.getAsString());
		}
		json.add("thumbnailList", thumbnailList(trackIds));
		return json;
	}

	/** A playlist's thumbnailList: the images of its tracks' albums, each once, at most four (Playlist). */
	JsonArray thumbnailList(List<String> trackIds) {
		final List<String> albumIds = new ArrayList<>();
		for (String trackId : trackIds) {
			final String albumId = tracks.get(trackId).get("albumId").getAsString();
			if (!albumIds.contains(albumId) && albumIds.size() < 4) {
				albumIds.add(albumId);
			}
		}
		final JsonArray list = new JsonArray();
		for (String albumId : albumIds) {
			list.add(image(albumId));
		}
		return list;
	}

	List<String> trackIdsOfArtist(String artistId) {
		final List<String> ids = new ArrayList<>();
		for (JsonObject t : tracks.values()) {
			for (JsonElement a : albums.get(t.get("albumId").getAsString()).getAsJsonArray("artistIds")) {
				if (a.getAsString().equals(artistId)) {
					ids.add(t.get("id").getAsString());
				}
			}
		}
		return ids;
	}

	/** Ids whose title or name holds the keyword, ignoring case. */
	static List<String> matching(Map<String, JsonObject> items, String field, String keyword) {
		final List<String> ids = new ArrayList<>();
		final String needle = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
		for (Map.Entry<String, JsonObject> e : items.entrySet()) {
			if (e.getValue().get(field).getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
				ids.add(e.getKey());
			}
		}
		return ids;
	}

	/** Builds one entity from an id. */
	interface Lookup {
		JsonObject of(String id) throws StubServer.ApiError;
	}

	/**
	 * A page of a MoreList: {hasMore, nextCursor, totalCount, displayCount, itemList}. The cursor
	 * is the index of the first item ("" or a missing cursor is the start).
	 */
	static JsonObject page(List<String> ids, String cursor, int size, Lookup lookup) throws StubServer.ApiError {
		int start;
		try {
			start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
		} catch (NumberFormatException e) {
			throw new StubServer.ApiError(400, "400", "bad cursor " + cursor);
		}
		start = Math.max(0, Math.min(start, ids.size()));
		final int end = Math.min(ids.size(), start + size);
		final JsonArray items = new JsonArray();
		for (String id : ids.subList(start, end)) {
			items.add(lookup.of(id));
		}
		final JsonObject list = new JsonObject();
		list.addProperty("hasMore", end < ids.size());
		list.addProperty("nextCursor", end < ids.size() ? String.valueOf(end) : null);
		list.addProperty("totalCount", ids.size());
		list.addProperty("displayCount", items.size());
		list.add("itemList", items);
		return list;
	}
}
