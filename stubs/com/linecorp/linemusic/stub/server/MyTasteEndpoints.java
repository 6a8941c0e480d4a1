/*
 * Part of the stand-in backend (see StubServer): "my taste", the artists a user picks (or has
 * played) and the genres they make up.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class MyTasteEndpoints {
	static final int MAX_ARTISTS = 10;
	static final String MANUAL = "taste.manual";
	private final Catalog catalog;

	MyTasteEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v3/user/taste/selectable", this::selectable);
		StubServer.route("GET", "/v3/user/taste/selectable/{0}", this::selectableOfGenre);
		StubServer.route("POST", "/v3/user/taste/update", this::update);
		StubServer.route("GET", "/v3/user/taste/selected/manual", this::selectedManual);
		StubServer.route("GET", "/v3/user/taste/selected/played", this::selectedPlayed);
		StubServer.route("GET", "/v3/user/taste/summary", this::summary);
	}

	private static Set<String> manual(Users.State state) {
		final String ids = state.settings.get(MANUAL);
		return ids == null || ids.isEmpty() ? new LinkedHashSet<String>() : new LinkedHashSet<>(Arrays.asList(ids.split(",")));
	}

	private JsonObject artist(String id, String type) throws StubServer.ApiError {
		final JsonObject artist = catalog.artist(id);
		artist.addProperty("type", type);
		return artist;
	}

	private JsonArray genres() {
		final JsonArray genres = new JsonArray();
		for (JsonObject g : catalog.genres.values()) {
			// my taste picks genres only, no themes (type "e")
			if ("e".equals(g.get("type").getAsString())) {
				continue;
			}
			final JsonObject genre = new JsonObject();
			genre.addProperty("id", g.get("id").getAsString());
			genre.addProperty("name", g.get("name").getAsString());
			genres.add(genre);
		}
		return genres;
	}

	private JsonObject constraints() {
		final JsonObject constraints = new JsonObject();
		constraints.addProperty("maxCount", MAX_ARTISTS);
		return constraints;
	}

	/** MyTasteSelectable over the given artists: each one, and which of them the user picked. */
	private JsonObject selectable(List<String> artistIds, Users.State state) throws StubServer.ApiError {
		final JsonObject selectable = new JsonObject();
		selectable.add("constraints", constraints());
		selectable.add("artists", Catalog.page(artistIds, null, artistIds.size(), id -> artist(id, "MANUAL")));
		selectable.add("genres", genres());
		final JsonArray picked = new JsonArray();
		for (String id : manual(state)) {
			picked.add(artist(id, "MANUAL"));
		}
		selectable.add("artistIdsByManualSelected", picked);
		return selectable;
	}

	private Object selectable(StubServer.Request request) throws StubServer.ApiError {
		return selectable(new ArrayList<>(catalog.artists.keySet()), request.user());
	}

	private Object selectableOfGenre(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject genre = catalog.genres.get(request.param(0));
		if (genre == null) {
			throw StubServer.ApiError.notFound("genre " + request.param(0));
		}
		final List<String> ids = new ArrayList<>();
		for (JsonElement id : genre.getAsJsonArray("artistIds")) {
			ids.add(id.getAsString());
		}
		return selectable(ids, request.user());
	}

	/** Adds the picked artists ({"manualSelected": [{"id"}]}), drops the "deletedPlayed" ones. */
	private Object update(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
		final Set<String> picked = manual(state);
		for (String key : new String[] {"manualSelected", "deletedPlayed"}) {
			if (!body.has(key)) {
				continue;
			}
			for (JsonElement item : body.getAsJsonArray(key)) {
				final String id = item.getAsJsonObject().get("id").getAsString();
				catalog.artist(id);
				if ("manualSelected".equals(key)) {
					picked.add(id);
				} else {
					picked.remove(id);
				}
			}
		}
		if (picked.size() > MAX_ARTISTS) {
			throw new StubServer.ApiError(400, "400", "more than " + MAX_ARTISTS + " artists");
		}
		state.settings.put(MANUAL, String.join(",", picked));
		final JsonObject update = new JsonObject();
		update.addProperty("weeklyMixGeneratable", !picked.isEmpty());
		return update;
	}

	private JsonObject selected(List<String> ids, String type) throws StubServer.ApiError {
		final JsonObject selected = new JsonObject();
		selected.addProperty("updated", System.currentTimeMillis());
		selected.add("constraints", constraints());
		selected.add("artists", Catalog.page(ids, null, MAX_ARTISTS, id -> artist(id, type)));
		selected.addProperty("weeklyMixProvided", false);
		return selected;
	}

	private Object selectedManual(StubServer.Request request) throws StubServer.ApiError {
		return selected(new ArrayList<>(manual(request.user())), "MANUAL");
	}

	/** The artists of the tracks the user played, most recent first. */
	private List<String> played(Users.State state) {
		final Set<String> ids = new LinkedHashSet<>();
		for (int i = state.history.size() - 1; i >= 0; i--) {
			final JsonObject track = catalog.tracks.get(state.history.get(i));
			if (track != null) {
				for (JsonElement id : catalog.albums.get(track.get("albumId").getAsString()).getAsJsonArray("artistIds")) {
					ids.add(id.getAsString());
				}
			}
		}
		return new ArrayList<>(ids);
	}

	private Object selectedPlayed(StubServer.Request request) throws StubServer.ApiError {
		return selected(played(request.user()), "PLAYED");
	}

	/** The genres of the picked and played artists, each with its share of them. */
	private Object summary(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final Set<String> artists = manual(state);
		artists.addAll(played(state));
		final List<String> genreIds = new ArrayList<>();
		final JsonArray genres = new JsonArray();
		for (JsonObject g : catalog.genres.values()) {
			int count = 0;
			for (JsonElement id : g.getAsJsonArray("artistIds")) {
				count += artists.contains(id.getAsString()) ? 1 : 0;
			}
			if (count > 0) {
				final JsonObject genre = new JsonObject();
				genre.addProperty("id", g.get("id").getAsString());
				genre.addProperty("name", g.get("name").getAsString());
				genre.addProperty("ratio", (float) count / artists.size());
				genres.add(genre);
				genreIds.add(g.get("id").getAsString());
			}
		}
		final JsonObject list = new JsonObject();
		list.addProperty("hasMore", false);
		list.addProperty("totalCount", genres.size());
		list.addProperty("displayCount", genres.size());
		list.add("itemList", genres);
		final JsonObject taste = new JsonObject();
		taste.addProperty("updated", System.currentTimeMillis());
		taste.addProperty("userName", "Local User");
		taste.add("genres", list);
		final JsonObject summary = new JsonObject();
		summary.add("taste", taste);
		final List<String> ids = new ArrayList<>(artists);
		summary.add("artists", Catalog.page(ids, null, Math.max(1, ids.size()), id -> artist(id, "MANUAL")));
		return summary;
	}
}
