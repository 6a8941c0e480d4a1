/*
 * Drives the family plan member screen: it fetches the member list from GET_FAMILY_PLAN_MEMBER on
 * start, stamps each member with the plan's owner and subscription flags, and turns the response
 * into member rows plus one trailing description row. Taps go through clickEventController, which
 * picks an action from each member's ManageType, confirms it in a dialog, and then calls the
 * banish or withdraw API. A successful banish requests the list again; a successful withdraw
 * requests the profile again and pops the screen. The toolbar's add-member button, built only when
 * the response marks the user as plan owner, checks invitability before opening member selection.
 */
package com.linecorp.linemusic.android.contents.familyplan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.ticket.TicketInfoFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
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
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanMember;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanMemberManagement;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanMemberManagementResponse;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 창을 붙여서 멤버 조회/추가/이탈/제거 기능
 */
public class FamilyPlanMemberManagementModelViewController extends AbstractModelViewController<FamilyPlanMemberManagementResponse> {

    //**********************************************************************
    // Field
    //**********************************************************************

    private GeneralToolbarLayout toolbar;

    private FamilyPlanMemberManagementAdapterItem adapterItem;

    /**
     * Each call rebuilds the rows from the response currently in mDataHolder; nothing is cached
     * here.
     */
    private final AbstractAdapterItem.AdapterDataHolder<FamilyPlanMember> adapterDataHolder = new SimpleAdapterDataHolder<FamilyPlanMember>() {

        @Nullable
        @Override
        public List<FamilyPlanMember> getDisplayList() {
            FamilyPlanMemberManagementResponse response = mDataHolder.get();
            if (response == null) {
                return null;
            }

            FamilyPlanMemberManagement result = response.result;
            if (result == null) {
                return null;
            }

            List<FamilyPlanMember> members = result.members;
            // A missing response, missing result or empty member list gives null, so the
            // description row never appears without at least one member.
            if (members == null || members.isEmpty()) {
                return null;
            }

            List<FamilyPlanMember> displayList = new ArrayList<>();
            // The member list from the response is tagged as member rows by
            // ModelHelper.setViewType and whatever it returns is appended first.
            displayList.addAll(ModelHelper.setViewType(result.members, FamilyPlanMemberManagementAdapterItem.VIEW_TYPE_MEMBER));

            // Description lines are joined with newlines and no trailing one: for lines A, B, C
            // descriptionCount is 3, a newline follows i = 0 and i = 1 but not i = 2, giving
            // "A\nB\nC".
            int descriptionCount = result.description == null ? 0 : result.description.size();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < descriptionCount; i++) {
                stringBuilder.append(result.description.get(i));

                if (i != (descriptionCount - 1)) {
                    stringBuilder.append("\n");
                }
            }

            // The description row is a synthetic FamilyPlanMember with only viewType and tag set;
            // it is appended even when description is null or empty, so the list always ends with
            // this row.
            FamilyPlanMember descriptionItem = new FamilyPlanMember();
            descriptionItem.viewType = FamilyPlanMemberManagementAdapterItem.VIEW_TYPE_DESCRIPTION;
            descriptionItem.tag = stringBuilder.toString();

            displayList.add(descriptionItem);
            return displayList;
        }
    };

    /**
     * Handles toolbar and row taps; the superclass handler runs first, then the view id chooses
     * between inviting and a per-member action.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<FamilyPlanMember> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<FamilyPlanMember>() {
        public void onOtherwiseClick(View v, int id, int position, FamilyPlanMember familyPlanMember, boolean longClick) {
            super.onOtherwiseClick(v, id, position, familyPlanMember, longClick);

            switch (id) {
                // The toolbar's right text button, which inflateObject sets up only for the plan
                // owner.
                case R.id.toolbar_right_text_btn: {
                    AnalysisManager.event(new AnalysisManager.Event("v3_Settings_FamilyMember", "v3_InviteMember"));
                    requestInvitable();
                }
                break;
                default:
                    // Row taps act on the member's ManageType; a null member or a type not listed
                    // here does nothing beyond the superclass handler.
                    if (familyPlanMember != null) {
                        FamilyPlanMember.ManageType manageType = familyPlanMember.getManageType();
                        // OWNER_UN_SUBSCRIBE leads to a dialog only, offering a way to ticket
                        // info; no API is called.
                        if (manageType == FamilyPlanMember.ManageType.OWNER_UN_SUBSCRIBE) {
                            AnalysisManager.event(new AnalysisManager.Event("v3_Settings_FamilyMember", "v3_LeaveFamily"));
                            leaveFailDialog();
                        } else if (manageType == FamilyPlanMember.ManageType.OWNER_WITHDRAW) {
                            AnalysisManager.event(new AnalysisManager.Event("v3_Settings_FamilyMember", "v3_LeaveFamily"));
                            leaveMaster();
                        } else if (manageType == FamilyPlanMember.ManageType.OWNER_BANISH) {
                            AnalysisManager.event(new AnalysisManager.Event("v3_Settings_FamilyMember", "v3_RemoveMember"));
                            showRemoveOrCancelInviteDialog(familyPlanMember, false);
                        } else if (manageType == FamilyPlanMember.ManageType.OWNER_CANCEL_INVITATION) {
                            AnalysisManager.event(new AnalysisManager.Event("v3_Settings_FamilyMember", "v3_CancelInvite"));
                            showRemoveOrCancelInviteDialog(familyPlanMember, true);
                        } else if (manageType == FamilyPlanMember.ManageType.MEMBER_WITHDRAW) {
                            AnalysisManager.event(new AnalysisManager.Event("v3_Settings_FamilyMember", "v3_LeaveFamily"));
                            leaveMember();
                        }
                    }
                    break;
            }
        }

        // Asks the server whether another member can be invited and opens member selection only on
        // a true result; onFail below shows any error itself.
        private void requestInvitable() {
            ApiParam.Builder paramBuilder = new ApiParam.Builder(ApiRaw.CHECK_INVITABLE);
            final ApiParam apiParam = paramBuilder.setFragment(mFragment).setAllErrorSkip(true).create();
            final ApiAccess<BooleanResponse> provider = new ApiAccess<BooleanResponse>();

            SimpleOnResultListener onResultListener = new SimpleOnResultListener() {

                @Override
                public void onResult(DataParam param, @Nullable Object value) {
                    super.onResult(param, value);

                    // A value that is not a BooleanResponse ends silently, as does a false result
                    // below.
                    if (!(value instanceof BooleanResponse)) {
                        return;
                    }

                    BooleanResponse response = (BooleanResponse)value;
                    if (response.result.booleanValue()) {
                        FamilyPlanMemberSelectFragment.startFragment(getActivity(), false, "v3_Settings_FamilyMember");
                    }
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception exception) {
                    super.onFail(param, exception);

                    // API response errors get a confirm dialog built from the exception; any other
                    // failure is shown as a toast.
                    if (exception instanceof ApiResponseException) {
                        AlertDialogHelper.showConfirmDialog(
                                getActivity(),
                                null,
                                exception,
                                false);
                    } else {
                        ToastHelper.show(exception);
                    }
                }
            };
            // A non-cancelable progress dialog in the music dialog theme is passed along with the
            // query.
            DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(
                    mFragment,
                    null, // no message
                    false, // use-cancelable
                    R.style.MusicDialogTheme // dialog theme
            );

            DataProvider.query(provider, apiParam, onResultListener, progressParam, null);
        }

        // Positive button opens ticket info; the other button just closes the dialog.
        private void leaveFailDialog() {
            String title = ResourceHelper.getString(R.string.alert_title_leave_failure_master_ticket);
            String message = ResourceHelper.getString(R.string.alert_message_leave_failure_master_ticket);

            AlertDialogHelper.OnDialogButtonClickListener listener = new AlertDialogHelper.OnDialogButtonClickListener() {
                public boolean onClickPositive(@NonNull DialogInterface dialog) {
                    TicketInfoFragment.startFragment(getActivity(), true, false);
                    return false;
                }

                public boolean onClickNegative(@NonNull DialogInterface dialog) {
                    return false;
                }
            };

            AlertDialogHelper.showChoiceDialog(getActivity(),
                    listener,
                    R.string.button_ticket_info,
                    R.string.ok,
                    title,
                    message);
        }

        // Confirms leaving with the owner message; confirming calls requestApiWithdraw.
        private void leaveMaster() {
            String title = ResourceHelper.getString(R.string.alert_title_leave_member);
            String message = ResourceHelper.getString(R.string.alert_message_leave_master);

            AlertDialogHelper.OnDialogButtonClickListener listener = new AlertDialogHelper.OnDialogButtonClickListener() {
                public boolean onClickPositive(@NonNull DialogInterface dialog) {
                    requestApiWithdraw();
                    return false;
                }

                public boolean onClickNegative(@NonNull DialogInterface dialog) {
                    return false;
                }
            };

            AlertDialogHelper.showChoiceDialog(getActivity(),
                    listener,
                    R.string.member_leave,
                    R.string.cancel,
                    title,
                    message);
        }

        private void showRemoveOrCancelInviteDialog(final FamilyPlanMember familyPlanMember, final boolean isCancelInvite) {
            String title = null;
            String message = null;
            int okButtonId = 0;
            int cancelButtonId = 0;

            // Cancelling an invitation shows a yes/no message with no title; removing a member
            // formats familyPlanMember.name into the title through MessageUtils.format.
            if (isCancelInvite) {
                title = null;
                message = ResourceHelper.getString(R.string.alert_message_cancel_invite);
                okButtonId = R.string.button_yes;
                cancelButtonId = R.string.button_no;
            } else {
                title = MessageUtils.format(ResourceHelper.getString(R.string.alert_title_remove_member), familyPlanMember.name);
                message = ResourceHelper.getString(R.string.alert_message_remove_member);
                okButtonId = R.string.member_remove;
                cancelButtonId = R.string.cancel;
            }

            AlertDialogHelper.OnDialogButtonClickListener listener = new AlertDialogHelper.OnDialogButtonClickListener() {
                public boolean onClickPositive(@NonNull DialogInterface dialog) {
                    // Both branches confirm into the same banish call; cancel and remove are not
                    // told apart in the request.
                    requestApi(familyPlanMember);
                    return false;
                }

                public boolean onClickNegative(@NonNull DialogInterface dialog) {
                    return false;
                }
            };

            AlertDialogHelper.showChoiceDialog(getActivity(),
                    listener,
                    okButtonId,
                    cancelButtonId,
                    title,
                    message);
        }

        // Sends PUT_FAMILY_PLAN_BANISH with the plan id and the member's mid as path values;
        // nothing is sent if no result has been loaded into mDataHolder.
        private void requestApi(FamilyPlanMember familyPlanMember) {
            FamilyPlanMemberManagement familyPlanMemberManagement = ModelHelper.getResult(mDataHolder);
            if (familyPlanMemberManagement == null) {
                return;
            }

            ApiParam.Builder paramBuilder = new ApiParam.Builder(ApiRaw.PUT_FAMILY_PLAN_BANISH);
            ApiParam apiParam = paramBuilder.setFragment(mFragment)
                    .setPath(familyPlanMemberManagement.id, familyPlanMember.mid)
                    .create();
            final ApiAccess<BooleanResponse> provider = new ApiAccess<BooleanResponse>();

            SimpleOnResultListener onResultListener = new SimpleOnResultListener() {

                @Override
                public void onResult(DataParam param, @Nullable Object value) {
                    super.onResult(param, value);

                    if (!(value instanceof BooleanResponse)) {
                        return;
                    }

                    BooleanResponse response = (BooleanResponse)value;
                    if (response.result.booleanValue()) {
                        // The outer class is named explicitly because this inner requestApi takes
                        // a FamilyPlanMember; the outer requestApi(true) requests the member list
                        // again so the removed member disappears.
                        FamilyPlanMemberManagementModelViewController.this.requestApi(true);
                    }
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception exception) {
                    // Failures get only the base listener's handling; unlike requestInvitable, no
                    // dialog or toast is raised here.
                    super.onFail(param, exception);
                }
            };
            DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(
                    mFragment,
                    null, // no message
                    false, // use-cancelable
                    R.style.MusicDialogTheme // dialog theme
            );

            DataProvider.query(provider, apiParam, onResultListener, progressParam, null);
        }

        // Same flow as leaveMaster but with the member message; both share the title string and
        // call requestApiWithdraw.
        private void leaveMember() {
            String title = ResourceHelper.getString(R.string.alert_title_leave_member);
            String message = ResourceHelper.getString(R.string.alert_message_leave_member);

            AlertDialogHelper.OnDialogButtonClickListener listener = new AlertDialogHelper.OnDialogButtonClickListener() {
                public boolean onClickPositive(@NonNull DialogInterface dialog) {
                    requestApiWithdraw();
                    return false;
                }

                public boolean onClickNegative(@NonNull DialogInterface dialog) {
                    return false;
                }
            };

            AlertDialogHelper.showChoiceDialog(getActivity(),
                    listener,
                    R.string.member_leave,
                    R.string.cancel,
                    title,
                    message);
        }

        // Sends PUT_FAMILY_PLAN_WITHDRAW with only the plan id in the path, no member id; nothing
        // is sent if no result is loaded.
        private void requestApiWithdraw() {
            FamilyPlanMemberManagement familyPlanMemberManagement = ModelHelper.getResult(mDataHolder);
            if (familyPlanMemberManagement == null) {
                return;
            }

            ApiParam.Builder paramBuilder = new ApiParam.Builder(ApiRaw.PUT_FAMILY_PLAN_WITHDRAW);
            ApiParam apiParam = paramBuilder.setFragment(mFragment)
                    .setPath(familyPlanMemberManagement.id)
                    .create();
            final ApiAccess<BooleanResponse> provider = new ApiAccess<BooleanResponse>();

            SimpleOnResultListener onResultListener = new SimpleOnResultListener() {

                @Override
                public void onResult(DataParam param, @Nullable Object value) {
                    super.onResult(param, value);

                    if (!(value instanceof BooleanResponse)) {
                        return;
                    }

                    BooleanResponse response = (BooleanResponse)value;
                    if (response.result.booleanValue()) {
                        // On success the profile is requested again, then this screen is popped;
                        // the cast relies on the activity being StackableAccessible, which
                        // startFragment checked before pushing.
                        UserHelper.requestProfile(null, true, null);
                        AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
                    }
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception exception) {
                    // Failures get only the base listener's handling, with no extra dialog.
                    super.onFail(param, exception);
                }
            };
            DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(
                    mFragment,
                    null, // no message
                    false, // use-cancelable
                    R.style.MusicDialogTheme // dialog theme
            );

            DataProvider.query(provider, apiParam, onResultListener, progressParam, null);
        }
    };

    //**********************************************************************
    // Overridden Method
    //**********************************************************************

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        // The member list is requested as soon as the controller starts, with no user action
        // needed.
        return true;
    }

    @Nullable
    @Override
    public RequestController<FamilyPlanMemberManagementResponse> onCreateRequestController(@NonNull DataHolder<FamilyPlanMemberManagementResponse> dataHolder) {
        return new ApiRequestController<FamilyPlanMemberManagementResponse>(dataHolder) {

            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {

                    @Override
                    public ApiRaw getApiParam(boolean refresh) {
                        // The same endpoint is used whether or not refresh is set.
                        return ApiRaw.GET_FAMILY_PLAN_MEMBER;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<FamilyPlanMemberManagementResponse> instantiateRequestCallback(@NonNull DataHolder<FamilyPlanMemberManagementResponse> dataHolder) {
                return new DefaultRequestCallback() {

                    @Override
                    public void onResponse(boolean fromCache, @Nullable FamilyPlanMemberManagementResponse responseObject) {
                        FamilyPlanMemberManagementResponse response = (FamilyPlanMemberManagementResponse)responseObject;
                        // The base callback handles the response before the members below are
                        // changed in place.
                        super.onResponse(fromCache, response);

                        if (response == null || response.result == null) {
                            return;
                        }

                        // Both flags come from the plan-level result and are copied onto every
                        // member, so each member carries them when the click handler reads its
                        // ManageType.
                        boolean isOwner = response.result.familyPlanOwner;
                        boolean onSubscription = response.result.onSubscription;

                        List<FamilyPlanMember> familyPlanMembers = response.result.members;
                        if (familyPlanMembers != null && !familyPlanMembers.isEmpty()) {
                            for (FamilyPlanMember familyPlanMember : familyPlanMembers) {
                                familyPlanMember.setOwnerProperties(isOwner, onSubscription);
                            }
                        }
                    }

                    @Override
                    public void dispatchOnFail(boolean refresh, @NonNull Exception exception) {
                        // A missing family plan group clears the empty view and shows the server's
                        // message, and dismissing it pops this screen; every other error goes to
                        // the default handling.
                        if (ExceptionHelper.getErrorType(exception) == ErrorType.FAMILYPLAN_GROUP_NOT_FOUND) {
                            setEmptyView(null);
                            String message = ExceptionHelper.getMessage(exception);
                            AlertDialogHelper.showConfirmDialog(getActivity(), null, message, false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
                                }
                            });
                        } else {
                            super.dispatchOnFail(refresh, exception);
                        }
                    }
                };
            }
        };
    }


    /**
     * Overridden with no body, so no empty view is shown from this controller.
     */
    @Override
    public void showEmptyView() {
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View contentView, @Nullable ViewGroup emptyContainer, @Nullable Bundle savedInstanceState) {
        // The list layout is inflated without attaching it to emptyContainer; contentView is not
        // used.
        return inflater.inflate(R.layout.v3_layerview_list_layout, emptyContainer, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // One adapter item serves both member and description rows, selected by each item's
        // viewType.
        adapterItem = new FamilyPlanMemberManagementAdapterItem(mFragment, adapterDataHolder, clickEventController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{ adapterItem }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onBindRecyclerView(@NonNull View container, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(container, recyclerView, adapter, layoutManager);

        recyclerView.setBackgroundColor(ResourceHelper.getColor(R.color.v3_color10));
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View container, @Nullable FamilyPlanMemberManagementResponse dataObject) {
        // No toolbar is built before data arrives, since whether the add-member button appears
        // depends on familyPlanOwner in the response.
        if (dataObject == null) {
            return null;
        }

        switch (inflateType) {
            case TOOLBAR: {

                // Built once and reused; later calls return the same toolbar even if a newer
                // response changes familyPlanOwner.
                if (toolbar == null) {

                    toolbar = new GeneralToolbarLayout(mContext);

                    boolean referencedActivity = getReferencedActivity();
                    // Owners get a right text button for adding members, wired to
                    // clickEventController; others get a toolbar without it.
                    if (referencedActivity) {
                        toolbar.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
                        toolbar.applyOnClickListener(clickEventController);

                        String batchInviteButtonText = ResourceHelper.getString(R.string.button_add_member);
                        ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, batchInviteButtonText);

                    } else {
                        toolbar.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    }

                    // The back button is added in both cases.
                    ToolbarHelper.setLeftBackButtonToolbar(toolbar, clickEventController);
                }

                return toolbar;
            }
        }

        // Other inflate types produce nothing.
        return null;
    }

    // true when the current user owns the family plan
    private boolean getReferencedActivity() {
        FamilyPlanMemberManagement familyPlanMemberManagement = ModelHelper.getResult(mDataHolder);
        if (familyPlanMemberManagement == null) {
            return false;
        }

        return familyPlanMemberManagement.familyPlanOwner;
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType titleType) {
        // The same title is used for every TitleType.
        String title = ResourceHelper.getString(R.string.navi_family_member);
        return title;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    /**
     * Back key support is off here, alongside the null listener above.
     */
    @Override
    public boolean isSupportBackKey() {
        return false;
    }

}
