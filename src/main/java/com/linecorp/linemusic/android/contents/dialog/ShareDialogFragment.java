/*
 * Shows a share sheet whose buttons send a track list, album, topic or playlist to LINE chat, LINE
 * timeline, Facebook, Twitter or Instagram. A Builder fills one ShareParameter, which the fragment
 * keeps and saves in its state bundle. The host activity captured on attach is kept in a field so
 * that work started after the sheet is dismissed still has an activity for opening screens or
 * dialogs. A click controller routes each button to a share method. That method logs an analytics
 * event, may ask the user to accept a track-count limit and notifies the optional confirm
 * listener; it then either opens a LINE screen or fetches a share link from the server before
 * handing off to SocialManager. The LINE, Facebook and Twitter paths set the activity field to
 * null once their hand-off or failure handling has run, as does an Instagram link failure, so the
 * field must be read before that point.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.share.InstagramShareProcessor;
import com.linecorp.linemusic.android.contents.share.LineChatPagerFragment;
import com.linecorp.linemusic.android.contents.share.LineMessageWriteFragmentActivity;
import com.linecorp.linemusic.android.contents.view.dialog.ShareDialogLayout;
import com.linecorp.linemusic.android.framework.SocialManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ShareHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.ShareAppUrl;
import com.linecorp.linemusic.android.model.share.ShareModelType;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.model.share.SocialParam;
import com.linecorp.linemusic.android.model.topic.Topic;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.ImageUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareDialogFragment extends AbstractDialogFragment {
    /**
     * Share content, set only by Builder.create or restored from the saved bundle in onCreate;
     * every share method reads its analytics fields first.
     */
    private ShareParameter shareParameter;
    /**
     * Host activity cast in onAttach; later share callbacks use this copy rather than getActivity
     * because the share work continues after dismiss() closes the sheet.
     */
    private FragmentActivity activity;

    /**
     * Shared SocialManager instance used to post to Facebook and Twitter.
     */
    private SocialManager socialManager = SocialManager.getInstance();
    /**
     * Optional callback fired once the user commits to a share, before the target screen opens;
     * when null, nobody is told.
     */
    private OnItemConfirmListener itemConfirmListener;
    /**
     * Delay handed to the main-thread handler before a LINE screen opens on the direct path; the
     * alert paths and the Facebook, Twitter and Instagram paths do not use it.
     */
    private long confirmDelay = 0;

    public interface OnItemConfirmListener {
        void onItemConfirmed();
    }

    /**
     * Builds the sheet as cancelable and untitled in the music dialog theme, and collects the
     * share content into one ShareParameter that create() hands to the new fragment.
     */
    public static final class Builder extends AbstractDialogFragment.Builder<ShareDialogFragment> {
        final ShareParameter shareParameter;

        public Builder(FragmentActivity activity) {
            super(activity);
            setCancelable(true, true);
            setStyle(STYLE_NO_TITLE, R.style.MusicDialogTheme);
            shareParameter = new ShareParameter();
        }

        @NonNull
        @Override
        protected ShareDialogFragment instantiate() {
            return new ShareDialogFragment();
        }

        public Builder setType(ShareModelType type) {
            shareParameter.type = type;
            return this;
        }

        /**
         * Replaces the track list with exactly this one track.
         */
        public Builder setTrack(Track track) {
            shareParameter.trackList.clear();
            shareParameter.trackList.add(track);
            return this;
        }

        /**
         * A non-null list is appended to whatever is already there rather than replacing it, while
         * null empties the list: setTrack(a) then setTrackList([b, c]) leaves [a, b, c].
         */
        public Builder setTrackList(List<Track> trackList) {
            if (trackList == null) {
                shareParameter.trackList.clear();
            } else {
                shareParameter.trackList.addAll(trackList);
            }

            return this;
        }

        public Builder setAlbum(Album album) {
            shareParameter.album = album;
            return this;
        }

        public Builder setTopic(Topic topic) {
            shareParameter.topic = topic;
            return this;
        }

        /**
         * Stores the copy returned by copyPlaylistForShare rather than the caller's playlist; null
         * clears the field.
         */
        public Builder setPlaylist(Playlist playlist) {
            shareParameter.playlist = playlist == null ? null : playlist.copyPlaylistForShare();
            return this;
        }

        public Builder setAnalysisInfo(AnalysisManager.ScreenName screenName, String category, String label) {
            shareParameter.screenName = screenName;
            shareParameter.analysisCategory = category;
            shareParameter.analysisLabel = label;
            return this;
        }

        public Builder setFromPlayer(boolean isFromPlayer) {
            shareParameter.fromPlayer = isFromPlayer;
            return this;
        }

        @NonNull
        @Override
        public ShareDialogFragment create() {
            // The base builder may return null, in which case no parameter is attached and null is
            // passed back.
            ShareDialogFragment fragment = super.create();
            if (fragment == null) {
                return null;
            }

            // The fragment holds this builder's ShareParameter object itself, so setters called on
            // the builder afterwards change the fragment's content too.
            fragment.shareParameter = shareParameter;

            return fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, the parameter saved under the same key in onSaveInstanceState replaces
        // the field; a missing or wrong-typed value leaves it as it was, which is null for a
        // fragment the system rebuilt.
        if (savedInstanceState != null) {
            Serializable dialogParam = savedInstanceState.getSerializable("dialogparameter");
            if (dialogParam instanceof ShareParameter) {
                shareParameter = (ShareParameter)dialogParam;
            }
        }
    }

    /**
     * Registers the listener with no delay before the LINE screen opens.
     */
    public void setOnItemConfirmListener(OnItemConfirmListener l) {
        setOnItemConfirmListener(l, 0);
    }

    public void setOnItemConfirmListener(OnItemConfirmListener l, long confirmDelay) {
        itemConfirmListener = l;
        this.confirmDelay = confirmDelay;
    }

    /**
     * Each share tap calls this at most once: directly when within the limit, or from the alert's
     * OK button when over it.
     */
    private void notifyItemConfirmed() {
        if (itemConfirmListener == null) {
            return;
        }

        itemConfirmListener.onItemConfirmed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is a FragmentActivity; a plain Activity would throw
        // ClassCastException here.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public View generateView() {
        // The button layout is built in code and every button is wired to clickController.
        ShareDialogLayout layout = new ShareDialogLayout(getActivity());
        layout.applyOnClickListener(clickController);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreate reads, so the share content survives recreation.
        outState.putSerializable("dialogparameter", shareParameter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Click controller typed for Null items; onOtherwiseClick casts the item to Null and forwards
     * it to the base handling and then the share switch.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int resId, int position, BaseModel item, boolean isAbuse) {
            dispatchOtherwiseClick(view, resId, position, (Null) item, isAbuse);
        }

        protected void dispatchOtherwiseClick(View view, int resId, int position, Null all, boolean isAbuse) {
            super.onOtherwiseClick(view, resId, position, all, isAbuse);

            // Only a first tap starts a share; repeated taps stop after the base handling.
            if (isAbuse) {
                return;
            }

            // Each case runs a whole share flow; ids not listed here get only the base handling.
            switch (resId) {
                case R.id.share_line_time_line_button:
                    shareLineTimeline();
                    break;
                case R.id.share_line_chat_button:
                    shareLineChat();
                    break;
                case R.id.share_facebook_button:
                    shareFacebook();
                    break;
                case R.id.share_twitter_button:
                    shareTwitter();
                    break;
                case R.id.share_instagram_button:
                    shareInstagram();
                    break;
            }
        }
    };

    private void shareLineChat() {
        // The analytics event fires before any check, so a tap is counted even when nothing ends
        // up shared.
        AnalysisManager.event(shareParameter.analysisCategory, "v3_LINEChatroom", shareParameter.analysisLabel);
        // dismiss() runs before the activity check, so the sheet closes even when the activity is
        // gone and nothing else happens.
        dismiss();
        if (activity == null) {
            return;
        }

        // LINE chat takes at most five tracks. Example: seven tracks of type TRACK exceed five, so
        // an alert with the limit formatted into it is shown; only its OK button notifies the
        // listener, calls removeTrack(5) and opens the chat picker, and cancel drops the share.
        if (shareParameter.type == ShareModelType.TRACK && shareParameter.trackList.size() > 5) {
            String alertMessage = ResourceHelper.getString(R.string.alert_message_share_line_max_track);
            alertMessage = MessageUtils.format(Locale.US, alertMessage, 5);

            showAlertDialog(R.string.alert_title_share_line_max_track, alertMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyItemConfirmed();
                    shareParameter.removeTrack(5);
                    LineChatPagerFragment.startFragment(activity, shareParameter, LineMessageType.TIME_LINE);
                    activity = null;
                }
            });

            return;
        }

        // Within the limit the listener is told at once, while the chat screen opens confirmDelay
        // later.
        notifyItemConfirmed();

        // The runnable reads the activity field when it fires, not now, and clears it afterwards.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                LineChatPagerFragment.startFragment(activity, shareParameter, LineMessageType.TIME_LINE);
                activity = null;
            }
        }, new ActivityResponsable(activity), confirmDelay);
    }

    /**
     * Same shape as shareLineChat, but the timeline accepts only one track and opens the
     * message-writing activity for a result instead of the chat picker.
     */
    private void shareLineTimeline() {
        AnalysisManager.event(shareParameter.analysisCategory, "v3_LINETimeline", shareParameter.analysisLabel);
        dismiss();
        if (activity == null) {
            return;
        }

        // Example: two tracks exceed one, so the alert is shown and OK calls removeTrack(1) before
        // the writer opens; this alert message is used as fetched, with no count formatted into
        // it.
        if (shareParameter.type == ShareModelType.TRACK && shareParameter.trackList.size() > 1) {
            final String alertMessage = ResourceHelper.getString(R.string.alert_message_share_timeline_max_track);

            showAlertDialog(R.string.alert_title_share_timeline_max_track, alertMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyItemConfirmed();
                    shareParameter.removeTrack(1);
                    LineMessageWriteFragmentActivity.startActivityForResult(activity, shareParameter, LineMessageType.TIME_LINE);
                    activity = null;
                }
            });
            return;
        }

        notifyItemConfirmed();

        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                LineMessageWriteFragmentActivity.startActivityForResult(activity, shareParameter, LineMessageType.TIME_LINE);
                activity = null;
            }
        }, new ActivityResponsable(activity), confirmDelay);
    }

    /**
     * Facebook outcomes are ignored except a missing app, which is reported on the stored
     * activity.
     */
    private final SocialManager.SocialShareListener facebookShareListener = new SocialManager.SocialShareListener() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onFailed(SocialManager.SocialFailType type, Throwable t) {
            if (type == SocialManager.SocialFailType.NEED_TO_APP_INSTALL) {
                AlertDialogHelper.showDialog(activity, R.string.alert_facebook_install);
            }
        }
    };

    /**
     * Unlike the LINE paths, a null type or activity returns before dismiss(), leaving the sheet
     * open after the analytics event.
     */
    private void shareFacebook() {
        AnalysisManager.event(shareParameter.analysisCategory, "v3_Facebook", shareParameter.analysisLabel);
        final ShareModelType type = shareParameter.type;
        if (type == null || activity == null) {
            return;
        }

        dismiss();

        // More than one track needs the alert; on OK the listener is told, removeTrack(1) runs,
        // and the Facebook share starts with the type captured above.
        if (type == ShareModelType.TRACK && shareParameter.trackList.size() > 1) {
            final String warningMessage = ResourceHelper.getString(R.string.alert_message_share_facebook_max_track);

            showAlertDialog(R.string.alert_title_share_facebook_max_track, MessageUtils.format(Locale.US, warningMessage, 5), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyItemConfirmed();
                    // 1하나만 남기고 지우도록 조치
                    shareParameter.removeTrack(1);

                    startFacebookShare(type);
                }
            });
            return;
        }

        notifyItemConfirmed();

        startFacebookShare(type);
    }

    /**
     * Builds the Facebook data from the parameter, publishes it on the activity's data descriptor,
     * asks the server for a share link for the first entity id, and posts once that link is known.
     * A null info ends the flow silently and leaves the activity field set.
     */
    private void startFacebookShare(ShareModelType type) {
        final ShareModelType.FacebookInfo facebookInfo = type.buildFacebookInfo(shareParameter);
        if (facebookInfo == null) {
            return;
        }

        AppHelper.setDataOnFragmentDataDescriptor(activity, R.id.fragment_datadescriptor_facebook_info, facebookInfo);

        final EntityType entityType = facebookInfo.shareEntityType;
        // Only the first id is used for the link request and for failure reporting; an empty id
        // list would throw here.
        final String entityId = facebookInfo.entityIdList.get(0);

        // Results arrive later through this callback; success and failure both end by clearing the
        // activity field.
        ShareHelper.getShareAppUrl(this, facebookInfo.targetType, entityType, entityId, new ShareHelper.OnResult() {
            @Override
            public void onSuccess(Object apiResponse, int reqId) {
                handleAppUrl((ShareAppUrl) apiResponse, reqId);
            }

            public void handleAppUrl(ShareAppUrl appUrl, int reqId) {
                // AppUrl 서버요청 처리완료
                facebookInfo.param.link = appUrl.appUrl;

                // The server link has just replaced the one in the Facebook param, so
                // SocialManager posts with it, and the share is then logged for the same entity.
                socialManager.shareFacebook(activity, facebookShareListener, facebookInfo.param);
                ShareHelper.logShareExternal(ShareHelper.ShareType.FACEBOOK, entityType, entityId);

                activity = null;
            }

            @Override
            public void onFailed(Throwable t) {
                // Copied before any branch clears the field, so the queued runnable and the dialog
                // still receive the activity.
                FragmentActivity tempActivity = activity;
                ErrorType errorType = ExceptionHelper.getErrorType(t);
                // An error that maps to no ErrorType is dropped with nothing shown.
                if (errorType == null) {
                    activity = null;
                    return;
                }

                switch (errorType) {
                    case TRACK_NOT_FOUND:
                    case TRACK_NOT_PLAYABLE:
                    case PLAYLIST_NOT_FOUND:
                        // A missing or unplayable track or a missing playlist is handed to a
                        // queued fragment runnable, which reports the single failed id through the
                        // LINE-share failure helper.
                        AppHelper.enqueueDispatchRunnable(tempActivity, 0, new FragmentDispatcherRunnable() {
                            @Override
                            public void onExecute(@NonNull Fragment fragment) {
                                List<String> idList = new ArrayList<String>();
                                idList.add(entityId);

                                AppHelper.handleFailedListForLineShare(fragment, idList, null);
                            }
                        });
                        break;
                    // A playlist holding purchase-only tracks gets the error shown in a confirm
                    // dialog; other error types only clear the field.
                    case CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK:
                        AlertDialogHelper.showConfirmDialog(tempActivity, null, t, true);
                        break;
                }

                activity = null;
            }
        });
    }

    /**
     * Instagram skips dismiss() and the track limit, so the sheet stays open while the link and
     * images load.
     */
    private void shareInstagram() {
        AnalysisManager.event(shareParameter.analysisCategory, "v3_Instagram", shareParameter.analysisLabel);
        final ShareModelType type = shareParameter.type;
        if (type == null || activity == null) {
            return;
        }

        notifyItemConfirmed();

        startInstagramShare(type);
    }

    /**
     * Same link request and failure handling as Facebook, but success also records the background
     * URL and moves on to downloading images instead of posting, and leaves the activity field
     * set.
     */
    private void startInstagramShare(final ShareModelType type) {
        final ShareModelType.InstagramInfo instagramInfo = type.buildInstagramInfo(shareParameter);
        if (instagramInfo == null) {
            return;
        }

        AppHelper.setDataOnFragmentDataDescriptor(activity, R.id.fragment_datadescriptor_instagram_info, instagramInfo);

        final EntityType entityType = instagramInfo.shareEntityType;
        final String entityId = instagramInfo.entityIdList.get(0);

        ShareHelper.getShareAppUrl(this, instagramInfo.targetType, entityType, entityId, new ShareHelper.OnResult() {
            @Override
            public void onSuccess(Object apiResponse, int reqId) {
                handleAppUrl((ShareAppUrl) apiResponse, reqId);
            }

            // Link and background address both come from the same server reply; the background
            // address drives uploadInstagramImage.
            public void handleAppUrl(ShareAppUrl appUrl, int reqId) {
                instagramInfo.param.link = appUrl.appUrl;
                instagramInfo.param.bgUrl = appUrl.backgroundUrl;
                uploadInstagramImage(instagramInfo);
            }

            @Override
            public void onFailed(Throwable t) {
                FragmentActivity tempActivity = activity;
                ErrorType errorType = ExceptionHelper.getErrorType(t);
                if (errorType == null) {
                    activity = null;
                    return;
                }

                switch (errorType) {
                    case TRACK_NOT_FOUND:
                    case TRACK_NOT_PLAYABLE:
                    case PLAYLIST_NOT_FOUND:
                        AppHelper.enqueueDispatchRunnable(tempActivity, 0, new FragmentDispatcherRunnable() {
                            @Override
                            public void onExecute(@NonNull Fragment fragment) {
                                List<String> idList = new ArrayList<String>();
                                idList.add(entityId);

                                AppHelper.handleFailedListForLineShare(fragment, idList, null);
                            }
                        });
                        break;
                    case CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK:
                        AlertDialogHelper.showConfirmDialog(tempActivity, null, t, true);
                        break;
                }

                activity = null;
            }
        });
    }

    private void uploadInstagramImage(final ShareModelType.InstagramInfo instagramInfo) {
        // Background image address: the server's bgUrl followed by a square postfix sized 1440.
        final String imageUrl = instagramInfo.param.bgUrl + ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SQUARE, 1440);
        ImageHelper.downloadImage(imageUrl, new OnProduce() {
            @Override
            public void onSuccess(@Nullable Object data) {
                // A downloaded file is turned into a Uri on a worker thread before the share image
                // is fetched; a failed download skips that step and fetches the share image with a
                // null Uri.
                handleImageFile((File) data);
            }

            public void handleImageFile(@Nullable File file) {
                dispatchShareUri(file, new InstagramShareProcessor.Callback() {
                    @Override
                    public void onFinish(Uri uri) {
                        loadShareImage(uri, instagramInfo.param);
                    }
                });
            }

            @Override
            public void onFail(@NonNull Throwable t) {
                loadShareImage(null, instagramInfo.param);
            }

            @Override
            public void onTry() {
            }

            @Override
            public void onFinally() {
            }
        });
    }

    /**
     * Downloads the param image in its 1440 variant and, once it arrives, decodes the file with a
     * bound of 1440; a failed download does nothing.
     */
    private void loadShareImage(final Uri uri, SocialParam param) {
        final String imageUrl = param.image.getObsUrl(1440);
        ImageHelper.downloadImage(imageUrl, new OnProduce() {
            @Override
            public void onSuccess(@Nullable Object data) {
                decodeShareImage((File) data);
            }

            public void decodeShareImage(@Nullable File file) {
                ImageUtils.decodeFile(file, 1440);
            }

            @Override
            public void onTry() {
            }

            @Override
            public void onFail(@NonNull Throwable t) {
            }

            @Override
            public void onFinally() {
            }
        });
    }

    /**
     * Runs on the serial work executor and calls back only with a non-null Uri, so when no Uri is
     * produced the share-image step never starts.
     */
    private void dispatchShareUri(final File file, final InstagramShareProcessor.Callback callback) {
        WorkThreadExecutor.dispatchRunnableOnSerialExecutorIfNeeded(new Runnable() {
            @Override
            public void run() {
                Uri resultUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    resultUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
                } else {
                    resultUri = Uri.fromFile(file);
                }
                if (resultUri != null) {
                    callback.onFinish(resultUri);
                }
            }
        }, new FragmentResponsable(ShareDialogFragment.this));
    }

    /**
     * Twitter outcomes are ignored except a missing app, which is reported with the Twitter
     * install message.
     */
    private final SocialManager.SocialShareListener twitterShareListener = new SocialManager.SocialShareListener() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onFailed(SocialManager.SocialFailType type, Throwable t) {
            if (type == SocialManager.SocialFailType.NEED_TO_APP_INSTALL) {
                AlertDialogHelper.showDialog(activity, R.string.alert_twitter_install);
            }
        }
    };

    /**
     * Mirrors shareFacebook: it returns before dismiss() on a null type or activity, puts a
     * one-track limit behind an alert, and then calls startTwitterShare.
     */
    private void shareTwitter() {
        AnalysisManager.event(shareParameter.analysisCategory, "v3_Twitter", shareParameter.analysisLabel);
        final ShareModelType type = shareParameter.type;
        if (type == null || activity == null) {
            return;
        }

        dismiss();

        if (type == ShareModelType.TRACK && shareParameter.trackList.size() > 1) {
            final String warningMessage = ResourceHelper.getString(R.string.alert_message_share_twitter_max_track);

            showAlertDialog(R.string.alert_title_share_twitter_max_track, MessageUtils.format(Locale.US, warningMessage, 5), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyItemConfirmed();
                    // 1하나만 남기고 지우도록 조치
                    shareParameter.removeTrack(1);

                    startTwitterShare(type);
                }
            });

            return;
        }

        notifyItemConfirmed();

        startTwitterShare(type);
    }

    /**
     * Unlike Facebook and Instagram, TwitterInfo carries a single entityId, which is used for the
     * link request, the log entry and failure reporting.
     */
    private void startTwitterShare(ShareModelType type) {
        final ShareModelType.TwitterInfo twitterInfo = type.buildTwitterInfo(shareParameter);
        // A null info ends the flow silently and leaves the activity field set.
        if (twitterInfo == null) {
            return;
        }

        AppHelper.setDataOnFragmentDataDescriptor(activity, R.id.fragment_datadescriptor_twitter_info, twitterInfo);

        final String entityId = twitterInfo.entityId;
        ShareHelper.getShareAppUrl(this, twitterInfo.targetType, twitterInfo.shareEntityType, entityId, new ShareHelper.OnResult() {
            @Override
            public void onSuccess(Object apiResponse, int reqId) {
                handleAppUrl((ShareAppUrl) apiResponse, reqId);
            }

            public void handleAppUrl(ShareAppUrl appUrl, int reqId) {
                twitterInfo.param.link = appUrl.appUrl;

                // The text is built only after param.link has been set from the server reply.
                String text = twitterInfo.buildTwitterText();

                socialManager.shareTwitter(activity, twitterShareListener, text);
                ShareHelper.logShareExternal(ShareHelper.ShareType.TWITTER, twitterInfo.shareEntityType, twitterInfo.entityId);

                activity = null;
            }

            @Override
            public void onFailed(Throwable t) {
                FragmentActivity tempActivity = activity;
                ErrorType errorType = ExceptionHelper.getErrorType(t);
                if (errorType == null) {
                    activity = null;
                    return;
                }

                switch (errorType) {
                    case TRACK_NOT_FOUND:
                    case TRACK_NOT_PLAYABLE:
                    case PLAYLIST_NOT_FOUND:
                        AppHelper.enqueueDispatchRunnable(tempActivity, 0, new FragmentDispatcherRunnable() {
                            @Override
                            public void onExecute(@NonNull Fragment fragment) {
                                List<String> idList = new ArrayList<String>();
                                idList.add(entityId);

                                AppHelper.handleFailedListForLineShare(fragment, idList, null);
                            }
                        });
                        break;
                    case CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK:
                        AlertDialogHelper.showConfirmDialog(tempActivity, null, t, true);
                        break;
                }

                activity = null;
            }
        });
    }

    /**
     * Instagram results: a missing app and any other failure each get their own message on the
     * stored activity.
     */
    private final SocialManager.SocialShareListener instagramShareListener = new SocialManager.SocialShareListener() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onFailed(SocialManager.SocialFailType type, Throwable t) {
            if (type == SocialManager.SocialFailType.NEED_TO_APP_INSTALL) {
                AlertDialogHelper.showDialog(activity, R.string.alert_message_share_instagram_noapp);
            } else {
                AlertDialogHelper.showDialog(activity, R.string.alert_message_share_instagram_error);
            }
        }
    };

    /**
     * Two-button alert on the stored activity: OK runs the given action and then closes the alert,
     * while cancel closes both this sheet and the alert. Callers check the activity field first
     * because the builder receives it directly.
     */
    private void showAlertDialog(int titleResId, String message, final DialogInterface.OnClickListener positiveClickListener) {
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity)
            .setType(0)
            .setTitle(titleResId)
            .setMessage(message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With a null action, OK only closes the alert.
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(dialog, which);
                    }

                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.alert_cancel_share_timeline_max_track, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the sheet here abandons the pending share, since the trimmed share
                    // only starts from the OK action.
                    dismiss();
                    dialog.dismiss();
                }
            })
            .create();

        // The alert builder may return null, in which case nothing is shown and the pending share
        // is dropped.
        if (dialog == null) {
            return;
        }

        dialog.show(activity);
    }
}
