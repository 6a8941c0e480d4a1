/*
 * Model-view controller base for list screens backed by one API response. It builds an
 * ApiRequestController whose parameters come from the subclass's getApiRaw and getApiPath, and
 * whose callback surrounds the default success and failure handling with subclass hooks. The
 * content view is inflated from a layout id, with a RecyclerViewAdapter over getAdapterItems and a
 * vertical LinearLayoutManager. Toolbar, decorator and info-bar requests are routed by type to
 * overridable inflate and title methods, and the controller reports no back-key support.
 */
package com.linecorp.linemusic.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.decorator.Decorator;
import com.linecorp.linemusic.android.contents.view.info.InfoBar;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.Response;

public abstract class AbstractListModelViewController<T extends Response<?>> extends AbstractModelViewController<T> {

    @Override
    @Nullable
    protected final RequestController<T> onCreateRequestController(@NonNull DataHolder<T> dataHolder) {
        return new ApiRequestController<T>(dataHolder) {
            @Override
            @NonNull
            public ApiRequestController.RequestParam getRequestParam() {
                // The refresh flag is ignored here, so first loads and refreshes use the same raw
                // API and path arguments.
                return new ApiRequestController.SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean refresh) {
                        return getApiRaw();
                    }
                    @Override
                    public Object[] getApiPathArgs(boolean refresh) {
                        return getApiPath();
                    }
                    @Override
                    public void onPrepared(boolean refresh, ApiParam.Builder builder) {
                        // The default preparation runs first, so the hook sees and can adjust the
                        // builder after it.
                        super.onPrepared(refresh, builder);
                        dispatchApiOnPrepared(refresh, builder);
                    }
                };
            }

            @Override
            @Nullable
            public RequestCallback<T> instantiateRequestCallback(@NonNull DataHolder<T> dataHolder) {
                // Order of calls: at-success runs the default, then dispatchApiAtSuccess;
                // on-success runs dispatchApiOnPreSuccess, the default, then dispatchApiOnSuccess;
                // failure runs dispatchApiOnPreFail, the default, then dispatchApiOnFail.
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchAtSuccess(boolean refresh, @Nullable T data) {
                        onSuccessAt(refresh, data);
                    }
                    @Override
                    public void dispatchOnSuccess(boolean refresh, @Nullable T data) {
                        onSuccessOn(refresh, data);
                    }

                    public void onSuccessAt(boolean refresh, @Nullable T t) {
                        super.dispatchAtSuccess(refresh, t);

                        dispatchApiAtSuccess(refresh, t);
                    }
                    public void onSuccessOn(boolean refresh, @Nullable T t) {
                        dispatchApiOnPreSuccess(refresh, t);

                        super.dispatchOnSuccess(refresh, t);

                        dispatchApiOnSuccess(refresh, t);
                    }
                    @Override
                    public void dispatchOnFail(boolean refresh, @NonNull Exception exception) {
                        dispatchApiOnPreFail(refresh, exception);

                        super.dispatchOnFail(refresh, exception);

                        dispatchApiOnFail(refresh, exception);
                    }
                };
            }
        };
    }

    /**
     * Hooks that do nothing by default; subclasses override only the stages they need.
     */
    protected void dispatchApiOnPrepared(boolean refresh, @NonNull ApiParam.Builder builder) {

    }

    public void dispatchApiAtSuccess(boolean refresh, @Nullable T t) {

    }

    public void dispatchApiOnPreSuccess(boolean refresh, @Nullable T t) {

    }

    public void dispatchApiOnSuccess(boolean refresh, @Nullable T t) {

    }

    public void dispatchApiOnPreFail(boolean refresh, @NonNull Exception exception) {

    }

    public void dispatchApiOnFail(boolean refresh, @NonNull Exception exception) {

    }

    /**
     * Must not be null; it is used for both first loads and refreshes.
     */
    @NonNull
    public abstract ApiRaw getApiRaw();

    @Nullable
    protected String[] getApiPath() {
        return null;
    }

    @Override
    @NonNull
    protected final View onCreateContentView(LayoutInflater inflater, @Nullable View contentView, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        // The contentView argument is ignored; a fresh layout is inflated each time and, with
        // attachToRoot false, is not added to the container.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    @Nullable
    protected final RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter receives this controller together with the items from getAdapterItems.
        return new RecyclerViewAdapter(context, getAdapterItems(), this);
    }

    protected abstract RecyclerViewAdapter.AdapterItem<?>[] getAdapterItems();

    @Override
    @Nullable
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.v3_layerview_list_layout;
    }

    @Override
    protected final Object inflateObject(@NonNull InflateType inflateType, @NonNull View contentView, @Nullable T t) {
        // Any inflate type other than these three yields null.
        switch (inflateType) {
            case TOOLBAR:
                return inflateToolbar(contentView, t);
            case DECORATOR:
                return inflateDecorator(contentView, t);
            case INFOBAR:
                return inflateInfobar(contentView, t);
        }
        return null;
    }

	/**
	 * TOOLBAR
	 */
    @Nullable
    protected Toolbar inflateToolbar(@NonNull View contentView, @Nullable T t) {
        // An existing toolbar is reused; otherwise a new GeneralToolbarLayout is built on each
        // call, passed to onInflateToolbar, and not stored in toolbar by this method.
        if (toolbar != null) {
            return toolbar;
        }

        final GeneralToolbarLayout toolbarLayout = new GeneralToolbarLayout(mContext);
        onInflateToolbar(toolbarLayout);
        return toolbarLayout;
    }
    protected void onInflateToolbar(@NonNull GeneralToolbarLayout toolbarLayout) {

    }
    @Nullable
    protected CharSequence getToolbarTitle() {
        return null;
    }

	/**
	 * DECORATOR
	 */
    @Nullable
    protected Decorator inflateDecorator(@NonNull View contentView, @Nullable T t) {
        // Returns the existing decorator or null; subclasses override to build one.
        if (decorator != null) {
            return decorator;
        }

        return null;
    }
    @Nullable
    protected CharSequence getDecoratorTitle() {
        return null;
    }


	/**
	 * INFOBAR
	 */
    @Nullable
    protected InfoBar inflateInfobar(@NonNull View contentView, @Nullable T t) {
        // Returns the existing info bar or null; subclasses override to build one.
        if (infoBar != null) {
            return infoBar;
        }

        return null;
    }
    @Nullable
    protected CharSequence getInfobarTitle() {
        return null;
    }


    @Override
    protected final CharSequence getTitle(@NonNull TitleType titleType) {
        // Each title type maps to its own overridable getter, and any other type yields null.
        switch (titleType) {
            case TOOLBAR:
                return getToolbarTitle();
            case DECORATOR:
                return getDecoratorTitle();
            case INFOBAR:
                return getInfobarTitle();
        }
        return null;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // With no listener and no support reported, this controller handles no back key.
        return null;
    }
    @Override
    public boolean isSupportBackKey() {
        return false;
    }
}
