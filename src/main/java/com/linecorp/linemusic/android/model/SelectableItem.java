/*
 * Contract for items that carry a selection flag and an effective index.
 */
package com.linecorp.linemusic.android.model;

public interface SelectableItem {
    boolean isSelected();

    void setSelect(boolean isSelect);

    void setSelect(boolean isSelect, int effectiveIndex);

    int getEffectiveIndex();
}
