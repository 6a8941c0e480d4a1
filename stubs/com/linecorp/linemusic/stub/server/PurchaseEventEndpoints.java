/*
 * Part of the stand-in backend (see StubServer): the reservation of a change of the user's plan to
 * the next plan up (shop.json), and the coins an event gave the user. Unpaid: a user without a
 * ticket has no plan to change, and no event gives coins unless a test's own call set one
 * (StubServer.users()); a reserved change is never completed, as the stand-in billing completes none.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicLong;

final class PurchaseEventEndpoints {
	private static final String MY_TICKET_NOT_FOUND = "340404";
	private static final String PRODUCT_NOT_FOUND = "59801";
	private static final String COIN_NOT_FOUND = "400404";
	private final Catalog catalog;
	private final AtomicLong orders = new AtomicLong();

	PurchaseEventEndpoints(Catalog catalog, Users users) {
		this.catalog = catalog;
	}

	void register() {
		StubServer.route("POST", "/v1/shop/billing/product/changegrade/reservation", this::gradeChange);
		StubServer.route("GET", "/v3/event/coin/{0}", this::eventCoin);
	}

	/** ProductDeprecated of a ticket of shop.json. */
	private static JsonObject product(JsonObject ticket) {
		final JsonObject product = new JsonObject();
		for (String field : new String[] {"id", "productId", "title", "consumptionType", "price", "subscription"}) {
			product.add(field, ticket.get(field));
		}
		product.add("matLabel", ticket.get("productId"));
		product.add("currencyCode", ShopEndpoints.SHOP.get("currencyCode"));
		product.add("currencySymbol", ShopEndpoints.SHOP.get("currencySymbol"));
		product.addProperty("newFreeTrial", false);
		return product;
	}

	/**
	 * GradeChangeReserveResult for body {paymentMethod}: an order changing the user's plan to the
	 * cheapest plan that costs more; the app's errors when the user has no plan or none costs more.
	 */
	private Object gradeChange(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject current = user.ticketId == null ? null : ShopEndpoints.ticketProduct(user.ticketId);
		if (current == null || !current.get("subscription").getAsBoolean()) {
			throw new StubServer.ApiError(404, MY_TICKET_NOT_FOUND, "You have no plan to change.");
		}
		final int price = current.get("price").getAsInt();
		JsonObject next = null;
		for (JsonElement group : ShopEndpoints.SHOP.getAsJsonArray("groups")) {
			for (JsonElement element : group.getAsJsonObject().getAsJsonArray("tickets")) {
				final JsonObject ticket = element.getAsJsonObject();
				final int p = ticket.get("price").getAsInt();
				if (ticket.get("subscription").getAsBoolean() && p > price && (next == null || p < next.get("price").getAsInt())) {
					next = ticket;
				}
			}
		}
		if (next == null) {
			throw new StubServer.ApiError(404, PRODUCT_NOT_FOUND, "There is no plan above " + current.get("title").getAsString() + ".");
		}
		final JsonObject reserve = new JsonObject();
		reserve.add("productId", next.get("productId"));
		reserve.add("price", next.get("price"));
		reserve.add("currencyCode", ShopEndpoints.SHOP.get("currencyCode"));
		reserve.add("paymentMethod", new JsonParser().parse(request.body).getAsJsonObject().get("paymentMethod"));
		final JsonObject result = new JsonObject();
		result.addProperty("orderId", "gc" + orders.incrementAndGet());
		result.addProperty("userId", user.userId.hashCode() & 0x7FFFFFFFL);
		result.add("ticket", reserve);
		result.add("currentTicket", product(current));
		result.add("changedTicket", product(next));
		return result;
	}

	/** EventCoin: the coins the event gave the user and the chart's tracks to spend them on. */
	private Object eventCoin(StubServer.Request request) throws StubServer.ApiError {
		final Integer amount = request.user().coinEvents.get(request.param(0));
		if (amount == null) {
			throw new StubServer.ApiError(404, COIN_NOT_FOUND, "No coins were given to you by event " + request.param(0) + ".");
		}
		final JsonObject event = new JsonObject();
		event.addProperty("eventCoinAmount", amount);
		event.add("trackList", Catalog.page(catalog.ranking, null, CatalogEndpoints.PAGE_SIZE, catalog::track));
		return event;
	}
}
