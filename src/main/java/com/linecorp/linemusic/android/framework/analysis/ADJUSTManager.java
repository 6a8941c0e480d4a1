/*
 * Sends tracking events to the Adjust SDK under fixed event tokens. On first use, the singleton
 * fills a table from event names to tokens. It then builds an AdjustConfig from the manifest's app
 * token and environment and starts the SDK. A null application context skips the SDK start, but
 * the table is still filled. handleAdjustEvent turns a name into one tracked event, plus a second
 * group event when the name is in one of two group lists. Activity resume and pause reach the SDK
 * only after registerActivityTracking has hooked the shared lifecycle callbacks into the
 * application.
 */
package com.linecorp.linemusic.android.framework.analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ADJUSTManager {

	/**
	 * Maps event names to Adjust event tokens, and also holds the two group tokens under the keys
	 * "all" and "rft_all". It is filled once by the constructor and never changed afterwards.
	 */
	private HashMap<String, String> eventTokens = new HashMap<String, String>();
	/**
	 * Names whose tracking also sends the "all" group token. This list is checked before
	 * rftTokenEvents, so a name in both lists would only get "all".
	 */
	private List<String> allTokenEvents = new ArrayList<String>();
	/**
	 * Names whose tracking also sends the "rft_all" group token.
	 */
	private List<String> rftTokenEvents = new ArrayList<String>();
	
	/**
	 * One callback object is shared by register and unregister, so unregistering removes exactly
	 * what was registered. Only resume and pause are forwarded to the SDK; the other lifecycle
	 * hooks do nothing.
	 */
	private Application.ActivityLifecycleCallbacks activityTrackingCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		@Override
		public void onActivityStopped(Activity activity) {}
		@Override
		public void onActivityStarted(Activity activity) {}
		@Override
		public void onActivityDestroyed(Activity activity) {}
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	};
	
	/**
	 * Holder idiom: the JVM initializes this nested class, and so builds the single instance, on
	 * the first getInstance call, without explicit locking.
	 */
	static final class ADJUSTManagerHolder {
		private static final ADJUSTManager instance = new ADJUSTManager();
	}
	
	private ADJUSTManager() {
		JavaUtils.log("AdjustManager", "AdjustManager()");
		
		// The token table is filled before the context check, so names are still looked up even
		// when the SDK start below is skipped.
		populateEventTokens();
		
		Context context = MusicApplication.getContext();
		// Without a context no AdjustConfig can be built, so the constructor stops here and
		// Adjust.onCreate is not called for this instance.
		if (context == null) {
			JavaUtils.log("AdjustManager", "Abnormal : The Context is NULL!!");
			return;
		}
		
		String token = ManifestHelper.getADJUSTAppTokenID();
		String env = ManifestHelper.getADJUSTEnvironmentType();
		AdjustConfig config = new AdjustConfig(context, token, env);
		
		// The served Adjust SDK (4.11.4) signs no requests (AdjustConfig.setAppSecret came with
		// 4.12), so the app secret in the manifest is not passed on.
		
		if (env.equals(AdjustConfig.ENVIRONMENT_PRODUCTION)) {
			// Only the production environment suppresses SDK logging; any other environment string
			// from the manifest logs at debug level.
			config.setLogLevel(LogLevel.SUPRESS);
		} else {
			config.setLogLevel(LogLevel.DEBUG);
		}
		
		// Starts the SDK with the token, environment and log level chosen above.
		Adjust.onCreate(config);
	}

	public static ADJUSTManager getInstance() {
		return ADJUSTManagerHolder.instance;
	}
	
	/**
	 * Hooks the shared callbacks into the application so each activity resume and pause reaches
	 * Adjust. It does nothing if the application is not available yet.
	 */
	public void registerActivityTracking() {
		JavaUtils.log("AdjustManager", "AdjustManager() -- registerActivityTracking");
		
		Application app = MusicApplication.getApplication();
		if (app == null) return;
		app.registerActivityLifecycleCallbacks(activityTrackingCallbacks);
	}
	
	/**
	 * Passes the same callback field as registerActivityTracking, so the earlier registration is
	 * the one removed; a null application leaves things as they are.
	 */
	public void unRegisterActivityTracking() {
		JavaUtils.log("AdjustManager", "AdjustManager() -- unRegisterActivityTracking");
		
		Application app = MusicApplication.getApplication();
		if (app == null) return;
		app.unregisterActivityLifecycleCallbacks(activityTrackingCallbacks);
	}

	/**
	 * Tracks the token mapped to arrg, then a group token if arrg is in a group list; empty or
	 * unknown names track nothing. Example: "purchase_lm_p_960" tracks its own token and then the
	 * "all" token. "purchase_lm_p_rft_960" tracks its own token and then "rft_all".
	 * "ad_event_lm_shop" tracks one event only.
	 */
	public void handleAdjustEvent(String arrg) {
		if (TextUtils.isEmpty(arrg) ||
			eventTokens == null ||
			eventTokens.isEmpty()) return;
		
		String token = eventTokens.get(arrg);
		if (TextUtils.isEmpty(token)) return;
		
		Adjust.trackEvent(new AdjustEvent(token));
		
		// The group token is sent as a second, separate event. An empty string from getGroupToken
		// means the name belongs to no group.
		token = getGroupToken(arrg);
		if (TextUtils.isEmpty(token)) return;
		
		Adjust.trackEvent(new AdjustEvent(token));
	}
	
	/**
	 * Returns the "all" token for names in allTokenEvents, else the "rft_all" token for names in
	 * rftTokenEvents, else an empty string. Both lists are searched linearly.
	 */
	private String getGroupToken(String event) {
		if (allTokenEvents.contains(event)) {
			return eventTokens.get("all");
		} else if (rftTokenEvents.contains(event)) {
			return eventTokens.get("rft_all");
		}
		return "";
	}
	
	/**
	 * Fills the name-to-token table and the two group lists. Every group-list entry must also be a
	 * key in eventTokens, or handleAdjustEvent returns before it reaches the group step.
	 */
	private void populateEventTokens() {
		eventTokens.put("ad_event_lm_playlist", "hd8d71");
		eventTokens.put("ad_event_lm_shop", "xb0zbt");
		eventTokens.put("purchase_lm_b_500", "p9no55");
		eventTokens.put("purchase_lm_b_500_sbps", "y27ikz");
		eventTokens.put("purchase_lm_b_ft_500", "apb5uu");
		eventTokens.put("purchase_lm_b_ft_500_sbps", "o499ad");
		eventTokens.put("purchase_lm_b_rft_500", "33z96x");
		eventTokens.put("purchase_lm_b_rft_500_sbps", "nyvhin");
		eventTokens.put("purchase_lm_b_rft_evt", "24h0w3");
		eventTokens.put("purchase_lm_b_s_300", "mdomyv");
		eventTokens.put("purchase_lm_b_s_300_sbps", "ibltdc");
		eventTokens.put("purchase_lm_b_s_ft_300", "j9kchn");
		eventTokens.put("purchase_lm_b_s_ft_300_sbps", "gkjxe4");
		eventTokens.put("purchase_lm_b_s_rft_300", "jtt4xv");
		eventTokens.put("purchase_lm_b_s_rft_300_sbps", "ad9vtf");
		eventTokens.put("purchase_lm_b_s_rft_evt", "ola2dg");
		eventTokens.put("purchase_lm_jp_st_subs_h20_ft", "4577yn");
		eventTokens.put("purchase_lm_jp_stu_lmusicmon", "8mfrcz");
		eventTokens.put("purchase_lm_jp_stu_subs_ft", "k0hraj");
		eventTokens.put("purchase_lm_jp_stu_subs_h20", "fxnsm7");
		eventTokens.put("purchase_lm_jp_subs_ft", "2bbzbz");
		eventTokens.put("purchase_lm_jp_subs_h20_ft", "n0qgrz");
		eventTokens.put("purchase_lm_nv_freeplay_evt", "tqcqbc");
		eventTokens.put("purchase_lm_p_11520", "nmej3o");
		eventTokens.put("purchase_lm_p_960", "np2f99");
		eventTokens.put("purchase_lm_p_960_sbps", "odxg06");
		eventTokens.put("purchase_lm_p_friends_6m", "5r7fvp");
		eventTokens.put("purchase_lm_p_ft_960", "8gbm2n");
		eventTokens.put("purchase_lm_p_mb_960", "jd7iyr");
		eventTokens.put("purchase_lm_p_mfam_1400", "7w7yg3");
		eventTokens.put("purchase_lm_p_rft_960", "psmjqe");
		eventTokens.put("purchase_lm_p_rft_960_sbps", "wmntd9");
		eventTokens.put("purchase_lm_p_rft_9600", "z55nz6");
		eventTokens.put("purchase_lm_p_rft_9600_sbps", "yawb5s");
		eventTokens.put("purchase_lm_p_rft_9600_evt", "gq8rlj");
		eventTokens.put("purchase_lm_p_rft_evt", "qzcpa7");
		eventTokens.put("purchase_lm_p_rft_mfam_1400", "wryhdr");
		eventTokens.put("purchase_lm_p_rft_mfam_1400_sbps", "3zlq35");
		eventTokens.put("purchase_lm_p_rft_mfam_evt", "sd6qgy");
		eventTokens.put("purchase_lm_p_rft_yfam_14000", "456cuz");
		eventTokens.put("purchase_lm_p_rft_yfam_14000_sbps", "ei3kln");
		eventTokens.put("purchase_lm_p_rft_yfam_evt", "v0ix1r");
		eventTokens.put("purchase_lm_p_s_480", "1ekyhp");
		eventTokens.put("purchase_lm_p_s_480_sbps", "p6pvlt");
		eventTokens.put("purchase_lm_p_s_ft_480", "kc2nsz");
		eventTokens.put("purchase_lm_p_s_ft_480_sbps", "q49gky");
		eventTokens.put("purchase_lm_p_s_rft_480", "5k86ml");
		eventTokens.put("purchase_lm_p_s_rft_480_sbps", "r7cltn");
		eventTokens.put("purchase_lm_p_s_rft_evt", "wday8o");
		eventTokens.put("purchase_lm_p_wave_12m", "xbnrwv");
		eventTokens.put("purchase_lm_p_y_9600", "5nyy21");
		eventTokens.put("purchase_lm_p_yfam_14000", "a5md71");
		eventTokens.put("purchase_lmusic_jp_stu_subs_1", "v1oz1a");
		eventTokens.put("purchase_lmusic_jp_subs_1", "5c41sw");
		eventTokens.put("purchase_lmusic_jp_subs_h20", "abr5qn");
		
		// These two names have no "purchase_" prefix but are tracked the same way. The "rft_all"
		// and "all" entries below are the group tokens that getGroupToken fetches.
		eventTokens.put("jp_lmusicmon", "1c95l0");
		eventTokens.put("jp_stu_lmusicmon", "8mfrcz");
		eventTokens.put("rft_all", "9bic5g");
		eventTokens.put("all", "3qq9o1");
		
		// Events that additionally track the "all" or "rft_all" group token
		allTokenEvents.add("purchase_lmusic_jp_subs_1");
		allTokenEvents.add("purchase_lm_p_960_sbps");
		allTokenEvents.add("purchase_lm_p_y_9600");
		allTokenEvents.add("purchase_lm_p_960");
		allTokenEvents.add("purchase_lmusic_jp_stu_subs_1");
		allTokenEvents.add("purchase_lm_p_s_480");
		allTokenEvents.add("purchase_lm_p_s_480_sbps");
		allTokenEvents.add("jp_lmusicmon");
		allTokenEvents.add("jp_stu_lmusicmon");
		allTokenEvents.add("purchase_lm_p_mfam_1400");
		allTokenEvents.add("purchase_lm_p_yfam_14000");
		
		rftTokenEvents.add("purchase_lm_p_rft_960");
		rftTokenEvents.add("purchase_lm_p_rft_960_sbps");
		rftTokenEvents.add("purchase_lm_p_s_rft_480");
		rftTokenEvents.add("purchase_lm_p_s_rft_480_sbps");
		rftTokenEvents.add("purchase_lm_p_rft_9600");
		rftTokenEvents.add("purchase_lm_p_rft_9600_sbps");
		rftTokenEvents.add("purchase_lm_b_rft_500");
		rftTokenEvents.add("purchase_lm_b_rft_500_sbps");
		rftTokenEvents.add("purchase_lm_b_s_rft_300");
		rftTokenEvents.add("purchase_lm_b_s_rft_300_sbps");
		rftTokenEvents.add("purchase_lm_p_rft_mfam_1400");
		rftTokenEvents.add("purchase_lm_p_rft_mfam_1400_sbps");
		rftTokenEvents.add("purchase_lm_p_rft_yfam_14000");
		rftTokenEvents.add("purchase_lm_p_rft_yfam_14000_sbps");
		
	}
	

}
