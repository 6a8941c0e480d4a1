/*
 * Part of the stand-in backend (see StubServer): the notifications of My Music, read from and
 * cleared in the user's state.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class NotificationEndpoints {
	NotificationEndpoints(Catalog catalog, Users users) {
	}

	void register() {
		StubServer.route("GET", "/v3/user/notification", this::notifications);
		StubServer.route("DELETE", "/v3/user/notification", this::clear);
	}

	/** Notification: the user as owner and all the user's notifications. */
	private Object notifications(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		final JsonArray items = new JsonArray();
		synchronized (user) {
			for (JsonObject item : user.notifications) {
				items.add(item);
			}
		}
		final JsonObject list = new JsonObject();
		list.addProperty("hasMore", false);
		list.addProperty("totalCount", items.size());
		list.addProperty("displayCount", items.size());
		list.add("itemList", items);
		final JsonObject owner = new JsonObject();
		owner.addProperty("id", user.userId);
		owner.addProperty("name", "Local User");
		final JsonObject notification = new JsonObject();
		notification.add("owner", owner);
		notification.add("notificationList", list);
		return notification;
	}

	/** Deletes all the user's notifications. */
	private Object clear(StubServer.Request request) throws StubServer.ApiError {
		final Users.State user = request.user();
		synchronized (user) {
			user.notifications.clear();
		}
		return true;
	}
}
