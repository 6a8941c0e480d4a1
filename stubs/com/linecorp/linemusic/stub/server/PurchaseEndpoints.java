/*
 * Part of the stand-in backend (see StubServer): the user's ticket state, coin balance and coin
 * spending. Answers follow the user's state, which is unpaid (no ticket, no coins) unless a test
 * sets it; spending more coins than the balance is refused.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class PurchaseEndpoints {
	private final Users users;

	PurchaseEndpoints(Users users) {
		this.users = users;
	}

	void register() {
		StubServer.route("POST", "/v2/shop/user/ticket/state", this::ticketState);
		StubServer.route("GET", "/v3/shop/user/coin/balance", this::coinBalance);
		StubServer.route("POST", "/v1/shop/billing/product/coin/use", this::coinUse);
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
			final JsonObject ticket = new JsonObject();
			ticket.addProperty("id", state.ticketId);
			ticketState.addProperty("currentSubscriptionTicketId", state.ticketId);
			ticketState.add("activeTicket", ticket);
			ticketState.add("displayMyTicket", ticket);
		}
		ticketState.add("upcomingTicketList", new JsonArray());
		return ticketState;
	}

	/** CoinBalance: all of the user's coins are paid ones. */
	private Object coinBalance(StubServer.Request request) throws StubServer.ApiError {
		final Users.State state = request.user();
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
		final int price = new JsonParser().parse(request.body).getAsJsonObject().get("price").getAsInt();
		boolean success = false;
		synchronized (state) {
			if (price >= 0 && price <= state.coins) {
				state.coins -= price;
				success = true;
			}
		}
		final JsonObject coinUse = new JsonObject();
		coinUse.addProperty("success", success);
		return coinUse;
	}
}
