/*
 * Part of the stand-in backend (see StubServer): the shop's products (the ticket and coin
 * products of shop.json beside this file, their payment methods and the reservation of an order),
 * its sponsors' tickets (every coupon refused), the shop's view of the signed-in user beside
 * PurchaseEndpoints (ticket history, a purchase's outcome) and the active ticket that the play info
 * and My Music answers carry. It answers unpaid: no ticket and no purchase (a reserved order is
 * never completed: the stand-in billing completes none), unless a test's own call set a ticket
 * through StubServer.users().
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
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

final class ShopEndpoints {
	/** The shop's products, read once from shop.json. */
	static final JsonObject SHOP = load();
	private static final String SPONSOR_TICKET_NOT_AVAILABLE = "46401";
	private static final String SPONSOR_TICKET_INVALID_COUPON = "46402";

	private final AtomicLong orders = new AtomicLong();

	ShopEndpoints(Catalog catalog, Users users) {
	}

	void register() {
		StubServer.route("GET", "/v4/shop/ticket/collection", this::ticketCollection);
		StubServer.route("GET", "/v3/shop/coin", this::coinShop);
		StubServer.route("POST", "/v3/shop/paymentmethod", this::paymentMethods);
		StubServer.route("POST", "/v1/shop/billing/product/reservation", this::reservation);
		StubServer.route("GET", "/v1/shop/user/ticket/history", this::ticketHistory);
		StubServer.route("GET", "/v1/shop/user/purchase/completed", this::purchaseCompleted);
		StubServer.route("GET", "/v1/shop/ticket/sponsor/{0}", r -> sponsorTicket(r, r.param(0)));
		StubServer.route("GET", "/v1/shop/ticket/sponsor/{0}/available", r -> sponsorTicket(r, r.param(0)).get("available"));
		StubServer.route("PUT", "/v1/shop/ticket/sponsor/{0}/coupon", this::sponsorCoupon);
	}

	/** SponsorTicket of a sponsor in shop.json: available until its endDate, else with the message to show. */
	private static JsonObject sponsorTicket(StubServer.Request request, String id) throws StubServer.ApiError {
		request.user();
		for (JsonElement sponsor : SHOP.getAsJsonArray("sponsors")) {
			if (sponsor.getAsJsonObject().get("id").getAsString().equals(id)) {
				final JsonObject ticket = sponsor.getAsJsonObject().deepCopy();
				final boolean available = ticket.get("endDate").getAsLong() > System.currentTimeMillis();
				ticket.addProperty("available", available);
				ticket.addProperty("errorMsg", available ? null : ticket.get("title").getAsString() + " has ended.");
				return ticket;
			}
		}
		throw new StubServer.ApiError(404, SPONSOR_TICKET_NOT_AVAILABLE, "There is no sponsor ticket " + id + ".");
	}

	/**
	 * Body {authorizeCode}: a coupon for a sponsor ticket. The stand-in knows no coupon codes: each
	 * is refused as not valid and gives no ticket.
	 */
	private Object sponsorCoupon(StubServer.Request request) throws StubServer.ApiError {
		final JsonObject sponsor = sponsorTicket(request, request.param(0));
		if (!sponsor.get("available").getAsBoolean()) {
			throw new StubServer.ApiError(400, SPONSOR_TICKET_NOT_AVAILABLE, sponsor.get("errorMsg").getAsString());
		}
		final JsonElement code = new JsonParser().parse(request.body).getAsJsonObject().get("authorizeCode");
		throw new StubServer.ApiError(400, SPONSOR_TICKET_INVALID_COUPON, "\"" + (code == null || code.isJsonNull() ? "" : code.getAsString())
				+ "\" is not a coupon code of " + sponsor.get("title").getAsString() + ".");
	}

	private static JsonObject load() {
		try (InputStream in = ShopEndpoints.class.getResourceAsStream("shop.json")) {
			return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("shop.json can't be read", e);
		}
	}

	/** The ticket product of an id in shop.json, or null. */
	static JsonObject ticketProduct(String id) {
		for (JsonElement group : SHOP.getAsJsonArray("groups")) {
			for (JsonElement ticket : group.getAsJsonObject().getAsJsonArray("tickets")) {
				if (ticket.getAsJsonObject().get("id").getAsString().equals(id)) {
					return ticket.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The ticket or coin product of a store product id (sku) or of a product's id, or null. */
	private static JsonObject anyProduct(String field, String value) {
		final JsonArray products = new JsonArray();
		for (JsonElement group : SHOP.getAsJsonArray("groups")) {
			products.addAll(group.getAsJsonObject().getAsJsonArray("tickets"));
		}
		products.addAll(SHOP.getAsJsonArray("coins"));
		for (JsonElement product : products) {
			if (product.getAsJsonObject().get(field).getAsString().equals(value)) {
				return product.getAsJsonObject();
			}
		}
		return null;
	}

	/** Product: a ticket of shop.json with its price. */
	static JsonObject product(JsonObject ticket) {
		final JsonObject price = new JsonObject();
		price.addProperty("price", ticket.get("price").getAsString());
		price.addProperty("currencyCode", SHOP.get("currencyCode").getAsString());
		price.addProperty("currencySymbol", SHOP.get("currencySymbol").getAsString());
		price.addProperty("productId", ticket.get("productId").getAsString());
		price.addProperty("matLabel", ticket.get("productId").getAsString());
		final JsonObject product = new JsonObject();
		for (String field : new String[] {"id", "title", "ticketType", "consumptionType", "subscription", "description"}) {
			product.add(field, ticket.get(field));
		}
		product.addProperty("mainDescription", ticket.get("title").getAsString());
		product.addProperty("priceType", ticket.get("subscription").getAsBoolean() ? "MONTHLY" : "ONCE");
		product.addProperty("newFreeTrial", false);
		product.add("price", price);
		return product;
	}

	/** ActiveTicket of a user whom a test gave a ticket (a ticket product's id, or any other id). */
	static JsonObject activeTicket(Users.State user) {
		final JsonObject product = ticketProduct(user.ticketId);
		final String title = product == null ? user.ticketId : product.get("title").getAsString();
		final JsonObject ticket = new JsonObject();
		ticket.addProperty("id", user.ticketId);
		ticket.addProperty("title", title);
		ticket.addProperty("displayTitle", title);
		ticket.addProperty("storeType", "GOOGLE");
		ticket.addProperty("consumptionType", product == null ? "u" : product.get("consumptionType").getAsString());
		ticket.addProperty("subscription", product == null || product.get("subscription").getAsBoolean());
		ticket.addProperty("familyPlan", product != null && "FAMILY".equals(product.get("ticketType").getAsString()));
		return ticket;
	}

	/** Shop: the ticket products by group; the user's state doesn't change the offer. */
	private Object ticketCollection(StubServer.Request request) throws StubServer.ApiError {
		request.user();
		final JsonArray groupList = new JsonArray();
		for (JsonElement element : SHOP.getAsJsonArray("groups")) {
			final JsonObject group = element.getAsJsonObject();
			final JsonArray ticketList = new JsonArray();
			for (JsonElement ticket : group.getAsJsonArray("tickets")) {
				ticketList.add(product(ticket.getAsJsonObject()));
			}
			final JsonObject shopGroup = new JsonObject();
			shopGroup.add("title", group.get("title"));
			shopGroup.add("description", group.get("description"));
			shopGroup.add("groupedTicketType", group.get("groupedTicketType"));
			shopGroup.add("ticketList", ticketList);
			groupList.add(shopGroup);
		}
		final JsonObject shop = new JsonObject();
		for (String field : new String[] {"title", "subTitle", "description", "faqMessage"}) {
			shop.add(field, SHOP.get(field));
		}
		shop.add("groupList", groupList);
		shop.addProperty("newFreeTrialPurchasable", false);
		return shop;
	}

	/** CoinShop: the user's balance and the coin products. */
	private Object coinShop(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonArray coinList = new JsonArray();
		for (JsonElement element : SHOP.getAsJsonArray("coins")) {
			final JsonObject coin = element.getAsJsonObject().deepCopy();
			coin.addProperty("currencyCode", SHOP.get("currencyCode").getAsString());
			coin.addProperty("currencySymbol", SHOP.get("currencySymbol").getAsString());
			coinList.add(coin);
		}
		final JsonObject coinShop = new JsonObject();
		coinShop.add("balance", PurchaseEndpoints.balance(user));
		coinShop.add("coinList", coinList);
		coinShop.add("shopDescriptions", SHOP.get("coinDescriptions"));
		return coinShop;
	}

	/** PaymentMethod list for a product ({"id"}): the app store's billing. */
	private Object paymentMethods(StubServer.Request request) throws StubServer.ApiError {
		request.user();
		final String id = new JsonParser().parse(request.body).getAsJsonObject().get("id").getAsString();
		if (anyProduct("id", id) == null) {
			throw StubServer.ApiError.notFound("product " + id);
		}
		final JsonObject google = new JsonObject();
		google.addProperty("id", "GOOGLE");
		google.addProperty("title", "Google Play");
		google.add("image", Catalog.image("GOOGLE"));
		final JsonArray methods = new JsonArray();
		methods.add(google);
		return methods;
	}

	/** ReserveResult: a new order for a known product at its price ({"productId", "price", ...} of Reserve). */
	private Object reservation(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject reserve = new JsonParser().parse(request.body).getAsJsonObject();
		final String productId = reserve.get("productId").getAsString();
		final JsonObject product = anyProduct("productId", productId);
		if (product == null) {
			throw StubServer.ApiError.notFound("product " + productId);
		}
		if (!product.get("price").getAsString().equals(reserve.get("price").getAsString())) {
			throw new StubServer.ApiError(400, "400", "price " + reserve.get("price") + " isn't the price of " + productId);
		}
		final JsonObject result = new JsonObject();
		result.addProperty("orderId", String.valueOf(orders.incrementAndGet()));
		result.addProperty("userId", user.userId.hashCode() & 0x7FFFFFFFL);
		result.add("ticket", reserve);
		return result;
	}

	/** TicketHistory: the user's ticket, if a test set one. */
	private Object ticketHistory(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject history = new JsonObject();
		history.add("ticketHistoryList", Catalog.page(user.ticketId == null ? new ArrayList<String>() : Collections.singletonList(user.ticketId),
				request.query.get("cursor"), CatalogEndpoints.PAGE_SIZE, id -> historyTicket(user)));
		return history;
	}

	/** MockTicket of the user's ticket: the active one, at its product's price. */
	private static JsonObject historyTicket(Users.State user) {
		final JsonObject ticket = activeTicket(user);
		final JsonObject product = ticketProduct(user.ticketId);
		ticket.addProperty("active", true);
		ticket.addProperty("onFamilyPlan", ticket.get("familyPlan").getAsBoolean());
		if (product != null) {
			ticket.addProperty("price", product.get("price").getAsString());
			ticket.addProperty("currencyCode", SHOP.get("currencyCode").getAsString());
			ticket.addProperty("currencySymbol", SHOP.get("currencySymbol").getAsString());
		}
		return ticket;
	}

	/** PurchaseCompleted: the stand-in billing completes no order, so every order id is unknown. */
	private Object purchaseCompleted(StubServer.Request request) throws StubServer.ApiError {
		request.user();
		throw StubServer.ApiError.notFound("order " + request.query.get("orderId"));
	}
}
