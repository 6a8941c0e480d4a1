/*
 * Part of the stand-in backend (see StubServer): what the app's start asks for (the user's
 * profile, the settings values, the home feed).
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class StartEndpoints {
	private final Catalog catalog;
	private final FamilyPlanEndpoints familyPlans;

	StartEndpoints(Catalog catalog, Users users, FamilyPlanEndpoints familyPlans) {
		this.catalog = catalog;
		this.familyPlans = familyPlans;
	}

	void register() {
		StubServer.route("GET", "/v1/user/profile", this::profile);
		StubServer.route("GET", "/v3/settings/var", this::settingsVar);
		StubServer.route("GET", "/v4/top/trend", this::topTrend);
	}

	/** UserProfile: the signed-in user, unpaid unless a test set a ticket. */
	private Object profile(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final JsonObject user = new JsonObject();
		user.addProperty("id", state.userId);
		user.addProperty("name", "Local User");
		user.addProperty("type", "USER");
		final JsonObject profile = new JsonObject();
		profile.add("user", user);
		profile.addProperty("credential", "credential-" + state.userId);
		profile.addProperty("onSubscription", state.ticketId != null);
		profile.addProperty("freePlayAvailable", false);
		profile.addProperty("studentConfirmed", "true".equals(state.settings.get("studentConfirmed")));
		if (state.ticketId != null) {
			final JsonObject ticket = new JsonObject();
			ticket.addProperty("id", state.ticketId);
			profile.add("activeTicket", ticket);
		}
		return profile;
	}

	/** SettingsVar: whether the user is in a family plan, and the user's coin balance. */
	private Object settingsVar(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final JsonObject balance = new JsonObject();
		balance.addProperty("free", 0);
		balance.addProperty("paid", state.coins);
		balance.addProperty("total", state.coins);
		final JsonObject var = new JsonObject();
		var.addProperty("familyPlan", familyPlans.inPlan(state));
		var.add("myCoinBalance", balance);
		return var;
	}

	/** TopTrend: the home feed, built from the ranking, the newest albums and the playlists (HomeEndpoints adds the other rows). */
	private Object topTrend(StubServer.Request request) throws StubServer.ApiError {
		final JsonArray layout = new JsonArray();
		final JsonArray items = new JsonArray();
		HomeEndpoints.spotlightRow(catalog, layout, items);
		items.add(item(layout, "new_song", "New songs", Catalog.page(catalog.ranking, null, 10, catalog::track)));
		final List<String> albums = new ArrayList<>(catalog.albums.keySet());
		albums.sort((a, b) -> Long.compare(catalog.albums.get(b).get("released").getAsLong(),
				catalog.albums.get(a).get("released").getAsLong()));
		items.add(item(layout, "new_album", "New albums", Catalog.page(albums, null, 10, catalog::album)));
		items.add(item(layout, "recommend", "Recommended playlists",
				Catalog.page(new ArrayList<>(catalog.playlists.keySet()), null, 10, catalog::playlist)));
		HomeEndpoints.homeRows(catalog, request.userId == null ? null : request.user(), layout, items);
		final JsonObject trend = new JsonObject();
		trend.addProperty("title", "Home");
		trend.add("layoutList", layout);
		trend.add("itemList", items);
		return trend;
	}

	static JsonObject item(JsonArray layout, String type, String title, JsonObject content) {
		layout.add(type);
		final JsonObject item = new JsonObject();
		item.addProperty("type", type);
		item.addProperty("title", title);
		item.add("content", content);
		return item;
	}
}
