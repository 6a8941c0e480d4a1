/*
 * Stand-in for Google Analytics (play-services-analytics, not served): builders of the hit
 * parameter maps a Tracker sends.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	protected static class HitBuilder<T extends HitBuilder> {
		private final Map<String, String> params = new HashMap<>();

		@SuppressWarnings("unchecked")
		protected T set(String name, String value) {
			if (value != null) {
				params.put(name, value);
			}
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<>(params);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}
	}
}
