/*
 * Drives a screen where the user picks artists, genre by genre, up to a server-given maximum,
 * shown in a two-column grid. The first GET_MY_TASTE_SELECTABLE response fills the selection
 * container with the manually selected artists and records the first genre. Choosing a genre in
 * the category layer fetches that genre's artists and marks the ones already in the container. One
 * click controller opens and closes the genre layer, closes the screen and selects artists within
 * the limit, while an observer on the container keeps the confirm button's text and enabled state
 * current. On confirm, direct-add mode sends the selected ids as a taste update; otherwise the
 * artists go to the edit pager screen beneath this one.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.common.CategoryListView;
import com.linecorp.linemusic.android.contents.view.decorator.MyTasteCategoryDecoratorLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.MyTasteHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnCancelListener;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;
import com.linecorp.linemusic.android.model.mytaste.MyTasteGenre;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSelectable;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSelectableResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ModelViewController for adding my taste artists
 */
public class MyTasteArtistAddModelViewController extends AbstractModelViewController<MyTasteSelectableResponse> {
    /**
     * Set once applySelectableResponse has filled the container with the manual list, so later
     * responses from genre switches only read the current selection instead of adding that list
     * again.
     */
    private boolean initialized = false;
    /*
     * 이 값이 TRUE 이면, MY TASTE의 신규 등록 과정을 나타낸다.
     * MY TASTE 신규 등록의 경우 아티스트 목록을 선택하고 완료 시점에서 API가 호출되서 MY TASTE가 갱신된다.
     *
     * 이 값이 FALSE 이면, MY TASTE의 수정 과정을 나타낸다.
     * MY TASTE 수정의 경우 아티스트 목록을 선택하고 완료 시점에서 이전 화면에 선택된 아이템을 전달한다.
     * (이전 화면은 EDIT PAGER를 의미함)
     */
    private boolean isDirectlyAdd = false;

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        // Defaults to false when the key is absent, so the screen runs in the edit flow unless the
        // caller sets the flag.
        isDirectlyAdd = bundle.getBoolean("isDirectlyAdd", false);

        // 수동으로 선택된 아티스트가 전달된 경우 선택 아티스트로 채운다.
        mManuallySelectedArtists = bundle.getParcelableArrayList("artistListByManualSelected");
    }

    @Override
    public void onStart() {
        super.onStart();

        ObservableList<SelectableItem> selectableList = getSelectableItemContainer();
        // Registered in onStart and removed in onStop, so the confirm button updates only while
        // the screen is started.
        selectableList.registerObserver(mSelectionObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        ObservableList<SelectableItem> selectableList = getSelectableItemContainer();
        selectableList.unregisterObserver(mSelectionObserver);
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // Consumes the back key only while the genre layer is open; otherwise it returns false and
        // normal back handling follows.
        return mBackKeyListener;
    }

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return mClickEventController;
    }

    @Nullable
    @Override
    public RequestController<MyTasteSelectableResponse> onCreateRequestController(@NonNull DataHolder<MyTasteSelectableResponse> holder) {
        // Request controller for the first load; getApiParam ignores the reload flag and always
        // requests GET_MY_TASTE_SELECTABLE.
        return new ApiRequestController<MyTasteSelectableResponse>(holder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean reload) {
                        return ApiRaw.GET_MY_TASTE_SELECTABLE;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<MyTasteSelectableResponse> instantiateRequestCallback(@NonNull DataHolder<MyTasteSelectableResponse> holder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable MyTasteSelectableResponse newObject) {
                        // Delegates to handleResponse, which runs the default success handling and
                        // then adds the genre, selection and toolbar updates.
                        handleResponse(entireLoad, newObject);
                    }

                    public void handleResponse(boolean entireLoad, @Nullable MyTasteSelectableResponse response) {
                        // The default success handling runs first; everything below builds on the
                        // same response object.
                        super.dispatchOnSuccess(entireLoad, response);

                        // 지니고있는 장르가 있는 경우 가장 처음 지니고 있는 장르의 아이디를 SELECTED GENRE ID로 갱신한다.
                        if (response != null && response.result != null) {
                            MyTasteSelectable result = response.result;
                            if (result != null) {
                                List<MyTasteGenre> genreList = result.genres;
                                if (genreList != null && !genreList.isEmpty()) {
                                    // The first genre's id becomes mSelectedGenreId, so picking
                                    // that genre again in the layer returns early in selectGenre
                                    // without a new request.
                                    mSelectedGenreId = genreList.get(0).id;
                                }
                            }
                        }

                        // ObservableList에 Select된 Artist를 Preset 한다.
                        applySelectableResponse(response);

                        // 툴바 타이틀에 장르 레이어 열기 아이콘을 표시한다.
                        if (mToolbarLayout != null) {
                            // The line colour replaces the transparent one set when the toolbar
                            // was built, and the open-layer icon is placed to the right of the
                            // title once data exists.
                            mToolbarLayout.setLineColor(ResourceHelper.getColor(R.color.v3_com03));

                            TextView title = (TextView) mToolbarLayout.getView(Toolbar.Target.TITLE);
                            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bt_mytaste_openlayer, 0);
                            title.setCompoundDrawablePadding(ResourceHelper.getDimen(R.dimen.v3_my_taste_artist_category_drawable_padding));
                        }
                    }
                };
            }
        };
    }

    /**
     * Syncs selection between the container and the artists in a response. On the first call it
     * adds the manual list, preferring the bundle list over the response's
     * artistIdsByManualSelected and skipping repeated ids. On later calls it collects the ids
     * already in the container. Each artist in result.artists is then marked selected only if its
     * id is in that list; for example, with ids a and b in the container and a response listing a
     * and c, a is selected and c is not.
     */
    private void applySelectableResponse(MyTasteSelectableResponse response) {
        // A null response or result leaves both the container and the initialized flag unchanged.
        if (response == null) {
            return;
        }
        MyTasteSelectable result = response.result;
        if (result == null) {
            return;
        }

        // 최초 호출 시, 수동 선택된 Artist를 ObservableList에 Preset 한다.

        ObservableList<SelectableItem> selectableList = getSelectableItemContainer();
        List<String> addedList = new ArrayList<>();

        if (initialized) {
            // 이미 선택되어 있는 아티스트의 아이디를 수집한다.
            for (SelectableItem item: selectableList.getList()) {
                if (item instanceof MyTasteArtist) {
                    addedList.add(((MyTasteArtist) item).id);
                }
            }

        } else {

            List<MyTasteArtist> artistList;
            // A non-null bundle list wins even when empty; in that case nothing is added, but
            // initialized is still set.
            if (mManuallySelectedArtists != null) {
                artistList = mManuallySelectedArtists;
            } else {
                artistList = result.artistIdsByManualSelected;
            }

            if (artistList != null && !artistList.isEmpty()) {
                for (MyTasteArtist artist : artistList) {

                    String artistId = artist.id;
                    // An id that appears twice in the manual list is added to the container once.
                    if (!addedList.contains(artistId)) {
                        selectableList.add(artist);
                        addedList.add(artistId);
                    }
                }
            }

            // Set even when nothing was added, so the manual list is applied at most once per
            // controller.
            initialized = true;
        }

        // Preset 된 Artist 정보가 addedList 안에 있는 경우 Select를 해준다.
        MoreList moreList = result.artists;
        if (moreList != null && moreList.size() > 0) {
            for (Object listItem : moreList.itemList) {
                // The cast expects every item in the MoreList to be a MyTasteArtist.
                MyTasteArtist artist = (MyTasteArtist) listItem;
                // Passing false also clears the selected flag on artists whose ids are not in the
                // container.
                artist.setSelect(addedList.contains(artist.id));
            }
        }
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> controller) {
        super.onBindBasicClickEventController(controller);
        // Connects the controller to the selection container and binds R.id.confirm_btn, whose
        // press reaches onConfirm in the click controller.
        controller.prepareSelectableItemContainerAccessible(this);
        controller.prepareConfirmEvent(R.id.confirm_btn, null);
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View convertView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        mAdapterItem = new MyTasteArtistAdapterItem(mFragment, mAdapterDataHolder, mClickEventController);
        // A single adapter item type; its rows come from mAdapterDataHolder and its clicks go to
        // mClickEventController.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                mAdapterItem}, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Two columns, matching the two-per-row viewType assignment in getDisplayList.
        return new GridLayoutManager(context, 2);
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View view, @Nullable MyTasteSelectableResponse response) {
        // The toolbar and decorator are each built once, on first request, and the same instances
        // are returned afterwards.
        switch (inflateType) {
            case TOOLBAR: {
                if (mToolbarLayout == null) {
                    mToolbarLayout = new GeneralToolbarLayout(mContext);
                    // The line stays transparent until the first response sets a visible colour.
                    mToolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE);

                    // change line color
                    mToolbarLayout.setLineColor(Color.TRANSPARENT);

                    // change title width to wrap_content
                    TextView title = (TextView) mToolbarLayout.getView(Toolbar.Target.TITLE);
                    // A wrap-content title keeps the tap area and the right-hand layer icon next
                    // to the text.
                    ViewUtils.setSize(title, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Title taps reach handleClick under R.id.toolbar_title, which opens or closes
                    // the genre layer.
                    EventUtils.setClickListener(title, mClickEventController);

                    // The close button reaches handleClick as R.id.toolbar_right_image_btn, which
                    // calls exitScreen.
                    ToolbarHelper.setImageResource(mToolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, mClickEventController);
                }
                return mToolbarLayout;
            }
            case DECORATOR: {
                if (mDecoratorLayout == null) {
                    mDecoratorLayout = new MyTasteCategoryDecoratorLayout(mContext);
                    // Taps on the decorator's category text reach handleClick as
                    // R.id.category_text.
                    mDecoratorLayout.applyOnClickListener(mClickEventController);
                }
                return mDecoratorLayout;
            }
        }
        // Types other than TOOLBAR and DECORATOR produce no object.
        return null;
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View rootView) {
        super.onBindLayout(context, rootView);
        // Starts in CONFIRM mode so the bottom bar with the confirm button is present; the
        // selection observer does nothing in DISPLAY mode.
        performSwitchViewMode(ViewMode.CONFIRM);

        if (mConfirmModeBottombarLayout != null) {
            // Initial text without a count; the observer replaces it with the count text on the
            // first selection change.
            mConfirmModeBottombarLayout.confirm.setText(ResourceHelper.getString(R.string.button_mytaste_select_artist_done));
        }
    }

    @Override
    protected void prepareInflateObject(@NonNull View rootView, boolean inflateToolbar, boolean inflateDecorator, boolean inflateLayer, MyTasteSelectableResponse model) {
        super.prepareInflateObject(rootView, inflateToolbar, inflateDecorator, inflateLayer, model);
        // The whole toolbar is clickable; handleClick matches v against mToolbarLayout to scroll
        // the list back to the top.
        EventUtils.setClickListener(mToolbarLayout, mClickEventController);
    }

    @Override
    @NonNull
    public View[] getLayers(@NonNull Context context) {
        // The decorator is the only layer view.
        return new View[]{mDecoratorLayout};
    }

    @Override
    public void notifyDecoratorDataSetChanged() {
        super.notifyDecoratorDataSetChanged();

        if (mDecoratorLayout == null) {
            return;
        }

        // The description stays unchanged until a result with constraints is loaded.
        MyTasteSelectable myTasteSelectable = ModelHelper.getResult(mDataHolder);
        if (myTasteSelectable == null || myTasteSelectable.constraints == null) {
            return;
        }

        // The formatted description carries constraints.maxCount, the same limit canSelectArtist
        // enforces.
        String description = MessageUtils.format(ResourceHelper.getString(R.string.mytaste_select_artist_description), myTasteSelectable.constraints.maxCount);
        mDecoratorLayout.setDescription(description);
    }

    @Override
    public void showEmptyView() {
        LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null);
        setEmptyView(emptyView);

        if (mLayerViewLayout != null) {
            // Makes the empty view fit the layer area.
            mLayerViewLayout.setFitEmptyView(true);
        }
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType titleType) {
        switch (titleType) {
            case TOOLBAR:
            case DECORATOR: {
                MyTasteSelectable myTasteSelectable = ModelHelper.getResult(mDataHolder);
                if (myTasteSelectable == null) {
                    return null;
                }

                List<MyTasteGenre> genres = myTasteSelectable.genres;
                if (genres == null || genres.isEmpty()) {
                    return null;
                }

                // Before the category list exists, index 0 is used, the same genre whose id
                // becomes mSelectedGenreId on the first load.
                int selectedIndex = mCategoryListView == null ? 0 : mCategoryListView.getSelectedIndex();
                if (selectedIndex < 0 || selectedIndex > genres.size()) {
                    return null;
                }

                MyTasteGenre currentGenre = genres.get(selectedIndex);
                return currentGenre.name;
            }
        }

        return null;
    }

    /**
     * 장르 선택 화면이 표시되어 있는지 확인한다.
     *
     * @return TRUE 장르 선택 화면이 표시되어 있는 경우
     */
    private boolean isLayerShown() {
        // The layer counts as open when the category list is the layer view's current custom view.
        return mCategoryListView != null && mLayerViewLayout.getCustomView() == mCategoryListView;
    }

    /**
     * 장르 선택 화면을 표시한다.
     */
    private void showGenreLayer() {
        AnalysisManager.event(getAnalysisEventName(), "v3_GenreLayer");

        // Removing first leaves the category list as the only custom view; scrolling and decorator
        // opening are then disabled until hideGenreLayer restores them.
        mLayerViewLayout.removeCustomView();
        mLayerViewLayout.setCustomView(mCategoryListView);
        mLayerViewLayout.setScrollable(false);
        mDecoratorLayout.setOpenable(false);

        TextView title = (TextView) mToolbarLayout.getView(Toolbar.Target.TITLE);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bt_mytaste_closelayer, 0);
    }

    /**
     * 장르 선택 화면을 숨겨서 아티스트 목록이 표시되도록 한다.
     */
    private void hideGenreLayer() {
        // Reverses showGenreLayer, then refreshes the toolbar title and the decorator so they show
        // the genre now chosen in the category list.
        mLayerViewLayout.removeCustomView();
        mLayerViewLayout.setScrollable(true);
        mDecoratorLayout.setOpenable(true);

        TextView title = (TextView) mToolbarLayout.getView(Toolbar.Target.TITLE);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bt_mytaste_openlayer, 0);

        notifyToolbarDataSetChanged();
        notifyDecoratorDataSetChanged();
    }

    /**
     * 화면을 닫는다.
     */
    private void exitScreen() {
        FragmentActivity activity = getActivity();
        // In direct-add mode inside BridgeActivity, closing continues through performLogin instead
        // of popping the stack; any other activity must implement StackableAccessible for the
        // cast.
        if (isDirectlyAdd && activity instanceof BridgeActivity) {
            ((BridgeActivity) activity).performLogin(null);
        } else {
            AppHelper.popStack((Stackable.StackableAccessible) activity, false);
        }
    }

    /**
     * Cancel handle of the latest genre query; selectGenre cancels the previous one before
     * starting a new query, so an older genre's result is not applied over the newer one.
     */
    private DataProvider.OnCancelListener mCancelListener;

    /**
     * Outside BridgeActivity it pops this screen and, when the returned playlist has a non-empty
     * id, opens its end screen; inside BridgeActivity it opens the generated-playlist screen, or
     * calls performLogin when no playlist came back.
     */
    private void handlePlaylistEnd(PlaylistEnd playlistEnd) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BridgeActivity)) {
            AppHelper.popStack((Stackable.StackableAccessible) activity, false);
            if (playlistEnd != null && !TextUtils.isEmpty(playlistEnd.id)) {
                // convert to playlist object for playlist end fragment
                Playlist playlist = new Playlist(playlistEnd);
                PlaylistEndFragment.startFragment(activity, playlist, null);
            }
        } else {
            BridgeActivity bridgeActivity = (BridgeActivity) activity;
            if (playlistEnd != null) {
                MyTasteGeneratedPlaylistFragment.startFragment(activity, playlistEnd);
            } else {
                bridgeActivity.performLogin(null);
            }
        }
    }

    /**
     * MY TASTE를 갱신한다.
     */
    private void confirmTasteUpdate() {
        // Nothing is sent until the first response has been loaded.
        MyTasteSelectable myTasteSelectable = ModelHelper.getResult(mDataHolder);
        if (myTasteSelectable == null) {
            return;
        }

        List<String> selectedArtistIdList = new ArrayList<>();
        ObservableList<SelectableItem> selectableList = getSelectableItemContainer();

        // Ids are collected in container order from every MyTasteArtist in the container, across
        // all genres viewed.
        for (SelectableItem item : selectableList.getList()) {
            if (item instanceof MyTasteArtist) {
                selectedArtistIdList.add(((MyTasteArtist) item).id);
            }
        }

        // Only the success result is handled here, through handlePlaylistEnd.
        MyTasteHelper.requestTasteUpdate(mFragment, selectedArtistIdList, null, new MyTasteHelper.OnResultListener() {
            @Override
            public void onSuccess(@Nullable PlaylistEnd playlistEnd) {
                handlePlaylistEnd(playlistEnd);
            }
        });
    }

    /**
     * 선택된 아티스트를 이전 화면에 반환한다.
     */
    private void returnSelectedArtists() {
        Stackable.StackableAccessible activity = (Stackable.StackableAccessible) getActivity();

        // Count minus two is the fragment directly beneath this screen; for example, with three
        // fragments on the stack it reads index 1.
        Fragment fragment = AppHelper.getStackFragment(activity, AppHelper.getStackCount(activity) - 2);

        // If the fragment beneath is not the edit pager, the method returns without popping, so
        // this screen stays open.
        if (!(fragment instanceof AbstractFragment)) {
            return;
        }

        AbstractFragment preFragment = (AbstractFragment) fragment;

        AbstractModelViewController<?> modelViewController = preFragment.getModelViewController();
        if (!(modelViewController instanceof MyTasteEditPagerModelViewController)) {
            return;
        }

        final MyTasteEditPagerModelViewController editPagerModelViewController = (MyTasteEditPagerModelViewController) modelViewController;

        final List<MyTasteArtist> artistList = new ArrayList<>();
        // Every item in the container is cast to MyTasteArtist, so the list holds only artists.
        for (Object item : getSelectableItemContainer().getListOf()) {
            artistList.add((MyTasteArtist) item);
        }

        // The list is built before the pop, and notifyArtist runs through the previous fragment's
        // own queue instead of being called directly from here.
        preFragment.enqueue(new FragmentDispatcherRunnable() {
            @Override
            public void onExecute(@NonNull Fragment fragment) {
                editPagerModelViewController.notifyArtist(artistList);
            }
        });

        AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
    }

    /**
     * 장르를 선택한다.
     */
    private void selectGenre(final MyTasteGenre item) {
        // Fetches one genre's artists and replaces the grid with them, keeping the selection
        // container as it is.
        String genreId = item.id;
        // Choosing the current genre does nothing; the retry handler clears mSelectedGenreId first
        // so the same genre passes this check.
        if (mSelectedGenreId != null && mSelectedGenreId.equals(genreId)) {
            return;
        }

        mSelectedGenreId = genreId;
        MyTasteSelectable myTasteSelectable = ModelHelper.getResult(mDataHolder);
        if (myTasteSelectable != null) {
            // With artists cleared, getDisplayList returns null, so the grid empties while the
            // loading view shows.
            myTasteSelectable.artists = null;
        }

        notifyAdapterDataSetChanged();
        showLoadingView(true);

        // The genre id is sent as a path segment of GET_MY_TASTE_SELECTABLE_GENRE.
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.GET_MY_TASTE_SELECTABLE_GENRE)
                .setFragment(mFragment)
                .setPath(mSelectedGenreId)
                .create();

        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam request, @Nullable Object newObject) {
                super.onResult(request, newObject);

                // Clears any earlier empty or error view before the new result is examined.
                setEmptyView(null);
                // Notifies the container's observers, so the confirm button text and state are
                // recomputed, including after a failure disabled it.
                getSelectableItemContainer().notifyDataSetChanged();

                // Any result that is not a MyTasteSelectableResponse, null included, shows the
                // empty view and keeps the artist list cleared.
                if (!(newObject instanceof MyTasteSelectableResponse)) {
                    showEmptyView();
                    return;
                }

                MyTasteSelectableResponse selectableResponse = (MyTasteSelectableResponse) newObject;
                MyTasteSelectable selectableResult = selectableResponse.result;
                if (selectableResult == null
                        || selectableResult.artists == null || selectableResult.artists.size() <= 0) {
                    showEmptyView();
                    return;
                }

                // Marks the new artists from the container's ids, since initialized is already
                // true after the first load, before they are copied into the held result.
                applySelectableResponse(selectableResponse);

                MyTasteSelectable result = ModelHelper.getResult(mDataHolder);
                if (result != null) {
                    // The held result takes the new genre's artists, which getDisplayList then
                    // returns to the adapter.
                    result.artists = selectableResult.artists;
                }
                notifyAdapterDataSetChanged();
            }

            @Override
            public void onFail(DataParam request, @NonNull Exception e) {
                super.onFail(request, e);

                // The retry button clears the stored genre id and requests the same genre again.
                LinearLayoutEx networkExceptionView = ResultViewHelper.getNetworkExceptionView(mFragment, MyTasteArtistAddModelViewController.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectedGenreId = null;
                        selectGenre(item);
                    }
                });

                setEmptyView(networkExceptionView);
                if (mLayerViewLayout != null) {
                    mLayerViewLayout.setFitEmptyView(true);
                }

                if (mConfirmModeBottombarLayout != null) {
                    // Confirm is disabled after a failure; the next container change runs the
                    // observer and recomputes it.
                    mConfirmModeBottombarLayout.confirm.setEnabled(false);
                }
            }
        };

        // Any earlier query is marked cancelled before the new listener is created.
        if (mCancelListener != null) {
            mCancelListener.setCancel(true);
            mCancelListener = null;
        }

        mCancelListener = new SimpleOnCancelListener();
        DataProvider.query(new ApiAccess(), apiParam, resultListener, null, mCancelListener);
    }

    private String getAnalysisEventName() {
        // Analytics event name: one value for the direct-add flow, another for the edit flow.
        return isDirectlyAdd ? "v3_MyTaste_Edit_Customize_AddArtists_FromIntro" : "v3_MyTaste_Edit_Customize_AddArtists";
    }

    private GeneralToolbarLayout mToolbarLayout;
    private MyTasteCategoryDecoratorLayout mDecoratorLayout;
    /**
     * Created on the first layer toggle and reused afterwards.
     */
    private CategoryListView mCategoryListView;

    private MyTasteArtistAdapterItem mAdapterItem;

    /**
     * Null until the first response; selectGenre compares against it.
     */
    private String mSelectedGenreId = null;

    /**
     * Filled from the bundle key "artistListByManualSelected"; when present it takes precedence
     * over the response's manual list and, in the edit flow, lets confirm stay enabled with
     * nothing selected.
     */
    private List<MyTasteArtist> mManuallySelectedArtists = null;

    /**
     * Recomputes the confirm button's text and enabled state on each container change.
     */
    private ObservableList.Observer mSelectionObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(Event event, int selectedCount, int unselectedCount) {
            // In DISPLAY mode the confirm bar is not used, so the event is ignored.
            if (getViewMode() == ViewMode.DISPLAY) {
                return;
            }

            if (mConfirmModeBottombarLayout == null) {
                return;
            }

            MyTasteSelectable myTasteSelectable = ModelHelper.getResult(mDataHolder);
            if (myTasteSelectable == null || myTasteSelectable.constraints == null) {
                return;
            }

            // change completion button text
            String text = ResourceHelper.getTextAndMaxCount(R.string.button_mytaste_select_artist_done, selectedCount, myTasteSelectable.constraints.maxCount);
            // The text shows the selected count against constraints.maxCount.
            mConfirmModeBottombarLayout.confirm.setText(text);

            // The base value is true only in the edit flow with a bundle list, so an empty
            // selection can still be returned to the edit pager.
            boolean isEnabled = !isDirectlyAdd && mManuallySelectedArtists != null;
            // Any positive count enables the button; at zero the base value applies. Examples:
            // three selected gives true; zero in direct-add gives false; zero in edit with a
            // bundle list gives true.
            isEnabled = selectedCount > 0 ? selectedCount > 0 : isEnabled;
            mConfirmModeBottombarLayout.confirm.setEnabled(isEnabled);
        }
    };

    /**
     * 백키 이벤트를 처리한다.
     */
    private BackKeyListener mBackKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            // The first back press while the layer is open only closes the layer.
            if (isLayerShown()) {
                hideGenreLayer();
                return true;
            }
            return false;
        }
    };

    /**
     * 아티스트 어댑터 아이템의 데이터 홀더
     */
    private final AbstractAdapterItem.AdapterDataHolder<MyTasteArtist> mAdapterDataHolder = new SimpleAdapterDataHolder<MyTasteArtist>() {
        @Nullable
        @Override
        public List<MyTasteArtist> getDisplayList() {

            // Returns null, an empty grid, until data exists or while artists are cleared during a
            // genre load.
            MyTasteSelectable myTasteSelectable = ModelHelper.getResult(mDataHolder);
            if (myTasteSelectable == null) {
                return null;
            }

            MoreList moreList = myTasteSelectable.artists;
            if (moreList == null || moreList.size() <= 0) {
                return null;
            }

            // DESC: 갤러리 형태로 두개씩 보여주기 위해서 아이템 뷰타입을 변경해줌
            List<MyTasteArtist> list = moreList.itemList;
            // Items in the final grid row get viewType 9 and all others get 8. With five items,
            // index 4 alone is last, so only it gets 9; with four items, indexes 2 and 3 form the
            // last row and both get 9.
            int displaySize = list.size();
            for (int i = 0; i < displaySize; i++) {
                MyTasteArtist artist = list.get(i);
                if (i % 2 == 0) {
                    if (i == displaySize - 1 || i == displaySize - 2) {
                        artist.viewType = 9;
                    } else {
                        artist.viewType = 8;
                    }
                } else {
                    if (i == displaySize - 1) {
                        artist.viewType = 9;
                    } else {
                        artist.viewType = 8;
                    }
                }
            }

            return list;
        }
    };

    /**
     * Handles every click on this screen: artist taps, toolbar and decorator buttons, the confirm
     * button and the selection limit check.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<MyTasteArtist> mClickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public boolean checkSelectable(BaseModel item) {
            // Called before selecting an artist; returning false blocks the selection.
            return canSelectArtist((MyTasteArtist) item);
        }

        @Override
        public AbstractAdapterItem<MyTasteArtist> getAdapterItem() {
            return mAdapterItem;
        }

        @Override
        public boolean isSelectedItemAddToFirst() {
            return true;
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int position, BaseModel item, boolean isAbuse) {
            handleClick(v, viewId, position, (MyTasteArtist) item, isAbuse);
        }

        protected void handleClick(View v, int viewId, int position, MyTasteArtist item, boolean isAbuse) {
            // The default handling runs first, then this screen's view ids are checked.
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);

            // A tap on the toolbar bar scrolls the artist list to the top, but only while the
            // genre layer is closed.
            if (v == mToolbarLayout) {
                if (!isLayerShown()) {
                    mLayerViewLayout.smoothScrollToTop(0);
                }

                return;
            }

            switch (viewId) {
                // The decorator's category text opens or closes the genre layer.
                case R.id.category_text: {
                    toggleGenreLayer();
                    break;
                }
                case R.id.toolbar_right_image_btn:
                    AnalysisManager.event(getAnalysisEventName(), "v3_Close");
                    exitScreen();
                    break;

                case R.id.toolbar_title: {
                    // The title toggles the layer only while the title view is shown.
                    if (mToolbarLayout.isTitleViewShown()) {
                        toggleGenreLayer();
                    }
                    break;
                }

                default: {
                    // Any other view id is treated as an artist tap, and item is the artist that
                    // was tapped.
                    AnalysisManager.event(getAnalysisEventName(), "v3_SelectArtist", item.name);
                    requestSelectItem(position, item);
                    break;
                }
            }
        }

        @Override
        public void onConfirm() {
            // The default confirm handling runs before the flow is chosen.
            super.onConfirm();
            AnalysisManager.event(getAnalysisEventName(), "v3_SelectComplete");

            // The edit flow hands the artists back to the edit pager; the direct-add flow sends a
            // taste update.
            if (!isDirectlyAdd) {
                returnSelectedArtists();
            } else {
                confirmTasteUpdate();
            }
        }

        // Allows selection when no constraints are loaded. Otherwise it blocks adding a new artist
        // once the container holds maxCount items and shows a one-button alert; with maxCount 5
        // and five selected, tapping a selected artist is still allowed, while tapping an
        // unselected one shows the alert and returns false.
        protected boolean canSelectArtist(MyTasteArtist artist) {
            final MyTasteSelectable myTasteSelectable = ModelHelper.getResult(mDataHolder);
            if (myTasteSelectable == null || myTasteSelectable.constraints == null) {
                return true;
            }

            int maxCount = myTasteSelectable.constraints.maxCount;
            ObservableList<SelectableItem> observableList = MyTasteArtistAddModelViewController.this.getSelectableItemContainer();
            int selectedCount = observableList.size();

            // contains lets an already selected artist through at the limit so it can still be
            // unselected.
            if (selectedCount >= maxCount && !observableList.contains(artist)) {
                // show dialog
                String message = MessageUtils.format(ResourceHelper.getString(R.string.alert_message_select_artist_max), maxCount);

                AlertMessageDialogFragment dialogFragment = new AlertMessageDialogFragment.Builder(MyTasteArtistAddModelViewController.this.getActivity())
                        .setType(AlertMessageDialogFragment.TYPE_TITLE_1_BUTTON)
                        .setTitle(R.string.alert_title_select_artist_max)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                if (dialogFragment != null) {
                    dialogFragment.show(MyTasteArtistAddModelViewController.this.getActivity());
                }
                return false;
            }

            return true;
        }


        /**
         * 장르 선택 화면을 열거나 닫는다.
         */
        private void toggleGenreLayer() {
            // Closes the layer when open; otherwise builds the category list on first use and
            // shows it.
            if (isLayerShown()) {
                hideGenreLayer();
                return;
            }

            // Genres are read once, when the list is built; the first genre is preselected to
            // match mSelectedGenreId after the first load.
            if (mCategoryListView == null) {
                mCategoryListView = new CategoryListView(mContext);

                final MyTasteSelectable myTasteSelectable = ModelHelper.getResult(mDataHolder);
                if (myTasteSelectable != null && myTasteSelectable.genres != null) {
                    mCategoryListView.setCategoryItem(myTasteSelectable.genres);
                    mCategoryListView.setSelectedIndex(0);
                }

                mCategoryListView.setOnItemClickListener(new CategoryListView.OnCategoryClickListener() {
                    @Override
                    public void onItemClick(BaseModel item, int position) {
                        selectItem((MyTasteGenre) item, position);
                    }

                    public void selectItem(MyTasteGenre item, int position) {
                        AnalysisManager.event(getAnalysisEventName(), "v3_SelectGenre", item.name);

                        // The layer closes before the new genre loads, so the title refresh in
                        // hideGenreLayer reads the newly selected index.
                        hideGenreLayer();
                        selectGenre(item);
                    }

                    @Override
                    public void onReadyToDismiss() {
                        // Dismissing the list only closes the layer; the genre stays as it was.
                        hideGenreLayer();
                    }
                });
            }
            // Reached both on first creation and when reopening an existing list.
            showGenreLayer();
        }
    };
}
