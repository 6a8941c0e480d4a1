/*
 * Calls LineNoticeManager's initialize and then startNotice, and follows the Intent it launches
 * into a LineNoticeActivity built by Robolectric. The Intent is taken from the application
 * shadow's started-activity record. After setup, the test checks the toolbar title and the URL
 * last loaded by the WebView, which it finds by walking the decor view's tree.
 */
package com.linecorp.linemusic.android.framework.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening the notice board from the app: the board opens in the app's own notice screen, with the
 * app's title bar over the board's web page.
 */
@RunWith(RobolectricTestRunner.class)
public class LineNoticeManagerTest {

    /**
     * This application's shadow records started activities, and startNotice's Intent is taken from
     * it.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void theNoticeBoardOpensInTheAppsNoticeScreen() {
        LineNoticeManager.getInstance().initialize();
        LineNoticeManager.getInstance().startNotice();

        // getNextStartedActivity returns null when nothing was launched, so a missing launch fails
        // on the next line with a NullPointerException rather than an assertion.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(LineNoticeActivity.class.getName(), started.getComponent().getClassName());

        // setup runs the activity through create, start and resume, so its views and the WebView's
        // first load exist before they are read.
        LineNoticeActivity activity = Robolectric.buildActivity(LineNoticeActivity.class, started).setup().get();
        // The title is a TextSwitcher, so its text is read from the current child TextView.
        TextSwitcher title = activity.findViewById(R.id.toolbar_title);
        assertEquals(application.getString(R.string.navi_notice), ((TextView) title.getCurrentView()).getText().toString());

        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertNotNull(webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the path and the start of the query are checked, so any parameters after "?" may
        // vary; the url itself is the failure message.
        assertTrue(url, url.contains("/web/music/android/notice?"));
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none; a View that is neither a WebView nor a ViewGroup ends its branch.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
