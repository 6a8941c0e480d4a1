/*
 * Holds two deprecated serializable tag models: a wrapper around a list, and a separator with
 * label, sub-label and button text plus a free parameter.
 */
package com.linecorp.linemusic.android.model;

import java.io.Serializable;
import java.util.List;

public final class BaseModelTagContainer {

    @Deprecated
    public final static class HorizontalTag<T> implements Serializable {
        private static final long serialVersionUID = 3953393989941882370L;

        /**
         * The list reference is kept as given, not copied.
         */
        public HorizontalTag(final List<T> list) {
            this.list = list;
        }

        public final List<T> list;
    }

    @Deprecated
    public final static class SeparatorTag implements Serializable {
        private static final long serialVersionUID = -6944791853814535889L;

        public SeparatorTag() {
        }

        public SeparatorTag(final String label, final String button) {
            // With the two-argument form, subLabel is null.
            this(label, null, button);
        }

        public SeparatorTag(final String label, final String subLabel, final String button) {
            this.label = label;
            this.subLabel = subLabel;
            this.button = button;
        }

        public String label;
        public String subLabel;
        public String button;
        /**
         * Serializing the tag fails unless parameter holds a Serializable object or null.
         */
        public Object parameter;

        public void setLabel(String label) {
            this.label = label;
        }

        public void setSubLabel(String subLabel) {
            this.subLabel = subLabel;
        }
    }
}
