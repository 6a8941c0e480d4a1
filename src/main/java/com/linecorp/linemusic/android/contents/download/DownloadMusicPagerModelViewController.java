/*
 * Runs a four-tab pager of downloaded songs, artists, albums and playlists, with a toolbar that
 * switches between display and edit modes and shows downloader status. The toolbar is built once
 * in inflateObject and reconfigured in onToolbarUpdate. updateDownloaderStatus and
 * updateEditButton run again from that update, from the cache-service observer and from the
 * delayed statusRunnable, and they share isDownloading and loadedTabs. onStart registers the
 * observer, may check for deleted cached tracks and may open the downloader; onStop cancels the
 * pending runnable, stops the animation and unregisters, so these calls stay paired.
 */
package com.linecorp.linemusic.android.contents.download;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.DownloadedMusicNotificationDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class DownloadMusicPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {

	/**
	 * Starting page returned by getDefaultPageIndex; it is set only in the constructor.
	 */
	private int tabIndex;
	private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

	/**
	 * Toolbar view ids, resolved when inflateObject first builds the toolbar and -1 until then.
	 */
	private int rightTextId = -1;
	private int editButtonId = -1;
	private int deleteButtonId = -1;
	private int leftTextId = -1;

	/**
	 * Decides whether onStart asks for the meta track state. Dismissing the cache-fail dialog sets
	 * it to false, and onStart sets it back to true after each check. So only the single start
	 * that follows a dismissal skips the request.
	 */
	private boolean needMetaRequest = true;

	/**
	 * Tracks whether the downloader status is START; while it is true, updateEditButton keeps the
	 * edit button disabled. It starts true, so editing stays off until updateDownloaderStatus has
	 * run with a built toolbar.
	 */
	private boolean isDownloading = true;

	/**
	 * Keyed by the tab controller's hashCode(). Entries are added in onEditableStateChanged and
	 * never removed here. A tab with no entry leaves the edit button's enabled state untouched.
	 */
	private Map<Integer, Boolean> loadedTabs = new HashMap<Integer, Boolean>();

	/**
	 * Copied from showProgressFragment and cleared on the first onStart, so the downloader screen
	 * opens at most once per controller.
	 */
	private boolean showDownloaderOnStart = false;

	/**
	 * In edit mode the back key cancels the edit, returns to display mode and consumes the event.
	 * In display mode it returns false so the key passes on.
	 */
	private final BackKeyListener backKeyListener = new BackKeyListener() {
		@Override
		public boolean OnBackKeyEvent() {
			ViewMode viewMode = getViewMode();
			if (ViewMode.DISPLAY == viewMode) {
				return false;
			}

			onCancel();

			performSwitchViewMode(ViewMode.DISPLAY);
			return true;
		}
	};

	public DownloadMusicPagerModelViewController(int tabIndex, boolean showProgressFragment) {
		super(true);
		this.tabIndex = tabIndex;
		this.showDownloaderOnStart = showProgressFragment;
	}

	@Override
	public void onRestoreParam(@NonNull Bundle savedInstanceState) {
		super.onRestoreParam(savedInstanceState);

		AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName) savedInstanceState.getSerializable("screenName");
		this.analysisHelper.setCategory(screenName);
	}

	@Override
	protected Object inflateObject(@NonNull AbstractModelViewController.InflateType target, @NonNull View view, NullResponse response) {
		switch (target) {
			default:
				return null;
			case TOOLBAR:
				// The toolbar is built only on the first TOOLBAR inflate and reused afterwards.
				// The left text gets the edit drawable but starts invisible, and the delete button
				// id is registered with the click controller.
				if (this.toolbarLayout == null) {
					this.toolbarLayout = new GeneralTabToolbarLayout(this.mContext);
					this.toolbarLayout.setType(Toolbar.Type.TEXT_TITLE_IMAGE_TEXT);
					this.toolbarLayout.applyOnClickListener(clickEventController);
					ToolbarHelper.setCompoundDrawables(this.toolbarLayout, Toolbar.Target.LEFT_TEXT, new int[]{R.drawable.v3_selector_edit, 0, 0, 0});
					ToolbarHelper.setVisiblity(this.toolbarLayout, Toolbar.Target.LEFT_TEXT, View.INVISIBLE);
					// rightTextId and editButtonId hold the same view id.
					this.rightTextId = this.editButtonId = ToolbarHelper.getViewId(this.toolbarLayout, Toolbar.Target.RIGHT_TEXT);
					this.leftTextId = ToolbarHelper.getViewId(this.toolbarLayout, Toolbar.Target.LEFT_TEXT);
					this.deleteButtonId = R.id.delete_btn;
					clickEventController.prepareDeleteEvent(this.deleteButtonId);
				}
				return toolbarLayout;
		}

	}

	@Override
	public Fragment getPage(int position) {
		// Each call creates a new tab fragment. Any position outside 0..3 goes to
		// JavaUtils.throwException, and null is returned only if that call returns normally.
		switch (position) {
			case DownloadMusicPagerFragment.INDEX_TRACK:
				return DownloadMusicTabFragment.newInstance(this.mContext, DownloadMusicPagerFragment.INDEX_TRACK);
			case DownloadMusicPagerFragment.INDEX_ARTIST:
				return DownloadMusicTabFragment.newInstance(this.mContext, DownloadMusicPagerFragment.INDEX_ARTIST);
			case DownloadMusicPagerFragment.INDEX_ALBUM:
				return DownloadMusicTabFragment.newInstance(mContext, DownloadMusicPagerFragment.INDEX_ALBUM);
			case DownloadMusicPagerFragment.INDEX_PLAYLIST:
				return DownloadMusicTabFragment.newInstance(mContext, DownloadMusicPagerFragment.INDEX_PLAYLIST);
			default:
				JavaUtils.throwException("Unsupported page index:", position);
				return null;
		}
	}

	@Override
	protected String getPageTitle(int position) {
		switch (position) {
			case DownloadMusicPagerFragment.INDEX_TRACK:
				return ResourceHelper.getString(R.string.tab_songs);
			case DownloadMusicPagerFragment.INDEX_ARTIST:
				return ResourceHelper.getString(R.string.tab_artists);
			case DownloadMusicPagerFragment.INDEX_ALBUM:
				return ResourceHelper.getString(R.string.tab_albums);
			case DownloadMusicPagerFragment.INDEX_PLAYLIST:
				return ResourceHelper.getString(R.string.tab_playlist);
			default:
				JavaUtils.throwException("Unsupported page index:", position);
				return null;
		}
	}

	@Override
	public int getDefaultPageIndex() {
		return this.tabIndex;
	}

	@Override
	public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
		super.onViewCreated(context, view, savedInstanceState);
		notifyToolbarDataSetChanged();
		showNewFeatureDialog();
	}

	/**
	 * Shows the notification dialog once. The settings flag is set before the dialog is shown, so
	 * later calls return early even if this one never displays. The link option follows the
	 * migration flag.
	 */
	private void showNewFeatureDialog() {
		if (SettingsManager.isNewFeatureDownloadMusic() == true) {
			return;
		}

		SettingsManager.setNewFeatureDownloadedMusic(true);
		FragmentActivity activity = getActivity();
		DownloadedMusicNotificationDialogFragment.Builder builder = new DownloadedMusicNotificationDialogFragment.Builder(activity);
		boolean hasLink = SettingsManager.isMigratedSuccessSongsDenormalized();
		builder.setHasLink(hasLink).create().show(activity);
	}

	/**
	 * The current tab reports here once its content has loaded, which marks it loaded for
	 * updateEditButton.
	 */
	@Override
	public void onEditableStateChanged(boolean editable, AbstractPagerFragment.PagerFragmentHandler.EditableEvent event) {
		super.onEditableStateChanged(editable, event);
		AbstractTabModelViewController<?> currentTabModelViewController = getCurrentTabModelViewController();
		if (currentTabModelViewController != null) {
			this.loadedTabs.put(currentTabModelViewController.hashCode(), true);
		}
		updateEditButton();
	}

	@Override
	public void onViewModeChange(ViewMode viewMode) {
		super.onViewModeChange(viewMode);
		// Downloader status interception is switched on only while the mode is EDIT.
		CacheServiceUIManager.getInstance().interceptDownloaderStatus(ViewMode.EDIT == viewMode);
	}

	@Override
	public boolean onInterceptTabDelete(final boolean deleteAll) {
		if (SettingsManager.hasDeletedDownloadMusic()) {
			return super.onInterceptTabDelete(deleteAll);
		}

		SettingsManager.setHasDeletedDownloadedMusic(true);
		AlertDialogHelper.showChoiceDialog(getActivity(), new AlertDialogHelper.OnDialogButtonClickListener() {
			@Override
			public boolean onClickPositive(@NonNull DialogInterface dialog) {
				performTabDelete(deleteAll);
				return false;
			}

			@Override
			public boolean onClickNegative(@NonNull DialogInterface dialog) {
				return false;
			}
		}, R.string.delete, R.string.cancel, ResourceHelper.getString(R.string.popup_download_music_delete_title),
				ResourceHelper.getString(R.string.popup_download_music_delete_description));
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so status callbacks arrive only while the
		// screen is started.
		CacheServiceUIManager.getInstance().register(this.downloaderObserver);
		onToolbarUpdate(this.toolbarLayout, getViewMode());

		if (this.needMetaRequest) {
			// Only the first state in the response is checked; if it counts as deleted, the
			// restore dialog appears. A null or empty response does nothing.
			CacheHelper.requestMetaTrackState(this.mFragment, new SimpleOnResultListener<List<Integer>>() {
				@Override
				public void onResult(DataParam param, @Nullable List<Integer> response) {
					super.onResult(param, response);

					if (response == null || response.isEmpty()) {
						return;
					}

					if (CacheState.isDeletedState(response.get(0))) {
						showCacheFailDialog();
					}
				}
			});
		}

		this.needMetaRequest = true;

		// The flag is cleared before opening, so a later onStart won't open the downloader again.
		if (this.showDownloaderOnStart) {
			this.showDownloaderOnStart = false;
			openDownloader();
		}
	}

	private void openDownloader() {
		this.analysisHelper.sendEvent("v3_SelectDownloadingStatus");
		DownloaderFragment.startFragment(getActivity(), new AnalysisManager.ScreenName("v3_My_Downloaded_Download"));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops any pending statusRunnable so a delayed toolbar update cannot run after stop.
		MainThreadExecutor.removeRunnableOnHandler(this.statusRunnable);

		if (this.toolbarLayout != null) {
			setDownloadingAnimation(this.toolbarLayout, false);
		}
		CacheServiceUIManager.getInstance().unregister(this.downloaderObserver);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// Only the album and artist pages call refreshTabs; track, playlist and any unknown
		// position do nothing more.
		switch (position) {
			default:
			case DownloadMusicPagerFragment.INDEX_TRACK:
				break;
			case DownloadMusicPagerFragment.INDEX_ALBUM:
			case DownloadMusicPagerFragment.INDEX_ARTIST:
				refreshTabs();
				break;
		}
	}

	private void refreshTabs() {}

	@Override
	protected String getTitle(@NonNull AbstractModelViewController.TitleType target) {
		switch (target) {
			default:
				return null;
			case TOOLBAR:
				// The toolbar has a title only in display mode; edit mode returns null.
				if (getViewMode() == ViewMode.DISPLAY) {
					return ResourceHelper.getString(R.string.navi_downloadedmusic);
				} else {
					return null;
				}
		}

	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickEventController;
	}

	/**
	 * Routes toolbar clicks. Left image or text selects all. Right text toggles the view mode and
	 * then relabels the edit button. The right extra image opens the downloader, and the
	 * registered delete button calls onRemove. Clicks flagged isAbuse and unlisted ids do nothing.
	 */
	private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
		@Override
		public void onOtherwiseClick(View v, int id, int position, BaseModel containerItem, boolean isAbuse) {
			handleClick(v, id, position, (Null) containerItem, isAbuse);
		}

		@Override
		public void onDelete() {
			onRemove();
		}

		protected void handleClick(View v, int id, int position, Null containerItem, boolean isAbuse) {
			if (isAbuse) {
				return;
			}

			switch (id) {
				case R.id.toolbar_left_image_btn:
				case R.id.toolbar_left_text_btn:
					onSelectAll();
					break;
				case R.id.toolbar_right_text_btn:
					if (getViewMode() == ViewMode.DISPLAY) {
						performSwitchViewMode(ViewMode.EDIT);
					} else {
						performSwitchViewMode(ViewMode.DISPLAY);
					}
					updateEditButton();
					break;
				case R.id.toolbar_right_extra_image_btn:
					openDownloader();
					break;
			}

		}
	};

	private GeneralTabToolbarLayout toolbarLayout;

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener() {
		return backKeyListener;
	}

	@Override
	public boolean isSupportBackKey() {
		return true;
	}

	@Override
	public void showEmptyView() {
		LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null);
		setEmptyView(emptyView);
	}

	@Override
	public void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
		// Reapplies the toolbar type and right-text label for the mode. In display mode the right
		// text is first disabled, and updateEditButton may enable it again a few steps later. The
		// latest downloader status is then applied, and the click listener is attached again so
		// newly shown buttons respond.
		super.onToolbarUpdate(toolbar, viewMode);
		toolbar.setTitle(getTitle(AbstractModelViewController.TitleType.TOOLBAR));

		if (viewMode == ViewMode.EDIT) {
			toolbar.setType(Toolbar.Type.TEXT_TITLE_IMAGE_TEXT);
			ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.button_done));
			ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.RIGHT_EXTRA_BUTTON, View.INVISIBLE);
		} else {
			toolbar.setType(Toolbar.Type.IMAGE_TITLE_IMAGE_TEXT);
			ToolbarHelper.setLeftBackButtonToolbar(toolbar, clickEventController);
			ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
			ToolbarHelper.setEnable(toolbar, Toolbar.Target.RIGHT_TEXT, false);
		}

		updateDownloaderStatus(CacheServiceUIManager.getInstance().getLatestDownloaderStatus());
		updateEditButton();
		toolbar.applyOnClickListener(clickEventController);
	}

	private void updateDownloaderStatus(int downloadeStatus) {
		// Does nothing before the toolbar exists. The START check uses getDownloaderStatus(),
		// while the passed value chooses the icon when not downloading. Empty hides the extra
		// button, an exception shows the error icon, and anything else shows the save icon.
		if (this.toolbarLayout == null) {
			return;
		}

		CacheServiceUIManager.DownloaderStatus statue = CacheServiceUIManager.getInstance().getDownloaderStatus();

		boolean downloading = statue == CacheServiceUIManager.DownloaderStatus.START;
		if (downloading) {
			this.isDownloading = true;
			setDownloadingAnimation(toolbarLayout, true);
		} else {
			this.isDownloading = false;
			setDownloadingAnimation(toolbarLayout, false);

			if (CacheState.isDownloaderEmpty(downloadeStatus)) {
				ToolbarHelper.setVisiblity(toolbarLayout, Toolbar.Target.RIGHT_EXTRA_BUTTON, View.INVISIBLE);
			} else if (CacheState.isDownloaderException(downloadeStatus)) {
				ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_EXTRA_BUTTON,
						R.drawable.tool_ic_error, clickEventController);
			} else {
				ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_EXTRA_BUTTON,
						R.drawable.tool_ic_save, clickEventController);
			}
		}
	}

	@Override
	public void onSelectableDataChanged(int selectedCount, int totalCount) {
		// Ignored in display mode. The left text shows a count such as "3/10". It is marked
		// selected when selectedCount >= totalCount, so "0/0" also counts as all selected. Delete
		// is enabled only for at least one selected item.
		if (getViewMode() == ViewMode.DISPLAY) {
			return;
		}
		super.onSelectableDataChanged(selectedCount, totalCount);

		Toolbar toolbar = getToolbar();
		if (toolbar == null) {
			return;
		}

		ToolbarHelper.setSelected(toolbar, Toolbar.Target.LEFT_TEXT, selectedCount >= totalCount);
		ToolbarHelper.setText(toolbar, Toolbar.Target.LEFT_TEXT, selectedCount + "/" + totalCount);

		if (this.mDeleteModeBottombarLayout != null) {
			this.mDeleteModeBottombarLayout.delete.setEnabled(selectedCount > 0);
		}
	}

	@Override
	public int getPageCount() {
		return DownloadMusicPagerFragment.COUNT_TAB;
	}

	/**
	 * The tag R.id.tag_start_animation records the last requested state, so repeated calls with
	 * the same value return early. An absent or non-Boolean tag lets either branch run. Starting
	 * makes the button visible and casts its drawable to AnimationDrawable, which requires the
	 * resource to inflate to one. Stopping calls stop() only when the drawable is an
	 * AnimationDrawable and then clears the view animation.
	 */
	private void setDownloadingAnimation(Toolbar toolbarLayout, boolean shouldPlay) {
		if (null == toolbarLayout) {
			return;
		}

		if (shouldPlay) {
			Object isStartedAnimation = ToolbarHelper.getTag(toolbarLayout,
					Toolbar.Target.RIGHT_EXTRA_BUTTON, R.id.tag_start_animation);
			if (isStartedAnimation instanceof Boolean) {
				if ((Boolean) isStartedAnimation == true) {
					return;
				}
			}
			ToolbarHelper.setTag(toolbarLayout, Toolbar.Target.RIGHT_EXTRA_BUTTON, R.id.tag_start_animation, true);

			ToolbarHelper.setVisiblity(toolbarLayout, Toolbar.Target.RIGHT_EXTRA_BUTTON, View.VISIBLE);

			ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_EXTRA_BUTTON,
					R.drawable.v3_offline_progress_animation_images, clickEventController);
			AnimationDrawable animation = (AnimationDrawable) ((ImageView) toolbarLayout.getView(
					Toolbar.Target.RIGHT_EXTRA_BUTTON)).getDrawable();
			animation.start();
		} else {
			Object isStartedAnimation = ToolbarHelper.getTag(toolbarLayout,
					Toolbar.Target.RIGHT_EXTRA_BUTTON, R.id.tag_start_animation);
			if (isStartedAnimation instanceof Boolean) {
				if ((Boolean) isStartedAnimation == false) {
					return;
				}
			}
			ToolbarHelper.setTag(toolbarLayout, Toolbar.Target.RIGHT_EXTRA_BUTTON, R.id.tag_start_animation, false);

			ImageView view = (ImageView) toolbarLayout.getView(Toolbar.Target.RIGHT_EXTRA_BUTTON);
			Drawable drawable = view.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animation = (AnimationDrawable) drawable;
				animation.stop();
			}
			ToolbarHelper.clearAnimation(toolbarLayout, Toolbar.Target.RIGHT_EXTRA_BUTTON);
		}

	}

	/**
	 * Offers to restore deleted cached tracks. Save calls restoreDeletedTrack in ascending order
	 * and then dismisses the dialog, and "later" just closes it. Any dismissal clears
	 * needMetaRequest, so the next onStart won't ask again at once.
	 */
	private void showCacheFailDialog() {
		final FragmentActivity activity = getActivity();

		// false is passed to the builder and setType(TYPE_2_BUTTON) is used exactly as they stand.
		AlertMessageDialogFragment.Builder builder = new AlertMessageDialogFragment.Builder(activity, false).setType(AlertMessageDialogFragment.TYPE_2_BUTTON)
				.setMessage(R.string.alert_message_cache_fail_nofile);
		final AlertMessageDialogFragment dlg = builder.setPositiveButton(R.string.save,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CacheHelper.restoreDeletedTrack(mFragment, CacheCommand.OrderType.ASC,
								new SimpleOnResultListener<List<Void>>() {
									// One listener instance keeps its own progress dialog and
									// result flag across onTry, onResult and onFinally.
									ProgressDialogEx progressDialog;
									boolean resultReceived = false;

									@Override
									public void onResult(DataParam param, @Nullable List<Void> response) {
										super.onResult(param, response);

										resultReceived = true;
									}

									@Override
									public void onFail(DataParam param, @NonNull Exception e) {
										super.onFail(param, e);
										ToastHelper.show(e);
									}

									@Override
									public void onTry(DataParam param) {
										super.onTry(param);
										// The progress dialog is created once, can't be cancelled
										// by the back key or by touching outside it, and is shown
										// again if onTry fires again.
										if (progressDialog == null) {
											progressDialog = new ProgressDialogEx(activity, R.style.MusicProgressTheme);

											progressDialog.setCancelable(false);
											progressDialog.setCanceledOnTouchOutside(false);
										}
										progressDialog.show();
									}

									@Override
									public void onFinally(DataParam param) {
										// onFinally always dismisses the progress dialog. A status
										// refresh is scheduled only if onResult ran, so a failure
										// ends with just the toast.
										super.onFinally(param);
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
										if (resultReceived) {
											scheduleStatusUpdate();
										}
									}
								});
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.later, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						needMetaRequest = false;
					}
				}).create();
		dlg.show(activity);
	}

	/**
	 * Refreshes downloader status and the edit button from the latest status known to
	 * CacheServiceUIManager; scheduleStatusUpdate posts it.
	 */
	private final Runnable statusRunnable = new Runnable() {
		@Override
		public void run() {
			int downloaderStatus = CacheServiceUIManager.getInstance().getLatestDownloaderStatus();
			updateDownloaderStatus(downloaderStatus);
			updateEditButton();
		}
	};

	final void scheduleStatusUpdate() {
		// Removing any pending copy first makes rapid calls collapse into one run, 300 ms after
		// the last call.
		MainThreadExecutor.removeRunnableOnHandler(this.statusRunnable);
		MainThreadExecutor.dispatchRunnableOnHandler(this.statusRunnable, new FragmentResponsable(this.mFragment), 300L);
	}

	/**
	 * Only whole-downloader state changes update the toolbar; the per-track progress, error and
	 * finish callbacks are ignored.
	 */
	private final CacheServiceUIManager.Observer downloaderObserver = new CacheServiceUIManager.Observer() {
		@Override
		public void onProgressTrack(int position, String trackId, int current, int total) {}

		@Override
		public void onErrorTrack(int position, String trackId, String errorType, Exception e) {}

		@Override
		public void onDownloadTrack(int position, String trackId) {}

		@Override
		public void onDownloader(int downloaderState) {
			updateDownloaderStatus(downloaderState);
			updateEditButton();
		}
	};

	/**
	 * The label always follows the view mode, whatever the load state. The button is enabled only
	 * when not downloading, the current tab has a loadedTabs entry and its adapter is not empty. A
	 * loaded tab with items stays disabled while the status is START. If there is no current tab
	 * or no entry, the enabled state is left as it was.
	 */
	private void updateEditButton() {

		if (getViewMode() == ViewMode.DISPLAY) {
			ToolbarHelper.setText(this.toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
		} else {
			ToolbarHelper.setText(this.toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.button_done));
		}

		AbstractTabModelViewController<?> currentTabModelViewController = getCurrentTabModelViewController();
		if (currentTabModelViewController == null) {
			return;
		}

		int currentTabHashCode = currentTabModelViewController.hashCode();
		Boolean isLoaded = this.loadedTabs.get(currentTabHashCode);

		if (isLoaded == null) {
			return;
		}

		JavaUtils.log("AbstractModelViewController", "changeEditButtonEnableStatus({0}) - currentTabHashCode: {1}, isLoaded: {2}",
				IDENTITY_HASHCODE, Integer.valueOf(currentTabHashCode), isLoaded);

		if (!this.isDownloading && isLoaded) {
			ToolbarHelper.setEnable(this.toolbarLayout, Toolbar.Target.RIGHT_TEXT,
					!currentTabModelViewController.isEmptyAdapter());
		} else {
			ToolbarHelper.setEnable(this.toolbarLayout, Toolbar.Target.RIGHT_TEXT, false);
		}
	}
}
