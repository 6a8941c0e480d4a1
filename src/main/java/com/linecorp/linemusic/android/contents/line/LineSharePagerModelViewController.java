/*
 * Runs a three-page pager where the user picks tracks or playlists and either shares them to LINE
 * or sets one track as a profile or chat-room background melody. The launch mode and entity id
 * come from the fragment arguments. A single click controller handles the toolbar close and search
 * buttons and the confirm action. On confirm it reads the current tab's selection and routes on
 * launch mode to a list share request, a single-item share URL request, or a melody dialog. Share
 * results either finish the activity with an OK result, or clear the selection and refresh both
 * the tab's adapter and this pager's adapter.
 */
package com.linecorp.linemusic.android.contents.line;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.ChatBGMOptionMenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.LineMelodyDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.LineBgmHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ShareHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.share.LineShare;
import com.linecorp.linemusic.android.model.share.ShareRequest;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LineSharePagerModelViewController extends AbstractPagerModelViewController<NullResponse> {

    // ==============================================================================
    // Member Variables
    // ------------------------------------------------------------------------------
    private LineSharePagerFragment.LaunchMode launchMode;
    /**
     * Restored from the "id" argument. It is sent as the first ShareRequest value and passed on to
     * track search.
     */
    private String entityId;

    /**
     * Built lazily on the first TOOLBAR inflate and returned on every later one.
     */
    private GeneralTabToolbarLayout toolbarLayout;

    /**
     * One instance serves both toolbar buttons and the confirm action, and
     * getBasicClickEventController hands it out. Its sharing flag therefore spans every list share
     * started from this screen.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Null item, boolean isAbuse) {
            // Routes every otherwise-click through handleOtherwiseClick, so the parent handling
            // runs before the view-id switch.
            handleOtherwiseClick(view, viewId, position, item, isAbuse);
        }

        // Set when shareListItems sends a request, so repeated confirms do nothing while one is
        // pending. Failure callbacks clear it to allow a retry. Success leaves it set because the
        // activity finishes.
        private boolean sharing = false;

        protected void handleOtherwiseClick(View view, int viewId, int position, Null item, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, item, isAbuse);

            switch (viewId) {
                case R.id.toolbar_left_image_btn:
                    trackScreenEvent("v3_Close");
                    FragmentActivity activity = getActivity();
                    // The activity can be null once the fragment is detached, so the close click
                    // then only records its event.
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                case R.id.toolbar_right_image_btn:
                    // A click flagged as abuse skips both the search event and the search screen.
                    // The close button ignores the flag.
                    if (isAbuse) {
                        return;
                    }
                    trackScreenEvent("v3_Search");
                    openTrackSearch();
                    break;
            }
        }

        @Override
        public void onConfirm() {
            super.onConfirm();
            // Passes the controller's own launchMode field, which the parameter of
            // shareCurrentSelection shadows.
            shareCurrentSelection(launchMode);
        }

        private void openTrackSearch() {
            LineShareTrackSearchFragment.startFragment(getActivity(), entityId, launchMode);
        }

        public void shareCurrentSelection(final LineSharePagerFragment.LaunchMode launchMode) {
            final ObservableList<SelectableItem> selectableItemContainer = getCurrentTabSelectableItemContainer();

            // A null or empty selection makes confirm do nothing, with no request and no dialog.
            if (selectableItemContainer == null || selectableItemContainer.isEmpty()) {
                return;
            }

            // Chat room shares send the whole selection in one request. Timeline shares use only
            // the first selected item. The two melody modes open a dialog for the first item.
            switch (launchMode) {
                case CHAT_ROOM:
                    shareListItems(selectableItemContainer, launchMode.shareType);
                    break;

                case TIMELINE_POST:
                case TIMELINE_POST_SECURE:
                    shareSingleItem(selectableItemContainer, launchMode.shareType);
                    break;

                case PROFILE_SETTING:
                    openMelodyDialog(selectableItemContainer, LineMelodyDialogFragment.Type.PROFILE_BGM);
                    break;

                case CHAT_ROOM_BGM:
                    openMelodyDialog(selectableItemContainer, LineMelodyDialogFragment.Type.CHAT_ROOM_BGM);
                    break;
            }
        }

        private void openMelodyDialog(final ObservableList<SelectableItem> selectableItemContainer, final LineMelodyDialogFragment.Type melodyType) {
            // Only the first selected item counts. A Track is used as is and a WrapTrack is
            // unwrapped. Any other item, or a track with an empty id, returns without a dialog.
            final SelectableItem item = selectableItemContainer.getList().get(0);
            final Track track = item instanceof Track ? (Track) item : item instanceof WrapTrack ? ((WrapTrack)item).track : null;
            if (track == null || TextUtils.isEmpty(track.id)) {
                return;
            }

            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Profile BGM goes straight to the melody dialog. Chat-room BGM must first pass two
            // checks, and each check that fails shows its own dialog and returns.
            if (melodyType == LineMelodyDialogFragment.Type.CHAT_ROOM_BGM) {
                // is this track purchase only
                if (track.isPurchaseOnly()) {
                    // For a purchase-only track, a choice dialog offers the default BGM. Its
                    // positive button sets the track as unsectioned BGM, and both buttons log an
                    // analytics event.
                    AlertDialogHelper.showChoiceDialog(activity, new AlertDialogHelper.OnDialogButtonClickListener() {

                        @Override
                        public boolean onClickPositive(@NonNull DialogInterface dialog) {
                            AnalysisManager.event("v3_ChatroomBGM_BGMOptionAlert", "v3_BGM");
                            LineBgmHelper.setUnSectionedBgm(activity, track, melodyType, null);
                            return false;
                        }

                        @Override
                        public boolean onClickNegative(@NonNull DialogInterface dialog) {
                            AnalysisManager.event("v3_ChatroomBGM_BGMOptionAlert", "v3_Cancel");
                            return false;
                        }
                    }, R.string.alert_button_defaultbgm, R.string.cancel, null, ResourceHelper.getString(R.string.alert_cantusecustom));
                    // prevent additional shown dialog
                    return;
                }

                // user has no active ticket
                if (!UserManager.getInstance().isAvailableActiveTicket()) {
                    // Without an active ticket, an option menu showing the track image is offered
                    // instead. Its button sets the track as unsectioned BGM.
                    new ChatBGMOptionMenuDialogFragment.Builder()
                            .setImage(ImageHelper.getImage(track))
                            .setUnSectionedBgmButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LineBgmHelper.setUnSectionedBgm(activity, track, melodyType, null);
                                }
                            })
                            .create()
                            .show(activity);
                    // prevent additional shown dialog
                    return;
                }
            }

            final String screenName;
            // The screen name comes from the current tab when that tab is an AbstractFragment.
            // Otherwise, or when the tab has no screen name, null is passed to the builder.
            final Fragment fragment = LineSharePagerModelViewController.this.getCurrentTab();
            if (fragment instanceof AbstractFragment) {
                final AnalysisManager.ScreenName s = ((AbstractFragment) fragment).getScreenName();
                screenName = s == null ? null : s.name;
            } else {
                screenName = null;
            }

            new LineMelodyDialogFragment.Builder(activity)
                    .setTrack(track)
                    .setType(melodyType)
                    .setScreenName(screenName)
                    .create()
                    .show(activity);
        }

        private void shareListItems(final ObservableList<SelectableItem> selectableItemContainer, ShareHelper.ShareType shareType) {
            // Drops a confirm that arrives while an earlier list share is still waiting for its
            // result.
            if (sharing) {
                return;
            }

            sharing = true;

            // The first item's type decides how the whole selection is read. A Track sends track
            // ids, and a Playlist sends the id of each selected playlist.
            final SelectableItem item = selectableItemContainer.getList().get(0);
            if (item instanceof Track) {
                final List<String> shareTracks = ShareHelper.generateTracks(selectableItemContainer.getListOf());
                // Builds the request from the entity id, a null second value and the collected id
                // list.
                final ShareRequest shareRequest = new ShareRequest(entityId, null, shareTracks);
                ShareHelper.requestShareForLine(mFragment, shareType, EntityType.TRACK, shareRequest, new ShareHelper.ShareLineResultListener() {

                    @Override
                    public void handleResult(boolean shareSucceed, LineShare lineShare) {
                        super.handleResult(shareSucceed, lineShare);

                        // On success the activity returns RESULT_OK with a "shared" extra set to
                        // true and then finishes.
                        if (shareSucceed) {
                            FragmentActivity activity = getActivity();
                            final Intent intent = new Intent();
                            intent.putExtra("shared", shareSucceed);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            // On a reported failure the flag is cleared so the user can retry, and
                            // the selection is emptied. The not-found and channel failure lists
                            // are then handed to AppHelper.
                            sharing = false;
                            ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                            AppHelper.handleFailedListForLineShare(mFragment, lineShare.failedByNotFoundList, lineShare.failedByChannelList);

                            // Refreshes the current tab's adapter first, when one exists, and then
                            // this pager's adapter, so the cleared checkmarks disappear
                            // everywhere.
                            AbstractTabModelViewController controller = getCurrentTabModelViewController();
                            if (controller != null) {
                                controller.notifyAdapterDataSetChanged();
                            }

                            notifyAdapterDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        super.onFailed(e);

                        // Request errors also clear the flag and the selection, but no failure
                        // lists are reported because there is no LineShare result.
                        sharing = false;

                        ModelHelper.clearSelectableItemContainer(selectableItemContainer);

                        AbstractTabModelViewController controller = getCurrentTabModelViewController();
                        if (controller != null) {
                            controller.notifyAdapterDataSetChanged();
                        }

                        notifyAdapterDataSetChanged();
                    }
                });
            } else if (item instanceof Playlist) {
                final List<String> shareIds = new ArrayList<>();
                // Each selected item is cast to Playlist and its id collected in order. For
                // example, playlists "a" and "b" give the list ["a", "b"].
                for (Iterator iterator = selectableItemContainer.getListOf().iterator(); iterator.hasNext();) {
                    final Playlist playlist = (Playlist) iterator.next();
                    shareIds.add(playlist.id);
                }

                final ShareRequest shareRequest = new ShareRequest(entityId, null, shareIds);
                ShareHelper.requestShareForLine(mFragment, shareType, EntityType.PLAYLIST, shareRequest, new ShareHelper.ShareLineResultListener() {

                    @Override
                    public void handleResult(boolean shareSucceed, LineShare lineShare) {
                        super.handleResult(shareSucceed, lineShare);

                        if (shareSucceed) {
                            FragmentActivity activity = getActivity();
                            final Intent intent = new Intent();
                            intent.putExtra("shared", shareSucceed);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            sharing = false;
                            ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                            AppHelper.handleFailedListForLineShare(mFragment, lineShare.failedByNotFoundList, lineShare.failedByChannelList);

                            AbstractTabModelViewController controller = getCurrentTabModelViewController();
                            if (controller != null) {
                                controller.notifyAdapterDataSetChanged();
                            }

                            notifyAdapterDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        super.onFailed(e);

                        sharing = false;

                        ErrorType errorType = ExceptionHelper.getErrorType(e);
                        // Only this error type shows a confirm dialog built from the exception.
                        // Every error resets the flag, the selection and both adapters.
                        if (errorType == ErrorType.CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK) {
                            AlertDialogHelper.showConfirmDialog(getActivity(), null, e, true);
                        }

                        ModelHelper.clearSelectableItemContainer(selectableItemContainer);

                        AbstractTabModelViewController controller = getCurrentTabModelViewController();
                        if (controller != null) {
                            controller.notifyAdapterDataSetChanged();
                        }

                        notifyAdapterDataSetChanged();
                    }
                });
            }
        }

        private void shareSingleItem(final ObservableList<SelectableItem> selectableItemContainer, ShareHelper.ShareType shareType) {
            // Only the first selected item is shared. A WrapTrack is unwrapped to its track, and
            // any item that is not a track or playlist does nothing.
            final SelectableItem item = selectableItemContainer.getList().get(0);
            if (item instanceof Track) {
                final Track track = (Track) item;
                shareTrackUrl(track, track.id, shareType);
            } else if (item instanceof WrapTrack) {
                final Track track = ((WrapTrack) item).track;
                shareTrackUrl(track, track.id, shareType);
            } else if (item instanceof Playlist) {
                final Playlist playlist = (Playlist) item;
                sharePlaylistUrl(playlist, playlist.id, shareType);
            }
        }

        private void shareTrackUrl(final Track track, final String id, ShareHelper.ShareType shareType) {
            FragmentActivity activity = getActivity();
            // Success is left to the base ShareAppUrlResultListener, which receives the activity,
            // the track and the share type. Only failure is extended here.
            ShareHelper.getShareAppUrl(mFragment, shareType, EntityType.TRACK, id, new ShareHelper.ShareAppUrlResultListener(activity, track, shareType) {
                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);

                    // A network IO failure keeps the selection so the same item can be retried.
                    // Any other failure clears it and reports the single id as failed.
                    boolean isIOExceptionFromNetwork = ExceptionHelper.isIOExceptionFromNetwork(e);
                    if (!isIOExceptionFromNetwork) {
                        ModelHelper.clearSelectableItemContainer(getCurrentTabSelectableItemContainer()) ;
                        List<String> failedList = new ArrayList<>();
                        failedList.add(id);
                        AppHelper.handleFailedListForLineShare(mFragment, failedList, null);
                    }

                    // Both adapters are refreshed whichever kind of failure occurred.
                    AbstractTabModelViewController controller = getCurrentTabModelViewController();
                    if (controller != null) {
                        controller.notifyAdapterDataSetChanged();
                    }

                    notifyAdapterDataSetChanged();
                }
            });
        }

        private void sharePlaylistUrl(final Playlist playlist, final String id, ShareHelper.ShareType shareType) {
            FragmentActivity activity = getActivity();
            // Mirrors shareTrackUrl for playlists, using the PLAYLIST entity type and the playlist
            // as the listener's item.
            ShareHelper.getShareAppUrl(mFragment, shareType, EntityType.PLAYLIST, id, new ShareHelper.ShareAppUrlResultListener(activity, playlist, shareType) {
                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);

                    boolean isIOExceptionFromNetwork = ExceptionHelper.isIOExceptionFromNetwork(e);
                    if (!isIOExceptionFromNetwork) {
                        // The container is looked up again here, so it is the current tab's
                        // container at the time of the failure.
                        ModelHelper.clearSelectableItemContainer(getCurrentTabSelectableItemContainer()) ;
                        List<String> failedList = new ArrayList<>();
                        failedList.add(id);
                        AppHelper.handleFailedListForLineShare(mFragment, failedList, null);

                        ErrorType errorType = ExceptionHelper.getErrorType(e);
                        // The purchase-only playlist error additionally shows a confirm dialog
                        // built from the exception, using the activity captured when the request
                        // started.
                        if (errorType == ErrorType.CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK) {
                            AlertDialogHelper.showConfirmDialog(activity, null, e, true);
                        }
                    }

                    AbstractTabModelViewController controller = getCurrentTabModelViewController();
                    if (controller != null) {
                        controller.notifyAdapterDataSetChanged();
                    }

                    notifyAdapterDataSetChanged();
                }
            });
        }
    };

    // ==============================================================================
    // Constructor
    // ------------------------------------------------------------------------------
    public LineSharePagerModelViewController() {
        super(false);
    }

    // ==============================================================================
    // Override methods of abstract parent class
    // ------------------------------------------------------------------------------
    @Override
    public void onRestoreParam(@NonNull final Bundle arguments) {
        super.onRestoreParam(arguments);

        // Each value is read only when its key is present, so a missing key keeps the previous
        // value.
        if (arguments.containsKey("launchMode")) {
            launchMode = (LineSharePagerFragment.LaunchMode) arguments.getSerializable("launchMode");
        }

        if (arguments.containsKey("id")) {
            entityId = arguments.getString("id");
        }
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);
        // Building the toolbar once the view exists triggers inflateObject with TOOLBAR.
        notifyToolbarDataSetChanged();
    }

    @Override
    public Fragment getPage(int index) {
        // Pages 0 and 1 are always tab kinds 1 and 2. Page 2 is kind 4 for the two melody modes
        // and kind 3 otherwise. For example, CHAT_ROOM at index 2 gives newInstance(3, CHAT_ROOM).
        switch (index) {
            case 0:
                return LineShareTabFragment.newInstance(1, launchMode);
            case 1:
                return LineShareTabFragment.newInstance(2, launchMode);
            case 2:
                if (launchMode == LineSharePagerFragment.LaunchMode.PROFILE_SETTING ||
                    launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
                    return LineShareTabFragment.newInstance(4, launchMode);
                } else {
                    return LineShareTabFragment.newInstance(3, launchMode);
                }

            default:
                // The valid indexes are 0 to 2, matching getPageCount's 3. Anything else is handed
                // to JavaUtils.throwException.
                JavaUtils.throwException("Unsupported page index:", index);
                return null;
        }
    }

    @Override
    protected String getPageTitle(int pageIndex) {
        // Each page's title comes from a different resource id on the launch mode: the title, the
        // label and the tab.
        switch (pageIndex) {
            case 0:
                return ResourceHelper.getString(launchMode.titleResId);
            case 1:
                return ResourceHelper.getString(launchMode.labelResId);
            case 2:
                return ResourceHelper.getString(launchMode.tabResId);
            default:
                JavaUtils.throwException("Unsupported page index:", pageIndex);
                return null;
        }
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View rootView, NullResponse object) {
        switch (inflateType) {
            case TOOLBAR:
                // Both image buttons report to clickEventController, which tells them apart by
                // view id: the left one closes the screen and the right one opens search.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralTabToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_IMAGE);
                    ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.LEFT_BUTTON, R.drawable.tool_ic_close, clickEventController);
                    ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.ic_search02_normal, clickEventController);
                }

                return toolbarLayout;
        }

        // Any inflate type other than TOOLBAR gets nothing from this controller.
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        // Every title type gets the same share title, taken from the launch mode.
        return ResourceHelper.getString(launchMode.shareTitleResId);
    }

    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View rootView) {
        super.onBindLayout(context, rootView);
        // Enters CONFIRM view mode as soon as the layout is bound, without switching tabs.
        performSwitchViewModeWithoutTab(ViewMode.CONFIRM);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    /**
     * Sends no event when the launch mode has no prefix.
     */
    private void trackScreenEvent(final String action) {
        final String eventPrefix = getEventPrefix();
        if (eventPrefix == null) {
            return;
        }

        AnalysisManager.event(eventPrefix, action);
    }

    /**
     * Maps the launch mode to an analytics category. For example, CHAT_ROOM_BGM gives
     * "v3_ChatroomBGM", so the close button logs ("v3_ChatroomBGM", "v3_Close"). Both timeline
     * modes share "v3_Timeline".
     */
    private String getEventPrefix() {
        if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM) {
            return "v3_Chatroom";
        } else if (launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST || launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE) {
            return "v3_Timeline";
        } else if (launchMode == LineSharePagerFragment.LaunchMode.PROFILE_SETTING) {
            return "v3_BGM";
        } else if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM) {
            return "v3_ChatroomBGM";
        }
        return null;
    }

    /**
     * Left empty, so no empty view is shown by this pager.
     */
    @Override
    public void showEmptyView() {

    }

    // ==============================================================================
    // Override methods of abstract parent class
    // ------------------------------------------------------------------------------
    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        // Back key handling is off, matching isSupportBackKey below.
        return null;
    }

    @Override
    public int getPageCount() {
        // Must stay in step with the cases 0 to 2 in getPage and getPageTitle.
        return 3;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public boolean shouldBottomViewAppear(ViewMode viewMode) {
        // The bottom view stays hidden in every view mode, including CONFIRM.
        return false;
    }
}
