/*
 * Shows short toasts on the application context; the resource-id, formatted-resource and Throwable
 * overloads each resolve to text and end in the CharSequence version.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.linecorp.linemusic.android.MusicApplication;

public final class ToastHelper
{
    @MainThread
    public static void show(@StringRes int stringId)
    {
        show(ResourceHelper.getString(stringId));
    }

    @MainThread
    public static void show(@StringRes int string, final String... args)
    {
        show(ResourceHelper.getString(string, args));
    }

    @MainThread
    public static void show(@NonNull Throwable e)
    {
        show(ExceptionHelper.getMessage(e));
    }

    @MainThread
    public static void show(@NonNull CharSequence charSequence)
    {
        // The application context lets callers without an Activity show a toast.
        Toast.makeText(MusicApplication.getContext(), charSequence, Toast.LENGTH_SHORT).show();
    }
}
