/*
 * Shows a player settings screen that reads the shared Settings object from SettingsManager, draws
 * it as radio buttons, toggles and quality labels, and writes user taps back into that same
 * object. One click controller receives every tap and sends it to a toggle or mode method; each of
 * these changes Settings, logs an analytics event and redraws its widget. Quality is picked in an
 * option dialog whose result comes back through optionSelectListener, which relies on the
 * streamingMode field set just before the dialog opened. onStart redraws everything and starts an
 * asynchronous storage query, and onStop asks SettingsManager to save.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.OptionSelectDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.Settings;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.track.TrackFile;
import com.linecorp.linemusic.android.util.JavaUtils;

public class PlayerSettingsFragment extends AbstractFragment {
	// //////////////////////////////////////////////////
	// Fields
	// //////////////////////////////////////////////////
	public static final String TAG = "PlayerSettingsFragment";

	/**
	 * The three bit rate constants are the int values attached to the dialog options and the only
	 * values bitRateTypeFromValue maps back to an enum constant.
	 */
	public static final int LOW_BIT_RATE = 64;
	public static final int MID_BIT_RATE = 128;
	public static final int HIGH_BIT_RATE = 320;

	/**
	 * Records whether the open quality dialog is for streaming (true) or saving (false); the click
	 * handler sets it before showing the dialog and the option listener reads it afterwards, so
	 * the two must stay in that order.
	 */
	private boolean streamingMode = true;

	private ImageView dataSaveModeRadioBtn;
	private ImageView customModeRadioBtn;
	private TextView streamingQualityTitle;
	private TextView streamingQualityText;
	private ImageView permitStreamingOnMobileBtn;
	private TextView saveQualityTitle;
	private TextView saveQualityText;
	private ImageView saveOnlyViaWifiBtn;
	private ImageView autoSaveFavoritesBtn;
	private View autoSaveFavoritesItem;

	private ViewGroup selectModeArea;
	private ProgressBar storageUsageProgress;
	private TextView usedSpaceInfo;
	private TextView freeSpaceInfo;

	private ViewGroup streamingQualityItem;
	private ViewGroup saveQualityItem;

	private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
	// //////////////////////////////////////////////////
	// Field for Listener
	// //////////////////////////////////////////////////
	private OptionSelectDialogFragment.OnOptionSelectListener optionSelectListener =
			new OptionSelectDialogFragment.OnOptionSelectListener() {
				// Turns the chosen option value into a bit rate type, logs it under the streaming
				// or saving category, stores it and refreshes the matching label; for example
				// value 128 gives BITRATE_MID and the event "v3_Middle".
				@Override
				public void onOptionSelected(final String name, final int value) {
					Settings settings = SettingsManager.getInstance().get();

					final TrackFile.BitRateType type = bitRateTypeFromValue(value);
					String event;
					switch (type) {
						case BITRATE_MAX:
							event = "v3_High";
							break;
						case BITRATE_MID:
							event = "v3_Middle";
							break;
						// BITRATE_MIN and any other constant both log as "v3_Low".
						default:
							event = "v3_Low";
							break;
					}
					if (streamingMode) {
						analysisHelper.sendEvent("v3_StreamingQuality", event);
					} else {
						analysisHelper.sendEvent("v3_SavingQuality", event);
					}
					// Update Streaming/DownloadingQuality
					if (streamingMode) {
						// Streaming quality is always written, even when the user picks the
						// current value.
						settings.STREAM_BITRATE = type.code;
					} else if (!settings.SAVE_BITRATE.equalsIgnoreCase(type.code)) {
						settings.SAVE_BITRATE = type.code;

						// ask to change save quality
						CacheHelper.changeSaveQuality(PlayerSettingsFragment.this, null);
					}
					setQualityText(type, streamingMode);
				}
			};

	/**
	 * Receives taps from both each row and the row's own button or text, so a tap on either part
	 * of a row runs the same action.
	 */
	private final BasicClickEventController<Null> clickController =
			new BasicClickEventController.SimpleBasicClickEventController() {
				@Override
				public void onOtherwiseClick(final View v, final int id, final int position,
												final BaseModel data, final boolean isAbuse) {

					super.onOtherwiseClick(v, id, position, data, isAbuse);

					// Repeated taps are ignored after the base handling.
					if (isAbuse) {
						return;
					}

					switch (id) {
						/*
						 * All setting about Player related options go here
						 */
						case R.id.data_save_mode_item:
						case R.id.data_save_mode_radio_btn:
							analysisHelper.sendEvent("v3_DataSaveMode");
							setDataSaveMode(true);
							break;
						case R.id.custom_mode_item:
						case R.id.custom_mode_radio_btn:
							analysisHelper.sendEvent("v3_CustomMode");
							setDataSaveMode(false);
							break;

						// streamingMode must be set before showQualityOptionDialog because
						// optionSelectListener reads it later to decide which setting it writes.
						case R.id.streaming_quality_item:
						case R.id.streaming_quality_txt:
							analysisHelper.sendEvent("v3_SelectStreamingQuality");
							streamingMode = true;
							showQualityOptionDialog(streamingMode);
							break;

						case R.id.permit_streaming_on_mobile_item:
						case R.id.permit_streaming_on_mobile_btn:
							toggleStreamingOnMobile();
							break;
						case R.id.save_quality_item:
						case R.id.save_quality_txt:
							analysisHelper.sendEvent("v3_SelectSavingQuality");
							streamingMode = false;
							showQualityOptionDialog(streamingMode);
							break;

						case R.id.save_only_via_wifi_item:
						case R.id.save_only_via_wifi_btn:
							toggleSaveOnlyViaWifi();
							break;

						case R.id.auto_save_favorites_item:
						case R.id.auto_save_favorites_btn:
							toggleAutoSaveFavorites();
							break;
					}
				}
			};

	// //////////////////////////////////////////////////
	// Life Cycle
	// //////////////////////////////////////////////////
	public static void startFragment(final FragmentActivity fragmentActivity) {
		// Activities that cannot host a fragment stack are ignored without any error.
		if (!(fragmentActivity instanceof Stackable.StackableAccessible)) {
			return;
		}
		Stackable.StackableAccessible sa = (Stackable.StackableAccessible)fragmentActivity;
		Bundle args = new Bundle();
		// The "screenName" key must match the key read in restoreParam, which uses it as the
		// analytics category.
		args.putSerializable("screenName",
				new AnalysisManager.ScreenName("v3_Settings_PlayerSettings"));
		AppHelper.pushStack(sa, TAG, PlayerSettingsFragment.class, args, null);
	}

	@Override
	@Nullable
	public View onGenerateView(final LayoutInflater inflater,
								  final ViewGroup container, final Bundle savedInstanceState) {
		// Every view field used by the apply and update methods is assigned here, so those methods
		// depend on this having run first.
		View contentView = inflater.inflate(
				R.layout.v3_player_settings_fragment, container, false);

		// Toolbar
		GeneralToolbarLayout toolbar = (GeneralToolbarLayout)contentView
				.findViewById(R.id.toolbar);
		toolbar.setLineColor(ResourceHelper.getColor(R.color.v3_com07));
		toolbar.setOverlapped(true);
		// The same click controller handles the toolbar back button as well as the settings rows.
		ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbar, clickController);
		ToolbarHelper.setText(toolbar, Toolbar.Target.TITLE, ResourceHelper.getString(R.string.navi_play));

		// Data save mode.
		selectModeArea = (ViewGroup)contentView.findViewById(R.id.select_mode_area);

		contentView.findViewById(R.id.data_save_mode_item).setOnClickListener(clickController);
		dataSaveModeRadioBtn = (ImageView)contentView.findViewById(R.id.data_save_mode_radio_btn);
		dataSaveModeRadioBtn.setOnClickListener(clickController);

		contentView.findViewById(R.id.custom_mode_item).setOnClickListener(clickController);
		customModeRadioBtn = (ImageView)contentView.findViewById(R.id.custom_mode_radio_btn);
		customModeRadioBtn.setOnClickListener(clickController);

		// Streaming quality.
		streamingQualityItem = (ViewGroup)contentView.findViewById(R.id.streaming_quality_item);
		streamingQualityItem.setOnClickListener(clickController);

		streamingQualityTitle = (TextView)contentView.findViewById(R.id.streaming_quality_title);
		streamingQualityText = (TextView)contentView.findViewById(R.id.streaming_quality_txt);
		streamingQualityText.setOnClickListener(clickController);

		// Permit streaming on mobile network.
		contentView.findViewById(R.id.permit_streaming_on_mobile_item).setOnClickListener(
				clickController);
		permitStreamingOnMobileBtn = (ImageView)contentView
				.findViewById(R.id.permit_streaming_on_mobile_btn);
		permitStreamingOnMobileBtn.setOnClickListener(clickController);

		// Save quality.
		saveQualityItem = (ViewGroup)contentView.findViewById(R.id.save_quality_item);
		saveQualityItem.setOnClickListener(clickController);

		saveQualityTitle = (TextView)contentView.findViewById(R.id.save_quality_title);
		saveQualityText = (TextView)contentView.findViewById(R.id.save_quality_txt);
		saveQualityText.setOnClickListener(clickController);

		// Save via Wi-Fi.
		View saveOnlyViaWifiItem = contentView.findViewById(R.id.save_only_via_wifi_item);
		saveOnlyViaWifiItem.setOnClickListener(clickController);
		saveOnlyViaWifiBtn = (ImageView)contentView.findViewById(R.id.save_only_via_wifi_btn);
		saveOnlyViaWifiBtn.setOnClickListener(clickController);

		// Auto Save Favorites Tracks
		autoSaveFavoritesItem = contentView.findViewById(R.id.auto_save_favorites_item);
		autoSaveFavoritesItem.setOnClickListener(clickController);

		autoSaveFavoritesBtn = (ImageView)contentView.findViewById(R.id.auto_save_favorites_btn);
		autoSaveFavoritesBtn.setOnClickListener(clickController);

		saveOnlyViaWifiItem.setOnClickListener(clickController);

		// Device storage status holder.
		usedSpaceInfo = (TextView)contentView.findViewById(R.id.used_space_info);
		freeSpaceInfo = (TextView)contentView.findViewById(R.id.free_space_info);
		storageUsageProgress = (ProgressBar)contentView.findViewById(R.id.storage_usage_progress);

		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The controller is prepared with this fragment once the view exists, before the rows it
		// listens to are used.
		clickController.prepare(this, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// applySettings runs before updateSectionVisibility, so the widgets are drawn first and
		// then hidden or shown according to the user's ticket.
		applySettings();
		// The storage query returns asynchronously; its labels and progress bar stay as they were
		// until a non-null result arrives.
		loadCacheStorageInfo();
		updateSectionVisibility();
	}

	private void loadCacheStorageInfo() {
		CacheHelper.getCacheStorageInfo(this, new SimpleOnResultListener() {
			@Override
			public void onResult(final DataParam param, @Nullable final Object data) {
				// The raw result is cast to CacheStorageInfo; a null result passes the cast and is
				// dropped in handleResult.
				handleResult(param, (CacheHelper.CacheStorageInfo)data);
			}

			public void handleResult(final DataParam param, @Nullable final CacheHelper.CacheStorageInfo data) {
				// The base listener sees every result, including null ones, before the null check.
				super.onResult(param, data);

				if (null == data) {
					return;
				}

				updateStorageInfo(data);
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void updateStorageInfo(@Nullable final CacheHelper.CacheStorageInfo data) {
		if (null == data) {
			return;
		}

		// Space values are divided by 1024×1024×1024 as a double, so 2147483648 shows as 2.0; the
		// string resource formats the number together with the track count.
		usedSpaceInfo.setText(ResourceHelper.getString(R.string.setting_device_usage_space,
				(data.usedSpace / (1024 * 1024 * 1024.0)), data.numDownloadedTracks));
		freeSpaceInfo.setText(ResourceHelper.getString(R.string.setting_device_usable_space,
				(data.freeSpace / (1024 * 1024 * 1024.0)), data.numCanDownloadTracks));

		// A scale of 1000 gives the used share a resolution of one tenth of a percent.
		storageUsageProgress.setMax(1000);
		// When used plus free space is zero the progress is not updated, which avoids dividing by
		// a zero total.
		if ((data.usedSpace + data.freeSpace) != 0.0) {
			storageUsageProgress.setProgress((int)(data.usedSpace / (data.usedSpace + data.freeSpace) * 1000.0));
		}
	}

	private void applySettings() {
		Settings settings = SettingsManager.getInstance().get();

		// If data save mode is on, applyDataSaveMode sets both labels to low, but the two
		// setQualityText calls below then overwrite them with the stored codes.
		applyDataSaveMode(settings.DATA_SAVE_MODE.get());

		// The enum constant returned by typeOf goes straight into a switch, so it must not be
		// null.
		setQualityText(TrackFile.BitRateType.typeOf(settings.STREAM_BITRATE), true);

		applyMobileDataToggle(settings.STREAM_ON_MOBILE_NETWORK.get());

		setQualityText(TrackFile.BitRateType.typeOf(settings.SAVE_BITRATE), false);

		applyAutoSaveToggle(settings.SAVE_ON_FAVORITE.get());

		applySaveOnlyWifiToggle(settings.SAVE_ONLY_VIA_WIFI.get());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Every toggle and quality choice here changes only the in-memory Settings object, so this
		// save call is what writes them out when the screen stops.
		SettingsManager.getInstance().save();
	}

	// //////////////////////////////////////////////////
	// Apply settings to UI.
	// //////////////////////////////////////////////////
	private void applyDataSaveMode(boolean on) {
		// The two radio images always show opposite states, so exactly one mode looks selected.
		dataSaveModeRadioBtn.setImageResource(radioImageRes(on));
		customModeRadioBtn.setImageResource(radioImageRes(!on));

		// When data save mode is on, both quality rows together with their titles and texts are
		// disabled, so they can no longer open the quality dialog.
		streamingQualityItem.setEnabled(!on);
		streamingQualityTitle.setEnabled(!on);
		streamingQualityText.setEnabled(!on);

		saveQualityItem.setEnabled(!on);
		saveQualityTitle.setEnabled(!on);
		saveQualityText.setEnabled(!on);

		if (on) {
			// Only the labels change to low here; the stored bitrate codes are left as they are.
			setQualityText(TrackFile.BitRateType.BITRATE_MIN, true);
			setQualityText(TrackFile.BitRateType.BITRATE_MIN, false);
		}
	}

	/**
	 * Target must be the enum constants of {@link TrackFile.BitRateType}.
	 * An unknown type falls back to the lowest bit rate.
	 */
	private void setQualityText(TrackFile.BitRateType bitRateType, boolean streaming) {
		String text;
		// Switching on an enum throws NullPointerException when bitRateType is null.
		switch (bitRateType) {
			case BITRATE_MAX:
				text = ResourceHelper.getString(R.string.setting_qlty_high);
				break;
			case BITRATE_MID:
				text = ResourceHelper.getString(R.string.setting_qlty_middle);
				break;
			case BITRATE_MIN:
				text = ResourceHelper.getString(R.string.setting_qlty_low);
				break;
			// In this branch the stored code for the matching quality is also reset to
			// BITRATE_MIN, so drawing the label can change Settings.
			default:
				text = ResourceHelper.getString(R.string.setting_player_saving_qlty_low);
				Settings settings = SettingsManager.getInstance().get();
				if (streaming) {
					settings.STREAM_BITRATE = TrackFile.BitRateType.BITRATE_MIN.code;
				} else {
					settings.SAVE_BITRATE = TrackFile.BitRateType.BITRATE_MIN.code;
				}
				break;
		}

		if (streaming) {
			streamingQualityText.setText(text);
		} else {
			saveQualityText.setText(text);
		}
	}

	private void applyMobileDataToggle(boolean on) {
		permitStreamingOnMobileBtn.setImageResource(toggleImageRes(on));
	}

	private void applyAutoSaveToggle(boolean on) {
		autoSaveFavoritesBtn.setImageResource(toggleImageRes(on));
	}

	private void applySaveOnlyWifiToggle(boolean on) {
		saveOnlyViaWifiBtn.setImageResource(toggleImageRes(on));
	}

	private void updateSectionVisibility() {

		// Without an active ticket the quality rows, the mode area and the auto-save row are
		// hidden; the mobile-data and Wi-Fi-only toggles stay visible in every case.
		int visibility = UserManager.getInstance().isAvailableActiveTicket() ? View.VISIBLE : View.GONE;
		ViewTransitionHelper.setVisibility(streamingQualityItem, visibility, null);
		ViewTransitionHelper.setVisibility(selectModeArea, visibility, null);
		ViewTransitionHelper.setVisibility(saveQualityItem, visibility, null);
		ViewTransitionHelper.setVisibility(autoSaveFavoritesItem, visibility, null);
	}

	private void resetQualitySettings() {
		Settings settings = SettingsManager.getInstance().get();
		// The defaults are written first, and the applySettings call below then redraws every
		// widget from Settings, including the data save mode.
		settings.STREAM_BITRATE = Settings.DEFAULT_STREAM_BITRATE_CODE;
		settings.SAVE_BITRATE = Settings.DEFAULT_SAVE_BITRATE_CODE;

		/* resets radio check marks for streaming and saving qualities */
		applySettings();
	}

	// //////////////////////////////////////////////////
	// Item Click Actions
	// //////////////////////////////////////////////////
	private void setDataSaveMode(final boolean on) {
		Settings settings = SettingsManager.getInstance().get();
		// The previous value is read before writing, so the quality reset happens only when the
		// mode goes from off to on and not on a repeated tap.
		boolean previous = settings.DATA_SAVE_MODE.get();
		// The mode is written before resetQualitySettings, so applySettings inside it already sees
		// the new mode.
		settings.DATA_SAVE_MODE.set(on);

		if (on && !previous) {
			/* turning on data saver resets quality settings */
			resetQualitySettings();
		}

		// This runs last, so after turning the mode on the low labels replace the default labels
		// that applySettings had just drawn.
		applyDataSaveMode(on);
	}

	private void toggleStreamingOnMobile() {
		Settings settings = SettingsManager.getInstance().get();
		// Each toggle follows the same steps: it inverts the stored value, logs an event named for
		// the new state, stores the value and redraws the toggle image.
		final boolean newValue = !settings.STREAM_ON_MOBILE_NETWORK.get();
		if(newValue) {
			analysisHelper.sendEvent("v3_MoblieDataOn");
		} else {
			analysisHelper.sendEvent("v3_MoblieDataOff");
		}
		settings.STREAM_ON_MOBILE_NETWORK.set(newValue);

		applyMobileDataToggle(newValue);
	}

	private void toggleSaveOnlyViaWifi() {
		Settings settings = SettingsManager.getInstance().get();
		// true means saving is allowed only over Wi-Fi; the event name follows the new value.
		final boolean ensureViaWifiSave = !settings.SAVE_ONLY_VIA_WIFI.get();
		if (ensureViaWifiSave) {
			analysisHelper.sendEvent("v3_SaveOnlyOnWi-FiOn");
		} else {
			analysisHelper.sendEvent("v3_SaveOnlyOnWi-FiOff");
		}
		settings.SAVE_ONLY_VIA_WIFI.set(ensureViaWifiSave);

		applySaveOnlyWifiToggle(ensureViaWifiSave);
	}

	private void toggleAutoSaveFavorites() {
		Settings settings = SettingsManager.getInstance().get();
		// The inverted favorites auto-save flag decides both the event that is logged and the
		// image that is shown.
		final boolean autoSaveFavorites = !settings.SAVE_ON_FAVORITE.get();
		if (autoSaveFavorites) {
			analysisHelper.sendEvent("v3_AutoSaveFavoritesOn");
		} else {
			analysisHelper.sendEvent("v3_AutoSaveFavoritesOff");
		}
		settings.SAVE_ON_FAVORITE.set(autoSaveFavorites);

		applyAutoSaveToggle(autoSaveFavorites);
	}

	private TrackFile.BitRateType bitRateTypeFromValue(int value) {
		// 320 maps to BITRATE_MAX, 128 to BITRATE_MID and 64 to BITRATE_MIN, matching the values
		// that showQualityOptionDialog attaches to its options.
		switch (value) {
			case HIGH_BIT_RATE:
				return TrackFile.BitRateType.BITRATE_MAX;
			case MID_BIT_RATE:
				return TrackFile.BitRateType.BITRATE_MID;
			case LOW_BIT_RATE:
				return TrackFile.BitRateType.BITRATE_MIN;
		}

		// Any other value is passed to JavaUtils.throwException; if that call returns, the method
		// falls back to BITRATE_MIN.
		JavaUtils.throwException("Unsupported type:", value);

		return TrackFile.BitRateType.BITRATE_MIN;
	}

	private void showQualityOptionDialog(boolean streaming) {
		if(streaming) {
			AnalysisManager.screenName("v3_StreamingQuality");
		} else {
			AnalysisManager.screenName("v3_SavingQuality");
		}

		// At most one flag becomes true; a bit rate outside the three cases leaves every option
		// unchecked.
		boolean maxChecked = false;
		boolean midChecked = false;
		boolean minChecked = false;

		TrackFile.BitRateType bitRate = streaming ?
				SettingsManager.getStreamBitRate() : SettingsManager.getSaveBitRate();
		switch (bitRate) {
			case BITRATE_MAX:
				maxChecked = true;
				break;
			case BITRATE_MIN:
				minChecked = true;
				break;
			case BITRATE_MID:
				midChecked = true;
				break;
			default:
				break;
		}

		OptionSelectDialogFragment.Builder builder = new OptionSelectDialogFragment.Builder(getActivity());
		builder.setTitle(streaming
				? ResourceHelper.getString(R.string.navi_sound_quality)
				: ResourceHelper.getString(R.string.navi_player_saving_qlty));

		// Options are added high, mid, low, and each carries the int value that onOptionSelected
		// receives.
		builder.addOption(
				ResourceHelper.getString(R.string.setting_player_saving_qlty_high),
				HIGH_BIT_RATE, maxChecked);

		builder.addOption(
				ResourceHelper.getString(R.string.setting_player_saving_qlty_mid),
				MID_BIT_RATE, midChecked);

		builder.addOption(
				ResourceHelper.getString(R.string.setting_player_saving_qlty_low),
				LOW_BIT_RATE, minChecked);

		OptionSelectDialogFragment dialogFrag = builder.create();

		// The dialog itself does not say which setting it changes; the listener decides from
		// streamingMode.
		dialogFrag.setOnOptionSelectListener(optionSelectListener);

		dialogFrag.show(getActivity());
	}

	// //////////////////////////////////////////////////
	// Override methods
	// //////////////////////////////////////////////////
	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return null;
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle params) {
		// Reads the ScreenName stored by startFragment; a missing key leaves a null category for
		// analysisHelper.
		AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName)params.getSerializable("screenName");
		analysisHelper.setCategory(screenName);
	}

	// //////////////////////////////////////////////////
	// Utility
	// //////////////////////////////////////////////////
	private int radioImageRes(final boolean on) {
		// Picks the selected or unselected radio drawable for the mode buttons.
		return on ? R.drawable.img_radio_on : R.drawable.img_radio_off;
	}

	private int toggleImageRes(final boolean on) {
		// Picks the on or off toggle drawable shared by the three switch rows.
		return on ? R.drawable.img_toggle_on : R.drawable.img_toggle_off;
	}
}
