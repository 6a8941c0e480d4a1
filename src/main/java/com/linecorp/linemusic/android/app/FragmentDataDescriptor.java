/*
 * Index-keyed get and set of nullable data of type T, plus a nested contract for restoring and
 * releasing such a store against a FragmentActivity.
 */
package com.linecorp.linemusic.android.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**
 * @param <T> The type of the data.
 *
 */
public interface FragmentDataDescriptor<T> {

    interface FragmentDataAccessible {

        void restoreFragmentDataDescriptor(@NonNull final FragmentActivity activity);

        void releaseFragmentDataDescriptor(@NonNull final FragmentActivity activity);
    }

    @Nullable
    T getData(int index);

    void setData(int index, @Nullable T data);
}
