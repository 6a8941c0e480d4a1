/*
 * Hosts one tab of the user's own playlists, chosen by a TabType that newInstance stores in the
 * argument bundle. The fragment supplies no view or saved state of its own. getLifeCycleCallback
 * hands back a single controller, built lazily after the tab type is read from the arguments. The
 * tab type also picks the analytics screen name.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.util.JavaUtils;

public class MyPlaylistTabFragment extends AbstractTabFragment {

    public static final String PARAM_TAB_TYPE = "tabType";

    /**
     * Each constant's own getApiRaw override names the API that loads that tab's playlists.
     */
    public enum TabType {

        ALL {
            @Override
            public ApiRaw getApiRaw() {
                return ApiRaw.GET_MY_PLAYLIST;
            }
        },
        PUBLIC {
            @Override
            public ApiRaw getApiRaw() {
                return ApiRaw.GET_MY_PUBLIC_PLAYLIST;
            }
        };

        public abstract ApiRaw getApiRaw();
    }

    /**
     * Stays ALL unless readTabType finds an arguments bundle when the controller is first built.
     */
    private TabType tabType = TabType.ALL;
    private AbstractModelViewController<?> modelViewController;

    /**
     * Fragment arguments are kept when Android recreates the fragment, so the tab type is stored
     * there.
     */
    public static MyPlaylistTabFragment newInstance(TabType tabType) {
        MyPlaylistTabFragment fragment = new MyPlaylistTabFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_TAB_TYPE, tabType);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return getOrCreateController();
    }

    @Override
    @Nullable
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void restoreParam(@NonNull Bundle savedInstanceState) {
    }

    /**
     * The trailing null return is needed because the compiler does not treat a switch over an enum
     * as exhaustive.
     */
    public String getGAScreenName(@Nullable String id) {
        switch (tabType){
            case ALL:
                return "v3_My_MyPlaylists_All";
            case PUBLIC:
                return "v3_My_MyPlaylists_Public";
        }
        return null;
    }

    /**
     * Built once and cached, so repeated lifecycle requests share one controller. Both tab types
     * get the same controller class.
     */
    private AbstractModelViewController<?> getOrCreateController() {
        if (modelViewController == null) {
            Bundle args = getArguments();

            readTabType(args);

            switch (tabType) {
                case ALL:
                    modelViewController = new MyPlaylistTabModelViewController();
                    break;
                case PUBLIC:
                    modelViewController = new MyPlaylistTabModelViewController();
                    break;
                default:
                    JavaUtils.throwException("Unsupported type:", tabType);
                    return null;
            }
        }

        return modelViewController;
    }

    /**
     * With no arguments bundle, the default ALL is kept.
     */
    private void readTabType(Bundle args) {
        if (args != null) {
            tabType = (TabType) args.getSerializable(PARAM_TAB_TYPE);
        }
    }
}
