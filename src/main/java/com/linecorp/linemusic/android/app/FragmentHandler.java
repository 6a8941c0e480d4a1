package com.linecorp.linemusic.android.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public interface FragmentHandler {

    interface FragmentHandlerAccessible {

        void restoreFragmentHandler(@NonNull final FragmentActivity activity);

        void releaseFragmentHandler(@NonNull final FragmentActivity activity);
    }

    /**
     * The interface which injects activity/fragment's {@link FragmentHandler} to fragments.<br/>
     *
     */
    interface FragmentHandlerInjector {

        /**
         * Passing null clears the injected handler.
         */
        void setFragmentHandler(@Nullable final FragmentHandler fragmentHandlerRef);
    }

    /**
     * The interface which dispatches fragment's injected {@link FragmentHandler}.<br/>
     *
     */
    interface FragmentHandlerDispatch {

        /**
         * Returns null while no handler is injected.
         */
        @Nullable
        FragmentHandler getFragmentHandler();
    }
}
