/*
 * Hosts a row of child fragments in a ViewPager with an optional TabLayout, and forwards
 * list-editing actions (select all, remove, confirm, cancel, API requests, content preparation) to
 * the current tab, which it gets from the activity's PagerFragmentHandler. The inner PageAdapter
 * builds pages lazily through the abstract getPage, getPageCount and getPageTitle hooks and caches
 * each live fragment in fragmentMap by position. The page-change listener reads that map to send
 * onPageSelected and onPageDeselected to PagerSelectListener pages, and to register the shown
 * page's LayerViewLayout and RecyclerView with this controller's layer view. The first selection
 * is replayed 300 ms after the adapter's first finishUpdate, and again on each later onStart.
 * View-mode changes lock or unlock paging and tabs, and a horizontal-swipe detector turns
 * pull-to-refresh off during sideways swipes.
 */
package com.linecorp.linemusic.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractPagerFragment.PagerFragmentHandler;
import com.linecorp.linemusic.android.app.AbstractPagerFragment.PagerSelectListener;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.ViewPagerEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.PagerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the pages. The observable flag fixed at construction decides whether
 * getObserver exposes dataObserver, and whether onConfirm goes to the click-event controller or to
 * the current tab.
 */
public abstract class AbstractPagerModelViewController<T>
    extends AbstractModelViewController<T>
    implements PagerFragmentHandler.PagerEditable, FragmentHandler.FragmentHandlerAccessible {

    private final boolean observable;

    /**
     * Live page fragments keyed by adapter position. instantiateItem and getItem fill it,
     * destroyItem removes from it, and invalidatePages and onDestroy clear it. getItemPosition
     * treats a fragment missing from this map as gone, so clearing the map makes the pager rebuild
     * every page.
     */
    private final Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

    private ViewPagerEx viewPager;

    private TabLayout tabLayout;

    /**
     * Stays true until the adapter's first finishUpdate; until then onStart schedules no selection
     * replay.
     */
    private boolean awaitingInstantiation = true;

    /**
     * Tab index read from saved state, or -1 when there is none; getDefaultPageIndex maps a
     * negative value to page 0.
     */
    private int restoredTabIndex = -1;

    /**
     * The fragment last passed through handleSelectPage. It gets onPageDeselected when another
     * page is selected or when this controller stops.
     */
    private Fragment currentFragment = null;

    private GestureDetector gestureDetector;

    /**
     * Latched to true once the detector reports a mostly horizontal scroll, and reset on
     * ACTION_UP, so one swipe keeps pull-to-refresh off until the finger lifts.
     */
    private boolean horizontalScrolling;

    /**
     * Set in onStart and cleared in onStop. Every edit action forwards through it and does nothing
     * while it is null.
     */
    private PagerFragmentHandler pagerFragmentHandler;

    /**
     * Reports a scroll as handled only when the horizontal distance exceeds the vertical one. For
     * example, distanceX -12 with distanceY 5 gives true, while 4 with -4 gives false, because a
     * tie counts as vertical.
     */
    public static class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }

    public AbstractPagerModelViewController(boolean observable) {
        this.observable = observable;
    }

    /**
     * Fixed to false for every pager subclass; onPageSelected decides per page whether
     * prepareContents runs.
     */
    @Override
    protected final boolean isSupportPrepareContent() {
        return false;
    }

    @Override
    protected final boolean isSupportGnbTabRestore() {
        return false;
    }

    @Override
    protected boolean shouldRequestApiOnStart() {
        return false;
    }

    /**
     * Saves the visible page so that onRestoreParam can feed it back through getDefaultPageIndex.
     */
    @Override
    public void onSaveParam(Bundle outState) {
        super.onSaveParam(outState);

        if (viewPager != null) {
            outState.putInt("instanceSelectedTabIndex", viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);

        // A missing key yields -1, which getDefaultPageIndex turns into page 0.
        restoredTabIndex = savedInstanceState.getInt("instanceSelectedTabIndex", -1);
    }

    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View lastView,
                                       @Nullable ViewGroup lastContainer, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the caller attaches the view.
        return inflater.inflate(getContentViewResourceId(), lastContainer, false);
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);
        notifyToolbarDataSetChanged();

    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable View lastView,
                             @Nullable ViewGroup lastContainer, @Nullable Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, lastView, lastContainer, savedInstanceState);

        // The pager and the tab layout are both optional in the layout; each is wired only when
        // its id is found.
        viewPager = (ViewPagerEx)contentView.findViewById(R.id.view_pager);

        if (viewPager != null) {
            ViewPagerEx viewPagerEx = viewPager;
            // Removing the listener before adding it keeps a reused view from registering it twice
            // when the view is built again.
            viewPagerEx.removeOnPageChangeListener(pageChangeListener);
            viewPagerEx.addOnPageChangeListener(pageChangeListener);

            // disable pull-to-refresh while the pager is swiped horizontally
            if (this.mSwipeRefreshLayout != null) {
                // The touch listener is installed only when a swipe-refresh layout exists, because
                // it enables or disables that layout on every touch.
                gestureDetector = new GestureDetector(mContext, new XScrollDetector());
                viewPagerEx.setOnTouchListener(touchListener);
            }
            // Each view creation gets a fresh adapter on the child fragment manager. Its field
            // initializer reads getPageCount at once, so the subclass must be able to answer that
            // call already.
            viewPagerEx.setAdapter(new PageAdapter(this.mFragment.getChildFragmentManager()));

            int tabIndex = getDefaultPageIndex();
            // An out-of-range default is ignored and the pager stays on its first item. For
            // example, a restored index 4 with three pages leaves page 0 shown.
            if (tabIndex >= 0 && tabIndex < getPageCount()) {
                viewPagerEx.setCurrentItem(tabIndex);
            }
        }

        tabLayout = (TabLayout)contentView.findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            TabLayout tabLayout = this.tabLayout;
            // Builds one tab per adapter page, with titles from getPageTitle, so it must run after
            // setAdapter.
            tabLayout.setupWithViewPager(viewPager);
            onBindTabLayout(tabLayout);
        }
        return contentView;
    }

    @LayoutRes
    protected int getContentViewResourceId() {
        return R.layout.v3_layerview_pager_layout;
    }

    protected void onBindTabLayout(@NonNull TabLayout tabLayout) {
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Returns null: this controller keeps no list of its own, and list work goes to the
        // current tab.
        return null;
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return null;
    }

    @Nullable
    @Override
    protected final ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    protected RequestController<T> onCreateRequestController(@NonNull DataHolder<T> dataHolder) {
        return null;
    }

    @Override
    protected boolean isLayersBelowToolbar(int currentViewMode, View[] views) {
        if (toolbar == null) super.isLayersBelowToolbar(currentViewMode, views);
        // Only view mode 0 is reported as having layers below the toolbar.
        return currentViewMode == 0;
    }

    @Override
    public void onStart() {
        // Taking the handler before super.onStart and releasing it before super.onStop brackets
        // the base lifecycle.
        restoreFragmentHandler(getActivity());
        super.onStart();

        // After the first instantiation, each restart replays selection for the current page,
        // which onStop deselected.
        if (!awaitingInstantiation) {
            scheduleSelectPage();
        }
    }

    @Override
    public void onStop() {
        releaseFragmentHandler(getActivity());

        // Deselects the visible page on stop; the replay from the next onStart selects it again.
        if (currentFragment != null) {
            if (currentFragment instanceof PagerSelectListener) {
                PagerSelectListener pagerSelectListener = (PagerSelectListener)currentFragment;
                pagerSelectListener.onPageDeselected();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentMap.clear();
    }

    @Override
    public void restoreFragmentHandler(@NonNull FragmentActivity activity) {
        // The handler is kept only if it is a PagerFragmentHandler, and then this controller is
        // registered as its editable pager. In any other case the field becomes null and edit
        // forwarding stops.
        final FragmentHandler fragmentHandler = AppHelper.getFragmentHandler(activity);
        if (fragmentHandler instanceof PagerFragmentHandler) {
            pagerFragmentHandler = (PagerFragmentHandler)fragmentHandler;
        } else {
        	pagerFragmentHandler = null;
        }
        if ((pagerFragmentHandler != null) && (this instanceof PagerFragmentHandler.PagerEditable)) {
        	 pagerFragmentHandler.setPagerEditable(this);
        }
    }

    @Override
    public void releaseFragmentHandler(@NonNull FragmentActivity activity) {
        if ((pagerFragmentHandler != null) && (this instanceof PagerFragmentHandler.PagerEditable)) {
        	// Resets the handler before the reference is dropped.
        	pagerFragmentHandler.reset();
		}
        pagerFragmentHandler = null;
    }

    /**
     * Runs on every page change and for the delayed replay. A position with no cached fragment is
     * ignored, for example a selection that arrives before the adapter created that page.
     */
    private void handleSelectPage(int position) {
        JavaUtils.log("AbstractModelViewController", "handleSelectPage({0}) - position: {1,number,#}", IDENTITY_HASHCODE, position);

        if ((position < 0) || !fragmentMap.containsKey(position)) {
            JavaUtils.log("AbstractModelViewController", "handleSelectPage({0}) - abort. fragmentMap.size: {1}", IDENTITY_HASHCODE, fragmentMap.keySet());
            return;
        }

        Fragment cur = fragmentMap.get(position);

        // The new page is told it is selected before the old one is deselected, and only if it is
        // an AbstractFragment that is not yet destroyed.
        if ((cur instanceof AbstractFragment) && !((AbstractFragment)cur).isFragmentDestroyed()) {
            if (cur instanceof PagerSelectListener) {
                PagerSelectListener pagerSelectListener = (PagerSelectListener)cur;
                pagerSelectListener.onPageSelected();
            }
        }

        if (currentFragment != null) {
            if (currentFragment instanceof PagerSelectListener) {
                // When a replay selects the page already current, it is not deselected.
                if (currentFragment != cur) {
                    PagerSelectListener pagerSelectListener = (PagerSelectListener)currentFragment;
                    pagerSelectListener.onPageDeselected();
                }
            }
        }

        // Updated even when the new page was not notified, so the nested-view registration follows
        // the page actually shown.
        currentFragment = cur;

        // A failure is only logged and selection goes on, for example when the page's view does
        // not exist yet.
        if (!registerNestedLayerView()) {
            JavaUtils.log("AbstractModelViewController", "handleSelectPage({0}) - registerNestedLayerView is failed", IDENTITY_HASHCODE);
        }

        onPageSelected(position);
    }

    /**
     * By default, content is prepared on every selection; the flag passed is true unless
     * isEmptyAdapter reports an empty adapter.
     */
    protected void onPageSelected(int position) {
        if (isSupportPrepareContentOnPageSelected(position)) {
            prepareContents(!isEmptyAdapter());
        }
    }

    protected boolean isSupportPrepareContentOnPageSelected(int position) {
        return true;
    }

    /**
     * Replays selection for whatever item the pager shows when the task runs, reusing the listener
     * path.
     */
    private final Runnable selectPageTask = new Runnable() {
        @Override
        public void run() {
            pageChangeListener.onPageSelected(viewPager.getCurrentItem());
        }
    };

    private void scheduleSelectPage() {
        // Any pending copy is removed first, so calls made within 300 ms collapse into a single
        // run.
        MainThreadExecutor.removeRunnableOnHandler(selectPageTask);
        MainThreadExecutor.dispatchRunnableOnHandler(selectPageTask, new FragmentResponsable(this.mFragment), 300L);
    }

    /**
     * Links the shown page's root view, when it is a LayerViewLayout, into this controller's layer
     * view, and also its recycler_view RecyclerView if one exists. Returns false when either
     * layout is missing or the page root is another kind of view.
     */
    private boolean registerNestedLayerView() {
        final Fragment cur = currentFragment;
        final LayerViewLayout layerViewLayout = this.mLayerViewLayout;
        if ((cur != null) && (layerViewLayout != null)) {
            final View curView = cur.getView();
            if ((curView != null) && (curView instanceof LayerViewLayout)) {
                final LayerViewLayout curLayerViewLayout = (LayerViewLayout)curView;
                layerViewLayout.registerNestedLayerViewLayout(curLayerViewLayout);

                final RecyclerView recyclerView = findRecyclerView2(curLayerViewLayout);
                if (recyclerView != null) {
                    layerViewLayout.registerRecyclerView(recyclerView);
                }

                return true;
            } else {
                JavaUtils.log("AbstractModelViewController", "registerNestedLayerView({0}) - cur.view: {1}", IDENTITY_HASHCODE, curView);
            }
        } else {
            JavaUtils.log("AbstractModelViewController", "registerNestedLayerView({0}) - cur or layerViewLayout is null", IDENTITY_HASHCODE);
        }

        return false;
    }

    private RecyclerView findRecyclerView2(View view) {
        // Searches the page's subtree by id; the result is null when there is no such view.
        return (RecyclerView)view.findViewById(R.id.recycler_view);
    }
    /**
     * @return Tab index which showed on activity created
     */
    protected int getDefaultPageIndex() {
        return (restoredTabIndex >= 0) ? restoredTabIndex : 0;
    }

    /**
     * Rebuilds every page. It does nothing when there is no pager or the pager uses some other
     * adapter.
     */
    public void notifyViewPagerInvalidate() {
        if (viewPager == null) {
            return;
        }
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (!(pagerAdapter instanceof AbstractPagerModelViewController.PageAdapter)) {
            return;
        }
        ((PageAdapter)pagerAdapter).invalidatePages();
    }

    /**
     * Called only for positions with no cached fragment.
     */
    protected abstract Fragment getPage(int position);

    /**
     * Read when the adapter is created and again on each notifyDataSetChanged.
     */
    protected abstract int getPageCount();

    protected abstract CharSequence getPageTitle(int position);

    /**
     * Runs after every adapter update, but only the first call schedules the selection replay.
     */
    protected void onPageInstantiated() {
        if (awaitingInstantiation) {
            awaitingInstantiation = false;
            scheduleSelectPage();
        }
    }

    public Fragment getCurrentTab() {
        // Returns null when there is no pager, when no page is cached, or when the current
        // position has no cached page yet.
        if (viewPager != null && fragmentMap.size() > 0) {
            return fragmentMap.get(viewPager.getCurrentItem());
        } else {
            return null;
        }
    }

    /**
     * Sets the currently active tab to fragment matched by index.
     *
     * @param tabIndex index of target tab
     * @see FragmentPagerAdapter#getItem(int)
     */
    public void setCurrentTab(int tabIndex) {
        // Ignored until at least one page is cached, so calls made before the adapter's first
        // instantiation have no effect.
        if (viewPager != null && fragmentMap.size() > 0) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    protected boolean isShowEditModeToolTipIfNeeded() {
        final AbstractTabModelViewController<?> curTab = getCurrentTabModelViewController();
        return (curTab != null) && curTab.isShowEditModeToolTipIfNeeded();
    }

    @Override
    public ObservableList.Observer getObserver() {
        // Non-observable controllers report no observer.
        if (!observable) return null;
        return dataObserver;
    }

    /**
     * Records the last change as changeStart and changeEnd; onRemove compares the two to decide
     * whether everything is selected.
     */
    @Override
    protected void onSelectableDataChanged(int positionStart, int itemCount) {
        super.onSelectableDataChanged(positionStart, itemCount);
        changeStart = positionStart;
        changeEnd = itemCount;
    }

    @Override
    public void onEditableStateChanged(boolean editable, PagerFragmentHandler.EditableEvent event) {
    }

    @Override
    public void performSwitchViewMode(ViewMode newMode) {
        ViewMode oldMode = getViewMode();
        // ownSwitching is true when this controller cannot intercept the change itself, and only
        // then does it switch its own mode.
        boolean ownSwitching = !canInterceptSwitchViewMode(oldMode, newMode);

        AbstractTabModelViewController<?> curTab = getCurrentTabModelViewController();
        if ((curTab != null)) {
            if (curTab instanceof ViewMode.Switchable) {
                // A Switchable tab that can intercept handles the change alone, and this
                // controller's mode stays as it was. Otherwise the tab is switched after this
                // controller.
                if (curTab.canInterceptSwitchViewMode(oldMode, newMode)) {
                    curTab.onInterceptSwitchViewMode(oldMode, newMode);
                } else {
                    if (ownSwitching) super.performSwitchViewMode(newMode);
                    curTab.performSwitchViewMode(newMode);
                }
            } else {
                // A tab that is not Switchable, or no tab at all, leaves only this controller's
                // own switch.
                if (ownSwitching) super.performSwitchViewMode(newMode);
            }
        } else {
            if (ownSwitching) super.performSwitchViewMode(newMode);
        }
    }

    @Override
    public void onViewModeChange(ViewMode newMode) {
        super.onViewModeChange(newMode);

        // DISPLAY unlocks paging swipes, the tabs and layer clicks; EDIT and CONFIRM lock all
        // three. Other modes leave them as they are.
        switch (newMode) {
            case DISPLAY:
                setPageScrollable(true);
                PagerUtils.enableTabs(tabLayout, true);
                break;
            case EDIT:
            case CONFIRM:
                setPageScrollable(false);
                PagerUtils.enableTabs(tabLayout, false);
                break;
        }

        if (toolbar instanceof Toolbar.Tab) {
            ((Toolbar.Tab)toolbar).setTabVisibility(newMode == ViewMode.EDIT ? View.GONE : View.VISIBLE);
            mLayerViewLayout.forceLayout();
        }

        switch (newMode) {
            case DISPLAY:
                mLayerViewLayout.setClickable(true);
                break;
            case EDIT:
            case CONFIRM:
                mLayerViewLayout.setClickable(false);
                break;
        }
    }

    private void setPageScrollable(boolean scrollable) {
        if (this.viewPager == null) return;
        this.viewPager.setTouchPageScrollable(scrollable);
    }

    protected void performSwitchViewModeWithoutTab(ViewMode newMode) {
        performSwitchViewMode(newMode);
    }

    public AbstractTabModelViewController<?> getCurrentTabModelViewController() {
        // The tab comes from the handler's TabEditable, not from fragmentMap. It is null when
        // there is no handler or no editable tab is registered.
        PagerFragmentHandler.TabEditable tabEditable = pagerFragmentHandler == null ? null : pagerFragmentHandler.getTabEditable();
        if (tabEditable == null) return null;
        return tabEditable.getTabModelViewController();
    }

    public ObservableList<SelectableItem> getCurrentTabSelectableItemContainer() {
        PagerFragmentHandler.TabEditable tabEditable = pagerFragmentHandler == null ? null : pagerFragmentHandler.getTabEditable();
        if (tabEditable == null) return null;
        return tabEditable.getTabSelectableItemContainer();
    }

    @Override
    public void onSelectAll() {
        PagerFragmentHandler.TabEditable tabEditable = pagerFragmentHandler == null ? null : pagerFragmentHandler.getTabEditable();
        if (tabEditable != null) tabEditable.onSelectAll();
    }

    @Override
    public void onRemove() {
        // Example: after the observer reports positionStart 3 and itemCount 3, isAllSelected is
        // true. A positionStart of 0 or -1 never gives true.
        final boolean isAllSelected = changeStart > 0 && changeStart == changeEnd;
        // A subclass can take the delete over through onInterceptTabDelete.
        if (onInterceptTabDelete(isAllSelected)) return;
        performTabDelete(isAllSelected);
    }

    protected boolean onInterceptTabDelete(boolean isAllSelected) {
        return false;
    }

    /**
     * A partial selection is removed at once. A full selection first asks for confirmation, with
     * the dialog text chosen by the type of the first selected item.
     */
    public void performTabDelete(boolean isAllSelected) {
        if (!isAllSelected) {
            removeTabContent();
            return;
        }

        ObservableList<SelectableItem> itemContainer = getCurrentTabSelectableItemContainer();
        // A missing or empty container is reported through throwException, and the method returns
        // without showing a dialog.
        if (itemContainer == null || itemContainer.isEmpty()) {
            JavaUtils.throwException("item container is invalid", itemContainer);
            return;
        }
        FragmentActivity activity = getActivity();

        // These defaults stay in use when the first item matches none of the four types below.
        int alertTitle = R.string.alert_title_remove_all_track;
        int alertDesc = R.string.alert_message_remove_all_contents;

        SelectableItem itemType = itemContainer.getList().get(0);
        if (itemType instanceof Track) {
            alertTitle = R.string.alert_title_remove_all_track;
            alertDesc = R.string.alert_message_remove_all_track;
        } else if (itemType instanceof Album) {
            alertTitle = R.string.alert_title_remove_all_album;
            alertDesc = R.string.alert_message_remove_all_album;
        } else if (itemType instanceof Playlist) {
            alertTitle = R.string.alert_title_remove_all_playlist;
            alertDesc = R.string.alert_message_remove_all_playlist;
        } else if (itemType instanceof Artist) {
            alertTitle = R.string.delete_all;
            alertDesc = R.string.alert_message_remove_all_artist;
        } else {
            JavaUtils.throwException("Unsupported type:", itemType);
        }

        AlertMessageDialogFragment alertMessageDialog = new AlertMessageDialogFragment.Builder(activity)
                .setType(0)
                .setTitle(alertTitle)
                .setMessage(alertDesc)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete_all, new DialogInterface.OnClickListener() {
                    // Confirming clears the stored range, removes the content and returns to
                    // DISPLAY; cancel only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clearing the range first keeps a later onRemove from reading stale
                        // values as a full selection.
                        resetChangeRange();
                        removeTabContent();
                        performSwitchViewMode(ViewMode.DISPLAY);
                    }
                }).create();
        alertMessageDialog.show(activity);
    }

    private void removeTabContent() {
        PagerFragmentHandler.TabEditable tabEditable = pagerFragmentHandler == null ? null : pagerFragmentHandler.getTabEditable();
        if (tabEditable != null) tabEditable.onRemove();
    }

    private void resetChangeRange() {
        changeStart = -1;
        changeEnd = -1;
    }

    @Override
    public void onConfirm() {
        // A non-observable controller confirms through the click-event controller; an observable
        // one forwards to the current tab.
        if (!observable) {
            BasicClickEventController basicClickEventController = getBasicClickEventController();
            if (basicClickEventController != null) {
                basicClickEventController.requestConfirm();
            }
            return;
        }

        PagerFragmentHandler.TabEditable tabEditable = pagerFragmentHandler == null ? null : pagerFragmentHandler.getTabEditable();
        if (tabEditable != null) tabEditable.onConfirm();
    }

    @Override
    public void onCancel() {
        PagerFragmentHandler.TabEditable tabEditable = pagerFragmentHandler == null ? null : pagerFragmentHandler.getTabEditable();
        if (tabEditable != null) tabEditable.onCancel();
    }

    @Nullable
    @Override
    public Bundle getTabArguments() {
        final PagerFragmentHandler.TabEditable tabEditable = pagerFragmentHandler == null ? null : pagerFragmentHandler.getTabEditable();
        if (tabEditable == null) return null;
        return tabEditable.getArguments();
    }


    @Override
    public void dispatchRequestApi(boolean reset) {
        PagerFragmentHandler.TabEditable tabEditable = pagerFragmentHandler == null ? null : pagerFragmentHandler.getTabEditable();
        if (tabEditable == null) return;
        tabEditable.onRequestApi(reset);
    }

    @Override
    public final <U> void onDispatchData(U data) {
        // Routes the data with the current tab's index, or with index 0 when there is no pager.
        this.<U>onDispatchData(data, viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public <U> void onDispatchData(U data, int tabIndex) {
    }

    @Override
    public <U> void onWorksApi(U response) {
        // Refreshing stops whether the request succeeded or failed.
        handleStopRefreshing();
    }

    @Override
    public void onNotWorksApi(@NonNull Exception error) {
        handleStopRefreshing();
    }

    @Override
    public void onDispatchScrollState(boolean canChildScrollUp) {
        // Pull-to-refresh follows the scroll state reported by the child.
        setPullToRefreshEnabled(canChildScrollUp);
    }

    @Override
    public void dispatchPrepareContents(boolean screenChanged) {
        PagerFragmentHandler.TabEditable tabEditable = pagerFragmentHandler == null ? null : pagerFragmentHandler.getTabEditable();
        if (tabEditable != null) tabEditable.onDispatchPrepareContents(screenChanged);
    }

    /**
     * {@link FragmentPagerAdapter} for managing page
     */
    final class PageAdapter extends FragmentPagerAdapter {

        /**
         * Base for item ids: getItemId returns baseId + position. FragmentPagerAdapter tags
         * fragments by item id, so a new base lets rebuilt pages get new tags instead of
         * reattaching old fragments. For example, base 1000 gives ids 1000, 1001, 1002.
         */
        private long baseId = 0L;

        /**
         * A cached count; a new value from getPageCount takes effect only through
         * notifyDataSetChanged.
         */
        private int pageCount = getPageCount();

        PageAdapter(FragmentManager fm) {
            super(fm);

            baseId = SystemClock.uptimeMillis();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base may return a fragment reattached from the fragment manager rather than one
            // from getItem, so recording it here keeps the map in line with what is displayed.
            Object instantiated = super.instantiateItem(container, position);
            if (instantiated instanceof Fragment) {
                Fragment fragment = (Fragment)instantiated;
                fragmentMap.put(position, fragment);
            }
            return instantiated;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Dropping the entry lets getItem build a new fragment when this position comes back.
            if (object instanceof Fragment) { // remove reference of the object if object is fragment
                fragmentMap.remove(position);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Exceptions from committing the pending transaction are swallowed, and
            // onPageInstantiated still runs after every update.
            try {
                super.finishUpdate(container);
            } catch (Exception exception) {
                JavaUtils.eat(exception);
            }
            onPageInstantiated();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * @return maintained fragment instance if OK, otherwise created new instance
         */
        @Override
        public Fragment getItem(int position) {
            // Reuses the cached fragment; otherwise it asks the subclass for a new page and caches
            // it.
            Fragment fragment = fragmentMap.get(position);
            if (fragment != null) {
                return fragment;
            }

            fragment = AbstractPagerModelViewController.this.getPage(position);
            fragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return AbstractPagerModelViewController.this.getPageTitle(position);
        }

        /**
         * Invalidates all tabs and notifies data set changed.
         */
        public void invalidatePages() {
            // The order matters. Clearing the map makes getItemPosition return POSITION_NONE for
            // every old fragment, and moving the base id gives rebuilt pages new tags.
            // notifyDataSetChanged then reads the count again.
            fragmentMap.clear();
            baseId = SystemClock.uptimeMillis();
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // The count is refreshed before super, because the pager reads getCount during the
            // update.
            pageCount = AbstractPagerModelViewController.this.getPageCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (object instanceof Fragment) {
                Fragment fragment = (Fragment)object;
                // A fragment still in the map keeps its place; any other fragment is dropped and
                // rebuilt.
                return fragmentMap.containsValue(fragment) ? PagerAdapter.POSITION_UNCHANGED : PagerAdapter.POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

        @Override
        public long getItemId(int position) {
            return baseId + position;
        }
    }

    /**
     * Only onPageSelected is used; it drives handleSelectPage.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            handleSelectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The last reported change range, with changeEnd holding the item count. Both are -1 when
     * reset.
     */
    private int changeStart = -1;
    private int changeEnd = -1;
    /**
     * Forwards every event, whatever its type, to onSelectableDataChanged.
     */
    private final ObservableList.Observer dataObserver = new ObservableList.Observer() {
        public void onDataChanged(Event event, int positionStart, int itemCount) {
            onSelectableDataChanged(positionStart, itemCount);
        }
    };

    /**
     * Example: a swipe whose first scroll moves 20 px sideways and 3 px down latches
     * horizontalScrolling and turns refresh off until ACTION_UP, while a mostly vertical move
     * leaves refresh on.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!horizontalScrolling) {
                horizontalScrolling = gestureDetector.onTouchEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                horizontalScrolling = false;
            }

            if (horizontalScrolling) {
                mSwipeRefreshLayout.setEnabled(false);
            } else {
                mSwipeRefreshLayout.setEnabled(true);
            }
            // Returns false so the pager still handles the touch itself.
            return false;
        }
    };
}
