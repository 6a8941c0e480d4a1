/*
 * Shows the current track's lyrics in the full player, either as plain scrolling text or as a
 * line-by-line synced list whose active line is highlighted and can be tapped to seek. show()
 * first tries the on-disk track meta and falls back to a lyric API request, and both paths end in
 * onSuccess/onFail and then applyLyricResult, which picks the view mode. After a cache hit, a
 * background play-info request replaces the cached lyric when the server's copy differs.
 * onPlayingList swaps the current track, resets the highlight state, and starts any load that
 * show() deferred for lack of a track. onPosition moves the highlight, and the scroll and layout
 * listeners keep that line centred. setFragment must run before inflateView, because inflateView
 * dereferences the fragment when building the touch listener and the adapter.
 */
package com.linecorp.linemusic.android.contents.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TouchListenerEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.lyric.SyncLyricMapManager;
import com.linecorp.linemusic.android.framework.player.PlayerInfoManager;
import com.linecorp.linemusic.android.helper.AnimationHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCache;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCacheResponse;
import com.linecorp.linemusic.android.model.synclyric.SyncLyric;
import com.linecorp.linemusic.android.model.track.Lyric;
import com.linecorp.linemusic.android.model.track.LyricResponse;
import com.linecorp.linemusic.android.model.track.PlayerTrack;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.playback.log.LyricsLogManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Of the OnPlaybackUpdateListener callbacks, only onPlayingList and onPosition do any work; the
 * others are empty.
 */
public class PlayerLyricLayout extends FrameLayout implements OnPlaybackUpdateListener
{
    public static final String TAG = "PlayerLyricLayout";

    //-------------------------------------------------------------------------
    // Definitions
    //-------------------------------------------------------------------------

    enum LyricViewMode
    {
        /** 일반 가사 */
        NORMAL,
        /** SYNC 가사 */
        SYNC,
    }

    /**
     * scrollListener drives the transitions: SETTLING sets AUTO, a drag while AUTO sets RESTORE,
     * and IDLE returns to NORMAL after scrolling back to the highlighted line if the state was
     * RESTORE.
     */
    enum ScrollState
    {
        /** No scroll in progress */
        NORMAL,
        /** The list is settling */
        AUTO,
        /** The user dragged while settling; scroll back to the highlight when idle */
        RESTORE,
    }

    //-------------------------------------------------------------------------
    // Enumeration
    //-------------------------------------------------------------------------

    /**
     * Decides whether the SYNC lyric highlight is allowed for a track.
     */
    enum PlaybackPolicy
    {
        /**
         * Requires both a purchase and cached track meta; ticket status is ignored.
         */
        PURCHASE_ONLY {
            @Override boolean isAllowed(boolean isPurchased, boolean existCache, boolean isActiveTicket) {
                return isPurchased && existCache;
            }
        },

        /**
         * Only an active ticket counts; purchase and cache are ignored.
         */
        STREAM_ONLY {
            @Override boolean isAllowed(boolean isPurchased, boolean existCache, boolean isActiveTicket) {
                return isActiveTicket;
            }
        },

        /**
         * Because && binds tighter than ||, this reads (purchased && cached) || ticket. For
         * example, purchased with no cache but an active ticket gives true, and purchased and
         * cached with no ticket also gives true.
         */
        STREAM_AND_PURCHASE {
            @Override boolean isAllowed(boolean isPurchased, boolean existCache, boolean isActiveTicket) {
                return isPurchased && existCache || isActiveTicket;
            }
        };

        abstract boolean isAllowed(boolean isPurchased, boolean existCache, boolean isActiveTicket);
    }

    //-------------------------------------------------------------------------
    // Member variables
    //-------------------------------------------------------------------------

    private Fragment fragment;
    private ScrollView scrollView;
    private View lyricContainer;
    private TextView lyricText;
    private ProgressBar progressBar;

    /**
     * The single lyric result for the current track, written by the request controller, the cache
     * loader and fetchPlayInfoLyric, and read through ModelHelper.getResult. Hiding the view sets
     * it back to null.
     */
    protected final DataHolder<LyricResponse> mDataHolder = new DataHolder<>();

    /**
     * Shares mDataHolder with this layout, so its results land in the same holder that
     * applyLyricResult reads.
     */
    private final LyricRequestController requestController = new LyricRequestController(mDataHolder);

    /**
     * Set when show(true) runs before any track is known; onPlayingList checks it on the next
     * track change to start the deferred load.
     */
    private boolean pendingRequest = false;
    /**
     * Lets onSuccess and onFail drop a result that arrives after the view was hidden, clearing
     * only the spinner.
     */
    private boolean hidden = false;

    //-------------------------------------------------------------------------
    // Member variables (SYNC LYRIC Related)
    //-------------------------------------------------------------------------

    private boolean highlightTriggered = false;
    /**
     * The user's highlight toggle. onTrackChanged resets it to true for every new track.
     */
    private boolean highlightMode = true;
    /**
     * Recomputed from PlaybackPolicy in refreshForTrack. It gates highlightLyric, the tap-to-seek
     * path, and every automatic scroll back to the highlighted line.
     */
    private boolean highlightAllowed = false;

    /**
     * The last playback position from onPosition. Forced re-highlights (mode switch, newly applied
     * sync lyric, track refresh) use it because they have no position of their own.
     */
    private int position = 0;
    /**
     * Index in syncLyrics of the highlighted line, or -1 once refreshForTrack has cleared it.
     * Users check it against syncLyrics.size() because the list can be cleared or reloaded
     * independently.
     */
    private int highlightIndex = 0;

    /**
     * The adapter reads this list directly through syncLyricDataHolder, so every change to it or
     * to an item's isHighlight is followed by a notify call.
     */
    private ArrayList<SyncLyric> syncLyrics = new ArrayList<SyncLyric>();

    /**
     * RecyclerViewEx for SYNC Lyric
     */
    private RecyclerViewEx syncLyricRecyclerView;

    /**
     * RecyclerViewAdapter for SYNC Lyric
     */
    private RecyclerViewAdapter syncLyricAdapter;

    /**
     * Replaced on every onPlayingList call and may become null there; methods that use it check
     * for null first.
     */
    private Track track = null;

    /**
     * Reset to NORMAL by onTrackChanged so a restore pending from the previous track is dropped.
     */
    private ScrollState scrollState = ScrollState.NORMAL;
    private PlaybackPolicy playbackPolicy = PlaybackPolicy.STREAM_ONLY;

    //-------------------------------------------------------------------------
    // Loader
    //-------------------------------------------------------------------------

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerLyricLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PlayerLyricLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerLyricLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerLyricLayout(Context context) {
        super(context);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Looks up every child view and wires the sync list. Other methods use these fields without
     * null checks, so this must run before show or any playback callback reaches them.
     */
    public void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_player_lyric_layout, this, true);

        ViewUtils.setCenterVertical(view, true);

        lyricContainer = view.findViewById(R.id.player_lyric_layout);
        lyricText = (TextView) view.findViewById(R.id.player_lyric_text);
        progressBar = (ProgressBar) view.findViewById(R.id.player_lyric_progress);

        scrollView = (ScrollView) view.findViewById(R.id.player_lyric_scroll_view);
        // A click on the plain-text lyric leaves the lyric view through TouchListenerExClick.
        scrollView.setOnTouchListener(new TouchListenerExClick(fragment, false));

        syncLyricRecyclerView = (RecyclerViewEx) view.findViewById(R.id.player_sync_lyric_recycler_view);

        // The custom manager makes smoothScrollToPosition centre the target line instead of just
        // bringing it on screen.
        LinearLayoutManager linearLayoutManager = new SmoothLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        syncLyricRecyclerView.setLayoutManager(linearLayoutManager);

        syncLyricAdapter = createSyncLyricAdapter(context);
        syncLyricRecyclerView.setAdapter(syncLyricAdapter);

        // view add's listener
        syncLyricRecyclerView.addOnLayoutChangeListener(layoutChangeListener);

        syncLyricRecyclerView.addOnScrollListener(scrollListener);

        // With change animations off, the notifyItemChanged calls that swap the highlight redraw
        // rows in place instead of cross-fading them.
        RecyclerView.ItemAnimator animator = syncLyricRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Removes the two listeners that inflateView and restore add; restore puts them back.
     */
    public void release() {
        syncLyricRecyclerView.removeOnScrollListener(scrollListener);
        syncLyricRecyclerView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    public void restore()
    {
        syncLyricRecyclerView.addOnScrollListener(scrollListener);
        syncLyricRecyclerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    //-------------------------------------------------------------------------
    // Runtimes
    //-------------------------------------------------------------------------

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached so purchase-info updates reach this view only while it is
        // in a window; onDetachedFromWindow removes it.
        PlayerInfoManager.getInstance().add(playerInfoReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PlayerInfoManager.getInstance().remove(playerInfoReceiver);
    }

    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    public void show(boolean enabled) {
        show(enabled, false);
    }

    /**
     * Hiding cancels any request, drops the parsed sync map and the holder, and returns early.
     * Showing needs a track, and for a non-local track it tries the cache before the network.
     */
    public void show(boolean enabled, boolean reset) {
        final int visibility = (enabled) ? View.VISIBLE : View.INVISIBLE;
        final int animId = (enabled) ? R.anim.fade_in_short : R.anim.fade_out_short;
        AnimationHelper.setVisibility(visibility, animId, this);

        // With reset, the sync list is also emptied and both lyric views hidden, so a later show
        // starts from a blank view instead of the previous lyric.
        if (!enabled) {
            hidden = true;
            pendingRequest = false;
            requestController.cancelLastRequest();

            SyncLyricMapManager.getInstance().clearSyncLyrics();

            if (reset) {
                syncLyrics.clear();
                lyricText.setVisibility(View.GONE);
                syncLyricRecyclerView.setVisibility(View.GONE);
            }

            // With the holder cleared, refreshForTrack and onPosition find no lyric and leave the
            // fragment's sync mode untouched until a new result is applied.
            mDataHolder.set(null);

            if (fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).updateSyncLyricViewMode(false);
            }

            return;
        }

        hidden = false;

        // No track yet, so the load is deferred. onPlayingList starts it when a new track arrives
        // while pendingRequest is still set.
        if (track == null) {
            // no track yet; request once the playing list arrives
            pendingRequest = true;
            return;
        }

        // Local tracks skip both the cache and the network and get an empty Lyric result.
        if (track.isLocalTrack()) {
            showEmptyLyric();
            return;
        }

        // Captured now so the network request targets the track shown at call time, even if track
        // changes before the cache lookup returns.
        final String trackId = track.id;

        LyricLoadListener loadListener = new LyricLoadListener() {
            @Override
            public void onResult(boolean hitCache) {
                // On a hit the cached lyric is already applied. On a miss the lyric API is called
                // and the spinner shown until onSuccess or onFail.
                if (hitCache) {
                    return;
                }

                pendingRequest = false;
                requestController.setTrackId(trackId);
                requestController.performRequest(true);

                showLoading();
            }
        };

        loadCachedLyric(loadListener);
    }

    /**
     * Toggles the SYNC lyric highlight on and off.
     */
    public void switchHighlightMode() {
        // Turning off only clears the highlighted row and keeps highlightIndex. Turning on forces
        // a re-highlight at the last known position, so the line appears at once instead of
        // waiting for the next line change.
        if (highlightMode) {
            if (highlightIndex != -1 && highlightIndex < syncLyrics.size()) {
                syncLyrics.get(highlightIndex).isHighlight = false;

                syncLyricAdapter.notifyItemChanged(highlightIndex);
            }

            highlightMode = false;
        }
        else {
            highlightMode = true;
            highlightLyric(position, true);
        }
    }

    /**
     * True only once a highlight has actually been triggered and the user has not switched it off.
     */
    public boolean getHighlightMode() {
        return (highlightMode && highlightTriggered);
    }

    public boolean getIsHighlightTriggered() {
        return highlightTriggered;
    }

    //-------------------------------------------------------------------------
    // PlayerInfoManager.OnDataReceiver
    //-------------------------------------------------------------------------

    /**
     * Applies changed purchase info of the current track.
     */
    private final PlayerInfoManager.OnDataReceiver playerInfoReceiver = new PlayerInfoManager.OnDataReceiver() {
        @Override
        public void onReadyToRequest(int key) {
        }

        @Override
        public void onReceived(int key, PlayerTrack info) {
            // Updates are ignored when the fragment is detached, before a track is known, and for
            // local tracks.
            if (!fragment.isAdded()) return;
            if (track == null) return;
            if (track.isLocalTrack()) return;

            final String rawDisplayType = info.displayType;
            final boolean purchased = info.purchased;
            final int price = info.price;

            // Only a real change in display type, purchase flag or price goes on. onTrackChanged
            // then recomputes the policy, which also resets the user's highlight toggle to on.
            if (track.equalsPurchaseInfo(rawDisplayType, purchased, price)) {
                return;
            }

            track.displayType = rawDisplayType;
            track.purchased = purchased;
            track.price = price;

            onTrackChanged(track);
        }

        @Override
        public void onFailed(int key, Exception e) {
        }
    };

    //-------------------------------------------------------------------------
    // LYRIC Load
    //-------------------------------------------------------------------------

    interface LyricLoadListener {
        /**
         * hitCache is true when cached track meta was found and its lyric applied, and false when
         * the caller must fall back to the network.
         */
        void onResult(boolean hitCache);
    }

    /**
     * Loads the cached track meta on the disk executor and applies its lyric on the main thread.
     * The listener is told whether the cache was hit.
     */
    private void loadCachedLyric(final LyricLoadListener listener) {

        // Both callers reach this only with a non-null track: show() returns earlier on null, and
        // onPlayingList calls it only after a non-null update replaced the track.
        final String trackId = track.id;

        final Runnable doInBackground = new Runnable() {
            @Override
            public void run() {
                // This runs on the disk executor and uses the id captured at call time, so a track
                // switch in between does not change which meta is loaded.
                final PlayInfoCache.CacheTrack ctrack = CacheHelper.loadTrackUserCacheMeta(trackId);

                final Runnable onMainThread = new Runnable() {
                    @Override
                    public void run() {

                        // With no cached meta, the listener is told about the miss and nothing in
                        // the view changes.
                        if (ctrack == null) {
                            if (listener != null) {
                                listener.onResult(false);
                            }

                            return;
                        }

                        // The cached meta is wrapped as a LyricResponse so it follows the same
                        // display path as a network result. Passing false to onSuccess skips the
                        // lyric log.
                        LyricResponse response = new LyricResponse();
                        response.result = new Lyric();
                        response.result.isSyncLyrics = ctrack.isSyncLyrics;
                        response.result.lyrics = ctrack.lyrics;

                        mDataHolder.set(response);

                        onSuccess(false);

                        JavaUtils.log(TAG, "lyric cache hit : {0}", trackId);

                        // The cached lyric is shown first, then refreshed from play info in the
                        // background, which replaces it only if the server's differs.
                        fetchPlayInfoLyric(ctrack.lyrics, ctrack.isSyncLyrics);

                        if (listener != null) {
                            listener.onResult(true);
                        }
                    }
                };

                // Posted to the main thread because everything in onMainThread touches views or
                // the holder the UI reads.
                MainThreadExecutor.dispatchRunnableOnHandler(onMainThread, new FragmentResponsable(fragment));
            }
        };

        // The meta file read runs on the disk executor to keep file IO off the main thread.
        ExecutorPool.DISK.execute(doInBackground);
    }

    /**
     * Requests the play info of the current track and, when its lyric differs from the cached one,
     * applies it and rewrites the cached meta.
     */
    private void fetchPlayInfoLyric(final String prefetchedLyric, final boolean prefetchedSyncLyrics) {
        if (track == null) {
            return;
        }

        final String trackId = track.id;
        // The saved bitrate code becomes the second path segment of the play-info request, after
        // the track id.
        final String bitrate = SettingsManager.getSaveBitRateCode();

        ApiParam apiParam = new ApiParam.Builder(ApiRaw.GET_PLAYINFOCACHE)
                .setPath(trackId, bitrate)
                .setAllErrorSkip(true)
                .create();

        SimpleOnResultListener networkListener = new SimpleOnResultListener() {
            @Override
            public void atResult(DataParam param, @Nullable Object result) {
                if (!(result instanceof PlayInfoCacheResponse)) {
                    return;
                }

                PlayInfoCacheResponse response = (PlayInfoCacheResponse) result;
                if (response.result == null) {
                    return;
                }

                final PlayInfoCache.CacheTrack ctrack = response.result.track;

                if (ctrack == null) {
                    return;
                }

                // Nothing to update when neither the cached nor the server lyric has text.
                if (TextUtils.isEmpty(prefetchedLyric) && TextUtils.isEmpty(ctrack.lyrics)) {
                    return;
                }

                // The cached copy is kept when both the text and the sync flag match. For example,
                // cached "A" as sync and server "A" as non-sync differ by flag, so the new lyric
                // is applied and saved.
                if (prefetchedLyric != null && prefetchedLyric.equals(ctrack.lyrics) && prefetchedSyncLyrics == ctrack.isSyncLyrics) {
                    return;
                }

                final LyricResponse lyricResponse = new LyricResponse();
                lyricResponse.result = new Lyric();
                lyricResponse.result.isSyncLyrics = ctrack.isSyncLyrics;
                lyricResponse.result.lyrics = ctrack.lyrics;

                // The holder and the view are updated on the main thread, and only while the
                // requested track is still the current one.
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped if the user moved to another track while the request was in
                        // flight, so a stale lyric never overwrites the current one.
                        if (track == null || !trackId.equals(track.id)) {
                            return;
                        }
                        mDataHolder.set(lyricResponse);
                        PlayerLyricLayout.this.onSuccess(true);
                    }
                }, new FragmentResponsable(fragment));

                // run diskio
                String filePath = CacheHelper.getPathFileUserCacheMeta(trackId);
                File file = new File(filePath);
                if (file.exists()) file.delete();

                // A failed save is only logged; the lyric already dispatched for display is
                // unaffected.
                if (!StoreUtils.saveObject(filePath, ctrack, true, true, false)) {
                    JavaUtils.print(TAG, "PlayinfoCacheApiResultListener.atResult() - couldn't save the meta. musicId: {0}", trackId);
                }
            }
        };

        DataProvider.query(new ApiAccess(), apiParam, networkListener, null, null);
    }

    //-------------------------------------------------------------------------
    // LYRIC Loader
    //-------------------------------------------------------------------------

    class LyricRequestController extends ApiRequestController<LyricResponse> {

        /**
         * Must be set through setTrackId before performRequest, because getApiPathArgs reads it
         * when the request is built.
         */
        private String trackId;

        LyricRequestController(DataHolder<LyricResponse> holder) {
            super(holder);
        }

        void setTrackId(String trackId) {
            this.trackId = trackId;
        }

        //---------------------------------------------------------------------
        // Override Methods
        //---------------------------------------------------------------------

        @Override
        public @NonNull RequestParam getRequestParam() {
            return new SimpleRequestParam(PlayerLyricLayout.this.fragment) {
                @Override
                public ApiRaw getApiParam(boolean firstPage) {
                    return ApiRaw.GET_TRACK_LYRIC;
                }

                @Override
                public Object[] getApiPathArgs(boolean firstPage) {
                    // The lyric endpoint takes the track id as its only path argument.
                    return new String[]{trackId};
                }
            };
        }

        @Override
        public @Nullable RequestCallback<LyricResponse> instantiateRequestCallback(@NonNull DataHolder<LyricResponse> holder) {
            return new RequestCallback.SimpleRequestCallback() {
                @Override
                public void onSuccess(boolean entireLoad, @Nullable Object data) {
                    handleSuccess(entireLoad, (LyricResponse) data);
                }

                public void handleSuccess(boolean entireLoad, @Nullable LyricResponse data) {
                    // The base callback runs first, then the layout applies whatever mDataHolder
                    // now holds and may log the view.
                    super.onSuccess(entireLoad, data);
                    PlayerLyricLayout.this.onSuccess(true);
                }

                @Override
                public void onFail(boolean entireLoad, @NonNull Exception e) {
                    super.onFail(entireLoad, e);
                    // A failure still goes through applyLyricResult. If the holder holds no
                    // result, the loading-failure message is shown.
                    PlayerLyricLayout.this.onFail(entireLoad, e);
                }
            };
        }
    }

    /**
     * @param server whether the lyric came from the lyric request rather than the local cache
     */
    protected void onSuccess(boolean server) {
        // A result for a hidden view only removes the spinner; the holder keeps the data.
        if (hidden) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        // The lyric view log is added only for results from the network path (the lyric request or
        // the play-info refresh), only when the manifest flag is on, and only when the lyric has
        // text.
        if (server && ManifestHelper.getUseLogLyrics()) {
            if (track != null) {
                Lyric lyric = ModelHelper.getResult(mDataHolder);
                if (lyric != null && !TextUtils.isEmpty(lyric.lyrics)) {
                    final UserManager userManager = UserManager.getInstance();
                    LyricsLogManager.getInstance().addLog(userManager.getCredential(), userManager.getTicketId(), track.id);
                }
            }
        }

        applyLyricResult();
    }

    protected void onFail(boolean entireLoad, @NonNull Exception e) {
        if (hidden) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        applyLyricResult();
    }

    //-------------------------------------------------------------------------
    // LYRIC view Mode
    //-------------------------------------------------------------------------

    private void setViewMode(LyricViewMode mode) {
        // Each mode hides the spinner, shows exactly one of the two lyric views, and tells
        // PlayerFragment whether the sync view is active.
        switch (mode) {
            case NORMAL:
                lyricText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                syncLyricRecyclerView.setVisibility(View.GONE);

                if (fragment instanceof PlayerFragment) {
                    ((PlayerFragment) fragment).updateSyncLyricViewMode(false);
                }
                break;

            case SYNC:
                lyricText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                syncLyricRecyclerView.setVisibility(View.VISIBLE);

                if (fragment instanceof PlayerFragment) {
                    ((PlayerFragment) fragment).updateSyncLyricViewMode(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the "no lyric" state with an empty lyric result.
     */
    private void showEmptyLyric() {
        // The result holds a Lyric with no text set, so applyLyricResult takes its empty-lyric
        // branch.
        LyricResponse response = new LyricResponse();
        response.result = new Lyric();

        mDataHolder.set(response);

        applyLyricResult();
    }

    //-------------------------------------------------------------------------
    // LYRIC Layout
    //-------------------------------------------------------------------------

    /**
     * load complete
     */
    private void applyLyricResult() {
        // A null result and a blank lyric both show centred text, with different messages: the
        // loading failure for null and the no-lyric text for blank.
        Lyric lyric = ModelHelper.getResult(mDataHolder);

        if (lyric == null || MessageUtils.isBlank(lyric.lyrics)) {
            AnalysisManager.screenName("v3_FullPlayer_Nolyrics");

            // The sync list is emptied so no stale row can be highlighted; highlight code checks
            // indices against its size.
            syncLyrics.clear();

            lyricText.setText(lyric == null ? R.string.lyrics_loading_fail : R.string.player_lyric_no_text);
            lyricText.setGravity(Gravity.CENTER);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lyricContainer.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            lyricContainer.setLayoutParams(layoutParams);

            setViewMode(LyricViewMode.NORMAL);
        } else {
            applyLyric(lyric.isSyncLyrics, lyric.lyrics);
        }
    }

    private void applyLyric(boolean isSyncLyrics, String lyric) {
        if (isSyncLyrics) {
            AnalysisManager.screenName("v3_FullPlayer_synclyrics");

            // The lyric is parsed into the SyncLyricMapManager singleton, and the list is built
            // from that same map. highlightLyric and seekToLyricLine use the manager's indices
            // directly as positions in syncLyrics, so both must come from this one parse.
            SyncLyricMapManager.getInstance().parseSyncLyricToLyricMap(lyric);

            syncLyrics.clear();
            syncLyrics.addAll(SyncLyricMapManager.getInstance().buildSyncLyricArrayListWithMap());

            syncLyricAdapter.notifyDataSetChanged();

            setViewMode(LyricViewMode.SYNC);

            // A forced highlight at the last position puts the current line in place at once
            // instead of waiting for a line change.
            if (highlightMode) {
                highlightLyric(position, true);
            }

        } else {
            AnalysisManager.screenName("v3_FullPlayer_lyrics");

            lyricText.setText(lyric);
            lyricText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            setViewMode(LyricViewMode.NORMAL);
        }

        // Layout needs to be set together with a View Mode
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lyricContainer.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lyricContainer.setLayoutParams(lp);
    }

    /**
     * Moves the highlight to the SYNC lyric line at the given playback position.
     *
     * @param position playback position
     * @param force    refresh even when the line did not change
     */
    private void highlightLyric(int position, boolean force) {
        // Highlighting is skipped when the sync list is hidden, when the policy disallows it, and
        // when the player is not in a pausable, waitable or resumable state.
        if (syncLyricRecyclerView.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!highlightAllowed) {
            return;
        }

        int ableState = PlaybackUserInterfaceManager.getInstance().getCurrentStatus().ableState;
        boolean allowed = (false
                || PlaybackStatus.isAbleToPause(ableState)
                || PlaybackStatus.isAbleToWait(ableState)
                || PlaybackStatus.isAbleToResume(ableState));

        if (!allowed) {
            return;
        }

        // The position is first mapped to the key of the line active at that time, then that key
        // to its list index. A -1 index means no line matches.
        int activePosition = SyncLyricMapManager.getInstance().getCurrentKey(position);

        int activeIndex = SyncLyricMapManager.getInstance().getSyncLyricKeyArrayItemIndex(activePosition);

        if (activeIndex == -1) {
            return;
        }

        // onPosition passes force=false, so repeated positions inside the same line do not
        // re-notify the adapter. Every other caller forces a refresh.
        if (activeIndex == highlightIndex && !force) {
            return;
        }

        // The first successful highlight marks the highlight as triggered and switches the
        // fragment into sync mode.
        if (fragment instanceof PlayerFragment && !highlightTriggered) {
            highlightTriggered = true;
            ((PlayerFragment) fragment).updateSyncLyricViewMode(true);
        }

        // clear
        if (highlightIndex != -1 && highlightIndex < syncLyrics.size()) {
            // The previous row is cleared before the new one is set, so at most one row is
            // highlighted.
            syncLyrics.get(highlightIndex).isHighlight = false;
            syncLyricAdapter.notifyItemChanged(highlightIndex);
        }

        // highlight
        syncLyrics.get(activeIndex).isHighlight = true;
        syncLyricAdapter.notifyItemChanged(activeIndex);

        // Stored so the next move can clear this row and the scroll and layout listeners know
        // which line to centre.
        highlightIndex = activeIndex;
    }

    /**
     * Seeks playback to the start of the given SYNC lyric line.
     */
    private void seekToLyricLine(int index) {
        // Seeking only works while highlighting is on, and only in the same playable states that
        // highlightLyric accepts.
        if (!highlightMode) {
            return;
        }

        PlaybackUserInterfaceManager manager = PlaybackUserInterfaceManager.getInstance();
        int ableState = manager.getCurrentStatus().ableState;
        if (PlaybackStatus.isAbleToPause(ableState)
                || PlaybackStatus.isAbleToWait(ableState)
                || PlaybackStatus.isAbleToResume(ableState)) {
            // The list index is turned back into that line's start time. -1 means the index has no
            // time.
            int seekPosition = SyncLyricMapManager.getInstance().getSyncLyricKeyArrayItem(index);
            if (seekPosition == -1) {
                return;
            }

            // Tapping the already highlighted line does not move the highlight, so it is scrolled
            // back to centre explicitly.
            if (index == highlightIndex) {
                syncLyricRecyclerView.smoothScrollToPosition(index);
            }

            manager.seekTo(0, seekPosition);
        }
    }

    /**
     * 로딩 UI layer
     */
    private void showLoading() {
        // The container is centred and both lyric views made invisible, not gone, so only the
        // spinner shows while the request runs.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lyricContainer.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        lyricContainer.setLayoutParams(layoutParams);

        lyricText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        syncLyricRecyclerView.setVisibility(View.INVISIBLE);
    }

    //-------------------------------------------------------------------------
    // Scroller related
    //-------------------------------------------------------------------------

    class SmoothLinearLayoutManager extends LinearLayoutManager {

        SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Each smooth scroll uses a CenteringSmoothScroller aimed at the requested position.
         */
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller linearSmoothScroller = new CenteringSmoothScroller(recyclerView.getContext());

            linearSmoothScroller.setTargetPosition(position);

            startSmoothScroll(linearSmoothScroller);
        }

        class CenteringSmoothScroller extends LinearSmoothScroller {

            final float speedFactor = 50.0f;

            CenteringSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns the offset that moves the item's centre onto the list's centre. For a
                // list 0..1000 (centre 500) and an item at 1200..1300 (centre 1250), the result is
                // 500 - 1250 = -750, so the item moves up 750 px.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            public int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, scaled by screen density. At 480 dpi, 50 / 480 ≈ 0.104
                // ms per pixel, about 104 ms per 1000 px.
                return speedFactor / displayMetrics.densityDpi;
            }
        }
    }

    //-------------------------------------------------------------------------
    // Listen Events / track triggered
    //-------------------------------------------------------------------------

    private void onTrackChanged(Track track) {
        // reset
        highlightMode = true;
        // Unlike refreshForTrack alone, this also resets the user's highlight toggle and any
        // pending scroll restore. It runs on a new track, on a purchase change and on offline
        // delete.
        scrollState = ScrollState.NORMAL;

        refreshForTrack(track);
    }

    /**
     * Resets the highlight state and re-evaluates whether the highlight is allowed for the track.
     */
    private void refreshForTrack(Track track) {

        // Clearing every row and setting highlightIndex to -1 keeps the next highlightLyric from
        // clearing a row that belonged to the old state.
        highlightTriggered = false;
        highlightIndex = -1;

        for (SyncLyric syncLyric : syncLyrics) {
            syncLyric.isHighlight = false;
        }
        syncLyricAdapter.notifyDataSetChanged();

        playbackPolicy = resolvePlaybackPolicy(track.isPurchaseOnly(), track.purchased);

        boolean isAvailableActiveTicket = UserManager.getInstance().isAvailableActiveTicket();
        // The cache check matters only under the PURCHASE_ONLY and STREAM_AND_PURCHASE policies;
        // STREAM_ONLY looks at the ticket alone.
        boolean hitCacheMeta = CacheHelper.hasCache(5, track.id);

        highlightAllowed = playbackPolicy.isAllowed(track.purchased, hitCacheMeta, isAvailableActiveTicket);

        // If a sync lyric is already loaded, the fragment is told to stay in sync mode for the
        // refreshed track.
        Lyric lyric = ModelHelper.getResult(mDataHolder);

        if (lyric == null) {
            // do nothing
        } else if (lyric.isSyncLyrics && fragment instanceof PlayerFragment) {
            ((PlayerFragment) fragment).updateSyncLyricViewMode(true);
        }

        if (syncLyricRecyclerView.getVisibility() != View.VISIBLE) {
            // do nothing
        } else if (!highlightMode) {
            // do nothing
        } else {
            // Forced so the highlight reappears at the last position even if it falls on the same
            // line index.
            highlightLyric(position, true);
        }
    }

    private PlaybackPolicy resolvePlaybackPolicy(boolean isPurchaseOnly, boolean isPurchased) {
        // A purchase-only track gives PURCHASE_ONLY whatever its purchase flag. Otherwise a
        // purchased track gives STREAM_AND_PURCHASE and an unpurchased one STREAM_ONLY.
        return isPurchaseOnly ? PlaybackPolicy.PURCHASE_ONLY : (isPurchased ? PlaybackPolicy.STREAM_AND_PURCHASE : PlaybackPolicy.STREAM_ONLY);
    }

    //-------------------------------------------------------------------------
    // Player state callback
    //-------------------------------------------------------------------------

    @Override
    public void onConnected(boolean reconnected) {
    }

    @Override
    public void onUpdateState(int state) {
    }

    @Override
    public void onSync() {
    }

    @Override
    public void onPlayingList(String trackId, int index) {
        boolean changed = false;
        Track update = TrackContainerManager.getInstance().getTrack(0, trackId);
        if (update != null) {
            // changed can be true only when a track was found; a lookup miss leaves it false.
            changed = !update.equals(track);

            if (changed) {
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }

                // The null checks skip view work if the playing list arrives before inflateView
                // has run.
                if (syncLyricRecyclerView != null) {
                    onTrackChanged(update);
                    syncLyricRecyclerView.scrollToPosition(0);
                }
            } else {
                // reset highlight state
                if (syncLyricRecyclerView != null) {
                    // Same track again: the highlight state and policy are refreshed, but the
                    // user's toggle and scroll state are kept.
                    refreshForTrack(update);
                }
            }

        }

        // set new track for both null and non-null
        track = update;

        // A visible layout shows the empty result for a local track right away and skips any
        // deferred load.
        if (getVisibility() == View.VISIBLE) {
            if (track != null && track.isLocalTrack()) {
                showEmptyLyric();
                return;
            }
        }

        final String updatedTrackId = (track == null ? null : track.id);

        // The deferred load from show() runs only on an actual track change. Same-track updates
        // leave pendingRequest set.
        if (changed) {
            if (pendingRequest) {
                LyricLoadListener loadListener = new LyricLoadListener() {
                    @Override
                    public void onResult(boolean hitCache) {
                        if (hitCache) {
                            return;
                        }

                        // An empty id skips the network request, but pendingRequest is still
                        // cleared so the deferred load runs only once.
                        if (!TextUtils.isEmpty(updatedTrackId)){
                            requestController.setTrackId(updatedTrackId);
                            requestController.performRequest(true);
                        }

                        pendingRequest = false;
                    }
                };

                loadCachedLyric(loadListener);
            }
        }
    }

    @Override
    public void onMetaData(SimpleTrack metaData) {
    }

    @Override
    public void onDuration(int duration) {
    }

    @Override
    public void onPosition(int position) {
        // The first positive position while highlighting is allowed marks it triggered. Position 0
        // never triggers it.
        if (0 < position && highlightAllowed && !highlightTriggered) {
            highlightTriggered = true;

            Lyric lyric = ModelHelper.getResult(mDataHolder);

            if (lyric == null) {
                // do nothing
            } else if (lyric.isSyncLyrics && fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).updateSyncLyricViewMode(true);
            }
        }

        if (syncLyricRecyclerView.getVisibility() != View.VISIBLE) {
            // do nothing
        } else if (!highlightMode) {
            // do nothing
        } else {
            // Not forced, so positions within the current line do not redraw the list.
            highlightLyric(position, false);
        }

        // Stored after highlighting so later forced re-highlights use this position.
        this.position = position;
    }

    @Override
    public void onOperate(String operation, String trackId) {
    }

    @Override
    public void onStartForeground() {
    }

    @Override
    public void onStopForeground() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onError(int code, String category, String message) {
    }

    /**
     * Touch handler for the plain-text scroll view; a click returns the player to its normal view.
     */
    public static final class TouchListenerExClick extends TouchListenerEx.SimpleClickTouchListener {

        private PlayerFragment fragment;

        public TouchListenerExClick(Fragment fragment, boolean lockDownTriggered) {
            super(fragment.getContext(), lockDownTriggered);

            // For any other fragment type the field stays null, and onClick does nothing.
            if (fragment instanceof PlayerFragment) {
                this.fragment = (PlayerFragment) fragment;
            }
        }

        @Override
        public boolean isSupportSoundEffect(View view) {
            return false;
        }

        @Override
        public void onPressed() {

        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onClick() {
            if (fragment != null) {
                AnalysisManager.event("v3_FullPlayer", "v3_AlbumCover_LyricsOFF");
                fragment.setViewMode(PlayerFragment.ViewMode.NORMAL);
            }
        }

        @Override
        public void onCancel() {

        }
    }

    //-------------------------------------------------------------------------
    // BasicEventController Model
    //-------------------------------------------------------------------------

    /**
     * SYNC 가사의 BASIC Event CONTROLLER
     */
    private final BasicClickEventController.SimpleBasicClickEventController<SyncLyric> clickController = new BasicClickEventController.SimpleBasicClickEventController<SyncLyric>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, SyncLyric model, boolean isAbuse) {
            handleClick(view, viewId, position, model, isAbuse);
        }

        protected void handleClick(View view, int viewId, int position, SyncLyric data, boolean isAbuse) {
            // Repeated taps are ignored; only a first tap on a line acts.
            if (isAbuse) {
                return;
            }

            if (!(PlayerLyricLayout.this.fragment instanceof PlayerFragment)) {
                return;
            }

            switch (viewId) {
                case R.id.sync_lyric_text:
                    // A tap seeks to the line only when highlighting is triggered, switched on and
                    // allowed. Otherwise it leaves the lyric view, as a tap on plain text does.
                    if (highlightTriggered && highlightMode && highlightAllowed) {
                        // jump playback to the tapped line
                        AnalysisManager.event("v3_FullPlayer", "v3_LyricsJump");
                        seekToLyricLine(position);
                    }
                    else {
                        // otherwise leave the lyric view
                        AnalysisManager.event("v3_FullPlayer", "v3_AlbumCover_LyricsOFF");
                        ((PlayerFragment) PlayerLyricLayout.this.fragment).setViewMode(PlayerFragment.ViewMode.NORMAL);
                    }
                    break;
            }
        }
    };

    //-------------------------------------------------------------------------
    // layout change Event Listener
    //-------------------------------------------------------------------------

    private final OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        // After each layout change of the sync list, the highlighted line is re-centred. Hidden
        // lists, disabled or not-yet-triggered highlighting, and indices that are missing or
        // beyond the list end are ignored.
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // NORMAL case // if it doesn't SYNC
            if (syncLyricRecyclerView == null || syncLyricRecyclerView.getVisibility() != View.VISIBLE){
                return;
            }

            // keep the highlighted line in view after a layout change
            if (!highlightMode || !highlightTriggered) {
                return;
            }

            if (highlightIndex == -1) {
                return;
            }

            // Sync Lyric Data is not prepared...
            if (highlightIndex >= syncLyrics.size()) {
                return;
            }

            // Auto-scroll follows the policy, so a track where highlighting is not allowed never
            // scrolls on its own.
            if (highlightAllowed) {
                syncLyricRecyclerView.smoothScrollToPosition(highlightIndex);
            }
        }
    };

    //-------------------------------------------------------------------------
    // Scroll Event Listener
    //-------------------------------------------------------------------------

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);

            // For example, a highlight scroll starts settling (AUTO), the user drags mid-scroll
            // (RESTORE), and at idle the list scrolls back to the highlighted line. A drag that
            // starts from NORMAL stays NORMAL, so a user's own scroll is not pulled back.
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    if (PlayerLyricLayout.this.scrollState == ScrollState.RESTORE) {
                        if (highlightIndex != -1 && highlightIndex < syncLyrics.size() && highlightAllowed) {
                            syncLyricRecyclerView.smoothScrollToPosition(highlightIndex);
                        }
                    }
                    PlayerLyricLayout.this.scrollState = ScrollState.NORMAL;
                }
                    break;

                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if (PlayerLyricLayout.this.scrollState == ScrollState.AUTO && highlightAllowed) {
                        PlayerLyricLayout.this.scrollState = ScrollState.RESTORE;
                    }
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    PlayerLyricLayout.this.scrollState = ScrollState.AUTO;
                    break;

                default:
                    break;
            }
        }
    };

    //-------------------------------------------------------------------------
    // Sync Lyric Adapter
    //-------------------------------------------------------------------------

    private final AbstractAdapterItem.AdapterDataHolder<SyncLyric> syncLyricDataHolder = new SimpleAdapterDataHolder<SyncLyric>() {
        @Override
        public @Nullable List<SyncLyric> getDisplayList() {
            // Returns the live list, not a copy, which is why changes to syncLyrics need adapter
            // notifications.
            return syncLyrics;
        }
    };

    private RecyclerViewAdapter createSyncLyricAdapter(@NonNull Context context) {
        // The adapter has one item type for sync lines, with taps routed to clickController. It
        // reads fragment, so setFragment must come first.
        PlayerSyncLyricAdapterItem item = PlayerSyncLyricAdapterItem.newInstance(fragment, syncLyricDataHolder, clickController);

        RecyclerViewAdapter.AdapterItem[] adapterItems = new RecyclerViewAdapter.AdapterItem[1];
        adapterItems[0] = item;

        return new RecyclerViewAdapter(context, adapterItems, null);
    }

    //-------------------------------------------------------------------------
    // SYNC Lyric Status related
    //-------------------------------------------------------------------------

    /**
     * Updates the SYNC lyric state after the current track was saved offline or its offline file deleted.
     */
    public void updateSyncLyricStatusByDownloadStatus(PlayerFragment.OnPlayerStatusChangeListener.Type type) {
        // Nothing happens before a track is known or when the host is not a PlayerFragment.
        if (track == null) return;
        if (!(fragment instanceof PlayerFragment)) return;

        // Read before onTrackChanged so the sync check below sees the lyric as loaded.
        Lyric lyric = ModelHelper.getResult(mDataHolder);

        switch (type) {
            case OFFLINE_SAVE:
                // After saving offline, the policy is recomputed with the user's toggle and scroll
                // state kept, and the cache check can now find the track meta.
                refreshForTrack(track);
                break;

            case OFFLINE_DELETE:
                // After the offline file is deleted, the state is fully reset, a sync lyric view
                // is closed, and the list returns to its first line.
                onTrackChanged(track);

                if (lyric != null && lyric.isSyncLyrics) {
                    // turn off ONLY if lyric is sync
                    ((PlayerFragment) fragment).setViewMode(PlayerFragment.ViewMode.NORMAL);
                }

                if (syncLyricRecyclerView != null) {
                    syncLyricRecyclerView.scrollToPosition(0);
                }
                break;

            default:
                // nothing!
                break;
        }
    }

}
