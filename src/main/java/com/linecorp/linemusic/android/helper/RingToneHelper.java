/*
 * Asks the server whether a ring tone or ring-back tone can be set, either for one track or in
 * general, and reports the answer through a two-method callback. Each check builds an ApiParam for
 * a GET endpoint with the target type code in the path, binds it to the fragment with all errors
 * skipped, and runs it through DataProvider.query with a progress parameter styled
 * MusicDialogTheme. Its inner listener unwraps the response's result field. A null response or
 * null result becomes onFailed with a NullPointerException, and query failures pass their
 * exception through.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.linemelody.LineMelodyEditFragment;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ringtone.RingToneAvailable;
import com.linecorp.linemusic.android.model.ringtone.RingToneAvailableResponse;
import com.linecorp.linemusic.android.model.track.Track;

public class RingToneHelper {
    /**
     * Each inner listener below calls exactly one of these methods for every result or failure it
     * receives.
     */
    public interface OnResultListener<T> {
        void onSuccess(T value);
        void onFailed(Throwable e);
    }

    /**
     * true maps to RING_BACK_TONE and false to RING_TONE before delegating to the TargetType
     * overload.
     */
    public static void checkRingToneAvailableTrack(final Fragment fragment,
                                                   final Track track,
                                                   final boolean ringBackTone,
                                                   final OnResultListener<Boolean> listener) {
        checkRingToneAvailableTrack(fragment, track,
                ringBackTone ? LineMelodyEditFragment.TargetType.RING_BACK_TONE : LineMelodyEditFragment.TargetType.RING_TONE, listener);
    }

    public static void checkRingToneAvailableTrack(final Fragment fragment,
                                                   final Track track,
                                                   final LineMelodyEditFragment.TargetType targetType,
                                                   final OnResultListener<Boolean> listener) {
        // Any null argument returns without a query, so the listener is never called.
        if (fragment == null || track == null || targetType == null || listener == null) {
            return;
        }

        final String type = targetType.code;
        // The path takes the type code first and the track id second.
        final ApiParam param = new ApiParam.Builder(ApiRaw.GET_RINGTONE_AVAILABLE_TRACK)
                .setPath(type, track.id)
                .setAllErrorSkip(true)
                .setFragment(fragment)
                .create();

        final SimpleOnResultListener onResultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(final DataParam param, final Object data) {
                // The cast relies on this endpoint's data being a BooleanResponse.
                handleResponse(param, (BooleanResponse) data);
            }

            public void handleResponse(final DataParam param, final BooleanResponse boolResponse) {
                if (boolResponse == null) {
                    listener.onFailed(new NullPointerException());
                    return;
                }

                final Boolean result = boolResponse.result;
                // A null Boolean is reported as a failure, not as false.
                if (result == null) {
                    listener.onFailed(new NullPointerException());
                    return;
                }

                listener.onSuccess(result);
            }

            @Override
            public void onFail(final DataParam param, @NonNull final Exception e) {
                listener.onFailed(e);
            }
        };

        // The progress parameter is tied to the fragment and uses the app's dialog theme.
        final DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(fragment, null, false, R.style.MusicDialogTheme);
        DataProvider.query(new ApiAccess(), param, onResultListener, progressParam, null);
    }

    /**
     * Follows the same flow as the track check, but with only the type code in the path and a
     * RingToneAvailable as the result.
     */
    public static void checkRingToneAvailable(final Fragment fragment,
                                              final boolean ringBackTone,
                                              final OnResultListener<RingToneAvailable> listener) {
        final String type = (ringBackTone ? LineMelodyEditFragment.TargetType.RING_BACK_TONE : LineMelodyEditFragment.TargetType.RING_TONE).code;
        final ApiParam param = new ApiParam.Builder(ApiRaw.GET_RINGTONE_AVAILABLE)
                .setPath(type)
                .setAllErrorSkip(true)
                .setFragment(fragment)
                .create();

        final SimpleOnResultListener onResultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(final DataParam param, final Object data) {
                handleResponse(param, (RingToneAvailableResponse) data);
            }

            public void handleResponse(final DataParam param, final RingToneAvailableResponse availableResponse) {
                if (availableResponse == null) {
                    listener.onFailed(new NullPointerException());
                    return;
                }

                final RingToneAvailable result = availableResponse.result;
                if (result == null) {
                    listener.onFailed(new NullPointerException());
                    return;
                }

                listener.onSuccess(result);
            }

            @Override
            public void onFail(final DataParam param, @NonNull final Exception e) {
                listener.onFailed(e);
            }
        };

        final DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(fragment, null, false, R.style.MusicDialogTheme);
        DataProvider.query(new ApiAccess(), param, onResultListener, progressParam, null);
    }
}
