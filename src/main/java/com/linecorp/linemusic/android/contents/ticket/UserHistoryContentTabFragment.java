/*
 * Creates a tab fragment for one user history content type, tracks or artists, with its lifecycle
 * driven by a UserHistoryContentTabModelViewController that each instance holds. newInstance
 * stores the type and an analytics screen name in the argument bundle, then instantiates the
 * fragment by class name.
 */
package com.linecorp.linemusic.android.contents.ticket;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

public class UserHistoryContentTabFragment extends AbstractTabFragment {

    public static final String PARAM_CONTENT_TYPE = "contentType";

    public enum ContentType {
        TRACK,
        ARTIST,
    }

    /**
     * Created with each fragment instance and handed out as its lifecycle callback.
     */
    private final UserHistoryContentTabModelViewController controller = new UserHistoryContentTabModelViewController();

    public static Fragment newInstance(Context context, ContentType type) {
        final Bundle param = new Bundle();

        param.putSerializable(PARAM_CONTENT_TYPE, type);

        // Each content type gets its own analytics screen name under the "screenName" key.
        switch (type) {
            case TRACK:
                param.putSerializable("screenName",
                        new AnalysisManager.ScreenName(
                                "v3_Settings_Ticketinfo_Subscription_Cancel_BestPlayed"));
                break;
            case ARTIST:
                param.putSerializable("screenName",
                        new AnalysisManager.ScreenName(
                                "v3_Settings_Ticketinfo_Subscription_Cancel_MyArtists"));
                break;
        }

        return instantiate(context, UserHistoryContentTabFragment.class.getName(), param);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return controller;
    }

    @Nullable
    @Override
    public View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The fragment builds no view of its own here.
        return null;
    }

    /**
     * Nothing is restored from the bundle in this class.
     */
    @Override
    public void restoreParam(@NonNull final Bundle param) { }
}
