/*
 * Part of the stand-in backend (see StubServer): the recommended playlists (summary, official,
 * personal, the timely themes of each part of the day), the recommendations beside an artist,
 * album or playlist, the themed song and album lists, the genre song ranking and the albums of
 * the mission stamp.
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
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RecommendEndpoints {
	/** The timely types by code (the app's TimelyType), with the hour each starts at. */
	private static final String[] TIMELY_CODES = {"d", "m", "b", "a", "e", "n"};
	private static final String[] TIMELY_TITLES = {"Dawn", "Morning", "Before noon", "Afternoon", "Evening", "Night"};
	private static final int[] TIMELY_HOURS = {0, 6, 9, 12, 17, 21};

	private final Catalog catalog;
	private final Map<String, JsonObject> themes = new LinkedHashMap<>();
	/** The tracks each user disliked. */
	private final Map<String, Set<String>> disliked = new HashMap<>();

	RecommendEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
		try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
			for (JsonElement theme : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("themes")) {
				themes.put(theme.getAsJsonObject().get("id").getAsString(), theme.getAsJsonObject());
			}
		} catch (Exception e) {
			throw new IllegalStateException("catalog.json can't be read", e);
		}
	}

	void register() {
		StubServer.route("GET", "/v3/recommend/playlist/summary", this::summary);
		StubServer.route("GET", "/v3/recommend/playlist/personal", r -> Catalog.page(personal(r.user()), r.query.get("cursor"),
				CatalogEndpoints.PAGE_SIZE, catalog::playlist));
		StubServer.route("GET", "/v3/recommend/playlist/official", r -> Catalog.page(new ArrayList<>(catalog.playlists.keySet()),
				r.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, catalog::playlist));
		StubServer.route("GET", "/v3/timelytheme/today/{0}", r -> timelyTheme(r.param(0)));
		StubServer.route("PUT", "/v3/recommend/feedback/{0}/dislike", r -> dislikes(r).add(catalog.track(r.param(0)).get("id").getAsString()) || true);
		StubServer.route("DELETE", "/v3/recommend/feedback/{0}/dislike", r -> dislikes(r).remove(r.param(0)) || true);
		StubServer.route("GET", "/v1/recommendation/user/artist", this::artistsForUser);
		StubServer.route("GET", "/v1/recommendation/artist/{0}", this::artistsLike);
		StubServer.route("GET", "/v1/recommendation/album/{0}", this::albumsLike);
		StubServer.route("GET", "/v1/recommendation/playlist/{0}", this::playlistsLike);
		StubServer.route("GET", "/v2/theme/{0}", this::theme);
		StubServer.route("GET", "/v3/lineranking/G/{0}", this::genreRanking);
		StubServer.route("GET", "/v3/stamp", this::stampAlbums);
	}

	private synchronized Set<String> dislikes(StubServer.Request request) throws StubServer.ApiError {
		return disliked.computeIfAbsent(request.user().userId, id -> Collections.synchronizedSet(new HashSet<String>()));
	}

	/** RecommendPlaylistSummary: the banner of this part of the day, the three lists and the user's taste. */
	private Object summary(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final int now = timelyIndex(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		final JsonObject banner = new JsonObject();
		banner.addProperty("timelyType", TIMELY_CODES[now]);
		banner.addProperty("title", TIMELY_TITLES[now]);
		banner.addProperty("description", "Playlists for the " + TIMELY_TITLES[now].toLowerCase(java.util.Locale.ROOT));
		banner.add("image", Catalog.image("timely-" + TIMELY_CODES[now]));
		final List<String> genreIds = new ArrayList<>();
		final Set<String> artists = artistsOf(user.history);
		for (Map.Entry<String, JsonObject> genre : catalog.genres.entrySet()) {
			for (JsonElement artistId : genre.getValue().getAsJsonArray("artistIds")) {
				if (artists.contains(artistId.getAsString()) && !genreIds.contains(genre.getKey())) {
					genreIds.add(genre.getKey());
				}
			}
		}
		final JsonObject taste = new JsonObject();
		taste.addProperty("updated", System.currentTimeMillis());
		taste.addProperty("userName", "Local User");
		taste.add("genres", Catalog.page(genreIds, null, genreIds.size(), id -> {
			final JsonObject genre = new JsonObject();
			genre.addProperty("id", id);
			genre.addProperty("name", catalog.genres.get(id).get("name").getAsString());
			return genre;
		}));
		final JsonObject summary = new JsonObject();
		summary.add("banner", banner);
		summary.add("personalizedPlaylists", Catalog.page(personal(user), null, 3, catalog::playlist));
		summary.add("timelyThemePlaylists", Catalog.page(timelyPlaylists(now), null, 3, catalog::playlist));
		summary.add("officialPlaylists", Catalog.page(new ArrayList<>(catalog.playlists.keySet()), null, 3, catalog::playlist));
		summary.add("taste", taste);
		return summary;
	}

	private static int timelyIndex(int hour) {
		int index = 0;
		for (int i = 0; i < TIMELY_HOURS.length; i++) {
			if (hour >= TIMELY_HOURS[i]) {
				index = i;
			}
		}
		return index;
	}

	/** The catalog playlists, each part of the day starting one further. */
	private List<String> timelyPlaylists(int index) {
		final List<String> ids = new ArrayList<>(catalog.playlists.keySet());
		Collections.rotate(ids, -index);
		return ids;
	}

	/** RecommendTimelyThemePlaylist of one part of the day (its TimelyType code). */
	private Object timelyTheme(String code) throws StubServer.ApiError {
		final int index = java.util.Arrays.asList(TIMELY_CODES).indexOf(code);
		if (index < 0) {
			throw new StubServer.ApiError(400, "400", "unknown timely type " + code);
		}
		final JsonObject theme = new JsonObject();
		theme.addProperty("id", code);
		theme.addProperty("title", TIMELY_TITLES[index]);
		theme.add("playlistList", Catalog.page(timelyPlaylists(index), null, CatalogEndpoints.PAGE_SIZE, catalog::playlist));
		return theme;
	}

	/** The playlists holding tracks of the artists the user played (not by disliked tracks), those holding most first. */
	private List<String> personal(Users.State user) {
		final List<String> played = new ArrayList<>(user.history);
		final Set<String> disliked;
		synchronized (this) {
			disliked = this.disliked.containsKey(user.userId) ? new HashSet<>(this.disliked.get(user.userId)) : new HashSet<String>();
		}
		played.removeAll(disliked);
		final Set<String> artists = artistsOf(played);
		final Map<String, Integer> scores = new LinkedHashMap<>();
		for (JsonObject playlist : catalog.playlists.values()) {
			int score = 0;
			for (JsonElement trackId : playlist.getAsJsonArray("trackIds")) {
				for (String artistId : artistsOf(Collections.singletonList(trackId.getAsString()))) {
					score += artists.contains(artistId) ? 1 : 0;
				}
			}
			if (score > 0) {
				scores.put(playlist.get("id").getAsString(), score);
			}
		}
		final List<String> ids = new ArrayList<>(scores.keySet());
		ids.sort((a, b) -> scores.get(b) - scores.get(a));
		return ids;
	}

	private Set<String> artistsOf(List<String> trackIds) {
		final Set<String> artists = new LinkedHashSet<>();
		for (String trackId : trackIds) {
			final JsonObject track = catalog.tracks.get(trackId);
			if (track != null) {
				for (JsonElement artistId : catalog.albums.get(track.get("albumId").getAsString()).getAsJsonArray("artistIds")) {
					artists.add(artistId.getAsString());
				}
			}
		}
		return artists;
	}

	/** The artists sharing a genre with any of the given ones, the given ones left out. */
	static List<String> artistsSharingGenre(Catalog catalog, Set<String> artists) {
		final Set<String> like = new LinkedHashSet<>();
		for (JsonObject genre : catalog.genres.values()) {
			final List<String> members = new ArrayList<>();
			for (JsonElement id : genre.getAsJsonArray("artistIds")) {
				members.add(id.getAsString());
			}
			if (!Collections.disjoint(members, artists)) {
				like.addAll(members);
			}
		}
		like.removeAll(artists);
		return new ArrayList<>(like);
	}

	/** MoreList<Artist>: the artists sharing a genre with those the user played. */
	private Object artistsForUser(StubServer.Request request) throws StubServer.ApiError {
		return Catalog.page(artistsSharingGenre(catalog, artistsOf(request.user().history)), null, CatalogEndpoints.PAGE_SIZE, catalog::artist);
	}

	/** MoreList<Artist>: the artists sharing a genre with this one. */
	private Object artistsLike(StubServer.Request request) throws StubServer.ApiError {
		final String id = catalog.artist(request.param(0)).get("id").getAsString();
		return Catalog.page(artistsSharingGenre(catalog, Collections.singleton(id)), null, CatalogEndpoints.PAGE_SIZE, catalog::artist);
	}

	/** MoreList<Album>: the other albums of this album's artists and of the artists sharing their genres. */
	private Object albumsLike(StubServer.Request request) throws StubServer.ApiError {
		return Catalog.page(albumIdsLike(catalog, catalog.album(request.param(0)).get("id").getAsString()), null, CatalogEndpoints.PAGE_SIZE, catalog::album);
	}

	static List<String> albumIdsLike(Catalog catalog, String id) {
		final Set<String> artists = new LinkedHashSet<>();
		for (JsonElement artistId : catalog.albums.get(id).getAsJsonArray("artistIds")) {
			artists.add(artistId.getAsString());
		}
		artists.addAll(artistsSharingGenre(catalog, artists));
		final List<String> ids = new ArrayList<>();
		for (JsonObject album : catalog.albums.values()) {
			for (JsonElement artistId : album.getAsJsonArray("artistIds")) {
				if (artists.contains(artistId.getAsString()) && !ids.contains(album.get("id").getAsString())) {
					ids.add(album.get("id").getAsString());
				}
			}
		}
		ids.remove(id);
		return ids;
	}

	/** MoreList<Playlist>: the other catalog playlists holding a track of an artist of this one. */
	private Object playlistsLike(StubServer.Request request) throws StubServer.ApiError {
		final String id = catalog.playlist(request.param(0)).get("id").getAsString();
		final Set<String> artists = artistsOf(trackIds(catalog.playlists.get(id)));
		final List<String> ids = new ArrayList<>();
		for (JsonObject playlist : catalog.playlists.values()) {
			if (!playlist.get("id").getAsString().equals(id) && !Collections.disjoint(artistsOf(trackIds(playlist)), artists)) {
				ids.add(playlist.get("id").getAsString());
			}
		}
		return Catalog.page(ids, null, CatalogEndpoints.PAGE_SIZE, catalog::playlist);
	}

	private static List<String> trackIds(JsonObject playlist) {
		final List<String> ids = new ArrayList<>();
		for (JsonElement trackId : playlist.getAsJsonArray("trackIds")) {
			ids.add(trackId.getAsString());
		}
		return ids;
	}

	/** CustomSong or CustomAlbum: a theme with its tracks or albums. */
	private Object theme(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject source = themes.get(request.param(0));
		if (source == null) {
			throw StubServer.ApiError.notFound("theme " + request.param(0));
		}
		final boolean songs = "song".equals(source.get("type").getAsString());
		final List<String> ids = new ArrayList<>();
		for (JsonElement id : source.getAsJsonArray(songs ? "trackIds" : "albumIds")) {
			ids.add(id.getAsString());
		}
		final JsonObject theme = Catalog.page(ids, null, ids.size(), songs ? catalog::track : catalog::album);
		theme.addProperty("id", request.param(0));
		theme.addProperty("type", source.get("type").getAsString());
		theme.addProperty("title", source.get("title").getAsString());
		theme.addProperty("description", source.get("description").getAsString());
		return theme;
	}

	/** TrackRank of a genre: the ranking's tracks by the genre's artists, in the ranking's order. */
	private Object genreRanking(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject source = catalog.genres.get(request.param(0));
		if (source == null) {
			throw StubServer.ApiError.notFound("genre " + request.param(0));
		}
		final Set<String> artists = new HashSet<>();
		for (JsonElement id : source.getAsJsonArray("artistIds")) {
			artists.add(id.getAsString());
		}
		final JsonArray tracks = new JsonArray();
		for (String trackId : catalog.ranking) {
			if (!Collections.disjoint(artistsOf(Collections.singletonList(trackId)), artists)) {
				tracks.add(catalog.track(trackId));
			}
		}
		final JsonObject genre = new JsonObject();
		genre.addProperty("id", request.param(0));
		genre.addProperty("name", source.get("name").getAsString());
		final JsonObject rank = new JsonObject();
		rank.addProperty("title", source.get("name").getAsString() + " Top songs");
		rank.add("genre", genre);
		rank.add("lineRankList", tracks);
		return rank;
	}

	/** MoreList<Album>: the albums of the mission stamp (marked "stamp" in the catalog). */
	private Object stampAlbums(StubServer.Request request) throws StubServer.ApiError {
		final List<String> ids = new ArrayList<>();
		for (JsonObject album : catalog.albums.values()) {
			if (album.has("stamp") && album.get("stamp").getAsBoolean()) {
				ids.add(album.get("id").getAsString());
			}
		}
		return Catalog.page(ids, request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, catalog::album);
	}
}
