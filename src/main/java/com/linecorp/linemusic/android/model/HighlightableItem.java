/*
 * Contract for items holding a highlight flag that callers read and set.
 */
package com.linecorp.linemusic.android.model;

public interface HighlightableItem {
    boolean isHighlight();
    void setHighlight(boolean isHighlight);
}
