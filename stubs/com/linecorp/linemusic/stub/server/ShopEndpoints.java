/*
 * Part of the stand-in backend (see StubServer): the shop's view of the signed-in user beside
 * PurchaseEndpoints (ticket history, a purchase's outcome) and the active ticket that the play
 * info and My Music answers carry. It answers unpaid: no ticket and no purchase, unless a test's
 * own call set a ticket through StubServer.users().
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

final class ShopEndpoints {
	ShopEndpoints(Catalog catalog, Users users) {
	}

	void register() {
		StubServer.route("GET", "/v1/shop/user/ticket/history", this::ticketHistory);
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

	/** TicketHistory: the user's ticket, if a test set one. */
	private Object ticketHistory(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject history = new JsonObject();
		history.add("ticketHistoryList", Catalog.page(user.ticketId == null ? new ArrayList<String>() : Collections.singletonList(user.ticketId),
				request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, id -> activeTicket(user)));
		return history;
	}

	/** PurchaseCompleted: the stand-in billing completes no order, so every order id is unknown. */
	private Object purchaseCompleted(StubServer.Request request) throws StubServer.ApiError {
		request.user();
		throw StubServer.ApiError.notFound("order " + request.query.get("orderId"));
	}
}
