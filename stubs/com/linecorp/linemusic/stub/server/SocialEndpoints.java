/*
 * Part of the stand-in backend (see StubServer): the signed-in user's LINE friends and groups
 * (friends.json beside this file: the people and what they played, whose friends they are, their
 * groups and family plans), the groups a share can go to, and the app links that a share to the
 * timeline, Twitter or another app carries.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SocialEndpoints {
	/** friends.json, read once. */
	static final JsonObject FRIENDS = load();
	/** Entity types of a share link and the link target that opens each in the app. */
	private static final Map<String, String> TARGETS = new HashMap<>();

	static {
		TARGETS.put("mt", "track");
		TARGETS.put("mb", "album");
		TARGETS.put("mi", "artist");
		TARGETS.put("up", "playlist");
	}

	private final Catalog catalog;

	SocialEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v1/friend/list", this::friends);
		StubServer.route("GET", "/v1/share/group", r -> Catalog.page(groupsOf(r.user().userId), r.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, SocialEndpoints::person));
		StubServer.route("GET", "/v1/share/group/main", r -> shareGroups(r, true));
		StubServer.route("GET", "/v1/share/group/total", r -> shareGroups(r, false));
		StubServer.route("GET", "/v1/share/appurl/{0}/{1}/{2}", this::appUrl);
		StubServer.route("GET", "/v1/share/appurl/{0}/{1}/{2}/{3}", this::appUrl);
	}

	private static JsonObject load() {
		try (InputStream in = SocialEndpoints.class.getResourceAsStream("friends.json")) {
			return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("friends.json can't be read", e);
		}
	}

	/** A person or group of friends.json as LineFriend {mid, name, image}; an unknown mid is not found. */
	static JsonObject person(String mid) throws StubServer.ApiError {
		for (String list : new String[] {"people", "groups"}) {
			for (JsonElement item : FRIENDS.getAsJsonArray(list)) {
				if (item.getAsJsonObject().get("mid").getAsString().equals(mid)) {
					final JsonObject json = new JsonObject();
					json.addProperty("mid", mid);
					json.add("name", item.getAsJsonObject().get("name"));
					json.add("image", Catalog.image(mid));
					return json;
				}
			}
		}
		throw StubServer.ApiError.notFound("friend " + mid);
	}

	/** The mids of the user's friends. */
	static List<String> friendsOf(String userId) {
		final List<String> mids = new ArrayList<>();
		final JsonArray friends = FRIENDS.getAsJsonObject("friends").getAsJsonArray(userId);
		if (friends != null) {
			for (JsonElement mid : friends) {
				mids.add(mid.getAsString());
			}
		}
		return mids;
	}

	/** The mids of the groups the user is in. */
	private static List<String> groupsOf(String userId) {
		final List<String> mids = new ArrayList<>();
		for (JsonElement group : FRIENDS.getAsJsonArray("groups")) {
			for (JsonElement member : group.getAsJsonObject().getAsJsonArray("members")) {
				if (member.getAsString().equals(userId)) {
					mids.add(group.getAsJsonObject().get("mid").getAsString());
				}
			}
		}
		return mids;
	}

	/** LineFriendEx of a friend: the LineFriend fields, its id and the name to search by. */
	static JsonObject friend(String mid) throws StubServer.ApiError {
		final JsonObject json = person(mid);
		json.addProperty("id", mid);
		json.addProperty("normalizeName", json.get("name").getAsString().toLowerCase(java.util.Locale.ROOT));
		return json;
	}

	/** LineFriendExList: all the user's friends at once. */
	private Object friends(StubServer.Request request) throws StubServer.ApiError {
		final JsonArray list = new JsonArray();
		for (String mid : friendsOf(request.user().userId)) {
			list.add(friend(mid));
		}
		final JsonObject result = new JsonObject();
		result.add("friendList", list);
		return result;
	}

	/**
	 * BaseShareTop of ShareTopGroup {id, myGroup}: the user's groups a share can go to, page by
	 * page in totalList; the first page (main) also lists the ones the user shared to lately.
	 */
	private Object shareGroups(StubServer.Request request, boolean main) throws StubServer.ApiError {
		final Users.State user = request.user();
		final Catalog.Lookup shareGroup = mid -> {
			final JsonObject group = new JsonObject();
			group.addProperty("id", mid);
			group.add("myGroup", person(mid));
			return group;
		};
		final List<String> groups = groupsOf(user.userId);
		final JsonObject top = new JsonObject();
		if (main) {
			final List<String> recent = new ArrayList<>();
			synchronized (user) {
				for (String mid : user.sharedTo) {
					if (groups.contains(mid)) {
						recent.add(mid);
					}
				}
			}
			top.add("recentList", Catalog.page(recent, null, Math.max(1, recent.size()), shareGroup).get("itemList"));
		}
		top.add("totalList", Catalog.page(groups, main ? null : request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, shareGroup));
		return top;
	}

	/**
	 * ShareAppUrl of an entity shared to a channel (lc, tl, pr, fb, tw, ig; "/tid" or "/background"
	 * may follow the id): the app link that opens it.
	 */
	private Object appUrl(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final String type = request.param(1);
		final String id = request.param(2);
		final boolean exists;
		switch (type) {
			case "mt":
				exists = catalog.tracks.containsKey(id);
				break;
			case "mb":
				exists = catalog.albums.containsKey(id);
				break;
			case "mi":
				exists = catalog.artists.containsKey(id);
				break;
			case "up":
				synchronized (user) {
					exists = catalog.playlists.containsKey(id) || user.playlists.containsKey(id);
				}
				break;
			default:
				throw new StubServer.ApiError(400, "400", "no share entity type " + type);
		}
		if (!exists) {
			throw StubServer.ApiError.notFound(TARGETS.get(type) + " " + id);
		}
		final JsonObject url = new JsonObject();
		url.addProperty("appUrl", "linemusic://open?target=" + TARGETS.get(type) + "&item=" + id + "&from=" + request.param(0));
		return url;
	}
}
