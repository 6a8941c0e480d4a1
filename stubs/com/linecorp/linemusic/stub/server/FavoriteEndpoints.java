/*
 * Part of the stand-in backend (see StubServer): the signed-in user's favourite tracks and
 * albums (add, remove, the bulk removal of the edit screens, the lists of the My Music tabs), the
 * artists the user follows (my artists) and the favourite flag of the popups.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class FavoriteEndpoints {
	private final Catalog catalog;
	private final Users users;

	FavoriteEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
		this.users = users;
	}

	void register() {
		StubServer.route("POST", "/v2/user/favorite/track/{0}", r -> add(r.user().favoriteTracks, catalog.track(r.param(0)), r));
		StubServer.route("DELETE", "/v1/user/favorite/track/{0}", r -> r.user().favoriteTracks.remove(r.param(0)) || true);
		StubServer.route("PUT", "/v1/user/favorite/track/delete", r -> bulkDelete(r.user().favoriteTracks, r));
		StubServer.route("GET", "/v1/track/{0}/popup", r -> status(r.user().favoriteTracks, catalog.track(r.param(0)), r));
		StubServer.route("POST", "/v2/user/favorite/album/{0}", r -> add(r.user().favoriteAlbums, catalog.album(r.param(0)), r));
		StubServer.route("DELETE", "/v1/user/favorite/album/{0}", r -> r.user().favoriteAlbums.remove(r.param(0)) || true);
		StubServer.route("PUT", "/v1/user/favorite/album/delete", r -> bulkDelete(r.user().favoriteAlbums, r));
		StubServer.route("GET", "/v1/album/{0}/popup", r -> status(r.user().favoriteAlbums, catalog.album(r.param(0)), r));
		StubServer.route("GET", "/v4/user/favorite/track", r -> list(r.user().favoriteTracks, r, catalog::track));
		StubServer.route("GET", "/v4/user/favorite/album", r -> list(r.user().favoriteAlbums, r, catalog::album));
		StubServer.route("GET", "/v2/user/myartist", this::myArtists);
		StubServer.route("POST", "/v1/follow/artist/{0}", r -> follow(r, true));
		StubServer.route("DELETE", "/v1/follow/artist/{0}", r -> follow(r, false));
	}

	/** Favorite: {success, eventTrigger}; the item must be in the catalog. */
	private static Object add(Set<String> favorites, JsonObject item, StubServer.Request request) {
		synchronized (favorites) {
			favorites.add(request.param(0));
		}
		final JsonObject result = new JsonObject();
		result.addProperty("success", true);
		result.addProperty("eventTrigger", false);
		return result;
	}

	/** MoreList of the favourites in their kept order; with fetchAll the whole list at once. */
	private static Object list(Set<String> favorites, StubServer.Request request, Catalog.Lookup lookup) throws StubServer.ApiError {
		final List<String> ids;
		synchronized (favorites) {
			ids = new ArrayList<>(favorites);
		}
		final int size = "true".equals(request.query.get("fetchAll")) ? Math.max(1, ids.size()) : CatalogEndpoints.PAGE_SIZE;
		// the car link's list sends the order alone (cursor={1} stays unfilled): the first page
		final String cursor = request.query.get("cursor");
		return Catalog.page(ids, cursor != null && cursor.startsWith("{") ? null : cursor, size, lookup);
	}

	/** MoreList<Artist>: the artists the user follows, in the order followed. */
	private Object myArtists(StubServer.Request request) throws StubServer.ApiError {
		final List<String> ids = snapshot(request.user().followedArtists);
		final Users.State user = request.user();
		return Catalog.page(ids, request.query.get("cursor"), Math.max(1, ids.size()), id -> following(catalog.artist(id), users, user));
	}

	/** The artist with whether the user follows it and how many users do. */
	static JsonObject following(JsonObject artist, Users users, Users.State user) {
		final String id = artist.get("id").getAsString();
		artist.addProperty("following", user.followedArtists.contains(id));
		artist.addProperty("followerCount", users.count(state -> state.followedArtists.contains(id)));
		return artist;
	}

	/** The album with whether it is a favourite of the user and of how many users. */
	static JsonObject favorited(JsonObject album, Users users, Users.State user) {
		final String id = album.get("id").getAsString();
		album.addProperty("favorited", user.favoriteAlbums.contains(id));
		album.addProperty("favoriteCount", users.count(state -> state.favoriteAlbums.contains(id)));
		return album;
	}

	private static List<String> snapshot(Set<String> favorites) {
		synchronized (favorites) {
			return new ArrayList<>(favorites);
		}
	}

	/** Follows (or unfollows) an artist of the catalog: true. */
	private Object follow(StubServer.Request request, boolean follow) throws StubServer.ApiError {
		catalog.artist(request.param(0));
		final Set<String> followed = request.user().followedArtists;
		synchronized (followed) {
			if (follow) {
				followed.add(request.param(0));
			} else {
				followed.remove(request.param(0));
			}
		}
		return true;
	}

	/** Personal metadata of the popup: whether the item is a favourite. */
	private static Object status(Set<String> favorites, JsonObject item, StubServer.Request request) {
		final JsonObject result = new JsonObject();
		synchronized (favorites) {
			result.addProperty("favorite", favorites.contains(request.param(0)));
		}
		return result;
	}

	/**
	 * Body {"ids": [...], "removed": true|false}: with removed the ids are removed; without, they
	 * are the favourites that stay, in their new order.
	 */
	private static Object bulkDelete(Set<String> favorites, StubServer.Request request) {
		final JsonObject body = StubServer.GSON.fromJson(request.body, JsonObject.class);
		final List<String> ids = new ArrayList<>();
		for (JsonElement id : body.getAsJsonArray("ids")) {
			ids.add(id.getAsString());
		}
		synchronized (favorites) {
			if (body.get("removed").getAsBoolean()) {
				favorites.removeAll(ids);
			} else {
				final Set<String> kept = new LinkedHashSet<>(ids);
				kept.retainAll(favorites);
				favorites.clear();
				favorites.addAll(kept);
			}
		}
		return true;
	}
}
