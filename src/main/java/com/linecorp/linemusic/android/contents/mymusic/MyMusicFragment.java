/*
 * Hosts the My Music main screen and passes its lifecycle callbacks and back-key handling to one
 * MyMusicModelViewController. That controller is created lazily on first request, and the same
 * instance serves both roles, so state kept by the controller is shared between lifecycle and
 * back-key handling. onGenerateView returns null here, and restoreParam reads nothing from the
 * bundle.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

public class MyMusicFragment extends AbstractFragment {

    public static final String TAG = "MyMusicFragment";

    private MyMusicModelViewController modelViewController;

    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController();
    }

    @Override
    protected void restoreParam(@NonNull Bundle bundle) {
    }

    public String getGAScreenName(@Nullable String screenName) {
        // The passed screen name is ignored; this screen always reports the same fixed name.
        return "v3_My_Main";
    }

    @Override
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController();
    }

    /**
     * Created on first call and reused afterwards, so getLifeCycleCallback and
     * getBackEventListener always return the same controller.
     */
    public MyMusicModelViewController getModelViewController() {
        if (modelViewController == null) {
            modelViewController = new MyMusicModelViewController();
        }
        return modelViewController;
    }
}
