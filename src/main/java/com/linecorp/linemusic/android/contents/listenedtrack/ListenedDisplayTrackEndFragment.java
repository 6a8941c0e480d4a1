/*
 * Opens the listened-track end screen for one of two charts: user ranking or friends' choice. The
 * static starters put four things into a bundle and push this fragment onto the activity's stack:
 * the toolbar title, the display type and API choice as enum names, and an analytics screen name.
 * The view controller later reads those keys back by name. The fragment builds no view of its own
 * and restores nothing here. Lifecycle and back-key handling go to its single controller.
 */
package com.linecorp.linemusic.android.contents.listenedtrack;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;

/**
 * <pre>
 * UserRanking End Fragment
 * FriendsChoice End Fragment
 * </pre>
 */
public class ListenedDisplayTrackEndFragment extends AbstractFragment {
    /**
     * Passed as the stack tag by both starters, so both charts are pushed under the same tag.
     */
    public static final String TAG = "FriendsChoiceFragment";

    /**
     * These keys are read back in ListenedDisplayTrackEndViewController.readParams, so renaming
     * either side breaks the lookup.
     */
    public static final String PARAM_LISTENED_DISPLAY_TYPE = "listenedDisplayType";
    public static final String PARAM_TOOLBAR_TITLE = "toolBarTitle";
    public static final String PARAM_API_RAW = "apiRaw";

    public static void startFriendChoiceFragment(FragmentActivity activity){
        startFragment(activity, ResourceHelper.getString(R.string.navi_friendschoice), ListenedDisplayType.FRIENDS, ApiRaw.GET_FRIENDSCHOICE, "v3_Chart_FriendsChoiceEnd");
    }

    public static void startUserRankFragment(FragmentActivity activity, String title){
        startFragment(activity, title, ListenedDisplayType.USER, ApiRaw.GET_USER_RANKING, "v3_Chart_UserPlayTop50End");
    }


    private static void startFragment(FragmentActivity activity, String toolBarTitle, ListenedDisplayType type, ApiRaw apiRaw, String screenName) {
        // Activities that cannot host stacked fragments are ignored, and the call returns without
        // doing anything.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TOOLBAR_TITLE, toolBarTitle);
        // Enums travel as their names, and the controller rebuilds them with valueOf, which throws
        // on a missing or unknown name.
        bundle.putString(PARAM_LISTENED_DISPLAY_TYPE, type.name());
        bundle.putString(PARAM_API_RAW, apiRaw.name());
        bundle.putSerializable("screenName", new AnalysisManager.ScreenName(screenName));

        AppHelper.pushStack(stackableAccessible, TAG, ListenedDisplayTrackEndFragment.class, bundle, null);
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup parent, Bundle extraBundle) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

    /**
     * One controller per fragment instance serves as both the lifecycle callback and the back-key
     * dispatcher.
     */
    private final ListenedDisplayTrackEndViewController viewController = new ListenedDisplayTrackEndViewController();

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return viewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return viewController;
    }
}
