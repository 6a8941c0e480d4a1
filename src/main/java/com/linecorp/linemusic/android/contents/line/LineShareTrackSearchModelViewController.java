/*
 * Drives a track search screen whose tap, selection and confirm behaviour depends on a launch mode
 * restored from the argument bundle, choosing tracks to share to LINE or to set as profile or chat
 * room BGM. Taps reach the inner click controller, which checks selectability per mode and then
 * either queues the track through requestSelectItem or, in timeline modes, replaces the selection
 * and confirms at once. Confirm dispatches to a melody dialog, a LINE share request or an app URL
 * share, each reading the selectable item container inherited from the base controller. The back
 * key listener cancels the pending request, hides the keyboard, clears that container and pops the
 * activity's stack.
 */
package com.linecorp.linemusic.android.contents.line;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.ChatBGMOptionMenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.LineMelodyDialogFragment;
import com.linecorp.linemusic.android.contents.search.SearchClickLog;
import com.linecorp.linemusic.android.contents.search.SearchClickLogHelper;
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
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.share.LineShare;
import com.linecorp.linemusic.android.model.share.ShareRequest;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineShareTrackSearchModelViewController extends AbstractTrackSearchModelViewController {
    /**
     * Assigned only in onRestoreParam when the bundle has "launchMode"; every mode switch below
     * reads it, so the bundle must be restored before any click, confirm or confirm-text query.
     */
    private LineSharePagerFragment.LaunchMode launchMode;

    /**
     * Read from the bundle key "id" and sent as the first argument of the ShareRequest built in
     * shareToLine.
     */
    private String entityId;

    /**
     * Also invoked directly by the right search button in onTrackClick, so both paths leave the
     * screen the same way.
     */
    private final BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            // The pending request is cancelled and the selection emptied before the stack is
            // popped. No chosen tracks stay in the container once the screen is gone. The listener
            // always returns true.
            cancelLastRequest();
            hideKeyboard();
            ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());

            final FragmentActivity activity = getActivity();
            // The hosting activity must implement Stackable.StackableAccessible; any other
            // activity makes this cast throw ClassCastException.
            AppHelper.popStack((Stackable.StackableAccessible) activity, false);
            return true;
        }
    };

    /**
     * The base click controller calls checkSelectable before a selection, onOtherwiseClick for
     * taps and onConfirm for the confirm button; all three route into the mode-specific methods
     * below.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        // Blocks a second LINE share while one is in flight. It is reset in onFailed and after a
        // handled result that was not requested.
        private boolean isSharing = false;

        @Override
        public boolean checkSelectable(final BaseModel data) {
            return isTrackSelectable((Track) data);
        }

        @Override
        public void onOtherwiseClick(final View view, final int id, final int position, final BaseModel data, final boolean isAbuse) {
            onTrackClick(view, id, position, (Track) data, isAbuse);
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return mTrackAdapterItem;
        }

        // Has side effects as well as answering. In PROFILE_SETTING and CHAT_ROOM_BGM, a track not
        // already in the container clears it first, so at most one track stays chosen. In
        // CHAT_ROOM, with 5 items selected, a sixth new track shows the limit alert and returns
        // false, while tapping one of the 5 returns true. Deleted tracks are rejected in every
        // mode.
        protected boolean isTrackSelectable(final Track track) {
            if (track.isDeleted()) {
                return false;
            }

            ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();
            switch (launchMode) {
                case PROFILE_SETTING:
                case CHAT_ROOM_BGM:
                    if (!selectableItemContainer.contains(track)) {
                        ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                    }
                    return true;

                case CHAT_ROOM: {
                    final int size = selectableItemContainer.size();
                    final int maxCount = 5;
                    if (size >= maxCount) {
                        final boolean alreadyContained = selectableItemContainer.contains(track);
                        if (!alreadyContained) {
                            String message = ResourceHelper.getString(R.string.alert_message_line_share_max_selection);
                            // Fills the limit 5 into the resource string; Locale.US keeps the
                            // digits the same whatever the device locale.
                            message = MessageUtils.format(Locale.US, message, maxCount);

                            final AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(getActivity()).
                                    setType(3).
                                    setTitle(R.string.alert_title_share_line_max_track).
                                    setMessage(message).
                                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).
                                    create();
                            // create() is null-checked before show, so no alert appears when the
                            // builder yields none, yet the track is still rejected.
                            if (dialog != null) {
                                dialog.show(getActivity());
                            }
                            return false;
                        }
                    }
                    break;
                }

                case TIMELINE_POST:
                case TIMELINE_POST_SECURE:
                    break;

                default:
                    break;
            }

            return true;
        }

        @Override
        public void onConfirm() {
            super.onConfirm();
            handleConfirm(launchMode);
        }

        // The right search button acts as a back press; any other id is treated as a tap on a
        // track row.
        protected void onTrackClick(final View view, final int id, final int position, final Track track, final boolean isAbuse) {
            switch (id) {
                case R.id.search_right_btn: {
                    // The right search button leaves the screen only when the tap is not a repeat.
                    if (!isAbuse) {
                        backKeyListener.OnBackKeyEvent();
                    }
                    break;
                }
                default:
                    // A click log with the keyword, position and track id is sent only for tracks
                    // that pass the selectability check.
                    if (isTrackSelectable(track)) {
                        SearchClickLogHelper.getInstance().sendLog(
                                getKeyword(), SearchClickLog.CategoryType.SONG, position, track.id);
                        switch (launchMode) {
                            case TIMELINE_POST:
                            case TIMELINE_POST_SECURE:
                                // Timeline modes treat a tap as an immediate share of that one
                                // track. A repeated tap does nothing, which
                                // avoids a duplicate share.
                                if (isAbuse) {
                                    return;
                                }
                                // The container's own list is cleared and refilled, so it holds
                                // exactly this one track when handleConfirm runs, and shareAppUrl
                                // reads it at index 0.
                                final List<SelectableItem> oldSelectedTrackList = getSelectableItemContainer().getList();
                                if (!oldSelectedTrackList.isEmpty()) {
                                    oldSelectedTrackList.clear();
                                }
                                final List<SelectableItem> selectedTrackList = oldSelectedTrackList;
                                selectedTrackList.add(track);
                                handleConfirm(launchMode);
                                break;

                            case PROFILE_SETTING:
                            case CHAT_ROOM:
                            case CHAT_ROOM_BGM:
                                // These modes only toggle the selection here; sharing or BGM
                                // setting waits for the confirm button.
                                requestSelectItem(position, track);
                                break;

                            default:
                                break;
                        }
                    }
                    break;
            }
        }

        // Returns early on an empty container. Because of that, the get(0) calls in shareAppUrl
        // and showMelodyDialog always find an element when reached through here.
        private void handleConfirm(final LineSharePagerFragment.LaunchMode launchMode) {
            final ObservableList<SelectableItem> selectableItemContainer = LineShareTrackSearchModelViewController.this.getSelectableItemContainer();
            if (selectableItemContainer.isEmpty()) {
                return;
            }
            switch (launchMode) {
                case PROFILE_SETTING:
                    AnalysisManager.event("v3_BGM_Seach", "v3_Done");
                    showMelodyDialog(selectableItemContainer, LineMelodyDialogFragment.Type.PROFILE_BGM);
                    break;

                case CHAT_ROOM_BGM:
                    AnalysisManager.event("v3_ChatroomBGM_Search", "v3_Done");
                    showMelodyDialog(selectableItemContainer, LineMelodyDialogFragment.Type.CHAT_ROOM_BGM);
                    break;

                case CHAT_ROOM:
                    AnalysisManager.event("v3_Chatroom_Search", "v3_Share");
                    // Each launch mode carries its own share type, so CHAT_ROOM and the two
                    // timeline modes can differ.
                    ShareHelper.ShareType shareType = launchMode.shareType;
                    shareToLine(shareType);
                    break;

                case TIMELINE_POST:
                case TIMELINE_POST_SECURE:
                    AnalysisManager.event("v3_Timeline_Search", "v3_Share");
                    shareType = launchMode.shareType;
                    shareAppUrl(shareType);
                    break;

                default:
                    break;
            }
        }

        // Converts every selected item to an id string with ShareHelper.generateTracks and sends
        // them with entityId. The flag is set before the asynchronous request, so confirms
        // arriving meanwhile return at once.
        private void shareToLine(final ShareHelper.ShareType shareType) {
            if (isSharing) {
                return;
            }
            isSharing = true;
            final ObservableList<SelectableItem> container = getSelectableItemContainer();
            final List<String> list = ShareHelper.generateTracks(container.getListOf());
            final ShareRequest request = new ShareRequest(entityId, null, list);
            ShareHelper.requestShareForLine(mFragment, shareType, EntityType.TRACK, request, new ShareHelper.ShareLineResultListener() {
                        @Override
                        public void handleResult(boolean requested, final LineShare share) {
                            super.handleResult(requested, share);

                            // When requested is true, the activity returns RESULT_OK with extra
                            // "shared" set to true and finishes; isSharing stays true because the
                            // screen is closing.
                            if (requested) {
                                FragmentActivity activity = getActivity();
                                Intent intent = new Intent();
                                intent.putExtra("shared", requested);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else {
                                // When requested is false, the selection is dropped, the not-found
                                // and channel failure lists from the result are reported, and
                                // sharing is allowed again.
                                ModelHelper.clearSelectableItemContainer(container);
                                AppHelper.handleFailedListForLineShare(LineShareTrackSearchModelViewController.this, share.failedByNotFoundList, share.failedByChannelList);
                                isSharing = false;
                            }

                        }

                        @Override
                        public void onFailed(final Throwable cause) {
                            super.onFailed(cause);
                            isSharing = false;
                            ModelHelper.clearSelectableItemContainer(container);
                            // After a failure the adapter is refreshed so rows stop showing the
                            // cleared selection.
                            notifyAdapterDataSetChanged();
                        }
            });
        }

        // Shares only the first selected track, cast straight to Track. The timeline flow in
        // onTrackClick always adds a Track there.
        private void shareAppUrl(final ShareHelper.ShareType shareType) {
            final ObservableList<SelectableItem> container = getSelectableItemContainer();
            final Track track = (Track) container.getListOf().get(0);
            final String trackId = track.id;
            final FragmentActivity activity = getActivity();
            ShareHelper.getShareAppUrl(mFragment, shareType, EntityType.TRACK, trackId, new ShareHelper.ShareAppUrlResultListener(activity, track, shareType) {
                @Override
                public void onFailed(Throwable cause) {
                    super.onFailed(cause);
                    // Without a recognised error type nothing beyond the superclass handling
                    // happens.
                    ErrorType type = ExceptionHelper.getErrorType(cause);
                    if (type == null) {
                        return;
                    }
                    switch (type) {
                        // Only these three error types clear the selection and report the track id
                        // as a single-item failure list with no channel list. Other types get only
                        // the superclass handling.
                        case TRACK_NOT_FOUND:
                        case TRACK_NOT_PLAYABLE:
                        case PLAYLIST_NOT_FOUND:
                            ModelHelper.clearSelectableItemContainer(container);
                            final List<String> failedIdList = new ArrayList<String>();
                            failedIdList.add(trackId);
                            AppHelper.handleFailedListForLineShare(
                                    LineShareTrackSearchModelViewController.this, failedIdList, null);
                            break;
                    }
                }
            });
        }

        // Takes the first selected item and unwraps a WrapTrack to its inner track. A null track,
        // an empty id or a detached activity ends the method without showing anything.
        private void showMelodyDialog(final ObservableList<SelectableItem> selectableItemContainer, final LineMelodyDialogFragment.Type type) {
            final List<SelectableItem> refTrackList = selectableItemContainer.getList();
            final SelectableItem selectableItem = refTrackList.get(0);
            Track track = null;
            if (selectableItem instanceof Track) {
                track = (Track) selectableItem;
            } else if (selectableItem instanceof WrapTrack) {
                WrapTrack wrapTrackModel = (WrapTrack) selectableItem;
                track = wrapTrackModel.track;
            }

            if (track == null
                    || TextUtils.isEmpty(track.id)) {
                return;
            }

            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Only chat room BGM has these gates. A purchase-only track gets a choice dialog
            // offering the default unsectioned BGM. Without an active ticket, an option menu
            // offers the same thing. Otherwise, and always for profile BGM, the melody dialog
            // below is shown.
            if (type == LineMelodyDialogFragment.Type.CHAT_ROOM_BGM) {
                final Track finalTrack = track;

                if (track.isPurchaseOnly()) {
                    AlertDialogHelper.showChoiceDialog(activity, new AlertDialogHelper.OnDialogButtonClickListener() {
                        @Override
                        public boolean onClickPositive(@NonNull DialogInterface dialog) {
                            AnalysisManager.event("v3_ChatroomBGM_BGMOptionAlert", "v3_BGM");
                            LineBgmHelper.setUnSectionedBgm(activity, finalTrack, type, null);
                            return false;
                        }

                        @Override
                        public boolean onClickNegative(@NonNull DialogInterface dialog) {
                            AnalysisManager.event("v3_ChatroomBGM_BGMOptionAlert", "v3_Cancel");
                            return false;
                        }
                    }, R.string.alert_button_defaultbgm, R.string.cancel, null, ResourceHelper.getString(R.string.alert_cantusecustom));
                    return;

                } else if (!UserManager.getInstance().isAvailableActiveTicket()) {
                    new ChatBGMOptionMenuDialogFragment.Builder().
                            setImage(ImageHelper.getImage(track)).
                            setUnSectionedBgmButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LineBgmHelper.setUnSectionedBgm(activity, finalTrack, type, null);
                                }
                            }).
                            create().
                            show(activity);
                    return;
                }
            }

            // Stays null when the fragment reports no screen name; the builder then receives null.
            String screenName = null;
            final AnalysisManager.ScreenName screen = mFragment.getScreenName();
            if (screen != null) {
                screenName = screen.name;
            }
            new LineMelodyDialogFragment.Builder(activity).
                setTrack(track).setType(type).setScreenName(screenName).create().show(activity);
        }
    };

    public LineShareTrackSearchModelViewController(@NonNull final AbstractFragment fragment) {
    }

    @Override
    public void onRestoreParam(@NonNull final Bundle bundle) {
        super.onRestoreParam(bundle);
        // The containsKey guards keep earlier values when a key is absent, rather than overwriting
        // them with null.
        if (bundle.containsKey("launchMode")) {
            launchMode = (LineSharePagerFragment.LaunchMode) bundle.getSerializable("launchMode");
        }
        if (bundle.containsKey("id")) {
            entityId = bundle.getString("id");
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void onViewCreated(final Context context, final View view, final Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);
        // The keyboard opens as soon as the view exists; the back key listener hides it again.
        showKeyboard();
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        // No list metadata is supplied for this search list.
        return null;
    }

    @Override
    protected RecyclerViewAdapter.AdapterItem getEmptyAdapterItem() {
        // No adapter item is supplied for the empty state.
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        // Always true, so the back key reaches backKeyListener instead of default handling.
        return true;
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    /**
     * Timeline modes share on the first tap, so they get no confirm mode. Every other mode,
     * including a null launchMode, reports confirm support.
     */
    @Override
    protected boolean isSupportConfirmMode() {
        final boolean isSupported = launchMode != LineSharePagerFragment.LaunchMode.TIMELINE_POST
                && launchMode != LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE;
        return isSupported;
    }

    /**
     * Example: PROFILE_SETTING gives the done label whatever the count. CHAT_ROOM with count 0
     * gives the plain share label, and with count 3 the share label combined with 3 through
     * getTextAndCount.
     */
    @Override
    protected String getConfirmText(final int count) {
        final String text;
        switch (launchMode) {
            case PROFILE_SETTING:
            case CHAT_ROOM_BGM:
                text = ResourceHelper.getString(R.string.button_done);
                break;

            default:
                if (count <= 0) {
                    text = ResourceHelper.getString(R.string.share);
                } else {
                    text = ResourceHelper.getTextAndCount(R.string.share, count);
                }
                break;
        }
        return text;
    }

    /**
     * Returns row view type 5 for the two timeline modes and 3 for all other modes.
     */
    @Override
    protected int getTrackAdapterItemViewType() {
        final boolean isAutoSelectSingleTrack = launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST
                || launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE;
        return isAutoSelectSingleTrack ? 5 : 3;
    }
}
