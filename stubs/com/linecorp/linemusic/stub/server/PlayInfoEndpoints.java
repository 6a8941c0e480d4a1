/*
 * Part of the stand-in backend (see StubServer): what the player asks before it plays a track
 * (play info, background and cache play info, the player's track, the free-play state), and the
 * stream itself: a short silent WAV clip that this server makes for each track of the catalog.
 * The user's paid state comes from Users: unpaid (no ticket, nothing purchased) unless a test sets it.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class PlayInfoEndpoints {
	/** The clip: 8 kHz, 16-bit mono, this many seconds. */
	static final int SAMPLE_RATE = 8000;
	static final int CLIP_SECONDS = 10;
	private final Catalog catalog;

	PlayInfoEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v3/playInfo/track/{0}/{1}", this::playInfo);
		StubServer.route("GET", "/v3/playInfo/freePlay/track/{0}", this::playInfo);
		StubServer.route("GET", "/v3/playInfo/background/track/{0}", this::background);
		StubServer.route("GET", "/v4/playInfoCache/track/{0}/{1}", this::playInfoCache);
		StubServer.route("GET", "/v4/track/{0}", this::playerTrack);
		StubServer.route("GET", "/v3/user/freeplay/status", this::freePlayState);
		StubServer.route("GET", "/stream/{0}", this::stream);
	}

	/** PlayInfo: the user's paid state and the track's file, streamed from /stream/<trackId>.wav. */
	private Object playInfo(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject track = catalog.track(request.param(0));
		final JsonObject playTrackInfo = new JsonObject();
		playTrackInfo.add("track", track);
		playTrackInfo.add("currentTrackFile", trackFile(request.param(0), request.pathParams.size() > 1 ? request.param(1) : "adt"));
		playTrackInfo.addProperty("lyricsPresent", LyricsEndpoints.present(catalog, request.param(0)));
		final JsonObject info = background(request);
		info.addProperty("credential", "credential-" + user.userId);
		info.addProperty("purchased", false);
		info.add("track", track);
		info.add("playTrackInfo", playTrackInfo);
		info.add("freePlayStatus", (JsonObject) freePlayState(request));
		return info;
	}

	/** PlayInfoBackground: the paid state alone. */
	private JsonObject background(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		if (request.pathParams.size() > 0) {
			catalog.track(request.param(0));
		}
		final JsonObject info = new JsonObject();
		info.addProperty("onSubscription", user.ticketId != null);
		info.addProperty("newFreeTrialPurchasable", false);
		info.addProperty("accountHold", false);
		if (user.ticketId != null) {
			info.add("activeTicket", ShopEndpoints.activeTicket(user));
		}
		return info;
	}

	/** PlayInfoCache: the track's fields; a file to keep only for a user with a ticket. */
	private Object playInfoCache(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject track = catalog.track(request.param(0));
		track.add("lyrics", LyricsEndpoints.of(catalog, request.param(0)).get("lyrics"));
		track.add("isSyncLyrics", LyricsEndpoints.of(catalog, request.param(0)).get("isSyncLyrics"));
		// PlayInfoCache.CacheTrack: the track's own fields, its album's id, artists and cover
		track.addProperty("albumId", track.getAsJsonObject("album").get("id").getAsString());
		track.addProperty("albumArtistNames", track.getAsJsonObject("album").get("artistNames").getAsString());
		track.add("coverImage", track.getAsJsonObject("album").get("image"));
		track.addProperty("purchased", false);
		final JsonObject cache = new JsonObject();
		cache.add("track", track);
		if (user.ticketId != null) {
			cache.add("localCacheTrackFile", trackFile(request.param(0), request.param(1)));
		}
		return cache;
	}

	/** PlayerTrack: the track with the user's favourite flag; nothing is purchased. */
	private Object playerTrack(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject track = catalog.track(request.param(0));
		track.addProperty("purchased", false);
		synchronized (user.favoriteTracks) {
			track.addProperty("favorite", user.favoriteTracks.contains(request.param(0)));
		}
		track.addProperty("lyricsPresent", LyricsEndpoints.present(catalog, request.param(0)));
		return track;
	}

	/** FreePlayState: the stand-in offers no free plays. */
	private Object freePlayState(StubServer.Request request) throws StubServer.ApiError {
		request.user();
		final JsonObject state = new JsonObject();
		state.add("freePlayListenedTracks", new JsonArray());
		state.addProperty("maxFreePlayCount", 0);
		state.addProperty("maxPopupCount", 0);
		state.addProperty("remainingFreePlayCount", 0);
		return state;
	}

	private static JsonObject trackFile(String trackId, String bitRateType) {
		final JsonObject file = new JsonObject();
		file.addProperty("id", trackId + "-" + bitRateType);
		file.addProperty("bitRateType", bitRateType);
		file.addProperty("m3u8Url", StubServer.url("/stream/" + trackId + ".wav"));
		file.addProperty("free", false);
		file.add("akey", new JsonObject());
		return file;
	}

	/** /stream/<trackId>.wav: a silent PCM WAV clip of CLIP_SECONDS. */
	private Object stream(StubServer.Request request) throws StubServer.ApiError {
		final String name = request.param(0);
		if (!name.endsWith(".wav")) {
			throw StubServer.ApiError.notFound("stream " + name);
		}
		catalog.track(name.substring(0, name.length() - 4));
		return new StubServer.Raw("audio/wav", silentWav(SAMPLE_RATE * CLIP_SECONDS));
	}

	static byte[] silentWav(int samples) {
		final int dataSize = samples * 2;
		final ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
		wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		wav.put("data".getBytes()).putInt(dataSize);
		return wav.array();
	}
}
