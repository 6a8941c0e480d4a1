/*
 * Hosts one purchased-music tab whose content depends on a contentType argument. newInstance
 * stores the type in the fragment arguments. getLifeCycleCallback creates the matching track or
 * album controller on first use, reading the argument before it chooses. getScreenName picks the
 * analytics screen name from the same contentType field.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * 구입한 음악 컨텐츠 화면
 */
public class PurchasedMusicTabFragment extends AbstractTabFragment {

    public static final String PARAM_CONTENT_TYPE = "contentType";

    public static final int CONTENT_TYPE_TRACK = 0;
    public static final int CONTENT_TYPE_ALBUM = 1;

    private AbstractModelViewController<?> modelViewController;

    /**
     * Stays CONTENT_TYPE_TRACK until createModelViewController reads the arguments, and remains so
     * when there are no arguments or the key is missing.
     */
    private int contentType = CONTENT_TYPE_TRACK;

    public static PurchasedMusicTabFragment newInstance(final int contentType) {
        PurchasedMusicTabFragment fragment = new PurchasedMusicTabFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(PARAM_CONTENT_TYPE, contentType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return createModelViewController();
    }

    private AbstractModelViewController<?> createModelViewController() {
        // Created once; later calls return the cached controller without reading the arguments
        // again.
        if (modelViewController == null) {
            // Must run before the switch, because it is what sets contentType from the arguments.
            saveBackStackName(getArguments());

            switch (contentType) {
                case CONTENT_TYPE_TRACK: {
                    modelViewController = new PurchasedMusicTabTrackModelViewController();
                    break;
                }

                case CONTENT_TYPE_ALBUM: {
                    modelViewController = new PurchasedMusicTabAlbumModelViewController();
                    break;
                }

                default: {
                    // Any value other than the two known types is passed to
                    // JavaUtils.throwException, and modelViewController stays null.
                    JavaUtils.throwException("Unsupported type:", contentType);
                    break;
                }
            }
        }

        return modelViewController;
    }

    private void saveBackStackName(Bundle arguments) {
        if (arguments == null) {
            return;
        }

        contentType = arguments.getInt(PARAM_CONTENT_TYPE, CONTENT_TYPE_TRACK);
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull final Bundle savedBundle) {
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // Reads the field, not the arguments, so before createModelViewController has run an album
        // tab still reports the Songs screen name.
        switch (contentType) {
            case CONTENT_TYPE_TRACK: {
                return new AnalysisManager.ScreenName("v3_Settings_PurchasedHistory_Songs");
            }

            case CONTENT_TYPE_ALBUM: {
                return new AnalysisManager.ScreenName("v3_Settings_PurchasedHistory_Albums");
            }
        }

        return null;
    }
}
