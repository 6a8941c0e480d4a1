/*
 * Shows the shop's tabbed pager screen and hands its work to one ShopPagerModelViewController.
 * startFragment pushes the fragment onto the activity's stack with a screen name in its arguments.
 * getGAScreenName reads that name back later. The same controller instance serves as both the
 * lifecycle callback and the back-key dispatcher, so the controller builds and drives all pages.
 */
package com.linecorp.linemusic.android.contents.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;

public class ShopPagerFragment extends AbstractPagerFragment
{
    public static final String TAG = "ShopPagerFragment";

    public enum Type
    {
        DEFAULT,
        ONLY_STUDENT
    }

    /**
     * Created with the fragment and returned by both getLifeCycleCallback and
     * getBackEventListener, so lifecycle events and back-key events reach the same object.
     */
    private final ShopPagerModelViewController mModelViewController = new ShopPagerModelViewController();

    public static void startFragment(FragmentActivity activity, String gaScreenName)
    {
        // If the activity does not implement StackableAccessible, the call does nothing at all.
        if (activity instanceof Stackable.StackableAccessible)
        {
            Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;
            Bundle args = new Bundle();
            // The key must match the one read in getGAScreenName.
            args.putString("gaScreenName", gaScreenName);

            AppHelper.pushStack(accessible, TAG, ShopPagerFragment.class, args, null);
        }
    }

    @Override
    protected LifeCycleCallback getLifeCycleCallback()
    {
        return mModelViewController;
    }

    @Override
    protected void restoreParam(@NonNull final Bundle savedInstanceState)
    {
    }

    @Nullable
    @Override
    protected View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener()
    {
        return mModelViewController;
    }

    @Override
    public String getGAScreenName(@Nullable String defaultName)
    {
        // The defaultName parameter is ignored. The result is null when there are no arguments,
        // and also when the key is missing, since Bundle.getString returns null for an absent key.
        Bundle args = getArguments();
        if (args == null)
        {
            return null;
        }

        return args.getString("gaScreenName");
    }
}
