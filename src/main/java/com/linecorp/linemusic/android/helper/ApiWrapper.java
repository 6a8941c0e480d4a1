/*
 * Wraps two API requests so that callers receive typed results through a
 * DataProvider.OnResultListener. Each static method builds an ApiParam for one ApiRaw endpoint and
 * wraps the caller's listener in an anonymous SimpleOnResultListener. It then hands both to
 * DataProvider.query together with a new ApiAccess. The wrapper casts the untyped result to the
 * expected response type and forwards onResult, onFail and onFinally to the caller's listener
 * whenever that listener is non-null. For fail and finally, the base class behavior runs first.
 * Only the recently-played request turns an empty response into a failure.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ticket.ShopResponse;
import com.linecorp.linemusic.android.model.track.ListenedTrackResponse;

public final class ApiWrapper
{
	// 최근 재생한 곡 리스트 얻기
	public static void getRecentlyPlayedTracks(final DataProvider.OnResultListener<ListenedTrackResponse> outerListener)
	{
		ApiParam dp = new ApiParam.Builder(ApiRaw.GET_LISTENED)
				.create();

		SimpleOnResultListener qrl = new SimpleOnResultListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(DataParam param, @Nullable Object result)
			{
				ListenedTrackResponse response = (ListenedTrackResponse) result;
				handleRecentlyPlayedResult(param, response);
			}

			public void handleRecentlyPlayedResult(DataParam param, @Nullable ListenedTrackResponse response)
			{
				// A null response, or a response whose result field is null, is reported as a
				// NullPointerException through this listener's own onFail. That call also reaches
				// the caller's onFail, so the caller's onResult only sees responses whose result
				// is set.
				if (response == null || response.result == null)
				{
					Exception e = new NullPointerException("Invalid result");
					onFail(param, e);
					return;
				}

				if (outerListener != null)
				{
					outerListener.onResult(param, response);
				}
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e)
			{
				super.onFail(param, e);

				if (outerListener != null)
				{
					outerListener.onFail(param, e);
				}
			}

			@Override
			public void onFinally(DataParam param)
			{
				super.onFinally(param);

				if (outerListener != null)
				{
					outerListener.onFinally(param);
				}
			}
		};

		// The request is issued here, and its outcome reaches the caller only through qrl's
		// callbacks, never through a return value.
		DataProvider.query(new ApiAccess(), dp, qrl, null, null);

	}

	public static void getObsoleteTickets(final DataProvider.OnResultListener<ShopResponse> outerListener)
	{
		ApiParam dp = new ApiParam.Builder(ApiRaw.GET_OBSOLETE_PRODUCT)
				.create();

		SimpleOnResultListener qrl = new SimpleOnResultListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(DataParam param, @Nullable Object result)
			{
				ShopResponse response = (ShopResponse) result;
				handleObsoleteTicketsResult(param, response);
			}

			public void handleObsoleteTicketsResult(DataParam param, @Nullable ShopResponse response)
			{
				// Unlike the recently-played path, this one calls the base onResult and makes no
				// null check, so the caller's onResult may receive a null response.
				super.onResult(param, response);

				if (outerListener != null)
				{
					outerListener.onResult(param, response);
				}
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e)
			{
				super.onFail(param, e);

				if (outerListener != null)
				{
					outerListener.onFail(param, e);
				}
			}

			@Override
			public void onFinally(DataParam param)
			{
				super.onFinally(param);

				if (outerListener != null)
				{
					outerListener.onFinally(param);
				}
			}
		};

		DataProvider.query(new ApiAccess(), dp, qrl, null, null);
	}
}
