/*
 * Part of the stand-in backend (see StubServer): the counts of the user's saved music that the app
 * reports on each start, and the weekly mix made from the artists the user picked in my taste
 * (its playlist page is then served by PlaylistEndpoints from the user's state).
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LibraryEndpoints {
	private static final int MIX_SIZE = 30;
	private final Catalog catalog;

	LibraryEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("POST", "/v3/user/offline/state", this::offlineState);
		StubServer.route("POST", "/v3/user/weeklymix/playable/new", this::weeklyMix);
	}

	/** Body {localTrackCount, ...: n}: kept in the user's settings as "offline.<name>"; true. */
	private Object offlineState(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		for (Map.Entry<String, JsonElement> count : new JsonParser().parse(request.body).getAsJsonObject().entrySet()) {
			user.settings.put("offline." + count.getKey(), String.valueOf(count.getValue().getAsInt()));
		}
		return true;
	}

	/**
	 * PlaylistEnd of a new weekly mix (type "F"): the tracks of the picked artists, taken from each
	 * in turn; a user who picked none gets the app's bad request.
	 */
	private Object weeklyMix(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final String picked = user.settings.get(MyTasteEndpoints.MANUAL);
		if (picked == null || picked.isEmpty()) {
			throw new StubServer.ApiError(400, "400", "no artists picked for a weekly mix");
		}
		final List<List<String>> byArtist = new ArrayList<>();
		final StringBuilder names = new StringBuilder();
		for (String artistId : picked.split(",")) {
			byArtist.add(catalog.trackIdsOfArtist(artistId));
			names.append(names.length() > 0 ? ", " : "").append(catalog.artist(artistId).get("name").getAsString());
		}
		final JsonArray tracks = new JsonArray();
		for (int i = 0; tracks.size() < MIX_SIZE; i++) {
			boolean more = false;
			for (List<String> trackIds : byArtist) {
				if (i < trackIds.size() && tracks.size() < MIX_SIZE) {
					final JsonObject wrap = new JsonObject();
					wrap.addProperty("id", trackIds.get(i));
					wrap.add("track", catalog.track(trackIds.get(i)));
					tracks.add(wrap);
				}
				more |= i + 1 < trackIds.size();
			}
			if (!more) {
				break;
			}
		}
		final String id = "wm-" + user.userId;
		final JsonObject mix = new JsonObject();
		mix.addProperty("id", id);
		mix.addProperty("type", "F");
		mix.addProperty("title", "Weekly Mix");
		mix.addProperty("description", "Songs of " + names);
		mix.addProperty("trackCount", tracks.size());
		mix.addProperty("created", System.currentTimeMillis());
		mix.add("image", Catalog.image(id));
		mix.add("trackList", tracks);
		mix.addProperty("subscribable", false);
		mix.addProperty("subscribed", false);
		mix.add("recommendationPlaylistList", Catalog.page(new ArrayList<String>(), null, 1, catalog::playlist));
		synchronized (user) {
			user.madeForUser.put(id, mix);
		}
		return mix;
	}
}
