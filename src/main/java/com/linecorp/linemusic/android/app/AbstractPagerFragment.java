/*
 * Base pager fragment that owns one PagerFragmentHandlerImpl, registering it with AppHelper for
 * the activity in onStart and unregistering it in onStop. The handler links a pager-side
 * PagerEditable with a tab-side TabEditable. Once both are set, the tab's selectable list is
 * observed by the pager's observer. setEditableStatus passes an edit mode change and its cause to
 * whichever side is present. The nested interfaces define the calls each side handles in edit
 * mode, such as confirm, cancel, remove and select all.
 */
package com.linecorp.linemusic.android.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.SelectableItem;

public abstract class AbstractPagerFragment extends AbstractFragment
        implements FragmentHandler.FragmentHandlerAccessible {

    public interface PagerSelectListener {
        /**
         * The function called after page selected
         */
        void onPageSelected();
        /**
         * The function called after page deselected
         */
        void onPageDeselected();
    }

    public interface ContentChangeListener {
        /**
         * Notifies the content data changed.
         */
        void onContentUpdated(boolean empty);
    }

    public interface PagerFragmentHandler extends FragmentHandler {

        enum EditableEvent {
            /**
             * Edit mode changed by the user
             */
            USER,
            /**
             * Edit mode changed by a contents update
             */
            CONTENT,
            /**
             * Edit mode changed by a network failure
             */
            NETWORK,
        }

        /**
         * Pager-side half of edit mode; the handler takes its observer to watch the tab's
         * selectable list.
         */
        interface PagerEditable {
            void onConfirm();
            void onCancel();
            void onRemove();
            void onSelectAll();
            void onDispatchScrollState(boolean scrollState);
            void onEditableStateChanged(boolean startEdit, EditableEvent event);
            /**
             * @param data The data object for dispatch to tabModelViewController
             */
            <DATA> void onDispatchData(DATA data);
            /**
             * @param data The data object for dispatch to tabModelViewController
             */
            <DATA> void onWorksApi(DATA data);
            void onNotWorksApi(@NonNull Exception e);
            void dispatchRequestApi(boolean entireLoad);
            ObservableList.Observer getObserver();
            /**
             * @param success the result of contents preparing. true to success.
             */
            void dispatchPrepareContents(boolean success);

            @Nullable Bundle getTabArguments();
        }

        /**
         * Tab-side half of edit mode; it receives the pager's observer through
         * setSelectableListObserver.
         */
        interface TabEditable extends ViewMode.Accessible {
            void onConfirm();
            void onCancel();
            void onRemove();
            void onSelectAll();
            void onDispatchScrollState(boolean scrollState);
            void onEditableStateChanged(boolean isEdit, EditableEvent event);
            void onRequestApi(boolean entireLoad);
            <DATA> void dispatchData(DATA data);
            void dispatchWorksApi();
            void dispatchNotWorksApi(@NonNull Exception e);
            void dispatchScrollState(boolean scrollState);
            void setSelectableListObserver(ObservableList.Observer observer);
            void onDispatchPrepareContents(boolean success);

            ObservableList<SelectableItem> getTabSelectableItemContainer();
            AbstractTabModelViewController<?> getTabModelViewController();
            @Nullable Bundle getArguments();
        }

        void setPagerEditable(PagerEditable pagerEditable);
        PagerEditable getPagerEditable();
        void setTabEditable(TabEditable tabEditable);
        TabEditable getTabEditable();
        void reset();
        void setEditableStatus(boolean isEdit, EditableEvent event);
    }

    /**
     * One final handler per fragment instance, so registration and unregistration hand AppHelper
     * the same object.
     */
    private final PagerFragmentHandlerImpl fragmentHandler = new PagerFragmentHandlerImpl();

    @Override
    public void onStart() {
        // Registration happens before super.onStart() and release before super.onStop(), so the
        // base class start code runs with the handler registered and its stop code runs with it
        // removed.
        this.restoreFragmentHandler(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        this.releaseFragmentHandler(getActivity());
        super.onStop();
    }

    @Override
    public void restoreFragmentHandler(@NonNull FragmentActivity activity) {
        AppHelper.registerFragmentHandler(activity, this.fragmentHandler);
    }

    @Override
    public void releaseFragmentHandler(@NonNull FragmentActivity activity) {
        AppHelper.unregisterFragmentHandler(activity, this.fragmentHandler);
    }

    class PagerFragmentHandlerImpl implements PagerFragmentHandler {
        private PagerEditable pagerEditable;
        private TabEditable tabEditable;

        /**
         * Only the outer fragment can create the handler.
         */
        private PagerFragmentHandlerImpl() {}

        @Override
        public PagerEditable getPagerEditable() {
            return pagerEditable;
        }

        @Override
        public void setPagerEditable(PagerEditable pagerEditable) {
            this.pagerEditable = pagerEditable;
            this.bindObserver();
        }

        /**
         * Called from both setters, so the order in which the two sides arrive does not matter:
         * whichever is set second connects the observer.
         */
        private void bindObserver() {
            // Nothing is bound until both sides are set, and setting one side to null returns here
            // without clearing an earlier binding.
            if( this.pagerEditable == null || this.tabEditable == null ){
                return;
            }

            this.tabEditable.setSelectableListObserver(this.pagerEditable.getObserver());
        }

        @Override
        public TabEditable getTabEditable() {
            return tabEditable;
        }

        @Override
        public void setTabEditable(TabEditable tabEditable) {
            this.tabEditable = tabEditable;
            this.bindObserver();
        }

        @Override
        public void setEditableStatus(boolean isEdit, EditableEvent event) {
            // The pager side is notified before the tab side; a side that is not set is skipped.
            if(pagerEditable != null) {
                pagerEditable.onEditableStateChanged(isEdit, event);
            }
            if(tabEditable != null){
                tabEditable.onEditableStateChanged(isEdit, event);
            }
        }

        @Override
        public void reset() {
            // Does nothing unless both sides are set; then it detaches the observer from the tab
            // and drops only the pager side, keeping the tab side.
            if( pagerEditable == null
                    || tabEditable == null){
                return;
            }

            tabEditable.setSelectableListObserver(null);
            pagerEditable = null;
        }
    }
}
