/*
 * Entry screen for choosing a ringtone or ring back tone. startFragment pushes it onto the
 * activity's stack with the "isRingBackTone" flag, and back-key dispatch and lifecycle callbacks
 * are handed to a single RingToneSelectPagerModelViewController.
 */
package com.linecorp.linemusic.android.contents.ringtone;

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

public class RingToneSelectPagerFragment extends AbstractPagerFragment {

    public static final String TAG = "RingToneSelectPagerFragment";

    private RingToneSelectPagerModelViewController pagerController;

    /**
     * Activities that do not implement Stackable.StackableAccessible are ignored, so nothing opens
     * for them. The flag is stored under "isRingBackTone", the key the end controller also reads.
     */
    public static void startFragment(FragmentActivity fa, boolean isRingBackTone) {
        if (!(fa instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) fa;

        Bundle param = new Bundle();
        param.putBoolean("isRingBackTone",isRingBackTone);

        AppHelper.pushStack(stackableAccessible, TAG, RingToneSelectPagerFragment.class, param, null);
    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Keeps no parameters of its own at fragment level.
     */
    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController20();
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController20();
    }

    /**
     * Created lazily on first use, so getBackEventListener and getLifeCycleCallback always return
     * the same controller instance.
     */
    private RingToneSelectPagerModelViewController getModelViewController20() {
        if (pagerController == null) {
            pagerController = new RingToneSelectPagerModelViewController();
        }

        return pagerController;
    }

}
