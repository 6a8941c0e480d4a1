/*
 * Holds a display list and an optional edit copy and serves one of them by the current ViewMode:
 * DISPLAY and CONFIRM read the display list, EDIT reads the edit list. Switching into CONFIRM or
 * EDIT builds the edit list from the display list, and switching back to DISPLAY discards it. When
 * hasSeparatorForEdit is true, the edit list keeps separator models. Per-index counts then let
 * removeSeparatorIfNeeded return a separator once its last item is gone. Subclasses supply the
 * display list.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("UseSparseArrays")
public abstract class SimpleAdapterDataHolder<E extends BaseModel> implements AbstractAdapterItem.AdapterDataHolder<E> {

    private ViewMode viewMode = ViewMode.DISPLAY;
    private List<E> editList;
    private HashMap<String, Integer> indexCounts;
    private HashMap<String, E> separatorItems;

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    public final List<E> getList() {
        switch ( this.viewMode ) {
            case DISPLAY:
            case CONFIRM: {
                return this.getDisplayList();
            }

            case EDIT: {
                return this.getEditList();
            }
        }

        // Reached only for a mode outside the three handled cases.
        JavaUtils.throwException("unknown viewMode", this.viewMode);

        return null;
    }

    @Nullable
    protected final List<E> getEditList() {
        return editList;
    }

    @Nullable
    protected abstract List<E> getDisplayList ();

    @Nullable
    @Override
    public List<E> getRawList() {
        final List<E> list = this.getList();
        // A missing and an empty list both give null rather than an empty list.
        if (list == null || list.isEmpty()) {
            return null;
        }
        return ModelHelper.extractSeparator(list);
    }

    @Override
    public int getCount() {
        final List<E> list = this.getList();
        return (list == null) ? 0 : list.size();
    }

    @Override
    public boolean hasSeparatorForEdit() {
        return false;
    }

    /**
     * With no display items nothing counts as modified. A display list with items but an empty
     * edit list counts as modified, e.g. after every item was removed. Otherwise the lists are
     * compared, and separators are stripped from the display side unless the edit list keeps them.
     */
    @Override
    public final boolean isModified() {
        final List<E> displayList = this.getDisplayList();
        if ((displayList == null) || displayList.isEmpty()) {
            return false;
        }
        final List<E> editList = this.getEditList();
        if ((editList == null) || editList.isEmpty()) {
            return true;
        }
        if (this.hasSeparatorForEdit()) {
            return !ModelHelper.compareList(editList, displayList);
        }
        return ! ModelHelper.compareList(editList, ModelHelper.extractSeparator(displayList));
    }

    @Override
    public final void performInvalidateList(final ViewMode viewMode) {
        switch (viewMode) {
            case CONFIRM:
            case EDIT: {
                buildEditList();
                break;
            }

            case DISPLAY: {
                break;
            }
        }
    }

    /**
     * Replaces the edit list on each call. With separators, every model must be an IndexableItem:
     * a display list [sep A, a1, a2, sep B, b1] gives counts A=2, B=1 and keeps both separators by
     * key. A missing or empty display list gives an empty, non-null edit list.
     */
    private void buildEditList () {
        final List<E> list = getDisplayList();
        if ((list != null) && !list.isEmpty()) {
            if (this.hasSeparatorForEdit()) {
                this.editList = new ArrayList<>(list);
                if (this.indexCounts == null) {
                    this.indexCounts = new HashMap<>();
                }
                if (this.separatorItems == null) {
                    this.separatorItems = new HashMap<>();
                }
                this.indexCounts.clear();
                this.separatorItems.clear();

                for (final E model : this.editList) {
                    final IndexableItem item = (IndexableItem) model;
                    final String indexKey = item.extractIndex();
                    if (model.isSeparator) {
                        this.separatorItems.put(indexKey, model);
                    } else {
                        if (this.indexCounts.containsKey(indexKey)) {
                            final int count = this.indexCounts.get(indexKey) + 1;
                            this.indexCounts.put(indexKey, count);
                        } else {
                            this.indexCounts.put(indexKey, 1);
                        }
                    }
                }
            } else {
                this.editList = ModelHelper.extractSeparator(list);
            }
        } else {
            this.editList = new ArrayList<>();
        }
    }

    @Override
    public final void performSwitchList(final ViewMode viewMode) {
        // Same-mode calls return early, so repeated calls keep the current edit list.
        if ( this.viewMode == viewMode ) {
            return;
        }

        this.viewMode = viewMode;

        switch (viewMode) {
            case CONFIRM:
            case EDIT: {
                this.buildEditList();
                break;
            }

            case DISPLAY: {
                if ( editList != null ) {
                    editList.clear();
                    editList = null;
                }
                break;
            }
        }

    }

    @Override
    public final void performMergeList(final ViewMode fromViewMode, final ViewMode toViewMode) {
        if (fromViewMode == toViewMode) {
            return;
        }
        this.onMergeList (fromViewMode, toViewMode);
    }

    /**
     * Hook for subclasses, called only when the modes differ.
     */
    protected void onMergeList(final ViewMode fromViewMode, final ViewMode toViewMode) {
        // TODO 있으면 구현함.
    }

    @Override
    public E removeSeparatorIfNeeded(final E element) {
        if (!this.hasSeparatorForEdit()) {
            return null;
        }
        if (!(element instanceof IndexableItem)) {
            return null;
        }
        final String indexKey = ((IndexableItem) element).extractIndex();
        final int count = this.indexCounts.get(indexKey) - 1;
        this.indexCounts.put(indexKey, count);
        E separator = null;
        if (count <= 0) {
            separator = this.separatorItems.remove(indexKey);
        }
        return separator;
    }

    /**
     * Takes its display list from setList and keeps the given reference.
     */
    public static class InjectorAdapterDataHolder<E extends BaseModel> extends SimpleAdapterDataHolder<E>
            implements AbstractAdapterItem.AdapterDataInjector<E>
    {
        private List displayList;

        @Override
        public void setList ( @Nullable List<E> list ) {
            this.displayList = list;
        }

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        protected List<E> getDisplayList() {
            return displayList;
        }
    }
}
