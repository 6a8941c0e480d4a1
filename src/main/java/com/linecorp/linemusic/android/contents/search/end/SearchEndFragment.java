/*
 * Opens the search result screens and picks their controller. startFragment packs the mode,
 * keyword and session id into a serializable Parameter, adds any track ids, and pushes the
 * fragment onto the activity's stack. The lifecycle callback and back-key accessors each create
 * the controller on first use, using the Mode stored in the arguments. Each Mode pairs an API with
 * a controller factory. PLAYLIST and PLAYLIST_BY_TRACK share the playlist controller, which tells
 * them apart by reading the mode.
 */
package com.linecorp.linemusic.android.contents.search.end;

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
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchEndFragment extends AbstractFragment
{
    /**
     * Also used as the stack tag given to AppHelper.pushStack.
     */
    public static final String TAG = "SearchEndFragment";
    /**
     * Bundle key for the optional track ids; PlaylistSearchEndModelViewController.onRestoreParam
     * reads it.
     */
    public static final String PARAM_TRACK_ID_LIST = "trackIdList";


    public static void startFragment(FragmentActivity activity, Mode mode, String keyword, @Nullable ArrayList<String> trackIdList, String sessionId)
    {
        // An activity that does not implement StackableAccessible gets nothing pushed, and the
        // call returns without error.
        if (!(activity instanceof Stackable.StackableAccessible))
        {
            return;
        }

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)activity;

        Parameter param = new Parameter(mode, keyword, sessionId);
        Bundle bundle = new Bundle();
        // This key must match the one getParameter reads back.
        bundle.putSerializable("listParameter", param);
        // A null or empty track list is left out, so the reader finds null rather than an empty
        // list.
        if (trackIdList != null && !trackIdList.isEmpty())
        {
            bundle.putStringArrayList(PARAM_TRACK_ID_LIST, trackIdList);
        }

        AppHelper.pushStack(stackableAccessible, TAG, SearchEndFragment.class, bundle, null);
    }

    /**
     * Created once and then reused by both accessors for the rest of this fragment's life.
     */
    private AbstractModelViewController<? extends Response<?>> controller;

    // ------------------------------------------------------
    // <Params>
    // ------------------------------------------------------

    @Override
    public void restoreParam(@NonNull Bundle params)
    {

    }

    // ------------------------------------------------------
    // <Init UI>
    // ------------------------------------------------------

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        return null;
    }

    // ------------------------------------------------------
    // <Controller>
    // ------------------------------------------------------

    @Override
    public LifeCycleCallback getLifeCycleCallback()
    {
        // Either accessor may be called first, because both make sure the controller exists before
        // returning it.
        ensureController();
        return controller;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener()
    {
        ensureController();
        return controller;
    }

    /**
     * synchronized on the fragment, so two calls at the same time cannot both find null and build
     * two controllers.
     */
    private synchronized void ensureController()
    {
        if (controller != null)
        {
            return;
        }

        Parameter param = getParameter();
        // The Mode in the arguments decides which controller class is built. For example, ARTIST
        // builds an ArtistSearchEndModelViewController.
        controller = param.mode.createController();
    }

    private Parameter getParameter()
    {
        Bundle bundle = getArguments();
        if (bundle == null)
        {
            return null;
        }

        // Any value under the key that is not a Parameter, including a missing one, gives null.
        Serializable serializable = bundle.getSerializable("listParameter");
        if (!(serializable instanceof Parameter))
        {
            return null;
        }

        return (Parameter)serializable;
    }

    // ==============================================================================
    // Inner Classes
    // ==============================================================================

    public enum Mode
    {
        /**
         * Each constant ties a search API to a factory that returns a new controller on every
         * call.
         */
        TRACK(ApiRaw.GET_SEARCH_TRACK)
        {
            @Override
            AbstractModelViewController<? extends Response<?>> createController()
            {
                return new TrackSearchEndModelViewController();
            }
        },
        ALBUM(ApiRaw.GET_SEARCH_ALBUM)
        {
            @Override
            AbstractModelViewController<? extends Response<?>> createController()
            {
                return new AlbumSearchEndModelViewController();
            }
        },
        ARTIST(ApiRaw.GET_SEARCH_ARTIST)
        {
            @Override
            AbstractModelViewController<? extends Response<?>> createController()
            {
                return new ArtistSearchEndModelViewController();
            }
        },
        PLAYLIST(ApiRaw.GET_SEARCH_PLAYLIST)
        {
            @Override
            AbstractModelViewController<? extends Response<?>> createController()
            {
                return new PlaylistSearchEndModelViewController();
            }
        },
        /**
         * Reuses the playlist controller. That controller reads this mode to change its title,
         * analytics names and click-log category.
         */
        PLAYLIST_BY_TRACK(ApiRaw.GET_SEARCH_PLAYLIST_BY_TRACK)
        {
            @Override
            AbstractModelViewController<? extends Response<?>> createController()
            {
                return new PlaylistSearchEndModelViewController();
            }
        };

        public final ApiRaw apiRaw;

        private Mode(ApiRaw apiRaw)
        {
            this.apiRaw = apiRaw;
        }

        /**
         * Package-private, so only code in this package can create controllers through a Mode.
         */
        abstract AbstractModelViewController<? extends Response<?>> createController();
    }

    /**
     * Serializable so it can be stored in the argument Bundle with putSerializable and read back
     * in getParameter.
     */
    public static class Parameter implements Serializable
    {
        private static final long serialVersionUID = -3755086885697182711L;

        public final Mode mode;
        public final String keyword;
        public final String sessionId;

        public Parameter(Mode mode, String keyword, String sessionId)
        {
            this.mode = mode;
            this.keyword = keyword;
            this.sessionId = sessionId;
        }
    }
}
