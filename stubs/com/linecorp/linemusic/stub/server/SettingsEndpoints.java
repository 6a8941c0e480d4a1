/*
 * Part of the stand-in backend (see StubServer): what the settings screens send and read (the
 * account with its e-mail address and sharing flag, sign-out, push settings, student status, the
 * devices registered for purchased music, the purchased lists, mission stamps, friends to invite).
 * Everything follows the user's state: nothing is purchased unless a test sets it; the friends to
 * invite are the user's friends of friends.json.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SettingsEndpoints {
	/** Devices that may hold purchased music at once, and removals a user may make. */
	static final int MAX_DEVICES = 3;
	static final int MAX_REMOVALS = 3;

	private final Catalog catalog;
	/** Per user: the devices registered for purchased music (by device id), removals made, stamps earned. */
	private final Map<String, Map<String, JsonObject>> devices = new HashMap<>();
	private final Map<String, Integer> removals = new HashMap<>();
	private final Map<String, Map<String, JsonObject>> stamps = new HashMap<>();

	SettingsEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("GET", "/v3/user/account", this::account);
		StubServer.route("POST", "/v3/friendactivity/announce", r -> put(r, "friendActivityAllow", "true"));
		StubServer.route("DELETE", "/v3/friendactivity/announce", r -> put(r, "friendActivityAllow", null));
		StubServer.route("POST", "/v3/user/email", this::setEmail);
		StubServer.route("DELETE", "/v3/user/email", r -> put(r, "email", null));
		StubServer.route("DELETE", "/v1/user/logout", r -> put(r, "push.deviceToken", null));
		StubServer.route("POST", "/v1/user/push", this::setPush);
		StubServer.route("DELETE", "/v1/user/push", r -> put(r, "push.deviceToken", null));
		StubServer.route("PUT", "/v1/user/student/confirm", r -> put(r, "studentConfirmed", "true"));
		StubServer.route("PUT", "/v2/user/student/remove", r -> put(r, "studentConfirmed", null));
		StubServer.route("GET", "/v3/user/download/device", this::devices);
		StubServer.route("PUT", "/v3/user/download/device", this::addDevice);
		StubServer.route("DELETE", "/v3/user/download/device/{0}", this::removeDevice);
		// nothing is purchased: the lists of purchased tracks and albums are empty
		StubServer.route("GET", "/v3/user/download/track", r -> emptyPage(r));
		StubServer.route("GET", "/v3/user/download/album", r -> emptyPage(r));
		StubServer.route("GET", "/v3/user/stamp", this::stampHistory);
		StubServer.route("PUT", "/v3/user/stamp/offlineSave/album/{0}", r -> offlineSave(r, "album"));
		StubServer.route("PUT", "/v3/user/stamp/offlineSave/playlist/{0}", r -> offlineSave(r, "playlist"));
		// the user's friends of friends.json, to invite one by one
		StubServer.route("GET", "/v1/user/invitation/linefriend", r -> Catalog.page(SocialEndpoints.friendsOf(r.user().userId),
				r.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, SocialEndpoints::person));
		StubServer.route("POST", "/v1/user/invitation/linefriend/{0}", this::invite);
	}

	/** Sets (or with null removes) one of the user's settings; answers true. */
	private static Object put(StubServer.Request request, String key, String value) throws StubServer.ApiError {
		final Users.State state = request.user();
		if (value == null) {
			state.settings.remove(key);
		} else {
			state.settings.put(key, value);
		}
		return true;
	}

	private static Object emptyPage(StubServer.Request request) throws StubServer.ApiError {
		request.user();
		return Catalog.page(Collections.<String>emptyList(), null, 0, null);
	}

	/** Invites a friend of the user to the app; true. */
	private Object invite(StubServer.Request request) throws StubServer.ApiError {
		if (!SocialEndpoints.friendsOf(request.user().userId).contains(request.param(0))) {
			throw StubServer.ApiError.notFound("friend " + request.param(0));
		}
		return true;
	}

	/** Account: the e-mail address the user registered and whether friends see what they play. */
	private Object account(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final JsonObject account = new JsonObject();
		account.addProperty("emailAddress", state.settings.get("email"));
		account.addProperty("friendActivityAllow", "true".equals(state.settings.get("friendActivityAllow")));
		return account;
	}

	/** {"value": address}: an address without "@" is refused. */
	private Object setEmail(StubServer.Request request) throws StubServer.ApiError {
		final JsonElement value = new JsonParser().parse(request.body).getAsJsonObject().get("value");
		final String email = value == null || value.isJsonNull() ? "" : value.getAsString();
		if (email.indexOf('@') <= 0) {
			throw new StubServer.ApiError(400, "400", "not an e-mail address: " + email);
		}
		return put(request, "email", email);
	}

	/** {"deviceToken", "ticketDisabled", "eventDisabled", "myDisabled"}: where and which notices to push. */
	private Object setPush(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
		if (!body.has("deviceToken") || body.get("deviceToken").getAsString().isEmpty()) {
			throw new StubServer.ApiError(400, "400", "no device token");
		}
		final Users.State state = request.user();
		for (String key : new String[]{"deviceToken", "ticketDisabled", "eventDisabled", "myDisabled"}) {
			state.settings.put("push." + key, body.has(key) ? body.get(key).getAsString() : "false");
		}
		return true;
	}

	private synchronized Map<String, JsonObject> devicesOf(Users.State state) {
		Map<String, JsonObject> list = devices.get(state.userId);
		if (list == null) {
			list = new LinkedHashMap<>();
			devices.put(state.userId, list);
		}
		return list;
	}

	/** DeviceList: the registered devices and how many more may be added and removed. */
	private synchronized Object devices(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final Map<String, JsonObject> registered = devicesOf(state);
		final JsonArray list = new JsonArray();
		for (JsonObject device : registered.values()) {
			list.add(device);
		}
		final Integer removed = removals.get(state.userId);
		final JsonObject result = new JsonObject();
		result.addProperty("addCount", MAX_DEVICES - registered.size());
		result.addProperty("delCount", MAX_REMOVALS - (removed == null ? 0 : removed));
		result.add("deviceList", list);
		return result;
	}

	/** A Device {"deviceId", "deviceName"}: registered now, unless the device limit is reached. */
	private synchronized Object addDevice(StubServer.Request request) throws StubServer.ApiError {
		final Map<String, JsonObject> registered = devicesOf(request.user());
		final JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
		final String deviceId = body.get("deviceId").getAsString();
		if (registered.containsKey(deviceId)) {
			throw new StubServer.ApiError(400, "59406", "device already registered");
		}
		if (registered.size() >= MAX_DEVICES) {
			throw new StubServer.ApiError(400, "59401", "no more devices can be registered");
		}
		final JsonObject device = new JsonObject();
		device.addProperty("deviceId", deviceId);
		device.add("deviceName", body.get("deviceName"));
		device.addProperty("created", System.currentTimeMillis());
		registered.put(deviceId, device);
		return true;
	}

	private synchronized Object removeDevice(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final Integer removed = removals.get(state.userId);
		if (!devicesOf(state).containsKey(request.param(0))) {
			throw StubServer.ApiError.notFound("device " + request.param(0));
		}
		if (removed != null && removed >= MAX_REMOVALS) {
			throw new StubServer.ApiError(400, "59402", "no more devices can be removed");
		}
		devicesOf(state).remove(request.param(0));
		removals.put(state.userId, removed == null ? 1 : removed + 1);
		return true;
	}

	/** MoreList of MissionStamp: the stamps the user earned, newest first. */
	private synchronized Object stampHistory(StubServer.Request request) throws StubServer.ApiError {
		final Map<String, JsonObject> earned = stamps.get(request.user().userId);
		final List<String> ids = new ArrayList<>();
		if (earned != null) {
			ids.addAll(earned.keySet());
			Collections.reverse(ids);
		}
		return Catalog.page(ids, null, ids.size(), earned == null ? null : earned::get);
	}

	/**
	 * The offline-save missions: the first album and the first playlist that a user saves to the
	 * device each earn a stamp (success with the stamp to show); a later save earns none.
	 */
	private synchronized Object offlineSave(StubServer.Request request, String type) throws StubServer.ApiError {
		final Users.State state = request.user();
		final String id = request.param(0);
		if ("album".equals(type) ? !catalog.albums.containsKey(id)
				: !catalog.playlists.containsKey(id) && !state.playlists.containsKey(id)) {
			throw StubServer.ApiError.notFound(type + " " + id);
		}
		Map<String, JsonObject> earned = stamps.get(state.userId);
		if (earned == null) {
			earned = new LinkedHashMap<>();
			stamps.put(state.userId, earned);
		}
		final String stampId = "offlineSave." + type;
		final JsonObject result = new JsonObject();
		result.addProperty("success", !earned.containsKey(stampId));
		if (!earned.containsKey(stampId)) {
			final JsonObject stamp = new JsonObject();
			stamp.addProperty("id", stampId);
			stamp.addProperty("missionTitle", "Save a" + ("album".equals(type) ? "n album" : " playlist") + " to this device");
			stamp.addProperty("stampName", "Offline " + type);
			stamp.addProperty("description", "Earned by saving " + id + " to this device.");
			stamp.addProperty("created", new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date()));
			stamp.add("image", Catalog.image(stampId));
			stamp.add("popupImage", Catalog.image(stampId));
			earned.put(stampId, stamp);
			result.add("missionStampPopupView", stamp);
		}
		return result;
	}
}
