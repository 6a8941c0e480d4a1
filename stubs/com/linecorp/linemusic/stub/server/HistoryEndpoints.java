/*
 * Part of the stand-in backend (see StubServer): the signed-in user's My Music tab, the play logs
 * that fill the user's history, the listened tracks and the history summary built from them.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HistoryEndpoints {
	private static final Pattern TRACK_ID = Pattern.compile("\"tid\"\\s*:\\s*\"([^\"]+)\"");
	private final Catalog catalog;

	HistoryEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("POST", "/v1/playlog/track", this::playLog);
		StubServer.route("POST", "/v1/playlog/lyrics", r -> true);
		StubServer.route("GET", "/v3/user/listened/track", this::listened);
		StubServer.route("GET", "/v4/user/listened/track", this::listened);
		StubServer.route("DELETE", "/v1/user/listened/track", this::clear);
		StubServer.route("GET", "/v3/user/music/history", this::history);
		StubServer.route("GET", "/v4/user/mymusic", this::myMusic);
	}

	/** The play logs' track ids ("tid") of the catalog join the user's history, in the order sent. */
	private Object playLog(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final Matcher matcher = TRACK_ID.matcher(request.body);
		synchronized (user) {
			while (matcher.find()) {
				if (catalog.tracks.containsKey(matcher.group(1))) {
					user.history.add(matcher.group(1));
				}
			}
		}
		return true;
	}

	/** ListenedTracks: each track once, latest first. */
	private Object listened(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final List<String> latestFirst;
		synchronized (user) {
			latestFirst = new ArrayList<>(user.history);
		}
		Collections.reverse(latestFirst);
		final JsonObject result = new JsonObject();
		result.add("listenedTracks", Catalog.page(new ArrayList<>(new LinkedHashSet<>(latestFirst)), request.query.get("cursor"),
				CatalogEndpoints.PAGE_SIZE, catalog::track));
		return result;
	}

	private Object clear(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		synchronized (user) {
			user.history.clear();
		}
		return true;
	}

	/** UserHistory: the most played tracks and their artists, and the user's counts. */
	private Object history(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final Map<String, Integer> counts = counts(user);
		final List<String> top = new ArrayList<>(counts.keySet());
		Collections.sort(top, (a, b) -> counts.get(b) - counts.get(a));
		final Map<String, Integer> artistCounts = new HashMap<>();
		for (String trackId : top) {
			for (JsonElement artist : catalog.track(trackId).getAsJsonArray("artistList")) {
				artistCounts.merge(artist.getAsJsonObject().get("id").getAsString(), counts.get(trackId), Integer::sum);
			}
		}
		final List<String> bestArtists = new ArrayList<>(artistCounts.keySet());
		Collections.sort(bestArtists, (a, b) -> artistCounts.get(b) - artistCounts.get(a));
		final List<String> otherArtists = new ArrayList<>(catalog.artists.keySet());
		otherArtists.removeAll(bestArtists);
		final JsonObject owner = new JsonObject();
		owner.addProperty("id", user.userId);
		owner.addProperty("name", "Local User");
		final JsonObject history = new JsonObject();
		history.add("user", owner);
		synchronized (user) {
			history.addProperty("countOfMyPlaylists", user.playlists.size());
		}
		history.addProperty("countOfFollowingArtists", 0);
		history.add("topTracks", Catalog.page(top, null, 5, catalog::track));
		history.add("bestTracks", Catalog.page(top, null, 10, catalog::track));
		history.add("bestArtists", Catalog.page(bestArtists, null, 5, catalog::artist));
		history.add("recommendArtists", Catalog.page(otherArtists, null, 5, catalog::artist));
		return history;
	}

	/** TopMyMusic: the user's name and paid state (no ticket unless a test set one). */
	private Object myMusic(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject top = new JsonObject();
		top.addProperty("name", "Local User");
		top.add("image", Catalog.image(user.userId));
		top.addProperty("onSubscription", user.ticketId != null);
		top.addProperty("newNotification", false);
		top.addProperty("newFreeTrialPurchasable", false);
		if (user.ticketId != null) {
			top.add("activeTicket", ShopEndpoints.activeTicket(user));
		}
		return top;
	}

	private static Map<String, Integer> counts(Users.State user) {
		final Map<String, Integer> counts = new HashMap<>();
		synchronized (user) {
			for (String id : user.history) {
				counts.merge(id, 1, Integer::sum);
			}
		}
		return counts;
	}
}
