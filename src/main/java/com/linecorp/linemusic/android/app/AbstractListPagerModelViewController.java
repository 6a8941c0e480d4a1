/*
 * Base controller for a pager whose tabs are fixed by an array of TabParameter entries fetched
 * once at construction. For each position it builds an AbstractListPagerFragment.TabFragment whose
 * arguments carry the tab controller's class name merged with that tab's own bundle. Page titles
 * come from the literal title or else from the string resource. The starting page may be set by
 * PARAM_DEFAULT_TAB_INDEX in the host fragment's arguments. It also supplies a tab toolbar and an
 * optional decorator through instantiate/onInstantiate hook pairs, and turns off the empty view
 * and back key handling.
 */
package com.linecorp.linemusic.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.contents.view.decorator.Decorator;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;

public abstract class AbstractListPagerModelViewController<T> extends AbstractPagerModelViewController<T> {

    /**
     * Describes one tab: the controller class to load, extra arguments, and a title given either
     * as text or as a string resource.
     */
    public static final class TabParameter {
        @NonNull
        private final String className;
        @Nullable
        private final Bundle arguments;
        @Deprecated
        @NonNull
        private final CharSequence title;
        @StringRes
        private final int titleResId;

        public TabParameter(@NonNull String className,
                            @NonNull AnalysisManager.ScreenName screenName,
                            @StringRes int titleRid){
            // The screen name becomes the tab's arguments through
            // AnalysisManager.ScreenName.getBundle; the title comes only from the resource.
            this(className, AnalysisManager.ScreenName.getBundle(screenName), null, titleRid);
        }

        /**
         * @param className The fully qualified class name of the tab's model view controller
         * @param arguments The bundle object
         * @param title The tab content title
         * @deprecated Use {@link #TabParameter(String, Bundle, int)}
         */
        @Deprecated
        public TabParameter(@NonNull String className,
                            @Nullable Bundle arguments,
                            @NonNull CharSequence title) {
            // Resource id 0 marks that getPageTitle should use the literal title.
            this(className, arguments, title, 0);
        }

        public TabParameter(@NonNull String className,
                            Bundle arguments,
                            @StringRes int titleRid){
            // The null title makes getPageTitle skip straight to titleResId.
            this(className, arguments, null, titleRid);
        }

        private TabParameter(@NonNull String className,
                             Bundle arguments,
                             @NonNull CharSequence title,
                             @StringRes int titleRid){
            this.className = className;
            this.arguments = arguments;
            this.title = title;
            this.titleResId = titleRid;
        }
    }

    /**
     * Filled during construction, before subclass constructors run, so getTabParameter must not
     * depend on subclass fields; the array length fixes the page count.
     */
    private final TabParameter[] tabParameters = getTabParameter();

    public AbstractListPagerModelViewController(){
        this(false);
    }

    public AbstractListPagerModelViewController(boolean handleAll) {
        super(handleAll);
    }

    protected abstract TabParameter [] getTabParameter();

    @Override
    protected final Fragment getPage(int position) {
        // The class name is stored first and the tab bundle is merged over it with putAll, so a
        // tab argument under the same key would replace it; position must lie in
        // 0..getPageCount()-1 or the array access throws.
        final Bundle bundle = new Bundle();
        bundle.putString(AbstractListPagerFragment.TabFragment.PARAM_MODEL_VIEW_CONTROLLER_CLASSNAME,
                            tabParameters[position].className);
        if( tabParameters[position].arguments != null ){
            bundle.putAll(tabParameters[position].arguments);
        }

        // Fragment.instantiate creates the TabFragment by class name and gives it this bundle as
        // its arguments, from which the tab later builds its controller.
        return Fragment.instantiate(mFragment.getContext(),
                AbstractListPagerFragment.TabFragment.class.getName(), bundle);
    }

    @Override
    protected final CharSequence getPageTitle(int position) {
        // For example, the deprecated constructor with title "Songs" yields "Songs"; the resource
        // constructors leave title null, so TextUtils.isEmpty is true and the resource string is
        // returned.
        CharSequence title = tabParameters[position].title;
        if( !TextUtils.isEmpty(title) ) {
            return title;
        }
        return ResourceHelper.getString(tabParameters[position].titleResId);
    }

    @Override
    public final int getPageCount() {
        return tabParameters.length;
    }

    @Override
    protected int getDefaultPageIndex() {
        // With arguments holding defaultTabIndex=1 this returns 1; with no arguments or no such
        // key it defers to the superclass default.
        Bundle arguments = mFragment.getArguments();
        if( arguments != null && arguments.containsKey(AbstractListPagerFragment.PARAM_DEFAULT_TAB_INDEX) ){
            return arguments.getInt(
                    AbstractListPagerFragment.PARAM_DEFAULT_TAB_INDEX, super.getDefaultPageIndex());
        }
        return super.getDefaultPageIndex();
    }

    @Override
    protected InflateType[] generateInflateType() {
        return new InflateType[]{InflateType.TOOLBAR, InflateType.DECORATOR};
    }

    @Override
    protected final Object inflateObject(@NonNull InflateType type, @NonNull View view,
                                         @Nullable T data) {

        switch (type) {
            case TOOLBAR:
                // Reuses an already set toolbar or decorator; otherwise builds one through the
                // hooks.
                return this.toolbar != null ? this.toolbar : createTabToolbar(view, data);
            case DECORATOR:
                return this.decorator != null ? this.decorator : createDecorator(view, data);
            default:
                return null;
        }
    }

    @Override
    @NonNull
    protected View[] getLayers(@NonNull Context context) {
        // The decorator is cast to View, so an instantiateDecorator override must return a View;
        // without a decorator there are no layers.
        return decorator == null ? new View[0] : new View[]{(View) decorator};
    }

    private Toolbar createTabToolbar(@NonNull View view, @Nullable T data) {
        // onInstantiateTabToolbar runs only when instantiateTabToolbar returned a non-null
        // toolbar; an override returning null leaves the pager with no toolbar.
        Toolbar.Tab tabToolbarView = instantiateTabToolbar(view.getContext(), data);
        if (tabToolbarView != null) {
            onInstantiateTabToolbar(tabToolbarView);
        }

        return tabToolbarView;
    }

    @Nullable
    protected Toolbar.Tab instantiateTabToolbar(@NonNull Context context, @Nullable T data) {
        // Default toolbar; override to supply another Toolbar.Tab or null.
        return new GeneralTabToolbarLayout(context);
    }

    protected void onInstantiateTabToolbar(@NonNull Toolbar.Tab toolbar) {
        // NOP
    }

    private Decorator createDecorator(@NonNull View view, @Nullable T data) {
        final Decorator decoratorView = this.instantiateDecorator(view.getContext(), data);
        if (decoratorView != null) {
            this.onInstantiateDecorator(decoratorView);
        }

        return decoratorView;
    }

    @Nullable
    protected Decorator instantiateDecorator(@NonNull Context context, @Nullable T data) {
        // No decorator by default, so getLayers returns an empty array unless this is overridden.
        return null;
    }

    protected void onInstantiateDecorator(@NonNull Decorator decorator) {
        // NOP
    }

    @Override
    protected final CharSequence getTitle(@NonNull TitleType type) {
        // Maps each title type to its overridable getter; other types get null.
        switch (type) {
            case TOOLBAR:
                return getToolbarTitle();
            case DECORATOR:
                return getDecoratorTitle();
            default:
                return null;
        }
    }

    @Nullable
    protected CharSequence getDecoratorTitle() { return null; }

    @Nullable
    protected abstract CharSequence getToolbarTitle();

    /**
     * Final and empty, so subclasses cannot show an empty view for the pager itself.
     */
    @Override
    public final void showEmptyView() {
        // NOP
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }
}
