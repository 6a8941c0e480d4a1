/*
 * Part of the stand-in backend (see StubServer): the premium page (its benefits, banner and the
 * plan it offers) from the "premium" part of shop.json. The plan is the standard one, or the
 * student one for a user whose student status is confirmed; the referer picks the subtitle.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PremiumEndpoints {
	PremiumEndpoints(Catalog catalog, Users users) {
	}

	void register() {
		StubServer.route("GET", "/v4/shop/ticket/premium/detail", this::premium);
	}

	/** Premium: {bannerInfo, benefitInfo, planInfo, faqMessage}. */
	private Object premium(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject source = ShopEndpoints.SHOP.getAsJsonObject("premium");
		final boolean student = "true".equals(user.settings.get("studentConfirmed"));
		final JsonObject ticket = ShopEndpoints.product(ShopEndpoints.ticketProduct(student ? "tk_student" : "tk_standard"));
		final JsonObject subTitles = source.getAsJsonObject("subTitle");
		final String referer = request.query.get("referer");
		final JsonObject plan = new JsonObject();
		plan.add("title", source.get("title"));
		plan.add("subTitle", subTitles.get(subTitles.has(referer) ? referer : "default"));
		plan.addProperty("description", ticket.get("title").getAsString() + ": " + ShopEndpoints.SHOP.get("currencySymbol").getAsString()
				+ ticket.getAsJsonObject("price").get("price").getAsString() + " / " + ticket.get("description").getAsString());
		plan.add("ticket", ticket);
		plan.add("purchaseButton", source.get("purchaseButton"));
		plan.add("studentVerifyButton", source.get("studentVerifyButton"));
		plan.addProperty("studentConfirm", student);
		plan.add("image", Catalog.image("premium"));
		final JsonArray benefits = new JsonArray();
		int no = 0;
		for (JsonElement element : source.getAsJsonArray("benefits")) {
			final JsonObject benefit = element.getAsJsonObject().deepCopy();
			benefit.add("image", Catalog.image("benefit" + no++));
			benefits.add(benefit);
		}
		final JsonObject benefit = new JsonObject();
		benefit.add("premiumDetailBenefitItemList", benefits);
		final JsonObject benefitInfo = new JsonObject();
		benefitInfo.add("premiumDetailBenefit", benefit);
		final JsonObject premium = new JsonObject();
		premium.add("bannerInfo", source.get("banner"));
		premium.add("benefitInfo", benefitInfo);
		premium.add("planInfo", plan);
		premium.add("faqMessage", ShopEndpoints.SHOP.get("faqMessage"));
		return premium;
	}
}
