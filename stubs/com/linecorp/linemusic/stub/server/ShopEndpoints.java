/*
 * Part of the stand-in backend (see StubServer): the shop's view of the signed-in user (ticket
 * state, ticket history, coin balance, spending coins, a purchase's outcome). It answers unpaid:
 * no ticket, no coins and no purchase, unless a test's own call set them through StubServer.users().
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

final class ShopEndpoints {
	ShopEndpoints(Catalog catalog, Users users) {
	}

	void register() {
		StubServer.route("POST", "/v2/shop/user/ticket/state", this::ticketState);
		StubServer.route("GET", "/v1/shop/user/ticket/history", this::ticketHistory);
		StubServer.route("GET", "/v3/shop/user/coin/balance", r -> balance(r.user()));
		StubServer.route("POST", "/v1/shop/billing/product/coin/use", this::useCoins);
		StubServer.route("GET", "/v1/shop/user/purchase/completed", this::purchaseCompleted);
	}

	/** ActiveTicket of a user whom a test gave a ticket. */
	static JsonObject activeTicket(Users.State user) {
		final JsonObject ticket = new JsonObject();
		ticket.addProperty("id", user.ticketId);
		ticket.addProperty("title", user.ticketId);
		ticket.addProperty("displayTitle", user.ticketId);
		ticket.addProperty("subscription", true);
		ticket.addProperty("familyPlan", false);
		return ticket;
	}

	/** TicketState: on subscription only with a ticket. */
	private Object ticketState(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject state = new JsonObject();
		state.addProperty("onSubscription", user.ticketId != null);
		state.addProperty("accountHold", false);
		state.addProperty("newFreeTrialPurchasable", false);
		state.addProperty("shopAvailable", true);
		state.addProperty("currentSubscriptionTicketId", user.ticketId);
		if (user.ticketId != null) {
			state.add("activeTicket", activeTicket(user));
			state.add("displayMyTicket", activeTicket(user));
		}
		state.add("upcomingTicketList", new JsonArray());
		return state;
	}

	/** TicketHistory: the user's ticket, if a test set one. */
	private Object ticketHistory(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject history = new JsonObject();
		history.add("ticketHistoryList", Catalog.page(user.ticketId == null ? new ArrayList<String>() : Collections.singletonList(user.ticketId),
				request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, id -> activeTicket(user)));
		return history;
	}

	/** CoinBalance: all of the user's coins count as paid ones. */
	private static JsonObject balance(Users.State user) {
		final JsonObject balance = new JsonObject();
		balance.addProperty("free", 0);
		balance.addProperty("paid", user.coins);
		balance.addProperty("total", user.coins);
		return balance;
	}

	/** Body {itemId, appStoreCode, price}: the price is taken from the user's coins; CoinUse. Too few coins is an error. */
	private Object useCoins(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final int price = StubServer.GSON.fromJson(request.body, JsonObject.class).get("price").getAsInt();
		synchronized (user) {
			if (price < 0 || price > user.coins) {
				throw new StubServer.ApiError(400, "400", "not enough coins: " + user.coins + " for " + price);
			}
			user.coins -= price;
		}
		final JsonObject use = new JsonObject();
		use.addProperty("success", true);
		return use;
	}

	/** PurchaseCompleted: the stand-in billing completes no order, so every order id is unknown. */
	private Object purchaseCompleted(StubServer.Request request) throws StubServer.ApiError {
		request.user();
		throw StubServer.ApiError.notFound("order " + request.query.get("orderId"));
	}
}
