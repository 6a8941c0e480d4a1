/*
 * Loads the playlists of the current timely theme through two chained requests. getDataImpl starts
 * a SummaryRequest for GET_RECOMMEND_SUMMARY. SummaryCallback reads the banner's timelyType and,
 * inside its success handler, starts a TimelyThemeRequest for GET_TIMELYTHEME_TODAY with that
 * type's code as path argument. TimelyThemeCallback delivers the playlist items as TIMELY_THEME or
 * reports ERROR_NO_PLAYLIST. A failure of either request reports ERROR_NETWORK, and the second
 * request starts only after the first succeeds.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.recommend.RecommendPlaylistSummaryResponse;
import com.linecorp.linemusic.android.model.recommend.RecommendTimelyThemePlaylistResponse;
import com.linecorp.linemusic.android.model.recommend.TimelyType;
import com.linecorp.linemusic.android.sdl.SdlSimpleRequestParam;
import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class TimelyThemeProvider extends AbstractSubmenuDataProvider {
    private static final String TAG = "TimelyThemeProvider"; //$NON-NLS$

    @Override
    protected void getDataImpl(@Nullable Object... params) {
        JavaUtils.log(TAG, "getDataImpl()"); //$NON-NLS$

        final DataHolder<RecommendPlaylistSummaryResponse> data = new DataHolder<>();
        // Only the summary is requested here; the theme request depends on its result and is
        // started from SummaryCallback.handleSummary.
        new SummaryRequest(data).performRequest(true);
    }

    class SummaryRequest extends ApiRequestController<RecommendPlaylistSummaryResponse> {
        SummaryRequest(DataHolder<RecommendPlaylistSummaryResponse> dataHolder) {
            super(dataHolder);
        }

        @NonNull
        @Override
        public RequestParam getRequestParam() {
            return new SdlSimpleRequestParam() {
                @Override
                public ApiRaw getApiParam(boolean entireHasRequested) {
                    return ApiRaw.GET_RECOMMEND_SUMMARY;
                }
            };
        }

        @Nullable
        @Override
        public RequestCallback<RecommendPlaylistSummaryResponse> instantiateRequestCallback(@NonNull DataHolder<RecommendPlaylistSummaryResponse> data) {
            return new SummaryCallback();
        }
    }

    class SummaryCallback extends RequestCallback.SimpleRequestCallback<RecommendPlaylistSummaryResponse> {
        @Override
        public void onSuccess(final boolean entire, @Nullable RecommendPlaylistSummaryResponse response) {
            handleSummary(entire, response);
        }

        @Override
        public final void onFail(final boolean entire, @NonNull Exception e) {
            JavaUtils.log(TAG, "RecommendSummary:onFail() ", e); //$NON-NLS$
            deliverError(Error.ERROR_NETWORK, e);
        }

        public final void handleSummary(final boolean entire, @Nullable RecommendPlaylistSummaryResponse response) {
            TimelyType theTimelyType = null;

            // A missing response or any null link down to result.banner.timelyType does not stop
            // the chain: TimelyType.typeOf(null) is used instead, so the second request is still
            // made.
            if(response != null && response.result != null && response.result.banner != null && response.result.banner.timelyType != null) {
                theTimelyType = TimelyType.typeOf(response.result.banner.timelyType);
            } else {
                JavaUtils.log(TAG, "RecommendSummary:onSuccess() no data, using default"); //$NON-NLS$
                theTimelyType = TimelyType.typeOf(null);
            }

            // A successful summary calls neither deliverData nor deliverError; what the caller
            // receives comes only from the second request.
            JavaUtils.log(TAG, "showTimelyTheme: request TimelyTheme for " + theTimelyType); //$NON-NLS$
            final DataHolder<RecommendTimelyThemePlaylistResponse> data = new DataHolder<>();
            // A fresh DataHolder of the theme response type is made for the second request; the
            // summary's holder is not reused.
            new TimelyThemeRequest(data, theTimelyType).performRequest(true);
        }
    }

    class TimelyThemeRequest extends ApiRequestController<RecommendTimelyThemePlaylistResponse> {
        private TimelyType themeType;

        TimelyThemeRequest(DataHolder<RecommendTimelyThemePlaylistResponse> dataHolder, @NonNull TimelyType type) {
            super(dataHolder);

            // getRequestParam reads themeType.code, so the type passed here must be non-null;
            // handleSummary supplies it from typeOf in both of its branches.
            this.themeType = type;
        }

        @NonNull
        @Override
        public RequestParam getRequestParam() {
            return new SdlSimpleRequestParam() {
                @Override
                public ApiRaw getApiParam(boolean entireHasRequested) {
                    return ApiRaw.GET_TIMELYTHEME_TODAY;
                }

                @Override
                public Object[] getApiPathArgs(boolean entireHasRequested) {
                    // The path argument is the code of the type chosen in handleSummary, read when
                    // the request parameters are built.
                    return new String[] { themeType.code };
                }
            };
        }

        @Nullable
        @Override
        public RequestCallback<RecommendTimelyThemePlaylistResponse> instantiateRequestCallback(@NonNull DataHolder<RecommendTimelyThemePlaylistResponse> data) {
            return new TimelyThemeCallback();
        }
    }

    class TimelyThemeCallback extends RequestCallback.SimpleRequestCallback<RecommendTimelyThemePlaylistResponse> {
        @Override
        public void onSuccess(final boolean entire, @Nullable RecommendTimelyThemePlaylistResponse response) {
            handleTimelyPlaylists(entire, response);
        }

        @Override
        public final void onFail(final boolean entire, @NonNull Exception e) {
            // A theme-request failure gives the same ERROR_NETWORK as a summary failure, so the
            // error code alone does not show which step failed.
            JavaUtils.log(TAG, "TimelyTheme:onFail() ", e); //$NON-NLS$
            deliverError(Error.ERROR_NETWORK, e);
        }

        public final void handleTimelyPlaylists(final boolean entire, @Nullable RecommendTimelyThemePlaylistResponse response) {
            // The raw List holds the playlist items as received; unlike the track providers, no
            // playable filtering is applied before delivery.
            List resultList = null;

            // Any null from response down to itemList skips to the no-data log and leaves
            // resultList null.
            if(response != null && response.result != null && response.result.playlistList != null && response.result.playlistList.itemList != null) {
                // An empty itemList counts as no data, so a response with zero playlists ends in
                // ERROR_NO_PLAYLIST rather than an empty delivery.
                if(response.result.playlistList.itemList.size() > 0) {
                    resultList = response.result.playlistList.itemList;
                } else {
                    JavaUtils.log(TAG, "TimelyTheme:onSuccess() no playlists!"); //$NON-NLS$
                }
            } else {
                JavaUtils.log(TAG, "TimelyTheme:onSuccess() no data!"); //$NON-NLS$
            }

            if(resultList != null) {
                deliverData(SubmenuManager.Type.TIMELY_THEME, resultList);
            } else {
                deliverError(Error.ERROR_NO_PLAYLIST, null);
            }
        }
    }
}
