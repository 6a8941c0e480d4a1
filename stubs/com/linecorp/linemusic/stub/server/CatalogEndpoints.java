/*
 * Part of the stand-in backend (see StubServer): album, artist and genre pages of the catalog.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CatalogEndpoints {
	static final int PAGE_SIZE = 20;
	private final Catalog catalog;
	private final Users users;

	CatalogEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
		this.users = users;
	}

	void register() {
		StubServer.route("GET", "/v1/album/{0}", this::albumEnd);
		StubServer.route("GET", "/v3/artist/{0}", this::artistEnd);
		StubServer.route("GET", "/v3/artist/{0}/track", this::artistTracks);
		StubServer.route("GET", "/v3/artist/{0}/album", this::artistAlbums);
		StubServer.route("GET", "/v3/genre", this::genres);
		StubServer.route("GET", "/v2/top/trend/newTrack", this::newTracks);
	}

	/** AlbumEnd: the album, its tracks as one disc and the albums like it. */
	private Object albumEnd(StubServer.Request request) throws StubServer.ApiError {
		final String id = request.param(0);
		final JsonObject album = catalog.album(id);
		if (request.userId != null) {
			FavoriteEndpoints.favorited(album, users, request.user());
		}
		final JsonArray tracks = new JsonArray();
		for (JsonElement t : catalog.albums.get(id).getAsJsonArray("tracks")) {
			tracks.add(catalog.track(t.getAsJsonObject().get("id").getAsString()));
		}
		final JsonObject disc = new JsonObject();
		disc.addProperty("discNumber", 1);
		disc.add("trackList", tracks);
		final JsonArray discs = new JsonArray();
		discs.add(disc);
		final JsonObject end = new JsonObject();
		end.add("album", album);
		end.add("discTrackList", discs);
		end.add("recommendationAlbumList", Catalog.page(RecommendEndpoints.albumIdsLike(catalog, id), null, 5, catalog::album));
		return end;
	}

	/** ArtistEnd: the artist (followed or not), its albums, its recent songs, the playlists holding them and the artists like it. */
	private Object artistEnd(StubServer.Request request) throws StubServer.ApiError {
		final String id = request.param(0);
		final JsonObject end = new JsonObject();
		end.add("artist", request.userId == null ? catalog.artist(id) : FavoriteEndpoints.following(catalog.artist(id), users, request.user()));
		end.add("albumList", Catalog.page(albumIdsOfArtist(id), null, PAGE_SIZE, catalog::album));
		end.add("recentSongList", Catalog.page(catalog.trackIdsOfArtist(id), null, 5, catalog::track));
		final List<String> playlists = new ArrayList<>();
		for (JsonObject playlist : catalog.playlists.values()) {
			for (JsonElement trackId : playlist.getAsJsonArray("trackIds")) {
				if (catalog.trackIdsOfArtist(id).contains(trackId.getAsString()) && !playlists.contains(playlist.get("id").getAsString())) {
					playlists.add(playlist.get("id").getAsString());
				}
			}
		}
		end.add("playlistList", Catalog.page(playlists, null, 5, catalog::playlist));
		end.add("recommendationArtistList", Catalog.page(RecommendEndpoints.artistsSharingGenre(catalog, java.util.Collections.singleton(id)),
				null, 5, catalog::artist));
		return end;
	}

	/** MoreList<Album>: the artist's albums, page by page. */
	private Object artistAlbums(StubServer.Request request) throws StubServer.ApiError {
		catalog.artist(request.param(0));
		return Catalog.page(albumIdsOfArtist(request.param(0)), request.query.get("cursor"), PAGE_SIZE, catalog::album);
	}

	private List<String> albumIdsOfArtist(String artistId) {
		final List<String> albums = new ArrayList<>();
		for (JsonObject album : catalog.albums.values()) {
			for (JsonElement id : album.getAsJsonArray("artistIds")) {
				if (id.getAsString().equals(artistId)) {
					albums.add(album.get("id").getAsString());
				}
			}
		}
		return albums;
	}

	/** MoreList<Track>: the artist's tracks, page by page (order "title" sorts by title). */
	private Object artistTracks(StubServer.Request request) throws StubServer.ApiError {
		catalog.artist(request.param(0));
		final List<String> ids = catalog.trackIdsOfArtist(request.param(0));
		if ("title".equalsIgnoreCase(request.query.get("order"))) {
			ids.sort((a, b) -> catalog.tracks.get(a).get("title").getAsString()
					.compareToIgnoreCase(catalog.tracks.get(b).get("title").getAsString()));
		}
		return Catalog.page(ids, request.query.get("cursor"), request.intQuery("size", PAGE_SIZE), catalog::track);
	}

	/** MoreList<Genre>. */
	private Object genres(StubServer.Request request) throws StubServer.ApiError {
		return Catalog.page(new ArrayList<>(catalog.genres.keySet()), request.query.get("cursor"), PAGE_SIZE, id -> {
			final JsonObject genre = new JsonObject();
			genre.addProperty("id", id);
			genre.addProperty("name", catalog.genres.get(id).get("name").getAsString());
			genre.addProperty("type", catalog.genres.get(id).get("type").getAsString());
			genre.add("image", Catalog.image(id));
			return genre;
		});
	}

	/** MoreList<Track>: the ranking, page by page. */
	private Object newTracks(StubServer.Request request) throws StubServer.ApiError {
		return Catalog.page(catalog.ranking, request.query.get("cursor"), PAGE_SIZE, catalog::track);
	}
}
