/*
 * Hosts one tab of downloaded music and hands its lifecycle and back-key handling to a controller
 * chosen by tab index: 0 tracks, 1 artists, 2 albums, 3 playlists. newInstance stores the index
 * and an analytics screen name in the fragment arguments. The controller is created from those
 * arguments on the first getLifeCycleCallback or getBackEventListener call and reused afterwards.
 * onGenerateView returns null.
 */
package com.linecorp.linemusic.android.contents.download;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.util.JavaUtils;

@Deprecated
public class DownloadMusicTabFragment extends AbstractTabFragment {

    private AbstractModelViewController<?> modelViewController;

    public static Fragment newInstance(Context context, int tabIndex) {
        Bundle args = new Bundle();
        args.putInt("param_tabIndex", tabIndex);
        // The artists controller reads this value in onRestoreParam; an index outside 0 to 3
        // stores null.
        args.putSerializable("screenName", screenNameForTab(tabIndex));

        return instantiate(context, DownloadMusicTabFragment.class.getName(), args);
    }

    private static AnalysisManager.ScreenName screenNameForTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return new AnalysisManager.ScreenName("v3_My_Downloaded_Songs_SortByOldest");
            case 1:
                return new AnalysisManager.ScreenName("v3_My_Downloaded_Artists");
            case 2:
                return new AnalysisManager.ScreenName("v3_My_Downloaded_Albums");
            case 3:
                return new AnalysisManager.ScreenName("v3_My_Downloaded_Playlists");
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Nothing is read here; the tab index is read from the arguments in getOrCreateController.
     */
    @Override
    public void restoreParam(@NonNull Bundle args) {
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // Lifecycle callbacks and back-key events both go to the same cached controller instance.
        return getOrCreateController();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getOrCreateController();
    }

    private AbstractModelViewController<?> getOrCreateController() {
        // Created once and cached. Without arguments the field stays null, and null is returned to
        // both callers on every call.
        if (null == modelViewController) {
            Bundle args = getArguments();
            if (null != args) {
                int tabIndex = args.getInt("param_tabIndex");
                switch (tabIndex) {
                    case 0:
                        modelViewController = new DownloadMusicTabTrackModelViewController();
                        break;
                    case 2:
                        modelViewController = new DownloadMusicTabAlbumModelViewController();
                        break;
                    case 1:
                        modelViewController = new DownloadMusicTabArtistModelViewController();
                        break;
                    case 3:
                        modelViewController = new DownloadMusicTabPlaylistModelViewController();
                        break;
                    default:
                        // An index outside 0 to 3 is passed to JavaUtils.throwException along with
                        // a message.
                        JavaUtils.throwException("Unsupported tabIndex:", tabIndex);
                }
            }
        }
        return modelViewController;
    }

}
