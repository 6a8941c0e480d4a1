/*
 * Part of the stand-in backend (see StubServer): family plans. The plans of friends.json (a
 * friend's plan with an invitation to the local account) and the plan of a user holding the family
 * ticket (only when a test's own call set it) keep their members and invitations in memory; a user
 * answers an invitation, an owner invites friends and removes members, a member leaves. Joining
 * does not give the user a ticket here: no answer turns paid by itself.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FamilyPlanEndpoints {
	private static final int MAX_MEMBERS = 5;
	private static final String IS_NOT_OWNER = "800402";
	private static final String IS_NOT_MEMBER = "800403";
	private static final String GROUP_NOT_FOUND = "800404";
	private static final String MEMBER_NOT_FOUND = "800405";
	private static final String EXCEED_MEMBER_COUNT = "800411";
	private static final String IS_NOT_FRIEND = "800412";
	private static final String ALREADY_JOINED = "800500";
	private static final String ALREADY_JOINED_ANOTHER = "800501";
	private static final String INVALID_INVITATION = "800504";

	/** One plan: its owner and when the plan started, the members who joined (mid to the time they joined) and the open invitations (key to mid). */
	private static final class Plan {
		final String id;
		final String owner;
		final long created;
		final Map<String, Long> members = new LinkedHashMap<>();
		final Map<String, String> invitations = new LinkedHashMap<>();

		Plan(String id, String owner, long created) {
			this.id = id;
			this.owner = owner;
			this.created = created;
		}
	}

	private final Map<String, Plan> plans = new LinkedHashMap<>();
	private int nextKey = 1;

	FamilyPlanEndpoints(Catalog catalog, Users users) {
		for (JsonElement element : SocialEndpoints.FRIENDS.getAsJsonArray("familyPlans")) {
			final JsonObject json = element.getAsJsonObject();
			final Plan plan = new Plan(json.get("id").getAsString(), json.get("owner").getAsString(), json.get("created").getAsLong());
			for (Map.Entry<String, JsonElement> member : json.getAsJsonObject("members").entrySet()) {
				plan.members.put(member.getKey(), member.getValue().getAsLong());
			}
			for (Map.Entry<String, JsonElement> invitation : json.getAsJsonObject("invitations").entrySet()) {
				plan.invitations.put(invitation.getKey(), invitation.getValue().getAsString());
			}
			plans.put(plan.id, plan);
		}
	}

	void register() {
		StubServer.route("GET", "/v3/familyplan/members", r -> members(r.user()));
		StubServer.route("GET", "/v3/familyplan/friend/list", r -> friends(ownPlan(r.user())));
		StubServer.route("GET", "/v3/familyplan/invitation/check", r -> room(ownPlan(r.user()), 1) > 0);
		StubServer.route("POST", "/v3/familyplan/invitation", this::invite);
		StubServer.route("POST", "/v3/familyplan/answer", this::answer);
		StubServer.route("POST", "/v3/familyplan/pester", this::pester);
		StubServer.route("PUT", "/v3/familyplan/{0}/withdraw", this::withdraw);
		StubServer.route("PUT", "/v3/familyplan/{0}/withdraw/{1}", this::banish);
	}

	/** The plan the user owns or joined; a holder of the family ticket owns one. Null when none. */
	private synchronized Plan planOf(Users.State user) {
		for (Plan plan : plans.values()) {
			if (plan.owner.equals(user.userId) || plan.members.containsKey(user.userId)) {
				return plan;
			}
		}
		final JsonObject ticket = user.ticketId == null ? null : ShopEndpoints.ticketProduct(user.ticketId);
		if (ticket == null || !"FAMILY".equals(ticket.get("ticketType").getAsString())) {
			return null;
		}
		final Plan plan = new Plan("fp-" + user.userId, user.userId, System.currentTimeMillis());
		plans.put(plan.id, plan);
		return plan;
	}

	/** Whether the user owns or joined a family plan. */
	boolean inPlan(Users.State user) {
		return planOf(user) != null;
	}

	private Plan ownPlan(Users.State user) throws StubServer.ApiError {
		final Plan plan = planOf(user);
		if (plan == null || !plan.owner.equals(user.userId)) {
			throw new StubServer.ApiError(403, IS_NOT_OWNER, "Only the owner of a family plan can invite.");
		}
		return plan;
	}

	/** FamilyPlanMember of a person: joined ("j", the owner as manager) or invited ("i", its id the invitation key). */
	private static JsonObject member(String id, String mid, boolean manager, long joined, String status) throws StubServer.ApiError {
		final JsonObject member = SocialEndpoints.person(mid);
		member.addProperty("id", id);
		member.addProperty("manager", manager);
		member.addProperty("joined", joined);
		member.addProperty("status", status);
		return member;
	}

	private static JsonArray memberList(Plan plan, boolean withOwner) throws StubServer.ApiError {
		final JsonArray list = new JsonArray();
		if (withOwner) {
			list.add(member(plan.owner, plan.owner, true, plan.created, "j"));
		}
		for (Map.Entry<String, Long> member : plan.members.entrySet()) {
			list.add(member(member.getKey(), member.getKey(), false, member.getValue(), "j"));
		}
		for (Map.Entry<String, String> invitation : plan.invitations.entrySet()) {
			list.add(member(invitation.getKey(), invitation.getValue(), false, 0, "i"));
		}
		return list;
	}

	/** FamilyPlanMemberManagement of the user's plan; the owner is the one paying for it. */
	private Object members(Users.State user) throws StubServer.ApiError {
		final Plan plan = planOf(user);
		if (plan == null) {
			throw new StubServer.ApiError(404, GROUP_NOT_FOUND, "You are not in a family plan.");
		}
		synchronized (this) {
			final JsonArray description = new JsonArray();
			description.add("Up to " + MAX_MEMBERS + " people share one family plan.");
			description.add("Invitations go to your LINE friends.");
			final JsonObject result = new JsonObject();
			result.addProperty("id", plan.id);
			result.addProperty("familyPlanOwner", plan.owner.equals(user.userId));
			result.addProperty("onSubscription", plan.owner.equals(user.userId));
			result.add("description", description);
			result.add("members", memberList(plan, true));
			return result;
		}
	}

	/** The places left in the plan; the app's error when fewer than wanted are left. */
	private synchronized int room(Plan plan, int wanted) throws StubServer.ApiError {
		final int left = MAX_MEMBERS - 1 - plan.members.size() - plan.invitations.size();
		if (left < wanted) {
			throw new StubServer.ApiError(400, EXCEED_MEMBER_COUNT, "A family plan has at most " + MAX_MEMBERS + " people.");
		}
		return left;
	}

	/** FamilyPlanFriendList: the places left, the plan's people and the owner's friends not in it. */
	private Object friends(Plan plan) throws StubServer.ApiError {
		synchronized (this) {
			final JsonArray friends = new JsonArray();
			for (String mid : SocialEndpoints.friendsOf(plan.owner)) {
				if (!plan.members.containsKey(mid) && !plan.invitations.containsValue(mid)) {
					friends.add(SocialEndpoints.friend(mid));
				}
			}
			final JsonObject result = new JsonObject();
			result.addProperty("maxInvitee", MAX_MEMBERS - 1 - plan.members.size() - plan.invitations.size());
			result.add("memberList", memberList(plan, false));
			result.add("friendList", friends);
			return result;
		}
	}

	/** Body [mid...]: invites the owner's friends; true. */
	private Object invite(StubServer.Request request) throws StubServer.ApiError {
		final Plan plan = ownPlan(request.user());
		final List<String> mids = new ArrayList<>();
		for (JsonElement mid : new JsonParser().parse(request.body).getAsJsonArray()) {
			if (!SocialEndpoints.friendsOf(plan.owner).contains(mid.getAsString())) {
				throw new StubServer.ApiError(400, IS_NOT_FRIEND, mid.getAsString() + " is not your friend.");
			}
			mids.add(mid.getAsString());
		}
		synchronized (this) {
			room(plan, mids.size());
			for (String mid : mids) {
				plan.invitations.put("inv-" + plan.id + "-" + nextKey++, mid);
			}
		}
		return true;
	}

	/** Body {key, join}: the user joins or declines the plan that sent the invitation; SimpleValue, the message to show. */
	private Object answer(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
		final String key = body.get("key").getAsString();
		final boolean join = body.get("join").getAsBoolean();
		synchronized (this) {
			Plan plan = null;
			for (Plan p : plans.values()) {
				plan = user.userId.equals(p.invitations.get(key)) ? p : plan;
			}
			if (plan == null) {
				throw new StubServer.ApiError(404, INVALID_INVITATION, "This invitation is no longer valid.");
			}
			final Plan current = planOf(user);
			if (join && current != null) {
				throw new StubServer.ApiError(400, current == plan ? ALREADY_JOINED : ALREADY_JOINED_ANOTHER, "You are already in a family plan.");
			}
			plan.invitations.remove(key);
			final String owner = SocialEndpoints.person(plan.owner).get("name").getAsString();
			if (join) {
				plan.members.put(user.userId, System.currentTimeMillis());
			}
			final JsonObject value = new JsonObject();
			value.addProperty("value", join ? "You joined " + owner + "'s family plan." : "You declined " + owner + "'s invitation.");
			return value;
		}
	}

	/** Body {mid, message}: asks a friend to invite the user to a family plan; true. */
	private Object pester(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final String mid = new JsonParser().parse(request.body).getAsJsonObject().get("mid").getAsString();
		if (!SocialEndpoints.friendsOf(user.userId).contains(mid)) {
			throw new StubServer.ApiError(400, IS_NOT_FRIEND, mid + " is not your friend.");
		}
		return true;
	}

	private synchronized Plan plan(String id) throws StubServer.ApiError {
		final Plan plan = plans.get(id);
		if (plan == null) {
			throw new StubServer.ApiError(404, GROUP_NOT_FOUND, "family plan " + id + " not found");
		}
		return plan;
	}

	/** The user leaves the plan; an owner ends it (members and invitations go). true. */
	private Object withdraw(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final Plan plan = plan(request.param(0));
		synchronized (this) {
			if (plan.owner.equals(user.userId)) {
				plans.remove(plan.id);
			} else if (plan.members.remove(user.userId) == null) {
				throw new StubServer.ApiError(403, IS_NOT_MEMBER, "You are not in this family plan.");
			}
		}
		return true;
	}

	/** The owner removes a member, or cancels an invitation (a mid invited). true. */
	private Object banish(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final Plan plan = plan(request.param(0));
		synchronized (this) {
			if (!plan.owner.equals(user.userId)) {
				throw new StubServer.ApiError(403, IS_NOT_OWNER, "Only the owner of a family plan can remove members.");
			}
			final String mid = request.param(1);
			if (plan.members.remove(mid) == null && !plan.invitations.values().remove(mid)) {
				throw new StubServer.ApiError(404, MEMBER_NOT_FOUND, mid + " is not in this family plan.");
			}
		}
		return true;
	}
}
