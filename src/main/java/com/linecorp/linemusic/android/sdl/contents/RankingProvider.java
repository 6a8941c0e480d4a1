/*
 * Loads the track ranking for a submenu. getDataImpl ignores its parameters and starts a
 * RankingRequest for GET_TRACK_RANK with a fixed single path argument. RankingCallback then passes
 * the ranking list through PlaybackHelper.getPlayableTrackList and delivers the remaining tracks
 * as RANKING. It reports ERROR_NO_TRACK when nothing usable remains and ERROR_NETWORK when the
 * request fails. The flow matches the playlist provider and differs only in endpoint, response
 * field and delivery type.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackRankResponse;
import com.linecorp.linemusic.android.sdl.SdlSimpleRequestParam;
import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class RankingProvider extends AbstractSubmenuDataProvider {
    private static final String TAG = "RankingProvider"; //$NON-NLS$

    @Override
    protected void getDataImpl(@Nullable Object... params) {
        JavaUtils.log(TAG, "getDataImpl()"); //$NON-NLS$

        final DataHolder<TrackRankResponse> data = new DataHolder<>();

        // A new DataHolder is made on every call, so repeated getDataImpl calls issue independent
        // requests.
        new RankingRequest(data).performRequest(true);
    }

    class RankingRequest extends ApiRequestController<TrackRankResponse> {
        RankingRequest(DataHolder<TrackRankResponse> dataHolder) {
            super(dataHolder);
        }

        @NonNull
        @Override
        public RequestParam getRequestParam() {
            return new SdlSimpleRequestParam() {
                @Override
                public ApiRaw getApiParam(boolean entireHasRequested) {
                    return ApiRaw.GET_TRACK_RANK;
                }

                @Override
                public Object[] getApiPathArgs(boolean entireHasRequested) {
                    // The path argument is a constant, so every request asks for the same ranking;
                    // getApiQueryArgs is not overridden, so whatever SdlSimpleRequestParam
                    // supplies is used.
                    return new String[] {"R"};
                }
            };
        }

        @Nullable
        @Override
        public RequestCallback<TrackRankResponse> instantiateRequestCallback(@NonNull DataHolder<TrackRankResponse> data) {
            return new RankingCallback();
        }
    }

    class RankingCallback extends RequestCallback.SimpleRequestCallback<TrackRankResponse> {
        @Override
        public void onSuccess(final boolean entire, @Nullable TrackRankResponse response) {
            handleRanking(entire, response);
        }

        @Override
        public final void onFail(final boolean entire, @NonNull Exception e) {
            // Request failures are logged and mapped to ERROR_NETWORK, separate from the
            // ERROR_NO_TRACK used for a successful but unusable response.
            JavaUtils.log(TAG, "Ranking:onFail() ", e); //$NON-NLS$
            deliverError(Error.ERROR_NETWORK, e);
        }

        public final void handleRanking(final boolean entire, @Nullable TrackRankResponse response) {
            List<Track> resultList = null;

            // lineRankList is the only field read from result; a null at any level skips filtering
            // and leaves resultList null.
            if(response != null && response.result != null && response.result.lineRankList != null) {
                final PlaybackHelper.PlayableTrackList playable = PlaybackHelper.getPlayableTrackList(0, response.result.lineRankList);

                // A ranking whose entries all fail the playable check gives an empty list here and
                // is reported as ERROR_NO_TRACK, the same as a missing list.
                if(playable != null && playable.list.size() > 0) {
                    resultList = playable.list;
                } else {
                    JavaUtils.log(TAG, "Ranking:onSuccess() no playable track!"); //$NON-NLS$
                }
            } else {
                JavaUtils.log(TAG, "Ranking:onSuccess() entire " + entire + " no data!"); //$NON-NLS$
            }

            // The branch order is reversed from the playlist provider but the outcome matches:
            // null gives ERROR_NO_TRACK, otherwise a non-empty list is delivered as RANKING.
            if(resultList == null) {
                deliverError(Error.ERROR_NO_TRACK, null);
            } else {
                deliverData(SubmenuManager.Type.RANKING, resultList);
            }
        }
    }
}
