/*
 * Opens the playlist end screen by pushing PlaylistEndFragment onto the hosting activity's stack.
 * The arguments Bundle holds the playlist id, the private-allowed flag, an optional list of
 * selected track ids, and a screen name chosen from the playlist's owner type. Once the fragment
 * exists, it hands both lifecycle callbacks and back-key dispatch to one
 * PlaylistEndModelViewController.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.model.playlist.OwnerType;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.ArrayList;

public class PlaylistEndFragment extends AbstractFragment {
    public static final String TAG = "PlaylistEndFragment";

    /**
     * Bundle keys for the arguments written in startFragment.
     */
    public static final String PARAM_PLAYLIST_ID = "playlistId";
    public static final String PARAM_IS_PRIVATE_ALLOWED = "isPrivatePlaylistAllowed";
    public static final String PARAM_SELECT_TRACK_ID_LIST = "selectTrackIdList";

    /**
     * One controller per fragment instance serves as both the lifecycle callback and the back-key
     * dispatcher.
     */
    private final PlaylistEndModelViewController viewController = new PlaylistEndModelViewController();

    public static void startFragment(FragmentActivity activity, @NonNull Playlist playlist, AnalysisManager.ScreenName screenName) {
        // The shorter overloads pass no selected track ids and do not allow private playlists.
        startFragment(activity, playlist, null, screenName, false);
    }

    public static void startFragment(FragmentActivity activity, @NonNull Playlist playlist, ArrayList<String> selectTrackIdList, AnalysisManager.ScreenName screenName) {
        startFragment(activity, playlist, selectTrackIdList, screenName, false);
    }

    public static void startFragment(FragmentActivity activity, @NonNull Playlist playlist, ArrayList<String> selectTrackIdList, AnalysisManager.ScreenName screenName, boolean privateAllowed) {
        // An activity that is not StackableAccessible cannot host the stack, so the call returns
        // without pushing anything.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;

        // 초기 인자 설정
        Bundle args = new Bundle();
        args.putString(PARAM_PLAYLIST_ID, playlist.id);
        args.putBoolean(PARAM_IS_PRIVATE_ALLOWED, privateAllowed);

        // The list is stored only when it is non-empty, so a null list and an empty list both
        // leave the key absent from the Bundle.
        if (selectTrackIdList != null && !selectTrackIdList.isEmpty()) {
            args.putStringArrayList(PARAM_SELECT_TRACK_ID_LIST, selectTrackIdList);
        }

        args.putSerializable("screenName", resolveScreenName(playlist.getOwnerType(), screenName));

        AppHelper.pushStack(stackable, TAG, PlaylistEndFragment.class, args, null);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return viewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return viewController;
    }

    @Override
    public void restoreParam(@NonNull Bundle args) {

    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * MINE and ARTIST owners get fixed screen names; any other owner type falls back to the screen
     * name the caller passed, which may be null.
     */
    private static AnalysisManager.ScreenName resolveScreenName(OwnerType ownerType, AnalysisManager.ScreenName defaultScreenName) {
        switch (ownerType) {
            case MINE:
                return new AnalysisManager.ScreenName("v3_PlaylistEnd_MyPlaylistEnd");
            case ARTIST:
                return new AnalysisManager.ScreenName("v3_PlaylistEnd_ArtistPlaylistEnd");
        }

        return defaultScreenName;
    }
}
