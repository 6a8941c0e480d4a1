/*
 * A developer screen whose layout buttons each run one manual check of the app's services: cache
 * and device queries, purchase and coin dialogs, BGM setup, feature-flag toggles, encryption round
 * trips and copies of the local database. onGenerateView inflates the layout, and
 * bindClickListeners walks the view tree so that every Button reports to the single clickListener.
 * That listener's handleClick switch maps the view id to one action. Most actions are asynchronous
 * and report back through toasts or JavaUtils.log from SimpleOnResultListener callbacks. Two
 * pieces of state last between taps. The devices list must be filled by logRegisteredDevices
 * before removeDevice can act, and presetIndex rotates showEventPopup through its JSON presets.
 */
package com.linecorp.linemusic.android.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.OnWorks;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.coin.CoinInfoPagerFragment;
import com.linecorp.linemusic.android.contents.coin.CoinShopFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.ChatBGMOptionMenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.DownloadedMusicNotificationDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.EventPopupDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MyTasteSettingDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.MyTasteSummaryDialogFragment;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayDialogFragment;
import com.linecorp.linemusic.android.contents.settings.PurchasedMusicManager;
import com.linecorp.linemusic.android.contents.share.LineChatPagerFragment;
import com.linecorp.linemusic.android.contents.shop.PaymentMethodSelectFragment;
import com.linecorp.linemusic.android.contents.shop.SBPSResultFragment;
import com.linecorp.linemusic.android.contents.ticket.UserHistoryPagerFragment;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.ADJUSTManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.analysis.MATManager;
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.ApiWrapper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.GsonHelper;
import com.linecorp.linemusic.android.helper.LineBgmHelper;
import com.linecorp.linemusic.android.helper.MissionStampHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.SecurityHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.Device;
import com.linecorp.linemusic.android.model.DeviceListResponse;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.coin.CoinBalanceResponse;
import com.linecorp.linemusic.android.model.event.EventMessageResponse;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.model.ticket.Price;
import com.linecorp.linemusic.android.model.ticket.Product;
import com.linecorp.linemusic.android.model.ticket.StoreType;
import com.linecorp.linemusic.android.model.track.LineBgmTrack;
import com.linecorp.linemusic.android.model.track.ListenedTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;
import com.linecorp.linemusic.android.model.user.UserHistory;
import com.linecorp.linemusic.android.model.user.UserHistoryResponse;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.PixelUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Added to the activity's stack by startFragment. It keeps no arguments, so restoreParam has
 * nothing to read, and the back-key and lifecycle hooks return null.
 */
public class ToolFragment extends AbstractFragment {
	public static final String TAG = "ToolFragment";

	/**
	 * Sends every click that the base controller passes to onOtherwiseClick into handleClick.
	 * bindClickListeners attaches this one instance to all Buttons in the layout.
	 */
	BasicClickEventController<Null> clickListener = new BasicClickEventController.SimpleBasicClickEventController<Null>() {

		@Override
		public void onOtherwiseClick(View v, int viewId, int position, Null model, boolean isAbuse) {
			handleClick(v, viewId, position, model, isAbuse);
		}

		// Repeated taps are ignored, and so is any click after the fragment has detached from its
		// activity.
		protected void handleClick(View v, int viewId, int position, Null data, boolean isAbuse) {
			// The base implementation runs first, before the null and repeat checks below.
			super.onOtherwiseClick(v, viewId, position, data, isAbuse);
			// check null
			if (v == null || isAbuse) {
				return;
			}

			// Cases below use either this local or getActivity(). This single check lets both go
			// ahead without null checks of their own, including openUrl, which calls getActivity()
			// directly.
			final FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}

			switch (viewId) {
				case R.id.get_storage_info_btn:
					logCacheStorageInfo();
					break;

				case R.id.get_device_btn:
					logRegisteredDevices();
					break;

				case R.id.add_device_btn:
					addDevice();
					break;

				case R.id.remove_device_btn:
					removeDevice();
					break;

				case R.id.purchased_history_btn:
					logPurchasedHistory();
					break;

				case R.id.coin_purchase_dialog:
					showPurchaseDialogTest();
					break;

				case R.id.userhistory_btn:
					queryUserHistory();
					break;

				case R.id.event_grade_change_btn:
					// Opens the deep link with a plain ACTION_VIEW intent, so whichever activity
					// handles the scheme receives it.
					openUrlInActivity(activity, "linemusic://open?cc=JP&target=ticket-grade-change&item=GOOGLE");
					break;

				case R.id.event_goto_line_page_btn: {
					// Uses the text typed into line_url_text exactly as entered. openUrl starts it
					// with the NEW_TASK and CLEAR_TOP flags.
					openUrl(lineUrlText.getText().toString());
				}
				break;

				case R.id.family_plan_invitation_dialog_btn:
					openUrlInActivity(getActivity(),"linemusic://open?target=family&item=testId&subitem=testUserName&cc=JP");
					break;

				case R.id.family_plan_pester_btn:
					LineChatPagerFragment.startFragment(getActivity(), new ShareParameter(), LineMessageType.FAMILY_PLAN);
					break;

				case R.id.api_get_account_btn:
					// Null is passed where other cases pass a callback, so this screen shows
					// nothing about the outcome of this call or the email call below.
					UserHelper.getAccount(null);
					break;

				case R.id.api_get_email_btn:
					UserHelper.getUserEmail(null);
					break;

				case R.id.check_encodable_btn:
					// The success toast does not look at the Boolean value, so any onResult shows
					// "Encodable track". Only onFail shows the other message.
					LineBgmHelper.checkEncodable(getContext(), "mt0000000000042ac2", new SimpleOnResultListener<Boolean>() {
						@Override
						public void onResult(DataParam param, @Nullable Boolean encodable) {
							onEncodableChecked(param, encodable);
						}

						public void onEncodableChecked(DataParam param, @Nullable Boolean encodable) {
							Toast.makeText(getContext(), "Encodable track", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFail(DataParam param, @NonNull Exception e) {
							Toast.makeText(getContext(), "Not encodable track.", Toast.LENGTH_SHORT).show();
						}
					});
					break;

				case R.id.set_bgm_btn:
					// The toasts report only success or failure and do not read the BgmResult
					// contents.
					LineBgmHelper.performLineBgm(getActivity(), new LineBgmTrack("mt0000000000042ac2", LineBgmTrack.Type.PROFILE), new OnWorks<LineBgmHelper.BgmResult>() {
						@Override
						public void onSuccess(@Nullable LineBgmHelper.BgmResult bgmResult) {
							onBgmConfigured(bgmResult);
						}

						public void onBgmConfigured(@Nullable LineBgmHelper.BgmResult result) {
							Toast.makeText(getContext(), "Bgm successfully configured.", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFail(@NonNull Throwable e) {
							Toast.makeText(getContext(), "Bgm failed at configuring.", Toast.LENGTH_SHORT).show();
						}
					});
					break;

				case R.id.set_sectioned_bgm_btn:
					testSectionedBgm();
					break;

				case R.id.sbps_result_page_btn:
					SBPSResultFragment.startFragment(getActivity(), "dummyOrderId");
					break;

				case R.id.ticket_update_period_change_1_min_btn:
					resetUpdatePeriod();
					break;

				case R.id.launch_free_play_banner_btn: {
					FreePlayDialogFragment.startFragment(getActivity(), null, null);
				}
				break;

				case R.id.launch_free_play_confirm_btn: {
					// Fetches recently played tracks and opens the free-play dialog for the first
					// usable one. If the response, its result or its more-list is null, nothing
					// opens.
					ApiWrapper.getRecentlyPlayedTracks(new SimpleOnResultListener<ListenedTrackResponse>() {
						@Override
						public void onResult(DataParam param, @Nullable ListenedTrackResponse response) {
							playRecentTrack(param, response);
						}

						public void playRecentTrack(DataParam param, @Nullable ListenedTrackResponse response) {
							if (response == null || response.result == null || response.result.getMoreList() == null) {
								return;
							}

							List<Track> tracks = response.result.getMoreList().getItemList();

							Track track = null;
							// Picks the first track that is non-null and not purchase-only.
							// Example: for [null, A purchase-only, B] the loop skips null and A
							// and picks B. If every track is skipped, track stays null and no
							// dialog appears.
							for (Track t : tracks) {
								if (t != null && !t.isPurchaseOnly()) {
									track = t;
									break;
								}
							}

							if (track != null) {
								FreePlayDialogFragment.startFragment(getActivity(), track, null);
							}
						}
					});
				}
				break;
				case R.id.custom_scheme_free_play_banner_btn: {
					openUrlInActivity(getActivity(), "linemusic://open?target=freePlayBanner&cc=JP");
				}
				break;

				case R.id.my_taste_summary_dialog_btn: {
					new MyTasteSummaryDialogFragment.Builder()
							.create()
							.show(getActivity());
				}
				break;

				case R.id.my_taste_setting_dialog_btn: {
					new MyTasteSettingDialogFragment.Builder()
							.create()
							.show(getActivity());
				}
				break;

				case R.id.trackcontainer_clear:
					// reset() runs before saveAsync, so the state that gets saved is the emptied
					// container.
					TrackContainerManager.getInstance().reset();
					TrackContainerManager.getInstance().saveAsync(0, null);
					break;

				case R.id.payment_method_select_btn:
					// fill the dummy data to test SBPS payment
					Product product = new Product();
					// Only the title, main description and price are filled in. The currency
					// symbol and the price are set as plain strings.
					product.title = "Premium Plan";
					product.mainDescription = "Auto Renewal / 2 Month";
					product.price = new Price();
					product.price.currencySymbol = "YY";
					product.price.price = "910";

					PaymentMethodSelectFragment.Parameter parameter = new PaymentMethodSelectFragment.Parameter();
					parameter.mProductInfo = product;
					PaymentMethodSelectFragment.startFragment(activity, parameter);
					break;

				case R.id.downloaded_music:
					// The button's tag holds the command string. handleDebugCommand acts on copy,
					// write, delete_db or delete_files and ignores any other value.
					handleDebugCommand((String) v.getTag());
					break;

				case R.id.purchase_unsubscribe_btn:
					PurchaseHelper.cancelSubscription(activity);
					break;

				case R.id.ticket_purchase_obsolete_tickets_btn:
					ObsoleteTicketShopFragment.startFragment(activity);
					break;

				case R.id.purchase_buy_nft_btn:
					// Both purchase buttons make this same call, with no product.
					PurchaseHelper.requestPurchaseWithoutProduct(activity);
					break;

				case R.id.purchase_buy_premium_btn:
					PurchaseHelper.requestPurchaseWithoutProduct(activity);
					break;

				case R.id.downloaded_music_noti_popup:
					DownloadedMusicNotificationDialogFragment.Builder dmnBuilder = new DownloadedMusicNotificationDialogFragment.Builder(getActivity());
					// setHasLink takes the current value of isMigratedSuccessSongsDenormalized(),
					// so the link appears only while that setting is true.
					dmnBuilder.setHasLink(SettingsManager.isMigratedSuccessSongsDenormalized()).create().show(getActivity());
					break;

				case R.id.event_custom_popup_btn: {
					showEventPopup(activity);
				}
				break;

				case R.id.ticket_grade_change_btn:
					PurchaseManager.getInstance().requestTicketGradeChange(getActivity(), StoreType.GOOGLE, null);
					break;

				case R.id.coin_info:
					CoinInfoPagerFragment.startFragment(activity);
					break;

				case R.id.coin_shop:
					CoinShopFragment.startFragment(activity);
					break;

				case R.id.coin_balance:
					fetchCoinBalance();
					break;

				case R.id.toggle_first_purchase_btn:
					// Flips the same flag as the featurePurchase case, but without the save() call
					// that case makes.
					SettingsManager.setNewFeaturePurchase(!SettingsManager.isNewFeaturePurchase());
					break;
				case R.id.purchase_send_adjust_label_btn:
					sendAdjustLabels();
					break;
				case R.id.purchase_send_mat_label_btn:
					sendMatLabels();
					break;
				case R.id.encrypt_object:
					testEncryptDecrypt();
					break;
				case R.id.encrypt_mid:
					compareLineIdHash();
					break;

				case R.id.purchase_popup_purchased_music_stamp_btn:
					MissionStamp missionInfo = new MissionStamp();
					missionInfo.schemeUrl = "lineb://shop/detail/4305";
					missionInfo.missionTitle = "dummy";
					missionInfo.stampName = "fakeStamp";
					MissionStampHelper.performMissionStampDialog(activity, missionInfo);
					break;

				case R.id.purchase_music_ticket_popup_auto_save_on_btn:
					ToastHelper.show("n/a");
					break;

				case R.id.purchase_music_ticket_popup_auto_save_off_btn:
					ToastHelper.show("n/a");
					break;

				case R.id.generate_crash_btn:
					// The throw leaves handleClick, so no break follows. The exception travels up
					// to whatever dispatched the click.
					throw new NullPointerException("generated npe");

				case R.id.featureBgmPrivacy:
					// Each feature case below follows the same steps. It reads the flag, stores
					// its inverse, saves the settings, then toasts the new value. For example,
					// false becomes true and the toast reads "set: true".
					boolean privacy = !SettingsManager.isNewFeatureBgmPrivacy();
					SettingsManager.setNewFeatureBgmPrivacy(privacy);
					SettingsManager.getInstance().save();
					ToastHelper.show("set: " + privacy);
					break;

				case R.id.featureMyTaste:
					boolean myTase = !SettingsManager.isNewFeatureMyTaste();
					SettingsManager.setNewFeatureMyTaste(myTase);
					SettingsManager.getInstance().save();
					ToastHelper.show("set: " + myTase);
					break;

				case R.id.featurePurchase:
					boolean purchase = !SettingsManager.isNewFeaturePurchase();
					SettingsManager.setNewFeaturePurchase(purchase);
					SettingsManager.getInstance().save();
					ToastHelper.show("set: " + purchase);
					break;

				case R.id.featureRtf:
					boolean rtf = !SettingsManager.isNewFeatureRTF();
					SettingsManager.setNewFeatureRTF(rtf);
					SettingsManager.getInstance().save();
					ToastHelper.show("set: " + rtf);
					break;

				case R.id.featureLikeDislike:
					boolean likeDislike = !SettingsManager.isNewFeatureLikeDislike();
					SettingsManager.setNewFeatureLikeDislike(likeDislike);
					SettingsManager.getInstance().save();
					ToastHelper.show("set: " + likeDislike);
					break;
				case R.id.featureIntro:
					boolean intro = !SettingsManager.isNewFeatureIntro();
					SettingsManager.setNewFeatureIntro(intro);
					SettingsManager.getInstance().save();
					ToastHelper.show("set: " + intro);
					break;

				case R.id.feature_purchase_music_tip:
					// Here the toast reads the flag again after setting it, and no save() follows.
					SettingsManager.setNewFeaturePurchaseMusicTip(!SettingsManager.isNewFeaturePurchaseMusicTip());
					ToastHelper.show("set: " + SettingsManager.isNewFeaturePurchaseMusicTip());
					break;

				case R.id.tool_chat_bgm_non_rtf:
					new ChatBGMOptionMenuDialogFragment.Builder()
							.create()
							.show(getActivity());
					break;

				case R.id.trackcontainer_limit:
					// Only shows the limit toast with 1000 filled in. No container count is
					// checked.
					ToastHelper.show(R.string.toast_local_play_max_count, String.valueOf(1000));
					break;

				case R.id.usermid_btn:
					showUserLineId();
					break;

				case R.id.remove_glide_cache_btn:
					// Glide's clearDiskCache must run off the main thread, so it is handed to the
					// TASK executor.
					ExecutorPool.TASK.execute(new Runnable() {
						@Override
						public void run() {
							Glide.get(getActivity()).clearDiskCache();
						}
					});
					break;
			}
		}

		// Toasts the id from UserManager and also logs it together with IDENTITY_HASHCODE.
		private void showUserLineId() {
			final String lineId = UserManager.getInstance().getLineId();
			ToastHelper.show(lineId);

			JavaUtils.log("BasicClickEventController", "showUserLineId({0}) - lineId: {1}", IDENTITY_HASHCODE, lineId);
		}

		// Asks the API for the user history, then asks for the cached track count, and opens
		// UserHistoryPagerFragment with both. One progress dialog covers the whole chain.
		private void queryUserHistory() {
			final ApiParam apiParam =
					new ApiParam.Builder(ApiRaw.GET_USER_HISTORY)
							.setFragment(ToolFragment.this)
							.create();

			final SimpleOnResultListener<UserHistoryResponse> listener = new SimpleOnResultListener<UserHistoryResponse>() {
				private ProgressDialogEx progressDialog;

				@Override
				public void onTry(DataParam param) {
					super.onTry(param);
					// The dialog is created only on the first onTry, so a repeated onTry reuses
					// one dialog instead of stacking several.
					if (progressDialog == null) {
						progressDialog = ProgressDialogEx.generateDimmedProgressDialog(getContext(), null);
						progressDialog.show();
					}
				}

				@Override
				public void onResult(DataParam param, UserHistoryResponse response) {
					final UserHistory userHistory = response == null ? null : response.result;
					handleUserHistory(param, userHistory);
				}

				public void handleUserHistory(DataParam param, final UserHistory userHistory) {
					// A null response or a null result ends here with the temporary-error toast.
					// Every exit below dismisses the dialog.
					if (userHistory == null) {
						dismissProgress();
						ToastHelper.show(R.string.toast_error_temporary);
						return;
					}

					CacheHelper.getTrackCount(1, ToolFragment.this, null, new SimpleOnResultListener<List<Integer>>() {
						@Override
						public void onResult(DataParam param, @Nullable List<Integer> result) {
							onTrackCount(param, result);
						}

						public void onTrackCount(DataParam param, @Nullable List<Integer> result) {
							super.onResult(param, result);
							dismissProgress();
							// The count is the first element of the returned list. A null list
							// gives 0.
							userHistory.cacheCount = result != null ? result.get(0) : 0;
							UserHistoryPagerFragment.startFragment(getActivity(), userHistory);
						}

						@Override
						public void onFinally(DataParam param) {
							// onFinally dismisses too, so the dialog also closes on a count-query
							// path that never reaches onTrackCount.
							super.onFinally(param);
							dismissProgress();
						}
					});
				}

				@Override
				public void onFail(DataParam param, @NonNull Exception e) {
					super.onFail(param, e);
					dismissProgress();
					ToastHelper.show(ExceptionHelper.getMessage(e));
				}

				final void dismissProgress() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			};

			DataProvider.query(new ApiAccess(), apiParam, listener, null, null);
		}

		private void fetchCoinBalance() {
			// Logs the result's toString(), or "Invalid" when the response or its result is null.
			// Nothing is shown on screen.
			CoinManager.getInstance().requestCoinBalance(new SimpleOnResultListener<CoinBalanceResponse>() {
				@Override
				public void onResult(DataParam param, @Nullable CoinBalanceResponse response) {
					onCoinBalance(param, response);
				}

				public void onCoinBalance(DataParam param, @Nullable CoinBalanceResponse response) {
					super.onResult(param, response);
					if (response == null || response.result == null) {
						JavaUtils.log("BasicClickEventController", "Coin balance: Invalid");
						return;
					}

					JavaUtils.log("BasicClickEventController", "Coin balance: {0}", response.result.toString());
				}

				@Override
				public void onFail(DataParam param, @NonNull Exception e) {
					super.onFail(param, e);
					JavaUtils.log("BasicClickEventController", "Coin balance: onFail - {0}");
				}
			});
		}
	};

	EditText lineUrlText;
	// ------------------------------
	// Public methods
	// ------------------------------
	public static void startFragment(FragmentActivity activity) {
		// Only activities that implement StackableAccessible can host this screen. For any other
		// activity the call does nothing.
		if (!(activity instanceof Stackable.StackableAccessible)) {
			return;
		}

		Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
		Bundle bundle = new Bundle();
		bundle.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Settings_Main"));
		// Pushes ToolFragment under TAG, with the bundle that carries the analytics screen name.
		AppHelper.pushStack(stackableAccessible, TAG, ToolFragment.class, bundle, null);
	}

	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_tool_fragment, container, false);
		// Listeners are bound before lineUrlText is looked up. The EditText is not a Button, so
		// the walk gives it no listener.
		bindClickListeners((ViewGroup) view);

		lineUrlText = (EditText) view.findViewById(R.id.line_url_text);
		return view;
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return null;
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle bundle) {

	}

	// ------------------------------
	// Methods
	// ------------------------------
	private void bindClickListeners(final ViewGroup parent) {
		// Recurses into nested ViewGroups, so Buttons at any depth share clickListener. Views that
		// are neither a Button nor a ViewGroup get no listener.
		int childCount = parent.getChildCount();
		View eachChildView;
		for (int i = 0; i < childCount; i++) {
			eachChildView = parent.getChildAt(i);
			if (eachChildView instanceof Button) {
				eachChildView.setOnClickListener(clickListener);
			} else if (eachChildView instanceof ViewGroup) {
				bindClickListeners((ViewGroup) eachChildView);
			}
		}
	}

	/**
	 * Hashes the id plus the SecurityHelper salt with SHA-256, twice, from the same input, then
	 * toasts both digests and whether they match. The digest bytes become Strings through the
	 * platform charset, so the toast text is not hex.
	 */
	final void compareLineIdHash() {
		String mid = UserManager.getInstance().getLineId();
		String salt = SecurityHelper.getSalt();

		String source = mid + salt;
		byte[] bytes = source.getBytes();

		byte[] hashedObj;
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
			hashedObj = digest.digest(bytes);
			String encryptedTarget = new String(hashedObj);

			source = mid + salt;
			bytes = source.getBytes();

			digest = MessageDigest.getInstance("SHA-256");
			hashedObj = digest.digest(bytes);
			String decryptedTarget = new String(hashedObj);

			ToastHelper.show("hashStr = " + encryptedTarget + ", hashStrOfLine = " + decryptedTarget + ", equals = " + encryptedTarget.equals(decryptedTarget));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts a sample text with a random key. Separately, it gets encodedLineId from
	 * PixelUtils.aed2. It then derives a key from the id and the salt, decrypts encodedLineId with
	 * it to get a second key, and decrypts the sample with that second key. The toast shows the
	 * Base64 ciphertext and the decrypted text; either one is null when its step throws.
	 */
	final void testEncryptDecrypt() {
		String encryptedTarget;
		String decryptedTarget;

		byte[] keyBytes = SecurityHelper.getRandomKey();

		// Without a random key nothing can be encrypted, so the method returns without a toast.
		if (null == keyBytes) {
			return;
		}

		String encodedLineId;
		byte[] midBytes = UserManager.getInstance().getLineId().getBytes();
		// The id bytes are cut to at most 32. For example, a 40-byte id keeps its first 32 bytes,
		// and a 20-byte id is unchanged. The same cut value later serves as the PBKDF2 password.
		if (midBytes.length > 32) {
			byte[] copy = Arrays.copyOf(midBytes, 32);
			midBytes = copy;
		}
		String encodedObj = new String(midBytes);
		String encodedSalt = SecurityHelper.getSalt();

		int urlBytes = PixelUtils.A;

		byte[] aed2Result = PixelUtils.aed2(urlBytes, encodedObj, encodedSalt, keyBytes, 10000);

		// Stays null when aed2 returns null or an empty array. The second try then throws, and
		// decryptedTarget becomes null.
		encodedLineId = null;

		if (aed2Result != null && aed2Result.length > 0) {
			encodedLineId = Base64.encodeToString(aed2Result, Base64.NO_WRAP);
		}

		try {
			// The name "AES" gives the provider's default mode and padding. The final decrypt step
			// uses the same plain "AES" name, so both sides agree.
			SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, spec);
			byte[] encrypted = cipher.doFinal("encryptObject, encryptObject, encryptObject, encryptObject, encryptObject!!!".getBytes());
			encryptedTarget = Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			encryptedTarget = null;
		}

		try {
			byte[] encodedLineIdBytes = Base64.decode(encodedLineId, Base64.NO_WRAP);

			String password = encodedObj;
			String salt = encodedSalt;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// Uses 10000 iterations, the same number passed to aed2 above, and a 128-bit key. The
			// password is the cut id, and the salt is the salt string's bytes.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 10000, 128);
			SecretKey tmp = factory.generateSecret(spec);

			SecretKeySpec spec1 = new SecretKeySpec(tmp.getEncoded(), "AES");
			Cipher cipher1 = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher1.init(Cipher.DECRYPT_MODE, spec1);
			// The output of this first decryption becomes the AES key for the second one. The
			// sample text comes back only when these bytes equal keyBytes.
			byte[] bdecryptedKey = cipher1.doFinal(encodedLineIdBytes);
			spec1 = new SecretKeySpec(bdecryptedKey, "AES");
			cipher1 = Cipher.getInstance("AES");
			cipher1.init(Cipher.DECRYPT_MODE, spec1);
			byte[] bencryptedInfo = Base64.decode(encryptedTarget, Base64.NO_WRAP);
			byte[] bdecrypted = cipher1.doFinal(bencryptedInfo);
			decryptedTarget = new String(bdecrypted);

		} catch (Exception e) {
			e.printStackTrace();
			decryptedTarget = null;
		}

		ToastHelper.show("encryptedTarget = " + encryptedTarget + ", decryptedTarget = " + decryptedTarget);
	}

	final void logCacheStorageInfo() {
		// Logs used and free space together with the downloaded and downloadable track counts. The
		// numbered placeholders take the four values in order. A null info logs nothing.
		CacheHelper.getCacheStorageInfo(this, new SimpleOnResultListener<CacheHelper.CacheStorageInfo>() {
			@Override
			public void onResult(DataParam param, @Nullable CacheHelper.CacheStorageInfo info) {
				printCacheInfo(param, info);
			}

			public void printCacheInfo(DataParam param, @Nullable CacheHelper.CacheStorageInfo info) {
				super.onResult(param, info);

				if (info == null) {
					return;
				}

				JavaUtils.log(TAG, "cache count: Used {0} GB / {1} tracks, Free {2} GB / {3} tracks",
						info.usedSpace, info.numDownloadedTracks, info.freeSpace, info.numCanDownloadTracks);
			}
		});
	}

	final void testSectionedBgm() {
		LineBgmHelper.setSectionedBgm(getContext(), new LineBgmTrack("mt0000000000000407", 1000, 3000, LineBgmTrack.Type.PROFILE), new SimpleOnResultListener<LineBgmHelper.BgmResult>() {
			@Override
			public void onResult(DataParam param, @Nullable LineBgmHelper.BgmResult result) {
				onBgmResult(param, result);
			}

			public void onBgmResult(DataParam param, @Nullable LineBgmHelper.BgmResult result) {
				// A null result and a result with isSuccess false both go through onFail with a
				// "No result" exception, so every failure shows the same toast.
				if (result == null || !result.isSuccess) {
					onFail(param, new Exception("No result"));
					return;
				}

				Toast.makeText(getContext(), "XLT-Sectioned BGM success", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				Toast.makeText(getContext(), "XLT-Sectioned BGM failed:" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Index of the next preset in eventPopupMessages. showEventPopup advances it on each call.
	 */
	private int presetIndex = 0;
	/**
	 * JSON bodies in the shape of an EventMessageResponse. The presets differ in button count and
	 * in whether a popup image is present; the last one has no buttons.
	 */
	private String[] eventPopupMessages = new String[] {
			"{\"result\":{\"buttonText\":\"btnTxtEn1\",\"buttons\":[{\"buttonText\":\"btnTxtEn1\",\"linkUrl\":\"linemusic://open?target=ticket&cc=JP\",\"buttonColor\":\"1e110f\",\"buttonPressedColor\":\"1e1199\",\"buttonDividerColor\":\"000000\",\"buttonTextColor\":\"ffffff\"},{\"buttonText\":\"btnTxtEn2\",\"linkUrl\":\"linemusic://open?target=track&item=mb0000000000001bbd&cc=TH&from=tw\",\"buttonColor\":\"ff6600\",\"buttonPressedColor\":\"ff6699\",\"buttonTextColor\":\"ff0000\"}],\"dialogImageType\":\"none\",\"dialogType\":\"custom\",\"linkUrl\":\"linemusic://open?target=ticket&cc=JP\",\"message\":{\"message\":\"event popup message\"},\"popupImage\":{\"resourceType\":\"i\",\"thumbnailUrl\":\"http://images.example/r/musicjp/b/bbddc7019t0705eede\"},\"subMessage\":{\"message\":\"event popup submessage\"},\"title\":\"eventpopuptitle\"}}",
			"{\"result\":{\"buttonText\":\"btnTxtEn1\",\"buttons\":[{\"buttonText\":\"btnTxtEn1\",\"linkUrl\":\"linemusic://open?target=ticket&cc=JP\",\"buttonColor\":\"1e110f\",\"buttonPressedColor\":\"1e1199\",\"buttonDividerColor\":\"000000\",\"buttonTextColor\":\"ffffff\"},{\"buttonText\":\"btnTxtEn2\",\"linkUrl\":\"linemusic://open?target=track&item=mb0000000000001bbd&cc=TH&from=tw\",\"buttonColor\":\"ff6600\",\"buttonPressedColor\":\"ff6699\",\"buttonTextColor\":\"ff0000\"}],\"dialogImageType\":\"none\",\"dialogType\":\"custom\",\"linkUrl\":\"linemusic://open?target=ticket&cc=JP\",\"message\":{\"message\":\"event popup message\"},\"subMessage\":{\"message\":\"event popup submessage\"},\"title\":\"eventpopuptitle\"}}",
			"{\"result\":{\"buttonText\":\"btnTxtEn1\",\"buttons\":[{\"buttonText\":\"btnTxtEn1\",\"linkUrl\":\"linemusic://open?target=ticket&cc=JP\",\"buttonColor\":\"1e110f\",\"buttonPressedColor\":\"1e1199\",\"buttonDividerColor\":\"000000\",\"buttonTextColor\":\"ffffff\"}],\"dialogImageType\":\"none\",\"dialogType\":\"custom\",\"linkUrl\":\"linemusic://open?target=ticket&cc=JP\",\"message\":{\"message\":\"event popup message\"},\"subMessage\":{\"message\":\"event popup submessage\"},\"title\":\"eventpopuptitle\"}}",
			"{\"result\":{\"buttonText\":\"Student Cert\",\"buttons\":[{\"buttonText\":\"Student Cert\",\"linkUrl\":\"linemusic://open?target=studentConfirm&cc=JP\",\"buttonColor\":\"00c04f\",\"buttonPressedColor\":\"00b641\",\"buttonDividerColor\":\"079140\",\"buttonTextColor\":\"ffffff\"}],\"dialogImageType\":\"none\",\"dialogType\":\"custom\",\"linkUrl\":\"linemusic://open?target=studentConfirm&cc=JP\",\"message\":{\"message\":\"event popup message\"},\"subMessage\":{\"message\":\"event popup submessage\"},\"title\":\"eventpopuptitle\"}}",
			"{\"result\":{\"dialogImageType\":\"none\",\"dialogType\":\"custom\",\"message\":{\"message\":\"A duplicate subscription payment was charged to your account.\\nPlease cancel the duplicate amount.\"},\"title\":\"重複決済のお知らせ\"}}",
	};

	private void showEventPopup(FragmentActivity activity) {
		final String json = eventPopupMessages[presetIndex];
		// Wraps modulo the array length. With five presets, taps show presets 0, 1, 2, 3, 4 and
		// then 0 again.
		presetIndex = (presetIndex + 1) % eventPopupMessages.length;

		// The parsed result is used directly, so every preset has to parse into a response with a
		// result.
		EventMessageResponse response = GsonHelper.valueOf(json, TypeToken.get(EventMessageResponse.class), null);

		EventPopupDialogFragment.Builder builder = new EventPopupDialogFragment.Builder(activity);

		builder.setEventMessage(response.result)
				.create().show(getActivity());
	}

	private void openUrl(String url) {
		// These flags are added here only. openUrlInActivity starts its intent with no flags.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		getActivity().startActivity(intent);
	}

	final void openUrlInActivity(FragmentActivity activity, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	final void showPurchaseDialogTest() {
		Track track = new Track();
		track.title = "Test track titel here";
		track.artistList = new ArrayList<>();

		Artist artist = new Artist();
		artist.name = "Test artist";

		track.artistList.add(artist);

		PurchasedMusicManager.showPurchaseMusicDialog(getActivity(), track, true, null, null);
	}

	/**
	 * Issues five independent purchase queries. Each callback logs its own header, so the headers
	 * appear in the log in the order the queries finish, not the order they were sent.
	 */
	final void logPurchasedHistory() {
		PurchasedMusicManager.getPurchasedTracksByCursor(0, new SimpleOnResultListener<TrackMoreListResponse>() {
			@Override
			public void onResult(DataParam param, @Nullable TrackMoreListResponse response) {
				printTracks(param, response);
			}

			public void printTracks(DataParam param, @Nullable TrackMoreListResponse response) {
				super.onResult(param, response);

				JavaUtils.log(TAG, "getPurchasedTracksByCursor()========================");
				// A non-positive totalCount counts as no result even when itemList holds items.
				// Null entries in the list are skipped.
				if (response == null || response.result == null || response.result.totalCount <= 0 || response.result.itemList == null) {
					JavaUtils.log(TAG, "No result");
					return;
				}

				for (Track track : response.result.itemList) {
					if (track == null) {
						continue;
					}

					JavaUtils.log(TAG, track.title);
				}
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				super.onFail(param, e);
			}
		});

		PurchasedMusicManager.getPurchasedAllTracks(new SimpleOnResultListener<TrackMoreListResponse>() {
			@Override
			public void onResult(DataParam param, @Nullable TrackMoreListResponse response) {
				printTracks(param, response);
			}

			public void printTracks(DataParam param, @Nullable TrackMoreListResponse response) {
				super.onResult(param, response);

				JavaUtils.log(TAG, "getPurchasedAllTracks()========================");
				if (response == null || response.result == null || response.result.totalCount <= 0 || response.result.itemList == null) {
					JavaUtils.log(TAG, "No result");
					return;
				}

				for (Track track : response.result.itemList) {
					if (track == null) {
						continue;
					}

					JavaUtils.log(TAG, track.title);
				}
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				super.onFail(param, e);
			}
		});

		PurchasedMusicManager.getPurchasedAllTracksInAlbums(new SimpleOnResultListener<TrackMoreListResponse>() {
			@Override
			public void onResult(DataParam param, @Nullable TrackMoreListResponse response) {
				printTracks(param, response);
			}

			public void printTracks(DataParam param, @Nullable TrackMoreListResponse response) {
				super.onResult(param, response);

				JavaUtils.log(TAG, "getPurchasedAllTracksInAlbums()========================");
				if (response == null || response.result == null || response.result.totalCount <= 0 || response.result.itemList == null) {
					JavaUtils.log(TAG, "No result");
					return;
				}

				for (Track track : response.result.itemList) {
					if (track == null) {
						continue;
					}

					JavaUtils.log(TAG, track.title);
				}
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				super.onFail(param, e);
			}
		});

		PurchasedMusicManager.getPurchasedAlbums(new SimpleOnResultListener<AlbumListResponse>() {
			@Override
			public void onResult(DataParam param, @Nullable AlbumListResponse response) {
				printAlbums(param, response);
			}

			public void printAlbums(DataParam param, @Nullable AlbumListResponse response) {
				super.onResult(param, response);

				JavaUtils.log(TAG, "getPurchasedAlbums()========================");
				if (response == null || response.result == null || response.result.totalCount <= 0 || response.result.itemList == null) {
					JavaUtils.log(TAG, "No result");
					return;
				}

				for (Album album : response.result.itemList) {
					if (album == null) {
						continue;
					}

					JavaUtils.log(TAG, album.title);
				}
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				super.onFail(param, e);
			}
		});

		// Unlike the other queries, this one checks itemList.isEmpty() instead of totalCount, and
		// asks about one fixed album string.
		PurchasedMusicManager.getPurchasedTracksInAlbum("mb0000000000008eae", new SimpleOnResultListener<TrackMoreListResponse>() {
			@Override
			public void onResult(DataParam param, @Nullable TrackMoreListResponse response) {
				printTracks(param, response);
			}

			public void printTracks(DataParam param, @Nullable TrackMoreListResponse response) {
				super.onResult(param, response);

				JavaUtils.log(TAG, "getPurchasedTracksInAlbum()========================");
				if (response == null || response.result == null || response.result.itemList == null || response.result.itemList.isEmpty()) {
					JavaUtils.log(TAG, "No result");
					return;
				}

				for (Track track : response.result.itemList) {
					if (track == null) {
						continue;
					}

					JavaUtils.log(TAG, track.title);
				}
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				super.onFail(param, e);
			}
		});
	}

	/**
	 * Filled by logRegisteredDevices. removeDevice removes from the front of this list, so the
	 * device list has to be fetched first.
	 */
	private List<Device> devices;

	/**
	 * Fills devices for removeDevice. An empty or missing list leaves the previous devices value
	 * as it was.
	 */
	final void logRegisteredDevices() {
		PurchasedMusicManager.getRegisteredDevicesForThePurchased(this, new SimpleOnResultListener<DeviceListResponse>() {
			@Override
			public void onResult(DataParam param, @Nullable DeviceListResponse response) {
				printDevices(param, response);
			}

			public void printDevices(DataParam param, @Nullable DeviceListResponse response) {
				super.onResult(param, response);

				JavaUtils.log(TAG, "getDevices()========================");
				if (response == null || response.result == null || response.result.deviceList == null || response.result.deviceList.isEmpty()) {
					JavaUtils.log(TAG, "No result");
					return;
				}

				// This keeps a reference to the response list itself, and removeDevice later
				// mutates it.
				devices = response.result.deviceList;
				for (Device device : response.result.deviceList) {
					if (device == null) {
						continue;
					}

					JavaUtils.log(TAG, "{0}-{1}", device.deviceId, device.deviceName);
				}
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				super.onFail(param, e);
			}
		});
	}

	/**
	 * Registers a made-up device. created is the current time in milliseconds and deviceId a
	 * random UUID. deviceName is the UUID's first five characters, for example "3f2a9" from
	 * "3f2a9c1e-…".
	 */
	final void addDevice() {
		JavaUtils.log(TAG, "addDevice()========================");

		Device device = new Device();
		device.created = new Date().getTime();
		device.deviceId = UUID.randomUUID().toString();
		device.deviceName = device.deviceId.substring(0, 5);

		PurchasedMusicManager.registerDevicesForThePurchased(getActivity(), device, new SimpleOnResultListener<BooleanResponse>() {
			@Override
			public void onResult(DataParam param, @Nullable BooleanResponse response) {
				printRegisterResult(param, response);
			}

			public void printRegisterResult(DataParam param, @Nullable BooleanResponse response) {
				super.onResult(param, response);

				if (response == null || response.result == null) {
					JavaUtils.log(TAG, "No result");
					return;
				}

				JavaUtils.log(TAG, "Result:{0}", response.result);
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				super.onFail(param, e);
			}
		});
	}

	/**
	 * Unregisters the first cached device and drops it from devices only when the result is
	 * non-null, so repeated taps work down the list. After a failure, the next tap tries the same
	 * device again.
	 */
	final void removeDevice() {
		JavaUtils.log(TAG, "removeDevice()========================");

		// A null list means logRegisteredDevices has not yet stored any devices.
		if (devices == null || devices.isEmpty()) {
			JavaUtils.log(TAG, "No registered device");
			return;
		}

		Device device = devices.get(0);

		PurchasedMusicManager.unregisteredDevicesForThePurchased(getActivity(), device, new SimpleOnResultListener<BooleanResponse>() {
			@Override
			public void onResult(DataParam param, @Nullable BooleanResponse response) {
				printUnregisterResult(param, response);
			}

			public void printUnregisterResult(DataParam param, @Nullable BooleanResponse response) {
				super.onResult(param, response);

				if (response == null || response.result == null) {
					JavaUtils.log(TAG, "No result");
					return;
				}

				// Removes index 0 of the shared list when the callback runs. A second tap that
				// comes before this callback targets the same first device.
				devices.remove(0);
				JavaUtils.log(TAG, "Result:{0}", response.result);
			}

			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				super.onFail(param, e);
			}
		});
	}

	/**
	 * Sends all 19 labels to handleAdjustEvent in array order.
	 */
	final void sendAdjustLabels() {
		String[] paymentResults = new String[]{
				"purchase_lm_p_960",
				"purchase_lm_p_960_sbps",
				"purchase_lm_p_s_480",
				"purchase_lm_p_s_480_sbps",
				"purchase_lm_p_ft_960",
				"purchase_lm_p_ft_960_sbps",
				"purchase_lm_p_s_ft_480",
				"purchase_lm_p_s_ft_480_sbps",
				"purchase_lm_b_500",
				"purchase_lm_b_500_sbps",
				"purchase_lm_b_s_300",
				"purchase_lm_b_s_300_sbps",
				"purchase_lm_b_ft_500",
				"purchase_lm_b_ft_500_sbps",
				"purchase_lm_b_s_ft_300",
				"purchase_lm_b_s_ft_300_sbps",
				"ad_event_lm_play30min",
				"ad_event_lm_playlist",
				"ad_event_lm_shop"
			};
		ADJUSTManager manager = ADJUSTManager.getInstance();
		int count = (int) (Math.random() * 10000);

		for (String result : paymentResults) {
			manager.handleAdjustEvent(result);
		}
	}

	/**
	 * Reports each of the 16 labels as a purchase. Each call uses 960 for both amounts, "JPY" as
	 * the currency, and "-test" added to the label.
	 */
	final void sendMatLabels() {
		String[] paymentResults = new String[]{
				"purchase_lm_p_960",
				"purchase_lm_p_960_sbps",
				"purchase_lm_p_s_480",
				"purchase_lm_p_s_480_sbps",
				"purchase_lm_p_ft_960",
				"purchase_lm_p_ft_960_sbps",
				"purchase_lm_p_s_ft_480",
				"purchase_lm_p_s_ft_480_sbps",
				"purchase_lm_b_500",
				"purchase_lm_b_500_sbps",
				"purchase_lm_b_s_300",
				"purchase_lm_b_s_300_sbps",
				"purchase_lm_b_ft_500",
				"purchase_lm_b_ft_500_sbps",
				"purchase_lm_b_s_ft_300",
				"purchase_lm_b_s_ft_300_sbps"
			};
		MATManager manager = MATManager.getInstance();
		int count = (int) (Math.random() * 10000);

		for (String result : paymentResults) {
			// count++ runs twice per call, so the ids come in pairs. Starting at 100, the first
			// call sends TestUserID100 and TestOrderId101, the next sends 102 and 103, and the
			// whole loop uses 32 values.
			manager.handlePurchase("TestUserID" + count++, "TestOrderId" + count++, result + "-test", 960d, 960d, "JPY");
		}
	}

	/**
	 * Uses reflection to set Constants.UPDATE_PERIOD to 60000 ms (1 × 60 × 1000). Any reflection
	 * exception goes to JavaUtils.eat. The toast appears only when the check after the try passes.
	 */
	final void resetUpdatePeriod() {
		final Long value = 1 * 60 * 1000L;
		try {
			Field field = Constants.class.getDeclaredField("UPDATE_PERIOD");
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			JavaUtils.eat(e);
		}

		if (Constants.UPDATE_PERIOD == value) {
			ToastHelper.show("UPDATE_PERIOD has been changed 1 minute.");
		}
	}

	/**
	 * Runs one maintenance command on cache.db or on the cached track files. The command is the
	 * string taken from the downloaded_music button's tag.
	 */
	final void handleDebugCommand(String cmd) {
		if ("copy".equals(cmd)) {
			final Context context = MusicApplication.getContext();
			final File src = context.getDatabasePath("cache.db");
			final File dst = new File(Environment.getExternalStorageDirectory(), "cache.db");
			// copyTo returns the bytes copied; the copy succeeded when that is the whole source, and
			// the toast shows that result.
			boolean copied = StoreUtils.copyTo(src.getAbsolutePath(), dst.getAbsolutePath()) == src.length();
			ToastHelper.show("copied: " + copied);

		} else if ("write".equals(cmd)) {
			// The reverse of copy: the cache.db in external storage is copied over the app's
			// database file.
			final File src = new File(Environment.getExternalStorageDirectory(), "cache.db");
			final File dst = MusicApplication.getContext().getDatabasePath("cache.db");
			boolean copied = StoreUtils.copyTo(src.getAbsolutePath(), dst.getAbsolutePath()) == src.length();
			ToastHelper.show("write: " + copied);

		} else if ("delete_db".equals(cmd)) {
			final File file = MusicApplication.getContext().getDatabasePath("cache.db");
			// Nothing is shown when the database file does not exist.
			if (file.exists()) {
				boolean deleted = file.delete();
				ToastHelper.show("deleted: " + deleted);
			}

		} else if ("delete_files".equals(cmd)) {
			// The dialog cannot be cancelled, so the screen stays blocked until the background
			// deletion posts its dismissal.
			final ProgressDialogEx progressDialog = new ProgressDialogEx(getContext(), R.style.MusicAppTheme);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			ExecutorPool.DISK.execute(new Runnable() {
				@Override
				public void run() {
					// Deletes the entries two levels under the path root for 1, then each
					// first-level entry. File.delete on a directory only succeeds once it is
					// empty, so a first-level directory that holds deeper subdirectories stays in
					// place.
					final String absTrackPath = CacheHelper.getPathRoot(1);
					final File absTrackPathFile = new File(absTrackPath);
					if (absTrackPathFile.isDirectory()) {
						String[] fsn = absTrackPathFile.list();
						for (int i = 0; i < fsn.length; i++) {
							final File level1 = new File(absTrackPathFile, fsn[i]);
							if (level1.isDirectory()) {
								String[] fsn2 = level1.list();
								for (int j = 0; j < fsn2.length; j++) {
									final File level2 = new File(level1, fsn2[j]);
									level2.delete();
								}
							}
							level1.delete();
						}
					}

					// The dialog was shown on the main thread, so its dismissal is posted back
					// there through MainThreadExecutor.
					MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					}, null);
				}
			});
		}
	}
}
