/*
 * Drives the playlist detail screen. It loads one playlist by id through an API request controller
 * and keeps the parsed PlaylistEnd in mDataHolder. That model then feeds a decorator header, a
 * toolbar, an info bar, an optional mission-stamp banner and a RecyclerView built from three
 * adapter items: an edit-mode add row, the tracks and the recommended playlists. Click controllers
 * turn taps into subscription toggles, playback, selection or navigation. The menu dialog listener
 * records each menu event in pendingMenuEvents, and onStart reads those events to decide whether
 * to request the playlist again. The view mode, DISPLAY or EDIT, decides which lists appear, how
 * the toolbar looks and what the back key does.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.EventListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.NewFeatureDialogFragment;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.common.MissionStampBannerView;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecorator;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecoratorLayout;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.model.playlist.Owner;
import com.linecorp.linemusic.android.model.playlist.OwnerType;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.model.playlist.PlaylistEndResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PlaylistEndModelViewController extends AbstractModelViewController<PlaylistEndResponse> {
    private static final ImageDecoratorLayout.GradientType DECORATOR_GRADIENT = ImageDecoratorLayout.GradientType.NORMAL;

    /**
     * Header, toolbar and info bar views are created lazily on the first non-null response in
     * inflateObject and reused for every later response.
     */
    private GeneralToolbarLayout toolbarLayout;
    private ImageDecoratorLayout decoratorLayout;
    /**
     * Package-visible so TrackClickController.getAdapterItem can return it; it is assigned in
     * instantiateRecyclerViewAdapter and stays null until then.
     */
    TrackAdapterItem trackAdapterItem;
    private InfoBarLayout infoBarLayout;
    private MissionStampBannerView missionStampBanner;

    /**
     * Read from the "playlistId" bundle key and overwritten by a non-empty id from each response.
     * It is the only API path argument, and when it is empty the request gets no path arguments.
     */
    private String playlistId;
    /**
     * Read from the "isPrivatePlaylistAllowed" bundle key. It is sent negated as the query
     * argument, and when false, a closed playlist triggers a dialog that leaves the screen.
     */
    private boolean privatePlaylistAllowed = false;
    /**
     * Set in onStart from the boolean result left on the fragment data descriptor after an edit or
     * privacy change. It is cleared by the next response that arrives while in DISPLAY mode.
     */
    private boolean needsRefresh = false;

    /**
     * Package-visible because TrackClickController and TrackParameterModel send events through it;
     * its category comes from the "screenName" bundle value in onRestoreParam.
     */
    final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
    /**
     * Snapshot of the public state taken at every menu event; notifyPublicChange compares it with
     * the current state to decide whether a privacy toast is due.
     */
    private boolean wasPublic;

    /**
     * Track ids from the "selectTrackIdList" bundle key. After a non-empty response the list
     * scrolls to and highlights the first matching track, and the set is emptied once the user
     * touches the list or clicks a track.
     */
    private Set<String> selectedTrackIds = new HashSet<>();

    /**
     * Package-visible so TrackClickController.getOnEventListener can hand it to the track and
     * playlist menu dialogs.
     */
    final MenuDialogFragment.OnEventListener menuEventListener = new MenuDialogFragment.OnEventListener() {
        @Override
        public void onEvent(MenuDialogFragment.OnEventListener.EventType eventType) {
            // Removing before adding keeps each event type at most once in the list and moves a
            // repeated type to the end, so onStart sees no duplicates.
            pendingMenuEvents.remove(eventType);
            pendingMenuEvents.add(eventType);

            wasPublic = isPublicPlaylist();

            FragmentActivity activity = getActivity();
            switch (eventType) {
            case FAVORITE_EVENT:
                if (eventType.isSuccess()) {
                    requestApi(true);
                }
                break;
            case PRIVACY_CHANGE_EVENT:
                // Captured as final for the callback below; the request asks for the opposite of
                // the current public flag.
                final PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
                PlaylistHelper.setPlaylistPublic(mFragment, playlistEnd.id, !playlistEnd.isPublic(), false, new PlaylistHelper.OnResult() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSetPublicResult((Boolean)result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onApiFailed(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public boolean isShowToastWhenFailed() {
                        // Returning false stops the helper from showing its own failure toast, so
                        // handleError alone picks the message.
                        return false;
                    }

                    // A purchase-only-track error gets a confirm dialog built from the exception.
                    // Any other error goes to the default handler: if it returns false a generic
                    // failure toast is shown, and if it returns true dataChanged is set so the
                    // next notifyPublicChange can announce the new state.
                    private void handleError(Throwable e) {
                        if (ExceptionHelper.getErrorType(e) == ErrorType.CAN_NOT_SET_PUBLIC_PLAYLIST_WITH_PURCHASE_ONLY_TRACK) {
                            AlertDialogHelper.showConfirmDialog(getActivity(), null, e, true);
                        } else if (PlaylistHelper.handleDefaultError(mFragment, e, playlistEnd, eventListener) == false) {
                            ToastHelper.show(R.string.toast_public_playlist_fail);
                        } else {
                            dataChanged = true;
                        }
                    }

                    public void handleSetPublicResult(Boolean result) {
                        // A false result leaves the model unchanged and shows the temporary error
                        // toast.
                        if (result == false) {
                            ToastHelper.show(R.string.toast_error_temporary);
                            return;
                        }

                        // 응답이 왔으면 무조건 변경함.
                        playlistEnd.setPublic(!playlistEnd.isPublic());

                        if (playlistEnd.isPublic()) {
                            ToastHelper.show(R.string.toast_playlist_setting_public);
                        } else {
                            ToastHelper.show(R.string.toast_playlist_setting_private);
                        }

                        // Flipping the local model instead of reloading means only the header and
                        // its colours need redrawing; the decorator button swaps between the
                        // subscriber count and the private label.
                        notifyDecoratorDataSetChanged();
                        notifyDominantColorChanged();
                    }
                });
                break;
            case MISSION_STAMP_EVENT:
                // 성공하면 배너까지 제거한다.
                if (eventType.isSuccess()) {
                    removeMissionStamp();
                }
                break;
            case EDIT_EVENT:
                // Marks the data as changed so that, after the workshop returns and the playlist
                // reloads, notifyPublicChange can toast a public/private switch made during
                // editing.
                dataChanged = true;
                // 연속으로 편집할 경우를 대비해서 결과를 초기화해야 한다.(플레이리스트방안에서 비공개 공개 변경의 경우)
                AppHelper.setDataOnFragmentDataDescriptor(activity
                                        , R.id.fragment_datadescriptor_simple_boolean_result
                                        , false);
                // The workshop edits the currently loaded PlaylistEnd; whether this screen reloads
                // afterwards depends on the boolean result the workshop leaves on the data
                // descriptor, which onStart reads.
                PlaylistWorkshopFragment.WorkshopParam param = new PlaylistWorkshopFragment.WorkshopParam(PlaylistWorkshopFragment.WorkshopType.EDIT, ModelHelper.getResult(mDataHolder), null);

                PlaylistWorkshopFragment.startFragment(activity, param, true);

                break;
            }
        }
    };

    /**
     * Set when an edit or privacy change may have altered the public state. notifyPublicChange
     * consumes it only when the public flag really differs from wasPublic, so at most one toast
     * follows each change.
     */
    private boolean dataChanged = false;

    /**
     * Handed to the playlist editor pager and to the default error handler. Of the event types, it
     * reacts only to a successful APPEND_SELECTED_TRACK_N_COMMIT, showing a toast that names the
     * playlist.
     */
    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(EventListener.EventType eventType, EventListener.EventArg eventArg) {
            if (eventType == null || eventArg == null) {
                return;
            }

            switch (eventType) {
            case APPEND_SELECTED_TRACK_N_COMMIT:
                if (eventArg != null && eventArg.mResult) {
                    ToastHelper.show(R.string.toast_playlist_add_track_success, getTitle(TitleType.DECORATOR));
                }
                break;
            }
        }
    };

    private final ListMetadata playlistListMetadata = new PlaylistListMetadata();

    /**
     * Registered only while in EDIT mode (see onToolbarUpdate). It shows "selected/total" on the
     * left toolbar text, marks that text selected once every item is chosen, and enables delete
     * when at least one item is chosen. With 2 of 5 selected the text reads "2/5", is not
     * selected, and delete is enabled; with 5 of 5 it is selected.
     */
    private final ObservableList.Observer selectionObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(ObservableList.Observer.Event event, int selectedCount, int totalCount) {
            if (getViewMode() == ViewMode.DISPLAY) {
                return;
            }

            ToolbarHelper.setSelected(toolbarLayout, Toolbar.Target.LEFT_TEXT, selectedCount >= totalCount);
            ToolbarHelper.setText(toolbarLayout, Toolbar.Target.LEFT_TEXT, selectedCount + "/" + totalCount);
            if (mDeleteModeBottombarLayout != null) {
                mDeleteModeBottombarLayout.delete.setEnabled(selectedCount > 0);
            }
        }
    };

    /**
     * In EDIT mode the back key returns to DISPLAY and is consumed; in DISPLAY it returns false so
     * the normal back handling runs.
     */
    private final BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            if (getViewMode() == ViewMode.DISPLAY) {
                return false;
            }

            performSwitchViewMode(ViewMode.DISPLAY);
            return true;
        }
    };

    /**
     * Filled by menuEventListener while other screens are open, then drained and cleared in
     * onStart.
     */
    private final List<MenuDialogFragment.OnEventListener.EventType> pendingMenuEvents = new LinkedList<>();

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return playlistListMetadata;
    }

    @Nullable
    @Override
    public RequestController<PlaylistEndResponse> onCreateRequestController(@NonNull DataHolder<PlaylistEndResponse> dataHolder) {
        // Fetches the playlist detail with GET_PLAYLISTEND; the same parameters are used for the
        // first and later pages.
        ApiRequestController<PlaylistEndResponse> requestController = new ApiRequestController<PlaylistEndResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_PLAYLISTEND;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean firstPage) {
                        // With no playlist id there are no path arguments to send.
                        if (TextUtils.isEmpty(playlistId)) {
                            return null;
                        }
                        return new String[]{playlistId};
                    }

                    @Override
                    public Object[] getApiQueryArgs(boolean firstPage) {
                        // The query argument is the negation of privatePlaylistAllowed, so a
                        // screen that allows private playlists sends false.
                        return new Object[]{!privatePlaylistAllowed};
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<PlaylistEndResponse> instantiateRequestCallback(@NonNull DataHolder<PlaylistEndResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable PlaylistEndResponse response) {
                        handleResponse(entireLoad, response);
                    }

                    public void handleResponse(boolean entireLoad, @Nullable PlaylistEndResponse response) {
                        // The shuffle event is prepared again on each response, now with a
                        // parameter model. That model reads the playlist entity id from
                        // mDataHolder when its map is requested, not when it is created.
                        getBasicClickEventController().prepareShuffleEvent(R.id.infobar_right_btn, false, analysisHelper.createEvent("v3_Shuffle", new AnalysisManager.ParameterModel() {
                            @Nullable
                            @Override
                            public HashMap<String, String> getParameterMap() {
                                PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("playlistId", playlistEnd.entityId);
                                return map;
                            }
                        }));

                        // Keeps playlistId in step with the server so later reloads use the
                        // returned id.
                        PlaylistEnd result = response.result;
                        if (result != null && !TextUtils.isEmpty(result.id)) {
                            playlistId = result.id;
                        }

                        // When private playlists are not allowed, a normal, non-owned, non-public
                        // playlist is not rendered at all: the dialog's button pops this screen,
                        // and the early return skips all view updates.
                        if (privatePlaylistAllowed == false && isClosedPlaylist()) {
                            AlertDialogHelper.showConfirmDialog(getActivity(), null, ResourceHelper.getString(R.string.alert_message_closed_playlist), false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
                                }
                            });
                            return;
                        }

                        // needsRefresh is cleared only in DISPLAY mode, so a response that arrives
                        // during editing leaves the pending refresh flag set.
                        if (getViewMode() == ViewMode.DISPLAY && needsRefresh) {
                            needsRefresh = false;
                        }

                        // The adapter is notified before isEmptyAdapter is checked, so the
                        // emptiness test reflects the new response.
                        notifyAdapterDataSetChanged();

                        boolean isEmptyAdapter = isEmptyAdapter();

                        prepareContents(false);

                        mLayerViewLayout.setFitEmptyView(isEmptyAdapter);
                        if (isEmptyAdapter) {
                            showEmptyView();
                        } else {
                            setEmptyView(null);

                            // Scrolling is re-enabled for a non-empty list, because the layout
                            // listener in showEmptyView may have disabled it earlier.
                            mLayerViewLayout.setAvailable(true);

                            // The response tracks are scanned in order, and the list scrolls to
                            // the first one whose id is in selectedTrackIds. Entries with a
                            // missing track or id are skipped, and the loop stops after one match.
                            if (selectedTrackIds.isEmpty()) {
                                return;
                            }

                            ArrayList<WrapTrack> tracks = response.result.trackList;
                            if (tracks == null || tracks.isEmpty()) {
                                return;
                            }

                            for (WrapTrack wrapTrack : tracks) {
                                if (wrapTrack.track == null || TextUtils.isEmpty(wrapTrack.track.id)) {
                                    continue;
                                }

                                Track track = wrapTrack.track;
                                if (selectedTrackIds.contains(track.id)) {
                                    scrollToTrack(track);
                                    break;
                                }
                            }
                        }
                    }

                    // The lookup and scroll are posted to the main-thread handler, tied to the
                    // fragment through FragmentResponsable, so they run after this callback
                    // instead of inside it.
                    private void scrollToTrack(final Track track) {
                        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                            @Override
                            public void run() {
                                // By the time the runnable runs the view may have been destroyed,
                                // leaving mLayerViewLayout null.
                                if (mLayerViewLayout == null) {
                                    return;
                                }
                                final Pair<Integer, Track> pair = findTrackPair(track.id);
                                // Any value above -2 is a real adapter index. For example, a track
                                // found at position 4 gives pair (4, track), the list scrolls to
                                // row 4, and when scrolling stops that row is marked selected.
                                if (pair.first > -2) {
                                    LayerViewLayout layerViewLayout = mLayerViewLayout;
                                    // The listener removes itself on the first stop, so the
                                    // highlight is set up only once per scroll.
                                    layerViewLayout.addOnScrollStateListener(new LayerViewLayout.OnScrollStateListener() {
                                        @Override
                                        public void onStartScroll(LayerViewLayout layerViewLayout, boolean flingRequested) {

                                        }

                                        @Override
                                        public void onStopScroll(LayerViewLayout layerViewLayout, boolean isGnbVisibleStateChanged) {
                                            layerViewLayout.removeOnScrollStateListener(this);
                                            setupTrackSelection(pair.second);
                                            pair.second.setSelect(true);
                                            notifyAdapterDataSetChanged();
                                        }
                                    });
                                    layerViewLayout.scrollToRecyclerViewPosition(pair.first);
                                }
                            }
                        }, new FragmentResponsable(mFragment));
                    }

                    // 트랙을 찾지 못하면 위치는 -2
                    private Pair<Integer, Track> findTrackPair(String trackId) {
                        // The search runs over the adapter's combined item list, so the index is
                        // an adapter position that counts rows from the other adapter items as
                        // well as tracks.
                        List<? extends BaseModel> itemList = mRecyclerViewAdapter == null ? null : mRecyclerViewAdapter.getItemList();
                        int size = itemList == null ? 0 : itemList.size();
                        for (int i = 0; i < size; ++i) {
                            BaseModel model = itemList.get(i);
                            if (model instanceof Track) {
                                Track track = (Track) model;
                                if (trackId.equals(track.id)) {
                                    return new Pair<>(i, track);
                                }
                            }
                        }
                        return new Pair<>(-2, null);
                    }

                    // The highlight clears on whichever comes first, a touch on the layer view or
                    // a track click, and each handler unregisters itself. The touch handler
                    // returns false so the touch is still handled normally.
                    private void setupTrackSelection(final Track track) {
                        if (mLayerViewLayout != null) {
                            mLayerViewLayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    if (mLayerViewLayout != null) {
                                        mLayerViewLayout.setOnTouchListener(null);
                                    }
                                    clearTrackSelection(track);
                                    return false;
                                }
                            });
                        }
                        trackClickController.setOnClickEventListener(new BasicClickEventController.OnClickEventListener() {
                            @Override
                            public void onDispatchClick(View view, int containerId, int position, boolean isHeaderOfList) {
                                trackClickController.setOnClickEventListener(null);
                                clearTrackSelection(track);
                            }
                        });
                    }

                    // Emptying selectedTrackIds stops later responses from scrolling to and
                    // highlighting the track again.
                    private void clearTrackSelection(Track track) {
                        track.setSelect(false);
                        notifyAdapterDataSetChanged();
                        selectedTrackIds.clear();
                    }
                };
            }
        };
        return requestController;
    }

    @Override
    public void onRestoreParam(@NonNull Bundle param) {
        super.onRestoreParam(param);
        // Restores the launch parameters; a missing boolean key reads as false.
        playlistId = param.getString("playlistId");
        privatePlaylistAllowed = param.getBoolean("isPrivatePlaylistAllowed");
        AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName)param.getSerializable("screenName");

        analysisHelper.setCategory(screenName);

        // The preselected id list is optional and is merged into the set, so duplicate ids
        // collapse.
        ArrayList<String> arrayList = param.getStringArrayList("selectTrackIdList");
        if (arrayList != null) {
            selectedTrackIds.addAll(arrayList);
        }
    }

    /**
     * Content preparation and GNB tab restore are supported only in DISPLAY mode.
     */
    @Override
    public boolean isSupportPrepareContent() {
        return getViewMode() == ViewMode.DISPLAY;
    }

    @Override
    public boolean isSupportGnbTabRestore() {
        return getViewMode() == ViewMode.DISPLAY;
    }

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View inflateView, PlaylistEndResponse response) {
        // A null response inflates nothing, so these views stay null until data arrives.
        if (response == null) {
            return null;
        }
        switch (inflateType) {
        case DECORATOR:
            // The decorator layout type is chosen from the first response only; later responses
            // reuse the same layout even if the playlist type changes.
            if (decoratorLayout == null) {
                ImageDecoratorLayout.Type type = getDecoratorType(response.result);

                decoratorLayout = new ImageDecoratorLayout(mContext, type, DECORATOR_GRADIENT, ImageDecoratorLayout.ImageScaleType.FIT_CENTER, ImageDecoratorLayout.ScrollType.PARALLAX);
                decoratorLayout.applyOnClickListener(trackClickController);
            }
            return decoratorLayout;

        case TOOLBAR:
            if (toolbarLayout == null) {
                // 상단바 기본 모양 설정
                toolbarLayout = new GeneralToolbarLayout(mContext);
                toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_IMAGE);
                // The helper receives a null listener, and trackClickController is then attached
                // directly to the back button view, so TrackClickController handles
                // toolbar_left_image_btn.
                ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, null);

                View leftBackButton = toolbarLayout.getView(Toolbar.Target.LEFT_BUTTON);
                if (leftBackButton != null) {
                    leftBackButton.setOnClickListener(trackClickController);
                }

                ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_menu02_normal, trackClickController);
            }
            return toolbarLayout;

        case INFOBAR:
            if (infoBarLayout == null) {
                infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.OFFLINE_SHUFFLE);

                infoBarLayout.applyOnClickListener(trackClickController);
                // applyOnClickListener also wires the info text, so its listener is removed again
                // to leave the track count unclickable.
                infoBarLayout.infoTextView.setOnClickListener(null);
            }
            return infoBarLayout;
        }
        return null;
    }

    /**
     * BGM playlists get the layout with a sub button, used for creating a playlist. The user's own
     * playlists get a layout without a sub description, and every other owner type gets one for
     * the owner name.
     */
    private ImageDecoratorLayout.Type getDecoratorType(PlaylistEnd playlistEnd) {
        ImageDecoratorLayout.Type type;
        if (playlistEnd.getType() == Playlist.Type.BGM_PLAYLIST) {
            type = ImageDecoratorLayout.Type.BG_TITLE_DESC_SUBDESC_BTN_SUBBTN;
        } else {
            switch (playlistEnd.getOwnerType()) {
            case MINE:
                type = ImageDecoratorLayout.Type.BG_TITLE_DESC_BTN;
                break;
            default:
                type = ImageDecoratorLayout.Type.BG_TITLE_DESC_SUBDESC_BTN;
                break;
            }
        }
        return type;
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // The banner layer is added only when the result has both a track list and a mission
        // stamp. Otherwise only the header and info bar are stacked.
        PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);

        // 미션스탬프
        if (playlistEnd == null || playlistEnd.trackList == null || playlistEnd.missionStampView == null) {
            return new View[] { decoratorLayout, infoBarLayout };
        }

        if (missionStampBanner == null) {
            // The display event is logged once, when the banner is first created; later calls
            // reuse the existing view.
            AnalysisManager.event("v3_PlaylistEnd_TopOfficialPlaylistEnd", "v3_DisplayStampBanner");
            missionStampBanner = new MissionStampBannerView(mFragment);
            // The stamp model is stored as the view tag for the mission stamp click controller to
            // read.
            missionStampBanner.setTag(R.id.tag_model, playlistEnd.missionStampView);
            missionStampBanner.setOnClickListener(missionStampClickController);
        }

        return new View[] { decoratorLayout, missionStampBanner, infoBarLayout };
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The three adapter items are kept in this order: edit add row, tracks, recommended
        // playlists. Each data holder returns null when its section does not apply, so the section
        // is left out.
        PlaylistEndEditAdapterItem editAdapterItem = new PlaylistEndEditAdapterItem(mFragment, editDataHolder, editTrackClickController);
        trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, trackClickController);
        PlaylistAdapterItem playlistAdapterItem = new PlaylistAdapterItem(mFragment, playlistDataHolder, playlistClickController);

        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(context
                , new RecyclerViewAdapter.AdapterItem[] { editAdapterItem, trackAdapterItem, playlistAdapterItem }
                , this);
        return recyclerViewAdapter;
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClickEventController) {
        super.onBindBasicClickEventController(basicClickEventController);

        // Binds track-row and toolbar views by id to the basic controller's built-in actions, each
        // with its analytics event.
        basicClickEventController.prepareAlbumDetailEvent(R.id.thumbnail);
        basicClickEventController.prepareSelectableItemContainerAccessible(this);
        basicClickEventController.prepareSelectItemEvent(R.id.check_btn);
        basicClickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE, analysisHelper.createEvent("v3_SongMenu"));
        // The toolbar menu event is named from the screen category through getPlaylistMenuName.
        basicClickEventController.prepareToolbarMenuEvent(R.id.toolbar_right_image_btn, MenuDialogFragment.MenuType.TYPE_PLAYLIST, analysisHelper.createEvent("v3_PlaylistMenu"), getPlaylistMenuName(analysisHelper.getCategory()));
        basicClickEventController.prepareShuffleEvent(R.id.infobar_right_btn, false, analysisHelper.createEvent("v3_Shuffle"));
        basicClickEventController.prepareSelectAllEvent(analysisHelper.createEditEvent("v3_SelectAll"));
        basicClickEventController.prepareCacheDownloadEvent(R.id.infobar_right_extra_btn, analysisHelper.getCategory());

        // Playlist and mission stamp controllers share the fragment and adapter and follow the
        // same view mode.
        playlistClickController.prepare(mFragment, mRecyclerViewAdapter);
        playlistClickController.prepareViewMode(this);
        playlistClickController.prepareSeparateItemEvent(R.id.separate_layout, analysisHelper.createEvent("v3_YouMayMore"));

        missionStampClickController.prepare(mFragment, mRecyclerViewAdapter);
        missionStampClickController.prepareViewMode(this);
    }

    @Override
    public boolean isSupportDominantColor() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 미션스탬프
        if (missionStampBanner != null) {
            missionStampBanner.destroyView();
        }
    }

    @Override
    public void notifyAdapterDataSetChanged() {
        super.notifyAdapterDataSetChanged();
        // The banner is rebound after every adapter refresh with no font colour type; colour
        // changes arrive separately through dispatchDominantColorChanged.
        updateMissionStampBanner(null);
    }

    @Override
    public void dispatchDominantColorChanged(int backgroundColor, @NonNull String fontColor, @NonNull FontColorType fontColorType) {
        super.dispatchDominantColorChanged(backgroundColor, fontColor, fontColorType);
        updateMissionStampBanner(fontColorType);
    }

    private void updateMissionStampBanner(FontColorType fontColorType) {
        PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);

        // 미션스탬프
        if (playlistEnd == null || playlistEnd.trackList == null || playlistEnd.missionStampView == null) {
            return;
        } else if (missionStampBanner == null) {
            return;
        }

        missionStampBanner.bindModel(playlistEnd.missionStampView);
        missionStampBanner.bindDominantColor(fontColorType);
    }

    /**
     * Maps a screen category to the menu analytics name. Exact names are checked first, then
     * suffixes. A null category returns null, and anything unmatched falls back to
     * "v3_UnknownPlaylistEndMenu"; for example, "v3_Home_YouMayPlaylistEnd" yields
     * "v3_YouMayPlaylistMenu".
     */
    private String getPlaylistMenuName(String category) {
        if (category == null) {
            return null;
        } else if (category.equals("v3_PlaylistEnd_MyPlaylistEnd")) {
            return "v3_MyPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_ArtistPlaylistEnd")) {
            return "v3_ArtistPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_MyFavoritePlaylistEnd")) {
            return "v3_MyFavoritePlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_BeADJPlaylistEnd")) {
            return "v3_UserPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_WeeklyMixEnd")) {
            return "v3_WeeklyMixPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_TimelyThemeEnd")) {
            return "v3_TimelyThemePlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_MixForYouEnd")) {
            return "v3_MixForYouPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_LikeArtistMixEnd")) {
            return "v3_LikeArtistMixPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_MemoryForYouEnd")) {
            return "v3_MemoryForYouPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_NewReleaseForYouEnd")) {
            return "v3_NewReleaseForYouPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_SpecialPlaylistEnd")) {
            return "v3_SpecialPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_TopOfficialPlaylistEnd")) {
            return "v3_TopOfficialPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_GenreEnd")) {
            return "v3_GenrePlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_ThemeEnd")) {
            return "v3_ThemePlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_TopicsEnd")) {
            return "v3_TopicsPlaylistMenu";
        } else if (category.equals("v3_PlaylistEnd_PickEnd")) {
            return "v3_PickPlaylistMenu";
        } else if (category.equals("v3_Home_SpotlightEnd_PlaylistCustom")) {
            return "v3_Spotlight_PlaylistCustomEndMenu";
        } else if (category.equals("v3_PlaylistEnd_UnknownEnd")) {
            return "v3_UnknownPlaylistEndMenu";
        } else if (category.endsWith("_YouMayPlaylistEnd")) {
            return "v3_YouMayPlaylistMenu";
        } else if (category.endsWith("v3_PlaylistEnd_BGMPlaylistEnd")) {
            return "v3_PlaylistMenu";
        } else {
            return "v3_UnknownPlaylistEndMenu";
        }
    }

    @Override
    public void notifyToolbarDataSetChanged() {
        super.notifyToolbarDataSetChanged();

        if (toolbarLayout != null) {
            PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
            // The toolbar menu button is enabled only when the playlist has at least one track
            // entry.
            boolean hasPlayables = playlistEnd != null && playlistEnd.trackList != null && !playlistEnd.trackList.isEmpty();
            ToolbarHelper.setEnable(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, hasPlayables);
        }
    }

    @Override
    public void notifyInfoBarDataSetChanged() {
        super.notifyInfoBarDataSetChanged();

        if (infoBarLayout != null) {
            PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
            boolean hasPlayables = playlistEnd != null && playlistEnd.trackList != null && !playlistEnd.trackList.isEmpty();
            // The shuffle and cache download buttons follow the same rule: at least one track
            // entry.
            infoBarLayout.rightButton.setEnabled(hasPlayables);
            infoBarLayout.rightExtraButton.setEnabled(hasPlayables);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only edit and privacy events depend on another screen's result. For each one, the shared
        // boolean result is read again, and the last one read decides. For example, with pending
        // [FAVORITE_EVENT, EDIT_EVENT] and a stored true, one requestApi(true) follows. The list
        // is cleared whether or not a reload happens.
        if (pendingMenuEvents.size() > 0) {
            // This local shadows the field, which is also updated inside the loop.
            boolean needsRefresh = false;

            for (MenuDialogFragment.OnEventListener.EventType eventType : pendingMenuEvents) {
                switch (eventType) {
                case EDIT_EVENT:
                case PRIVACY_CHANGE_EVENT:
                    Boolean result = AppHelper.getDataOnFragmentDataDescriptor(getActivity(), R.id.fragment_datadescriptor_simple_boolean_result, Boolean.class);
                    this.needsRefresh = result != null ? result : false;
                    needsRefresh = this.needsRefresh;
                    break;
                }
            }

            if (needsRefresh) {
                requestApi(true);
            }

            pendingMenuEvents.clear();
        }
    }

    @Nullable
    @Override
    public ImageView getImageView(@NonNull ImageDecorator.ImageType imageType) {
        // Only the background image gets a scale type. Theme and the mix/for-you types are cropped
        // to fill; all other types, and an unknown type, are fitted whole.
        ImageView imageView = decoratorLayout != null ? decoratorLayout.getImageView(imageType) : null;
        if (imageView == null) {
            return null;
        }
        switch (imageType) {
        case BACKGROUND:
            Playlist.Type type = getPlaylistType();
            if (type == null) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                switch (type) {
                case THEME:
                case WEEKLY_MIX:
                case MIX_FOR_YOU:
                case LIKE_ARTISTS_MIX:
                case MEMORY_FOR_YOU:
                case NEW_RELEASE_FOR_YOU:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                default:
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                }
            }
            break;
        }
        return imageView;
    }

    @NonNull
    @Override
    public ImageParam.Type getBaseImageType(@NonNull ImageDecorator.ImageType imageType) {
        switch (imageType) {
        case BACKGROUND:
            // The background uses base image type NONE; every other image type keeps the default.
            return ImageParam.Type.NONE;
        }
        return super.getBaseImageType(imageType);
    }

    @Nullable
    @Override
    public String getImageUrl(@NonNull ImageDecorator.ImageType imageType, @NonNull ImageView imageView) {
        switch (imageType) {
        case BACKGROUND:
        case THUMBNAIL:
            PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
            Image image = playlistEnd == null ? null : playlistEnd.image;
            // Background and thumbnail share the playlist image, requested at the width taken from
            // the view's layout params.
            return image != null ? image.getObsUrl(ViewUtils.getLayoutParamsWidth(imageView)) : null;
        }
        return null;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        final PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
        if (playlistEnd != null && playlistEnd.image != null) {
            return playlistEnd.image.dominantColor;
        }
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
        switch (titleType) {
        case TOOLBAR:
        case DECORATOR:
            return playlistEnd != null ? playlistEnd.getTitle() : null;

        case INFOBAR:
            if (playlistEnd != null) {
                // The info bar shows the formatted track count. With no result it falls through to
                // null.
                return ResourceHelper.getFormattedTrackCount(playlistEnd.trackCount);
            }
        }
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // The track controller doubles as the screen's basic controller, so header, toolbar and
        // info bar clicks go through TrackClickController.
        return trackClickController;
    }

    @Override
    public void notifyDecoratorDataSetChanged() {
        super.notifyDecoratorDataSetChanged();

        PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
        if (playlistEnd != null && decoratorLayout != null) {
            // The description is always set. The sub description and button differ by playlist
            // type, and afterwards the dominant colour is reapplied and a privacy toast may be
            // shown.
            decoratorLayout.setDescription(playlistEnd.getDescription());
            Owner owner = playlistEnd.owner;

            Playlist.Type type = playlistEnd.getType();
            switch (type) {
            case THEME:
                // Theme playlists show their modified date as the sub description and use the
                // standard favourite button.
                decoratorLayout.setSubDescription(playlistEnd.getModifiedDatetime(true));
                updateDecoratorButton(playlistEnd);
                break;

            case WEEKLY_MIX:
            case MIX_FOR_YOU:
            case LIKE_ARTISTS_MIX:
            case MEMORY_FOR_YOU:
            case NEW_RELEASE_FOR_YOU:
            case BGM_PLAYLIST:
                // Mix and BGM playlists show the owner name and turn the button into a disabled,
                // selected label holding the modified date, with no icon or background.
                decoratorLayout.setSubDescription(owner != null ? owner.getNameWithBy() : null);
                decoratorLayout.setButtonEnabled(false);
                decoratorLayout.setSelected(true);
                decoratorLayout.setButtonText(playlistEnd.getModifiedDatetime(true));
                decoratorLayout.setButtonCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                decoratorLayout.setButtonBackground(0);

                // BGM playlists also get the sub button for creating a playlist from this one.
                if (type == Playlist.Type.BGM_PLAYLIST) {
                    decoratorLayout.setSubButtonText(ResourceHelper.getString(R.string.button_create_playlist));
                    decoratorLayout.setSubButtonSelected(false);
                }

                break;

            default:
                // 플레이리스트명 아래에 만든이를 보여준다.
                OwnerType ownerType = playlistEnd.getOwnerType();
                if (OwnerType.MINE != ownerType) {
                    decoratorLayout.setSubDescription(owner != null ? owner.getNameWithBy() : null);
                }
                updateDecoratorButton(playlistEnd);
                break;
            }

            decoratorLayout.applyCurrentDominantColor();

            notifyPublicChange(playlistEnd);
        }
    }

    /**
     * For the user's own playlist the button is disabled and selected with no background. For
     * other playlists it is enabled, shown only when the playlist can be favourited, and selected
     * when it is a favourite. A public playlist labels the button with its subscriber count and a
     * like icon; a private one shows the private label without an icon.
     */
    private void updateDecoratorButton(PlaylistEnd playlistEnd) {
        OwnerType ownerType  = playlistEnd.getOwnerType();
        if (OwnerType.MINE == ownerType) {
            // 본인 플레이리스트는 버튼을 선택된 상태로 비활성화한다.
            decoratorLayout.setButtonEnabled(false);
            decoratorLayout.setSelected(true);
            decoratorLayout.setButtonBackground(0);
        } else {
            decoratorLayout.setButtonEnabled(true);
            decoratorLayout.setButtonBackground(R.drawable.img_btn03_normal);
            if (playlistEnd.isFavoritable()) {
                decoratorLayout.setButtonVisibility(View.VISIBLE);
                decoratorLayout.setSelected(playlistEnd.isFavorite());
            } else {
                decoratorLayout.setButtonVisibility(View.GONE);
                decoratorLayout.setSelected(false);
            }
        }

        if (playlistEnd.isPublic()) {
            decoratorLayout.setButtonText(MessageUtils.numberFormat(playlistEnd.subscriberCount));
            decoratorLayout.setButtonCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like02_normal, 0, 0, 0);
        } else {
            decoratorLayout.setButtonText(ResourceHelper.getString(R.string.playlist_status_private));
            decoratorLayout.setButtonCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void notifyPublicChange(PlaylistEnd playlistEnd) {
        // 일반 플레이리스트이면서 본인 것일 때
        if (Playlist.Type.NORMAL == playlistEnd.getType() && OwnerType.MINE == playlistEnd.getOwnerType()) {
            // The toast fires only when an edit or privacy change has set dataChanged and the
            // public flag really changed. Consuming dataChanged and updating wasPublic keeps a
            // later redraw from repeating the toast.
            if (dataChanged && (wasPublic != isPublicPlaylist())) {
                dataChanged = false;
                wasPublic = isPublicPlaylist();

                if (isPublicPlaylist()) {
                    ToastHelper.show(R.string.toast_playlist_setting_public);
                } else {
                    ToastHelper.show(R.string.toast_playlist_setting_private);
                }
            }
        }
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        // In EDIT mode returning to the screen does not reload, so the edit list stays as it is.
        return getViewMode() != ViewMode.EDIT;
    }

    @Override
    public void showEmptyView() {
        mLayerViewLayout.setSelection(0, 0);

        LinearLayoutEx emptyView;
        // The user's own empty playlist gets an empty view whose click opens the editor pager to
        // add tracks. It is given a minimum height; other playlists get the plain empty view.
        if (getOwnerType() == OwnerType.MINE) {
            emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_PLAYLIST_MY, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
                    final PlaylistEditorPagerFragment.Parameter parameter = new PlaylistEditorPagerFragment.Parameter(playlistEnd, eventListener);
                    final AnalysisManager.ScreenName screenName = mFragment.getScreenName();
                    PlaylistEditorPagerFragment.startFragment(getActivity(), PlaylistEditorPagerFragment.LaunchMode.SELECT_N_COMMIT_ADD_TO_PLAYLIST, parameter, screenName);
                }
            });
            if (emptyView != null) {
                emptyView.setMinimumHeight(ResourceHelper.getDimen(R.dimen.v3_empty_playlist_my_minheight));
            }
        } else {
            emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_PLAYLIST, null);
        }

        // When the helper returns no empty view, the current empty view is left unchanged.
        if (emptyView == null) {
            return;
        }

        setEmptyView(emptyView);
        // The listener waits for a layout in which the empty view has a height. It enables
        // scrolling only when that height equals the minimum height: for example, 400 against a
        // minimum of 400 makes the list available, while 600 against 400 does not. It removes
        // itself after deciding, or as soon as the list is no longer empty.
        mLayerViewLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!isEmptyAdapter()) {
                    unregisterLayoutListener();
                    return;
                }

                LinearLayoutEx emptyView = getEmptyView();
                int emptyViewHeight = ViewUtils.getLayoutParamsHeight(emptyView);
                if (emptyViewHeight > 0) {
                    int emptyViewMinHeight = emptyView.getMinHeight();
                    if (emptyViewHeight == emptyViewMinHeight) {
                        mLayerViewLayout.setAvailable(true);
                    } else {
                        mLayerViewLayout.setAvailable(false);
                    }

                    unregisterLayoutListener();
                }
            }

            private void unregisterLayoutListener() {
                mLayerViewLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    public void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
        super.onToolbarUpdate(toolbar, viewMode);

        // EDIT mode gets a text toolbar with select-all on the left and "done" on the right, plus
        // the delete handler. The selection observer is registered and notified at once, so the
        // count shows immediately. DISPLAY mode restores the image toolbar and unregisters the
        // observer.
        ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();

        if (viewMode == ViewMode.EDIT) {
            toolbar.setType(Toolbar.Type.TEXT_NONE_TEXT);
            toolbar.applyOnClickListener(trackClickController);
            ToolbarHelper.setCompoundDrawables(toolbar, Toolbar.Target.LEFT_TEXT, new int[] { R.drawable.v3_selector_edit, 0, 0, 0 });
            ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.button_done));

            AnalysisManager.ScreenName screenName = getScreenName();
            final String categoryName = screenName == null ? null : screenName.name;
            trackClickController.prepareSelectAllEvent(R.id.toolbar_left_text_btn, new AnalysisManager.Event(categoryName, "v3_Shuffle"));
            trackClickController.prepareDeleteEvent(R.id.delete_btn);

            selectableItemContainer.registerObserver(selectionObserver);
            selectableItemContainer.notifyDataSetChanged();
        } else {
            toolbar.setType(Toolbar.Type.IMAGE_TITLE_IMAGE);
            ToolbarHelper.setLeftBackButtonToolbar(toolbar, trackClickController);
            ToolbarHelper.setImageResource(toolbar, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_menu02_normal, trackClickController);

            selectableItemContainer.unregisterObserver(selectionObserver);
        }

        // Both modes reapply the click listener and redraw the toolbar colours, because the type
        // change replaces its content.
        toolbar.applyOnClickListener(trackClickController);
        notifyDominantColorChanged();
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    /**
     * A closed playlist is a normal playlist that the user does not own and that is not public;
     * with no result loaded the type is null, so this is false.
     */
    private boolean isClosedPlaylist() {
            return getPlaylistType() == Playlist.Type.NORMAL
                    && getOwnerType() != OwnerType.MINE
                    && !isPublicPlaylist();
    }

    private Playlist.Type getPlaylistType() {
        PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
        return playlistEnd == null ? null : playlistEnd.getType();
    }

    private OwnerType getOwnerType() {
        PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
        return playlistEnd == null ? null : playlistEnd.getOwnerType();
    }

    private boolean isPublicPlaylist() {
        PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
        return playlistEnd != null && playlistEnd.isPublic();
    }

    /**
     * Clearing missionStampView makes getLayers, updateMissionStampBanner and checkMissionStamp
     * treat the playlist as having no banner. The view is then detached and its reference dropped.
     */
    private void removeMissionStamp() {
        PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
        if (playlistEnd == null || playlistEnd.missionStampView == null) {
            return;
        }
        playlistEnd.missionStampView = null;

        mLayerViewLayout.removeLayerView(missionStampBanner);
        missionStampBanner.removeAllViews();
        missionStampBanner = null;
    }

    /**
     * Only in EDIT mode and only when the playlist has tracks, this yields a single add-track row:
     * an empty BaseModel tagged with the add-track label.
     */
    private final AbstractAdapterItem.AdapterDataHolder<BaseModel> editDataHolder = new SimpleAdapterDataHolder<BaseModel>() {
        @Nullable
        @Override
        public List<BaseModel> getDisplayList() {
            if (getViewMode() != ViewMode.EDIT) {
                return null;
            }

            PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
            if (playlistEnd == null) {
                return null;
            }

            List<WrapTrack> trackList = playlistEnd.trackList;
            if (trackList == null || trackList.isEmpty()) {
                return null;
            }

            List<BaseModel> items = new ArrayList<>();

            BaseModel adderModel = new BaseModel() {};
            adderModel.tag = new SeparateTagModel(ResourceHelper.getString(R.string.button_add_track));
            items.add(adderModel);

            return items;
        }
    };

    private final BasicClickEventController.SimpleBasicClickEventController<BaseModel> editTrackClickController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, BaseModel data, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, data, isAbuse);

            if (isAbuse) {
                return;
            }

            // Tapping the edit text opens the editor pager in SELECT mode for the loaded playlist,
            // with eventListener for its result.
            if (viewId == R.id.playlist_edit_text) {
                Playlist playlist = ModelHelper.getResult(mDataHolder);
                PlaylistEditorPagerFragment.Parameter parameter = new PlaylistEditorPagerFragment.Parameter(playlist, eventListener);
                PlaylistEditorPagerFragment.startFragment(getActivity(), PlaylistEditorPagerFragment.LaunchMode.SELECT, parameter, getScreenName());
            }
        }
    };

    /**
     * Tracks are listed in both modes. Null entries are skipped, and each track is stamped with
     * its wrapper's id before the list gets view type 3 through ModelHelper.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            PlaylistEnd playlist = ModelHelper.getResult(mDataHolder);
            if (playlist == null) {
                return null;
            }

            List<WrapTrack> trackList = playlist.trackList;
            if (trackList == null || trackList.isEmpty()) {
                return null;
            }

            List<Track> tracks = new ArrayList<>();
            for (WrapTrack wrapTrack : playlist.trackList) {
                Track track = wrapTrack.track;
                if (track == null) {
                    continue;
                }
                track.setWrapTrackId(wrapTrack.id);
                tracks.add(track);
            }
            return ModelHelper.setViewType(tracks, 3);
        }
    };

    /**
     * Recommendations appear only outside EDIT mode, as a titled separator row followed by each
     * recommended playlist; the list is omitted when empty.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Nullable
        @Override
        public List<Playlist> getDisplayList() {
            if (getViewMode() == ViewMode.EDIT) {
                return null;
            }

            PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
            if (playlistEnd == null) {
                return null;
            }

            MoreList<Playlist> recommendationList = playlistEnd.recommendationPlaylistList;
            if (recommendationList == null || recommendationList.size() <= 0) {
                return null;
            }

            List<Playlist> items = new ArrayList<>();

            // 구분선
            Playlist separator = new Playlist(true);
            separator.viewType = 0;
            separator.tag = new SeparateTagModel(ResourceHelper.getString(R.string.title_youmayalsolike));
            items.add(separator);

            for (Playlist playlist : recommendationList.itemList) {
                playlist.viewType = 7;
                items.add(playlist);
            }

            return items;
        }
    };

    /**
     * Track clicks are handled by a separate class that reaches back into this controller's
     * fields.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> trackClickController = new TrackClickController(this);
    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> playlistClickController = new BasicClickEventController.SimpleBasicClickEventController<Playlist>() {
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Playlist data, boolean isAbuse) {
            handlePlaylistClick(v, viewId, position, data, isAbuse);
        }

        @Override
        public void onSeparatorClick(int section, Playlist data) {
            showRecommendations(section, data);
        }

        // A separator click opens the full recommendation list, named by the current category plus
        // "_YouMayAlsoLikeEnd" and tinted with this playlist's dominant colour.
        protected void showRecommendations(int section, Playlist data) {
            final PlaylistEnd playlist = ModelHelper.getResult(mDataHolder);
            if (playlist == null) {
                return;
            }

            RecommendationPlaylistListFragment.startFragment(getActivity(), playlist.id, getDominantColor(), new AnalysisManager.ScreenName(analysisHelper.getCategory() + "_YouMayAlsoLikeEnd"));
        }

        // A recommended playlist click logs the selection with its data and opens that playlist's
        // own detail screen under the YouMay screen name.
        protected void handlePlaylistClick(View v, int viewId, int position, Playlist data, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, data, isAbuse);

            if (isAbuse) {
                return;
            }

            analysisHelper.sendEvent("v3_SelectPlaylist", data);
            PlaylistEndFragment.startFragment(getActivity(), data, new AnalysisManager.ScreenName("v3_PlaylistEnd_YouMayPlaylistEnd"));
        }
    };

    private final BasicClickEventController<MissionStamp> missionStampClickController = new BasicClickEventController.SimpleBasicClickEventController<MissionStamp>() {
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, MissionStamp data, boolean isAbuse) {
            handleMissionStampClick(v, viewId, position, data, isAbuse);
        }

        // The banner click is logged only when the playlist has a track list. No dialog opens when
        // the stamp has no scheme URL. Otherwise a mission stamp dialog shows the title, an
        // underlined end date, the description and the popup image, and only while the fragment
        // has an activity.
        protected void handleMissionStampClick(View v, int viewId, int position, MissionStamp missionStamp, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, missionStamp, isAbuse);

            if (isAbuse) {
                return;
            }

            PlaylistEnd playlistEnd = ModelHelper.getResult(mDataHolder);
            if (playlistEnd != null && playlistEnd.trackList != null) {
                AnalysisManager.event("v3_PlaylistEnd_TopOfficialPlaylistEnd", "v3_SelectStampBanner");
            }

            if (TextUtils.isEmpty(missionStamp.schemeUrl)) {
                return;
            }

            Spannable underlinedDate = TextDecoratorHelper.getUnderline(ResourceHelper.getString(R.string.stamp_date, missionStamp.endDate));
            NewFeatureDialogFragment missionStampDialog = new NewFeatureDialogFragment.Builder()
                        .setFeatureType(NewFeatureDialogFragment.FeatureType.MISSION_STAMP)
                        .setText(missionStamp.missionTitle, underlinedDate, missionStamp.description)
                        .setImage(missionStamp.popupImage)
                        .setImageType(ImageUrlBuilder.Type.MISSION_STAMP)
                        .create();

            FragmentActivity activity = getActivity();
            if (activity != null) {
                missionStampDialog.show(activity);
            }
        }
    };

    /**
     * Identifies the list by the loaded playlist's entity id, which is null before the first
     * response, under the fixed name "playlist"; only this controller can create it.
     */
    class PlaylistListMetadata implements ListMetadata {
        private static final long serialVersionUID = 5145380048895005371L;

        private PlaylistListMetadata() {}

        @Override
        public String getListId() {
            Playlist playlist = ModelHelper.getResult(mDataHolder);
            return playlist != null ? playlist.entityId : null;
        }

        @Override
        public String getListName() {
            return "playlist";
        }
    }
}
