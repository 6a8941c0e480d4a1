/*
 * Base controller for one list tab that loads a Response from an API and shows it in a
 * RecyclerView, using adapter items from the subclass and a LinearLayoutManager. The request
 * controller it creates asks the subclass for the API and path arguments on each request. It
 * forwards success and failure callbacks, after the default handling, to overridable dispatch
 * methods. The content view is inflated from getLayoutResId. A decorator and an info bar are
 * created through instantiate/onInstantiate hooks when not already set, and their titles come from
 * matching getters.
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
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.Response;

public abstract class AbstractListTabModelViewController<T extends Response<?>>
        extends AbstractTabModelViewController<T> {

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.v3_layerview_list_layout;
    }

    @Override
    @Nullable
    protected final RequestController<T> onCreateRequestController(@NonNull DataHolder<T> dataHolder) {
        return new ApiRequestController<T>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                // Both getters ignore firstPage, so the first page and any following page use the
                // same API and path arguments.
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return AbstractListTabModelViewController.this.getApiRaw();
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean firstPage) {
                        return AbstractListTabModelViewController.this.getApiPath();
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<T> instantiateRequestCallback(@NonNull DataHolder<T> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchAtSuccess(boolean entireLoad, @Nullable T data) {
                        // Delegates to notifyAtSuccess, which runs the default callback handling
                        // first and then the controller hook.
                        notifyAtSuccess(entireLoad, data);
                    }

                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable T data) {
                        notifyOnSuccess(entireLoad, data);
                    }

                    public void notifyAtSuccess(boolean entireLoad, @Nullable T data) {
                        // The default handling runs before the subclass hook.
                        super.dispatchAtSuccess(entireLoad, data);
                        // Qualified with the outer class because an unqualified call would resolve
                        // to this callback's own dispatchAtSuccess and recurse.
                        AbstractListTabModelViewController.this.dispatchAtSuccess(entireLoad, data);
                    }

                    public void notifyOnSuccess(boolean entireLoad, @Nullable T data) {
                        super.dispatchOnSuccess(entireLoad, data);
                        AbstractListTabModelViewController.this.dispatchOnSuccess(entireLoad, data);
                    }

                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
                        // Failures follow the same order: default handling, then the controller's
                        // dispatchOnFail with the same entireLoad flag and exception.
                        super.dispatchOnFail(entireLoad, e);
                        AbstractListTabModelViewController.this.dispatchOnFail(entireLoad, e);
                    }
                };
            }
        };
    }

    /**
     * Called each time instantiateRecyclerViewAdapter builds an adapter.
     */
    protected abstract RecyclerViewAdapter.AdapterItem<?>[] getAdapterItems();

    @NonNull
    public abstract ApiRaw getApiRaw();

    /**
     * By default null is passed as the path arguments for every request.
     */
    @Nullable
    protected String[] getApiPath() {
        return null;
    }

    /**
     * Hook run after the default success handling, with entireLoad as received; data may be null.
     */
    public void dispatchAtSuccess(boolean entireLoad, @Nullable T data) {
        // NOP
    }

    public void dispatchOnSuccess(boolean entireLoad, @Nullable T data) {
        // NOP
    }

    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
        // NOP
    }

    @Override
    public final boolean isSupportBackKey() {
        return false;
    }

    @Override
    @NonNull
    protected final View onCreateContentView(LayoutInflater inflater, @Nullable View tabView,
                                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    @Nullable
    protected final RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The controller itself is handed to the adapter as its third argument.
        return new RecyclerViewAdapter(context, getAdapterItems(), this);
    }

    @Override
    @Nullable
    protected final RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // A LinearLayoutManager built from a context alone lays items out vertically.
        return new LinearLayoutManager(context);
    }

    @Override
    protected final Object inflateObject(@NonNull InflateType type, @NonNull View tabView,
                                         @Nullable T data) {

        // Only the decorator and info bar are built here; any other type, including a toolbar,
        // gets null.
        switch (type) {
            case DECORATOR:
                return this.decorator != null ? this.decorator : createDecorator(tabView, data);
            case INFOBAR:
                return this.infoBar != null ? this.infoBar : createInfobar(tabView, data);
            default:
                return null;
        }
    }

    private Decorator createDecorator(View contentView, @Nullable T data) {
        // onInstantiateDecorator runs only when instantiateDecorator returned a non-null
        // decorator.
        Decorator decorator = this.instantiateDecorator(contentView.getContext(), data);
        if (decorator != null) {
            this.onInstantiateDecorator(decorator);
        }

        return decorator;
    }

    @Nullable
    protected Decorator instantiateDecorator(@NonNull Context context, @Nullable T data) {
        return null;
    }

    protected void onInstantiateDecorator(@NonNull Decorator decorator) {
        // NOP
    }

    private InfoBar createInfobar(View contentView, @Nullable T data) {
        // onInstantiateInfobar runs only when instantiateInfobar returned a non-null info bar.
        final InfoBar infoBar = this.instantiateInfobar(contentView.getContext(), data);
        if (infoBar != null) {
            this.onInstantiateInfobar(infoBar);
        }

        return infoBar;
    }

    @Nullable
    protected InfoBar instantiateInfobar(@NonNull Context context, @Nullable T data) {
        return null;
    }

    protected void onInstantiateInfobar(@NonNull InfoBar infobar) {
        // NOP
    }

    @Override
    protected final CharSequence getTitle(@NonNull TitleType type) {
        // Maps each title type to its overridable getter; other types get null.
        switch (type) {
            case DECORATOR:
                return getDecoratorTitle();
            case INFOBAR:
                return getInfobarTitle();
            default:
                return null;
        }
    }

    @Nullable
    protected CharSequence getDecoratorTitle() {
        return null;
    }

    @Nullable
    protected CharSequence getInfobarTitle() {
        return null;
    }
}
