/*
 * Shows one of two static intro scenes inside the pager, chosen by a scene type passed in its
 * arguments. generateBundle builds those arguments, restoreParam reads the type back, and
 * onGenerateView picks the layout from it.
 */
package com.linecorp.linemusic.android.contents.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

public class IntroSceneFragment extends AbstractFragment {

    public static final int SCENE_TYPE_FORYOU = 0;
    public static final int SCENE_TYPE_TIMELYTHEME = 1;

    public static final String PARAM_SCENE_TYPE = "paramSceneType";

    private int sceneType;

    public static Bundle generateBundle(final int sceneType) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_SCENE_TYPE, sceneType);

        // Only the two known types get a "gaScreenName" entry; any other value is stored without
        // one.
        if (sceneType == SCENE_TYPE_FORYOU) {
            bundle.putString("gaScreenName", "v3_Intro_WeeklyMix");
        } else if (sceneType == SCENE_TYPE_TIMELYTHEME) {
            bundle.putString("gaScreenName", "v3_Intro_TimelyTheme");
        }

        return bundle;
    }

    @Override
    @Nullable
    protected LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    @Nullable
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    protected void restoreParam(@NonNull final Bundle args) {
        // A missing entry reads as 0, which is SCENE_TYPE_FORYOU.
        sceneType = args.getInt(PARAM_SCENE_TYPE);
    }

    @Override
    @Nullable
    protected View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The time theme layout is the default, so any type other than SCENE_TYPE_FORYOU, known or
        // not, shows it.
        int layoutId = R.layout.v3_introtab_timelytheme_fragment;
        switch (sceneType) {
            case SCENE_TYPE_FORYOU :
                layoutId = R.layout.v3_introtab_foryou_fragment;
                break;
            case SCENE_TYPE_TIMELYTHEME :
                break;
        }

        return inflater.inflate(layoutId, container, false);
    }
}
