/*
 * A single tab page of the new-release pager. newInstance stores the content type in the
 * arguments, along with an analytics screen name for the songs and albums types.
 * getLifeCycleCallback reads that type later and lazily creates a matching controller, then keeps
 * it for later calls. No view is generated here.
 */
package com.linecorp.linemusic.android.contents.newrelease;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

import unnamed.NewReleaseAlbumTab;
import unnamed.NewReleaseSongsController;

public class NewReleaseTabFragment extends AbstractTabFragment {

    /**
     * The same key is written by newInstance and read in getLifeCycleCallback.
     */
    public static final String PARAM_CONTENT_TYPE = "contentType";
    
    public static final int CONTENT_TYPE_UNDEFINED = 0;
    public static final int CONTENT_TYPE_SONGS = 1;
    public static final int CONTENT_TYPE_LIST = 2;
    
    private AbstractModelViewController<?> modelViewController;
    
    /**
     * Fragment.instantiate builds the fragment by class name and attaches args to it.
     */
    public static Fragment newInstance(Context context, int contentType) {
        Bundle args = new Bundle();
        args.putInt(PARAM_CONTENT_TYPE, contentType);

        switch (contentType) {
            case CONTENT_TYPE_SONGS:
                // The screen name is stored as a Serializable under "screenName".
                args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Home_NewReleasesEnd_Songs"));
                break;

            case CONTENT_TYPE_LIST:
                args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Home_NewReleasesEnd_Albums"));
                break;

            // Other types get no screen name, only the content type.
            default:
                break;
        }

        return Fragment.instantiate(context, NewReleaseTabFragment.class.getName(), args);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // A controller is created only once and reused afterwards. When it is still null, the type
        // is looked up again on the next call.
        if (modelViewController == null) {
            int type = CONTENT_TYPE_UNDEFINED;

            Bundle args = getArguments();

            if (args != null) {
                // Missing arguments or a missing key give 0, which is CONTENT_TYPE_UNDEFINED.
                type = args.getInt(PARAM_CONTENT_TYPE, 0);
            }

            switch (type) {
                case CONTENT_TYPE_SONGS:
                    modelViewController = new NewReleaseSongsController();
                    break;

                case CONTENT_TYPE_LIST:
                    modelViewController = new NewReleaseAlbumTab();
                    break;

                // For an undefined or unknown type no controller is created, so null is returned.
                default:
                    break;
            }
        }

        return modelViewController;
    }

    @Override
    public void restoreParam(@NonNull Bundle arguments) {}

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null, so this fragment builds no view itself.
        return null;
    }

}
