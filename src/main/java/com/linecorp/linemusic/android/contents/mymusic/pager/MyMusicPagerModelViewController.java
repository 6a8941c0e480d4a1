/*
 * Drives the My Music pager screen: on start it requests the top-my-music API and feeds the
 * result's profile image, notification flag and ticket data into one decorator layout and the user
 * manager, and it recolours tab labels for the selected page. While started it observes downloader
 * status from the cache service and mirrors it into the decorator. Selecting page 0 may show a
 * one-time downloaded-music notice and check the first track's cache state, which can open a
 * restore dialog whose success schedules a delayed status refresh. The decorator field is shared
 * state: it is created lazily in instantiateDecorator, and every other use of it is null-checked,
 * so callbacks arriving before creation do nothing.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractListPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.DownloadedMusicNotificationDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.NewFeatureDialogFragment;
import com.linecorp.linemusic.android.contents.download.DownloaderFragment;
import com.linecorp.linemusic.android.contents.mymusic.NotificationFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragmentActivity;
import com.linecorp.linemusic.android.contents.settings.SettingsFragment;
import com.linecorp.linemusic.android.contents.view.decorator.Decorator;
import com.linecorp.linemusic.android.contents.view.decorator.MyMusicTabDecoratorLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.MigrationManager;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.top.TopMyMusic;
import com.linecorp.linemusic.android.model.top.TopMyMusicResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The type argument makes TopMyMusicResponse the model that the request controller loads and that
 * the decorator and toolbar factory methods receive.
 */
public class MyMusicPagerModelViewController extends AbstractListPagerModelViewController<TopMyMusicResponse> {

    /**
     * Null until instantiateDecorator first runs, then kept and returned on every later call, so
     * profile, banner and download-status updates all land on the same instance.
     */
    private MyMusicTabDecoratorLayout tabDecoratorLayout;

    /**
     * Cleared by the cache-fail dialog's dismiss listener and set back to true at the end of
     * checkCacheState, so a dismissal suppresses only the next check. Trace: dismiss gives false,
     * the next page-0 selection skips the query and sets true, and a later selection queries
     * again.
     */
    private boolean shouldCheckCacheState = true;

    /**
     * Filled in onBindTabLayout in child order, and updateTabTextColors treats index i as tab i;
     * it is cleared before each refill so rebinding does not duplicate entries.
     */
    private List<TextView> tabTextViews = new ArrayList<>();

    public MyMusicPagerModelViewController() {
        super(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The seen flag is stored before the migration and activity checks, so the renewal dialog
        // is offered at most once and a user not yet migrated at that moment never gets it later.
        if (!SettingsManager.sawNewFeatureRenewalMyHome()) {
            SettingsManager.setNewFeatureRenewalMyHome(true);
            if (MigrationManager.getInstance().isMigrated()) {
                NewFeatureDialogFragment dialog = new NewFeatureDialogFragment.Builder()
                        .setFeatureType(NewFeatureDialogFragment.FeatureType.RENEWAL_MYHOME)
                        .create();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    dialog.show(activity);
                }
            }
        }

        // Paired with the unregister in onStop, so decorator download-status updates arrive only
        // between start and stop.
        CacheServiceUIManager.getInstance().register(cacheObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        CacheServiceUIManager.getInstance().unregister(cacheObserver);
    }

    @Nullable
    @Override
    public RequestController<TopMyMusicResponse> onCreateRequestController(@NonNull DataHolder<TopMyMusicResponse> dataHolder) {
        // The same endpoint is requested whether or not the call is an append, so every load
        // fetches the whole top-my-music payload.
        return new ApiRequestController<TopMyMusicResponse>(dataHolder) {
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean isAppended) {
                        return ApiRaw.GET_TOP_MY_MUSIC;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TopMyMusicResponse> instantiateRequestCallback(@NonNull DataHolder<TopMyMusicResponse> holder) {
                return new RequestCallback.SimpleRequestCallback() {
                    @Override
                    public void onSuccess(boolean isAppended, @Nullable Object response) {
                        // The untyped response is cast here and may be null; handleResponse
                        // handles both cases.
                        handleResponse(isAppended, (TopMyMusicResponse) response);
                    }

                    public void handleResponse(boolean isAppended, @Nullable TopMyMusicResponse response) {
                        // Base success handling runs first, before the decorator and account state
                        // are updated.
                        super.onSuccess(isAppended, response);

                        // A null response or a null result both end up here as null. The profile
                        // is then cleared with no image and no notification badge, and the ticket
                        // update is skipped.
                        TopMyMusic topMyMusic = response != null ? response.result : null;

                        if (null != tabDecoratorLayout) {
                            Image profileImage = topMyMusic != null ? topMyMusic.image : null;
                            boolean newNotification = topMyMusic != null && topMyMusic.newNotification;
                            tabDecoratorLayout.updateProfileImage(mFragment, profileImage, newNotification);
                        }
                        updateUserTicket(topMyMusic);
                    }

                    @Override
                    public void onFail(boolean isAppended, @NonNull Exception exception) {
                        super.onFail(isAppended, exception);

                        if (null != tabDecoratorLayout) {
                            // A failed request resets the profile area the same way as an empty
                            // result, so a stale image or badge does not stay visible.
                            tabDecoratorLayout.updateProfileImage(mFragment, null, false);
                        }
                    }

                    // Copies the active ticket and the subscription, free-trial and account-hold
                    // fields into the shared UserManager. It returns early on null, so existing
                    // account state is kept when the result is missing.
                    private void updateUserTicket(TopMyMusic topMyMusic) {
                        if (topMyMusic == null) {
                            return;
                        }
                        UserManager userManager = UserManager.getInstance();
                        userManager.updateActiveTicket(topMyMusic.activeTicket);
                        userManager.updatePurchasableInfo(topMyMusic.onSubscription, topMyMusic.newFreeTrialPurchasable, topMyMusic.accountHold, topMyMusic.accountHoldProductId);
                    }
                };
            }
        };
    }

    @Override
    public TabParameter[] getTabParameter() {
        return MyMusicPagerFragment.TabType.getTabParameters();
    }

    @Nullable
    @Override
    public CharSequence getToolbarTitle() {
        return ResourceHelper.getString(R.string.navi_mymusic);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void onBindTabLayout(@NonNull final TabLayout tabLayout) {
        super.onBindTabLayout(tabLayout);

        // Captured once, before the listener is added, so the scroll uses the index from bind
        // time.
        final int defaultPageIndex = getDefaultPageIndex();
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on the first layout pass, so the scroll is applied
                // once and only after the tabs have been measured.
                tabLayout.removeOnLayoutChangeListener(this);

                // An out-of-range index, for example -1 or an index equal to the page count,
                // leaves the tab strip at its current position.
                if (defaultPageIndex < 0 || defaultPageIndex >= getPageCount()) {
                    return;
                }
                tabLayout.setScrollPosition(defaultPageIndex, 0, true);
            }
        });

        tabTextViews.clear();
        // Treats the TabLayout's first child as the strip whose children are the tab views, and
        // takes every direct TextView child of each tab.
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup tabGroup = (ViewGroup) viewGroup.getChildAt(i);
            int tabGroupCount = tabGroup.getChildCount();
            for (int j = 0; j < tabGroupCount; j++) {
                View view = tabGroup.getChildAt(j);
                if (view instanceof TextView) {
                    tabTextViews.add((TextView) view);
                }
            }
        }
        // Colours the labels right after collecting them, so the default page is highlighted
        // before any page-selected callback.
        updateTabTextColors(getDefaultPageIndex());
    }

    @Override
    public void onInstantiateTabToolbar(@NonNull Toolbar.Tab toolbarTab) {
        super.onInstantiateTabToolbar(toolbarTab);
    }

    /**
     * The layered view cannot shrink below the fixed decorator-tab height.
     */
    @Override
    public int getLayerMinHeight() {
        return ResourceHelper.getDimen(R.dimen.v3_mymusic_decorator_tab_fixed_height);
    }

    @Nullable
    @Override
    protected Decorator instantiateDecorator(@NonNull Context context, @Nullable TopMyMusicResponse model) {
        // The click controller is attached only when the layout is created, so repeated decorator
        // requests do not rebind listeners.
        if (tabDecoratorLayout == null) {
            tabDecoratorLayout = new MyMusicTabDecoratorLayout(context);
            tabDecoratorLayout.applyOnClickListener(clickEventController);
        }

        return tabDecoratorLayout;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Only the first page triggers the notice and the cache check. Colours are updated for
        // every position.
        if (position == 0) {
            showDownloadedMusicNotification();
            checkCacheState();
        }
        updateTabTextColors(position);
    }

    private void updateTabTextColors(int position) {
        int tabCount = tabTextViews.size();
        // Colours change only when the position is below the label count. With 3 labels, position
        // 3 changes nothing, while position -1 passes the check and gives every label the
        // unselected colour.
        if (tabCount > position) {
            for (int i = 0; i < tabCount; i++) {
                boolean isSelectedPage = (i == position);
                TextView textView = tabTextViews.get(i);
                if (isSelectedPage) {
                    textView.setTextColor(ResourceHelper.getColor(R.color.v3_com01));
                } else {
                    textView.setTextColor(ResourceHelper.getColor(R.color.v3_color54));
                }
            }
        }
    }

    private void showDownloadedMusicNotification() {
        // The flag is set before the activity check, so the notice is shown at most once even if
        // no activity is attached then.
        if (!SettingsManager.isNewFeatureDownloadMusic()) {
            SettingsManager.setNewFeatureDownloadedMusic(true);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new DownloadedMusicNotificationDialogFragment.Builder(activity)
                    .setHasLink(SettingsManager.isMigratedSuccessSongsDenormalized())
                    .create()
                    .show(activity);
            }
        }
    }

    private void checkCacheState() {
        // A query runs only if the cache-fail dialog was not just dismissed; see the field
        // comment.
        if (this.shouldCheckCacheState) {
            CacheHelper.requestMetaTrackState(mFragment, new SimpleOnResultListener() {
                @Override
                public void onResult(DataParam param, @Nullable Object response) {
                    handleMetaTrackState(param, (List<Integer>) response);
                }

                public void handleMetaTrackState(DataParam param, @Nullable List<Integer> result) {
                    super.onResult(param, result);

                    // Null or empty state lists are ignored.
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    // Only the first entry of the returned list is examined, and the restore
                    // dialog opens only when it is in a deleted state.
                    if (CacheState.isDeletedState(result.get(0))) {
                        showCacheFailDialog();
                    }
                }
            });
        }
        this.shouldCheckCacheState = true;
    }

    private void showCacheFailDialog() {
        // The activity is captured final so the restore callbacks can build the progress dialog
        // later; it is used without a null check.
        final FragmentActivity activity = getActivity();
        // This dialog is built with setType(TYPE_2_BUTTON) and with false passed to its builder.
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity, false)
                .setType(AlertMessageDialogFragment.TYPE_2_BUTTON)
                .setMessage(R.string.alert_message_cache_fail_nofile)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts restoring deleted tracks in ascending order; progress, success
                        // and failure are reported through the listener below.
                        CacheHelper.restoreDeletedTrack(mFragment, CacheCommand.OrderType.ASC, new SimpleOnResultListener() {
                            ProgressDialogEx progressDialog;
                            boolean restored = false;

                            @Override
                            public void onTry(DataParam param) {
                                super.onTry(param);

                                // Created on the first try and reused afterwards, and made
                                // non-cancelable, so the user cannot dismiss it while the restore
                                // runs.
                                if (null == progressDialog) {
                                    progressDialog = new ProgressDialogEx(activity, R.style.MusicProgressTheme);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                }
                                progressDialog.show();
                            }

                            @Override
                            public void onResult(DataParam param, @Nullable Object response) {
                                handleRestoreResult(param, (List<Void>) response);
                            }

                            public void handleRestoreResult(DataParam param, @Nullable List<Void> result) {
                                super.onResult(param, result);

                                // Records success for onFinally, which runs after both success and
                                // failure.
                                restored = true;
                            }

                            @Override
                            public void onFail(DataParam param, @NonNull Exception exception) {
                                super.onFail(param, exception);

                                // A failure is reported as a toast; restored stays false, so no
                                // refresh is scheduled.
                                ToastHelper.show(exception);
                            }

                            @Override
                            public void onFinally(DataParam param) {
                                super.onFinally(param);
                                // Null only when onTry never ran.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // Only a successful restore schedules the downloader-status
                                // refresh.
                                if (restored) {
                                    resetChangeRange();
                                }
                            }
                        });
                        // The prompt closes as soon as the restore starts, and the progress dialog
                        // takes over. Closing it also fires the dismiss listener below.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.later, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Runs for every way the prompt closes (save, later or otherwise), so the
                        // next page-0 check is skipped.
                        shouldCheckCacheState = false;
                    }
                })
                .create();

        dialog.show(activity);
    }

    /**
     * Removing a pending run before posting collapses repeated calls into one update about 300 ms
     * after the last call. The runnable is dispatched with a FragmentResponsable built from
     * mFragment.
     */
    final void resetChangeRange() {
        MainThreadExecutor.removeRunnableOnHandler(downloaderStatusUpdater);
        MainThreadExecutor.dispatchRunnableOnHandler(downloaderStatusUpdater, new FragmentResponsable(mFragment),
            300L);
    }

    @Override
    public void onViewCreated(Context context, View rootView, Bundle savedInstanceState) {
        super.onViewCreated(context, rootView, savedInstanceState);

        // Refreshes the decorator once the view exists, so banner and download status reflect
        // current state.
        notifyDecoratorDataSetChanged();
    }

    @Override
    public void onViewModeChange(ViewMode viewMode) {
        super.onViewModeChange(viewMode);

        if (isDownloadedMusicTab()) {
            // Only on the downloaded-music tab: interception is turned on when entering EDIT mode
            // and off for any other mode.
            CacheServiceUIManager.getInstance().interceptDownloaderStatus(ViewMode.EDIT == viewMode);
        }
    }

    private boolean isDownloadedMusicTab() {
        return getCurrentTabModelViewController() instanceof MyMusicDownloadedMusicTabModelViewController;
    }

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @Override
    public boolean isSupportLoadingOnRequestApi(boolean isAppended) {
        // No loading indicator is requested for API calls from this screen.
        return false;
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        return true;
    }

    @Override
    public boolean onInterceptTabDelete(final boolean isSelectedAll) {
        // On the downloaded-music tab, the first delete ever shows a confirmation instead of
        // deleting. The flag is set before the dialog, so later deletes go straight to the base
        // handling even if this one was cancelled.
        if (isDownloadedMusicTab()) {
            if (SettingsManager.hasDeletedDownloadMusic()) {
                return super.onInterceptTabDelete(isSelectedAll);
            } else {
                SettingsManager.setHasDeletedDownloadedMusic(true);
                AlertDialogHelper.showChoiceDialog(getActivity(), new AlertDialogHelper.OnDialogButtonClickListener() {
                    @Override
                    public boolean onClickPositive(@NonNull DialogInterface dialog) {
                        // Deletion runs only from the positive button, with the selection scope
                        // captured when the delete was requested.
                        performTabDelete(isSelectedAll);
                        return false;
                    }

                    @Override
                    public boolean onClickNegative(@NonNull DialogInterface dialog) {
                        return false;
                    }
                }, R.string.delete, R.string.cancel,
                        ResourceHelper.getString(R.string.popup_download_music_delete_title),
                        ResourceHelper.getString(R.string.popup_download_music_delete_description));
                // Returning true signals that the delete was intercepted while the dialog is
                // showing.
                return true;
            }
        }
        return super.onInterceptTabDelete(isSelectedAll);
    }

    @Override
    public int getContentViewResourceId() {
        return R.layout.v3_tutorial_include_layerview_pager_layout;
    }

    @Nullable
    @Override
    protected Toolbar.Tab instantiateTabToolbar(@NonNull Context context, @Nullable TopMyMusicResponse model) {
        // Returning null means no tab toolbar is created for this pager.
        return null;
    }

    @Override
    public void notifyToolbarDataSetChanged() {
        super.notifyToolbarDataSetChanged();
    }

    @Override
    public void notifyDecoratorDataSetChanged() {
        super.notifyDecoratorDataSetChanged();

        if (null != tabDecoratorLayout) {
            // A forced layout is requested only when updateBanner reports a change, since the
            // banner can alter the layer's size.
            if (tabDecoratorLayout.updateBanner()) {
                mLayerViewLayout.forceLayout();
            }
            // Download status is pushed only in DISPLAY mode. In other modes the decorator is left
            // as it is.
            if (getViewMode() == ViewMode.DISPLAY) {
                tabDecoratorLayout.updateOfflineDownloadStatus(CacheServiceUIManager.getInstance().getLatestDownloaderStatus());
            }
        }
    }

    @Override
    public void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
        super.onToolbarUpdate(toolbar, viewMode);

        if (null != tabDecoratorLayout) {
            tabDecoratorLayout.setViewMode(viewMode, clickEventController);
        }
    }

    @Override
    public void onSelectableDataChanged(int selectableCount, int selectedCount) {
        // In DISPLAY mode selection changes are ignored entirely, including the base handling.
        ViewMode viewMode = getViewMode();
        if (viewMode == ViewMode.DISPLAY) {
            return;
        }
        super.onSelectableDataChanged(selectableCount, selectedCount);

        if (null != tabDecoratorLayout) {
            tabDecoratorLayout.updateRightText(selectableCount, selectedCount);
        }
        if (null != mDeleteModeBottombarLayout) {
            // The delete button follows selectableCount, not selectedCount. For example, 5
            // selectable and 0 selected leaves it enabled.
            mDeleteModeBottombarLayout.delete.setEnabled(selectableCount > 0);
        }
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> controller) {
        super.onBindBasicClickEventController(controller);
        // Registers the delete button id so that the controller's onDelete fires for it.
        controller.prepareDeleteEvent(R.id.delete_btn);
    }

    /**
     * In DISPLAY mode it returns false so the default back handling runs. In any other mode it
     * cancels the edit, switches back to DISPLAY and consumes the event.
     */
    private BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            ViewMode viewMode = getViewMode();
            if (viewMode == ViewMode.DISPLAY) {
                return false;
            } else {
                onCancel();
                performSwitchViewMode(ViewMode.DISPLAY);
                return true;
            }
        }
    };

    /**
     * Shared by the decorator and the base class; it handles navigation taps and the delete
     * action.
     */
    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel model, boolean isAbuse) {
            // The model is cast to Null, matching the controller's type argument.
            handleOtherwiseClick(view, viewId, position, (Null) model, isAbuse);
        }

        @Override
        public void onDelete() {
            // The delete button maps to onRemove.
            onRemove();
        }

        protected void handleOtherwiseClick(View view, int viewId, int position, Null model, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, model, isAbuse);

            // A repeated tap only runs the base handling. None of the navigation below applies.
            if (isAbuse) {
                return;
            }
            switch (viewId) {
                case R.id.banner_button:
                case R.id.banner_layout:
                    // Both banner views open the premium page; only the analytics label differs,
                    // depending on which view was tapped.
                    AnalysisManager.event("v3_PremiumBanner_RFT",
                            viewId == R.id.banner_button ? "v3_SelectTryItFree" : "v3_DisplayBanner");
                    PremiumPageFragmentActivity.startActivity(getActivity(), PremiumPageFragment.PremiumType.DEFAULT);
                    break;
                case R.id.title_setting:
                    SettingsFragment.startFragment(getActivity());
                    break;
                case R.id.left_text_btn: {
                    // The left text button in edit mode selects all items.
                    onSelectAll();
                    break;
                }
                case R.id.title_profile:
                    NotificationFragment.startFragment(getActivity());
                    break;
                case R.id.title_offline:
                    // Opens the downloader with its own analytics screen name.
                    DownloaderFragment.startFragment(getActivity(), new AnalysisManager.ScreenName("v3_My_Downloaded_Download"));
                    break;
            }
        }
    };

    /**
     * Only downloader status is used, to update the decorator. Per-track download, progress and
     * error events are ignored.
     */
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {

        @Override
        public void onDownloader(int status) {
            if (null != tabDecoratorLayout) {
                tabDecoratorLayout.updateOfflineDownloadStatus(status);
            }
        }

        @Override
        public void onDownloadTrack(int downloadType, String param) {

        }

        @Override
        public void onProgressTrack(int downloadType, String s, int progress, int totalOfProgress) {
        }

        @Override
        public void onErrorTrack(int downloadType, String s, String title, Exception e) {
        }
    };

    /**
     * Reads the latest downloader status at run time, not at scheduling time, so a delayed run
     * shows the newest value.
     */
    private final Runnable downloaderStatusUpdater = new Runnable() {
        @Override
        public void run() {
            final int downloaderStatusCode = CacheServiceUIManager.getInstance().getLatestDownloaderStatus();
            if (null != tabDecoratorLayout) {
                tabDecoratorLayout.updateOfflineDownloadStatus(downloaderStatusCode);
            }
        }
    };
}
