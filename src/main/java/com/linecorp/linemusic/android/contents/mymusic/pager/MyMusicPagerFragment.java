/*
 * Builds the My Music pager. TabType lists each page in order with its controller class, analytics
 * screen name and title, and getTabParameters turns that list into the TabParameter array the
 * pager uses. The fragment supplies its pager controller and selects a page by passing a tab's
 * ordinal. Enum order therefore is the page index.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractListPagerFragment;
import com.linecorp.linemusic.android.app.AbstractListPagerModelViewController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

/**
 * The My Music tab of the main screen: a pager whose tabs are listed, in page order, by
 * {@link TabType}. The first page is the downloaded music, which the pager controller checks
 * when it is selected.
 */
public class MyMusicPagerFragment extends AbstractListPagerFragment {

    public static final String TAG = "MyMusicPagerFragment";

    /**
     * Declaration order is the page order and the index performSelectTab sends; reordering the
     * constants reorders the pages and changes which page each tab selects.
     */
    public enum TabType {
        DOWNLOADED_MUSIC(MyMusicDownloadedMusicTabModelViewController.class, "v3_My_Downloaded", R.string.navi_downloadedmusic),
        FAVORITE_PLAYLIST(MyMusicPlaylistTabModelViewController.class, "v3_My_Favorite_Playlists", R.string.tab_playlists),
        FAVORITE_TRACK(MyMusicTrackTabModelViewController.class, "v3_My_Favorite_Songs", R.string.tab_songs),
        FAVORITE_ALBUM(MyMusicAlbumTabModelViewController.class, "v3_My_Favorite_Albums", R.string.tab_albums),
        FAVORITE_ARTIST(MyMusicArtistTabModelViewController.class, "v3_My_Favorite_Artists", R.string.tab_artists),
        LOCAL_MUSIC(MyMusicLocalMusicTabModelViewController.class, "v3_My_LocalMusic", R.string.sdl_navi_localmusic);

        private final Class<?> controllerClass;
        private final String screenName;
        @StringRes
        private final int titleResId;

        TabType(Class<?> controllerClass, String screenName, @StringRes int titleResId) {
            this.controllerClass = controllerClass;
            this.screenName = screenName;
            this.titleResId = titleResId;
        }

        /**
         * Builds a new array on each call, with each constant's entry at its ordinal.
         */
        public static AbstractListPagerModelViewController.TabParameter[] getTabParameters() {
            final TabType[] types = values();
            final AbstractListPagerModelViewController.TabParameter[] parameters = new AbstractListPagerModelViewController.TabParameter[types.length];
            for (int i = 0; i < types.length; i++) {
                // The controller is passed by class name, not as a Class object.
                parameters[i] = new AbstractListPagerModelViewController.TabParameter(types[i].controllerClass.getName(),
                        new AnalysisManager.ScreenName(types[i].screenName), types[i].titleResId);
            }
            return parameters;
        }
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public MyMusicPagerFragment() {
    }

    @Override
    protected AbstractListPagerModelViewController<?> instantiateModelViewController() {
        // A new controller is made on each call.
        return new MyMusicPagerModelViewController();
    }

    /**
     * Shows the page of the given tab; ignored until the pager has instantiated its pages.
     */
    public void performSelectTab(TabType tabType) {
        ((MyMusicPagerModelViewController) getModelViewController()).setCurrentTab(tabType.ordinal());
    }

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        // The pager as a whole reports this name; each tab carries its own name in its
        // TabParameter.
        return new AnalysisManager.ScreenName("v3_My");
    }
}
