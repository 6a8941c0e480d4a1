/*
 * Sends a user's taste selections to the server and, depending on the reply, either shows a
 * save-success alert or requests a weekly mix, reporting the outcome through
 * OnResultListener.onSuccess. requestTasteUpdate posts the update, and createWeeklyMix runs the
 * slower follow-up under a custom progress dialog. A timeout, or that dialog's "try next" button,
 * leads to a retry choice that can call createWeeklyMix again. The static progressDialog and
 * cancelListener are shared across these steps, so only one request is tracked at a time and
 * starting a new one cancels the previous one.
 */
package com.linecorp.linemusic.android.helper;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.contents.dialog.MyTasteProgressDialogFragment;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnCancelListener;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.mytaste.MyTasteUpdate;
import com.linecorp.linemusic.android.model.mytaste.MyTasteUpdateResponse;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.model.playlist.PlaylistEndResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTasteHelper {

	/**
	 * Custom progress dialog shown only during the weekly-mix request; it is null whenever none is
	 * on screen, so dismissProgressDialog can be called at any point.
	 */
	private static MyTasteProgressDialogFragment progressDialog;
	/**
	 * Cancel handle of the most recent request; each new request, or the "try next" button, marks
	 * it canceled before replacing or clearing it.
	 */
	private static DataProvider.OnCancelListener cancelListener;

	public interface OnResultListener {
		/**
		 * Receives the generated playlist after a weekly mix, or null when the flow ends without
		 * one (success alert confirmed or the retry choice declined).
		 */
		void onSuccess(@Nullable PlaylistEnd playlistEnd);
	}

	public static final String KEY_ID = "id";
	public static final String KEY_MANUAL_SELECTED = "manualSelected";
	public static final String KEY_DELETED_PLAYED = "deletedPlayed";

	/**
	 * {@link List<Map<String, String>>} 형으로 변환
	 * KEY 는 {@link #KEY_ID} 로 고정
	 * @param idList
	 * @return 비어 있으면 null
	 */
	private static List<Map<String, String>> toIdMaps(List<String> idList) {
		// A null or empty list yields null, so the caller leaves that key out of the request body
		// instead of sending an empty array.
		if (idList == null || idList.isEmpty()) {
			return null;
		}
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		// Builds one single-entry map per id, e.g. ["a", "b"] becomes [{"id": "a"}, {"id": "b"}].
		for (String id : idList) {
			map = new HashMap<>(1);
			map.put(KEY_ID, id);
			mapList.add(map);
		}
		return mapList;
	}

	/**
	 * "my 취향 업데이트" 1차 요청 <br>
	 * 설정에서 저장 성공 다이얼로그 까지만 보여준다. (없을 수도 있다.)
	 * 성공하면 나머지는 listener 에서 처리하도록 콜백만 호출 <br>
	 * 단 추천음악 생성에 실패하면 해당 다이얼로그는 여기서 처리한다.
	 * @param fragment
	 * @param selectedIdList
	 * @param deletedIdList
	 * @param listener
	 */
	public static void requestTasteUpdate(final Fragment fragment,
	                                      List<String> selectedIdList, List<String> deletedIdList,
	                                      final OnResultListener listener) {

		// Without a fragment or listener nothing is sent and no callback ever fires.
		if (fragment == null || listener == null) {
			return;
		}

		// The body holds up to two keys, manualSelected and deletedPlayed; with both lists empty
		// it is sent as an empty map.
		Map<String, List<Map<String, String>>> contentParam = new HashMap<>();
		List<Map<String, String>> selectedIdMaps = toIdMaps(selectedIdList); // [ {"id": "{{ID_REPLACE}}"} ]
		if (selectedIdMaps != null) {
			contentParam.put(KEY_MANUAL_SELECTED, selectedIdMaps);
		}
		List<Map<String, String>> deletedIdMaps = toIdMaps(deletedIdList);
		if (deletedIdMaps != null) {
			contentParam.put(KEY_DELETED_PLAYED, deletedIdMaps);
		}

		// my 취향 저장 업데이트 요청
		ApiParam param = new ApiParam.Builder(ApiRaw.POST_MY_TASTE_UPDATE)
				.setFragment(fragment)
				.setAllErrorSkip(true)
				.setContent(contentParam)
				.create();

		final DataProvider.OnCancelListener cancelListener = new SimpleOnCancelListener();
		final FragmentActivity activity = fragment.getActivity();
		SimpleOnResultListener resultListener = new SimpleOnResultListener() {
			@Override
			public void onResult(DataParam requestData, @Nullable  Object result) {
				super.onResult(requestData, result);

				// An unexpected result type or a missing result body ends the flow silently, with
				// no dialog and no callback.
				if (!(result instanceof MyTasteUpdateResponse)) {
					return;
				}
				MyTasteUpdate update = ((MyTasteUpdateResponse) result).result;
				if (update == null) {
					return;
				}

				// The server reports whether a weekly mix can be made. If so, the flow continues
				// into the weekly-mix request; otherwise the user confirms a success alert and
				// onSuccess(null) fires.
				if (update.weeklyMixGeneratable) {
					// weekly mix 생성 요청
					MyTasteHelper.createWeeklyMix(fragment, listener);
				} else {
					MyTasteHelper.showSaveSuccessDialog(activity, listener);
				}
			}

			@Override
			public void onFail(DataParam requestData, @NonNull Exception e) {
				super.onFail(requestData, e);

				// 성공/실패와 관계없이 progress dialog 는 닫는다.
				MyTasteHelper.dismissProgressDialog();
				// my 취향 저장에 실패한 경우 alert message 로 대체한다.
				String message = ExceptionHelper.getMessage(e);
				AlertDialogHelper.showConfirmDialog(activity, null, message, false);
			}
		};

		// Marks any earlier request canceled and swaps in this one's handle, so a late weekly-mix
		// callback from the earlier request sees isCanceled and does nothing.
		if (MyTasteHelper.cancelListener != null) {
			MyTasteHelper.cancelListener.setCancel(true);
			MyTasteHelper.cancelListener = null;
		}
		MyTasteHelper.cancelListener = cancelListener;
		// Passing true lets DataProvider show its own progress indicator for this first request;
		// the custom dialog is used only for the weekly mix.
		query(fragment, new ApiAccess<>(), param, resultListener, MyTasteHelper.cancelListener, true);
	}

	/**
	 * "weekly mix 생성" 요청
	 * 추천 음악 생성에 성공하면 PlaylistEnd 를 콜백으로 넘겨준다.
	 * @param fragment
	 * @param listener
	 */
	private static void createWeeklyMix(final Fragment fragment, final OnResultListener listener) {
		final FragmentActivity activity = fragment.getActivity();
		// The dialog is shown before the request starts, so its "try next" button can abandon the
		// request at any point while it runs.
		MyTasteHelper.showProgressDialog(fragment, listener);
		// The host is overridden with Environments.M_T_H for this call only.
		ApiParam param = new ApiParam.Builder(ApiRaw.POST_MY_TASTE_NEW_PLAYABLE_WEEKLY_MIX)
				.setHost(Environments.M_T_H)
				.setFragment(fragment)
				.setAllErrorSkip(true)
				.create();

		final DataProvider.OnCancelListener cancelListener = new SimpleOnCancelListener();
		// Start time for the minimum display time enforced in atResult.
		final long startTime = System.currentTimeMillis();
		SimpleOnResultListener resultListener = new SimpleOnResultListener() {
			@Override
			public void atResult(DataParam requestData, @Nullable Object result) {
				super.atResult(requestData, result);
				// Once this request is canceled its callbacks are inert, so they never dismiss a
				// dialog or fire the listener on behalf of a newer request.
				if (cancelListener.isCanceled()) {
					return;
				}
				long elapsed = System.currentTimeMillis() - startTime;
				// Pads the wait to 3 seconds from startTime: a reply after 1200 ms sleeps 1800 ms
				// more, while one after 3500 ms does not sleep.
				if (elapsed < 3 * 1000) {
					// 최소 preload 연출 시간을 갖기 위해 대기
					SystemClock.sleep(3 * 1000 - elapsed);
				}
			}

			@Override
			public void onResult(DataParam requestData, @Nullable Object result) {
				super.onResult(requestData, result);
				if (cancelListener.isCanceled()) {
					return;
				}

				// The dialog is dismissed before the type check, so even an unexpected result type
				// clears it, though onSuccess is then not called.
				MyTasteHelper.dismissProgressDialog();
				if (!(result instanceof PlaylistEndResponse)) {
					return;
				}

				listener.onSuccess(((PlaylistEndResponse) result).result);
			}

			@Override
			public void onFail(DataParam requestData, @NonNull Exception e) {
				super.onFail(requestData, e);
				if (cancelListener.isCanceled()) {
					return;
				}

				MyTasteHelper.dismissProgressDialog();
				ErrorType errorType = ExceptionHelper.getErrorType(e);
				// Only the playlist API timeout offers the retry choice; any other error shows its
				// message and ends the flow without a callback.
				if (errorType == ErrorType.SOCKETS_PLAYLIST_API_TIMEOUT) {
					// timeout 된 경우
					MyTasteHelper.showRetryDialog(fragment, listener);
				} else {
					// 그 외의 오류가 발생한 경우
					String message = ExceptionHelper.getMessage(e);
					AlertDialogHelper.showConfirmDialog(activity, null, message, false);
				}
			}
		};

		if (MyTasteHelper.cancelListener != null) {
			MyTasteHelper.cancelListener.setCancel(true);
			MyTasteHelper.cancelListener = null;
		}
		// Same swap as in requestTasteUpdate, so a retry started from showRetryDialog replaces the
		// handle of the request it follows.
		MyTasteHelper.cancelListener = cancelListener;
		// Passes false because the custom progress dialog already covers this request.
		query(fragment, new ApiAccess<PlaylistEndResponse>(), param, resultListener, MyTasteHelper.cancelListener, false);
	}

	/**
	 * 설정에서 "my 취향 저장" 업데이트 요청 후 별다른 문제 없을 때
	 * 성공 메시지 다이얼로그를 띄워준다.
	 * @param activity
	 * @param listener
	 */
	private static void showSaveSuccessDialog(FragmentActivity activity, final OnResultListener listener) {
		// onSuccess(null) fires only after the user presses the alert's button, so the caller's
		// next step waits for the alert.
		AlertDialogHelper.showConfirmDialog(activity,
				ResourceHelper.getString(R.string.alert_title_save_taste_success),
				ResourceHelper.getString(R.string.alert_message_save_taste_success),
				false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onSuccess(null);
					}
				});
	}

	/**
	 * 추천 음악 생성 프로그레스 다이얼로그를 닫는다.
	 */
	private static void dismissProgressDialog() {
		// Does nothing when no dialog is showing, which lets every result and failure path call it
		// unconditionally.
		if (progressDialog == null) {
			return;
		}

		progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * 추천 음악 생성 프로그레스 다이얼로그를 띄워준다.
	 * @param fragment
	 * @param listener
	 */
	private static void showProgressDialog(final Fragment fragment, final OnResultListener listener) {
		FragmentActivity activity = fragment.getActivity();
		// The "try next" button dismisses the dialog and cancels the running weekly-mix request so
		// its later callbacks are ignored. It then offers the retry choice instead.
		MyTasteHelper.progressDialog = new MyTasteProgressDialogFragment.Builder(activity)
				.setTryNextClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MyTasteHelper.progressDialog != null) {
							MyTasteHelper.progressDialog.dismiss();
							MyTasteHelper.progressDialog = null;
						}
						if (MyTasteHelper.cancelListener != null) {
							MyTasteHelper.cancelListener.setCancel(true);
							MyTasteHelper.cancelListener = null;
						}
						MyTasteHelper.showRetryDialog(fragment, listener);
					}
				})
				.create();

		MyTasteHelper.progressDialog.show(activity);
	}

	/**
	 * 추천 음악 생성이 timeout 되었거나 다음으로 미룬 경우
	 * 다음에 만들기 / 지금 다시 만들기 선택 다이얼로그를 띄워준다.
	 * @param fragment
	 * @param listener
	 */
	private static void showRetryDialog(final Fragment fragment, final OnResultListener listener) {
		// The positive callback ends the flow with onSuccess(null), while the negative one
		// restarts createWeeklyMix with the same fragment and listener.
		AlertDialogHelper.showChoiceDialog(fragment.getActivity(), new AlertDialogHelper.OnDialogButtonClickListener() {
			@Override
			public boolean onClickPositive(@NonNull DialogInterface dialog) {
				listener.onSuccess(null);
				return false;
			}

			@Override
			public boolean onClickNegative(@NonNull DialogInterface dialog) {
				MyTasteHelper.createWeeklyMix(fragment, listener);
				return false;
			}
		},
		R.string.button_create_recommend_next,
		R.string.button_create_recommend_now,
		null,
		ResourceHelper.getString(R.string.alert_message_create_weeklymix_timeout)
		);
	}

	private static void query(Fragment fragment, ApiAccess<?> access, ApiParam param,
			DataProvider.OnResultListener listener, DataProvider.OnCancelListener cancelListener,
			boolean showProgress) {
		// A progress indicator is requested only when showProgress is true and a fragment exists
		// to host it; otherwise null is passed.
		DataProvider.query(access, param, listener,
				(showProgress && fragment != null) ? new DataProvider.ProgressParam(fragment, null, false, R.style.MusicProgressTheme) : null,
				cancelListener);
	}
}
