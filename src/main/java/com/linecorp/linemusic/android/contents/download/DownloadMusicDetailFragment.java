/*
 * Opens a download-mode detail screen by pushing this fragment onto the activity's stack, with a
 * Parameter and a screen name in its arguments. The Parameter is read back from the arguments on
 * demand. A Parameter with a non-null mode must be present before a single
 * DownloadMusicDetailModelViewController is lazily created. That controller is returned as both
 * the life-cycle callback and the back-key dispatcher, and the fragment builds no view of its own
 * and restores nothing from saved state.
 */
package com.linecorp.linemusic.android.contents.download;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

import java.io.Serializable;

/**
 * Downlaod Mode Music Detail Fragment
 */
public class DownloadMusicDetailFragment extends AbstractFragment
{
    /**
     * Bundle key under which startFragment stores the Parameter and getParameter reads it back.
     */
    public static final String PARAM_PARAM = "pramParam";

    public enum Mode
    {
        OFFLINE_TRACK_ARTIST,
        OFFLINE_TRACK_ALBUM,
        OFFLINE_TRACK_PLAYLIST
    }

    /**
     * Serializable so it can travel in the fragment's argument Bundle, and extra can be read only
     * within this package.
     */
    public static class Parameter implements Serializable
    {
        private static final long serialVersionUID = 2939351294803299674L;

        public final Mode         mode;
                     final Serializable extra;

        public Parameter(Mode mode, Serializable extra)
        {
            this.mode = mode;
            this.extra = extra;
        }
    }

    private AbstractModelViewController<?> modelViewController;

    public static void startFragment(FragmentActivity activity, @NonNull Parameter parameter, AnalysisManager.ScreenName screenName)
    {
        // An activity that cannot host the stack is skipped silently, and no fragment is shown.
        if(!(activity instanceof Stackable.StackableAccessible))
        {
            return;
        }

        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_PARAM, parameter);
        bundle.putSerializable("screenName", screenName);

        AppHelper.pushStack(stackable, "AbstractFragment", DownloadMusicDetailFragment.class, bundle, null);
    }

    private Parameter getParameter()
    {
        Bundle bundle = getArguments();
        if(bundle == null)
        {
            return null;
        }

        Serializable serializable = bundle.getSerializable(PARAM_PARAM);
        // A missing key and a value of another type both yield null.
        if(!(serializable instanceof Parameter))
        {
            return null;
        }

        return (Parameter) serializable;
    }

    public AbstractModelViewController<?> getModelViewController()
    {
        // Created once and then cached. Until the arguments hold a Parameter with a mode, each
        // call returns null and creation is tried again on the next call. The mode only gates
        // creation and is not passed to the controller.
        if(modelViewController == null)
        {
            Parameter parameter = getParameter();
            if(parameter == null)
            {
                return null;
            }

            if(parameter.mode == null)
            {
                return null;
            }

            modelViewController = new DownloadMusicDetailModelViewController();
        }

        return modelViewController;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback()
    {
        // This may be null when the arguments lack a usable Parameter.
        return getModelViewController();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener()
    {
        return getModelViewController();
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState)
    {
    }
}
