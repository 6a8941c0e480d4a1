/*
 * Opens the downloader screen by pushing this fragment onto the activity's stack with only a
 * screen name in its arguments. The fragment hands a DownloaderModelViewController to the
 * framework as both its life-cycle callback and its back-key dispatcher. It builds no view itself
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
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

public class DownloaderFragment extends AbstractFragment
{
    public static void startFragment(FragmentActivity activity, AnalysisManager.ScreenName screenName)
    {
        // An activity that cannot host the stack gets no screen and no error.
        if(!(activity instanceof Stackable.StackableAccessible))
        {
            return;
        }

        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;
        Bundle bundle = new Bundle();
        bundle.putSerializable("screenName", screenName);

        AppHelper.pushStack(stackable, "AbstractFragment", DownloaderFragment.class, bundle, null);
    }

    /**
     * Created together with the fragment, so unlike DownloadMusicDetailFragment neither getter
     * ever returns null.
     */
    private final DownloaderModelViewController modelViewController = new DownloaderModelViewController();

    @Override
    public LifeCycleCallback getLifeCycleCallback()
    {
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener()
    {
        return modelViewController;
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
