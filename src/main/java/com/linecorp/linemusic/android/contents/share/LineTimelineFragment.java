/*
 * Lets the user post a share message to the LINE timeline. startFragment pushes this fragment with
 * a ShareParameter, and restoreParam turns it into the ShareInfo that supplies the thumbnail
 * title, subtitle and image. handleMessageShare then sends a ShareRequest through ShareHelper. The
 * thumbnail and send paths act only when the host is a LineMessageWriteFragmentActivity or a
 * LineTimelineFragmentActivity, and only the former supplies a chosen receiver. The sharing flag
 * blocks a second request while one is pending, and a share with no failed entities closes the
 * host activity with RESULT_OK.
 */
package com.linecorp.linemusic.android.contents.share;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ShareHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.share.LineShare;
import com.linecorp.linemusic.android.model.share.ShareModelType;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.model.share.ShareRequest;
import com.linecorp.linemusic.android.model.share.SocialParam;

public class LineTimelineFragment extends AbstractLineMessageWriteFragment {

    /**
     * Tag under which startFragment pushes this fragment onto the host's stack.
     */
    public static String TAG = "LineTimelineFragment";
    private ShareParameter shareParameter;
    private ShareModelType.ShareInfo shareInfo;
    /**
     * Set to true when a share request is sent; onFailed clears it so the user can try again.
     */
    private boolean sharing = false;

    static void startFragment(FragmentActivity activity, @NonNull ShareParameter parameter) {

        // A host without the fragment stack silently gets no screen.
        if(!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible accessible = (Stackable.StackableAccessible)activity;

        Bundle bundle = new Bundle();
        // restoreParam reads the parameter back under this same key.
        bundle.putSerializable("shareParameter", parameter);
        bundle.putSerializable("screenName",
                               new AnalysisManager.ScreenName("v3_ShareOnTimelineLayer_Post"));

        AppHelper.pushStack(accessible, TAG, LineTimelineFragment.class, bundle, null);
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        shareParameter = (ShareParameter) bundle.getSerializable("shareParameter");

        if(shareParameter != null) {
            // The parameter's type builds the timeline-specific info. If no parameter was stored,
            // shareInfo stays null, and restoreThumbnailImage and handleMessageShare then do
            // nothing.
            shareInfo = shareParameter.type.buildTimeLineInfo(shareParameter);
        }
    }

    @Override
    protected String getTitle() {
        return ResourceHelper.getString(R.string.share_timeline_title);
    }

    @Override
    protected String getThumbnailTitle() {
        // Reads shareInfo.param directly, so it relies on restoreParam having built shareInfo.
        return shareInfo.param.title;
    }

    @Override
    protected String getThumbnailSubTitle() {
        return shareInfo.param.description;
    }

    @Override
    protected String getReceiver() {
        FragmentActivity activity = getActivity();

        // Only the message-write activity has a selectable target. With another host, or with no
        // target chosen, the generic timeline label is shown.
        if(activity instanceof LineMessageWriteFragmentActivity) {
            LineMessageWriteFragmentActivity.ShareTarget target = ((LineMessageWriteFragmentActivity) activity).getSelectedTarget();

            if(target != null) {
                return target.name;
            }
        }

        return ResourceHelper.getString(R.string.timeline_share_target);
    }

    @Override
    protected CharSequence getEditTextHint() {
        return ResourceHelper.getString(R.string.share_timeline_input_content);
    }

    @Override
    protected String getLabel() {
        return shareParameter.analysisLabel;
    }

    @Override
    protected int getInputLimit() {
        return 0;
    }

    @Override
    protected void restoreThumbnailImage(ImageView view) {

        FragmentActivity activity = getActivity();

        // The share parameter is taken from whichever of the two host activities is present. It
        // only decides whether to load; the image itself comes from shareInfo.param.
        if(shareInfo != null && (activity instanceof LineMessageWriteFragmentActivity || activity instanceof LineTimelineFragmentActivity)) {
            ShareParameter shareParam = activity instanceof LineTimelineFragmentActivity
                    ? ((LineTimelineFragmentActivity) activity).getShareParam()
                    : ((LineMessageWriteFragmentActivity) activity).getShareParam();
            SocialParam param = shareInfo.param;

            if(shareParam != null && param != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The layout width sizes the requested image URL, and a missing image gives an
                // empty URL.
                int targetWidth = layoutParams.width;

                String url = (param.image == null ? "" : param.image.getObsUrl(targetWidth));
                ImageHelper.loadImage(LineTimelineFragment.this, view, url);
                return;
            }
        }

        // When any check above fails, the view's image is released rather than left showing an old
        // one.
        ImageHelper.release(view);
    }

    @Override
    protected void handleReceiverChoice() {
        LineTimelineReceiverFragment.startFragment(getActivity());
    }

    @Override
    protected void handleMessageShare(String message) {

        // Nothing is sent without an entity type and at least one entity id.
        if(shareInfo == null || shareInfo.shareEntityType == null ||
           shareInfo.entityIdList == null || shareInfo.entityIdList.isEmpty()) {
            return;
        }

        FragmentActivity activity = getActivity();

        if(!(activity instanceof LineMessageWriteFragmentActivity) && !(activity instanceof LineTimelineFragmentActivity)) {
            return;
        }

        // Ignores repeated taps while a request is still outstanding.
        if(sharing) {
            return;
        }

        sharing = true;

        LineMessageWriteFragmentActivity.ShareTarget target = activity instanceof LineMessageWriteFragmentActivity
                ? ((LineMessageWriteFragmentActivity) activity).getSelectedTarget() : null;
        // No selected target gives an empty receiver mid, as in the timeline share activity, whose
        // receiver shows as the whole timeline.
        String receiver = (target != null ? target.mid : "");

        ShareRequest shareRequest = new ShareRequest(receiver, message, shareInfo.entityIdList);
        ShareHelper.requestShareForLine(this, ShareHelper.ShareType.TIMELINE, shareInfo.shareEntityType,
                                        shareRequest, new ShareHelper.OnResult() {
            @Override
            public void onSuccess(Object value, int responseCode) {

                LineShare lineShare = (LineShare) value;
                boolean lineShared = true;

                // The share counts as done only when both failure lists are null or empty. For
                // example, one entry in failedByChannelList shows the all-fail toast and keeps the
                // screen open.
                if(lineShare.failedByNotFoundList != null && !lineShare.failedByNotFoundList.isEmpty()) {
                    lineShared = false;
                }
                if(lineShare.failedByChannelList != null && !lineShare.failedByChannelList.isEmpty()) {
                    lineShared = false;
                }
                if(lineShared) {
                    FragmentActivity activity = getActivity();

                    // RESULT_OK and finish close the whole host activity, not just this fragment.
                    if(activity instanceof LineMessageWriteFragmentActivity || activity instanceof LineTimelineFragmentActivity) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                else {
                    ToastHelper.show(R.string.toast_share_all_fail);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Cleared so the user can send again after a failure.
                sharing = false;

                // Only the purchase-only-track error opens a dialog; every other failure ends
                // without feedback.
                if(ExceptionHelper.getErrorType(e) == ErrorType.CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK) {
                    AlertDialogHelper.showConfirmDialog(getActivity(), null, e, true);
                }
            }
        });
    }

    @Override
    protected String getCategory() {
        return "v3_ShareOnTimelineLayer";
    }
}
