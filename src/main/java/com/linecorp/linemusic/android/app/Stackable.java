/*
 * Defines a fragment back stack that can be pushed, popped and read by index, plus three nested
 * hooks. StackableOnCallback reports when a pushed fragment is created and queued. OnTransition
 * supplies custom and shared element transitions. StackableAccessible is implemented by the host,
 * which locates a Stackable and its container id.
 */
package com.linecorp.linemusic.android.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.transition.Transition;
import android.view.View;

import java.util.List;

/**
 * Fragment 를 backstack 으로 쌓고 꺼내는 기능의 정의
 */
public interface Stackable {

    int getStackCount();

    /**
     * In StackableFragment index 0 is the bottom entry and getStackCount() - 1 is the top.
     */
    Fragment getFragment(int stackIndex);

    void popStack(int count);

    void popStack(boolean immediate);

    void popStackAll();

    /**
     * callerName prefixes the generated back stack name. useAnimation is consulted only when
     * onTransition is null or declines custom transitions.
     */
    void pushStack(@NonNull final String callerName,
                   @NonNull final Class<?> instantiateClazz,
                   @Nullable final Bundle startUpParameter,
                   @Nullable final OnTransition onTransition,
                   final boolean useAnimation);

    interface StackableOnCallback {
        void onInstantiate(@NonNull final Fragment pushFragment);

        void onAddedToBackStack(@NonNull final Fragment pushFragment, final String tag);
    }

    interface OnTransition {

        /**
         * When this returns false, StackableFragment calls none of the other methods.
         */
        boolean isSupportCustomTransition();

        @Nullable
        List<Pair<View, String>> getSharedElement(
                @NonNull final Fragment pushFragment,
                @Nullable final Fragment behindFragment);

        @Nullable
        Transition getBehindFragmentTransition();

        @Nullable
        Transition getPushFragmentTransition();

        @Nullable
        Transition getPushSharedElementTransition();
    }

    interface StackableAccessible {

        @Nullable
        Stackable getMainStackable();

        @Nullable
        Stackable getStackable();

        @Deprecated
        boolean isAvailableToCommitFragment();

        /**
         * Returns the view id into which the given Stackable places pushed fragments.
         */
        int getContainerId(@Nullable final Stackable stackable);
    }
}
