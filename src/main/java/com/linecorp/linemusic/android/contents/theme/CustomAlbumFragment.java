/*
 * Opens the custom album screen. startFragment packs the album id, and an optional screen name,
 * into a Bundle and pushes this fragment onto the activity's stack. It does nothing when the
 * activity cannot take stacked fragments. The fragment keeps no state of its own besides one
 * CustomAlbumModelViewController. It hands that same instance back both as the lifecycle callback
 * and as the back-key dispatcher, so that controller does all loading, display and click handling.
 */
package com.linecorp.linemusic.android.contents.theme;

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
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

public class CustomAlbumFragment extends AbstractFragment {

    public static final String TAG = "CustomAlbumFragment";


    /////////////////////////////////////////
    // Private Variables
    /////////////////////////////////////////
    private final CustomAlbumModelViewController modelViewController = new CustomAlbumModelViewController();

    /*************************************
     * constructor
     *************************************/
    public CustomAlbumFragment() {
    }

    /**
     * The param string is stored under the controller's PARAM_ID key, so the controller can read
     * it back when it restores its arguments.
     */
    public static void startFragment(final FragmentActivity from,
                                     @NonNull final String param,
                                     @Nullable final AnalysisManager.ScreenName overrideScreenName) {
        // Activities that do not implement StackableAccessible get no screen at all; the call
        // returns quietly without an error.
        if (!(from instanceof Stackable.StackableAccessible)) {
            return;
        }

        final Stackable.StackableAccessible target = (Stackable.StackableAccessible) from;
        final Bundle args = new Bundle();
        String tag = CustomAlbumFragment.TAG;

        args.putString(CustomAlbumModelViewController.PARAM_ID, param);
        if (overrideScreenName != null) {
            // The "screenName" key must match the literal the controller reads in onRestoreParam.
            // The entry is left out when there is no override, so the controller then reads null.
            args.putSerializable("screenName", overrideScreenName);
        }

        AppHelper.pushStack(target, tag, CustomAlbumFragment.class, args, null);
    }

    /**
     * Left empty because the controller's onRestoreParam reads both the id and the screen name
     * from the arguments.
     */
    @Override
    public void restoreParam(@NonNull final Bundle bundle) {
    }

    @Nullable
    @Override
    public View onGenerateView(final LayoutInflater inflater,
                               final ViewGroup container,
                               final Bundle savedInstanceState) {
        // This fragment builds no view of its own; the content view comes from the controller's
        // onCreateContentView.
        return null;
    }

    /**
     * The same controller instance is returned here and by getBackEventListener, so lifecycle and
     * back-key events reach one shared object.
     */
    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }

}
