package com.linecorp.linemusic.android.app;

import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.SelectableItem;

/**
 * Gives access to an observable list of selectable items held by the implementing object.
 */
public interface SelectableItemContainerAccessible {
    ObservableList<SelectableItem> getSelectableItemContainer();
}
