/*
 * Collects analytics screen views and click events and fans each one out to a fixed set of
 * controllers, then writes a summary line to the Nelo analysis log. Callers use the static
 * screenName and event shortcuts, which build ScreenName or Event objects and hand them to the
 * singleton. performScreenName keeps a copy of the latest screen, and each later event is sent
 * along with that copy, so a screen call should come before the events on that screen. Each
 * controller decides through isTrigger whether it takes a given item. Helper keeps a per-screen
 * category so a screen can send events without repeating it.
 */
package com.linecorp.linemusic.android.framework.analysis;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.GoogleAnalyticsController;
import unnamed.ToastTracker;

public class AnalysisManager {

	public static final String TAG = "AnalysisManager";

	public static final String EVENT_CLICK = "linemusicjp.click";
	public static final String EVENT_SCREEN_VIEW = "linemusicjp.screenview";
	public static final String FIELD_SCREEN_NAME = "screenName";
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_CLICK_TARGET = "clickTarget";
	public static final String FIELD_REFERRER = "referrer";
	public static final String FIELD_URL = "url";
	public static final String FIELD_ARTIST_ID= "artistId";
	public static final String FIELD_ALBUM_ID= "albumId";
	public static final String FIELD_TRACK_ID= "trackId";
	public static final String FIELD_PLAYLIST_ID= "playlistId";
	public static final String FIELD_SONG_THEME_ID= "songThemeId";
	public static final String FIELD_PRODUCT_ID= "productId";
	public static final String FIELD_GENRE= "genre";
	public static final String FIELD_GENRE_NAME= "genreName";
	public static final String FIELD_PAYMENT= "payment";

	/**
	 * Supplies extra key/value pairs for a screen view or event; a null or empty map means no
	 * parameters.
	 */
	public interface ParameterModel {
		@Nullable
		HashMap<String, String> getParameterMap();
	}

	/**
	 * Base for ScreenName and Event. It holds its own copy of the parameters and a one-shot
	 * referrer.
	 */
	static class AnalysisParams implements Serializable {
        private static final long serialVersionUID = -2878277134840855734L;

		private final HashMap<String, String> parameters = new HashMap<>();
		private String referrer;

		/**
		 * Copies the model's map with putAll, so later changes to the model's map don't reach this
		 * object. A null model or map leaves parameters empty.
		 */
		private AnalysisParams(ParameterModel model) {
			if (model == null) return;
			HashMap<String, String> params = model.getParameterMap();
			if (params == null || params.isEmpty()) return;

			parameters.putAll(params);
		}

		private AnalysisParams(Map<String, String> params) {
			if (params == null || params.isEmpty()) return;

			parameters.putAll(params);
		}

		public void putParameter(String key, String value) {
			parameters.put(key, value);
		}

		/**
		 * Returns the live map, not a copy, so writes through putParameter or into this map change
		 * what controllers receive.
		 */
		public Map<String, String> getParameter() {
			return parameters;
		}

		/**
		 * Sets the referrer for the next screen view. popReferrer returns it and clears it, so it
		 * is reported only once.
		 */
		public void pushReferrer(@Nullable String referrer) {
			this.referrer = referrer;
		}

		public String popReferrer() {
			String tmp = referrer;
			referrer = null;

			return tmp;
		}
	}

	public static final class ScreenName extends AnalysisParams implements Serializable {
        private static final long serialVersionUID = -7938746149919789405L;
        public final String name;

		/**
		 * Stores the screen under FIELD_SCREEN_NAME, the same key that
		 * Helper.dispatchChangedScreenName writes into fragment arguments.
		 */
		@NonNull
		public static Bundle getBundle(@NonNull ScreenName screenName) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(FIELD_SCREEN_NAME, screenName);

			return bundle;
		}

		public ScreenName(String name) {
			this(name, null);
		}

		public ScreenName(String name, ParameterModel model) {
			super(model);
			this.name = name;
		}

		/**
		 * Copies the name and the parameters into a new map, but not the referrer, so the copy
		 * starts with no pending referrer.
		 */
		public ScreenName(@NonNull ScreenName copy) {
			super(copy.getParameter());
			this.name = copy.name;
		}

		/**
		 * A screen with a null or empty name is not filled, and the static event(ScreenName,
		 * action) shortcut drops events for such screens.
		 */
		public boolean isFilled() {
			return !TextUtils.isEmpty(name);
		}
	}

	public static final class Event extends AnalysisParams implements Serializable {
        private static final long serialVersionUID = 6198896178938308001L;
        public final String category;
		public final String action;
		public final String label;

		public Event(String category, String action) {
			this(category, action, null, null);
		}

		public Event(String category, String action, ParameterModel model) {
			this(category, action, null, model);
		}

		public Event(String category, String action, String label) {
			this(category, action, label, null);
		}

		public Event(String category, String action, String label, ParameterModel model) {
			super(model);
			this.category = category;
			this.action = action;
			this.label = label;
		}

		/**
		 * Category and action must be non-empty; the label may be null. performEvent doesn't check
		 * this itself and leaves the choice to each controller's isTrigger.
		 */
		public boolean isFilled() {
			return !TextUtils.isEmpty(category)
					&& !TextUtils.isEmpty(action);
		}
	}

	/**
	 * Destination for analytics data. The manager calls isTrigger before each send and sends only
	 * when it returns true.
	 */
	public interface Controller {
		void setDeviceId(@NonNull String deviceId);
		void setLineId(@NonNull String lineId);

		boolean isTrigger(@NonNull ScreenName screenName);
		void sendScreenName(@NonNull ScreenName screenName, @Nullable String previousScreenName);

		boolean isTrigger(@NonNull Event event);
		void sendEvent(@NonNull Event event, @Nullable ScreenName currentScreenName);
	}

	/**
	 * Filled once in the constructor. Because it is a HashSet, the order in which controllers are
	 * called is not defined.
	 */
	private final Set<Controller> controllers = new HashSet<>();
	/**
	 * Copy of the last screen passed to performScreenName, or null; it is handed to every
	 * accepting controller with each event.
	 */
	private ScreenName currentScreenName;

	public static void screenName(String name) {
		screenName(name, null);
	}

	public static void screenName(String name, ParameterModel model) {
		screenName(new ScreenName(name, model));
	}

	public static void screenName(ScreenName screenName) {
		getInstance().performScreenName(screenName);
	}

	/**
	 * Uses the screen's name as the event category. Example: a screen named "Album" with action
	 * "play" sends category "Album" and action "play".
	 */
	public static void event(ScreenName screenName, String action) {
		if (screenName == null || !screenName.isFilled()) return;
		event(screenName.name, action, null, null);
	}

	public static void event(String category, String action) {
		event(category, action, null, null);
	}

	public static void event(String category, String action, ParameterModel model) {
		event(category, action, null, model);
	}

	public static void event(String category, String action, String label) {
		event(category, action, label, null);
	}

	public static void event(String category, String action, String label, ParameterModel model) {
		event(new Event(category, action, label, model));
	}

	public static void event(Event event) {
		getInstance().performEvent(event);
	}

	public static AnalysisManager getInstance() {
		return AnalysisManagerHolder.instance;
	}

	/**
	 * Joins the parts with "-" and adds the result to the Nelo analysis log. Any exception is
	 * caught and swallowed, so a logging failure doesn't reach the caller.
	 */
	private void logToNelo(String... params) {
		String message = MessageUtils.join("-", params);
		if (TextUtils.isEmpty(message)) return;

		try {
			message = JavaUtils.logStyle(TAG, message);
			NeloHelper.putAnalysisLogs(message);
			JavaUtils.log(TAG, "putNelo() - {0}", message);
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}

	/**
	 * Registers the two controllers; every later send goes to both, filtered by isTrigger.
	 */
	private AnalysisManager() {
		controllers.clear();

		controllers.add(GoogleAnalyticsController.getInstance());
		controllers.add(ToastTracker.getInstance());

		currentScreenName = null;
	}

	public void setDeviceId(@NonNull String deviceId) {
		for (Controller controller : controllers) {
			controller.setDeviceId(deviceId);
		}
	}

	public void setLineId(@NonNull String lineId) {
		for (Controller controller : controllers) {
			controller.setLineId(lineId);
		}
	}

	public void performScreenName(ScreenName screenName) {
		// Stores a copy, so later changes the caller makes to its ScreenName don't alter the
		// screen attached to later events. A null screen clears the stored screen and sends
		// nothing.
		this.currentScreenName = screenName == null ? null : new ScreenName(screenName);

		if (screenName == null) return;

		// Popping clears the referrer, so sending the same ScreenName object again reports no
		// referrer.
		String previousScreenName = screenName.popReferrer();
		for (Controller controller : controllers) {
			if (controller.isTrigger(screenName)) {
				controller.sendScreenName(screenName, previousScreenName);
			}
		}

		// The log parts are "[SN]" and the name, then "REF" and the referrer when there is one,
		// then the parameter map when it is non-empty. Example: name "Home" with referrer "Top"
		// and no parameters gives the parts "[SN]", "Home", "REF", "Top".
		Map<String, String> parameters = screenName.getParameter();
		if (parameters == null || parameters.isEmpty()) {
			if (TextUtils.isEmpty(previousScreenName)) {
				logToNelo("[SN]", screenName.name);
			} else {
				logToNelo("[SN]", screenName.name, "REF", previousScreenName);
			}
		} else {
			if (TextUtils.isEmpty(previousScreenName)) {
				logToNelo("[SN]", screenName.name, parameters.toString());
			} else {
				logToNelo("[SN]", screenName.name, "REF", previousScreenName, parameters.toString());
			}
		}
	}

	/**
	 * Null events are dropped. Each accepting controller gets the event with the current screen,
	 * which is null before any screen call.
	 */
	public void performEvent(Event event) {
		if (event == null) return;

		for (Controller controller : controllers) {
			if (controller.isTrigger(event)) {
				controller.sendEvent(event, this.currentScreenName);
			}
		}

		Map<String, String> parameters = event.getParameter();
		if (parameters == null || parameters.isEmpty()) {
			logToNelo("[EE]", event.category, event.action, event.label);
		} else {
			logToNelo("[EE]", event.category, event.action, event.label, parameters.toString());
		}
	}

	static final class AnalysisManagerHolder {
		private static final AnalysisManager instance = new AnalysisManager();
	}

	/**
	 * Per-screen helper that remembers a category (the screen name) and a derived edit category,
	 * so events can be built or sent with only an action.
	 */
	public static class Helper {

		private String category;
		private String editCategory;

		/**
		 * Updates the category and reports the screen view. When the fragment has an arguments
		 * bundle, it also stores the new screen there under FIELD_SCREEN_NAME. A fragment without
		 * an arguments bundle is not given one.
		 */
		public void dispatchChangedScreenName(Fragment fragment, ScreenName newScreenName) {
			setCategory(newScreenName);

			if (fragment != null) {
				Bundle arguments = fragment.getArguments();
				if (arguments != null) {
					arguments.putSerializable(AnalysisManager.FIELD_SCREEN_NAME, newScreenName);
				}
			}

			AnalysisManager.screenName(newScreenName);
		}

		public String getCategory() {
			return this.category;
		}

		/**
		 * The category follows the screen name and is null for a null screen. editCategory changes
		 * only for a non-empty name and otherwise keeps its old value. Example: "Album" gives
		 * "Album_Edit".
		 */
		public void setCategory(ScreenName newScreenName) {
			this.category = newScreenName == null ? null : newScreenName.name;

			if (!TextUtils.isEmpty(this.category)) {
				this.editCategory = this.category + "_Edit";
			}
		}

		public Event createEvent(String action) {
			return createEvent(action, null, null);
		}

		public Event createEvent(String action, ParameterModel model) {
			return createEvent(action, null, model);
		}

		public Event createEvent(String action, String label) {
			return createEvent(action, label, null);
		}

		/**
		 * Returns null for an empty action. The category is null until a screen is set, and such
		 * an event is not filled.
		 */
		public Event createEvent(String action, String label, ParameterModel model) {
			if (TextUtils.isEmpty(action)) return null;
			return new Event(this.category, action, label, model);
		}

		public Event createEditEvent(String action) {
			return createEditEvent(action, null);
		}

		/**
		 * Builds the event under the edit category; returns null for an empty action.
		 */
		public Event createEditEvent(String action, String label) {
			if (TextUtils.isEmpty(action)) return null;
			return new Event(this.editCategory, action, label);
		}

		/**
		 * Sends with the stored category, even when it is null; each controller's isTrigger then
		 * decides whether to take the event.
		 */
		public void sendEvent(String action) {
			AnalysisManager.event(this.category, action);
		}

		public void sendEvent(String action, ParameterModel model) {
			AnalysisManager.event(this.category, action, model);
		}

		public void sendEvent(String action, String label) {
			AnalysisManager.event(this.category, action, label);
		}

		public void sendEvent(String action, String label, ParameterModel model) {
			AnalysisManager.event(this.category, action, label, model);
		}

		/**
		 * Uses the given category instead of the stored one.
		 */
		public void sendEvent(String category, String action, String label, ParameterModel model) {
			AnalysisManager.event(category, action, label, model);
		}

		public void sendEditEvent(String action) {
			sendEditEvent(action, null);
		}

		/**
		 * A null label goes through the two-argument overload, which also leaves the label null.
		 */
		public void sendEditEvent(String action, String label) {
			if (label == null) {
				AnalysisManager.event(this.editCategory, action);
			} else {
				AnalysisManager.event(this.editCategory, action, label);
			}
		}
	}
}
