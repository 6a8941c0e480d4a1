/*
 * Saves and loads single preference values through DataProvider with a PreferenceAccess, and
 * reports back through its own OnResultListener. save and load each wrap the caller's listener in
 * a SimpleOnResultListener that forwards success, failure and the finally step, and they accept a
 * null listener. Loaded Integer values are clamped to 0 or more.
 */
package com.linecorp.linemusic.android.helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.preference.PreferenceAccess;
import com.linecorp.linemusic.android.io.preference.PreferenceParam;

@Deprecated
public class ToolTipHelper
{
    public static final int TOOL_TIP_ANIMATION_LIMIT_COUNT = 2;

    /**
     * Writes data under preferenceKey as type obj through a builder given 0; on success the
     * listener receives the data passed in, not the query result.
     */
    public static void save(Context context, String preferenceKey, Object data, Class<?> obj, final OnResultListener listener)
    {
        PreferenceParam param = new PreferenceParam.Builder(context, 0)
                .setValue(preferenceKey, data, obj)
                .create();

        SimpleOnResultListener resultListener = new SimpleOnResultListener()
        {
            @Override
            public void onResult(DataParam param, Object obj)
            {
                if(listener != null)
                {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e)
            {
                if(listener != null)
                {
                    listener.onFail();
                }
            }

            @Override
            public void onFinally(DataParam param)
            {
                if(listener != null)
                {
                    listener.onFinally();
                }
            }
        };

        DataProvider.query(new PreferenceAccess(), param, resultListener);
    }

    public static void load(final Context context,
                            final String preferenceKey,
                            final Class<?> obj,
                            final OnResultListener listener)
    {
        // Reads preferenceKey as type obj through a builder given 1.
        PreferenceParam param = new PreferenceParam.Builder(context, 1)
                .setKey(preferenceKey, obj)
                .create();

        SimpleOnResultListener resultListener = new SimpleOnResultListener()
        {
            @Override
            public void onResult(DataParam param, Object obj)
            {
                if (listener != null)
                {
                    // A null value calls onFail only.
                    if (obj == null)
                    {
                        listener.onFail();
                        return;
                    }

                    // A negative Integer is reported as 0, so -3 becomes 0; values of other types
                    // pass through unchanged.
                    if (obj instanceof Integer)
                    {
                        int result = (int) obj;

                        if (result < 0)
                        {
                            result = 0;
                        }

                        listener.onSuccess(result);
                    }
                    else
                    {
                        listener.onSuccess(obj);
                    }
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e)
            {
                if(listener != null)
                {
                    listener.onFail();
                }
            }

            @Override
            public void onFinally(DataParam param)
            {
                if(listener != null)
                {
                    listener.onFinally();
                }
            }
        };

        DataProvider.query(new PreferenceAccess(), param, resultListener);
    }

    /**
     * Callback for save and load: onSuccess gets the saved or loaded value, onFail gets no cause,
     * and onFinally is forwarded from the query's finally step.
     */
    public interface OnResultListener
    {
        void onSuccess(Object obj);
        void onFail();
        void onFinally();
    }
}
