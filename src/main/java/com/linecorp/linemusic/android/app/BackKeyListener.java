/*
 * Contract for back-key handling: listeners implement OnBackKeyEvent, hosts register them through
 * BackKeyListenerAccessible, and BackKeyDispatch reports whether a component has one.
 */
package com.linecorp.linemusic.android.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface BackKeyListener {

    interface BackKeyListenerAccessible {

        void register(@NonNull BackKeyListener listener);

        void unregister(@NonNull BackKeyListener listener);
    }

    interface BackKeyDispatch {

        boolean isSupportBackKey();

        @Nullable
        BackKeyListener getBackKeyListener();
    }

    boolean OnBackKeyEvent();
}
