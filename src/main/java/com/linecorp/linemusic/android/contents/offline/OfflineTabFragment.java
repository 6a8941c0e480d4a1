/*
 * Hosts one offline tab and delegates its lifecycle to a model view controller chosen by an int
 * content type. newInstance stores that type, and an analytics screen name that matches it, in the
 * fragment arguments. getOrCreateController reads the arguments lazily on first use and caches the
 * controller it builds.
 */
package com.linecorp.linemusic.android.contents.offline;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * Tab fragment showing one type of offline content.
 * Use {@link #newInstance(int)} for getting an instance.
 */
public class OfflineTabFragment extends AbstractTabFragment {

    /**
     * These values are stored under PARAM_CONTENT_TYPE. UNDEFINED is also the fallback when the
     * key is absent.
     */
    public static final int CONTENT_TYPE_UNDEFINED = 0;
    public static final int CONTENT_TYPE_TRACK = 1;
    public static final int CONTENT_TYPE_ALBUM = 2;
    public static final int CONTENT_TYPE_PLAYLIST = 3;

    private AbstractModelViewController<?> controller;
    private int contentType = CONTENT_TYPE_UNDEFINED;

    public static final String PARAM_CONTENT_TYPE = "contentType";

    public static OfflineTabFragment newInstance(int contentType) {
        OfflineTabFragment fragment = new OfflineTabFragment();
        Bundle b = new Bundle();
        b.putInt(PARAM_CONTENT_TYPE, contentType);
        // Stored under "gaScreenName", which the album controller reads in onRestoreParam. For
        // unrecognised types this value is null.
        b.putString("gaScreenName", getGaScreenName(contentType));
        fragment.setArguments(b);
        return fragment;
    }

    private static String getGaScreenName(int contentType) {
        String screenName = null;
        switch (contentType) {
            case CONTENT_TYPE_TRACK:
                screenName = "v3_My_Offline_Songs_SortBySongs";
                break;
            case CONTENT_TYPE_ALBUM:
                screenName = "v3_My_Offline_Albums";
                break;
            case CONTENT_TYPE_PLAYLIST:
                screenName = "v3_My_Offline_Playlists";
                break;
        }
        return screenName;
    }

    /**
     * Builds the controller once and returns the cached one afterwards, even if restoreParam later
     * changes contentType. An unrecognised type, including UNDEFINED from missing arguments, goes
     * to JavaUtils.throwException instead of building a controller.
     */
    private AbstractModelViewController<?> getOrCreateController() {
        if (controller == null) {
            readArguments(getArguments());
            switch (contentType) {
                case CONTENT_TYPE_TRACK:
                    controller = new OfflineTabTrackModelViewController();
                    break;
                case CONTENT_TYPE_ALBUM:
                    controller = new OfflineTabAlbumModelViewController();
                    break;
                case CONTENT_TYPE_PLAYLIST:
                    controller = new OfflineTabPlaylistModelViewController();
                    break;
                default:
                    JavaUtils.throwException("Unsupported type:", contentType);
                    break;
            }
        }
        return controller;
    }

    @Nullable
    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return getOrCreateController();
    }

    @Override
    protected void restoreParam(@NonNull Bundle bundle) {
        // Only updates contentType; a controller that already exists is not replaced.
        readArguments(bundle);
    }

    private void readArguments(Bundle bundle) {
        // A null bundle leaves the current contentType in place.
        if (bundle != null) {
            contentType = bundle.getInt(PARAM_CONTENT_TYPE, CONTENT_TYPE_UNDEFINED);
        }
    }

    @Nullable
    @Override
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
