/*
 * Model that holds a label, an optional sub-label and two final flags, plus a mutable name. The
 * shorter constructors chain to the four-argument one, with subLabel defaulting to null,
 * enableMore to true and isEmptyAdapterItem to false.
 */
package com.linecorp.linemusic.android.model;

public class SeparateTagModel extends BaseModel {
    private static final long serialVersionUID = -3808134274235262547L;

    public final String label;
    public final String subLabel;

    public final boolean enableMore;
    public final boolean isEmptyAdapterItem;

    public String name;

    public SeparateTagModel(String label) {
        this(label, null, true, false);
    }

    public SeparateTagModel(String label, String subLabel) {
        this(label, subLabel, true, false);
    }

    /**
     * Here enableMore comes from the caller, while subLabel stays null and isEmptyAdapterItem
     * stays false.
     */
    public SeparateTagModel(String label, boolean enableMore) {
        this(label, enableMore, false);
    }

    public SeparateTagModel(String label, boolean enableMore, boolean isEmptyAdapterItem) {
        this(label, null, enableMore, isEmptyAdapterItem);
    }

    public SeparateTagModel(String label, String subLabel, boolean enableMore, boolean isEmptyAdapterItem) {
        this.label = label;
        this.subLabel = subLabel;
        this.enableMore = enableMore;
        this.isEmptyAdapterItem = isEmptyAdapterItem;
    }
}
