/*
 * Hosts a controller chosen by a Mode enum and hands it the fragment's lifecycle and back-key
 * callbacks. startFragment packs a Parameter and a screen name into an argument bundle and pushes
 * this fragment onto the activity's stack. Later, the first call to getLifeCycleCallback or
 * getBackEventListener reads the Parameter back from the arguments. It then builds the mode's
 * controller class through its no-argument constructor and caches it. The fragment creates no view
 * of its own and ignores restoreParam. Each Mode ties together an API endpoint, editable and
 * refreshable flags, and a controller class.
 */
package com.linecorp.linemusic.android.contents.common;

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
import com.linecorp.linemusic.android.contents.settings.PurchasedAlbumEndModelViewController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

@Deprecated
public class GeneralFragment extends AbstractFragment {
    /**
     * Holds the same string as AbstractListModelViewController.PARAM_PARAM.
     */
    public static final String PARAM_PARAM = "param";

    public static void startFragment(FragmentActivity activity, @NonNull Parameter parameter, AnalysisManager.ScreenName screenName) {
        // Returns silently, pushing nothing, when the activity cannot host a stack. A null
        // activity also fails the instanceof check.
        if(!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;

        Bundle args = new Bundle();

        args.putSerializable(PARAM_PARAM, parameter);
        // The screen name is stored as a ScreenName object under the literal key "screenName".
        args.putSerializable("screenName", screenName);

        AppHelper.pushStack(stackableAccessible, "AbstractFragment", GeneralFragment.class, args, null);
    }

    /**
     * Convenience overload that wraps the plain string in a ScreenName before delegating.
     */
    public static void startFragment(FragmentActivity activity, @NonNull Parameter parameter, String screenName) {
        startFragment(activity, parameter, new AnalysisManager.ScreenName(screenName));
    }

    public enum Mode {
        /**
         * Uses the three-argument constructor, so isEditable is true and isRefreshable defaults to
         * false.
         */
        PURCHASED_ALBUM_END(ApiRaw.GET_PURCHASED_TRACKS_IN_ALBUM, true, PurchasedAlbumEndModelViewController.class);

        public final ApiRaw apiRaw;
        public final boolean isRefreshable;
        public final boolean isEditable;

        public final Class<? extends AbstractModelViewController<? extends Response<?>>> mClazz;

        Mode(ApiRaw apiRaw, boolean isEditable, Class<? extends AbstractModelViewController<? extends Response<?>>> clazz) {
            this(apiRaw, isEditable, false, clazz);
        }

        @SuppressWarnings("ConstantConditions")
        Mode(ApiRaw apiRaw, boolean isEditable, boolean isRefreshable, Class<? extends AbstractModelViewController<? extends Response<?>>> clazz) {
            this.apiRaw = apiRaw == null ? null : apiRaw;
            this.isEditable = isEditable;
            this.isRefreshable = isRefreshable;

            this.mClazz = clazz;
        }

        /**
         * Requires a no-argument constructor reachable by reflection. A null class returns null
         * instead of throwing.
         */
        public AbstractModelViewController<? extends Response<?>> newInstance() {
            try {
                return mClazz != null ? mClazz.getDeclaredConstructor().newInstance() : null;
            } catch (java.lang.InstantiationException
                    | IllegalAccessException
                    | NoSuchMethodException
                    | InvocationTargetException e) {
                // Any reflective failure, including an exception thrown inside the constructor
                // (wrapped as InvocationTargetException), is swallowed here and then reported as
                // IllegalArgumentException below.
                JavaUtils.eat(e);
            }

            throw new IllegalArgumentException();
        }
    }

    public static class Parameter implements Serializable {
        /**
         * A fixed serialVersionUID keeps parameters already written into saved bundles readable as
         * long as the fields stay compatible.
         */
        private static final long serialVersionUID = 2939351294803299674L;

        /**
         * Must be non-null for obtainController to create a controller. With a null mode the
         * fragment gets no controller.
         */
        public final Mode mode;
        /**
         * These String arrays are returned as Object[] by the path and query getters in
         * AbstractListModelViewController.
         */
        public final String[] pathParameters;
        public final String[] queryParameters;
        public final Serializable modelParameter;
        public final String screenName;

        /**
         * The shorter constructors pass null for every value they omit.
         */
        public Parameter(Mode mode) {
            this(mode, null, null, null, null);
        }

        public Parameter(Mode mode, String screenName) {
            this(mode, null, null, null, screenName);
        }

        public Parameter(Mode mode, String[] pathParameters, String[] queryParameters, Serializable modelParameter) {
            this(mode, pathParameters, queryParameters, modelParameter, null);
        }

        public Parameter(Mode mode, String[] pathParameters, String[] queryParameters, Serializable modelParameter, String screenName) {
            this.mode = mode;
            this.pathParameters = pathParameters;
            this.queryParameters = queryParameters;
            this.modelParameter = modelParameter;
            this.screenName = screenName;
        }
    }

    /**
     * Created lazily on first access and reused for the lifetime of this fragment instance.
     */
    private AbstractModelViewController<?> controller;

    public GeneralFragment() {
        super();
    }

    private Parameter getParameterFromArguments() {
        Bundle arguments = getArguments();

        if(arguments == null) {
            return null;
        }

        Serializable arg = arguments.getSerializable(PARAM_PARAM);

        // The instanceof test also rejects null, so a missing key and a wrong type both yield
        // null.
        if(!(arg instanceof Parameter)) {
            return null;
        }

        return (Parameter) arg;
    }

    private AbstractModelViewController<?> obtainController() {
        // Arguments are read only on the first successful creation. Later calls return the cached
        // controller even if the arguments change.
        if(controller == null) {
            Parameter parameter = getParameterFromArguments();

            // Returning null here makes both getLifeCycleCallback and getBackEventListener return
            // null.
            if(parameter == null || parameter.mode == null) {
                return null;
            }

            controller = parameter.mode.newInstance();
        }

        return controller;
    }

    @Override
    @Nullable
    public final View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Declared final and returns null, so neither this class nor a subclass creates a view
        // here.
        return null;
    }

    @Override
    public final void restoreParam(@NonNull Bundle params) {
        // Nothing to do
    }

    @Override
    public final LifeCycleCallback getLifeCycleCallback() {
        // This getter and getBackEventListener both go through obtainController. Whichever is
        // called first creates the controller, and both then return the same instance.
        return obtainController();
    }

    @Override
    public final BackKeyListener.BackKeyDispatch getBackEventListener() {
        return obtainController();
    }
}
