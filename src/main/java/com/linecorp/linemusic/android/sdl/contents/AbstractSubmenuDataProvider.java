/*
 * Base class for submenu data sources that serve one request at a time. getSubmenuData stores the
 * caller's listener and starts the subclass's getDataImpl. The subclass later calls deliverData or
 * deliverError, which hands the single result to that listener and clears it so that the next
 * request can start. All three methods lock on the provider, so the listener field is set and
 * reset consistently across threads.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public abstract class AbstractSubmenuDataProvider
{
    private static final String TAG = AbstractSubmenuDataProvider.class.getSimpleName();

    public enum Error
    {
        ERROR_NO_TRACK,
        ERROR_NO_PLAYLIST,
        ERROR_NETWORK,
        ERROR_STORAGE,
        ERROR_PERMISSION,
        ERROR_UNKNOWN,
    }

    public interface SubmenuDataListener
    {
        void onSubmenuData(SubmenuManager.Type menu, @NonNull List<?> data);
        void onSubmenuDataError(Error error, @Nullable Exception e);
    }

    /**
     * Non-null only while a request is pending. A result that arrives when it is null is silently
     * dropped.
     */
    private SubmenuDataListener dataListener = null;

    protected synchronized void deliverData(SubmenuManager.Type menu, List<?> data)
    {
        if(dataListener != null)
        {
            dataListener.onSubmenuData(menu, data);
            dataListener = null;
        }
    }

    protected synchronized void deliverError(Error error, @Nullable Exception e)
    {
        if(dataListener != null)
        {
            dataListener.onSubmenuDataError(error, e);
            dataListener = null;
        }
    }

    public synchronized void getSubmenuData(@NonNull SubmenuDataListener listener,
            @Nullable Object... params) throws IllegalArgumentException
    {
        if(dataListener == null)
        {
            dataListener = listener;
            getDataImpl(params);
        }
        else
        {
            // The conflicting listener is never called back. The pending request keeps its
            // original listener.
            JavaUtils.log(TAG, "getSubmenuData() request conflict");
        }
    }

    protected abstract void getDataImpl(@Nullable Object... params)
            throws IllegalArgumentException;
}
