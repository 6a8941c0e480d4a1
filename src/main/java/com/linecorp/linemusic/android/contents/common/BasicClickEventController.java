/*
 * Routes clicks and long clicks from list rows and toolbar buttons to handlers chosen by view id:
 * track and toolbar menu dialogs, single and all-item selection, album detail, back navigation,
 * offline download, view mode switches, confirm/delete/cancel, and play or shuffle. A host first
 * calls prepare with its fragment and adapter, then one prepare...Event method per button. Each of
 * these records a view id, usually with an analytics event, and for most buttons also adds the id
 * to a deny list that is checked when a click is flagged as abuse. Each click finds its row
 * position and model from view tags, then dispatchClick matches the id in a fixed order and falls
 * back to onOtherwiseClick. Subclasses supply the model lookups and callbacks through the abstract
 * methods, and the public request... methods run the same handlers without a click.
 */
package com.linecorp.linemusic.android.contents.common;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.SelectableItemContainerAccessible;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment.Builder;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment.MenuType;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment.OnEventListener;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment.OnEventListener.EventType;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment.OnFavoriteStatusChaneListener;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment.UserCacheMode;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayManager;
import com.linecorp.linemusic.android.contents.listenedtrack.ListenedDisplayTrackAdapterItem;
import com.linecorp.linemusic.android.contents.ranking.FriendsActivityNowAdapterItem;
import com.linecorp.linemusic.android.contents.search.end.TrackSearchEndAdapterItem;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager.Event;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.helper.MissionStampHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper.DownloadAlertMessageType;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.helper.PlaybackHelper.PlayableTrackList;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.VisibleItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.OwnerType;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasicClickEventController<T extends BaseModel> implements View.OnClickListener, View.OnLongClickListener {
    //========================================================================================================
    // CONSTANT
    //========================================================================================================
    public static final String TAG = "BasicClickEventController";

    /**
     * Keys into mDenyAbuseViewIdMap, one per handler, so preparing the same handler twice replaces
     * its earlier id instead of adding a second one. There is no key for the select-item or
     * select-all handlers, so those stay reachable when a click is flagged as abuse.
     */
    private static final String KEY_TRACKMENU_ID          = "keyTrackMenuId";
    private static final String KEY_TOOLBARMENU_ID        = "keyToolbarMenuId";
    private static final String KEY_SEPARATEITEM_ID       = "keySeparateItemId";
    private static final String KEY_ALBUMDETAIL_ID        = "keyAlbumDetailId";
    private static final String KEY_CACHE_DOWNLOAD_ID     = "keyCacheDownloadId";
    private static final String KEY_DISPLAYMODE_ID        = "keyDisplayModeId";
    private static final String KEY_EDITMODE_ID           = "keyEditModeId";
    private static final String KEY_CONFIRM_ID            = "keyConfirmModeId";
    private static final String KEY_REQUESTDELETE_ID      = "keyRequestDeleteId";
    private static final String KEY_CANCELMODE_ID         = "keyCancelModeId";
    private static final String KEY_POPFRAGMENT_ID        = "keyPopFragmentId";
    private static final String KEY_PLAY_ALL_ID           = "keyPlayAllId";
    private static final String KEY_SHUFFLE_ID            = "keyShuffleId";

    //========================================================================================================
    // STATIC
    //========================================================================================================
    public enum ContainerType {
        /**
         * Chooses which offline download routine handleCacheDownload runs; NONE makes the cache
         * download button do nothing beyond its analytics event.
         */
        NONE,
        ALBUM,
        PLAYLIST
    }

    //========================================================================================================
    // VARIABLE
    //========================================================================================================
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    /**
     * View ids that are dropped outright when EventUtils flags a click as abuse; dispatchAbuse
     * looks them up with containsValue, so the keys only let each prepare method overwrite its own
     * entry.
     */
    private final Map<String, Integer> mDenyAbuseViewIdMap             = new HashMap<>();              // deny abuse

    /**
     * Optional observer told about each non-abusive click before it is routed.
     */
    private OnClickEventListener       mOnClickEventListener;

    /**
     * Passed unchanged to menu builders, offline downloads and playback; stays null until
     * prepareListMetadataAccessible is called.
     */
    private ListMetadata               mListMetadata;

    /**
     * Ids start at View.NO_ID; dispatchClick tests for NO_ID before any of them, so a view without
     * an id cannot trigger a handler that was never prepared.
     */
    private int                        mTrackMenuId                    = View.NO_ID;                   // 트랙 별 메뉴 ID
    /**
     * Used when prepareTrackMenuEvent is not called; long presses open the track menu with this
     * type as well.
     */
    private MenuType                   mTrackMenuType                  = MenuType.TYPE_TRACK_FAVORITE; // 트랙 메뉴 타입 (default: 좋아요 가능 메뉴)
    private Event                      mTrackMenuEvent;                                                // 트랙 메뉴 이벤트

    /**
     * Analytics category passed to the toolbar menu dialog.
     */
    private String                     mToolbarMenuCategory;
    private int                        mToolbarMenuId;                                                 // 툴바 용 메뉴 ID
    private MenuType                   mToolbarMenuType;                                               // 툴바 용 메뉴 타입
    private Event                      mToolbarMenuEvent;                                              // 툴바 용 메뉴 이벤트

    private int                        mSelectItemId                   = View.NO_ID;
    private int                        mSeparateItemId                 = View.NO_ID;
    private Event                      mSeparateItemEvent;

    private int                        mAlbumDetailId                  = View.NO_ID;
    private int                        mPlayAllId;
    private Event                      mPlayAllEvent;
    /**
     * Forwarded to playback when the play-all button fires; shuffle keeps its own flag in
     * mIsShuffleOfflinePlay.
     */
    private boolean                    mIsPlayAllOfflinePlay           = false;                        // 오프라인 플레이 여부

    private int                        mShuffleId                      = View.NO_ID;
    private Event                      mShuffleEvent;
    private boolean                    mIsShuffleOfflinePlay           = false;                        // 오프라인 플레이 여부

    private int                        mCacheDownloadId                = View.NO_ID;
    /**
     * Category of the offline-save analytics event, logged before the download starts.
     */
    private String                     mCacheDownloadCategory;

    private int                        mDisplayModeId                  = View.NO_ID;
    private int                        mEditModeId                     = View.NO_ID;
    private Event                      mEditModeEvent;
    private int                        mConfirmId                      = View.NO_ID;
    private Event                      mConfirmEvent;
    private int                        mDeleteId                       = View.NO_ID;
    private int                        mCancelId                       = View.NO_ID;

    private int                        mSelectAllId                    = View.NO_ID;
    private Event                      mSelectAllEvent;

    private int                        mPopFragmentId                  = View.NO_ID;

    /**
     * Null until prepare is called; most handlers that open UI or start playback return early
     * while it is null.
     */
    private Fragment                   mFragment;
    /**
     * Resolves the item at a tagged position and reports the current view mode; it is refreshed
     * with notifyDataSetChanged after selection changes.
     */
    private RecyclerViewAdapter        mRecyclerViewAdapter;
    /**
     * Target of the display and edit mode buttons; without it the edit button only logs analytics
     * and the display button does nothing.
     */
    private ViewMode.Switchable        mViewModeSwitchable;
    /**
     * Holds the shared list of selected items; when it is null, selection toggles still flip the
     * items themselves but no list is updated.
     */
    private SelectableItemContainerAccessible mSelectableItemContainerAccessible;

    //========================================================================================================
    // INNER CLASS
    //========================================================================================================
    public interface Accessible {
        /**
         * Lets a host expose its controller to code that only knows the host.
         */
        BasicClickEventController<?> getBasicClickEventController();
    }

    public interface OnClickEventListener {
        /**
         * isAbuse is false in the shown call, because abusive clicks return before the listener is
         * notified.
         */
        void onDispatchClick(View view, int viewId, int position, boolean isAbuse);
    }

    //========================================================================================================
    // METHOD - INIT
    //========================================================================================================
    public void prepare(Fragment fragment, RecyclerViewAdapter recyclerViewAdapter) {
        // Must run before clicks arrive: without the adapter a tagged position resolves to a null
        // item, and without the fragment most handlers return early.
        mFragment = fragment;
        mRecyclerViewAdapter = recyclerViewAdapter;
    }

    /**
     * Needed by the display and edit mode buttons.
     */
    public void prepareViewMode(ViewMode.Switchable viewModeSwitchable) {
        mViewModeSwitchable = viewModeSwitchable;
    }

    /**
     * Needed for selection changes to be mirrored in the shared selection list.
     */
    public void prepareSelectableItemContainerAccessible(SelectableItemContainerAccessible selectableItemContainerAccessible) {
        mSelectableItemContainerAccessible = selectableItemContainerAccessible;
    }

    /**
     * Also puts the id in the deny list, so a click on this button that is flagged as abuse is
     * dropped instead of opening a menu.
     */
    public void prepareTrackMenuEvent(int trackMenuId,
                                      MenuType trackMenuType,
                                      Event event) { // 트랙 메뉴 아이디랑, 타입, 이벤트
        mTrackMenuId = trackMenuId;
        mTrackMenuType = trackMenuType;
        mTrackMenuEvent = event;

        mDenyAbuseViewIdMap.put(KEY_TRACKMENU_ID, trackMenuId);
    }

    /**
     * The category labels the toolbar menu's analytics; the id joins the deny list.
     */
    public void prepareToolbarMenuEvent(int toolbarMenuId,
                                        MenuType toolbarMenuType,
                                        Event event,
                                        String category) { // 툴바 메뉴 아이디, 타입, 이벤트...
        mToolbarMenuId = toolbarMenuId;
        mToolbarMenuType = toolbarMenuType;
        mToolbarMenuEvent = event;
        mToolbarMenuCategory = category;

        mDenyAbuseViewIdMap.put(KEY_TOOLBARMENU_ID, toolbarMenuId);
    }

    /**
     * Not added to the deny list, so item selection still toggles when a click is flagged as
     * abuse.
     */
    public void prepareSelectItemEvent(int selectItemId) {
        mSelectItemId = selectItemId;
    }

    public void prepareAlbumDetailEvent(int albumDetailId) { // 앨범 디테일 아이디
        mAlbumDetailId = albumDetailId;

        mDenyAbuseViewIdMap.put(KEY_ALBUMDETAIL_ID, albumDetailId);
    }

    /**
     * The separator's position tag is later handed to onSeparatorClick as a section id.
     */
    public void prepareSeparateItemEvent(int separateItemId, Event event) {
        mSeparateItemId = separateItemId;
        mSeparateItemEvent = event;

        mDenyAbuseViewIdMap.put(KEY_SEPARATEITEM_ID, separateItemId);
    }

    public void preparePopFragmentEvent(int popFragmentId) { // 팝 프레그먼트 아이디 하나
        mPopFragmentId = popFragmentId;

        mDenyAbuseViewIdMap.put(KEY_POPFRAGMENT_ID, popFragmentId);
    }

    /**
     * The category labels the offline-save analytics event.
     */
    public void prepareCacheDownloadEvent(int cacheDownloadId, String category) {
        mCacheDownloadId = cacheDownloadId;
        mCacheDownloadCategory = category;

        mDenyAbuseViewIdMap.put(KEY_CACHE_DOWNLOAD_ID, cacheDownloadId);
    }

    public void prepareDisplayModeEvent(int displayModeId) { // 디스플레이 모드 ID
        mDisplayModeId = displayModeId;

        mDenyAbuseViewIdMap.put(KEY_DISPLAYMODE_ID, displayModeId);
    }

    public void prepareEditModeEvent(int editModeId, Event event) { // 에딧 모드 ID
        mEditModeId = editModeId;
        mEditModeEvent = event;

        mDenyAbuseViewIdMap.put(KEY_EDITMODE_ID, editModeId);
    }

    public void prepareConfirmEvent(int confirmId, Event event) { // 컨펌 ID
        mConfirmId = confirmId;
        mConfirmEvent = event;

        mDenyAbuseViewIdMap.put(KEY_CONFIRM_ID, confirmId);
    }

    public void prepareDeleteEvent(int deleteId) { // 딜리트 ID
        mDeleteId = deleteId;

        mDenyAbuseViewIdMap.put(KEY_REQUESTDELETE_ID, deleteId);
    }

    public void prepareCancelEvent(int cancelId) { // 캔슬 ID
        mCancelId = cancelId;

        mDenyAbuseViewIdMap.put(KEY_CANCELMODE_ID, cancelId);
    }

    /**
     * Delegates with offline play turned off.
     */
    public void prepareShuffleEvent(int shuffleId, Event event) { // Shuffle
        this.prepareShuffleEvent(shuffleId, false, event);
    }

    public void prepareShuffleEvent(int shuffleId, boolean isOfflinePlay, Event event) { // Shuffle
        mShuffleId = shuffleId;
        mIsShuffleOfflinePlay = isOfflinePlay;
        mShuffleEvent = event;

        mDenyAbuseViewIdMap.put(KEY_SHUFFLE_ID, shuffleId);
    }

    /**
     * isOfflinePlay is forwarded to PlaybackHelper when play all fires.
     */
    public void preparePlayAllEvent(int playAllId, boolean isOfflinePlay, Event event) { // play all event
        mPlayAllId = playAllId;
        mPlayAllEvent = event;
        mIsPlayAllOfflinePlay = isOfflinePlay;

        mDenyAbuseViewIdMap.put(KEY_PLAY_ALL_ID, playAllId);
    }

    /**
     * Like the select item id, this id is kept out of the deny list, so select all still works on
     * clicks flagged as abuse.
     */
    public void prepareSelectAllEvent(int selectAllId, Event event) { // select all
        mSelectAllId = selectAllId;
        mSelectAllEvent = event;
    }

    /**
     * Sets only the analytics event, for hosts that trigger select all through requestSelectAll
     * rather than through a button id.
     */
    public void prepareSelectAllEvent(Event event) {
        mSelectAllEvent = event;
    }

    public void prepareListMetadataAccessible(ListMetadata listMetadata) { // list metadata
        mListMetadata = listMetadata;
    }

    public void setOnClickEventListener(OnClickEventListener onClickEventListener) {
        mOnClickEventListener = onClickEventListener;
    }

    //========================================================================================================
    // METHOD - ABSTRACT
    //========================================================================================================
    public abstract AbstractAdapterItem<T> getAdapterItem();

    /**
     * Gates handleSelectItem; returning false leaves the item's selection unchanged.
     */
    protected abstract boolean checkSelectable(T item);

    /**
     * A null result makes handleTrackMenu return without showing a menu.
     */
    protected abstract Track getTrack(int position, T item);

    /**
     * handleCacheDownload also calls this with position 0 and a null item for album containers, so
     * implementations have to accept a null item.
     */
    protected abstract Album getAlbum(int position, T item);

    protected abstract Image getImage(int position, T item);

    /**
     * Called with position 0 and a null item for playlist downloads; a non-null result in the
     * toolbar menu replaces the menu type.
     */
    protected abstract Playlist getPlaylist(int position, T item);

    protected abstract List<Artist> getArtistList(int position, T item);

    /**
     * May return null; the mission stamp event is then skipped.
     */
    protected abstract MenuDialogFragment.OnEventListener getOnEventListener();

    /**
     * Forwarded as the mission stamp flag to the toolbar menu and to offline downloads.
     */
    protected abstract boolean checkMissionStamp();

    /**
     * Receives the item that was captured when the track menu opened.
     */
    protected abstract void onTrackMenuFavoriteStatusChanged(T item);

    /**
     * True puts newly selected items at index 0 of the selection list; handleSelectAll appends
     * regardless of this setting.
     */
    protected abstract boolean isSelectedItemAddToFirst();

    /**
     * sectionId is the value of the separator view's position tag.
     */
    protected abstract void onSeparatorClick(int sectionId, T item);

    protected abstract ContainerType getContainerType();

    /**
     * Fallback for views without an id, ids that match no prepared handler, abusive clicks on ids
     * not in the deny list, and album detail clicks on invisible items.
     */
    protected abstract void onOtherwiseClick(View view, int viewId, int position, T item, boolean isAbuse);

    /**
     * Runs after the confirm analytics event.
     */
    protected abstract void onConfirm();

    protected abstract void onDelete();

    protected abstract void onCancel();

    //========================================================================================================
    // CLASS - SimpleBasicClickEventController
    //========================================================================================================
    public static class SimpleBasicClickEventController<T extends BaseModel> extends BasicClickEventController<T> {
        /**
         * No-op implementation for hosts that only need the prepared buttons. With null model
         * lookups the track menu returns early, cache download returns because the adapter item is
         * null, and play only goes ahead when a list is passed in.
         */
        public SimpleBasicClickEventController() {
            super();
        }

        public AbstractAdapterItem<T> getAdapterItem() {
            return null;
        }

        /**
         * Every item may be selected.
         */
        protected boolean checkSelectable(T item) {
            return true;
        }

        protected Track getTrack(int position, T item) {
            return null;
        }

        protected Album getAlbum(int position, T item) {
            return null;
        }

        protected Image getImage(int position, T item) {
            return null;
        }

        protected Playlist getPlaylist(int position, T item) {
            return null;
        }

        protected List<Artist> getArtistList(int position, T item) {
            return null;
        }

        protected MenuDialogFragment.OnEventListener getOnEventListener() {
            return null;
        }

        protected boolean checkMissionStamp() {
            return false;
        }

        protected void onTrackMenuFavoriteStatusChanged(T item) {
        }

        protected boolean isSelectedItemAddToFirst() {
            return false;
        }

        protected void onSeparatorClick(int sectionId, T item) {
        }

        /**
         * NONE turns the cache download button into an analytics-only action.
         */
        protected ContainerType getContainerType() {
            return ContainerType.NONE;
        }

        protected void onOtherwiseClick(View view, int viewId, int position, T item, boolean isAbuse) {
        }

        protected void onConfirm() {
        }

        protected void onDelete() {
        }

        protected void onCancel() {
        }
    }

    //========================================================================================================
    // METHOD - HANDLER
    //========================================================================================================
    @Override
    public void onClick(View view) {
        // Rows tag their adapter position, while other views may tag the model directly; position
        // stays -1 in that case. When a position tag exists but no adapter is set, the item stays
        // null and the model tag is not checked.
        int viewId = view.getId();

        int position = -1;
        T item = null;
        Object positionObj = view.getTag(R.id.tag_position);
        if (positionObj instanceof Integer) {
            position = (int)positionObj;

            if (mRecyclerViewAdapter != null) {
                //noinspection unchecked
                item = (T)mRecyclerViewAdapter.getItem(position);
            }
        } else {
            Object itemObj = view.getTag(R.id.tag_model);
            if (itemObj instanceof BaseModel) {
                //noinspection unchecked
                item = (T)itemObj;
            }
        }

        dispatchClick(view, viewId, position, item);
    }

    /**
     * Opens the track menu on a long press, but only for the four track-style adapter items and
     * only while the adapter is in DISPLAY mode. Presses in edit mode, on separator rows or on
     * untagged views return false, which leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        AbstractAdapterItem<T> adapterItem = getAdapterItem();
        if (adapterItem instanceof TrackAdapterItem
                || adapterItem instanceof ListenedDisplayTrackAdapterItem
                || adapterItem instanceof FriendsActivityNowAdapterItem
                || adapterItem instanceof TrackSearchEndAdapterItem) {
            if (mRecyclerViewAdapter == null || mRecyclerViewAdapter.getViewMode() != ViewMode.DISPLAY) {
                return false;
            }
            Object positionObject = view.getTag(R.id.tag_position);
            if (positionObject instanceof Integer && mRecyclerViewAdapter != null) {
                int position = (int)positionObject;
                //noinspection unchecked,SuspiciousMethodCalls
                T item = (T)mRecyclerViewAdapter.getItem(position);
                if (item != null && !item.isSeparator) {
                    handleTrackMenu(position, item);
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Entry point for callers that already know the row and model, so the tag lookup is skipped.
     */
    public void onClick(View view, int position, T item) {
        int viewId = view.getId();
        dispatchClick(view, viewId, position, item);
    }

    /**
     * Abusive clicks are sent to dispatchAbuse before logging, the onDispatchClick hook and the
     * listener. Other clicks are matched against the prepared ids in the order below, so when two
     * handlers share an id the earlier branch wins; for example, an id equal to both mShuffleId
     * and mPlayAllId is handled as shuffle.
     */
    private void dispatchClick(View view, int viewId, int position, T item) {
        JavaUtils.beginTrace(getClass(), "dispatchClick");

        boolean isAbuse = EventUtils.isAbuseRequest();
        if (isAbuse) {
            dispatchAbuse(view, viewId, position, item);

            // Each exit path closes the trace opened above.
            JavaUtils.endTrace();
            return;
        }

        JavaUtils.log(TAG, "dispatchClick({0}) - fragment: {1}, view: {2}, position: {3}, item: {4}",
                IDENTITY_HASHCODE, mFragment == null ? -2 : JavaUtils.getIdentityHashCode(mFragment), view, position, item);

        // The subclass hook runs before the listener and before routing.
        onDispatchClick(view, viewId, position, item);

        // 리스너 있으면 콜백 준다.
        if (mOnClickEventListener != null) {
            mOnClickEventListener.onDispatchClick(view, viewId, position, isAbuse);
        }

        // Checked first so that views without an id never reach handlers whose id is still
        // View.NO_ID.
        if (viewId == View.NO_ID) { // ID 가 없는 뷰면 기본 핸들러
            handleDefault(view, viewId, position, item, false);
        } else if (viewId == mTrackMenuId) {    // 트랙 메뉴 id 랑 같냐
            handleTrackMenu(position, item);
        } else if (viewId == mToolbarMenuId) {  // 툴바 메뉴 id 랑 같냐
            handleToolbarMenu(position, item);
        } else if (viewId == mSelectItemId) {
            handleSelectItem(position, item);
        } else if (viewId == mSeparateItemId) {
            handleSeparateItem(view, item);
        } else if (viewId == mAlbumDetailId) {  // 앨범 디테일 선택하냐 ?
            handleAlbumDetail(view, viewId, position, item, false);
        } else if (viewId == mPopFragmentId) {
            handlePopFragment();
        } else if (viewId == mCacheDownloadId) { // 오프라인 캐시 다운로드 하냐 ?
            handleCacheDownload();
        } else if (viewId == mDisplayModeId) {  // 디스플레이 모드
            handleDisplayMode();
        } else if (viewId == mEditModeId) {     // 에딧 모드
            handleEditMode();
        } else if (viewId == mConfirmId) {      // 컨펌 하냐?
            handleConfirm();
        } else if (viewId == mDeleteId) {       // 딜리트 하냐?
            handleDelete();
        } else if (viewId == mCancelId) {       // 캔슬 하냐?
            handleCancel();
        } else if (viewId == mShuffleId) {      // 셔플 하냐?
            // Shuffle passes skipConfirm true, so playback starts without the confirm popup; play
            // all passes isPlayAll true and goes through the popup.
            handlePlay(false, true, mIsShuffleOfflinePlay, item, null, mShuffleEvent);
        } else if (viewId == mPlayAllId) {      // 플레이 올 하냐?
            handlePlay(true, false, mIsPlayAllOfflinePlay, item, null, mPlayAllEvent);
        } else if (viewId == mSelectAllId) {    // 전체 선택 하냐?
            handleSelectAll();
        } else {
            handleDefault(view, viewId, position, item, false);
        }

        JavaUtils.endTrace();
    }

    /**
     * Handles clicks flagged as abuse: views without an id and ids not in the list go to
     * onOtherwiseClick with isAbuse true, denied ids are dropped, and item selection and select
     * all still run normally.
     */
    private void dispatchAbuse(View view, int viewId, int position, T item) {
        JavaUtils.log(TAG, "dispatchAbuse({0}) - fragment: {1}, view: {2}, position: {3}, item: {4}",
                IDENTITY_HASHCODE, mFragment == null ? -2 : JavaUtils.getIdentityHashCode(mFragment), view, position, item);

        if (viewId == View.NO_ID) {
            handleDefault(view, viewId, position, item, true);
            return;
        }

        // Dropped silently: no hook, listener or fallback sees the click.
        if (mDenyAbuseViewIdMap.containsValue(viewId)) {
            return;
        }

        if (viewId == mSelectItemId) {
            handleSelectItem(position, item);
            return;
        }

        if (viewId == mSelectAllId) {
            handleSelectAll();
            return;
        }

        handleDefault(view, viewId, position, item, true);
    }

    /**
     * Empty hook called for each non-abusive click before routing.
     */
    protected void onDispatchClick(View view, int viewId, int position, T item) {
    }

    /**
     * Builds the per-track menu from whatever the subclass resolves for this row; album, image,
     * artists and playlist may each be null. The analytics event fires before the null checks, so
     * it is recorded even when no menu opens.
     */
    private void handleTrackMenu(int position, T item) {
        AnalysisManager.event(mTrackMenuEvent);

        if (mFragment == null) {
            return;
        }

        FragmentActivity activity = mFragment.getActivity();
        Track track = getTrack(position, item);
        if (track == null) {
            return;
        }

        // 앨범이나 트랙 이미지도 같이 있으면 준다.
        Album album = getAlbum(position, item);
        Image image = getImage(position, item);

        // 아티스트 정보도 있으면 그대로 준다.
        List<Artist> artistList = getArtistList(position, item);

        // 트랙이 어떤 플레이리스트에 포함되어 있을 때도 있으니 있으면 준다.
        Playlist playlist = getPlaylist(position, item);

        OnEventListener listener = getOnEventListener();

        AnalysisManager.ScreenName screenName = getScreenName();
        String label = (screenName == null) ? null : screenName.name; // just use screen name as label

        Builder builder = new Builder(activity, mListMetadata)
                .setTrack(track)
                .setAlbum(album)
                .setImage(image)
                .setArtistList(artistList)
                .setPlaylist(playlist)
                .setType(mTrackMenuType)
                .setOnEventListener(listener)
                .setAnalysisInfo(screenName, "v3_SongMenu", label);

        MenuDialogFragment menuDialogFragment = builder.create();
        // The callback captures item, so the subclass is told about the row the menu was opened
        // for.
        menuDialogFragment.setOnFavoriteStatusChaneListener(new OnFavoriteStatusChaneListener() {

            @Override
            public void onChangeFavoriteStatus() {
                onTrackMenuFavoriteStatusChanged(item);
            }

        });
        menuDialogFragment.show(activity);
    }

    /**
     * Null unless the fragment is an AbstractFragment; callers then pass a null label.
     */
    private AnalysisManager.ScreenName getScreenName() {
        if (mFragment instanceof AbstractFragment) {
            return ((AbstractFragment)mFragment).getScreenName();
        }
        return null;
    }

    /**
     * Starts from the prepared toolbar menu type and adds to it. An album adds its artists, its
     * image and the album cache mode. A playlist replaces the menu type based on its type and
     * owner, and adds share, thumbnails and the playlist cache mode. When both are present both
     * are applied, with the playlist's settings set after the album's.
     */
    private void handleToolbarMenu(int position, T item) {
        AnalysisManager.event(mToolbarMenuEvent);

        if (mFragment == null) {
            return;
        }

        FragmentActivity activity = mFragment.getActivity();
        Builder builder = new Builder(activity, mListMetadata)
                .setType(mToolbarMenuType);

        Playlist playlist = getPlaylist(position, item);

        // 앨범이 들어왔는 경우 아티스트도 붙여서 같이 준다.
        Album album = getAlbum(position, item);

        AbstractAdapterItem<T> adapterItem = getAdapterItem();
        // Null when there is no adapter item.
        List appendableTrackList = (adapterItem != null) ? adapterItem.getPlayList() : null;

        if (album != null) {
            List<Artist> artistList = album.artistList;
            if (artistList != null && !artistList.isEmpty()) {
                for (Artist artist : artistList) {
                    // Writes the album image into the artist objects themselves, so the change is
                    // visible to anything else that holds the same album.
                    if (artist != null && artist.image == null) { // 이미지가 없는 아티스트는 앨범의 이미지를 사용한다.
                        artist.image = album.image;
                    }
                }
            }

            builder.setAlbum(album);
            builder.setImage(album.image);
            builder.setArtistList(artistList);
            builder.setUserCacheDownload(MenuDialogFragment.UserCacheMode.ALBUM);
        }

        if (playlist != null) {  // 플레이 리스트 일 때
            Playlist.Type type = playlist.getType();
            OwnerType ownerType = playlist.getOwnerType();

            // Example: a WEEKLY_MIX or BGM_PLAYLIST playlist gets the mix menu whatever its owner;
            // a NORMAL playlist owned by MINE gets the my-playlist menu, and one owned by OFFICIAL
            // gets the general playlist menu. Any other type or owner goes to
            // JavaUtils.throwException with the value that did not match.
            switch (type) {
                case MIX_FOR_YOU:           // Mix
                case LIKE_ARTISTS_MIX:      // Mix
                case MEMORY_FOR_YOU:        // Mix
                case NEW_RELEASE_FOR_YOU:   // Mix
                case WEEKLY_MIX:            // Mix
                case BGM_PLAYLIST:          // Mix
                    builder.setType(MenuDialogFragment.MenuType.TYPE_WEEKLY_MIX);
                    break;

                case NORMAL:
                case THEME:
                case SPECIAL_FEATURED:
                    switch (ownerType) {
                        case MINE:
                            builder.setType(MenuDialogFragment.MenuType.TYPE_MY_PLAYLIST);
                            break;

                        case OFFICIAL:
                        case ARTIST:
                        case OTHER:
                            builder.setType(MenuDialogFragment.MenuType.TYPE_PLAYLIST);
                            break;

                        default:
                            JavaUtils.throwException("Unsupported type:", ownerType);
                            break;
                    }
                    break;

                default:
                    JavaUtils.throwException("unsupported type:", type);
                    break;
            }

            builder.setShare(playlist.shareable);
            builder.setPlaylist(playlist);
            builder.setImageList(playlist.thumbnailList);
            builder.setUserCacheDownload(UserCacheMode.PLAYLIST);
        }

        OnEventListener listener = getOnEventListener();

        builder.setOnEventListener(listener);
        builder.setAppendableTrackList(appendableTrackList);
        builder.setCheckMissionStamp(checkMissionStamp());

        AnalysisManager.ScreenName screenName = getScreenName();
        String label = (screenName == null) ? null : screenName.name; // just use screen name as label
        builder.setAnalysisInfo(screenName, mToolbarMenuCategory, label);
        MenuDialogFragment menuDialogFragment = builder.create();

        menuDialogFragment.show(activity);
    }

    /**
     * Toggles one row: flips the item's selected flag, refreshes the adapter, then adds the item
     * to the shared selection list or removes it. Returns without changes when the item has no
     * selectable wrapper or when checkSelectable refuses it.
     */
    private void handleSelectItem(int position, T item) {
        AbstractAdapterItem<T> adapterItem = getAdapterItem();
        SelectableItem selectableItem = adapterItem.getSelectableItem(item);
        if (selectableItem == null) {
            return;
        }

        if (!checkSelectable(item)) {
            return;
        }

        boolean select = !selectableItem.isSelected();
        selectableItem.setSelect(select, position);

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.notifyDataSetChanged();
        }

        SelectableItemContainerAccessible selectableItemContainerAccessible = mSelectableItemContainerAccessible;
        if (selectableItemContainerAccessible == null) {
            return;
        }

        ObservableList<SelectableItem> container = selectableItemContainerAccessible.getSelectableItemContainer();
        if (select) {
            // Front insertion puts the latest selection first when the subclass asks for it.
            if (isSelectedItemAddToFirst()) {
                container.add(0, selectableItem);
            } else {
                container.add(selectableItem);
            }
        } else {
            container.remove(selectableItem);
        }
    }

    /**
     * The view's position tag doubles as the section id; views without an Integer tag are ignored
     * and log no analytics.
     */
    private void handleSeparateItem(View view, T item) {
        Object positionObj = view.getTag(R.id.tag_position);
        if (!(positionObj instanceof Integer)) {
            return;
        }

        AnalysisManager.event(mSeparateItemEvent);

        int sectionId = (int)positionObj;
        onSeparatorClick(sectionId, item);
    }

    /**
     * Invisible items go to onOtherwiseClick instead of opening the album. The shown callers pass
     * isAbuse false, and an abusive call would stop before navigating. The album detail opens
     * under the fixed album screen name for analytics.
     */
    private void handleAlbumDetail(View view, int viewId, int position, T item, boolean isAbuse) {
        if (mFragment == null) {
            return;
        }

        if (item instanceof VisibleItem && ((VisibleItem)item).isVisible() == false) {
            onOtherwiseClick(view, viewId, position, item, isAbuse);
            return;
        }

        if (isAbuse) {
            return;
        }

        Album album = getAlbum(position, item);
        if (album == null) {
            return;
        }

        AlbumDetailFragment.startFragment(mFragment.getActivity(), album.id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
    }

    /**
     * Subclasses can take over back navigation by returning true from dispatchPopFragment;
     * otherwise the current stack entry is popped.
     */
    private void handlePopFragment() {
        if (mFragment == null) {
            return;
        }

        boolean result = dispatchPopFragment();
        if (result == false) { // 현재 스택을 Pop 한다.
            performPopFragment();
        }
    }

    /**
     * By default this hides the keyboard and returns false so the pop goes ahead; overrides that
     * return true stop it.
     */
    protected boolean dispatchPopFragment() {
        hideKeyboard();
        return false;
    }

    /**
     * Finds an object that can hide the keyboard: the current tab's controller for pager fragments
     * (checked first), the model view controller for other AbstractFragments, or else the fragment
     * itself. Nothing happens if none of them implements OnAction.
     */
    private void hideKeyboard() {
        InputMethodManagerHelper.OnAction onAction = null;

        if (mFragment instanceof AbstractPagerFragment) {
            AbstractPagerModelViewController modelViewController = (AbstractPagerModelViewController)((AbstractPagerFragment)mFragment).getModelViewController();
            if (modelViewController != null) {
                AbstractTabModelViewController tabModelViewController = modelViewController.getCurrentTabModelViewController();
                if (tabModelViewController instanceof InputMethodManagerHelper.OnAction) {
                    onAction = (InputMethodManagerHelper.OnAction)tabModelViewController;
                }
            }
        } else if (mFragment instanceof AbstractFragment) {
            AbstractModelViewController modelViewController = ((AbstractFragment)mFragment).getModelViewController();
            if (modelViewController instanceof InputMethodManagerHelper.OnAction) {
                onAction = (InputMethodManagerHelper.OnAction)modelViewController;
            }
        } else if (mFragment instanceof InputMethodManagerHelper.OnAction) {
            onAction = (InputMethodManagerHelper.OnAction)mFragment;
        }

        if (onAction != null) {
            onAction.hideKeyboard();
        }
    }

    /**
     * Goes through getFragment, so a subclass that overrides it decides whose activity is popped;
     * activities without StackableAccessible are left untouched.
     */
    private void performPopFragment() {
        Fragment fragment = getFragment();
        FragmentActivity activity = fragment == null ? null : fragment.getActivity();

        if (activity instanceof Stackable.StackableAccessible) {
            Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)activity;
            AppHelper.popStack(stackableAccessible, false);
        }
    }

    protected Fragment getFragment() {
        return mFragment;
    }

    /**
     * Saves the whole album or playlist offline, using the adapter item's play list as the tracks.
     * The analytics event fires first, even when the fragment or adapter item is missing. The
     * container itself comes from getAlbum or getPlaylist, called with position 0 and a null item.
     */
    private void handleCacheDownload() {
        AnalysisManager.event(mCacheDownloadCategory, "v3_SaveOffline");

        AbstractAdapterItem<T> adapterItem = getAdapterItem();
        if (mFragment == null || adapterItem == null) {
            return;
        }

        FragmentActivity activity = mFragment.getActivity();

        switch (getContainerType()) {
            case ALBUM:
                //noinspection unchecked
                OfflineHelper.downloadAlbum(activity, mFragment, false, getAlbum(0, null), (List)adapterItem.getPlayList(), mListMetadata,
                        null, true, DownloadAlertMessageType.SAVE, true, checkMissionStamp(), new MissionStampHelper.MissionStampListener() {
                            @Override
                            public void onSuccess() {
                                // After a successful mission stamp, passes the event on to the
                                // subclass listener.
                                handleMissionStampEvent();
                            }
                        });
                break;

            case PLAYLIST:
                //noinspection unchecked
                OfflineHelper.downloadPlaylist(activity, mFragment, false, getPlaylist(0, null), (List)adapterItem.getPlayList(), mListMetadata,
                        null, true, DownloadAlertMessageType.SAVE, true, checkMissionStamp(), new MissionStampHelper.MissionStampListener() {
                            @Override
                            public void onSuccess() {
                                handleMissionStampEvent();
                            }
                        });
                break;
        }
    }

    /**
     * EventType values are enum constants, so the success flag and event object are set on one
     * shared instance just before it is dispatched.
     */
    private void handleMissionStampEvent() {
        OnEventListener onEventListener = getOnEventListener();
        if (onEventListener == null) {
            return;
        }

        EventType eventType = EventType.MISSION_STAMP_EVENT;
        eventType.setSuccess(true);
        eventType.setEventObject(null);
        onEventListener.onEvent(eventType);
    }

    /**
     * Plays a list starting at baseItem's playIndex, or at 0 when there is no base item. The list
     * is the one passed in or, when that is null or empty, a copy of the adapter item's play list;
     * an empty result stops without playing. PlaybackHelper turns it into the playable tracks and
     * an index before the confirm step.
     */
    private void handlePlay(boolean isPlayAll, boolean skipConfirm, boolean isOfflinePlay, T baseItem, List<T> playlist, Event event) {
        if (mFragment == null) {
            return;
        }

        AnalysisManager.event(event);

        // 넘어온 목록이 없으면 어댑터 아이템의 재생 목록을 사용한다.
        List<T> items = getItems(playlist);

        if (items == null || items.size() == 0) {
            return;
        }

        // Example: a baseItem with playIndex 3 asks for playback from the fourth item; playback
        // later starts from the index PlaybackHelper stores in playableList.index.
        int baseIndex = (baseItem == null) ? 0 : baseItem.playIndex;
        PlayableTrackList playableList = PlaybackHelper.getPlayableTrackList(baseIndex, items);

        // 확인 팝업 없이 바로 재생한다.
        if (skipConfirm) {
            proceedPlay(isPlayAll, skipConfirm, isOfflinePlay, false, baseIndex, playableList);
        } else {
            // baseIndex is used on the playable list here, so it is bounds-checked, and a null
            // track is passed when it falls outside.
            Track baseTrack = (playableList.list.size() > baseIndex) ? playableList.list.get(baseIndex) : null;

            AnalysisManager.ScreenName screenName = getScreenName();
            // The popup receives two continuations that both start playback and differ only in the
            // launchedConfirmPopup flag: true for the first, false for the second.
            FreePlayManager.getInstance().launchConfirmPopup(mFragment.getActivity(), baseTrack, new Runnable() {
                @Override
                public void run() {
                    proceedPlay(isPlayAll, skipConfirm, isOfflinePlay, true, baseIndex, playableList);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    proceedPlay(isPlayAll, skipConfirm, isOfflinePlay, false, baseIndex, playableList);
                }
            }, (screenName != null) ? screenName.name : "");
        }
    }

    /**
     * Calls onPlay first so the all-deleted alert can appear, then starts playback from
     * playableList.index with the list metadata.
     */
    private void proceedPlay(boolean isPlayAll, boolean skipConfirm, boolean isOfflinePlay, boolean launchedConfirmPopup, int baseIndex, PlayableTrackList playableList) {
        onPlay(isPlayAll, skipConfirm, playableList);

        if (playableList != null) {
            int playableTrackIndex = playableList.index;
            JavaUtils.log(TAG, "handlePlay - baseIndex: {0}, playableTrackIndex: {1}", baseIndex, playableTrackIndex);
            PlaybackHelper.playlist(mListMetadata,
                    playableTrackIndex,
                    playableList.list,
                    skipConfirm,
                    true,
                    0,
                    isOfflinePlay, launchedConfirmPopup);
        }
    }

    /**
     * Shows an alert when nothing is playable: the list is null or empty, or every track is
     * deleted. For example, 4 tracks with 4 deleted raise the alert, while 4 tracks with 3 deleted
     * do not. The alert is skipped for play-all and skip-confirm requests, which covers both the
     * shuffle and play-all buttons. Overrides must call super to keep it.
     */
    protected void onPlay(boolean isPlayAll, boolean skipConfirm, @Nullable PlayableTrackList playlist) {
        // 재생 가능한 트랙이 없거나 모두 삭제된 트랙이면 알려준다.
        boolean showDimmedAlert = false;
        if (playlist == null || playlist.list == null || playlist.list.isEmpty()) {
            showDimmedAlert = true;
        } else {
            int itemCount = playlist.list.size();
            int dimmedCount = 0;
            for (Track track : playlist.list) {
                if (track.isDeleted()) {
                    ++dimmedCount;
                }
            }
            if (dimmedCount == itemCount) {
                showDimmedAlert = true;
            }
        }

        if (showDimmedAlert && !isPlayAll && !skipConfirm) {
            Fragment fragment = getFragment();
            FragmentActivity activity = (fragment == null) ? null : fragment.getActivity();
            AlertDialogHelper.showConfirmDialog(activity, ResourceHelper.getString(R.string.alert_title_all_dimmed),
                    ResourceHelper.getString(R.string.alert_message_all_dimmed), true, null);
        }
    }

    /**
     * Builds a new ArrayList from the adapter item's play list only when the given list is null or
     * empty; a non-empty list is returned as the same object. The result is an empty list, not
     * null, when neither source has items.
     */
    @Nullable
    private List<T> getItems(List<T> playlist) {
        if (playlist == null || playlist.isEmpty()) {
            playlist = new ArrayList<>();

            AbstractAdapterItem<T> adapterItem = getAdapterItem();
            if (adapterItem != null) {
                List<T> itemList = adapterItem.getPlayList();
                if (itemList != null) {
                    for (T item : itemList) {
                        playlist.add(item);
                    }
                }
            }
        }

        return playlist;
    }

    /**
     * Selects every selectable row unless all of them are already selected, in which case it
     * clears them all. Example: 5 selectable rows with 3 in the container selects the other 2,
     * while 5 in the container deselects all 5. Rows already in the target state are skipped, and
     * the container's backing list is edited directly, then notified once at the end.
     */
    private void handleSelectAll() {
        AbstractAdapterItem<T> adapterItem = getAdapterItem();
        if (adapterItem == null) {
            return;
        }

        List<T> itemList = adapterItem.getItemList();
        if (itemList == null) {
            return;
        }

        int itemCount = itemList.size();
        if (itemCount == 0) {
            return;
        }

        int selectableItemCount = adapterItem.getSelectableItemCount();
        if (selectableItemCount == 0) {
            return;
        }

        SelectableItemContainerAccessible selectableItemContainerAccessible = mSelectableItemContainerAccessible;
        if (selectableItemContainerAccessible == null) {
            return;
        }

        AnalysisManager.event(mSelectAllEvent);

        ObservableList<SelectableItem> container = selectableItemContainerAccessible.getSelectableItemContainer();

        // The direction is decided by the container size, not by the rows' own flags.
        final boolean select = !(container.size() == selectableItemCount);

        List<SelectableItem> containerList = container.getList();

        for (int i = 0; i < itemCount; ++i) {
            T item = itemList.get(i);
            SelectableItem selectableItem = adapterItem.getSelectableItem(item);
            if (selectableItem == null) {
                continue;
            }

            if (selectableItem.isSelected() == select) {
                continue;
            }

            // The loop index is passed as the position, matching the row order of getItemList.
            selectableItem.setSelect(select, i);

            if (select) {
                containerList.add(selectableItem);
            } else {
                containerList.remove(selectableItem);
            }
        }

        // The adapter is refreshed first, then the container's listeners.
        mRecyclerViewAdapter.notifyDataSetChanged();
        container.notifyDataSetChanged();
    }

    /**
     * Returns to normal display mode; does nothing without a Switchable.
     */
    private void handleDisplayMode() {
        if (mViewModeSwitchable == null) {
            return;
        }

        mViewModeSwitchable.performSwitchViewMode(ViewMode.DISPLAY);
    }

    /**
     * The analytics event fires even when no Switchable is set.
     */
    private void handleEditMode() {
        AnalysisManager.event(mEditModeEvent);

        if (mViewModeSwitchable == null) {
            return;
        }

        mViewModeSwitchable.performSwitchViewMode(ViewMode.EDIT);
    }

    /**
     * Confirm logs its analytics event first; delete and cancel go straight to the subclass.
     */
    private void handleConfirm() {
        AnalysisManager.event(mConfirmEvent);

        onConfirm();
    }

    private void handleDelete() {
        onDelete();
    }

    private void handleCancel() {
        onCancel();
    }

    private void handleDefault(View view, int viewId, int position, T item, boolean isAbuse) {
        onOtherwiseClick(view, viewId, position, item, isAbuse);
    }

    /**
     * Runs the play path without a button; isPlayAll is false, so the all-deleted alert can appear
     * when skipConfirm is false too.
     */
    public void requestPlay(boolean skipConfirm, boolean isOfflinePlay, T baseItem, List<T> playlist, Event event) {
        handlePlay(false, skipConfirm, isOfflinePlay, baseItem, playlist, event);
    }

    public void requestPlay(boolean isPlayAll, boolean skipConfirm, boolean isOfflinePlay, T baseItem, List<T> playlist, Event event) {
        handlePlay(isPlayAll, skipConfirm, isOfflinePlay, baseItem, playlist, event);
    }

    /**
     * Same as tapping the select all button, including its analytics event.
     */
    public void requestSelectAll() {
        handleSelectAll();
    }

    public void requestDisplayMode() {
        handleDisplayMode();
    }

    public void requestEditMode() {
        handleEditMode();
    }

    public void requestConfirm() {
        handleConfirm();
    }

    public void requestDelete() {
        handleDelete();
    }

    public void requestCancel() {
        handleCancel();
    }

    /**
     * Runs the toggle without the abuse check that a click would get.
     */
    public void requestSelectItem(int position, T item) {
        handleSelectItem(position, item);
    }

    public void requestPopFragment() {
        handlePopFragment();
    }
}
