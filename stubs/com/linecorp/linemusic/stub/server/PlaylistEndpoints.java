/*
 * Part of the stand-in backend (see StubServer): playlist pages, the signed-in user's own
 * playlists (a new id, create, append tracks, edit, delete, the lists of the My Music tab and their
 * order), subscriptions to catalog playlists, the playlists of a genre and of an artist.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class PlaylistEndpoints {
	private static final String PLAYLIST_NOT_FOUND = "60404";
	private final Catalog catalog;
	private final Users users;
	private final AtomicInteger nextId = new AtomicInteger(1);

	PlaylistEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
		this.users = users;
	}

	void register() {
		StubServer.route("GET", "/v3/playlist/{0}", this::playlistEnd);
		StubServer.route("GET", "/v1/user/playlist/generateId", this::generateId);
		StubServer.route("POST", "/v3/user/playlist/new", this::create);
		StubServer.route("PUT", "/v1/user/playlist/{0}/appendTrack", this::append);
		StubServer.route("PUT", "/v3/user/playlist/{0}/appendTrack/public", this::append);
		StubServer.route("PUT", "/v3/user/playlist/{0}", this::modify);
		StubServer.route("POST", "/v3/playlist/{0}/public", this::setPublic);
		StubServer.route("POST", "/v2/subscribe/playlist/{0}", this::subscribe);
		StubServer.route("DELETE", "/v1/subscribe/playlist/{0}", this::unsubscribe);
		StubServer.route("PUT", "/v3/subscribe/playlist/delete", r -> keepOrDelete(r, true));
		StubServer.route("POST", "/v3/user/playlist/list", r -> keepOrDelete(r, false));
		StubServer.route("GET", "/v3/user/playlist/list", r -> userPlaylists(r, false));
		StubServer.route("GET", "/v3/user/myPublicPlaylist", r -> userPlaylists(r, true));
		StubServer.route("GET", "/v3/user/myPlaylist", this::myPlaylists);
		StubServer.route("GET", "/v2/user/shareablePlaylist", r -> userPlaylists(r, true));
		StubServer.route("GET", "/v1/genre/{0}/popularPlaylist", this::genrePlaylists);
		StubServer.route("GET", "/v3/artist/{0}/playlist", this::artistPlaylists);
	}

	/** PlaylistEnd: the playlist (the user's own or the catalog's), its tracks and, beside a catalog playlist, the other catalog playlists. */
	private Object playlistEnd(StubServer.Request request) throws StubServer.ApiError {
		final String id = request.param(0);
		final Users.State user = request.userId == null ? null : request.user();
		final List<String> trackIds = new ArrayList<>();
		final JsonObject end;
		if (user != null && user.madeForUser.containsKey(id)) {
			return user.madeForUser.get(id);
		} else if (user != null && user.playlists.containsKey(id)) {
			synchronized (user) {
				trackIds.addAll(user.playlists.get(id));
				end = ownPlaylist(user, id);
			}
		} else if (catalog.playlists.containsKey(id)) {
			end = catalog.playlist(id);
			// the users whose favourites hold the playlist
			end.addProperty("subscriberCount", users.count(state -> state.subscribedPlaylists.contains(id)));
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
		end.addProperty("subscribed", user != null && user.subscribedPlaylists.contains(id));
		if (!end.has("mine")) {
			final List<String> others = new ArrayList<>(catalog.playlists.keySet());
			others.remove(id);
			end.add("recommendationPlaylistList", Catalog.page(others, null, 5, catalog::playlist));
		}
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

	/**
	 * Body {id, title, description, public, playlistTrackList: [{id}]}: the user's playlist takes the
	 * title, description and public flag, and the track list (when sent) in its order, which is how
	 * tracks are reordered and removed; PlaylistModified.
	 */
	private Object modify(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject body = StubServer.GSON.fromJson(request.body, JsonObject.class);
		synchronized (user) {
			final List<String> trackIds = user.playlists.get(request.param(0));
			if (trackIds == null) {
				throw new StubServer.ApiError(404, PLAYLIST_NOT_FOUND, "playlist " + request.param(0) + " not found");
			}
			final JsonObject info = user.playlistInfo.get(request.param(0));
			if (body.has("title") && !body.get("title").isJsonNull()) {
				info.addProperty("title", body.get("title").getAsString());
			}
			if (body.has("description") && !body.get("description").isJsonNull()) {
				info.addProperty("description", body.get("description").getAsString());
			}
			if (body.has("public")) {
				info.addProperty("isPublic", body.get("public").getAsBoolean());
			}
			if (!body.has("playlistTrackList")) {
				return addTracks(trackIds, new JsonArray());
			}
			trackIds.clear();
			return addTracks(trackIds, body.getAsJsonArray("playlistTrackList"));
		}
	}

	/** Body {isPublic}: the user's playlist made public or secret; Success {success}. */
	private Object setPublic(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject body = StubServer.GSON.fromJson(request.body, JsonObject.class);
		synchronized (user) {
			final JsonObject info = user.playlistInfo.get(request.param(0));
			if (info == null) {
				throw new StubServer.ApiError(404, PLAYLIST_NOT_FOUND, "playlist " + request.param(0) + " not found");
			}
			info.addProperty("isPublic", body.get("isPublic").getAsBoolean());
		}
		final JsonObject result = new JsonObject();
		result.addProperty("success", true);
		return result;
	}

	/** Subscribes the user to a catalog playlist: Favorite {success, eventTrigger}. */
	private Object subscribe(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		catalogPlaylist(request.param(0));
		synchronized (user) {
			user.subscribedPlaylists.add(request.param(0));
		}
		final JsonObject result = new JsonObject();
		result.addProperty("success", true);
		result.addProperty("eventTrigger", false);
		return result;
	}

	private Object unsubscribe(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		catalogPlaylist(request.param(0));
		synchronized (user) {
			user.subscribedPlaylists.remove(request.param(0));
		}
		return true;
	}

	private void catalogPlaylist(String id) throws StubServer.ApiError {
		if (!catalog.playlists.containsKey(id)) {
			throw new StubServer.ApiError(404, PLAYLIST_NOT_FOUND, "playlist " + id + " not found");
		}
	}

	/**
	 * Body [id...]: with delete, the user's own playlists among them are deleted and the subscribed
	 * ones unsubscribed; without, they are the playlists that stay, in their new order, and the
	 * others go the same way. true.
	 */
	private Object keepOrDelete(StubServer.Request request, boolean delete) throws StubServer.ApiError {
		final Users.State user = request.user();
		final List<String> ids = new ArrayList<>();
		for (JsonElement id : StubServer.GSON.fromJson(request.body, JsonArray.class)) {
			ids.add(id.getAsString());
		}
		synchronized (user) {
			final List<String> gone = new ArrayList<>(delete ? ids : allPlaylists(user, false));
			if (!delete) {
				gone.removeAll(ids);
				user.playlistOrder.clear();
				user.playlistOrder.addAll(ids);
			}
			for (String id : gone) {
				user.playlists.remove(id);
				user.playlistInfo.remove(id);
				user.subscribedPlaylists.remove(id);
				user.playlistOrder.remove(id);
			}
		}
		return true;
	}

	/**
	 * The user's playlists in the order the user gave them, the ones made or subscribed since then
	 * first (newest first); onlyPublic keeps the user's own public ones.
	 */
	private static List<String> allPlaylists(Users.State user, boolean onlyPublic) {
		final List<String> ids = new ArrayList<>();
		for (JsonObject info : user.playlistInfo.values()) {
			final String id = info.get("id").getAsString();
			if (!user.playlistOrder.contains(id) && (!onlyPublic || info.get("isPublic").getAsBoolean())) {
				ids.add(0, id);
			}
		}
		for (String id : user.subscribedPlaylists) {
			if (!onlyPublic && !user.playlistOrder.contains(id)) {
				ids.add(0, id);
			}
		}
		for (String id : user.playlistOrder) {
			final JsonObject info = user.playlistInfo.get(id);
			if (info != null ? !onlyPublic || info.get("isPublic").getAsBoolean() : !onlyPublic && user.subscribedPlaylists.contains(id)) {
				ids.add(id);
			}
		}
		return ids;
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

	/**
	 * MoreList<Playlist> of the user's playlists (see allPlaylists); order "n" (PlaylistOrder) sorts
	 * by title, "t" puts the user's own before the subscribed ones.
	 */
	private Object userPlaylists(StubServer.Request request, boolean onlyPublic) throws StubServer.ApiError {
		final Users.State user = request.user();
		final List<String> ids;
		final Map<String, JsonObject> shown = new HashMap<>();
		synchronized (user) {
			ids = allPlaylists(user, onlyPublic);
			for (String id : ids) {
				shown.put(id, user.playlistInfo.containsKey(id) ? ownPlaylist(user, id) : catalog.playlist(id));
			}
		}
		if ("n".equals(request.query.get("order"))) {
			Collections.sort(ids, (a, b) -> shown.get(a).get("title").getAsString()
					.compareToIgnoreCase(shown.get(b).get("title").getAsString()));
		} else if ("t".equals(request.query.get("order"))) {
			Collections.sort(ids, (a, b) -> Boolean.compare(!shown.get(a).has("mine"), !shown.get(b).has("mine")));
		}
		final int size = "true".equals(request.query.get("fetchAll")) ? Math.max(1, ids.size()) : CatalogEndpoints.PAGE_SIZE;
		return Catalog.page(ids, request.query.get("cursor"), size, shown::get);
	}

	/** MoreList<Playlist> of the user's own playlists (those tracks can be added to) in the order of allPlaylists, all at once. */
	private Object myPlaylists(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final List<String> ids = new ArrayList<>();
		final Map<String, JsonObject> shown = new HashMap<>();
		synchronized (user) {
			for (String id : allPlaylists(user, false)) {
				if (user.playlistInfo.containsKey(id)) {
					ids.add(id);
					shown.put(id, ownPlaylist(user, id));
				}
			}
		}
		return Catalog.page(ids, request.query.get("cursor"), Math.max(1, ids.size()), shown::get);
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
		json.addProperty("type", genre.get("type").getAsString());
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
	private JsonObject ownPlaylist(Users.State user, String id) {
		final JsonObject json = user.playlistInfo.get(id).deepCopy();
		json.addProperty("trackCount", user.playlists.get(id).size());
		// like a catalog playlist, shared when public and holding tracks
		json.addProperty("shareable", json.get("isPublic").getAsBoolean() && !user.playlists.get(id).isEmpty());
		json.add("thumbnailList", catalog.thumbnailList(user.playlists.get(id)));
		json.addProperty("mine", true);
		json.addProperty("ownerType", "m");
		json.add("image", Catalog.image(id));
		final JsonObject owner = new JsonObject();
		owner.addProperty("id", user.userId);
		owner.addProperty("name", "Local User");
		json.add("owner", owner);
		return json;
	}
}
