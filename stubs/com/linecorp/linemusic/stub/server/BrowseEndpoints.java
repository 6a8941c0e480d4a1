/*
 * Part of the stand-in backend (see StubServer): the chart tab, the Top 100 rankings, search,
 * the users' playlists, playlist picks, featured artists and the play ranking.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class BrowseEndpoints {
	private final Catalog catalog;

	BrowseEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v3/chart", this::chart);
		StubServer.route("GET", "/v3/lineranking/track/{0}", this::trackRank);
		StubServer.route("GET", "/v3/search/title", this::searchResult);
		StubServer.route("GET", "/v1/search/title/track", this::searchTracks);
		StubServer.route("POST", "/v4/popup", this::popup);
		StubServer.route("GET", "/v4/user/listened/track/top", this::recentlyPlayed);
		StubServer.route("GET", "/v3/top/topic", this::topics);
		StubServer.route("GET", "/v3/top/topic/{0}", this::topicEnd);
		StubServer.route("GET", "/v1/top/hot/publicPlaylist/trend", this::publicPlaylists);
		StubServer.route("GET", "/v1/top/hot/publicPlaylist/timeline", this::publicPlaylists);
		StubServer.route("GET", "/v3/userranking", this::userRanking);
		StubServer.route("GET", "/v3/top/trend/newPlaylist", this::playlistPicks);
		StubServer.route("GET", "/v2/top/trend/newArtist", this::featuredArtists);
	}

	/** MoreList<RecommendPlaylist>: the picked playlists page by page. */
	private Object playlistPicks(StubServer.Request request) throws StubServer.ApiError {
		return Catalog.page(new ArrayList<>(catalog.playlists.keySet()), request.query.get("cursor"), 2, catalog::playlist);
	}

	/** MoreList<Artist>: the artists page by page. */
	private Object featuredArtists(StubServer.Request request) throws StubServer.ApiError {
		return Catalog.page(new ArrayList<>(catalog.artists.keySet()), request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, catalog::artist);
	}

	/** WrapMoreList<ListenedTrack>: the user's most played tracks (from the play history), most played first, and how many plays they come from. */
	private Object userRanking(StubServer.Request request) throws StubServer.ApiError {
		final List<String> history = new ArrayList<>(request.user().history);
		final java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
		for (String trackId : history) {
			counts.merge(trackId, 1, Integer::sum);
		}
		final List<String> ids = new ArrayList<>(counts.keySet());
		ids.sort((a, b) -> counts.get(b) - counts.get(a));
		final JsonObject list = Catalog.page(ids, null, 50, id -> {
			final JsonObject listened = new JsonObject();
			listened.addProperty("id", id);
			listened.add("track", catalog.track(id));
			listened.addProperty("listenedCount", counts.get(id));
			return listened;
		});
		final JsonObject ranking = new JsonObject();
		ranking.addProperty("title", "Your Top 50");
		ranking.addProperty("subTitle", "From your " + history.size() + (history.size() == 1 ? " play" : " plays"));
		ranking.add("moreList", list);
		return ranking;
	}

	/** MoreList<Playlist>: the users' public playlists page by page (trend and timeline list the same). */
	private Object publicPlaylists(StubServer.Request request) throws StubServer.ApiError {
		return Catalog.page(new ArrayList<>(catalog.playlists.keySet()), request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, catalog::playlist);
	}

	/** MoreList<Topic>: the topics page by page, each with its title, description and image. */
	private Object topics(StubServer.Request request) throws StubServer.ApiError {
		return Catalog.page(new ArrayList<>(catalog.topics.keySet()), request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, id -> {
			final JsonObject topic = new JsonObject();
			topic.addProperty("id", id);
			topic.addProperty("title", catalog.topics.get(id).get("title").getAsString());
			topic.add("description", catalog.topics.get(id).get("description"));
			topic.add("image", Catalog.image(id));
			return topic;
		});
	}

	/** Topic: one topic with its description, its albums, their artists and the playlists holding their tracks. */
	private Object topicEnd(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject source = catalog.topics.get(request.param(0));
		if (source == null) {
			throw StubServer.ApiError.notFound("topic " + request.param(0));
		}
		final JsonObject lists = TopicEndpoints.topic(catalog, request.param(0));
		final JsonObject topic = new JsonObject();
		topic.addProperty("id", request.param(0));
		topic.addProperty("title", source.get("title").getAsString());
		topic.add("description", source.get("description"));
		topic.add("image", Catalog.image(request.param(0)));
		topic.add("albumList", lists.get("albumList"));
		topic.add("artistList", lists.get("artistList"));
		topic.add("playlistList", lists.get("playlistList"));
		return topic;
	}

	/** EventMessage: the stand-in has no event running, so the home shows no popup. */
	private Object popup(StubServer.Request request) throws StubServer.ApiError {
		request.user();
		return new JsonObject();
	}

	/** RecentlyPlayed: the user's history, latest first. */
	private Object recentlyPlayed(StubServer.Request request) throws StubServer.ApiError {
		final List<String> history = new ArrayList<>(request.user().history);
		java.util.Collections.reverse(history);
		final JsonObject played = new JsonObject();
		played.add("listenedTracks", Catalog.page(new ArrayList<>(new LinkedHashSet<>(history)), null, 10, catalog::track));
		return played;
	}

	/** TopTrend of the chart tab: the song ranking, the albums by the ranking, the genres. */
	private Object chart(StubServer.Request request) throws StubServer.ApiError {
		final JsonArray layout = new JsonArray();
		final JsonArray items = new JsonArray();
		items.add(item(layout, "line_ranking", "Top 100", Catalog.page(catalog.ranking, null, 20, catalog::track)));
		items.add(item(layout, "line_album_ranking", "Top 100 albums", Catalog.page(rankedAlbums(), null, 10, catalog::album)));
		// the chart's genre row opens a genre's Top 100: themes (type "e") have none
		final List<String> genreIds = new ArrayList<>();
		for (JsonObject genre : catalog.genres.values()) {
			if (!"e".equals(genre.get("type").getAsString())) {
				genreIds.add(genre.get("id").getAsString());
			}
		}
		items.add(item(layout, "genre_list", "Genres", Catalog.page(genreIds, null, 10, this::genre)));
		HomeEndpoints.chartRows(catalog, request.userId == null ? null : request.user(), layout, items);
		final JsonObject trend = new JsonObject();
		trend.addProperty("title", "Chart");
		trend.add("layoutList", layout);
		trend.add("itemList", items);
		return trend;
	}

	/** TrackRank: the whole ranking; R (real time), D (daily) and W (weekly) rotate it by a day or a week. */
	private Object trackRank(StubServer.Request request) throws StubServer.ApiError {
		final String period = request.param(0);
		final int shift;
		if ("RL".equals(period)) {
			return HomeEndpoints.melodyRank(catalog);
		} else if ("R".equals(period)) {
			shift = 0;
		} else if ("D".equals(period)) {
			shift = 1;
		} else if ("W".equals(period)) {
			shift = 7;
		} else {
			throw new StubServer.ApiError(400, "400", "unknown ranking " + period);
		}
		final List<String> ids = new ArrayList<>(catalog.ranking);
		java.util.Collections.rotate(ids, -Math.min(shift, ids.size()));
		final JsonArray tracks = new JsonArray();
		for (int i = 0; i < ids.size(); i++) {
			final JsonObject track = catalog.track(ids.get(i));
			final int previous = catalog.ranking.indexOf(ids.get(i));
			track.addProperty("prevRank", previous + 1);
			tracks.add(track);
		}
		final JsonObject rank = new JsonObject();
		rank.addProperty("title", "Top 100");
		rank.add("lineRankList", tracks);
		return rank;
	}

	/**
	 * SearchResult: the tracks, albums, artists and playlists whose title or name holds the keyword,
	 * the playlists holding such a track, and on top the first artist, album, track or playlist
	 * whose name starts with it (else the first match). With no match at all, the popular
	 * keywords, from which the app draws its "no results" section.
	 */
	private Object searchResult(StubServer.Request request) throws StubServer.ApiError {
		final String keyword = request.query.containsKey("keyword") ? request.query.get("keyword") : "";
		final List<String> trackIds = Catalog.matching(catalog.tracks, "title", keyword);
		final List<List<String>> found = java.util.Arrays.asList(Catalog.matching(catalog.artists, "name", keyword),
				Catalog.matching(catalog.albums, "title", keyword), trackIds, Catalog.matching(catalog.playlists, "title", keyword));
		final String[] types = {"mi", "mb", "mt", "up"};
		final List<Catalog.Lookup> lookups = java.util.Arrays.<Catalog.Lookup>asList(catalog::artist, catalog::album, catalog::track, catalog::playlist);
		final List<String> byTracks = new ArrayList<>();
		for (JsonObject playlist : catalog.playlists.values()) {
			for (com.google.gson.JsonElement id : playlist.getAsJsonArray("trackIds")) {
				if (trackIds.contains(id.getAsString()) && !byTracks.contains(playlist.get("id").getAsString())) {
					byTracks.add(playlist.get("id").getAsString());
				}
			}
		}
		final JsonObject result = new JsonObject();
		result.addProperty("sessionExpirationPeriodMillis", 600000L);
		result.add("trackList", Catalog.page(trackIds, null, 5, catalog::track));
		result.add("albumList", Catalog.page(found.get(1), null, 5, catalog::album));
		result.add("artistList", Catalog.page(found.get(0), null, 5, catalog::artist));
		result.add("playlistList", Catalog.page(found.get(3), null, 5, catalog::playlist));
		result.add("playlistByTracksList", Catalog.page(byTracks, null, 5, catalog::playlist));
		result.add("trackIds", StubServer.GSON.toJsonTree(trackIds));
		JsonObject top = null;
		for (int pass = 0; pass < 2 && top == null; pass++) {
			for (int i = 0; i < types.length && top == null; i++) {
				for (String id : found.get(i)) {
					final JsonObject item = lookups.get(i).of(id);
					final String name = (item.has("title") ? item.get("title") : item.get("name")).getAsString();
					if (top == null && (pass == 1 || name.toLowerCase(java.util.Locale.ROOT).startsWith(keyword.toLowerCase(java.util.Locale.ROOT)))) {
						top = item;
						result.addProperty("topItemType", types[i]);
					}
				}
			}
		}
		result.add("topItem", top);
		if (top == null) {
			result.add("recommendKeywordList", SearchEndpoints.popularKeywords(catalog));
		}
		return result;
	}

	/** SearchTrack: the matching tracks page by page. */
	private Object searchTracks(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject result = new JsonObject();
		result.addProperty("sessionExpirationPeriodMillis", 600000L);
		result.add("searchResult", Catalog.page(Catalog.matching(catalog.tracks, "title", request.query.get("keyword")),
				request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, catalog::track));
		return result;
	}

	private List<String> rankedAlbums() {
		final Set<String> albums = new LinkedHashSet<>();
		for (String trackId : catalog.ranking) {
			albums.add(catalog.tracks.get(trackId).get("albumId").getAsString());
		}
		return new ArrayList<>(albums);
	}

	private JsonObject genre(String id) {
		final JsonObject genre = new JsonObject();
		genre.addProperty("id", id);
		genre.addProperty("name", catalog.genres.get(id).get("name").getAsString());
		genre.addProperty("type", "a");
		genre.add("image", Catalog.image(id));
		return genre;
	}

	private static JsonObject item(JsonArray layout, String type, String title, JsonObject content) {
		layout.add(type);
		final JsonObject item = new JsonObject();
		item.addProperty("type", type);
		item.addProperty("title", title);
		item.add("content", content);
		return item;
	}
}
