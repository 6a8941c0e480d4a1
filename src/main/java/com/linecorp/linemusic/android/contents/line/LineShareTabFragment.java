/*
 * Hosts one tab of the share picker and builds the model view controller that does the tab's work,
 * chosen from an integer content type and a launch mode passed in the fragment arguments.
 * newInstance stores both values in the arguments, and getController reads them back lazily, the
 * first time the lifecycle callback is requested, then caches the controller. getScreenName maps
 * the content type and launch mode to an analytics screen name, choosing a banner variant for
 * chat-room BGM when the user has no active ticket.
 */
package com.linecorp.linemusic.android.contents.line;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.util.JavaUtils;

public class LineShareTabFragment extends AbstractTabFragment {

    public static final String PARAM_CONTENT_TYPE = "contentType";

    public static final int CONTENT_TYPE_UNDEFINED = 0;
    public static final int CONTENT_TYPE_RANKING = 1;
    public static final int CONTENT_TYPE_LISTENED_TRACK = 2;
    public static final int CONTENT_TYPE_PLAYLIST = 3;
    public static final int CONTENT_TYPE_FAVORITE_TRACK = 4;

    /**
     * Stays UNDEFINED until getController reads the arguments, so getScreenName called before then
     * returns null.
     */
    private int contentType = CONTENT_TYPE_UNDEFINED;

    private AbstractModelViewController<?> controller;
    private LineSharePagerFragment.LaunchMode launchMode;

    /**
     * The launch mode is stored as a Serializable under the "launchMode" key, which must match the
     * key read in saveBackStackName.
     */
    public static LineShareTabFragment newInstance(int contentType, LineSharePagerFragment.LaunchMode launchMode) {
        LineShareTabFragment f = new LineShareTabFragment();

        Bundle args = new Bundle();
        args.putInt(PARAM_CONTENT_TYPE, contentType);
        args.putSerializable("launchMode", launchMode);

        f.setArguments(args);
        return f;
    }

    /**
     * Builds the controller once and returns the cached one afterwards. The arguments are only
     * read here, so contentType and launchMode are filled just before the first controller is
     * made. An unknown content type goes to JavaUtils.throwException and then returns null.
     */
    private AbstractModelViewController<?> getController() {
        if (controller == null) {
            saveBackStackName(getArguments());

            switch (contentType) {
                case CONTENT_TYPE_RANKING:
                    controller = new LineShareTabRankingModelViewController(this, launchMode);
                    break;
                case CONTENT_TYPE_LISTENED_TRACK:
                    controller = new LineShareTabListenedTrackModelViewController(this, launchMode);
                    break;
                case CONTENT_TYPE_PLAYLIST:
                    controller = new LineShareTabPlaylistModelViewController(this, launchMode);
                    break;
                case CONTENT_TYPE_FAVORITE_TRACK:
                    controller = new LineShareTabFavoriteTrackModelViewController(this, launchMode);
                    break;
                default:
                    JavaUtils.throwException("Unsupported type:", contentType);
                    return null;
            }
        }

        return controller;
    }

    /**
     * If the arguments are null, both fields keep their defaults: contentType stays UNDEFINED and
     * launchMode stays null, so getController falls into its default branch.
     */
    private void saveBackStackName(Bundle args) {
        if (args == null) {
            return;
        }

        contentType = args.getInt(PARAM_CONTENT_TYPE, CONTENT_TYPE_UNDEFINED);
        launchMode = (LineSharePagerFragment.LaunchMode) args.getSerializable("launchMode");
    }

    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // The controller serves as the lifecycle callback, so this call is what first creates it.
        return getController();
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        switch (contentType) {
            case CONTENT_TYPE_RANKING:
                return getRankingScreenName();
            case CONTENT_TYPE_LISTENED_TRACK:
                return getRecentlyPlayedScreenName();
            case CONTENT_TYPE_PLAYLIST:
                return getPlaylistScreenName();
            case CONTENT_TYPE_FAVORITE_TRACK:
                return getFavoriteScreenName();
        }

        return null;
    }

    private AnalysisManager.ScreenName getRankingScreenName() {
        // Both timeline modes share one name. CHAT_ROOM_BGM uses the plain name when the user has
        // an active ticket and the _Banner name otherwise.
        switch (launchMode) {
            case CHAT_ROOM:
                return new AnalysisManager.ScreenName("v3_Chatroom_Rankings");
            case TIMELINE_POST:
            case TIMELINE_POST_SECURE:
                return new AnalysisManager.ScreenName("v3_Timeline_Rankings");
            case PROFILE_SETTING:
                return new AnalysisManager.ScreenName("v3_BGM_Rankings");
            case CHAT_ROOM_BGM:
                return new AnalysisManager.ScreenName(
                        UserManager.getInstance().isAvailableActiveTicket() ? "v3_ChatroomBGM_Rankings" : "v3_ChatroomBGM_Rankings_Banner");
        }

        return null;
    }

    private AnalysisManager.ScreenName getRecentlyPlayedScreenName() {
        switch (launchMode) {
            case CHAT_ROOM:
                return new AnalysisManager.ScreenName("v3_Chatroom_RecentlyPlayed");
            case TIMELINE_POST:
            case TIMELINE_POST_SECURE:
                return new AnalysisManager.ScreenName("v3_Timeline_RecentlyPlayed");
            case PROFILE_SETTING:
                return new AnalysisManager.ScreenName("v3_BGM_RecentlyPlayed");
            case CHAT_ROOM_BGM:
                return new AnalysisManager.ScreenName(
                        UserManager.getInstance().isAvailableActiveTicket() ? "v3_ChatroomBGM_RecentlyPlayed" : "v3_ChatroomBGM_RecentlyPlayed_Banner");
        }

        return null;
    }

    /**
     * Only the chat-room and timeline modes have a playlist screen name; other modes return null.
     */
    private AnalysisManager.ScreenName getPlaylistScreenName() {
        switch (launchMode) {
            case CHAT_ROOM:
                return new AnalysisManager.ScreenName("v3_Chatroom_Playlists");
            case TIMELINE_POST:
            case TIMELINE_POST_SECURE:
                return new AnalysisManager.ScreenName("v3_Timeline_Playlists");
        }

        return null;
    }

    /**
     * Only PROFILE_SETTING and CHAT_ROOM_BGM have a favorites screen name; other modes return
     * null.
     */
    private AnalysisManager.ScreenName getFavoriteScreenName() {
        switch (launchMode) {
            case PROFILE_SETTING:
                return new AnalysisManager.ScreenName("v3_BGM_Favorites");
            case CHAT_ROOM_BGM:
                return new AnalysisManager.ScreenName(
                        UserManager.getInstance().isAvailableActiveTicket() ? "v3_ChatroomBGM_Favorites" : "v3_ChatroomBGM_Favorites_Banner");
        }

        return null;
    }

}
