/*
 * Represents one tab of the album ranking pager. Its content type is stored in the fragment
 * arguments so that it is kept when the fragment is recreated, and the tab's model-view controller
 * is built lazily from those arguments.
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
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

public class AlbumRankTabFragment extends AbstractTabFragment {

    /**
     * Content type codes. UNDEFINED (0) is the fallback read when the argument is missing. The
     * other three codes are mapped to request path values by AlbumRankTabModelViewController.
     */
    public static final int CONTENT_TYPE_UNDEFINED = 0;
    public static final int CONTENT_TYPE_REALTIME = 1;
    public static final int CONTENT_TYPE_DAILY = 2;
    public static final int CONTENT_TYPE_WEEKLY = 3;

    public static final String PARAM_CONTENT_TYPE = "contentType";

    public static AlbumRankTabFragment newInstance(int contentType) {
        final AlbumRankTabFragment fragment = new AlbumRankTabFragment();
        final Bundle args = new Bundle();
        args.putInt(PARAM_CONTENT_TYPE, contentType);

        // Also stores the analytics screen name for the tab under "screenName". Any other type,
        // including UNDEFINED, gets no screen name entry.
        switch (contentType) {
            case CONTENT_TYPE_REALTIME : {
                args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Chart_AlbumsTop100End_Realtime"));
            } break;

            case CONTENT_TYPE_DAILY : {
                args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Chart_AlbumsTop100End_Daily"));
            } break;

            case CONTENT_TYPE_WEEKLY : {
                args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Chart_AlbumsTop100End_Weekly"));
            } break;
        }


        fragment.setArguments(args);

        return fragment;
    }

    private AbstractModelViewController<?> modelViewController;

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // Built on the first call and cached afterwards. This needs non-null arguments, which
        // holds for instances made by newInstance. Example: newInstance(CONTENT_TYPE_DAILY) stores
        // 2, so the controller is created with type 2 and requests the ranking with path value
        // "d".
        if(modelViewController == null) {
            final Bundle args = getArguments();
            final int contentType = args.getInt(PARAM_CONTENT_TYPE, CONTENT_TYPE_UNDEFINED);
            modelViewController = new AlbumRankTabModelViewController(contentType);
        }

        return modelViewController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }
}
