/*
 * Pushed onto the activity's fragment stack with no arguments. It inflates its own layout, loads a
 * fixed page address each time the view is generated, and tags the screen for analytics. Unlike
 * controller-driven screens, it builds its view in onGenerateView and returns no lifecycle
 * callback.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.BaseWebView;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;

/**
 * Settings screen showing the inquiry page in a WebView. Non-web links the page opens are passed
 * to the app's own navigation.
 */
public class OneOnOneInquiryFragment extends AbstractFragment {

    public static final String TAG = "OneOnOneInquiryFragment";
    /**
     * Fixed page address, loaded again each time onGenerateView runs.
     */
    private final String inquiryUrl = "https://contact.example/serviceId/10805";

    @Override
    public void restoreParam(@NonNull final Bundle savedInstanceState) {
    }

    /**
     * Does nothing for activities that cannot host stacked fragments.
     */
    public static void startFragment(final FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }
        AppHelper.pushStack((Stackable.StackableAccessible) activity, TAG,
                OneOnOneInquiryFragment.class, null, null);
    }

    @Nullable
    @Override
    public View onGenerateView(final LayoutInflater layoutInflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.v3_one_on_one_inquiry_fragment, container, false);

        BaseWebView webView = (BaseWebView) view.findViewById(R.id.webview);
        // JavaScript is turned on for the loaded page and any page it navigates to within the
        // WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning false for an empty URL leaves the WebView to handle it itself.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                // Web links load in the WebView. Other links go to FragmentMoveHelper, and
                // returning true stops the WebView from loading them.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                FragmentMoveHelper.move(getActivity(), uri);

                return true;
            }
        });
        // The page loads anew whenever the view is recreated, and nothing is restored from
        // savedInstanceState.
        webView.loadUrl(inquiryUrl);

        return view;
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_Settings_ContactUs");
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // Returns no lifecycle callback, since this fragment builds its view in onGenerateView.
        return null;
    }
}
