/*
 * Builds a list screen's API request from a serialized parameter object that onRestoreParam reads
 * from the restore bundle. The request controller it creates rebuilds its request params on each
 * call from the parameter's mode endpoint, path arguments and query arguments. The request
 * callback runs onApiSuccessResponse before the default success handling and onApiFailed after the
 * default failure handling. List metadata is fixed to null for every subclass. onRestoreParam must
 * have stored a parameter with a non-null mode before any request is built, because the endpoint
 * and argument getters dereference it without checks.
 */
package com.linecorp.linemusic.android.contents.common;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

@Deprecated
public abstract class AbstractListModelViewController<T extends Response<?>> extends AbstractModelViewController<T> {
    /**
     * Holds the same string as GeneralFragment.PARAM_PARAM, so a bundle built under that key is
     * read the same way here.
     */
    public static final String PARAM_PARAM = "param";

    /**
     * Stays null until onRestoreParam runs, and remains null if the bundle has no entry under
     * PARAM_PARAM.
     */
    private GeneralFragment.Parameter parameter;

    @CallSuper
    @Override
    public void onRestoreParam(@NonNull Bundle parameters) {
        super.onRestoreParam(parameters);
        // A missing key leaves parameter null. A different Serializable type stored under the key
        // makes this cast throw ClassCastException.
        parameter = (GeneralFragment.Parameter) parameters.getSerializable(PARAM_PARAM);
    }

    @Override
    public final @Nullable ListMetadata onCreateListMetadata() {
        // Declared final, so no subclass can supply list metadata.
        return null;
    }

    @Override
    public final @Nullable RequestController<T> onCreateRequestController(@NonNull DataHolder<T> dataHolder) {
        return new ApiRequestController<T>(dataHolder) {
            @Override
            @NonNull
            public RequestParam getRequestParam() {
                // The request param is rebuilt on every call, so it picks up whatever parameter
                // holds at request time; the firstPage flag is ignored for all three values.
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return AbstractListModelViewController.this.getApiRaw();
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean firstPage) {
                        return AbstractListModelViewController.this.getPathParam();
                    }

                    @Override
                    public Object[] getApiQueryArgs(boolean firstPage) {
                        return AbstractListModelViewController.this.getQueryParam();
                    }
                };
            }

            @Override
            public @Nullable RequestCallback<T> instantiateRequestCallback(@NonNull DataHolder<T> requestHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable T response) {
                        // The subclass hook runs before the inherited success dispatch. On failure
                        // the order is reversed and the hook runs after the inherited handling.
                        AbstractListModelViewController.this.onApiSuccessResponse();

                        super.dispatchOnSuccess(entireLoad, response);
                    }

                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
                        super.dispatchOnFail(entireLoad, e);

                        AbstractListModelViewController.this.onApiFailed(e);
                    }
                };
            }
        };
    }

    protected abstract void onApiSuccessResponse();

    protected abstract void onApiFailed(Exception e);

    /**
     * Check this before calling getApiRaw, getPathParam or getQueryParam, which throw
     * NullPointerException when no parameter was restored.
     */
    protected final boolean hasGeneralParam() {
        return parameter != null;
    }

    protected final ApiRaw getApiRaw() {
        // Requires both parameter and parameter.mode to be non-null.
        return parameter.mode.apiRaw;
    }

    protected final Object[] getPathParam() {
        return parameter.pathParameters;
    }

    protected final Object[] getQueryParam() {
        return parameter.queryParameters;
    }

    /**
     * This getter and getMode are null-safe and return null while no parameter is set.
     */
    public final Serializable getModelParameter() {
        return parameter != null ? parameter.modelParameter : null;
    }

    protected final GeneralFragment.Mode getMode() {
        return parameter != null ? parameter.mode : null;
    }
}
