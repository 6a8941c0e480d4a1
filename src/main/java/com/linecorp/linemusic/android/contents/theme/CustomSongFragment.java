/*
 * Opens the custom song list screen. startFragment puts the list id, and an optional screen name,
 * into a Bundle and pushes this fragment when the activity can take stacked fragments. All loading
 * and display is left to one CustomSongModelViewController, which serves as both the lifecycle
 * callback and the back-key dispatcher. The PARAM_ID constant here is the key that controller
 * reads the id back with.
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

public class CustomSongFragment extends AbstractFragment {

    /*************************************
     * constants
     *************************************/
    public static final String TAG = "CustomSongFragment";
    /**
     * The controller reads the id with this key in onRestoreParam, so the writer and the reader
     * must use the same constant.
     */
    public static final String PARAM_ID = "paramId";


    /*************************************
     * private variables
     *************************************/
    private final CustomSongModelViewController modelViewController =
            new CustomSongModelViewController();

    /*************************************
     * constructor
     *************************************/
    public CustomSongFragment() {
    }

    public static void startFragment(final FragmentActivity from,
                                     @NonNull final String album,
                                     @Nullable final AnalysisManager.ScreenName overrideScreenName) {
        // If the activity does not implement StackableAccessible, nothing is pushed and no error
        // is raised.
        if (!(from instanceof Stackable.StackableAccessible)) {
            return;
        }

        final Stackable.StackableAccessible target = (Stackable.StackableAccessible)from;
        final Bundle args = new Bundle();
        String tag = CustomSongFragment.TAG;

        // The album argument is the custom song list id; the controller later sends it as the API
        // path argument.
        args.putString(PARAM_ID, album);
        if (overrideScreenName != null) {
            // Added only when there is an override; otherwise the controller's screenName stays
            // null and its events log a null name.
            args.putSerializable("screenName", overrideScreenName);
        }

        AppHelper.pushStack(target, tag, CustomSongFragment.class, args, null);
    }

    /**
     * Left empty; the controller's onRestoreParam reads these arguments instead.
     */
    @Override
    public void restoreParam(@NonNull final Bundle bundle) {
    }

    @Nullable
    @Override
    public View onGenerateView(final LayoutInflater inflater,
                               final ViewGroup container,
                               final Bundle savedInstanceState) {
        // No view is built here; the controller's onCreateContentView supplies the content.
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // The same controller object also answers getBackEventListener, so one instance gets both
        // lifecycle and back-key events.
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }

}
