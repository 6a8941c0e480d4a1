/*
 * Contract for items that build and return a normalized string.
 */
package com.linecorp.linemusic.android.model;

public interface SearchableItem {
    String getNormalizedStr();

    void generateNormalizedStr();
}
