/*
 * Shows the music files stored on the device as one tab, grouped by track, artist or album and
 * sorted by an order type. Both choices are read from SettingsManager when the object is built and
 * saved back whenever the user picks a new one. Each group type maps to a LocalMusicTabPolicy in
 * dataProviders, and getDataProvider picks one by the current groupType; the request controller,
 * item lookups, item clicks and fast scroll all ask that policy, so changing groupType reroutes
 * every step without rebuilding anything. A request builds its query from the policy's content
 * type, columns and order, and the success callback hands the response to the policy, which fills
 * mDataHolder. Two adapter items read that holder: a playback header, shown only when grouped by
 * track, and the item list. READ_EXTERNAL_STORAGE gates loading, and request code 100 links the
 * permission prompt to its result.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.fastscroll.FastScrollRecyclerView;
import com.linecorp.linemusic.android.app.fastscroll.FastScrollStateChangeListener;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaybackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.LocalMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.OrderDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PermissionHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MusicItemAdapterItem;
import unnamed.LocalMusicTabPolicy;

/**
 * Responses are typed as Object and passed through untouched, because only the current policy
 * knows their shape.
 */
public class MyMusicLocalMusicTabModelViewController extends AbstractTabModelViewController<Object> {

    /**
     * Built lazily in inflateObject, so it stays null until the info bar is inflated;
     * notifyInfoBarDataSetChanged skips it while null, and getLayers returns an array holding
     * null.
     */
    private InfoBarLayout infoBarLayout;

    /**
     * Set in instantiateRecyclerViewAdapter and returned by clickEventController.getAdapterItem,
     * which gives null before the adapter exists.
     */
    private MusicItemAdapterItem adapterItem;

    /**
     * Filled in onCreate and cleared in onDestroy, so getDataProvider returns null outside that
     * window.
     */
    private final Map<LocalMusicGroupType, LocalMusicTabPolicy> dataProviders = new HashMap<>();

    private LocalMusicGroupType groupType = LocalMusicGroupType.typeOf(SettingsManager.getLocalMusicGroupType());

    private LocalMusicOrderType orderType = LocalMusicOrderType.typeOf(SettingsManager.getLocalMusicOrderType());

    /**
     * Recomputes the visible list from mDataHolder through ModelHelper on every call, so it always
     * reflects the latest load or clear.
     */
    private final AbstractAdapterItem.AdapterDataHolder<BaseModel> modelDataHolder = new SimpleAdapterDataHolder<BaseModel>() {

        @Nullable
        @Override
        public List<BaseModel> getDisplayList() {
            return ModelHelper.getDisplayList(mDataHolder);
        }
    };

    private AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {

        // Single playback header item, titled after the first non-separator track
        final List<Track> singletonTracks = Collections.singletonList(new Track(true));

        @Nullable
        @Override
        public List<Track> getDisplayList() {
            // Only the TRACK grouping shows the playback header; any other grouping returns null,
            // so no header row is produced.
            switch (groupType) {
                case TRACK:
                    List<BaseModel> list = modelDataHolder.getList();
                    // With nothing loaded, the header is hidden rather than shown with a stale
                    // title.
                    if (list == null || list.isEmpty()) {
                        return null;
                    }

                    // Separators are skipped; if every model is a separator, firstModel stays
                    // null, the instanceof test fails, and the header keeps whatever title it had
                    // before.
                    BaseModel firstModel = null;
                    for (BaseModel model : list) {
                        if (model.isSeparator == false) {
                            firstModel = model;
                            break;
                        }
                    }

                    if (firstModel instanceof Track) {
                        Track firstTrack = (Track) firstModel;
                        // The one shared Track is mutated in place, so the title persists across
                        // calls; for [separator, track "Apple", track "Bee"], the header title
                        // becomes "Apple".
                        singletonTracks.get(0).title = firstTrack.title;
                    }

                    return singletonTracks;
                default:
                    return null;
            }
        }
    };

    /**
     * Track, album and image lookups are resolved by the current group's policy at call time, so
     * one controller serves all three groupings.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<BaseModel> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {

        @Override
        public Track getTrack(int position, BaseModel model) {
            return getDataProvider().getTrack(model);
        }

        @Override
        public Album getAlbum(int position, BaseModel model) {
            return getDataProvider().getAlbum(model);
        }

        @Override
        public Image getImage(int position, BaseModel model) {
            return getDataProvider().getImage(model);
        }

        @Override
        public AbstractAdapterItem<BaseModel> getAdapterItem() {
            return adapterItem;
        }

        @Override
        public void onOtherwiseClick(View viewMain, int viewId, int position, BaseModel model, boolean isAbuse) {
            // Control ids (the empty view button and the two info bar fields) do nothing for a
            // repeated tap, so a quick second tap does not open dialogs or permission prompts
            // again. All other ids go to the current group's policy along with the isAbuse flag.
            super.onOtherwiseClick(viewMain, viewId, position, model, isAbuse);

            switch (viewId) {
                case R.id.empty_button:
                    if (isAbuse)
                        return;

                    // Request code 100 is the same code that onRequestPermissionsResult checks to
                    // recognise this prompt's result.
                    PermissionHelper.requestPermission(mFragment, Manifest.permission.READ_EXTERNAL_STORAGE, 100);
                    return;

                case R.id.infobar_left_info:
                    if (isAbuse)
                        return;

                    showGroupTypeDialog();
                    return;

                case R.id.infobar_right_extra_info:
                    if (isAbuse)
                        return;

                    showOrderTypeDialog();
                    return;

                default:
                    // The policy receives both this controller and the outer view controller, so
                    // it can start playback or navigation for the tapped model.
                    getDataProvider().onItemClick(mFragment, MyMusicLocalMusicTabModelViewController.this, this, getViewMode(), model, position, isAbuse);
                    return;
            }
        }

        // Labels are listed in values() order, and the chosen index is mapped back with
        // LocalMusicGroupType.indexOf in groupTypeClickListener, so the preselected position must
        // line up with that same order.
        private void showGroupTypeDialog() {
            LocalMusicGroupType[] types = LocalMusicGroupType.values();
            int arraySize = types.length;
            int[] stringResIds = new int[arraySize];

            for (int i = 0; i < arraySize; i++) {
                stringResIds[i] = types[i].labelResId;
            }

            OrderDialogFragment dialogFragment = new OrderDialogFragment.Builder()
                .setOrderItemClickListener(groupTypeClickListener)
                .setTitle(R.string.ordering)
                .setItem(stringResIds)
                .setDefaultPosition(groupType.position)
                .create();

            // getActivity is null once the fragment is detached; in that case the dialog is built
            // but never shown.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                dialogFragment.show(activity);
            }
        }

        // Mirrors showGroupTypeDialog for sort orders; its selection is handled by
        // orderTypeClickListener.
        private void showOrderTypeDialog() {
            LocalMusicOrderType[] types = LocalMusicOrderType.values();
            int arraySize = types.length;
            int[] stringResIds = new int[arraySize];

            for (int i = 0; i < arraySize; i++) {
                stringResIds[i] = types[i].stringResId;
            }

            OrderDialogFragment dialogFragment = new OrderDialogFragment.Builder()
                .setOrderItemClickListener(orderTypeClickListener)
                .setTitle(R.string.ordering)
                .setItem(stringResIds)
                .setDefaultPosition(orderType.position)
                .create();

            FragmentActivity activity = getActivity();
            if (activity != null) {
                dialogFragment.show(activity);
            }
        }
    };

    /**
     * Picking the group that is already active returns early, so no clearing, saving or reload
     * happens.
     */
    private final OrderDialogFragment.OnOrderItemClickListener groupTypeClickListener = new OrderDialogFragment.OnOrderItemClickListener() {

        @Override
        public void onItemClick(int position) {
            LocalMusicGroupType newGroupType = LocalMusicGroupType.indexOf(position);
            if (newGroupType == groupType) {
                return;
            }

            // The list is emptied and redrawn before groupType changes, so old rows are not left
            // on screen while the new grouping loads.
            clearDisplayData();
            groupType = newGroupType;

            // Persisted so that the field initializer restores this grouping the next time the
            // controller is created.
            SettingsManager.setLocalMusicGroupType(newGroupType.type);

            switch (newGroupType) {
                default:
                    trackScreenName();
                    notifyInfoBarDataSetChanged();
                    // Passing true clears existing data before the request, and getDataProvider
                    // now returns the new group's policy for every part of the query.
                    requestApi(true);
                    break;
            }
        }
    };

    /**
     * Same steps as groupTypeClickListener; the new order reaches the query only through the
     * policy's getOrderType.
     */
    private final OrderDialogFragment.OnOrderItemClickListener orderTypeClickListener = new OrderDialogFragment.OnOrderItemClickListener() {

        @Override
        public void onItemClick(int position) {
            LocalMusicOrderType newOrderType = LocalMusicOrderType.indexOf(position);
            if (newOrderType == orderType) {
                return;
            }

            clearDisplayData();
            orderType = newOrderType;

            SettingsManager.setLocalMusicOrderType(newOrderType.type);

            trackScreenName();
            notifyInfoBarDataSetChanged();
            requestApi(true);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Policies must exist before any request or click, because every delegate calls
        // getDataProvider.
        initDataProviders();
    }

    /**
     * Registers one fresh policy for each of TRACK, ARTIST and ALBUM; a group type with no entry
     * here would make getDataProvider return null.
     */
    private void initDataProviders() {
        this.dataProviders.clear();
        this.dataProviders.put(LocalMusicGroupType.TRACK, new LocalMusicTabPolicy.LocalTrackPolicy());
        this.dataProviders.put(LocalMusicGroupType.ARTIST, new LocalMusicTabPolicy.LocalArtistPolicy());
        this.dataProviders.put(LocalMusicGroupType.ALBUM, new LocalMusicTabPolicy.LocalAlbumPolicy());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this point getDataProvider returns null, so no request or click should reach a
        // delegate.
        this.dataProviders.clear();
    }

    @Nullable
    @Override
    public RequestController<Object> onCreateRequestController(@NonNull DataHolder<Object> dataHolder) {
        // Every query part is read from getDataProvider when the request runs, so a request issued
        // right after a group change already uses the new policy.
        return new LocalMusicRequestController<Object>(dataHolder) {

            @NonNull
            @Override
            public Fragment getFragment() {
                return mFragment;
            }

            @NonNull
            @Override
            public ContentType getContentType(boolean clearBeforeRequest) {
                return getDataProvider().getContentType(clearBeforeRequest);
            }

            @Override
            public String[] getParameters(boolean clearBeforeRequest, @NonNull ContentType contentType) {
                return getDataProvider().getColumns(clearBeforeRequest, contentType);
            }

            @Nullable
            @Override
            public OrderType getOrderType(boolean clearBeforeRequest, @NonNull ContentType contentType) {
                // The policy gets both groupType and orderType and decides the actual sort, which
                // may ignore orderType for some groupings.
                return getDataProvider().getOrderType(clearBeforeRequest, contentType, groupType, orderType);
            }

            @Nullable
            @Override
            public RequestCallback<Object> instantiateRequestCallback(@NonNull DataHolder<Object> dataHolder) {
                return new DefaultRequestCallback() {

                    @Override
                    public void onPrepared(boolean clearBeforeRequest) {
                        super.onPrepared(clearBeforeRequest);

                        // Fast scroll is switched off while loading and switched back on in
                        // dispatchOnSuccess.
                        setupFastScroll(false, orderType);
                    }

                    @Override
                    public void dispatchAtSuccess(boolean clearBeforeRequest, @Nullable Object response) {
                        super.dispatchAtSuccess(clearBeforeRequest, response);

                        // Runs after the base success handling; the policy turns the raw response
                        // into models inside mDataHolder for the current grouping and order.
                        getDataProvider().onDataLoaded(clearBeforeRequest, response, mDataHolder, mFragment, groupType, orderType);
                    }

                    @Override
                    public void dispatchOnSuccess(boolean clearBeforeRequest, @Nullable Object response) {
                        super.dispatchOnSuccess(clearBeforeRequest, response);

                        setupFastScroll(true, orderType);
                    }

                    @Override
                    public void dispatchOnFail(boolean clearBeforeRequest, @NonNull Exception exception) {
                        super.dispatchOnFail(clearBeforeRequest, exception);

                        // The policy decides how a load failure is shown.
                        getDataProvider().onLoadError(clearBeforeRequest, exception, mFragment);
                    }
                };
            }
        };
    }

    /**
     * Looked up by the current groupType on every call rather than cached, so a group change takes
     * effect immediately.
     */
    private LocalMusicTabPolicy getDataProvider() {
        return this.dataProviders.get(groupType);
    }

    /**
     * If the layout's list is not a FastScrollRecyclerView, nothing happens. The index bubble is
     * shown only when the policy supports the given order, and the scrollbar is hidden exactly
     * when fast scroll is enabled.
     */
    private void setupFastScroll(boolean enable, LocalMusicOrderType orderType) {
        if (mRecyclerView instanceof FastScrollRecyclerView) {
            FastScrollRecyclerView fastScrollRecyclerView = (FastScrollRecyclerView) mRecyclerView;
            fastScrollRecyclerView.setFastScrollEnabled(enable);
            fastScrollRecyclerView.setBubbleEnabled(getDataProvider().supportsOrder(orderType));
            fastScrollRecyclerView.setHideScrollbar(enable);
            fastScrollRecyclerView.addOnFastScrollStateChangeListener(fastScrollListener);
        }
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View initView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // This layout provides the fast scroll list that setupFastScroll and onDestroyView cast
        // mRecyclerView to.
        return inflater.inflate(R.layout.v3_layerview_fast_sroll_list_layout, parent, false);
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the listener added in setupFastScroll, so the destroyed view no longer sends
        // indexing events.
        if (mRecyclerView instanceof FastScrollRecyclerView) {
            ((FastScrollRecyclerView) mRecyclerView).removeOnFastScrollStateChangeListener(fastScrollListener);
        }
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The header item comes first, so it sits above the list; both items share
        // clickEventController, so header and row taps go through the same handler.
        this.adapterItem = new MusicItemAdapterItem(mFragment, modelDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
            new PlaybackAdapterItem(mFragment, trackDataHolder, clickEventController), this.adapterItem
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View view, @Nullable Object parent) {
        // Only the INFOBAR type with a non-null parent yields a view; every other case returns
        // null.
        if (parent == null) {
            return null;
        }

        switch (type) {
            case INFOBAR:
                if (this.infoBarLayout == null) {
                    this.infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.GROUP_SORT);
                    // Info bar taps go to clickEventController, where the left info and right
                    // extra info ids open the group and order dialogs.
                    this.infoBarLayout.applyOnClickListener(clickEventController);
                }

                return this.infoBarLayout;

            default:
                return null;
        }
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);

        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
        clickEventController.prepareSeparateItemEvent(R.id.separate_layout, null);
        // Event names are computed from orderType at bind time, so a later change of order does
        // not update them, and they are null if orderType is neither RECENTLY nor DICTIONARY.
        clickEventController.prepareTrackMenuEvent(R.id.item_menu_btn, MenuDialogFragment.MenuType.TYPE_TRACK_LOCAL,
            new AnalysisManager.Event(getScreenEventName(), "v3_SongMenu"));
        clickEventController.prepareShuffleEvent(R.id.shuffle_btn, true,
            new AnalysisManager.Event(getScreenEventName(), "v3_Shuffle"));
        clickEventController.preparePlayAllEvent(R.id.playback_btn, true, null);
    }

    @Override
    public void showEmptyView() {
        // Without storage permission, a permission variant of the empty view is shown; its clicks
        // go to clickEventController, where empty_button asks for the permission.
        ResultViewHelper.ViewType viewType = hasStoragePermission() ?
            ResultViewHelper.ViewType.EMPTY_LOCAL_MUSIC :
            ResultViewHelper.ViewType.EMPTY_LOCAL_MUSIC_PERMISSION;
        LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, viewType, clickEventController);
        setEmptyView(emptyView);
    }

    @Override
    public void notifyInfoBarDataSetChanged() {
        super.notifyInfoBarDataSetChanged();

        if (this.infoBarLayout != null) {
            this.infoBarLayout.setInfo(ResourceHelper.getString(groupType.labelResId));
            this.infoBarLayout.setRightExtraInfo(getRightExtraInfo(), 0);
            // The second flag is true only in the track grouping.
            this.infoBarLayout.switchEnableAndVisibility(true, isTrackGroup());
        }
    }

    /**
     * Only the track grouping shows the chosen order; artist and album always show the DICTIONARY
     * label, so an ALBUM grouping with orderType RECENTLY still reads as dictionary order.
     */
    private String getRightExtraInfo() {
        switch (this.groupType) {
            case TRACK:
                return ResourceHelper.getString(this.orderType.stringResId);

            case ARTIST:
            case ALBUM:
                return ResourceHelper.getString(LocalMusicOrderType.DICTIONARY.stringResId);

            default:
                return null;
        }
    }

    private boolean isTrackGroup() {
        return (LocalMusicGroupType.TRACK == this.groupType);
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // Holds null if the info bar has not been inflated yet.
        return new View[]{
            this.infoBarLayout
        };
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        AnalysisManager.event("v3_LocalMusic", "v3_SongsTab");

        // Without permission no request runs, because shouldRequestApiOnPageSelected returns
        // false, so the empty view is shown directly instead.
        if (hasStoragePermission() == false) {
            showEmptyView();
        }
    }

    @Override
    public boolean shouldRequestApiOnPageSelected() {
        return hasStoragePermission();
    }

    /**
     * Clears the loaded models and redraws the list at once, so both data holders report empty.
     */
    private void clearDisplayData() {
        ModelHelper.clearDataHolder(mDataHolder);
        notifyAdapterDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for request code 100 are handled here: GRANTED reloads with a clear,
        // BLOCKED offers the app settings screen, and any other result does nothing.
        PermissionHelper.PermissionType permissionType = PermissionHelper.getPermissionType(mFragment, 100, requestCode, permissions, grantResults);
        if (permissionType == PermissionHelper.PermissionType.GRANTED) {
            requestApi(true);
        } else if (permissionType == PermissionHelper.PermissionType.BLOCKED) {
            String message = ResourceHelper.getString(R.string.popup_local_permission_check);
            final FragmentActivity activity = getActivity();
            AlertDialogHelper.showChoiceDialog(activity, new AlertDialogHelper.OnDialogButtonClickListener() {
                @Override
                public boolean onClickPositive(@NonNull DialogInterface dialog) {
                    // Opens the system details screen for this app's package, where the user can
                    // grant the blocked permission by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", AppUtils.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return false;
                }

                @Override
                public boolean onClickNegative(@NonNull DialogInterface dialog) {
                    return false;
                }

            }, R.string.button_device_setting, R.string.cancel, null, message);
        }
    }

    private boolean hasStoragePermission() {
        return PermissionHelper.isPermissionGranted(mFragment, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Screen names are sent only for RECENTLY and DICTIONARY; any other order sends nothing.
     */
    private void trackScreenName() {
        if (this.orderType == LocalMusicOrderType.RECENTLY) {
            AnalysisManager.screenName("v3_My_Local_Songs_SortBy_RecentlyAdded");
        } else if (this.orderType == LocalMusicOrderType.DICTIONARY) {
            AnalysisManager.screenName("v3_My_Local_Songs_SortBy_Dictionary");
        }
    }

    /**
     * Returns the same names as trackScreenName, or null for any other order.
     */
    private String getScreenEventName() {
        if (this.orderType == LocalMusicOrderType.RECENTLY) {
            return "v3_My_Local_Songs_SortBy_RecentlyAdded";
        } else if (this.orderType == LocalMusicOrderType.DICTIONARY) {
            return "v3_My_Local_Songs_SortBy_Dictionary";
        }

        return null;
    }

    private final FastScrollStateChangeListener fastScrollListener = new FastScrollStateChangeListener() {

        @Override
        public void onFastScrollStart() {

        }

        @Override
        public void onFastScrollStop() {
            // Logged when a fast scroll drag ends, using the screen name of the current order.
            AnalysisManager.event(getScreenEventName(), "v3_Indexing");
        }
    };
}
