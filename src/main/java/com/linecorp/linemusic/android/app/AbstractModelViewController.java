/*
 * Abstract base for a screen controller that a fragment drives through lifecycle callbacks. It
 * builds the screen from a content view, an optional recycler list with its adapter and layout
 * manager, a layered layout holding a toolbar, decorator and info bar, and an optional
 * pull-to-refresh layout. A request controller writes results into the shared data holder, and the
 * default request callback then redraws titles, images, colours and rows through prepareContents
 * and decides whether the empty view is shown. The view mode (display, edit, confirm) drives the
 * selection container, toolbar state, bottom action bar and navigation tab visibility. onCreate
 * has to run before onCreateView so the click controller receives the list metadata, and onDestroy
 * undoes what both set up.
 */
package com.linecorp.linemusic.android.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.PlayerLayout;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.DataProviderRequestController;
import com.linecorp.linemusic.android.contents.common.loader.DownloadMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.bottombar.ConfirmModeBottomBarLayout;
import com.linecorp.linemusic.android.contents.view.bottombar.DeleteModeBottomBarLayout;
import com.linecorp.linemusic.android.contents.view.decorator.Decorator;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecorator;
import com.linecorp.linemusic.android.contents.view.info.InfoBar;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.event.EventHub;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolTipHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractModelViewController<T> implements BackKeyListener.BackKeyDispatch,
        LifeCycleCallback, PurchasableItemObserver,
        SelectableItemContainerAccessible,
        ViewMode.Accessible, ViewMode.Switchable,
        BasicClickEventController.Accessible {

    public static final String TAG = "AbstractModelViewController";

    /**
     * Held weakly so that this controller does not keep the activity alive. It is only a fallback
     * for getActivity when the fragment is gone or returns no activity.
     */
    private WeakReference<FragmentActivity> activityRef;
    public Context mContext;
    public AbstractFragment mFragment;

    /**
     * Shared with the request controller built in onCreate, which fills it with the loaded model.
     * onDestroy sets it back to null, and shouldRequestApiOnStart treats null as "nothing loaded
     * yet".
     */
    public final DataHolder<T> mDataHolder;

    public RecyclerView mRecyclerView;
    public RecyclerView.LayoutManager mRecyclerViewLayoutManager;
    public RecyclerViewAdapter mRecyclerViewAdapter;

    public LayerViewLayout mLayerViewLayout;

    /**
     * Mirrors what was last passed to the layer layout. setEmptyView only updates it when a layer
     * layout exists, so it stays null on screens without one.
     */
    private LinearLayoutEx emptyView;

    public ConfirmModeBottomBarLayout mConfirmModeBottombarLayout;
    public DeleteModeBottomBarLayout mDeleteModeBottombarLayout;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The toolbar, decorator and info bar are filled in by prepareInflateObject through
     * inflateObject and cast to View wherever they are attached. A null field means the part was
     * never inflated or was removed, and makeBasicComponents inflates exactly the parts that are
     * still null.
     */
    Toolbar toolbar;
    Decorator decorator;
    InfoBar infoBar;

    /**
     * Resolved colour string from the last notifyDominantColorChanged call. If the subclass
     * supplied no colour, this holds the default from DominantHelper instead.
     */
    private String dominantColor;
    private FontColorType fontColorType;
    private ListMetadata listMetadata;
    /**
     * Non-null only when the subclass supplied its own dominant colour. dispatchOnFail passes it
     * on so the error view can match that colour, and it gets null when the default colour is in
     * use.
     */
    private FontColorType overrideFontColorType;
    /**
     * Built once in onCreate and null when the subclass describes no request. Every requestApi and
     * cancel path checks for null first, and onDestroy cancels the request and drops the
     * controller.
     */
    private RequestController<T> requestController;

    /**
     * Per image slot: the ImageView, found once, and the URL last applied to it. updateImage
     * compares against that URL so it only reloads an image when the URL really changes.
     */
    @Deprecated
    static final class ImageState {

        final ImageView imageView;
        String imageUrl;

        ImageState(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Filled lazily by updateImage, one entry per image type that has a view. onDestroyView
     * releases every image in it and clears it, so the views are looked up again afterwards.
     */
    private final Map<ImageDecorator.ImageType, ImageState> imageStates = new ArrayMap<ImageDecorator.ImageType, ImageState>();

    /**
     * Every controller starts in DISPLAY. The field changes only through onViewModeChange, which
     * performSwitchViewMode calls unless a subclass intercepts the switch.
     */
    private ViewMode viewMode = ViewMode.DISPLAY;
    /**
     * One list object is kept for the controller's whole life. getSelectableItemContainer
     * re-points its origin list to the current adapter item's list on every call, so callers
     * always get the same instance.
     */
    private final ObservableList<SelectableItem> selectableItems = new ObservableList<SelectableItem>();

    /**
     * Optional extra listener. Both scroll-to-top click listeners call it before scrolling, and in
     * edit mode the layer-layout listener still calls it even when it skips the scroll.
     */
    private View.OnClickListener scrollToTopListener;

    /**
     * Identity-based id put into every log line, so lines from different controller instances can
     * be told apart.
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // An offset of 0 or less means the list is at its very top. Pull-to-refresh is enabled
            // only there, so a downward swipe in the middle of the list scrolls instead of
            // refreshing.
            final int offset = mRecyclerView.computeVerticalScrollOffset();
            AbstractModelViewController.this.onScrollState(offset <= 0);
        }
    };

    public AbstractModelViewController() {
        // The holder is created here rather than in onCreate, so it already exists when
        // onCreateRequestController receives it.
        mDataHolder = new DataHolder<T>();
    }

    @Override
    public void onAttach(Context context, AbstractFragment fragment) {
        JavaUtils.log(TAG, "onAttach({0}) - context: {1}, fragment: {2}",
                IDENTITY_HASHCODE, context, fragment);

        mContext = context;
        mFragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        JavaUtils.log(TAG, "onCreate({0}) - instance: {1}",
                IDENTITY_HASHCODE, JavaUtils.getClassName(getClass()));

        // Both objects are created here, before any view exists. onCreateView later passes
        // listMetadata to the click controller, and onStart uses requestController.
        listMetadata = onCreateListMetadata();
        requestController = onCreateRequestController(mDataHolder);

        // Registers for events such as onPurchased. onDestroy removes the registration again, so
        // each onCreate needs a matching onDestroy.
        EventHub.getInstance().addObserver(this);

        JavaUtils.log(TAG, "onCreate({0}) - listMetadata: {1}, requestController: {2}",
                IDENTITY_HASHCODE, listMetadata, requestController);
    }

    @Nullable
    protected abstract ListMetadata onCreateListMetadata();

    /**
     * By default the screen's request is the api request that onCreateRequestParam describes,
     * answered to the callback of onCreateRequestCallback; no request without a param.
     */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected RequestController<T> onCreateRequestController(@NonNull DataHolder<T> dataHolder) {
        // The param is asked for once, and the anonymous controller below captures it. A subclass
        // that returns null here gets no request controller at all, so requestApi does nothing for
        // it.
        final DefaultRequestParam requestParam = onCreateRequestParam();
        if (requestParam == null) {
            return null;
        }
        return new ApiRequestController(dataHolder) {
            @Override
            protected ApiRequestController.RequestParam getRequestParam() {
                return requestParam;
            }

            @Override
            protected RequestCallback instantiateRequestCallback(@NonNull DataHolder holder) {
                // A fresh callback is made each time the controller asks for one, and it is linked
                // into the param. DefaultRequestParam.onPrepared can then forward the prepare
                // stage to this same callback.
                final DefaultRequestCallback requestCallback = onCreateRequestCallback();
                requestParam.requestCallback = requestCallback;
                return requestCallback;
            }
        };
    }

    @Nullable
    protected DefaultRequestParam onCreateRequestParam() {
        return null;
    }

    @NonNull
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new DefaultRequestCallback();
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable View contentView,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JavaUtils.log(TAG, "onCreateView({0}) - contentView: {1}, container: {2}",
                IDENTITY_HASHCODE, contentView, container);

        // A subclass has to return a view here. A null result fails right away rather than leaving
        // a half-built screen.
        final View inflatedView = onCreateContentView(inflater, contentView, container, savedInstanceState);
        if (inflatedView == null) {
            throw new IllegalStateException("inflatedView is null");
        }

        JavaUtils.log(TAG, "onCreateView({0}) - inflatedView: {1}",
                IDENTITY_HASHCODE, inflatedView);

        final Context context = mContext;
        // The recycler view is optional, but once one is found the adapter and the layout manager
        // are both required. If either is missing, construction stops with a NullPointerException
        // before anything is bound.
        mRecyclerView = findRecyclerView(inflatedView);
        if (mRecyclerView != null) {
            mRecyclerViewAdapter = instantiateRecyclerViewAdapter(context);
            mRecyclerViewLayoutManager = instantiateRecyclerViewLayoutManager(context);

            if (mRecyclerViewAdapter == null || mRecyclerViewLayoutManager == null) {
                throw new NullPointerException();
            }

            JavaUtils.log(TAG, "onCreateView({0}) - recyclerView: {1}, adapter: {2}, layoutManager: {3}",
                    IDENTITY_HASHCODE, mRecyclerView, mRecyclerViewAdapter, mRecyclerViewLayoutManager);

            onBindRecyclerView(inflatedView, mRecyclerView, mRecyclerViewAdapter, mRecyclerViewLayoutManager);
        }

        // Looked up by id, so screens without a layer layout simply get null here. Every later use
        // of mLayerViewLayout checks for null.
        mLayerViewLayout = (LayerViewLayout) inflatedView.findViewById(R.id.layerview_layout);
        // By default only the toolbar is inflated. Parts listed twice are merged by the set, and
        // an empty or null array inflates nothing here; makeBasicComponents may still inflate the
        // parts later, once data is available.
        final InflateType[] flatTypes = generateInflateType();
        if (flatTypes != null && flatTypes.length > 0) {
            final Set<InflateType> inflateTypeSet = new HashSet<InflateType>(Arrays.asList(flatTypes));

            JavaUtils.log(TAG, "onCreateView({0}) - inflateTypeSet: {1}",
                    IDENTITY_HASHCODE, inflateTypeSet);

            prepareInflateObject(inflatedView,
                    inflateTypeSet.contains(InflateType.TOOLBAR),
                    inflateTypeSet.contains(InflateType.DECORATOR),
                    inflateTypeSet.contains(InflateType.INFOBAR),
                    null);
        }

        JavaUtils.log(TAG, "onCreateView({0}) - layerViewLayout: {1}",
                IDENTITY_HASHCODE, mLayerViewLayout);

        // This runs after prepareInflateObject so that the toolbar just inflated can become the
        // layer layout's header.
        if (mLayerViewLayout != null) {
            onBindLayerViewLayout(context, mLayerViewLayout);
        }

        // The click controller is prepared after the adapter has been created, because prepare
        // receives mRecyclerViewAdapter.
        final BasicClickEventController<?> controller = getBasicClickEventController();
        if (controller != null) {
            onBindBasicClickEventController(controller);
        }

        onBindLayout(context, inflatedView);
        return inflatedView;
    }

    @Nullable
    protected RecyclerView findRecyclerView(@NonNull View inflatedView) {
        final View recyclerView = inflatedView.findViewById(R.id.recycler_view);
        // An id match that is not a RecyclerView counts as no list. The screen then runs without
        // an adapter or layout manager.
        return recyclerView instanceof RecyclerView ? ((RecyclerView) recyclerView) : null;
    }

    protected void onBindRecyclerView(@NonNull View inflatedView, @NonNull RecyclerView recyclerView,
                                      @NonNull RecyclerViewAdapter adapter,
                                      @NonNull RecyclerView.LayoutManager layoutManager) {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    protected abstract RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context);

    @Nullable
    protected abstract RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context);

    @NonNull
    protected abstract View onCreateContentView(LayoutInflater inflater, @Nullable View contentView,
                                                @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected InflateType[] generateInflateType() {
        return new InflateType[]{ InflateType.TOOLBAR };
    }

    protected void prepareInflateObject(@NonNull View inflatedView,
                                        boolean toolbar, boolean decorator, boolean infoBar,
                                        T data) {
        JavaUtils.log(TAG, "prepareInflateObject({0}) - inflatedView: {1}, toolbar: {2}, decorator: {3}, infoBar: {4}, T: {5}",
                IDENTITY_HASHCODE, inflatedView, toolbar, decorator, infoBar,
                (data == null ? null : JavaUtils.getClassName(data.getClass())));

        // Each part is inflated only when its flag is set, and data may be null, as it is on the
        // first pass from onCreateView. The toolbar also gets the scroll-to-top click listener,
        // unless the subclass turns that off.
        if (toolbar) {
            this.toolbar = (Toolbar) inflateObject(InflateType.TOOLBAR, inflatedView, data);
            if (shouldRegisterScrollToTopToolbarListener() && this.toolbar != null) {
                EventUtils.setClickListener((View) this.toolbar, getScrollToTopClickListener());
            }
        }
        if (decorator) {
            this.decorator = (Decorator) inflateObject(InflateType.DECORATOR, inflatedView, data);
        }
        if (infoBar) {
            this.infoBar = (InfoBar) inflateObject(InflateType.INFOBAR, inflatedView, data);
        }

        JavaUtils.log(TAG, "prepareInflateObject({0}) - toolbar: {1}, decorator: {2}, infoBar: {3}",
                IDENTITY_HASHCODE, this.toolbar, this.decorator, this.infoBar);
    }

    protected abstract Object inflateObject(@NonNull InflateType inflateType, @NonNull View inflatedView, @Nullable T data);

    protected boolean shouldRegisterScrollToTopToolbarListener() {
        return true;
    }

    /**
     * It is safe to call this more than once, as makeBasicComponents does. The toolbar and each
     * layer are added only while they still have no parent, so a repeated call adds no duplicates.
     */
    protected void onBindLayerViewLayout(@NonNull Context context, @NonNull LayerViewLayout layerViewLayout) {
        if (mRecyclerView != null) {
            layerViewLayout.registerRecyclerView(mRecyclerView);
        }

        if (toolbar != null) {
            if (!ViewUtils.hasViewParent((View) toolbar)) {
                layerViewLayout.setHeaderView((View) toolbar);
            }
        }

        final View[] views = getLayers(context);
        for (final View layer : views) {
            if (layer != null) {
                if (!ViewUtils.hasViewParent(layer)) {
                    JavaUtils.log(TAG, "prepareLayerViewLayout({0}) - layer: {1}",
                            IDENTITY_HASHCODE, layer);
                    layerViewLayout.addLayerView(layer);
                }
            }
        }

        // Example: with getLayers returning an empty array, isLayersBelowToolbar(0, views) is
        // true. The same holds for an array holding only the info bar. Any other layer set gives
        // false.
        layerViewLayout.setLayerViewPosition(isLayersBelowToolbar(views.length, views));
        final int layerMinHeight = getLayerMinHeight();
        // The toolbar's layout height is used as the minimum height of the layer area. A value of
        // 0, meaning no toolbar or no fixed height, leaves the layer layout's own setting
        // unchanged.
        if (layerMinHeight > 0) {
            layerViewLayout.setLayerMinHeight(layerMinHeight);
        }
    }

    @NonNull
    protected View[] getLayers(@NonNull Context context) {
        return new View[0];
    }

    protected boolean isLayersBelowToolbar(int layerLength, View[] views) {
        // Only the case checks matter here: no layers, or exactly one layer that is the same
        // object as the inflated info bar.
        return layerLength == 0 ||
                (layerLength == 1 && views[0] == infoBar);
    }

    protected int getLayerMinHeight() {
        return toolbar != null ? ViewUtils.getLayoutParamsHeight((View) toolbar) : 0;
    }

    protected void onBindLayout(@NonNull Context context, @NonNull View inflatedView) {
        // The pull-to-refresh layout is optional and looked up by id. Its listener is left to
        // subclasses through onBindSwipeRefreshLayout.
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflatedView.findViewById(R.id.swipe_refresh_layout);

        JavaUtils.log(TAG, "onBindLayout({0}) - swipeRefreshLayout: {1}",
                IDENTITY_HASHCODE, mSwipeRefreshLayout);

        if (mSwipeRefreshLayout != null) {
            onBindSwipeRefreshLayout(context, inflatedView, mSwipeRefreshLayout);
        }
    }

    protected void onBindSwipeRefreshLayout(@NonNull Context context, @NonNull View inflatedView,
                                            @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    }

    protected void onBindBasicClickEventController(@NonNull BasicClickEventController<?> controller) {
        // The controller gets the fragment, the adapter, this controller as view-mode owner and
        // the list metadata from onCreate. That is why onCreate has to run before onCreateView.
        controller.prepare(mFragment, mRecyclerViewAdapter);
        controller.prepareViewMode(this);
        controller.prepareListMetadataAccessible(listMetadata);
    }

    @Override
    public void onViewCreated(Context context, View inflatedView, Bundle savedInstanceState) {
        // The scroll listener is added here and removed in onDestroyView, so it is attached once
        // per view lifetime.
        if (this.mRecyclerView != null) {
            this.mRecyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onActivityCreated(FragmentActivity fragmentActivity) {
        JavaUtils.log(TAG, "onActivityCreated({0}) - fragmentActivity: {1}",
                IDENTITY_HASHCODE, fragmentActivity);

        activityRef = new WeakReference<FragmentActivity>(fragmentActivity);
    }

    @Override
    public void onStart() {
        if (isSupportPrepareContent()) {
            // The adapter is notified only when it already has rows. An empty adapter skips the
            // notification while images, titles and colours are still refreshed.
            prepareContents(!isEmptyAdapter());
        }
        // A request is sent only when a controller exists and the data holder is still empty. A
        // screen that comes back with data already loaded does not fetch again.
        if (shouldRequestApiOnStart()) {
            requestApi(true);
        }
        if (isSupportGnbTabRestore()) {
            // When the activity is the main activity, the navigation tab is shown again, but only
            // in DISPLAY mode. Edit and confirm modes keep it hidden behind their bottom bars.
            restoreGnbTab();
        }
    }

    @Override
    public void onStop() {
    }

    public void prepareContents(boolean changedAdapter) {
        // The order matters: images and titles come first, then the dominant colour, which
        // recolours the parts just updated, and then the adapter and the selection container.
        notifyImageChanged();
        notifyToolbarDataSetChanged();
        notifyDecoratorDataSetChanged();
        notifyInfoBarDataSetChanged();

        if (isSupportDominantColor()) {
            notifyDominantColorChanged();
        }
        if (changedAdapter) {
            notifyAdapterDataSetChanged();
        }
        final ObservableList<SelectableItem> container = getSelectableItemContainer();
        if (container != null) {
            container.notifyDataSetChanged();
        }
    }

    protected boolean shouldRequestApiOnStart() {
        if (requestController == null) {
            return false;
        }

        T data = mDataHolder.get();
        // The more-list check only applies to Response data. Whatever that check finds, the final
        // rule still requests only while the holder is empty.
        if (data instanceof Response) {
            final MoreList moreList = ModelHelper.getMoreList((Response) data);
            if (moreList != null && moreList.size() > 0) {
                return false;
            }
        }
        return data == null;
    }

    public void requestApi(boolean entireLoad) {
        if (requestController == null) {
            return;
        }
        requestApi(requestController, entireLoad);
    }

    protected void requestApi(@NonNull RequestController<T> controller, boolean entireLoad) {
        // The loading view is set before the request starts. Because of that, a quick response can
        // replace it through dispatchEmptyView.
        showLoadingView(entireLoad);
        controller.performRequest(entireLoad);
    }

    /**
     * By default the loading view is shown only for entire loads. It also needs an empty
     * adapter, so pagination over existing rows shows no loading view.
     */
    protected boolean isSupportLoadingOnRequestApi(boolean entireLoad) {
        return entireLoad;
    }

    protected void showLoadingView(boolean entireLoad) {
        if (!isSupportLoadingOnRequestApi(entireLoad)) {
            return;
        }
        if (!isEmptyAdapter()) {
            return;
        }
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.LOADING, null));
    }

    protected void restoreGnbTab() {
        final FragmentActivity compatActivity = getActivity();
        if (!(compatActivity instanceof MainFragmentActivity)) {
            return;
        }

        ((MainFragmentActivity) compatActivity).showGnbTab(getViewMode() == ViewMode.DISPLAY, null);
    }

    public abstract void showEmptyView();

    protected boolean isSupportDominantColor() {
        return false;
    }

    protected boolean isSupportPrepareContent() {
        return true;
    }

    protected boolean isSupportGnbTabRestore() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // This mirrors onViewCreated. The scroll listener must go before the view is rebuilt, or a
        // second one would be added next time.
        if (this.mRecyclerView != null) {
            this.mRecyclerView.removeOnScrollListener(scrollListener);
        }

        // image release
        if (!imageStates.isEmpty()) {
            // Each cached ImageView has its image released. The map is cleared afterwards, so
            // updateImage asks getImageView again once a new view exists.
            for (ImageState imageState : imageStates.values()) {
                if (imageState.imageView != null) {
                    ImageHelper.release(imageState.imageView);
                }
            }
        }
        imageStates.clear();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate, so events stop reaching this controller after
        // destruction.
        EventHub.getInstance().removeObserver(this);

        final View contentView = getContentView();
        if (contentView != null) {
            // Clears the background that dispatchDominantColorChanged may have set on the
            // fragment's content view.
            contentView.setBackgroundColor(Color.TRANSPARENT);
        }

        if (this.mRecyclerView instanceof RecyclerViewEx) {
            ((RecyclerViewEx) this.mRecyclerView).setOverlapColor(null);
        }

        if (this.mRecyclerView != null) {
            this.mRecyclerView.clearOnChildAttachStateChangeListeners();
            this.mRecyclerView.clearOnScrollListeners();

            // The layout manager and the adapter are detached from the recycler view before the
            // fields are nulled, so the view no longer points back at them.
            this.mRecyclerView.setLayoutManager(null);
            this.mRecyclerView.setAdapter(null);
        }

        this.mRecyclerView = null;
        this.mRecyclerViewLayoutManager = null;
        this.mRecyclerViewAdapter = null;

        if (emptyView != null) {
            // Goes through setEmptyView so the empty view is removed from the layer layout as
            // well, provided that layout is still present here.
            setEmptyView(null);
        }
        if (this.mLayerViewLayout != null) {
            this.mLayerViewLayout.clearLayerViews();
            this.mLayerViewLayout.removeHeaderView();
            this.mLayerViewLayout.registerRecyclerView(null);
            this.mLayerViewLayout.registerNestedLayerViewLayout(null);
        }
        this.mLayerViewLayout = null;

        if (mSwipeRefreshLayout != null) {
            // A refresh that is still running is stopped first, and the listener is then removed,
            // so no refresh callback arrives after destruction.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            mSwipeRefreshLayout.setOnRefreshListener(null);
        }
        mSwipeRefreshLayout = null;

        this.toolbar = null;
        this.decorator = null;
        this.infoBar = null;

        this.mDeleteModeBottombarLayout = null;
        this.mConfirmModeBottombarLayout = null;

        this.imageStates.clear();
        // Emptying the holder makes shouldRequestApiOnStart request again if the controller is
        // created anew.
        this.mDataHolder.set(null);
        this.listMetadata = null;

        if (requestController != null) {
            // Only a data-provider controller has its last request cancelled here. Other
            // controller kinds are just dropped.
            if (requestController instanceof DataProviderRequestController) {
                ((DataProviderRequestController) requestController).cancelLastRequest();
            }
            requestController = null;
        }
    }

    @Override
    public void onDetach() {
        JavaUtils.log(TAG, "onDetach({0})",
                IDENTITY_HASHCODE);

        mContext = null;
        mFragment = null;

        // The weak reference is cleared as well as dropped, so it can no longer hand out the
        // activity.
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = null;
    }

    public void onReceivedUserProfile() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Nullable
    public FragmentActivity getActivity() {
        // The fragment's own activity is preferred. The weak reference from onActivityCreated is
        // used only when there is no fragment or the fragment has no activity.
        if (mFragment == null) {
            return getReferencedActivity();
        } else {
            final FragmentActivity activity = mFragment.getActivity();
            return (activity == null ? getReferencedActivity() : activity);
        }
    }

    private FragmentActivity getReferencedActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public boolean isFragmentDestroyed() {
        // Without a fragment this reports false, not destroyed.
        return mFragment != null && mFragment.isFragmentDestroyed();
    }

    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        return mFragment == null ? null : mFragment.getScreenName();
    }

    @Nullable
    public final String getScreenNameToString() {
        final AnalysisManager.ScreenName screenName = getScreenName();
        return screenName == null ? null : screenName.name;
    }

    public void performScreenName() {
        if (mFragment != null) {
            this.mFragment.reportScreenName();
        }
    }

    @Nullable
    public final View getContentView() {
        if (this.mFragment != null) {
            return this.mFragment.getContentView();
        }
        return null;
    }

    @Override
    public void onSaveParam(Bundle saveOutState) {
    }

    @Override
    public void onRestoreParam(@NonNull Bundle restoreInState) {
    }

    @Nullable
    public ListMetadata getListMetadata() {
        return listMetadata;
    }

    public RecyclerViewAdapter getRecyclerViewAdapter() {
        return mRecyclerViewAdapter;
    }

    public boolean isEmptyAdapter() {
        // Having no adapter counts as empty, just like an adapter with zero items. Loading views,
        // empty views and decorator images all rely on this.
        return mRecyclerViewAdapter != null ?
                mRecyclerViewAdapter.getItemCount() <= 0 : true;
    }

    public void removeBoundLayerViewChild(@NonNull InflateType type) {
        if (mLayerViewLayout == null) {
            return;
        }

        // Each case detaches the part from the layer layout and nulls the field, so a later
        // makeBasicComponents inflates it again. Nothing happens when the part or the layer layout
        // is missing.
        switch (type) {
            case TOOLBAR:
                if (toolbar != null) {
                    mLayerViewLayout.removeLayerView((View) toolbar);
                    toolbar = null;
                }
                break;
            case INFOBAR:
                if (infoBar != null) {
                    mLayerViewLayout.removeLayerView((View) infoBar);
                    infoBar = null;
                }
                break;
            case DECORATOR:
                if (decorator != null) {
                    mLayerViewLayout.removeLayerView((View) decorator);
                    decorator = null;
                }
                break;
        }
    }

    public void setEmptyView(@Nullable LinearLayoutEx emptyView) {
        // Without a layer layout the call is ignored and the stored emptyView stays unchanged.
        if (mLayerViewLayout == null) {
            return;
        }
        mLayerViewLayout.setEmptyView(emptyView);
        this.emptyView = emptyView;
    }

    public LinearLayoutEx getEmptyView() {
        return this.emptyView;
    }

    public boolean equalsEmptyView(ResultViewHelper.ViewType target) {
        if (target == null) {
            return false;
        }

        // The check looks at the layer layout's current empty view rather than the stored field.
        // It matches only when that view carries a ViewType tag equal to the target.
        final LinearLayoutEx emptyView = mLayerViewLayout != null ?
                mLayerViewLayout.getEmptyView() : null;
        if (emptyView == null) {
            return false;
        }

        final Object tagValue = emptyView.getTag(R.id.result_viewtype);
        if (!(tagValue instanceof ResultViewHelper.ViewType)) {
            return false;
        }
        return (ResultViewHelper.ViewType) tagValue == target;
    }

    protected View getBottomView(ViewMode viewMode) {
        // The bottom bar for each mode is created once and cached. Its button is wired to the
        // click controller and starts enabled only if the selection container already has items.
        // Modes other than EDIT and CONFIRM have no bottom view.
        if (viewMode == ViewMode.EDIT) {
            DeleteModeBottomBarLayout deleteModeBottomBarLayout = mDeleteModeBottombarLayout;
            if (deleteModeBottomBarLayout == null) {
                deleteModeBottomBarLayout = new DeleteModeBottomBarLayout(mContext);
                deleteModeBottomBarLayout.delete.setOnClickListener(getBasicClickEventController());

                final ObservableList<SelectableItem> container = getSelectableItemContainer();
                deleteModeBottomBarLayout.delete.setEnabled(container.size() > 0);

                mDeleteModeBottombarLayout = deleteModeBottomBarLayout;
            }
            return deleteModeBottomBarLayout;
        } else if (viewMode == ViewMode.CONFIRM) {
            ConfirmModeBottomBarLayout confirmModeBottomBarLayout = mConfirmModeBottombarLayout;
            if (confirmModeBottomBarLayout == null) {
                confirmModeBottomBarLayout = new ConfirmModeBottomBarLayout(mContext);
                confirmModeBottomBarLayout.confirm.setOnClickListener(getBasicClickEventController());

                final ObservableList<SelectableItem> container = getSelectableItemContainer();
                confirmModeBottomBarLayout.confirm.setEnabled(container.size() > 0);

                mConfirmModeBottombarLayout = confirmModeBottomBarLayout;
            }
            return confirmModeBottomBarLayout;
        }
        return null;
    }

    protected Toolbar getToolbar() {
        return this.toolbar;
    }

    @Nullable
    protected String getDominantColor() {
        // Color.WHITE formatted in hex gives "#ffffffff", an ARGB string that Color.parseColor
        // accepts. Subclasses return null or an empty string to use the default dominant colour.
        return "#" + Integer.toHexString(Color.WHITE);
    }

    public final void notifyDominantColorChanged() {
        final String tempDominantColor = getDominantColor();
        JavaUtils.log(TAG, "notifyDominantColorChanged({0}) - dominantColor: {1}",
                IDENTITY_HASHCODE, tempDominantColor);

        // Example: getDominantColor returning "" uses the default colour and leaves
        // overrideFontColorType null. Returning "#ff000000" parses that colour and stores its font
        // colour type as the override as well.
        final boolean useDefaultDominantColor = TextUtils.isEmpty(tempDominantColor);
        this.dominantColor = useDefaultDominantColor ?
                DominantHelper.getDefaultDominantColor() : tempDominantColor;

        final int color = Color.parseColor(this.dominantColor);
        this.overrideFontColorType = null;

        this.fontColorType = FontColorType.parseColor(color);
        if (!useDefaultDominantColor) {
            this.overrideFontColorType = this.fontColorType;
        }

        JavaUtils.log(TAG, "notifyDominantColorChanged({0}) - fontColorType: {1}",
                IDENTITY_HASHCODE, this.fontColorType);

        dispatchDominantColorChanged(color, this.dominantColor, this.fontColorType);
    }

    protected void dispatchDominantColorChanged(int color,
                                                @NonNull String tempDominantColor,
                                                @NonNull FontColorType fontColorType) {
        final View contentView = this.getContentView();
        if (contentView != null) {
            contentView.setBackgroundColor(color);
        }

        // The overlap colour is set only while the list has rows. With an empty adapter it is
        // cleared, so no overlap colour stays on an empty list.
        if (!isEmptyAdapter() && (mRecyclerView instanceof RecyclerViewEx)) {
            ((RecyclerViewEx) mRecyclerView).setOverlapColor(fontColorType.itemOverlapColor);
        } else if (mRecyclerView instanceof RecyclerViewEx) {
            ((RecyclerViewEx) mRecyclerView).setOverlapColor(null);
        }

        if (this.mRecyclerViewAdapter != null) {
            this.mRecyclerViewAdapter.setDominantColor(color, fontColorType);
        }

        if (toolbar != null) {
            toolbar.setDominantColor(color, fontColorType);
        }

        if (decorator != null) {
            decorator.setDominantColor(color, fontColorType);
        }

        if (infoBar != null) {
            infoBar.setDominantColor(color, fontColorType);
        }
    }

    public void notifyAdapterDataSetChanged() {
        if (this.mRecyclerViewAdapter != null) {
            this.mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    public void notifyImageChanged() {
        // Each image type is visited, but types without an ImageView are skipped in updateImage.
        final ImageDecorator.ImageType[] imageTypes = ImageDecorator.ImageType.values();
        for (ImageDecorator.ImageType imageType : imageTypes) {
            updateImage(imageType);
        }
    }

    @Nullable
    protected String getImageUrl(@NonNull ImageDecorator.ImageType imageType, @NonNull ImageView imageView) {
        return null;
    }

    @Nullable
    protected ImageView getImageView(@NonNull ImageDecorator.ImageType imageType) {
        return null;
    }

    private void updateImage(ImageDecorator.ImageType imageType) {
        ImageState imageState = imageStates.get(imageType);
        // A missing view stores no entry, so the lookup is tried again on the next call.
        if (imageState == null) {
            ImageView imageView = getImageView(imageType);
            if (imageView == null) {
                return;
            }
            imageState = new ImageState(imageView);
            imageStates.put(imageType, imageState);
        }
        if (imageState.imageView == null) {
            return;
        }
        final String existedImageUrl = imageState.imageUrl;
        final String currentImageUrl = getImageUrl(imageType, imageState.imageView);
        // Example: the stored URL is null and the current one is "x", so the image loads. A second
        // call with "x" returns early. Both being null also returns, so nothing is released twice.
        if (existedImageUrl == null && currentImageUrl == null) {
            return;
        } else if (existedImageUrl != null && existedImageUrl.equals(currentImageUrl)) {
            return;
        }
        imageState.imageUrl = currentImageUrl;

        // By default an image is drawn only while the list has rows, and otherwise the view is
        // released. The new URL is stored either way, so the image reloads only when the URL
        // changes again.
        if (canDrawDecoratorImage(currentImageUrl)) {
            ImageHelper.loadImage(mFragment, imageState.imageView, currentImageUrl, getBaseImageType(imageType), null);
        } else {
            ImageHelper.release(imageState.imageView);
        }
    }

    protected boolean canDrawDecoratorImage(String imageUrl) {
        return !isEmptyAdapter();
    }

    @NonNull
    protected ImageParam.Type getBaseImageType(@NonNull ImageDecorator.ImageType imageType) {
        return ImageParam.Type.NONE;
    }

    protected abstract CharSequence getTitle(@NonNull TitleType titleType);

    public void notifyToolbarDataSetChanged() {
        if (toolbar != null) {
            // Each part asks getTitle for its own title type, and a part that is not inflated is
            // skipped.
            final CharSequence title = getTitle(TitleType.TOOLBAR);
            toolbar.setTitle(title);
        }
    }

    public void notifyDecoratorDataSetChanged() {
        if (decorator != null) {
            final CharSequence title = getTitle(TitleType.DECORATOR);
            decorator.setTitle(title);
        }
    }

    public void notifyInfoBarDataSetChanged() {
        if (infoBar != null) {
            final CharSequence title = getTitle(TitleType.INFOBAR);
            infoBar.setInfo(title);
        }
    }

    protected void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
        // Only toolbars that are tabs react. DISPLAY turns selection off, while EDIT and CONFIRM
        // turn it on.
        switch (viewMode) {
            case DISPLAY:
                if (toolbar instanceof Toolbar.Tab) {
                    ((Toolbar.Tab) toolbar).onNonSelectableMode();
                }
                break;
            case EDIT:
            case CONFIRM:
                if (toolbar instanceof Toolbar.Tab) {
                    ((Toolbar.Tab) toolbar).onSelectableMode();
                }
                break;
        }
    }

    @Override
    public ObservableList<SelectableItem> getSelectableItemContainer() {
        refreshSelectableItems();
        return selectableItems;
    }

    private void refreshSelectableItems() {
        if (mRecyclerViewAdapter != null) {
            // The first adapter item's list is the default source. If the click controller names
            // an adapter item, that item's list is used instead.
            selectableItems.setOriginList(mRecyclerViewAdapter.getAdapterItems()[0].getItemList());

            AbstractAdapterItem selectableItem = null;
            final BasicClickEventController<?> controller = getBasicClickEventController();
            if (controller != null && (selectableItem = controller.getAdapterItem()) != null) {
                selectableItems.setOriginList(selectableItem.getItemList());
            }
        }
    }

    @Override
    public ViewMode getViewMode() {
        return viewMode;
    }

    @Override
    public boolean canInterceptSwitchViewMode(ViewMode currentViewMode, ViewMode targetViewMode) {
        return false;
    }

    @Override
    public void onInterceptSwitchViewMode(ViewMode currentViewMode, ViewMode targetViewMode) {
    }

    @Override
    public void performSwitchViewMode(ViewMode targetViewMode) {
        // Switching to the mode already active does nothing. Otherwise a subclass may take over
        // the switch, and only when it declines does onViewModeChange run.
        if (viewMode == targetViewMode) {
            return;
        }
        if (canInterceptSwitchViewMode(viewMode, targetViewMode)) {
            onInterceptSwitchViewMode(viewMode, targetViewMode);
        } else {
            onViewModeChange(targetViewMode);
        }
    }

    @Override
    public void onViewModeChange(ViewMode viewMode) {
        JavaUtils.log(TAG, "onViewModeChange({0}) - modelViewController: {1}, viewMode: {2}",
                IDENTITY_HASHCODE, JavaUtils.getClassName(getClass()), viewMode);

        // The mode is stored before anything else, because the layer-mode requests and
        // prepareContents read it through getViewMode.
        this.viewMode = viewMode;
        final ObservableList<SelectableItem> container = getSelectableItemContainer();
        switch (viewMode) {
            case DISPLAY:
                if (container != null) {
                    // Leaving a selectable mode clears both the items' own selected state, through
                    // ModelHelper, and the container's entries.
                    ModelHelper.clearSelectableItemContainer(container);
                    container.clear();
                }
                requestNonSelectableLayerMode();
                break;
            case EDIT:
            case CONFIRM:
                if (container != null) {
                    container.notifyDataSetChanged();
                }
                requestSelectableLayerMode();
                break;
        }

        if (isSupportPrepareContent()) {
            prepareContents(false);
        }

        // Each adapter item that is an AbstractAdapterItem swaps its list for the new mode. If any
        // item swapped, the adapter is redrawn and the selection container is pointed at the new
        // list before observers are notified.
        if (mRecyclerViewAdapter != null) {
            final RecyclerViewAdapter.AdapterItem[] adapterItems = mRecyclerViewAdapter
                    .getAdapterItems();
            final int itemLength = adapterItems.length;

            if (itemLength > 0) {
                boolean performViewModeNotify = false;
                for (int i = 0; i < itemLength; i++) {
                    RecyclerViewAdapter.AdapterItem adapterItem = adapterItems[i];
                    if (adapterItem instanceof AbstractAdapterItem) {
                        ((AbstractAdapterItem) adapterItem).getAdapterDataHolder().performSwitchList(viewMode);
                        if (!performViewModeNotify) {
                            performViewModeNotify = true;
                        }
                    }
                }
                if (performViewModeNotify) {
                    notifyAdapterDataSetChanged();

                    refreshSelectableItems();
                    if (container != null) {
                        container.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    protected boolean shouldBottomViewAppear(ViewMode viewMode) {
        // Only the selectable modes bring up a bottom bar. Any other mode falls through to
        // shouldBottomViewDisappear, which by default always removes it.
        return viewMode == ViewMode.EDIT || viewMode == ViewMode.CONFIRM;
    }

    protected boolean shouldBottomViewDisappear(ViewMode viewMode) {
        return true;
    }

    public final void requestSelectableLayerMode() {
        final ViewMode viewMode = getViewMode();
        final Toolbar toolbar = getToolbar();
        onToolbarUpdate(toolbar, viewMode);
        updateBottomView(viewMode);

        final ViewGroup parent = mLayerViewLayout == null ?
                null : mLayerViewLayout.getLayerViewGroup();
        final int childCount = parent == null ? 0 : parent.getChildCount();
        // In EDIT mode with layers present, the layer layout scrolls to its last layer, given that
        // layer's height, and is then locked with setAvailable(false). CONFIRM mode leaves the
        // layers as they are.
        if (childCount > 0 && viewMode == ViewMode.EDIT && mLayerViewLayout != null) {
            final View child = parent.getChildAt(childCount - 1);
            mLayerViewLayout.smoothScrollToPosition(childCount - 1, child == null ? 0 : child.getHeight());
            mLayerViewLayout.setAvailable(false);
        }

        // A list scrolls itself to the top. Without one, the layer layout's listener is used.
        final View.OnClickListener listener = mRecyclerView != null ?
                instantiateRecyclerViewScrollToTopClickListener() :
                instantiateLayerViewLayoutScrollToTopClickListener();
        EventUtils.setClickListener((View) toolbar, listener);
    }

    public final void requestNonSelectableLayerMode() {
        final ViewMode viewMode = getViewMode();
        final Toolbar toolbar = getToolbar();
        onToolbarUpdate(toolbar, viewMode);
        updateBottomView(viewMode);

        // Unlocks the layer layout that EDIT mode locked.
        if (mLayerViewLayout != null) {
            mLayerViewLayout.setAvailable(true);
        }
        // This listener prefers the layer layout, the opposite of the order used in
        // requestSelectableLayerMode.
        EventUtils.setClickListener((View) toolbar, getScrollToTopClickListener());
    }

    private void showEditModeToolTip() {
        if (!isShowEditModeToolTipIfNeeded()) {
            return;
        }
        ToolTipHelper.load(mContext, "toolTipEditModeToast",
                Integer.class,
                new ToolTipHelper.OnResultListener() {
                    @Override
                    public void onSuccess(Object value) {
                        if (!(value instanceof Integer)) {
                            return;
                        }

                        int counting = (Integer) value;
                        // The stored count caps the toast at two showings. For example, a stored
                        // value of 1 shows the toast and saves 2, after which the toast never
                        // shows again. A value that is not an Integer shows nothing.
                        if (counting >= 2) {
                            return;
                        }

                        ToastHelper.show(R.string.toast_edit_offline_album_order);
                        counting++;
                        ToolTipHelper.save(mContext, "toolTipEditModeToast",
                                counting, Integer.class, null);
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onFinally() {
                    }
                });
    }

    protected boolean isShowEditModeToolTipIfNeeded() {
        // The tooltip applies only to a grid list whose adapter allows dragging.
        return mRecyclerViewAdapter != null &&
                mRecyclerViewAdapter.isDragEnabled() &&
                (mRecyclerViewLayoutManager instanceof GridLayoutManager);
    }

    protected void onShownBottomView(ViewMode viewMode) {
        switch (viewMode) {
            case EDIT:
                showEditModeToolTip();
                break;
        }
    }

    private void updateBottomView(final ViewMode desiredViewMode) {
        if (mLayerViewLayout == null) {
            return;
        }

        final View bottomView;
        final LayerViewLayout layerViewLayout = mLayerViewLayout;

        if (shouldBottomViewAppear(desiredViewMode)) {
            bottomView = getBottomView(desiredViewMode);
            // Only a bar that is not yet attached gets added. In the main activity the navigation
            // tab is hidden first, and the bar is attached once that animation ends. Elsewhere it
            // is attached right away.
            if (!ViewUtils.hasViewParent(bottomView)) {
                final FragmentActivity compatActivity = getActivity();
                if (compatActivity instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) compatActivity).showGnbTab(false, new PlayerLayout.AnimationEndListener() {
                        @Override
                        public void onEnd() {
                            // Uses the layer layout captured at call time rather than the field,
                            // which onDestroy may set to null before the animation ends.
                            layerViewLayout.setBottomView(bottomView);
                            AbstractModelViewController.this.onShownBottomView(desiredViewMode);
                        }
                    });
                } else {
                    layerViewLayout.setBottomView(bottomView);
                    AbstractModelViewController.this.onShownBottomView(desiredViewMode);
                }
            }
        } else if (shouldBottomViewDisappear(desiredViewMode)) {
            bottomView = layerViewLayout.getBottomView();
            if (bottomView != null) {
                // The navigation tab comes back only when a bar was really removed.
                layerViewLayout.setBottomView(null);

                final FragmentActivity compatActivity = getActivity();
                if (compatActivity instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) compatActivity).showGnbTab(true, null);
                }
            }
        }
    }

    public void dispatchTabReSelected() {
        smoothScrollToTop();
    }

    public void dispatchTabUnSelected() {
    }

    protected View.OnClickListener getScrollToTopClickListener() {
        // The layer layout takes priority over the list. With neither, the result is null.
        if (mLayerViewLayout != null) {
            return instantiateLayerViewLayoutScrollToTopClickListener();
        } else if (mRecyclerView != null) {
            return instantiateRecyclerViewScrollToTopClickListener();
        }
        return null;
    }

    @Deprecated
    protected boolean isSupportTapToTopInEditMode() {
        return false;
    }

    protected View.OnClickListener instantiateLayerViewLayoutScrollToTopClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollToTopListener != null) {
                    scrollToTopListener.onClick(v);
                }
                // In EDIT mode the extra listener is still called, but the layer layout does not
                // scroll unless the subclass allows tapping to the top in edit mode.
                if (getViewMode() == ViewMode.EDIT &&
                        !AbstractModelViewController.this.isSupportTapToTopInEditMode()) {
                    return;
                }
                mLayerViewLayout.smoothScrollToTop(0);
            }
        };
    }

    protected View.OnClickListener instantiateRecyclerViewScrollToTopClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollToTopListener != null) {
                    scrollToTopListener.onClick(v);
                }
                AbstractModelViewController.this.smoothScrollToTop();
            }
        };
    }

    public void smoothScrollToTop() {
        if (mRecyclerView == null) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // Only linear and grid lists can scroll to the top here, because both use
        // LinearLayoutManager.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        final int firstPosition = ((LinearLayoutManager) layoutManager)
                .findFirstCompletelyVisibleItemPosition();
        if (firstPosition == 0) {
            return;
        }
        // Example: with 50 rows and position 30 at the top, the list jumps to position 9 and then
        // smooth-scrolls to 0, so the animation only covers nine rows. With 10 or fewer rows, or
        // the first fully visible row at 9 or less, it animates the whole way.
        final boolean isLargeScroll = (mRecyclerViewAdapter.getItemCount() > 10 &&
                firstPosition > 9);
        if (isLargeScroll) {
            mRecyclerView.getLayoutManager().scrollToPosition(9);
        }
        if (mLayerViewLayout != null) {
            // Any fling still running in the layer layout is stopped before the list animates.
            mLayerViewLayout.releaseFling();
        }
        mRecyclerView.smoothScrollToPosition(0);
    }

    public void cancelLastRequest() {
        // Only these two controller kinds can cancel a request. For any other kind, or with no
        // controller, this does nothing.
        if (requestController instanceof DataProviderRequestController) {
            ((DataProviderRequestController) requestController).cancelLastRequest();
        } else if (requestController instanceof DownloadMusicRequestController) {
            ((DownloadMusicRequestController) requestController).cancelLastRequest();
        }
    }

    protected void onScrollState(boolean canSwipeEnabled) {
        setPullToRefreshEnabled(canSwipeEnabled);
    }

    protected void setPullToRefreshEnabled(boolean canSwipeEnabled) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(canSwipeEnabled);
        }
    }

    protected void handleStopRefreshing() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void onSelectableDataChanged(int before, int now) {
    }

    @Override
    public void onPurchased(PurchasableItem event) {
        // The loaded model gets the purchase event if it observes purchases itself. The screen is
        // redrawn, adapter included, only while the fragment is visible.
        final T data = mDataHolder.get();
        if (data instanceof PurchasableItemObserver && event != null) {
            ((PurchasableItemObserver) data).onPurchased(event);
        }

        if (mFragment != null && mFragment.isVisible()) {
            prepareContents(true);
        }
    }

    public void makeBasicComponents(@Nullable T data) {
        // Does nothing unless FragmentResponsable reports the fragment as available.
        if (!new FragmentResponsable(mFragment).isAvailable()) {
            return;
        }

        final View contentView = getContentView();
        if (contentView != null) {
            // Only parts still missing are inflated, this time with the loaded data. The layer
            // layout is then bound again, and parts that are already attached are skipped.
            prepareInflateObject(contentView,
                    toolbar == null,
                    decorator == null,
                    infoBar == null,
                    data);

            if (mLayerViewLayout != null) {
                onBindLayerViewLayout(mContext, mLayerViewLayout);
            }
        }
    }

    protected void dispatchEmptyView() {
        if (isEmptyAdapter()) {
            showEmptyView();

            // An empty list either drops all layers or, by default, removes just the info bar. The
            // empty view itself comes from the subclass through showEmptyView.
            if (isClearLayerViewOnAdapterEmpty()) {
                if (mLayerViewLayout != null) {
                    mLayerViewLayout.clearLayerViews();
                }
            } else if (isRemoveInfoBarOnAdapterEmpty()) {
                removeBoundLayerViewChild(InflateType.INFOBAR);
            }
        } else {
            // 이부분이 없다면 먼저 Empty.LOADING 화면이 사라지지 않는다.
            setEmptyView(null);
        }
    }

    protected boolean isClearLayerViewOnAdapterEmpty() {
        return false;
    }

    protected boolean isRemoveInfoBarOnAdapterEmpty() {
        return true;
    }

    /**
     * The api request parameters of this screen, attached to its fragment.
     */
    public class DefaultRequestParam extends ApiRequestController.SimpleRequestParam {

        /**
         * The callback of the same request, told when the request is prepared.
         */
        @Nullable
        DefaultRequestCallback requestCallback;

        public DefaultRequestParam() {
            // Takes mFragment as it is at construction, so the param has to be created once the
            // fragment is attached.
            super(mFragment);
        }

        @Override
        public void onPrepared(boolean firstPage, ApiParam.Builder apiParamBuilder) {
            // The superclass runs first. The callback's onPrepare then sees the builder and can
            // still change the request.
            super.onPrepared(firstPage, apiParamBuilder);
            if (requestCallback != null) {
                requestCallback.onPrepare(firstPage, apiParamBuilder);
            }
        }
    }

    public class DefaultRequestCallback extends RequestCallback.SimpleRequestCallback<T> {

        public DefaultRequestCallback() {
            super();
        }

        @Override
        public final void atSuccess(boolean entireLoad, @Nullable T data) {
            // Final, so the superclass step always runs. Subclasses add their work in
            // dispatchAtSuccess.
            super.atSuccess(entireLoad, data);
            dispatchAtSuccess(entireLoad, data);
        }

        public void dispatchAtSuccess(boolean entireLoad, @Nullable T data) {
        }

        /*
         * The api stages, in the order a request passes them: onPrepare (the request can still be
         * changed), onExecuteApi, onSuccessResponse (the answer, before it is kept), then
         * onSuccessApi and onWorksApi, or onFailApi and onNotWorksApi, and last onCompleteApi.
         */
        public void onPrepare(boolean refresh, @NonNull ApiParam.Builder paramBuilder) {
        }

        public void onExecuteApi(boolean refresh) {
        }

        public void onSuccessResponse(boolean refresh, @Nullable T response) {
        }

        /**
         * Hands the answer on to onSuccessApi(boolean, BaseModel) as well.
         */
        public void onSuccessApi(boolean refresh, @Nullable T response) {
            // A null response is forwarded as well, so the BaseModel overload also sees empty
            // answers. Responses of other types reach only this overload.
            if (response == null || response instanceof BaseModel) {
                onSuccessApi(refresh, (BaseModel) response);
            }
        }

        public void onSuccessApi(boolean refresh, @Nullable BaseModel response) {
        }

        public void onWorksApi(boolean refresh, @Nullable T response) {
        }

        public void onFailApi(boolean refresh, @NonNull Exception e) {
        }

        public void onNotWorksApi(boolean refresh, @NonNull Exception e) {
        }

        public void onCompleteApi() {
        }

        @Override
        public void onExecute(boolean entireLoad) {
            super.onExecute(entireLoad);
            onExecuteApi(entireLoad);
        }

        @Override
        public void onResponse(boolean entireLoad, @Nullable T responseObj) {
            super.onResponse(entireLoad, responseObj);
            onSuccessResponse(entireLoad, responseObj);
        }

        @Override
        public final void onSuccess(boolean entireLoad, @Nullable T data) {
            super.onSuccess(entireLoad, data);
            // After the first redraw, the missing parts are inflated with the data and
            // prepareContents(false) runs again so they get titles and colours. dispatchEmptyView
            // then settles the empty state, and only after that do the subclass hooks see the
            // data.
            dispatchOnSuccess(entireLoad, data);

            AbstractModelViewController.this.makeBasicComponents(data);

            AbstractModelViewController.this.prepareContents(false);
            AbstractModelViewController.this.dispatchEmptyView();

            onSuccessApi(entireLoad, data);
            onWorksApi(entireLoad, data);
        }

        public void dispatchOnSuccess(boolean entireLoad, @Nullable T data) {
            // The full redraw, adapter included, runs when the screen supports prepareContents.
            // Otherwise only the adapter is notified.
            if (AbstractModelViewController.this.isSupportPrepareContent()) {
                AbstractModelViewController.this.prepareContents(true);
            } else {
                AbstractModelViewController.this.notifyAdapterDataSetChanged();
            }
        }

        @Override
        public final void onFail(boolean entireLoad, @NonNull Exception e) {
            super.onFail(entireLoad, e);
            // The error view runs before the subclass failure hooks.
            dispatchOnFail(entireLoad, e);

            onFailApi(entireLoad, e);
            onNotWorksApi(entireLoad, e);
        }

        public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
            // A cancelled request shows no error view.
            if (e instanceof AccessCancelException) {
                return;
            }
            ResultViewHelper.checkResultView(mFragment, AbstractModelViewController.this,
                    e, AbstractModelViewController.this.overrideFontColorType);
        }

        @Override
        public final void onComplete() {
            super.onComplete();
            // 강제 형변환
            if (AbstractModelViewController.this instanceof AbstractPagerFragment.ContentChangeListener) {
                ((AbstractPagerFragment.ContentChangeListener) AbstractModelViewController.this)
                        .onContentUpdated(AbstractModelViewController.this.isEmptyAdapter());
            }
            // Runs after success or failure alike, so the pull-to-refresh spinner always stops
            // when a request ends.
            AbstractModelViewController.this.handleStopRefreshing();

            onCompleteApi();
        }
    }

    /**
     * Tells getTitle which part the text is for: the toolbar title, the decorator title or the
     * info bar text.
     */
    public enum TitleType {
        TOOLBAR,
        DECORATOR,
        INFOBAR
    }

    /**
     * The parts generateInflateType can ask for. onCreateView turns these into the three flags for
     * prepareInflateObject.
     */
    public enum InflateType {
        TOOLBAR,
        DECORATOR,
        INFOBAR
    }
}
