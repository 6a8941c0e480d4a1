/*
 * Creates one ranking tab. newInstance stores the content type in the fragment arguments, and for
 * the three known types it also stores a screen name. getLifeCycleCallback later reads the type
 * back to build a RankingTabModelViewController. Because the type lives in the arguments rather
 * than in a field, it survives when Android recreates the fragment.
 */
package com.linecorp.linemusic.android.contents.ranking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

public class RankingTabFragment extends AbstractTabFragment {
    /**
     * CONTENT_TYPE_UNDEFINED is the fallback when the argument is missing; the other three values
     * select the tab and are matched by switch statements in the controllers.
     */
    public static final int CONTENT_TYPE_UNDEFINED = 0;
    public static final int CONTENT_TYPE_REALTIME = 1;
    public static final int CONTENT_TYPE_DAILY = 2;
    public static final int CONTENT_TYPE_WEEKLY = 3;

    public static final String PARAM_CONTENT_TYPE = "contentType";

    private AbstractModelViewController<?> modelViewController;

    public RankingTabFragment() {
        super();
    }

    public static RankingTabFragment newInstance(int contentType) {
        RankingTabFragment fragment = new RankingTabFragment();

        Bundle args = new Bundle();
        args.putInt(PARAM_CONTENT_TYPE, contentType);
        // An unknown type, such as CONTENT_TYPE_UNDEFINED, gets no gaScreenName entry at all.
        switch(contentType) {
            case CONTENT_TYPE_REALTIME:
                args.putString("gaScreenName", "v3_Home_Top100End_Realtime");
                break;
            case CONTENT_TYPE_DAILY:
                args.putString("gaScreenName", "v3_Home_Top100End_Daily");
                break;
            case CONTENT_TYPE_WEEKLY:
                args.putString("gaScreenName", "v3_Home_Top100End_Weekly");
                break;
            default:
                break;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void restoreParam(@NonNull Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        // The controller is built lazily on the first call and reused afterwards, so every call
        // returns the same instance. getArguments must be non-null here, which holds for instances
        // made by newInstance.
        if(modelViewController == null) {
            final int contentType = getArguments().getInt(PARAM_CONTENT_TYPE, CONTENT_TYPE_UNDEFINED);
            modelViewController = new RankingTabModelViewController(contentType);
        }
        return modelViewController;
    }
}
