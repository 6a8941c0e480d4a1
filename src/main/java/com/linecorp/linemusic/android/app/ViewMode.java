/*
 * Lists the three view modes DISPLAY, EDIT and CONFIRM. It nests the interfaces through which
 * screens report, switch, release and restore a mode.
 */
package com.linecorp.linemusic.android.app;

public enum ViewMode {

    /*
     * Value
     */
    DISPLAY,
    EDIT,
    CONFIRM,
    ;

    /*
     * Interface
     */
    public  interface Accessible {

        ViewMode getViewMode();
    }

    public interface Switchable {

        void onViewModeChange(ViewMode viewMode);

        /**
         * Takes the current and requested modes as a before and after pair, and returns a boolean.
         */
        boolean canInterceptSwitchViewMode(ViewMode before, ViewMode after);

        void onInterceptSwitchViewMode(ViewMode before, ViewMode after);

        void performSwitchViewMode(ViewMode after);
    }

    public interface Releasable {

        void onReleaseViewMode();

        /**
         * Receives an Accessible from which the mode to restore can be read with getViewMode.
         */
        void onRestoreViewMode(final Accessible viewModeAccessible);
    }
}
