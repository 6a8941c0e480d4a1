/*
 * Lists LINE groups in a one-column list fetched with the group-list API, and turns a tap on a
 * group into one of three outcomes. If the host activity is the message-writing activity, the
 * group becomes that activity's selected target and this screen is popped. With the FAMILY_PLAN
 * message type, a message-writing activity is started with the group preselected. Otherwise the
 * user confirms in a dialog, and the entities described by the share parameter are posted to the
 * group's chat. The request controller fills mDataHolder, and the data holder reads its item list
 * for the adapter; the click controller reads shareParameter and messageType, both fixed in the
 * constructor.
 */
package com.linecorp.linemusic.android.contents.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ShareHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.friend.LineFriend;
import com.linecorp.linemusic.android.model.friend.LineFriendResponse;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.LineShare;
import com.linecorp.linemusic.android.model.share.ShareModelType;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.model.share.ShareRequest;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.List;

public class LineChatTabGroupModelViewController extends AbstractTabModelViewController<LineFriendResponse>{
    /**
     * May be null; a tap then does nothing unless the host activity is the message-writing
     * activity.
     */
    private final ShareParameter shareParameter;
    /**
     * Decides whether a tap starts the family-plan message flow or the chat share flow.
     */
    private final LineMessageType messageType;

    /**
     * This one instance is handed to the adapter item and also returned from
     * getBasicClickEventController. The anonymous class is the raw type, so onOtherwiseClick
     * receives a BaseModel and casts it.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<LineFriend> clickEventController
            = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, BaseModel item, boolean isAbuse) {
            // The cast holds because the only adapter item in this list is fed LineFriend objects
            // by friendDataHolder.
            handleFriendClick(v, viewId, position, (LineFriend)item, isAbuse);
        }

        protected void handleFriendClick(View v, int viewId, int position, LineFriend item, boolean isAbuse) {
            // The base handling runs first, even for a repeated tap, before
            // this method acts on the click.
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);

            if (isAbuse) {
                return;
            }
            FragmentActivity fragmentActivity = LineChatTabGroupModelViewController.this.getActivity();
            // Target-picking mode: the choice is stored on the host activity and this picker is
            // popped, so the fragment beneath it can read the choice through getSelectedTarget.
            // The share parameter is not needed on this path.
            if (fragmentActivity instanceof LineMessageWriteFragmentActivity) {
                ((LineMessageWriteFragmentActivity)fragmentActivity).setSelectedTarget(
                        new LineMessageWriteFragmentActivity.ShareTarget(item.mid, item.name));
                AppHelper.popStack((Stackable.StackableAccessible) fragmentActivity, false);
                return;
            }

            // Both share paths below read shareParameter, so without it the tap ends here.
            if (shareParameter == null) {
                return;
            }
            // For the family plan, no share request is made here; the writing activity opens for
            // the tapped group and reports back through the request code of FAMILY_PLAN.
            if (messageType == LineMessageType.FAMILY_PLAN) {
                AnalysisManager.event("v3_ShareFamilyPlanSelectLayer_Groups",
                        "v3_SelectUser", shareParameter.analysisLabel);
                LineMessageWriteFragmentActivity.startActivityForResult(LineChatTabGroupModelViewController.this.getActivity(), shareParameter, LineMessageType.FAMILY_PLAN,
                        new LineMessageWriteFragmentActivity.ShareTarget(item.mid, item.name));
                return;
            }
            AnalysisManager.event("v3_ShareToChatroomLayer_Groups", "v3_SelectUser", shareParameter.analysisLabel);
            final String mid = item.mid;
            // The analytics event above is already sent even when the group has no mid; only the
            // dialog and the request are skipped.
            if (TextUtils.isEmpty(mid)) {
                return;
            }
            // The group name is formatted into the localized confirmation text, so a group named
            // "Band" yields that template with "Band" filled in.
            final String alertMessage = MessageUtils.format(ResourceHelper.getString(R.string.alert_message_share_line_group), item.name);
            AlertDialogHelper.showShareConfirmDialog(LineChatTabGroupModelViewController.this.getActivity(), alertMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the request starts, so the confirmation cannot
                    // be tapped a second time while the request is running.
                    dialog.dismiss();
                    shareToChat(mid);
                }
            });
        }

        // Builds the share info from the parameter's type and sends a chat share to one mid
        // carrying the info's entity id list; the second ShareRequest argument is passed as null.
        private void shareToChat(final String mid) {
            final ShareModelType.ShareInfo info = shareParameter.type.buildShareInfo(shareParameter);
            final ShareRequest bodyParam = new ShareRequest(mid, null, info.entityIdList);
            final ShareHelper.ShareLineResultListener listener = new ShareHelper.ShareLineResultListener() {

                @Override
                public void handleResult(boolean isSuccess, final LineShare share) {
                    super.handleResult(isSuccess, share);
                    final FragmentActivity activity = LineChatTabGroupModelViewController.this.getActivity();
                    // The selected-track list is cleared whether the share succeeded or not.
                    ModelHelper.clearSelectableItemAppendTrack(activity);
                    if (!isSuccess) {
                        // On a partial failure, the not-found and channel failure lists are handed
                        // to a queued runnable that receives a fragment, instead of being shown
                        // from this callback.
                        AppHelper.enqueueDispatchRunnable(activity,
                                1,
                                new FragmentDispatcherRunnable() {
                                    @Override
                                    public void onExecute(@NonNull final Fragment fragment) {
                                        AppHelper.handleFailedListForLineShare(fragment, share.failedByNotFoundList, share.failedByChannelList);
                                    }
                                });
                    }
                    // The picker is popped on success and on failure alike.
                    AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                }

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    // Only the purchase-only-track playlist error gets its own dialog here; every
                    // other error is left to the base onFailed.
                    ErrorType errorType = ExceptionHelper.getErrorType(e);
                    if (errorType == ErrorType.CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK) {
                        AlertDialogHelper.showConfirmDialog(LineChatTabGroupModelViewController.this.getActivity(), null, e, true);
                    }
                }
            };

            // The request is tied to this controller's fragment and uses the CHAT share type.
            ShareHelper.requestShareForLine(LineChatTabGroupModelViewController.this.mFragment, ShareHelper.ShareType.CHAT, info.shareEntityType, bodyParam, listener);
        }
    };

    /**
     * Reads the result from mDataHolder on every call, so the adapter always sees the latest
     * loaded page. It returns null while no result has loaded yet.
     */
    private final AbstractAdapterItem.AdapterDataHolder<LineFriend> friendDataHolder = new SimpleAdapterDataHolder<LineFriend>() {
        @Nullable
        @Override
        public List<LineFriend> getDisplayList() {
            MoreList result = ModelHelper.getResult(LineChatTabGroupModelViewController.this.mDataHolder);
            return result == null ? null : result.getItemList();
        }
    };


    public LineChatTabGroupModelViewController(ShareParameter shareParameter, LineMessageType messageType){
        this.shareParameter = shareParameter;
        this.messageType = messageType;
    }

    @Nullable
    @Override
    public RequestController<LineFriendResponse> onCreateRequestController(@NonNull DataHolder<LineFriendResponse> dataHolder) {
        return new ApiRequestController<LineFriendResponse>(dataHolder) {
            @NonNull
            @Override
            public ApiRequestController.RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(LineChatTabGroupModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        return ApiRaw.GET_LINE_GROUP_LIST;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<LineFriendResponse> instantiateRequestCallback(@NonNull DataHolder<LineFriendResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View previousView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false so that the caller can add the view to the parent
        // itself.
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // A single adapter item in NORMAL mode renders every row, with the shared click controller
        // attached.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                new LineFriendAdapterItem(mFragment, friendDataHolder, clickEventController, LineFriendAdapterItem.Mode.NORMAL)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void showEmptyView() {
        // Shown when the group list comes back empty, using the group-specific empty layout.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_LINE_GROUP, null));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    /**
     * This tab provides no title, no inflated header object, no list metadata and no dominant
     * color, so each of these overrides returns null.
     */
    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View previousView, LineFriendResponse dataParam) {
        return null;
    }
    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        return null;
    }
}
