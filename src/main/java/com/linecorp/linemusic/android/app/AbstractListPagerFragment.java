/*
 * Opens a pager screen whose pages are tab fragments, each running a model view controller chosen
 * by class name. The static startFragment overloads push the screen onto the activity's stack
 * through AppHelper, optionally carrying a default tab index in a bundle. The pager fragment
 * returns no view of its own from onGenerateView and takes its lifecycle callback from the
 * controller a subclass supplies. Each TabFragment builds its controller by reflection from a
 * class name stored in its arguments.
 */
package com.linecorp.linemusic.android.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

public abstract class AbstractListPagerFragment extends AbstractPagerFragment {

    public static final String PARAM_DEFAULT_TAB_INDEX = "defaultTabIndex";

    public static void startFragment(FragmentActivity activity,
                                     @NonNull String title,
                                     @NonNull Class<? extends AbstractListPagerFragment> fragmentClass) {
        // A null bundle means the pushed screen carries no PARAM_DEFAULT_TAB_INDEX.
        startFragment(activity, title, fragmentClass, null);
    }

    public static void startFragment(FragmentActivity activity,
                                     @NonNull String title,
                                     @NonNull Class<? extends AbstractListPagerFragment> fragmentClass,
                                     int defaultTabIndex) {

        final Bundle bundle = new Bundle();
        // AbstractListPagerModelViewController.getDefaultPageIndex reads this key from the
        // fragment's arguments; for example, 2 asks for the third tab to be shown first.
        bundle.putInt(PARAM_DEFAULT_TAB_INDEX, defaultTabIndex);

        startFragment(activity, title, fragmentClass, bundle);
    }

    public static void startFragment(FragmentActivity activity,
                                     @NonNull String title,
                                     @NonNull Class<? extends AbstractListPagerFragment> fragmentClass,
                                     @Nullable Bundle bundle) {

        // Does nothing when the activity cannot host a stack or the title is null or empty, since
        // TextUtils.isEmpty covers both.
        if (!(activity instanceof Stackable.StackableAccessible) || TextUtils.isEmpty(title)) {
            return;
        }

        AppHelper.pushStack((Stackable.StackableAccessible) activity, title, fragmentClass, bundle, null);
    }

    /**
     * This field initializer runs during construction, before the subclass's own field
     * initializers and constructor body, so an instantiateModelViewController override must not
     * rely on subclass fields.
     */
    private final AbstractListPagerModelViewController<?> modelViewController = instantiateModelViewController();

    @Override
    @Nullable
    protected final View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    /**
     * Final and empty, so no subclass can restore paging parameters through this hook.
     */
    @Override
    protected final void restoreParam(@NonNull Bundle pagingParam) {
        // NOP
    }

    /**
     * The controller created at construction serves as the lifecycle callback for the whole pager
     * screen.
     */
    @Override
    protected final LifeCycleCallback getLifeCycleCallback() {
        return this.modelViewController;
    }

    protected abstract AbstractListPagerModelViewController<?> instantiateModelViewController();

    /**
     * Page fragment created by AbstractListPagerModelViewController.getPage; its arguments hold
     * the controller class name plus any tab arguments.
     */
    public static final class TabFragment extends AbstractTabFragment {
        public static final String PARAM_MODEL_VIEW_CONTROLLER_CLASSNAME = "modelViewControllerClassName";

        @Override
        @Nullable
        protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return null;
        }

        @Override
        protected void restoreParam(@NonNull Bundle pagingParam) {
            // NOP
        }

        /**
         * Built lazily on the first getLifeCycleCallback call and stays null while reflective
         * creation fails.
         */
        AbstractTabModelViewController<?> modelViewController;

        @Override
        protected LifeCycleCallback getLifeCycleCallback() {
            if (this.modelViewController != null) {
                return this.modelViewController;
            }

            final String className = getArguments().getString(PARAM_MODEL_VIEW_CONTROLLER_CLASSNAME);
            try {
                // newInstance needs an accessible no-argument constructor; each listed failure is
                // swallowed and leaves the field null, so the next call tries again.
                this.modelViewController = (AbstractTabModelViewController<?>) getContext().getClassLoader().loadClass(className).newInstance();
            } catch (IllegalAccessException e) {
                JavaUtils.eat(e);
            } catch (java.lang.InstantiationException e) {
                JavaUtils.eat(e);
            } catch (ClassNotFoundException e) {
                JavaUtils.eat(e);
            }

            return this.modelViewController;
        }
    }
}
