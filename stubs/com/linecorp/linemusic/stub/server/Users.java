/*
 * Part of the stand-in backend (see StubServer): each signed-in user's state, kept in memory.
 * Nobody has a ticket or coins (unpaid) unless a test's own call sets them.
 */
package com.linecorp.linemusic.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Users {
	private final Map<String, State> states = new HashMap<>();

	public synchronized State of(String userId) {
		State state = states.get(userId);
		if (state == null) {
			state = new State(userId);
			states.put(userId, state);
		}
		return state;
	}

	/** How many users' states pass the test (the followers of an artist, say). */
	public synchronized int count(java.util.function.Predicate<State> test) {
		int count = 0;
		for (State state : states.values()) {
			count += test.test(state) ? 1 : 0;
		}
		return count;
	}

	public static final class State {
		public final String userId;
		public final Set<String> favoriteTracks = new LinkedHashSet<>();
		public final Set<String> favoriteAlbums = new LinkedHashSet<>();
		public final Set<String> followedArtists = new LinkedHashSet<>();
		public final Map<String, List<String>> playlists = new LinkedHashMap<>();
		/** The user's playlists' own fields (id, title, description, isPublic, created), by playlist id. */
		public final Map<String, JsonObject> playlistInfo = new LinkedHashMap<>();
		/** The catalog playlists the user subscribes to. */
		public final Set<String> subscribedPlaylists = new LinkedHashSet<>();
		/** The order the user gave the playlist list (own and subscribed ones); newer ones come first. */
		public final List<String> playlistOrder = new ArrayList<>();
		public final List<String> history = new ArrayList<>();
		public final Map<String, String> settings = new HashMap<>();
		/** The user's notifications (NotificationItem JSON), newest first; nothing on the stand-in sends any. */
		public final List<JsonObject> notifications = new ArrayList<>();
		/** The chats and groups the user shared to, latest first. */
		public final List<String> sharedTo = new ArrayList<>();
		/** PlaylistEnd of the playlists made for the user (the weekly mix of my taste), by id. */
		public final Map<String, JsonObject> madeForUser = new HashMap<>();
		/** Coins given to the user by events, by event id: none unless a test gives them. */
		public final Map<String, Integer> coinEvents = new HashMap<>();
		/** Paid state: no ticket and no coins unless a test sets them. */
		public volatile String ticketId;
		public volatile int coins;

		State(String userId) {
			this.userId = userId;
		}
	}
}
