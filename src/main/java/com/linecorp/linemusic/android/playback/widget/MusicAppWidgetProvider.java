package com.linecorp.linemusic.android.playback.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

/**
 * Base of the three widget sizes. Besides the widget updates, it receives the widget's shortcut
 * taps, whose action names the screen to open ("fullPlayer", "mymusic", "recommendArtist",
 * "playlistpick", "search", "ranking"), and opens it as the app link for that target does.
 */
public class MusicAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent != null ? intent.getAction() : null;
		if ("fullPlayer".equals(action) || "mymusic".equals(action) || "recommendArtist".equals(action)
				|| "playlistpick".equals(action) || "search".equals(action) || "ranking".equals(action)) {
			final Intent viewIntent = ActivityStartHelper.buildLauncherViewIntent(MessageUtils.getMusicUri(action));
			// The receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The flag is copied only when the tap carried it, so an absent extra stays absent
			// instead of becoming false.
			if (intent.hasExtra("paramWithAccountLogin")) {
				viewIntent.putExtra("paramWithAccountLogin", intent.getBooleanExtra("paramWithAccountLogin", false));
			}
			try {
				context.startActivity(viewIntent);
			} catch (Exception e) {
				// If the activity can't start, the exception goes to JavaUtils.eat instead of
				// escaping onReceive.
				JavaUtils.eat(e);
			}
			return;
		}

		// Any other action, including the widget update broadcasts, goes to AppWidgetProvider's
		// own dispatch.
		super.onReceive(context, intent);
	}
}
