/*
 * Part of the stand-in backend (see StubServer): LINE ringtones, ringback tones and profile music
 * (BGM). A whole song as profile music is for everyone; ringtones, ringback tones and a part of a
 * song as profile music are for ticket holders: a user without a ticket (everyone, unless a test's
 * own call set one) is told so, in the error codes the app answers with its ticket offer. The app
 * sends an empty tone type ("/v2//..."), so ringtone and ringback tone are answered alike.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonObject;

final class MelodyEndpoints {
	private static final String RING_TONE_NOT_AUTHORIZED = "52403";
	private static final String MY_TICKET_NOT_FOUND = "340404";
	private static final String TRACK_NOT_FOUND = "80404";
	private final Catalog catalog;

	MelodyEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v2//isAvailableUser", this::availableUser);
		StubServer.route("GET", "/v2//isAvailableTrack/{0}", r -> ticketHolder(r, RING_TONE_NOT_AUTHORIZED, "a ringtone"));
		StubServer.route("GET", "/v3/bgm/encode/encodable/{0}", r -> ticketHolder(r, MY_TICKET_NOT_FOUND, "a part of a song as profile music"));
		StubServer.route("POST", "/v3/bgm/{0}", this::setBgm);
	}

	/** RingToneAvailable: whether the user has a ticket, and the chart's tracks to pick from. */
	private Object availableUser(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject available = new JsonObject();
		available.addProperty("paid", user.ticketId != null);
		available.add("trackList", Catalog.page(catalog.ranking, null, catalog.ranking.size(), catalog::track).get("itemList"));
		return available;
	}

	/** true for a catalog track and a user with a ticket; else the app's error of that case. */
	private Object ticketHolder(StubServer.Request request, String noTicketCode, String what) throws StubServer.ApiError {
		final Users.State user = request.user();
		if (!catalog.tracks.containsKey(request.param(0))) {
			throw new StubServer.ApiError(404, TRACK_NOT_FOUND, "track " + request.param(0) + " not found");
		}
		if (user.ticketId == null) {
			throw new StubServer.ApiError(403, noTicketCode, "A ticket is needed to use a song as " + what + ".");
		}
		return true;
	}

	/** Sets the whole track as the user's profile music: true. */
	private Object setBgm(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		if (!catalog.tracks.containsKey(request.param(0))) {
			throw new StubServer.ApiError(404, TRACK_NOT_FOUND, "track " + request.param(0) + " not found");
		}
		user.settings.put("bgm.track", request.param(0));
		return true;
	}
}
