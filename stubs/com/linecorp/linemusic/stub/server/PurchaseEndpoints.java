/*
 * Part of the stand-in backend (see StubServer): the user's ticket state, coin balance, coin
 * spending and coin histories. Answers follow the user's state, which is unpaid (no ticket, no
 * coins) unless a test sets it; spending more coins than the balance is refused. No coins are
 * ever charged (the stand-in billing completes no purchase), so the charge history is empty.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PurchaseEndpoints {
	private final Catalog catalog;
	private final Users users;
	/** Each user's coin spending (CoinUsage), newest first. */
	private final Map<String, List<JsonObject>> coinUsages = new HashMap<>();

	PurchaseEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
		this.users = users;
	}

	void register() {
		StubServer.route("POST", "/v2/shop/user/ticket/state", this::ticketState);
		StubServer.route("GET", "/v3/shop/user/coin/balance", this::coinBalance);
		StubServer.route("POST", "/v1/shop/billing/product/coin/use", this::coinUse);
		StubServer.route("GET", "/v3/shop/user/coin/use/history", this::coinUseHistory);
		StubServer.route("GET", "/v3/shop/user/coin/charge/history", this::coinChargeHistory);
	}

	/** TicketState: a subscription exactly when the user holds a ticket. */
	private Object ticketState(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final JsonObject ticketState = new JsonObject();
		ticketState.addProperty("accountHold", false);
		ticketState.addProperty("onSubscription", state.ticketId != null);
		ticketState.addProperty("newFreeTrialPurchasable", false);
		ticketState.addProperty("shopAvailable", true);
		if (state.ticketId != null) {
			final JsonObject ticket = ShopEndpoints.activeTicket(state);
			ticketState.addProperty("currentSubscriptionTicketId", state.ticketId);
			ticketState.add("activeTicket", ticket);
			ticketState.add("displayMyTicket", ticket);
		}
		ticketState.add("upcomingTicketList", new JsonArray());
		return ticketState;
	}

	/** CoinBalance: all of the user's coins are paid ones. */
	private Object coinBalance(StubServer.Request request) throws StubServer.ApiError {
		return balance(request.user());
	}

	static JsonObject balance(Users.State state) {
		final JsonObject balance = new JsonObject();
		balance.addProperty("free", 0);
		balance.addProperty("paid", state.coins);
		balance.addProperty("total", state.coins);
		balance.addProperty("freeChargeExpired", 0);
		return balance;
	}

	/** CoinUse: the item's price ({"itemId", "appStoreCode", "price"}) comes off the balance if it is covered. */
	private Object coinUse(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
		final int price = body.get("price").getAsInt();
		final String itemId = body.get("itemId").getAsString();
		boolean success = false;
		synchronized (state) {
			if (price >= 0 && price <= state.coins) {
				state.coins -= price;
				success = true;
			}
		}
		if (success) {
			final JsonObject usage = new JsonObject();
			usage.addProperty("id", itemId);
			// the catalog's track or album of that id, else the id as it came
			final JsonObject item = catalog.tracks.containsKey(itemId) ? catalog.tracks.get(itemId) : catalog.albums.get(itemId);
			usage.addProperty("title", item == null ? itemId : item.get("title").getAsString());
			usage.addProperty("amount", price);
			usage.addProperty("purchaseDate", System.currentTimeMillis());
			usage.addProperty("refunded", false);
			synchronized (coinUsages) {
				usagesOf(state).add(0, usage);
			}
		}
		final JsonObject coinUse = new JsonObject();
		coinUse.addProperty("success", success);
		return coinUse;
	}

	private List<JsonObject> usagesOf(Users.State state) {
		List<JsonObject> usages = coinUsages.get(state.userId);
		if (usages == null) {
			usages = new ArrayList<>();
			coinUsages.put(state.userId, usages);
		}
		return usages;
	}

	/** CoinUsageHistory: the balance and the coins the user spent, newest first. */
	private Object coinUseHistory(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		final List<JsonObject> usages;
		synchronized (coinUsages) {
			usages = new ArrayList<>(usagesOf(state));
		}
		final List<String> indexes = new ArrayList<>();
		for (int i = 0; i < usages.size(); i++) {
			indexes.add(String.valueOf(i));
		}
		return history(state, Catalog.page(indexes, request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE,
				index -> usages.get(Integer.parseInt(index))));
	}

	/** CoinChargeHistory: the balance and no charges. */
	private Object coinChargeHistory(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
		return history(state, Catalog.page(new ArrayList<String>(), request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, null));
	}

	private static JsonObject history(Users.State state, JsonObject coinHistoryList) {
		final JsonObject history = new JsonObject();
		history.add("balance", balance(state));
		history.add("coinHistoryList", coinHistoryList);
		history.add("shopDescriptions", ShopEndpoints.SHOP.get("coinDescriptions"));
		return history;
	}
}
