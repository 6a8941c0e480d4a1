/*
 * Request parameters for an API call that supplies no host, path arguments, query arguments,
 * content or raw parameter. It never refreshes or loads more, uses an ETag, and in onPrepared
 * turns off the on-screen display of the pop-stack and retry error types.
 */
package com.linecorp.linemusic.android.sdl;

import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ErrorType;

public class SdlSimpleRequestParam implements ApiRequestController.RequestParam {

    private static final String TAG = SdlSimpleRequestParam.class.getSimpleName();

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public Object[] getApiPathArgs(boolean refresh) {
        return null;
    }

    @Override
    public Object[] getApiQueryArgs(boolean refresh) {
        return null;
    }

    @Override
    public boolean isRefresh() {
        return false;
    }

    @Override
    public boolean isMoreable() {
        return false;
    }

    @Override
    public Object getApiContent() {
        return null;
    }

    @Override
    public void onPrepared(boolean refresh, ApiParam.Builder builder) {

        builder.addSkipShowApiError(ErrorType.sPopStackErrorTypes);
        builder.addSkipShowApiError(ErrorType.sRetryErrorTypes);

    }

    @Override
    public boolean useEtag() {
        return true;
    }

    @Override
    public ApiRaw getApiParam(boolean refresh) {
        return null;
    }

}
