/*
 * Part of the stand-in backend (see StubServer): the home rows beside new songs, new albums and
 * the recommended playlists (StartEndpoints), the chart rows beside the song, album and genre
 * rankings (BrowseEndpoints), friends' activity and choice, and the BGM and melody ranking. The
 * friends are the local account's friends of friends.json (SocialEndpoints) that have listened:
 * each with the tracks they listened to (latest first) and the tracks they set as LINE profile
 * music (bgm), ringtone or ringback tone.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.linesdk.LocalAccount;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class HomeEndpoints {
	/** The friends' settings that make an activity, with the activity's code (FriendsActivity.Type). */
	private static final String[][] ACTIVITIES = {{"bgm", "BG"}, {"ringtone", "RT"}, {"ringbackTone", "BT"}};
	private static final JsonObject ROOT = load();
	private static final List<JsonObject> FRIENDS = new ArrayList<>();

	static {
		for (JsonElement person : SocialEndpoints.FRIENDS.getAsJsonArray("people")) {
			final String mid = person.getAsJsonObject().get("mid").getAsString();
			if (person.getAsJsonObject().has("listened") && SocialEndpoints.friendsOf(LocalAccount.USER_ID).contains(mid)) {
				FRIENDS.add(person.getAsJsonObject());
			}
		}
	}

	private final Catalog catalog;

	HomeEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v1/top/friendschoice", r -> friendsChoice(catalog));
		StubServer.route("GET", "/v3/friendactivity", r -> Catalog.page(activityIds(), r.query.get("cursor"),
				CatalogEndpoints.PAGE_SIZE, id -> activity(catalog, id)));
	}

	private static JsonObject load() {
		try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
			return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("catalog.json can't be read", e);
		}
	}

	private static List<JsonObject> list(String name) {
		final List<JsonObject> list = new ArrayList<>();
		for (JsonElement element : ROOT.getAsJsonArray(name)) {
			list.add(element.getAsJsonObject());
		}
		return list;
	}

	/** The home's first row: the newest album, the artist of the ranking's first track and the first playlist. */
	static void spotlightRow(Catalog catalog, JsonArray layout, JsonArray items) throws StubServer.ApiError {
		final List<String> ids = new ArrayList<>();
		ids.add("mb:" + newestAlbums(catalog).get(0));
		ids.add("mi:" + catalog.track(catalog.ranking.get(0)).getAsJsonArray("artistList").get(0).getAsJsonObject().get("id").getAsString());
		ids.add("up:" + catalog.playlists.keySet().iterator().next());
		items.add(StartEndpoints.item(layout, "spotlight", "Spotlight", Catalog.page(ids, null, ids.size(), id -> spotlight(catalog, id.substring(0, 2), id.substring(3)))));
	}

	/** The home rows after the first ones, in the home's order; the user's own only when signed in. */
	static void homeRows(Catalog catalog, Users.State user, JsonArray layout, JsonArray items) throws StubServer.ApiError {
		final List<String> playlists = new ArrayList<>(catalog.playlists.keySet());
		if (user != null) {
			final List<String> history = new ArrayList<>(user.history);
			java.util.Collections.reverse(history);
			items.add(StartEndpoints.item(layout, "recently_playlist", "Recently played", Catalog.page(new ArrayList<>(new LinkedHashSet<>(history)), null, 10, catalog::track)));
		}
		// the catalog's themes, song_custom_1.. and album_custom_1.. in their order
		int songs = 0;
		int albums = 0;
		for (JsonObject theme : list("themes")) {
			final boolean song = "song".equals(theme.get("type").getAsString());
			final List<String> ids = new ArrayList<>();
			for (JsonElement id : theme.getAsJsonArray(song ? "trackIds" : "albumIds")) {
				ids.add(id.getAsString());
			}
			final JsonObject custom = Catalog.page(ids, null, ids.size(), song ? catalog::track : catalog::album);
			for (String field : new String[] {"id", "type", "title", "description"}) {
				custom.add(field, theme.get(field));
			}
			items.add(StartEndpoints.item(layout, song ? "song_custom_" + ++songs : "album_custom_" + ++albums, theme.get("title").getAsString(), custom));
		}
		items.add(StartEndpoints.item(layout, "line_ranking", "Top 100", Catalog.page(catalog.ranking, null, 10, catalog::track)));
		items.add(StartEndpoints.item(layout, "playlist_pick_single", "Playlist picks", Catalog.page(playlists, null, 1, catalog::playlist)));
		items.add(StartEndpoints.item(layout, "topic", "Topics", Catalog.page(new ArrayList<>(catalog.topics.keySet()), null, 10, id -> topic(catalog, id))));
		items.add(StartEndpoints.item(layout, "friends_activity", "Friends now", Catalog.page(activityIds(), null, 6, id -> activity(catalog, id))));
		items.add(StartEndpoints.item(layout, "featured_artist", "Featured artists", Catalog.page(new ArrayList<>(catalog.artists.keySet()), null, 10, catalog::artist)));
		items.add(StartEndpoints.item(layout, "be_a_dj", "Be a DJ", Catalog.page(playlists, null, 10, catalog::playlist)));
		items.add(StartEndpoints.item(layout, "mission_stamp", "Mission stamp", Catalog.page(stampAlbums(catalog), null, 10, catalog::album)));
	}

	static List<String> newestAlbums(Catalog catalog) {
		final List<String> albums = new ArrayList<>(catalog.albums.keySet());
		albums.sort((a, b) -> Long.compare(catalog.albums.get(b).get("released").getAsLong(), catalog.albums.get(a).get("released").getAsLong()));
		return albums;
	}

	/** The chart rows of the user's play ranking and the BGM and melody ranking. */
	static void chartRows(Catalog catalog, Users.State user, JsonArray layout, JsonArray items) throws StubServer.ApiError {
		final Map<String, Integer> counts = new LinkedHashMap<>();
		for (String trackId : user == null ? new ArrayList<String>() : user.history) {
			counts.merge(trackId, 1, Integer::sum);
		}
		items.add(StartEndpoints.item(layout, "bgm_melody_ranking", "BGM & melody Top 100", Catalog.page(melodyRanking(catalog), null, 10, catalog::track)));
		items.add(StartEndpoints.item(layout, "user_ranking", "Local User Top 50", Catalog.page(byCount(counts), null, 10, id -> listened(catalog, id, counts.get(id)))));
	}

	/** TrackRank "RL": the tracks that friends set as BGM, ringtone or ringback tone, most set first. */
	static JsonObject melodyRank(Catalog catalog) throws StubServer.ApiError {
		final JsonArray tracks = new JsonArray();
		for (String id : melodyRanking(catalog)) {
			tracks.add(catalog.track(id));
		}
		final JsonObject rank = new JsonObject();
		rank.addProperty("title", "BGM & melody Top 100");
		rank.add("lineRankList", tracks);
		return rank;
	}

	private static List<String> melodyRanking(Catalog catalog) {
		final Map<String, Integer> counts = new LinkedHashMap<>();
		for (String id : activityIds()) {
			counts.merge(id.substring(id.indexOf(':') + 1), 1, Integer::sum);
		}
		return byCount(counts);
	}

	/** WrapMoreList<ListenedTrack>: the tracks friends listened to, those most friends listened to first. */
	private static Object friendsChoice(Catalog catalog) throws StubServer.ApiError {
		final Map<String, Integer> counts = new LinkedHashMap<>();
		for (JsonObject friend : FRIENDS) {
			for (JsonElement id : friend.getAsJsonArray("listened")) {
				counts.merge(id.getAsString(), 1, Integer::sum);
			}
		}
		final JsonObject choice = new JsonObject();
		choice.addProperty("subTitle", "Played by " + FRIENDS.size() + " friends");
		choice.add("moreList", Catalog.page(byCount(counts), null, 100, id -> listened(catalog, id, counts.get(id))));
		return choice;
	}

	private static List<String> byCount(Map<String, Integer> counts) {
		final List<String> ids = new ArrayList<>(counts.keySet());
		ids.sort((a, b) -> counts.get(b) - counts.get(a));
		return ids;
	}

	private static JsonObject listened(Catalog catalog, String id, int count) throws StubServer.ApiError {
		final JsonObject listened = new JsonObject();
		listened.addProperty("id", id);
		listened.add("track", catalog.track(id));
		listened.addProperty("listenedCount", count);
		return listened;
	}

	/** The friends' activities as "friend index:track id", by friend and kind. */
	private static List<String> activityIds() {
		final List<String> ids = new ArrayList<>();
		for (int i = 0; i < FRIENDS.size(); i++) {
			for (String[] kind : ACTIVITIES) {
				if (FRIENDS.get(i).has(kind[0])) {
					ids.add(i + "/" + kind[1] + ":" + FRIENDS.get(i).get(kind[0]).getAsString());
				}
			}
		}
		return ids;
	}

	/** FriendsActivity of an activity id. */
	private static JsonObject activity(Catalog catalog, String id) throws StubServer.ApiError {
		final JsonObject friend = FRIENDS.get(Integer.parseInt(id.substring(0, id.indexOf('/'))));
		final JsonObject activity = new JsonObject();
		activity.add("friendName", friend.get("name"));
		activity.addProperty("friendActivityType", id.substring(id.indexOf('/') + 1, id.indexOf(':')));
		activity.add("friendProfileImage", Catalog.image(friend.get("mid").getAsString()));
		activity.add("track", catalog.track(id.substring(id.indexOf(':') + 1)));
		return activity;
	}

	/** Spotlight of an album (mb), artist (mi) or playlist (up); an album's plays from its first track. */
	private static JsonObject spotlight(Catalog catalog, String entityType, String id) throws StubServer.ApiError {
		final JsonObject item = "mb".equals(entityType) ? catalog.album(id) : "mi".equals(entityType) ? catalog.artist(id) : catalog.playlist(id);
		final JsonObject spotlight = new JsonObject();
		spotlight.addProperty("id", "spotlight-" + id);
		spotlight.add("title", item.has("title") ? item.get("title") : item.get("name"));
		spotlight.add("description", item.has("artistNames") ? item.get("artistNames") : item.get("description"));
		spotlight.add("image", Catalog.image(id));
		spotlight.addProperty("entityId", id);
		spotlight.addProperty("entityType", entityType);
		if ("mb".equals(entityType)) {
			final JsonArray tracks = new JsonArray();
			for (JsonElement track : catalog.albums.get(id).getAsJsonArray("tracks")) {
				tracks.add(catalog.track(track.getAsJsonObject().get("id").getAsString()));
			}
			spotlight.addProperty("type", "rt");
			spotlight.add("trackList", tracks);
			spotlight.addProperty("representativeTrackIndex", 0);
		} else {
			spotlight.addProperty("type", "io");
		}
		return spotlight;
	}

	/** TopTopic: a topic with its title, a line of its albums and its image. */
	private static JsonObject topic(Catalog catalog, String id) {
		final JsonObject source = catalog.topics.get(id);
		final JsonObject topic = new JsonObject();
		topic.addProperty("id", id);
		topic.add("title", source.get("title"));
		topic.addProperty("description", source.getAsJsonArray("albumIds").size() + " albums");
		topic.add("image", Catalog.image(id));
		return topic;
	}

	private static List<String> stampAlbums(Catalog catalog) {
		final List<String> ids = new ArrayList<>();
		for (JsonObject album : catalog.albums.values()) {
			if (album.has("stamp") && album.get("stamp").getAsBoolean()) {
				ids.add(album.get("id").getAsString());
			}
		}
		return ids;
	}
}
