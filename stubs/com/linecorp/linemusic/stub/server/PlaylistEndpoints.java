/*
 * Part of the stand-in backend (see StubServer): playlist pages, the signed-in user's own
 * playlists (a new id, create, append tracks, the lists of the My Music tab), the playlists of a
 * genre and of an artist.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class PlaylistEndpoints {
	private static final String PLAYLIST_NOT_FOUND = "60404";
	private final Catalog catalog;
	private final AtomicInteger nextId = new AtomicInteger(1);

	PlaylistEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v3/playlist/{0}", this::playlistEnd);
		StubServer.route("GET", "/v1/user/playlist/generateId", this::generateId);
		StubServer.route("POST", "/v3/user/playlist/new", this::create);
		StubServer.route("PUT", "/v1/user/playlist/{0}/appendTrack", this::append);
		StubServer.route("PUT", "/v3/user/playlist/{0}/appendTrack/public", this::append);
		StubServer.route("GET", "/v3/user/playlist/list", r -> userPlaylists(r, false));
		StubServer.route("GET", "/v3/user/myPublicPlaylist", r -> userPlaylists(r, true));
		StubServer.route("GET", "/v2/user/shareablePlaylist", r -> userPlaylists(r, true));
		StubServer.route("GET", "/v1/genre/{0}/popularPlaylist", this::genrePlaylists);
		StubServer.route("GET", "/v3/artist/{0}/playlist", this::artistPlaylists);
	}

	/** PlaylistEnd: the playlist (the user's own or the catalog's), its tracks and the other catalog playlists. */
	private Object playlistEnd(StubServer.Request request) throws StubServer.ApiError {
		final String id = request.param(0);
		final Users.State user = request.userId == null ? null : request.user();
		final List<String> trackIds = new ArrayList<>();
		final JsonObject end;
		if (user != null && user.playlists.containsKey(id)) {
			synchronized (user) {
				trackIds.addAll(user.playlists.get(id));
				end = ownPlaylist(user, id);
			}
		} else if (catalog.playlists.containsKey(id)) {
			end = catalog.playlist(id);
			for (JsonElement trackId : catalog.playlists.get(id).getAsJsonArray("trackIds")) {
				trackIds.add(trackId.getAsString());
			}
		} else {
			throw new StubServer.ApiError(404, PLAYLIST_NOT_FOUND, "playlist " + id + " not found");
		}
		final JsonArray tracks = new JsonArray();
		for (String trackId : trackIds) {
			final JsonObject wrap = new JsonObject();
			wrap.addProperty("id", trackId);
			wrap.add("track", catalog.track(trackId));
			tracks.add(wrap);
		}
		end.add("trackList", tracks);
		end.addProperty("subscribable", !end.has("mine"));
		end.addProperty("subscribed", false);
		final List<String> others = new ArrayList<>(catalog.playlists.keySet());
		others.remove(id);
		end.add("recommendationPlaylistList", Catalog.page(others, null, 5, catalog::playlist));
		return end;
	}

	/** PlaylistGenerateId: an id no playlist has yet. */
	private Object generateId(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject result = new JsonObject();
		result.addProperty("playlistId", "up-" + request.user().userId + "-" + nextId.getAndIncrement());
		return result;
	}

	/** Body {id, title, description, public, trackEntityIdList: [{id}]}: a new playlist of the user; PlaylistModified. */
	private Object create(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject body = StubServer.GSON.fromJson(request.body, JsonObject.class);
		final String id = body.has("id") && !body.get("id").isJsonNull()
				? body.get("id").getAsString() : "up-" + user.userId + "-" + nextId.getAndIncrement();
		final JsonObject info = new JsonObject();
		info.addProperty("id", id);
		info.addProperty("title", body.get("title").getAsString());
		info.addProperty("description", body.has("description") && !body.get("description").isJsonNull() ? body.get("description").getAsString() : "");
		info.addProperty("isPublic", body.has("public") && body.get("public").getAsBoolean());
		info.addProperty("created", System.currentTimeMillis());
		synchronized (user) {
			if (user.playlists.containsKey(id)) {
				throw new StubServer.ApiError(400, "400", "playlist " + id + " already exists");
			}
			user.playlists.put(id, new ArrayList<String>());
			user.playlistInfo.put(id, info);
			return addTracks(user.playlists.get(id), body.has("trackEntityIdList") ? body.getAsJsonArray("trackEntityIdList") : new JsonArray());
		}
	}

	/** Body [{id}...]: the tracks appended to the user's playlist; PlaylistModified. */
	private Object append(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonArray body = StubServer.GSON.fromJson(request.body, JsonArray.class);
		synchronized (user) {
			final List<String> trackIds = user.playlists.get(request.param(0));
			if (trackIds == null) {
				throw new StubServer.ApiError(404, PLAYLIST_NOT_FOUND, "playlist " + request.param(0) + " not found");
			}
			return addTracks(trackIds, body);
		}
	}

	/** PlaylistModified: the tracks of the catalog are added, the others counted as not added. */
	private JsonObject addTracks(List<String> into, JsonArray tracks) {
		int notAdded = 0;
		for (JsonElement track : tracks) {
			final String trackId = track.getAsJsonObject().get("id").getAsString();
			if (catalog.tracks.containsKey(trackId)) {
				into.add(trackId);
			} else {
				notAdded++;
			}
		}
		final JsonObject modified = new JsonObject();
		modified.addProperty("totalCount", into.size());
		modified.addProperty("notAddedCount", notAdded);
		return modified;
	}

	/** MoreList<Playlist> of the user's playlists, newest first (order "title" sorts by title); onlyPublic keeps the public ones. */
	private Object userPlaylists(StubServer.Request request, boolean onlyPublic) throws StubServer.ApiError {
		final Users.State user = request.user();
		final List<String> ids = new ArrayList<>();
		synchronized (user) {
			for (JsonObject info : user.playlistInfo.values()) {
				if (!onlyPublic || info.get("isPublic").getAsBoolean()) {
					ids.add(0, info.get("id").getAsString());
				}
			}
		}
		if ("title".equalsIgnoreCase(request.query.get("order"))) {
			Collections.sort(ids, (a, b) -> user.playlistInfo.get(a).get("title").getAsString()
					.compareToIgnoreCase(user.playlistInfo.get(b).get("title").getAsString()));
		}
		return Catalog.page(ids, request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, id -> {
			synchronized (user) {
				return ownPlaylist(user, id);
			}
		});
	}

	/** GenrePopularPlaylist: the genre and its playlists page by page. */
	private Object genrePlaylists(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject genre = catalog.genres.get(request.param(0));
		if (genre == null) {
			throw StubServer.ApiError.notFound("genre " + request.param(0));
		}
		final List<String> ids = new ArrayList<>();
		for (JsonElement id : genre.getAsJsonArray("playlistIds")) {
			ids.add(id.getAsString());
		}
		final JsonObject json = new JsonObject();
		json.addProperty("id", request.param(0));
		json.addProperty("name", genre.get("name").getAsString());
		json.addProperty("type", "GENRE");
		json.add("image", Catalog.image(request.param(0)));
		final JsonObject result = new JsonObject();
		result.add("genre", json);
		result.add("moreList", Catalog.page(ids, request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, catalog::playlist));
		return result;
	}

	/** MoreList<Playlist>: the catalog playlists holding a track of the artist. */
	private Object artistPlaylists(StubServer.Request request) throws StubServer.ApiError {
		catalog.artist(request.param(0));
		final List<String> trackIds = catalog.trackIdsOfArtist(request.param(0));
		final List<String> ids = new ArrayList<>();
		for (JsonObject playlist : catalog.playlists.values()) {
			for (JsonElement trackId : playlist.getAsJsonArray("trackIds")) {
				if (trackIds.contains(trackId.getAsString())) {
					ids.add(playlist.get("id").getAsString());
					break;
				}
			}
		}
		return Catalog.page(ids, request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, catalog::playlist);
	}

	/** A playlist of the user in the Playlist shape. */
	private static JsonObject ownPlaylist(Users.State user, String id) {
		final JsonObject json = user.playlistInfo.get(id).deepCopy();
		json.addProperty("trackCount", user.playlists.get(id).size());
		json.addProperty("mine", true);
		json.add("image", Catalog.image(id));
		final JsonObject owner = new JsonObject();
		owner.addProperty("id", user.userId);
		owner.addProperty("name", "Local User");
		json.add("owner", owner);
		return json;
	}
}
