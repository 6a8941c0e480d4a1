/*
 * Runs the offline-music screen as a three-page pager of track, album and playlist tabs, with a
 * toolbar that switches between display and edit modes and shows the state of the download queue.
 * Cache-service updates reach cacheObserver, which is registered in onStart and removed in onStop,
 * and each update goes through updateDownloadState to drive the toolbar's progress animation and
 * icon. Two shared flags decide whether the right-hand Edit/Done text is enabled: queueOnGoing,
 * taken from the download state, and editable, taken from the tabs' editable reports.
 * updateRightTextEnabled combines them. inflateObject must create toolbarLayout before
 * onToolbarUpdate runs, because that method uses it without a null check. Edit mode is copied into
 * OfflineDownloadManager and cleared on back, on Done and on destroy.
 */
package com.linecorp.linemusic.android.contents.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.GAHandlerForV3;
import com.linecorp.linemusic.android.contents.common.GeneralFragment;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar.Target;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class OfflinePagerModelViewController extends AbstractPagerModelViewController<NullResponse> {

    /**
     * Argument keys; PARAM_FOCUSED_TAB and PARAM_SHOW_PROGRESS_FRAGMENT are only declared here,
     * and the values they name reach this controller through the two-argument constructor.
     */
    public static final String PARAM_FOCUSED_TAB = "param.focusedTab";
    public static final String PARAM_SHOW_PROGRESS_FRAGMENT = "param.showProgressFragment";

    /**
     * Each tab's index equals its pager position, so getDefaultPageIndex can return tab.index
     * directly: TRACK opens page 0, and PLAYLIST opens page 2.
     */
    public enum Tab {
        TRACK(0x00),
        ALBUM(0x01),
        PLAYLIST(0x02);

        public final int index;

        Tab(int index) {
            this.index = index;
        }

        /**
         * Derived from the last constant, so it gives 2 + 1 = 3, the same count that getPageCount
         * hard-codes.
         */
        public static int getTabCount() {
            return PLAYLIST.index + 1;
        }
    }

    private Tab tab;
    private GeneralTabToolbarLayout toolbarLayout;

    /**
     * View ids of toolbar parts, recorded when the toolbar is inflated; -1 means the toolbar has
     * not been built yet.
     */
    private int rightTextViewId = -1;
    private int rightTextIdCopy = -1;
    private int deleteButtonId = -1;
    private int leftTextViewId = -1;
    private boolean editable = false;
    /**
     * When false, the next onStart skips the one cache-state check and then sets this back to
     * true. The cache-fail dialog clears it when dismissed, so returning from that dialog does not
     * show it again at once.
     */
    private boolean cacheStateCheckEnabled = true;
    /**
     * Starts true, so the right text stays disabled until the first download state reports that
     * the queue is not running.
     */
    private boolean queueOnGoing = true;

    /**
     * One-shot request to open the download-progress screen. onStart clears it before opening, so
     * later restarts do not open the screen again.
     */
    private boolean showProgressOnStart = false;

    /**
     * The default opens on the track tab without the progress screen.
     */
    public OfflinePagerModelViewController() {
        this(Tab.TRACK, false);
    }

    public OfflinePagerModelViewController(Tab tab, boolean showProgressOnStart) {
        super(true);

        this.tab = tab;
        this.showProgressOnStart = showProgressOnStart;
    }

    @Override
    @Nullable
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View inflatedView,
            NullResponse data) {

        // Only the toolbar is built here; every other inflate type gets null.
        switch (type) {
            case TOOLBAR:
                toolbarLayout = new GeneralTabToolbarLayout(mContext);
                toolbarLayout.setType(Toolbar.Type.TEXT_TITLE_IMAGE_TEXT);
                // clickEventController is a field initializer, so it is already set before any
                // inflate call.
                toolbarLayout.applyOnClickListener(clickEventController);
                // The left text gets the edit selector as its left compound drawable and starts
                // invisible. onSelectableDataChanged later fills it with the checked/total count.
                ToolbarHelper.setCompoundDrawables(toolbarLayout, Target.LEFT_TEXT,
                        new int[] {R.drawable.v3_selector_edit, 0, 0, 0});
                ToolbarHelper.setVisiblity(toolbarLayout, Target.LEFT_TEXT, View.INVISIBLE);

                // Both right-text ids start equal. deleteButtonId is registered with the click
                // controller so that delete clicks reach onDelete and then onRemove.
                rightTextViewId = rightTextIdCopy = ToolbarHelper.getViewId(toolbarLayout, Target.RIGHT_TEXT);
                leftTextViewId = ToolbarHelper.getViewId(toolbarLayout, Target.LEFT_TEXT);
                deleteButtonId = R.id.delete_btn;
                clickEventController.prepareDeleteEvent(deleteButtonId);
                return toolbarLayout;

            default:
                return null;
        }
    }

    @Override
    protected Fragment getPage(int position) {
        OfflineTabFragment f;
        // Each position p gets OfflineTabFragment.newInstance(p + 1), so position 0 gets 1 and
        // position 2 gets 3. Other positions go to JavaUtils.throwException, and the null return
        // runs only if that call returns.
        switch (position) {
            case 0:
                f = OfflineTabFragment.newInstance(1);
                break;
            case 1:
                f = OfflineTabFragment.newInstance(2);
                break;
            case 2:
                f = OfflineTabFragment.newInstance(3);
                break;
            default:
                JavaUtils.throwException("Unsupported page index:", position);
                return null;
        }
        return f;
    }

    @Override
    protected String getPageTitle(int position) {
        // Titles follow the same position order as getPage and Tab: songs, albums, playlists.
        switch (position) {
            case 0:
                return ResourceHelper.getString(R.string.tab_songs);
            case 1:
                return ResourceHelper.getString(R.string.tab_albums);
            case 2:
                return ResourceHelper.getString(R.string.tab_playlist);
            default:
                JavaUtils.throwException("Unsupported page index:", position);
                return null;
        }
    }

    @Override
    protected int getPageCount() {
        return 3;
    }

    @Override
    protected int getDefaultPageIndex() {
        return tab.index;
    }


    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);
        notifyToolbarDataSetChanged();
        notifyImageChanged();
    }

    @Override
    public void onStart() {
        // If the user has no active ticket, the screen is popped from the stack. The rest of this
        // method still runs in that case.
        super.onStart();

        if (!UserManager.getInstance().isAvailableActiveTicket()) {
            AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
        }

        // Registering here and unregistering in onStop means download callbacks only arrive while
        // the screen is started.
        CacheServiceUIManager.getInstance().register(cacheObserver);

        // Toolbar and download icon are refreshed from the latest known state first, so they are
        // correct before any new callback arrives.
        onToolbarUpdate(mToolbar, getViewMode());
        updateDownloadState(CacheServiceUIManager.getInstance().getLatestDownloadState());

        if (cacheStateCheckEnabled) {
            // Asks the cache service for the user's cache state; a deleted state opens the
            // recovery dialog.
            CacheServiceUIManager.getInstance().requestUserCacheState(
                    new CacheServiceUIManager.OnUserCacheStateCallback() {
                        @Override
                        public void onUserCacheState(int cacheState, int userState) {
                            if (CacheState.isDeletedState(cacheState)) {
                                showCacheFailDialog();
                            }
                        }
                    });
        }
        // Set back after the check so that only one onStart is skipped after the dialog is
        // dismissed.
        cacheStateCheckEnabled = true;

        if (showProgressOnStart) {
            showProgressOnStart = false;
            openDownloadProgress();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops any pending debounced refresh and stops the toolbar animation while the screen is
        // not visible.
        MusicApplication.getHandler().removeCallbacks(downloadStateUpdater);

        if (toolbarLayout != null) {
            setAnimationRunning(toolbarLayout, false);
        }

        CacheServiceUIManager.getInstance().unregister(cacheObserver);
    }

    /**
     * Debounces refreshes: every call cancels the pending runnable and schedules it 300 ms later.
     * For example, calls at 0 ms and 200 ms cause a single refresh at about 500 ms.
     */
    final void updateDownloadStateDelayed() {
        Handler handler = MusicApplication.getHandler();
        handler.removeCallbacks(downloadStateUpdater);
        handler.postDelayed(downloadStateUpdater, 300L);
    }

    /**
     * Reads the latest state when it runs, not when it is posted, so a delayed refresh shows the
     * newest value.
     */
    private final Runnable downloadStateUpdater = new Runnable() {
        @Override
        public void run() {
            int state = CacheServiceUIManager.getInstance().getLatestDownloadState();
            updateDownloadState(state);
        }
    };

    @Override
    @Nullable
    protected String getDominantColor() {
        return null;
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        // A title exists only for the toolbar in display mode. In edit mode this returns null, and
        // onToolbarUpdate sets that null title.
        switch (type) {
            case TOOLBAR:
                if (getViewMode() == ViewMode.DISPLAY) {
                    return ResourceHelper.getString(R.string.navi_offlinemusic);
                }
                break;
        }
        return null;
    }

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    public void notifyAdapterDataSetChanged() {
        super.notifyAdapterDataSetChanged();
    }


    // BackKey 설정 및 대응
    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    /**
     * In display mode it returns false so that back is left to the default handling. In edit mode
     * it consumes back and leaves edit mode the same way the Done button does.
     */
    private final BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            boolean result = true;
            if (getViewMode() == ViewMode.DISPLAY) {
                result = false;
            } else {
                // 요청하기 전에 취소 상태를 만들어 놓자.
                onCancel();
                OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(false);
                onViewModeChange(ViewMode.DISPLAY);
            }
            return result;
        }
    };


    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    /**
     * Delete, edit and display events come from the base controller. Every other toolbar click
     * goes through onOtherwiseClick.
     */
    private final BasicClickEventController<BaseModel> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {

                @Override
                protected void onDelete() {
                    onRemove();
                }

                // The download manager's edit status is set before the view mode changes, and it
                // stays in step with the mode in both directions.
                @Override
                protected void onEditMode() {
                    OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(true);
                    onViewModeChange(ViewMode.EDIT);
                }

                @Override
                protected void onDisplayMode() {
                    OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(false);
                    onViewModeChange(ViewMode.DISPLAY);
                }

                @Override
                protected void onOtherwiseClick(View v, int viewId, int position, BaseModel item,
                        boolean isAbuse) {
                    // Clicks flagged as abuse are ignored.
                    if (!isAbuse) {
                        switch (viewId) {
                            case R.id.toolbar_right_text_btn:

                                // The right text toggles between modes. updateRightText then
                                // relabels it based on the mode that results.
                                if (getViewMode() == ViewMode.DISPLAY) {
                                    requestEditMode();
                                } else {
                                    requestDisplayMode();
                                }
                                updateRightText();

                                break;

                            // The left text and left image both act as select-all while in edit
                            // mode.
                            case R.id.toolbar_left_text_btn:
                            case R.id.toolbar_left_image_btn:
                                onSelectAll();
                                break;

                            case R.id.toolbar_right_extra_image_btn:
                                openDownloadProgress();
                                break;
                        }

                    }
                }
            };

    // Editable flags reported by the current tab, per event type.
    private boolean userEditable = true;
    private boolean contentEditable = true;

    /**
     * Shows Edit in display mode and Done otherwise, the same labels that onToolbarUpdate sets.
     */
    private void updateRightText() {
        if (getViewMode() == ViewMode.DISPLAY) {
            ToolbarHelper.setText(toolbarLayout, Target.RIGHT_TEXT,
                    ResourceHelper.getString(R.string.edit));
        } else {
            ToolbarHelper.setText(toolbarLayout, Target.RIGHT_TEXT,
                    ResourceHelper.getString(R.string.done));
        }
    }

    private void openDownloadProgress() {
        // gaHandler must already have its fragment and category from onRestoreParam, or this event
        // goes out without them.
        gaHandler.sendGaEvent("v3_SelectDownloadingStatus");
        GeneralFragment.Parameter param = new GeneralFragment.Parameter(GeneralFragment.Mode.OFFLINE_DOWNLOAD_PROGRESS_ALL);
        GeneralFragment.startFragment(mFragmentActivity, param, "v3_My_Offline_Download");
    }

    @Override
    protected void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode) {
        // In edit mode the toolbar uses the titled type, shows Done and hides the progress button.
        // In display mode it uses the untitled type, hides the select-all text and shows Edit.
        super.onToolbarUpdate(toolbar, viewMode);

        toolbar.setTitle(getTitle(AbstractModelViewController.TitleType.TOOLBAR));
        if (viewMode == ViewMode.EDIT) {
            toolbarLayout.setType(Toolbar.Type.TEXT_TITLE_IMAGE_TEXT);
            ToolbarHelper.setText(toolbarLayout, Target.RIGHT_TEXT,
                    ResourceHelper.getString(R.string.done));
            ToolbarHelper.setVisiblity(toolbarLayout, Target.RIGHT_EXTRA_BUTTON, View.INVISIBLE);
        } else {
            toolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE_TEXT);
            ToolbarHelper.setVisiblity(toolbarLayout, Target.LEFT_TEXT, View.INVISIBLE);
            ToolbarHelper.setText(toolbarLayout, Target.RIGHT_TEXT,
                    ResourceHelper.getString(R.string.edit));
        }

        // The download state is applied again after the type change. The click listener is then
        // attached to the toolbar passed in, after its layout has been set.
        updateDownloadState(CacheServiceUIManager.getInstance().getLatestDownloadState());

        toolbar.applyOnClickListener(clickEventController);
    }

    /**
     * A running queue sets queueOnGoing and starts the animated icon. Otherwise the animation
     * stops, and the button is hidden when the queue is empty, shows the error icon on a queue
     * exception, or shows the save icon in all other cases. Nothing happens before the toolbar is
     * inflated.
     */
    private void updateDownloadState(int state) {
        if (toolbarLayout != null) {
            if (CacheState.isQueueOnGoing(state)) {
                queueOnGoing = true;
                setAnimationRunning(toolbarLayout, true);

            } else {
                queueOnGoing = false;
                setAnimationRunning(toolbarLayout, false);


                if (CacheState.isQueueEmpty(state)) {
                    ToolbarHelper.setVisiblity(toolbarLayout, Target.RIGHT_EXTRA_BUTTON, View.INVISIBLE);
                    JavaUtils.log("LookAtMe", "animation false - isQueueEmpty:{0}", state);

                } else if (CacheState.isQueueException(state)) {
                    ToolbarHelper.setImageResource(toolbarLayout, Target.RIGHT_EXTRA_BUTTON, R.drawable.tool_ic_error);
                    JavaUtils.log("LookAtMe", "animation false - isQueueException");

                } else {
                    ToolbarHelper.setImageResource(toolbarLayout, Target.RIGHT_EXTRA_BUTTON, R.drawable.tool_ic_save);
                    JavaUtils.log("LookAtMe", "animation false - else");

                }
            }
            // Called on every state change, so the right text is disabled while the queue runs and
            // restored to editable when it stops.
            updateRightTextEnabled();
        }

    }

    @Override
    protected void onSelectableDataChanged(int checkedCount, int totalCount) {
        // Display mode ignores selection changes, so the count text and delete button only change
        // while editing.
        if (getViewMode() != ViewMode.DISPLAY) {
            super.onSelectableDataChanged(checkedCount, totalCount);
            final Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                // Select-all shows as selected when every item is checked. With 3 of 10 checked
                // the text reads "3/10". A 0/0 list also counts as selected, because 0 >= 0.
                ToolbarHelper.setSelected(toolbar, Toolbar.Target.LEFT_TEXT, checkedCount >= totalCount);
                // 텍스트 변경.
                ToolbarHelper.setText(toolbar, Toolbar.Target.LEFT_TEXT, checkedCount + "/" + totalCount);
                if (mDeleteModeBottombarLayout != null) {
                    // Delete is enabled only when at least one item is checked.
                    mDeleteModeBottombarLayout.delete.setEnabled(checkedCount > 0);
                }
            }
        }
    }

    @Override
    public void onEditableStateChanged(boolean enabled,
            AbstractPagerFragment.PagerFragmentHandler.EditableEvent type) {
        super.onEditableStateChanged(enabled, type);

        switch (type) {
            case USER:
                userEditable = enabled;
                break;

            case CONTENT:
                contentEditable = enabled;
                break;

            default:
                JavaUtils.throwException("Unsupported type:", type);
                break;
        }

        // The flags from earlier reports persist. For the track tab both must be true, so USER
        // false with CONTENT true gives false. For other tabs only contentEditable counts, so the
        // same flags give true.
        AbstractPagerFragment.PagerFragmentHandler handler = AppHelper.getPagerFragmentHandler(mFragmentActivity);
        Object tabEditable = handler != null ? handler.getTabEditable() : null;
        if (tabEditable instanceof OfflineTabTrackModelViewController) {
            editable = userEditable && contentEditable;
        } else {
            editable = contentEditable;
        }
        updateRightTextEnabled();
    }

    /**
     * A running queue disables the right text no matter what editable says.
     */
    private void updateRightTextEnabled() {
        if (toolbarLayout != null) {
            if (queueOnGoing) {
                ToolbarHelper.setEnable(toolbarLayout, Target.RIGHT_TEXT, false);
            } else {
                ToolbarHelper.setEnable(toolbarLayout, Target.RIGHT_TEXT, editable);
            }
        }
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        // Sends one analytics event per tab; positions outside 0 to 2 are ignored here, unlike in
        // getPage.
        switch (position) {
            case 0:
                gaHandler.sendGaEvent("v3_SongsTab");
                break;
            case 1:
                gaHandler.sendGaEvent("v3_AlbumsTab");
                break;
            case 2:
                gaHandler.sendGaEvent("v3_PlaylistsTab");
                break;

            default:
                break;
        }
    }

    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {

        @Override
        public void onDownloadState(int state) {
            updateDownloadState(state);
        }

        @Override
        public void onProgressTrack(int cacheState, int trackId, String title, String album,
                String artist, int progress, int isHigh) {
        }

        @Override
        public void onDownloadTrack(int cacheState, int trackId, String title, String album,
                String artist) {
        }

        // The failing track's cacheState is passed on as a download state, so an error can switch
        // the toolbar icon. Progress and per-track download callbacks leave the toolbar unchanged.
        @Override
        public void onErrorTrack(int cacheState, int trackId, String title, String album,
                String artist, String errorCode, Exception exception) {
            updateDownloadState(cacheState);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the manager's edit status in case the screen is destroyed while still in edit
        // mode.
        OfflineDownloadManager.getInstance().setOfflineQueueEditStatus(false);
    }

    /**
     * The tag_start_animation tag on the progress button stores the last applied state. Repeated
     * calls with the same value do nothing, so frequent download callbacks do not restart the
     * animation.
     */
    private void setAnimationRunning(Toolbar toolbar, boolean enabled) {
        if (toolbar != null) {

            if (enabled) {
                Object object = ToolbarHelper.getTag(toolbar, Target.RIGHT_EXTRA_BUTTON,
                        R.id.tag_start_animation);

                // Skipped when the animation has already been started. With no tag yet (null),
                // this falls through and starts it.
                if (object instanceof Boolean && (Boolean) object == Boolean.TRUE) {

                } else {
                    JavaUtils.log("LookAtMe", "animation started");
                    ToolbarHelper.setTag(toolbar, Target.RIGHT_EXTRA_BUTTON,
                            R.id.tag_start_animation, Boolean.TRUE);
                    ToolbarHelper.setVisiblity(toolbar, Target.RIGHT_EXTRA_BUTTON, View.VISIBLE);
                    // Setting the frame-animation drawable makes the button's drawable an
                    // AnimationDrawable, which the cast and start below depend on.
                    ToolbarHelper.setImageResource(toolbar, Target.RIGHT_EXTRA_BUTTON,
                            R.drawable.v3_offline_progress_animation_images);

                    ImageView imageButton = (ImageView) toolbar
                            .getView(Toolbar.Target.RIGHT_EXTRA_BUTTON);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageButton
                            .getDrawable();
                    animationDrawable.start();
                }
            } else {
                Object object = ToolbarHelper.getTag(toolbar, Target.RIGHT_EXTRA_BUTTON,
                        R.id.tag_start_animation);

                // Skipped when it has already been stopped. A null tag still runs the stop path
                // once and records FALSE.
                if (object instanceof Boolean && (Boolean) object == Boolean.FALSE) {

                } else {
                    JavaUtils.log("LookAtMe", "animation stopped");
                    ToolbarHelper.setTag(toolbar, Target.RIGHT_EXTRA_BUTTON,
                            R.id.tag_start_animation, Boolean.FALSE);
                    ImageView imageButton = (ImageView) toolbar
                            .getView(Toolbar.Target.RIGHT_EXTRA_BUTTON);
                    Drawable drawable = imageButton.getDrawable();
                    // The drawable is only stopped and cleared when it is an AnimationDrawable. A
                    // static error or save icon is left as it is, and only the tag is updated.
                    if (drawable instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageButton
                                .getDrawable();
                        animationDrawable.stop();
                        ToolbarHelper.clearAnimation(toolbar, Target.RIGHT_EXTRA_BUTTON);
                     }
                }
            }
        }
    }


    private void showCacheFailDialog() {
        final FragmentActivity activity = getActivity();
        // A non-cancelable dialog offers Save, which recovers deleted cache files, or Later, which
        // has no listener. Either way, dismissing it clears cacheStateCheckEnabled.
        AlertMessageDialogFragment.Builder builder = new AlertMessageDialogFragment.Builder(
                activity, false);
        AlertMessageDialogFragment fragment = (AlertMessageDialogFragment) builder
                .setType(6)
                .setMessage(R.string.alert_message_cache_fail_nofile)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The recovery result is tracked by the listener: onTry shows a progress
                        // dialog, onResult marks success, onFail shows a snackbar and onFinally
                        // always dismisses the progress dialog.
                        CacheHelper.recoveryDeleted(mFragment, new SimpleOnResultListener() {

                            // The progress dialog is created on the first try and reused if the
                            // request is tried again. resultReceived stays false unless a result
                            // arrives.
                            ProgressDialogEx progressDialog;
                            boolean resultReceived = false;

                            @Override
                            public void onResult(DataParam param, @Nullable Object results) {
                                // The raw result is cast to a list and handled by handleResult,
                                // which also records that a result came in.
                                handleResult(param, (List<Void>) results);
                            }

                            @Override
                            public void onTry(DataParam param) {
                                super.onTry(param);

                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialogEx(activity,
                                            R.style.MusicProgressTheme);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                }
                                progressDialog.show();
                            }

                            public void handleResult(DataParam param,
                                    @Nullable List<Void> results) {
                                super.onResult(param, results);
                                resultReceived = true;
                            }

                            @Override
                            public void onFail(DataParam param, @NonNull Exception e) {
                                super.onFail(param, e);
                                // The snackbar goes to the current foreground activity, not the
                                // captured one, because the screen may have changed while the
                                // request ran.
                                SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), ExceptionHelper.getMessage(e));
                            }

                            @Override
                            public void onFinally(DataParam param) {
                                super.onFinally(param);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // A debounced state refresh runs only after a successful result,
                                // so the toolbar picks up the recovered queue.
                                if (resultReceived) {
                                    updateDownloadStateDelayed();
                                }
                            }

                        });

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.later, null)
                .setOnDissmissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cacheStateCheckEnabled = false;
                    }
                })
                .create();

        // The dialog is shown only when the builder returned a fragment.
        if (fragment != null) {
            fragment.show(activity);
        }
    }

    @Override
    public void onRestoreParam(@NonNull Bundle outState) {
        super.onRestoreParam(outState);

        // The "gaScreenName" entry becomes the analytics category. gaHandler is then bound to this
        // fragment, and both are needed before openDownloadProgress or onPageSelected send events.
        String category = outState.getString("gaScreenName");

        gaHandler.setFragment(mFragment);
        gaHandler.setCategory(category);
    }

    /**
     * The field is created when the controller is constructed, so it exists before onRestoreParam
     * configures it.
     */
    private GAHandlerForV3 gaHandler = new GAHandlerForV3();
}
