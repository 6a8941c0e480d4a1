/*
 * Turns lists of models into queued playback requests. requestPlay fetches a track list through
 * the API, lets the caller's OnCallback pull tracks out of the response, filters them with
 * getPlayableTrackList and passes the result to playlist. playlist posts a PlaybackRunnable
 * through the main-thread handler, and that runnable builds and sends the playback query. Two
 * static fields are shared across calls: cancelListener lets a new requestPlay mark the previous
 * query as cancelled, and pendingTask lets a newer playlist call remove a queued runnable that has
 * not run yet. playOfflineTrack is a separate path that checks ticket and purchase state before
 * playing one track through a click controller.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnCancelListener;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.playback.PlaybackAccess;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.model.top.ListenedTrack;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.playback.TrackContainerManager;

import java.util.ArrayList;
import java.util.List;

public class PlaybackHelper {
    public static final String TAG = "PlaybackHelper";
    public static final String LISTNAME_PLAYLIST = "playlist";
    public static final String LISTNAME_ALBUM = "album";
    public static final String LISTNAME_ARTIST = "artist";
    public static final String LISTNAME_SPOTLIGHT = "spotlight";
    public static final String LISTNAME_SONG_CUSTOM = "songCustom";
    public static final String LISTNAME_FAVORITETRACK = "favoriteTrackList";
    public static final String LISTNAME_LISTENED = "listenedTrackList";
    public static final String LISTNAME_MY_LISTENED = "myListenedTrackList";
    public static final String LISTNAME_FRIENDSACTIVITY = "friendsActivity";
    public static final String LISTNAME_FRIENDSBGMRANKING = "friendsBGMRanking";
    public static final String LISTNAME_FRIENDSCHOICE = "friendsChoice";
    public static final String LISTNAME_NEWRELEASE = "newRelease";
    public static final String LISTNAME_RANKING = "ranking";
    public static final String LISTNAME_GENRE = "genreRanking";
    public static final String LISTNAME_USER_RANKING = "userRanking";
    public static final String LISTNAME_SEARCH = "search";
    public static final String LISTNAME_OFFLINE_ALBUM = "offlineAlbum";
    public static final String LISTNAME_OFFLINE_ARTIST = "offlineArtist";
    public static final String LISTNAME_OFFLINE_PLAYLIST = "offlinePlaylist";
    public static final String LISTNAME_MY_OFFLINE_TRACK = "myOfflineTrack";
    public static final String LISTNAME_OFFLINE_TRACK = "offlineTrack";

    /**
     * One PlaybackAccess instance is shared by every query that PlaybackRunnable sends.
     */
    private static final PlaybackAccess playbackAccess = new PlaybackAccess();
    /**
     * Holds the cancel listener of the most recent requestPlay query; each new call marks it
     * cancelled and then replaces it.
     */
    private static DataProvider.OnCancelListener cancelListener;
    /**
     * Runnable posted by the latest startPlayback call, kept so the next call can take it off the
     * handler before it runs.
     */
    private static PlaybackRunnable pendingTask;

    /**
     * Playback 서버 호출 전에 사전작업을 한후 play를 호출함
     */
    public static <U extends Response<?>> void requestPlay(
        ApiParam param,
        final ListMetadata metadata,
        final OnCallback<U> callback,
        final String TAG,
        final FragmentActivity activity
    ) {
        // Without a request or a callback, nothing is queried and no callback fires; metadata may
        // be null and is passed on unchanged.
        if (param == null || callback == null) {
            return;
        }
        // 이미 호출되어 있는 요청이 있으면 취소함
        if (cancelListener != null) {
            // The old listener must be marked here, because after the reference is replaced on the
            // next line it can no longer be reached from this class.
            cancelListener.setCancel(true);
        }
        cancelListener = new SimpleOnCancelListener();

        DataProvider.query(
            new ApiAccess(),
            param,
            new SimpleOnResultListener() {
                // 요청전
                @Override
                public void onTry(DataParam param) {
                    super.onTry(param);
                    // The base class handles onTry first, then the caller's hook runs before the
                    // request is sent.
                    callback.onTry();
                }

                // 요청후 결과처리
                @Override
                public void onResult(DataParam param, Object object) {
                    super.onResult(param, object);

                    Response<?> response = (Response) object;
                    // The caller decides which tracks the response holds; the unchecked cast to U
                    // depends on the ApiParam producing that response type.
                    final List<Track> responseResult = callback.onReceive((U) response);

                    // Position 0 is passed, so removeCount can never grow and the resulting index
                    // is always 0.
                    PlayableTrackList playableTrackList = getPlayableTrackList(
                        0, responseResult);

                    if (playableTrackList != null) {
                        // Queues playback that appends to the current list (replaceItems false)
                        // and starts automatically, with hold mode 0 and both free-play flags
                        // false.
                        playlist(metadata, playableTrackList.index,
                            playableTrackList.list, false, true, 0, false, false);
                    }
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception e) {
                    super.onFail(param, e);
                    // Failures reach the caller only through onException; onFinish is a separate
                    // hook that runs from onFinally.
                    callback.onException(e);
                }

                @Override
                public void onFinally(DataParam param) {
                    super.onFinally(param);
                    callback.onFinish();
                }
            },
            null,
            cancelListener
        );
    }


    /**
     * List<BaseModel>에서 서비스가 되는 트랙을 추출함
     */
    public static PlayableTrackList getPlayableTrackList(
        int position,
        final List<? extends BaseModel> baseModels) {
        // Keeps playable tracks from Track, WrapTrack, ListenedTrack and FriendsActivity entries,
        // unwrapping the last three, and drops everything else. It maps position from the original
        // list to the filtered list by subtracting every skipped entry before it. Example: for
        // [playable, unplayable, other model, playable] with position 3, two entries before index
        // 3 are skipped, so the result holds two tracks and index 1, which still points at the
        // same track.
        PlayableTrackList playableTrackList = new PlayableTrackList();

        UserManager.getInstance().isAvailableActiveTicket();
        int removeCount = 0;

        // baseModels must not be null, because its size is read before any check.
        int size = baseModels.size();
        for (int i = 0; i < size; i++) {
            final BaseModel model = baseModels.get(i);

            if (model instanceof Track) {
                Track track = (Track)model;
                // 서비스 안되는 트랙은 모두 skip 시킨다.
                if (!track.canPlay()) {
                    // Only skips before the chosen position move the index; a skip at or after it
                    // leaves the index unchanged.
                    if (i < position) {
                        removeCount++;
                    }
                    continue;
                } else {
                    playableTrackList.list.add(track);
                }
            } else if (model instanceof WrapTrack) {
                WrapTrack wrapTrack = (WrapTrack) model;
                Track track = wrapTrack.track;
                if (track != null && track.canPlay()) {
                    playableTrackList.list.add(track);
                } else {
                    if (i < position) {
                        removeCount++;
                    }
                    continue;
                }
            } else if (model instanceof ListenedTrack) {
                ListenedTrack wrapTrack = (ListenedTrack) model;
                Track track = wrapTrack.track;
                if (track != null && track.canPlay()) {
                    playableTrackList.list.add(wrapTrack.track);
                } else {
                    if (i < position) {
                        removeCount++;
                    }
                    continue;
                }
            } else if ( model instanceof FriendsActivity ) {
                FriendsActivity friendsActivity = (FriendsActivity) model;

                if(friendsActivity.track != null && friendsActivity.track.canPlay() ) {
                    playableTrackList.list.add(friendsActivity.track);
                } else {
                    if (i < position) {
                        removeCount++;
                    }
                    continue;
                }
            } else {
                if (i < position) {
                    removeCount++;
                }
                continue;
            }
        }

        // If the selected entry was itself unplayable, the adjusted index lands on the next
        // playable track. If no playable track follows, or the list is empty, the index falls back
        // to 0. Example: with [playable, unplayable, unplayable] and position 2, one skip is
        // counted, so position becomes 1; the list has size 1, so index becomes 0.
        position -= removeCount;
        if (position < 0 || playableTrackList.list.size() <= position) {
            position = 0;
        }
        playableTrackList.index = position;

        return playableTrackList;
    }


    /**
     * 로컬재생(오프라인재생)이 가능한지 확인, 가능하다면 플레이함
     */
    public static void playOfflineTrack(FragmentActivity activity, BasicClickEventController<Track> controller, Track track) {
        // track is read without a null check, so callers must pass a non-null track.
        if (activity == null || controller == null) {
            return;
        }

        boolean isServiceable = track.canPlay();
        boolean isFreePlayTicket = UserManager.getInstance().isAvailableActiveTicket();
        boolean isPurchased = track.isPurchased();       // 구매한 로컬 음원인가?

        // Handles a track that is not serviceable when the user has neither an active ticket nor a
        // purchase. A non-subscriber gets the download premium dialog, and a subscriber on account
        // hold gets receipt validation plus the hold dialog. A subscriber who is not on hold falls
        // through to the ticket popup below.
        if (!isServiceable && !isFreePlayTicket && !isPurchased) {
            if (!UserManager.getInstance().isOnSubscription()) {
                new PremiumDialogFragment.Builder(PremiumDialogFragment.Type.DOWNLOAD_MUSIC).create().show(activity);
                return;
            } else if (UserManager.getInstance().isAccountHold()) {
                PurchaseHelper.validateIABSubscription();
                PurchaseHelper.showAccountHoldDialog(activity);
                return;
            }
        }

        // Playback needs a serviceable track plus either a ticket or a purchase. Every other
        // combination, such as serviceable without a ticket or purchased but not serviceable, goes
        // to showRequireTicketPopup with requireTicket set to true.
        if (isServiceable && (isFreePlayTicket || isPurchased)) {
            // 서비스 가능하고 이용권을 보유하고 있거나, 구매한 로컬 음원일 경우
            controller.requestPlay(false, true, track, null, null);
        } else {
            PurchaseHelper.showRequireTicketPopup(activity, true, PremiumDialogFragment.Type.DOWNLOAD_MUSIC, ImageHelper.getImage(track));
        }
    }

    /**
     * Public entry point that forwards its arguments unchanged to startPlayback, so the actual
     * query always runs later from the handler rather than inside this call.
     */
    public static void playlist(
        final ListMetadata metadata,
        final int index,
        final List<Track> trackList,
        final boolean replaceItems,
        final boolean autoStart,
        final int holdPositionMode,
        final boolean tryFreePlay,
        final boolean isSameDayPlayOnlyMode
    ) {
        startPlayback(metadata, index, trackList, replaceItems, autoStart, holdPositionMode, tryFreePlay, isSameDayPlayOnlyMode);
    }

    // 대기 중인 재생 요청을 취소하고 새 요청을 메인 스레드 핸들러에 넣는다.
    private static void startPlayback(
        final ListMetadata metadata,
        final int index,
        final List<Track> trackList,
        final boolean replaceItems,
        final boolean autoStart,
        final int holdPositionMode,
        final boolean tryFreePlay,
        final boolean isSameDayPlayOnlyMode) {
        // Removing the queued runnable drops an earlier request that has not run yet, so quick
        // successive calls reduce to the last one.
        if (pendingTask != null) {
            MainThreadExecutor.removeRunnableOnHandler(pendingTask);
        }
        pendingTask = new PlaybackRunnable(metadata, index, trackList, replaceItems, autoStart, holdPositionMode, tryFreePlay, isSameDayPlayOnlyMode);
        MainThreadExecutor.dispatchRunnableOnHandler(pendingTask, null);
    }

    /**
     * Holds the arguments of one playlist call until the handler runs it. The track list is stored
     * by reference, not copied, so changes the caller makes before run are seen.
     */
    static class PlaybackRunnable implements Runnable {
        private final ListMetadata metadata;
        private final int index;
        private final List<Track> trackList;
        private final boolean replaceItems;
        private final boolean autoStart;
        private final boolean tryFreePlay;
        private final int holdPositionMode;
        private final boolean isSameDayPlayOnlyMode;

        private PlaybackRunnable(
            final ListMetadata metadata,
            final int index,
            final List<Track> trackList,
            final boolean replaceItems,
            final boolean autoStart,
            final int holdPositionMode,
            final boolean tryFreePlay,
            final boolean isSameDayPlayOnlyMode) {
            this.metadata = metadata;
            this.index = index;
            this.trackList = trackList;
            this.replaceItems = replaceItems;
            this.autoStart = autoStart;
            this.tryFreePlay = tryFreePlay;
            this.holdPositionMode = holdPositionMode;
            this.isSameDayPlayOnlyMode = isSameDayPlayOnlyMode;
        }

        @Override
        public void run() {
            playTracks(metadata, index, trackList, replaceItems, autoStart, holdPositionMode, tryFreePlay, isSameDayPlayOnlyMode);
        }

        private void playTracks(
            final ListMetadata metadata,
            final int index,
            final List<Track> trackList,
            final boolean replaceItems,
            final boolean autoStart,
            final int holdPositionMode,
            final boolean tryFreePlay,
            final boolean isSameDayPlayOnlyMode) {
            // A null list ends the request without any query, while an empty list is still sent.
            if (trackList == null) {
                return;
            }

            PlaybackParam.Builder builder = new PlaybackParam.Builder(metadata)
                .setTrack(trackList);
            // Replacing the list uses start type 1 without a start index; appending uses start
            // type 2 with index as the start position.
            if (replaceItems) {
                builder.setStartTypePlayingListSync(1);
            } else {
                builder.setStartTypePlayingListSync(2)
                    .setStartIndexPlayingListSync(index);
            }

            // Only hold mode 1 sets the sync mode and the held position. Any other value,
            // including the 0 passed by requestPlay, leaves both unset.
            if (holdPositionMode == 1) {
                builder.setSyncMode(holdPositionMode)
                    .setHoldCurrentTrackPosition(index);
            }

            TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
            int shuffleMode = trackContainerManager.getShuffleMode(0);
            // Each toggle depends on the current mode: a replace toggles only from mode 0, and an
            // append toggles only from mode 1. Any other mode value is left as it is in both
            // cases.
            if (replaceItems) {
                if (0 == shuffleMode) {
                    // 새로 들어가야 하고 셔플 모드가 아니라면,
                    // 여기서 기존의 셔플 모드를 온으로 한다.
                    trackContainerManager.toggleShuffle(0);
                }
            } else {
                if (1 == shuffleMode) {
                    // 일반 셔플 모드라면,
                    // 기존의 셔플모드를 끈다.
                    trackContainerManager.toggleShuffle(0);
                }
            }

            builder.setAutostart(autoStart).setFreePlay(isSameDayPlayOnlyMode).setOfflinePlay(tryFreePlay);
            // No result listener is passed, so the outcome of the playback query is not reported
            // back to callers of this class.
            DataProvider.query(
                playbackAccess,
                builder
                    .create(),
                null
            );
        }
    }

    /**
     * Hooks for requestPlay, called in order: onTry before the query, then onReceive to turn the
     * response into tracks, onException on failure, and onFinish from the query's finally step.
     */
    public interface OnCallback<T extends Response<?>> {

        void onTry();   // 요청전

        List<Track> onReceive(T responseResult);  // 요청후 결과처리

        void onFinish();

        void onException(Throwable e);
    }

    /**
     * Result of getPlayableTrackList: list contains only playable tracks, and index is a position
     * in that list, set to 0 when out of range.
     */
    public static class PlayableTrackList {
        public List<Track> list = new ArrayList<Track>();
        public int index = 0;
    }
}
