/*
 * Shows a paged list of friends and sends an invitation to the one the user taps.
 * onCreateRequestController fetches GET_INVITATION_LINE_FRIENDS into the inherited mDataHolder.
 * friendDataHolder reads the list from there for the adapter, and the more-loading footer asks for
 * the next page with requestApi(false) while ModelHelper.hasMore reports more data. Non-refresh
 * pages are merged into mDataHolder, and a failed next page is reported to moreLoadingListener.
 * That listener is created in instantiateRecyclerViewAdapter, so the adapter must be built before
 * a next-page request can fail. Tapping a friend opens a confirmation dialog, and confirming posts
 * POST_INVITATION_LINE_FRIENDS with the friend's mid in the path.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.share.LineFriendAdapterItem;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.friend.LineFriend;
import com.linecorp.linemusic.android.model.friend.LineFriendResponse;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.List;

/**
 * <pre>
 * LINE friend listView 표시, 동작을 위한 관리 class
 * </pre>
 */
public class InviteLineFriendsModelViewController extends AbstractModelViewController<LineFriendResponse> {

    private GeneralToolbarLayout toolbarLayout;
    /**
     * Assigned in instantiateRecyclerViewAdapter and read by the request callback when a next-page
     * request fails.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;
    /**
     * Handles friend row taps and the toolbar back button.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<LineFriend> itemClickController = new BasicClickEventController.SimpleBasicClickEventController<LineFriend>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, LineFriend item, boolean isAbuse) {
            handleClick(view, viewId, position, item, isAbuse);
        }

        protected void handleClick(View view, int viewId, int position, final LineFriend item, boolean isAbuse) {
            if (isAbuse)
                return;

            final FragmentActivity activity = InviteLineFriendsModelViewController.this.getActivity();
            // The friend's name is substituted into the localized message template.
            final String message = MessageUtils.format(
                    ResourceHelper.getString(R.string.setting_invitation_alert_message_send),
                    item.name);

            AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity, true)
                    .setTitle(R.string.setting_invitation_alert_title_send)
                    .setMessage(message)
                    .setType(AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON)
                    .setCheckOnlyDialogType(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The invitation is sent before the dialog is dismissed; the cancel
                            // button has no listener, so it only closes the dialog.
                            sendInvitation(item);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            // The builder's create() is checked for null, and no dialog is shown in that case.
            if (dialog != null) {
                dialog.show(activity);
            }
        }

        private void sendInvitation(LineFriend item) {

            // Logs the selection under the category set in onRestoreParam.
            analysisHelper.sendEvent("v3_SelectFriend");

            final ApiParam param = new ApiParam.Builder(ApiRaw.POST_INVITATION_LINE_FRIENDS)
                    .addSkipShowApiError(ErrorType.GENERAL_INTERNAL_ERROR)
                    .setPath(item.mid)
                    .create();

            DataProvider.query(new ApiAccess(), param, new SimpleOnResultListener() {
                @Override
                public void onResult(DataParam dataParam, Object data) {
                    // Any BooleanResponse counts as success; its value is not checked, and only
                    // another type, or null, shows the failure toast.
                    if (!(data instanceof BooleanResponse)) {
                        ToastHelper.show(R.string.setting_invitation_toast_fail);
                        return;
                    }
                    ToastHelper.show(R.string.setting_invitation_toast_success);
                }

                @Override
                public void onFail(DataParam dataParam, @NonNull Exception e) {
                    // A general internal error shows the invitation failure toast, any other
                    // ApiResponseException shows nothing here, and all other exceptions show their
                    // own message.
                    if (ExceptionHelper.getErrorType(e) == ErrorType.GENERAL_INTERNAL_ERROR) {
                        ToastHelper.show(R.string.setting_invitation_toast_fail);
                    } else if (e instanceof ApiResponseException) {
                    } else {
                        ToastHelper.show(ExceptionHelper.getMessage(e));
                    }

                }
            });
        }
    };
    /**
     * Gives the adapter the item list of the current result in mDataHolder, or null before any
     * result has loaded.
     */
    private final AbstractAdapterItem.AdapterDataHolder<LineFriend> friendDataHolder = new SimpleAdapterDataHolder<LineFriend>() {
        @Nullable
        @Override
        public List<LineFriend> getDisplayList() {
            final MoreList result = ModelHelper.getResult(InviteLineFriendsModelViewController.this.mDataHolder);
            if (result == null) {
                return null;
            }

            return result.getItemList();
        }
    };

    /**
     * Its category stays unset until onRestoreParam supplies the screen name.
     */
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    @Nullable
    @Override
    public RequestController<LineFriendResponse> onCreateRequestController(@NonNull DataHolder<LineFriendResponse> dataHolder) {
        return new ApiRequestController<LineFriendResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                // Every request, refresh or next page, uses the same endpoint, and isMoreable lets
                // the list be paged.
                return new SimpleRequestParam(InviteLineFriendsModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(final boolean isRefresh) {
                        return ApiRaw.GET_INVITATION_LINE_FRIENDS;
                    }

                    @Override
                    public boolean isMoreable() {
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<LineFriendResponse> instantiateRequestCallback(@NonNull final DataHolder<LineFriendResponse> callbackHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void onResponse(boolean isRefresh, @Nullable LineFriendResponse response) {
                        handleResponse(isRefresh, response);
                    }

                    public void handleResponse(boolean isRefresh, @Nullable LineFriendResponse response) {
                        // The default handling runs first; only non-refresh pages are then merged
                        // into the existing data, so later pages add to the list rather than
                        // replacing it.
                        super.onResponse(isRefresh, response);
                        if (!isRefresh) {
                            ModelHelper.merge(InviteLineFriendsModelViewController.this.mDataHolder, response);
                        }
                    }

                    @Override
                    public void dispatchOnFail(boolean isRefresh, @NonNull Exception e) {
                        // Only next-page failures are passed to the more-loading footer, before
                        // the default failure handling runs.
                        if (!isRefresh) {
                            moreLoadingListener.handleResponse(e);
                        }
                        super.dispatchOnFail(isRefresh, e);
                    }
                };
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View contentRoot, @Nullable ViewGroup parent, @Nullable Bundle viewState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View rootView, LineFriendResponse model) {
        // With no model yet, nothing is inflated, so the toolbar is not created until data has
        // arrived.
        if (model == null) {
            return null;
        }

        Object object = null;

        switch (inflateType) {
            case TOOLBAR:
                // The toolbar is created once and reused on later inflations, with
                // itemClickController wired to its back button.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, itemClickController);
                }
                object = toolbarLayout;
                break;
        }

        return object;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Created each time the adapter is built, replacing any earlier listener.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                // Loading more needs both the base condition and ModelHelper.hasMore on the
                // current data.
                return super.isMoreable() && ModelHelper.hasMore(InviteLineFriendsModelViewController.this.mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();
                // Asks for the next page with isRefresh false, which routes the response to the
                // merge branch above.
                InviteLineFriendsModelViewController.this.requestApi(false);
            }
        };

        LineFriendAdapterItem friendAdapterItem = new LineFriendAdapterItem(mFragment, friendDataHolder, itemClickController, LineFriendAdapterItem.Mode.INVITE);

        // The friend rows come before the more-loading footer in the adapter.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                friendAdapterItem,
                new MoreLoadingAdapterItem(moreLoadingListener)
        }, InviteLineFriendsModelViewController.this);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void showEmptyView() {
        // Uses the friend-specific empty view when the list has no entries.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_LINE_FRIEND, null));
    }

    @Override
    public boolean isSupportBackKey() {
        // This controller declines back-key handling and provides no BackKeyListener.
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        // Only the toolbar title is supplied; every other title type gets null.
        switch (titleType) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.navi_friend_invite);
        }

        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return itemClickController;
    }

    @Override
    public void onRestoreParam(@NonNull Bundle args) {
        super.onRestoreParam(args);

        // The cast expects the ScreenName that startFragment stores under this key; if the key is
        // missing, the category is set to null.
        AnalysisManager.ScreenName forcedScreenName = (AnalysisManager.ScreenName) args.getSerializable("screenName");
        analysisHelper.setCategory(forcedScreenName);

    }
}
