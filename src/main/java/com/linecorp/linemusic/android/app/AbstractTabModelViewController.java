/*
 * Adapts a model-view controller to run as one tab inside a pager. The base class's start-up hooks
 * for preparing content, restoring the GNB tab and requesting the API are forced off here and run
 * again from onPageSelected instead, so a tab loads and restores only when it becomes the shown
 * page. Edit-bar actions coming from the pager are forwarded to the BasicClickEventController.
 * Results, scroll state, data and view-mode changes go the other way, through the
 * PagerFragmentHandler looked up from the activity and its PagerEditable. onPageSelected registers
 * this tab as the handler's TabEditable, and onContentUpdated reports only while this tab is that
 * registered one.
 */
package com.linecorp.linemusic.android.app;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.SelectableItem;

public abstract class AbstractTabModelViewController<T> extends AbstractModelViewController<T>
        implements AbstractPagerFragment.ContentChangeListener, AbstractPagerFragment.PagerFragmentHandler.TabEditable,
        AbstractPagerFragment.PagerSelectListener, FragmentHandler.FragmentHandlerAccessible {

    @Override
    public void onStart() {
        // Restores the handler before the base start-up logic runs, so it is in place for anything
        // super.onStart does.
        restoreFragmentHandler(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        // Releases the handler before the base stop logic runs, the mirror of onStart.
        releaseFragmentHandler(getActivity());
        super.onStop();
    }

    @Override
    public void setSelectableListObserver(ObservableList.Observer observer) {
        ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
        // Nothing is registered unless both the observer and the container exist; the immediate
        // notifyDataSetChanged pushes the current selection state to observers, the new one
        // included.
        if (observer != null && selectableItemContainer != null) {
            selectableItemContainer.registerObserver(observer);
            selectableItemContainer.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectAll() {
        // The edit-bar actions onSelectAll, onRemove, onConfirm and onCancel each forward to the
        // click controller and do nothing when there is none.
        BasicClickEventController basicClickEventController = getBasicClickEventController();
        if (basicClickEventController == null) {
            return;
        }
        basicClickEventController.requestSelectAll();
    }

    @Override
    public void onRemove() {
        BasicClickEventController basicClickEventController = getBasicClickEventController();
        if (basicClickEventController == null) {
            return;
        }
        basicClickEventController.requestDelete();
    }

    @Override
    public void onConfirm() {
        BasicClickEventController basicClickEventController = getBasicClickEventController();
        if (basicClickEventController == null) {
            return;
        }
        basicClickEventController.requestConfirm();
    }

    @Override
    public void onCancel() {
        BasicClickEventController basicClickEventController = getBasicClickEventController();
        if (basicClickEventController == null) {
            return;
        }
        basicClickEventController.requestCancel();
    }

    /**
     * The restore and release hooks are empty here and are called from onStart and onStop;
     * subclasses fill them in.
     */
    @Override
    public void restoreFragmentHandler(@NonNull FragmentActivity activity) {}

    @Override
    public void releaseFragmentHandler(@NonNull FragmentActivity activity) {}

    @Override
    public ObservableList<SelectableItem> getTabSelectableItemContainer() {
        return getSelectableItemContainer();
    }

    @Override
    protected final boolean isSupportPrepareContent() {
        return false;
    }

    /**
     * Subclasses can override this to skip content preparation when the page is selected.
     */
    protected boolean isSupportPrepareContentOnPageSelected() {
        return true;
    }

    protected boolean isSupportGnbTabRestoreOnPageSelected() {
        return true;
    }

    @Override
    protected final boolean isSupportGnbTabRestore() {
        return false;
    }

    @Override
    protected final boolean shouldRequestApiOnStart() {
        return false;
    }

    protected boolean shouldRequestApiOnPageSelected() {
        // CAUTION: 편집모드에서는 탭을 이동하더라도, API 재요청을 막는다.
        if (getViewMode() == ViewMode.EDIT) {
            return false;
        }

        // Calls super deliberately, because this class's own override is final and always false;
        // the base class's start decision is reused for page selection.
        return super.shouldRequestApiOnStart();
    }

    @Nullable
    @Override
    public Bundle getArguments() {
        // Arguments come from the host fragment, so this returns null until mFragment is set.
        if (mFragment == null) {
            return null;
        }
        return mFragment.getArguments();
    }

    @Override
    public void onRequestApi(boolean entireLoad) {
        // The pager calls this to make the tab request its data; entireLoad is passed through
        // unchanged.
        requestApi(entireLoad);
    }

    @Override
    public void dispatchWorksApi() {
        // Every dispatch method below follows one pattern: find the pager handler for the
        // activity, then its PagerEditable, and drop the call silently if either is missing. This
        // one hands the current value of mDataHolder to the pager.
        AbstractPagerFragment.PagerFragmentHandler fragmentHandler = AppHelper.getPagerFragmentHandler(getActivity());
        if (fragmentHandler == null) {
            return;
        }
        AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = fragmentHandler.getPagerEditable();
        if (pagerEditable == null) {
            return;
        }
        pagerEditable.onWorksApi(mDataHolder.get());
    }

    @Override
    public void dispatchNotWorksApi(@NonNull Exception e) {
        AbstractPagerFragment.PagerFragmentHandler fragmentHandler = AppHelper.getPagerFragmentHandler(getActivity());
        if (fragmentHandler == null) {
            return;
        }
        AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = fragmentHandler.getPagerEditable();
        if (pagerEditable == null) {
            return;
        }
        pagerEditable.onNotWorksApi(e);
    }

    /**
     * The pager tells the tab whether its content can scroll up; like the pager itself, the tab
     * allows pull-to-refresh only then.
     */
    @Override
    public void onDispatchScrollState(boolean scrollState) {
        setPullToRefreshEnabled(scrollState);
    }

    @Override
    public void dispatchScrollState(boolean topScroll) {
        // This is the tab-to-pager direction; the pager answers back through
        // onDispatchScrollState.
        AbstractPagerFragment.PagerFragmentHandler fragmentHandler = AppHelper.getPagerFragmentHandler(getActivity());
        if (fragmentHandler == null) {
            return;
        }
        AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = fragmentHandler.getPagerEditable();
        if (pagerEditable == null) {
            return;
        }
        pagerEditable.onDispatchScrollState(topScroll);
    }

    @Override
    public void onDispatchPrepareContents(boolean isStart) {
        // The pager asks the tab to prepare its contents, and isStart is passed through as given.
        prepareContents(isStart);
    }

    @Override
    public <U> void dispatchData(U data) {
        AbstractPagerFragment.PagerFragmentHandler fragmentHandler = AppHelper.getPagerFragmentHandler(getActivity());
        if (fragmentHandler == null) {
            return;
        }
        AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = fragmentHandler.getPagerEditable();
        if (pagerEditable == null) {
            return;
        }
        pagerEditable.onDispatchData(data);
    }

    @CallSuper
    @Override
    public void onPageSelected() {
        AbstractPagerFragment.PagerFragmentHandler fragmentHandler = AppHelper.getPagerFragmentHandler(getActivity());
        if (fragmentHandler != null) {
            // The check always holds because this class implements TabEditable, so selecting the
            // page always makes this tab the handler's current one when a handler exists.
            if (this instanceof AbstractPagerFragment.PagerFragmentHandler.TabEditable) {
                fragmentHandler.setTabEditable(this);
            }
        }

        if (isSupportPrepareContentOnPageSelected()) {
            // The flag passed is true when the adapter already has items and false when it is
            // empty.
            prepareContents(!isEmptyAdapter());
        }

        if (isSupportGnbTabRestoreOnPageSelected()) {
            restoreGnbTab();
        }

        // Because the decision falls back to the base class, a tab in EDIT mode keeps its loaded
        // data across page switches.
        if (shouldRequestApiOnPageSelected()) {
            requestApi(true);
        }

        if (mRecyclerView != null) {
            // True means the list is at the top: an offset of 0 reports true, while an offset of
            // 120 reports false.
            onScrollState(mRecyclerView.computeVerticalScrollOffset() > 0 ? false : true);
        }
    }

    @CallSuper
    @Override
    public void onPageDeselected() {}

    @CallSuper
    @Override
    public void onContentUpdated(boolean empty) {
        AbstractPagerFragment.PagerFragmentHandler fragmentHandler = AppHelper.getPagerFragmentHandler(getActivity());
        if (fragmentHandler == null) {
            return;
        }
        // Only the tab currently registered with the handler reports, so content changes on pages
        // that are not shown do not change the pager's edit state.
        if (fragmentHandler.getTabEditable() == this) {
            AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = fragmentHandler.getPagerEditable();
            if (pagerEditable != null) {
                // Editable is the inverse of empty, so an empty page reports false.
                pagerEditable.onEditableStateChanged(!empty, AbstractPagerFragment.PagerFragmentHandler.EditableEvent.CONTENT);
            }

            // The registered tab is this one, so this calls this class's own
            // onEditableStateChanged, which is empty here unless a subclass overrides it.
            fragmentHandler.getTabEditable().onEditableStateChanged(!empty, AbstractPagerFragment.PagerFragmentHandler.EditableEvent.CONTENT);
        }
    }

    @Override
    public void onEditableStateChanged(boolean editable, AbstractPagerFragment.PagerFragmentHandler.EditableEvent event) {}

    @CallSuper
    public void dispatchOnViewModeChange(final ViewMode viewMode) {
        // The view mode is applied locally first and then mirrored to the pager, but only if the
        // pager side implements ViewMode.Switchable.
        onViewModeChange(viewMode);

        final AbstractPagerFragment.PagerFragmentHandler fragmentHandler = AppHelper.getPagerFragmentHandler(getActivity());

        if (fragmentHandler != null) {
            final AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = fragmentHandler.getPagerEditable();
            if (pagerEditable instanceof ViewMode.Switchable) {
                final ViewMode.Switchable switchable = (ViewMode.Switchable) pagerEditable;
                switchable.onViewModeChange(viewMode);
            }
        }
    }

    @CallSuper
    public void dispatchPerformSwitchViewMode(ViewMode viewMode) {
        // This does not change the tab's own mode; it asks the pager to perform the switch, and
        // the pager may then call back into the tab.
        AbstractPagerFragment.PagerFragmentHandler fragmentHandler = AppHelper.getPagerFragmentHandler(getActivity());
        if (fragmentHandler != null) {
            AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = fragmentHandler.getPagerEditable();
            if (pagerEditable instanceof ViewMode.Switchable) {
                ViewMode.Switchable switchable = (ViewMode.Switchable) pagerEditable;
                switchable.performSwitchViewMode(viewMode);
            }
        }
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    protected boolean shouldBottomViewDisappear(ViewMode viewMode) {
        return false;
    }

    @Override
    protected boolean shouldBottomViewAppear(ViewMode viewMode) {
        return false;
    }

    @Override
    protected boolean isClearLayerViewOnAdapterEmpty() {
        return true;
    } // 탭이므로 기본은 제거한다.

    @Override
    protected boolean isRemoveInfoBarOnAdapterEmpty() {
        return false;
    } // 탭이므로 기본은 제거하지 않는다.

    @Override
    protected boolean isLayersBelowToolbar(int pos, View[] belowToolbarViews) {
        return false;
    }

    @Override
    public AbstractTabModelViewController<?> getTabModelViewController() {
        return this;
    }
}
