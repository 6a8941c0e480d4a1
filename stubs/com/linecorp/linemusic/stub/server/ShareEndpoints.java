/*
 * Part of the stand-in backend (see StubServer): sharing to chats, the timeline and the profile.
 * A share names the items it carries; those the catalog (or the user's own playlists) lacks come
 * back as not found.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class ShareEndpoints {
	private static final List<String> CHANNELS = Arrays.asList("lc", "tl", "pr");
	private final Catalog catalog;

	ShareEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("POST", "/v1/share/{0}/{1}", this::share);
	}

	/** Body {receiverId, message, itemList: [id...]}: LineShare, the items not found listed. */
	private Object share(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		if (!CHANNELS.contains(request.param(0))) {
			throw new StubServer.ApiError(400, "400", "no share channel " + request.param(0));
		}
		final JsonObject body = StubServer.GSON.fromJson(request.body, JsonObject.class);
		if (body.has("receiverId") && !body.get("receiverId").isJsonNull()) {
			synchronized (user) {
				user.sharedTo.remove(body.get("receiverId").getAsString());
				user.sharedTo.add(0, body.get("receiverId").getAsString());
			}
		}
		final JsonArray notFound = new JsonArray();
		if (body.has("itemList") && !body.get("itemList").isJsonNull()) {
			for (JsonElement item : body.getAsJsonArray("itemList")) {
				if (!exists(user, request.param(1), item.getAsString())) {
					notFound.add(item.getAsString());
				}
			}
		}
		final JsonObject result = new JsonObject();
		result.add("failedByChannelList", new JsonArray());
		result.add("failedByNotFoundList", notFound);
		return result;
	}

	private boolean exists(Users.State user, String entityType, String id) {
		switch (entityType) {
			case "mt":
				return catalog.tracks.containsKey(id);
			case "mb":
				return catalog.albums.containsKey(id);
			case "mi":
				return catalog.artists.containsKey(id);
			case "up":
				synchronized (user) {
					return catalog.playlists.containsKey(id) || user.playlists.containsKey(id);
				}
			default:
				return false;
		}
	}
}
