/*
 * Contract for items that carry a visibility flag.
 */
package com.linecorp.linemusic.android.model;

public interface VisibleItem {
    void setVisible(boolean isVisible);

    boolean isVisible();
}
