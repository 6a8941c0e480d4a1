/*
 * Pushes a screen for the user's artists onto the activity's stack and routes both its lifecycle
 * callbacks and its back-key handling to one MyArtistModelViewController. startFragment does
 * nothing unless the activity implements Stackable.StackableAccessible, and the pushed entry uses
 * TAG with no arguments. The fragment builds no view itself; the controller is created on first
 * use by either route and shared afterwards.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;

public class MyArtistFragment extends AbstractFragment
{
    // Constants.
    public static final String TAG = "MyArtistFragment";

    // Member variables.
    /* [[[ INSTANCE ]]] */
    private MyArtistModelViewController modelViewController;

    // Static operations.
    public static void startFragment(FragmentActivity activity)
    {
        // Any other activity type is ignored silently, with no screen pushed.
        if (activity instanceof Stackable.StackableAccessible) {
            AppHelper.pushStack((Stackable.StackableAccessible)activity, TAG, MyArtistFragment.class, null, null);
        }
    }

    // APIs.
    @Override
    @Nullable
    protected LifeCycleCallback getLifeCycleCallback()
    {
        return getModelViewController();
    }

    @Override
    protected void restoreParam(@NonNull Bundle savedInstanceState)
    {

    }

    @Override @Nullable
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener()
    {
        return getModelViewController();
    }

    // Internal operations.
    public MyArtistModelViewController getModelViewController()
    {
        // The same instance serves getLifeCycleCallback and getBackEventListener, so both see one
        // controller's state.
        if(this.modelViewController == null) {
            this.modelViewController = new MyArtistModelViewController();
        }

        return this.modelViewController;
    }

    public String getGAScreenName(@Nullable String screenName)
    {
        // A fixed name, whatever screenName is passed.
        return "v3_My_MyArtists";
    }
}
