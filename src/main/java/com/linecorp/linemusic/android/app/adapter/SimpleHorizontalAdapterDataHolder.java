/*
 * Gives a horizontal list the same display and edit behaviour by forwarding each list operation to
 * an inner SimpleAdapterDataHolder, whose display list is this object's getList(). Edit lists
 * never keep separators here, and removeSeparatorIfNeeded always returns null.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.model.BaseModel;

import java.util.List;

public abstract class SimpleHorizontalAdapterDataHolder<E extends BaseModel> implements AbstractHorizontalAdapterItem.HorizontalAdapterDataHolder<E> {

    /**
     * The inner holder keeps its own view mode and edit list, and it reads the display list afresh
     * through the outer getList() on each call.
     */
    private final AbstractAdapterItem.AdapterDataHolder<E> adapterDataHolder = new SimpleAdapterDataHolder<E>() {
        @Nullable
        @Override
        public List<E> getDisplayList() {
            return SimpleHorizontalAdapterDataHolder.this.getList();
        }
    };

    @Nullable
    @Override
    public List<E> getRawList() {
        return adapterDataHolder.getRawList();
    }

    @Override
    public int getCount() {
        return adapterDataHolder.getCount();
    }

    @Override
    public boolean isModified() {
        return adapterDataHolder.isModified();
    }

    @Override
    public void performInvalidateList(final ViewMode viewMode) {
        adapterDataHolder.performInvalidateList(viewMode);
    }

    @Override
    public void performSwitchList(ViewMode viewMode) {
        adapterDataHolder.performSwitchList(viewMode);
    }

    @Override
    public void performMergeList(final ViewMode fromViewMode, final ViewMode toViewMode) {
        adapterDataHolder.performMergeList(fromViewMode, toViewMode);
    }

    @Override
    public boolean hasSeparatorForEdit() {
        // TODO 가로 스크롤은 separator 따로 추가 안됨.
        return false;
    }

    @Override
    public E removeSeparatorIfNeeded(E element) {
        // TODO hasSeparatorForEdit false 일경우 사용되지 않음.
        return null;
    }
}
