/*
 * Drives a screen where the user picks friends to invite into a family plan, then posts their ids
 * as an invitation. A GET request fills the data holder with the friend list, the invite limit and
 * existing members, and its callback restores earlier selections and rebuilds the member strip.
 * Friend taps go through the friend click controller, which enforces the limit and then calls
 * refreshSelectableItems. That method keeps selectedMembers, the bottom horizontal list and the
 * toolbar invite button in step with the selectable-item container. Searches filter the last
 * fetched friend list locally and replace the data holder with the results.
 */
package com.linecorp.linemusic.android.contents.familyplan;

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
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.familyplan.ItemFamilyPlanSelectedMemberHorizontalItemLayout;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.search.SearchLayerLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.io.http.api.search.SearchAccess;
import com.linecorp.linemusic.android.io.http.api.search.SearchParam;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanFriendList;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanFriendListResponse;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanMember;
import com.linecorp.linemusic.android.model.friend.LineFriendEx;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Typed on the friend-list response so the base class's data holder, request controller and
 * inflation hooks all work with FamilyPlanFriendListResponse.
 */
public class FamilyPlanMemberSelectModelViewController
        extends AbstractModelViewController<FamilyPlanFriendListResponse> {

    private InfoBarLayout infoBarLayout;
    private GeneralToolbarLayout toolbarLayout;
    private RecyclerViewEx selectedMemberView;
    /**
     * Full friend list from the most recent GET response, kept apart from the data holder because
     * search results overwrite the holder; every search filters this list, not the currently shown
     * results. Null until the first response arrives.
     */
    private List<LineFriendEx> friendList = null;
    /**
     * Members shown in the bottom strip: entries from the response's memberList whose isSelected()
     * is false, plus one FamilyPlanMember built from each selected friend. refreshSelectableItems
     * rebuilds the second group on every call, and the whole list's size counts against
     * maxInvitee.
     */
    private List<FamilyPlanMember> selectedMembers = new ArrayList<FamilyPlanMember>();
    /**
     * Stays 0 until a response arrives, so checkSelectable refuses any friend not already in
     * selectedMembers before then, because size >= 0 is always true.
     */
    private int maxInvitee = 0;

    /**
     * Read from the start Bundle; when true, a successful invite opens the member management
     * screen, and closing always asks for confirmation.
     */
    private boolean fromPayment = false;
    private String analysisLabel = null;

    private FamilyPlanMemberSelectAdapterItem friendAdapterItem;
    private SelectedMemberAdapterItem selectedMemberAdapterItem;

    /**
     * Runs the local keyword filter over friendList; results come back through resultListener.
     */
    private final SearchAccess searchAccess = new SearchAccess();
    /**
     * Last keyword that actually triggered a search; null until then. It picks the analytics
     * screen id and decides whether the info bar is removed on an empty result.
     */
    private String searchKeyword;

    /**
     * Returning true consumes the back key, so leaving goes through the same confirmation path as
     * the close button.
     */
    private BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            showEditModeToolTip();
            return true;
        }
    };

    /**
     * Hides the search keyboard as soon as the layered list starts scrolling; nothing is needed
     * when scrolling stops.
     */
    private LayerViewLayout.OnScrollStateListener scrollStateListener = new LayerViewLayout.OnScrollStateListener() {
        @Override
        public void onStartScroll(LayerViewLayout source, boolean layer) {
            infoBarLayout.hideSearchKeyboard(getActivity());
        }

        @Override
        public void onStopScroll(LayerViewLayout source, boolean layer) {

        }
    };

    /**
     * Adapter item for the horizontal strip of selected members; it has a single view type and is
     * fed by selectedMemberDataHolder.
     */
    static class SelectedMemberAdapterItem extends AbstractAdapterItem<FamilyPlanMember> {
        public SelectedMemberAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<FamilyPlanMember> dataHolder,
                                         BasicClickEventController<FamilyPlanMember> basicClickEventController) {
            super(fragment, dataHolder, basicClickEventController);
        }

        @Override
        public int getItemViewTypeCount() {
            return 1;
        }

        @NonNull
        @Override
        public RecyclerViewEx.ViewHolderEx<FamilyPlanMember> onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item view gets a callback that reports the holder's current count, read at call
            // time rather than captured once, so it stays right after members are added or
            // removed.
            return ItemFamilyPlanSelectedMemberHorizontalItemLayout.newInstance(mFragment, parent, new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
                @Override
                public int getCount() {
                    return mAdapterDataHolder.getCount();
                }
            });
        }
    }

    @Override
    public void onRestoreParam(@NonNull Bundle param) {
        super.onRestoreParam(param);
        // Both values default when absent: not from payment, and a null analytics label.
        fromPayment = param.getBoolean("fromPayment", false);
        analysisLabel = param.getString("analysisLabel", null);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public RequestController<FamilyPlanFriendListResponse> onCreateRequestController(@NonNull DataHolder<FamilyPlanFriendListResponse> dataHolder) {
        // Loads the friend list from the family-plan friend endpoint; the callback copies its
        // results into this controller's fields.
        return new ApiRequestController<FamilyPlanFriendListResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean force) {
                        // The same request is used whether or not the load is forced.
                        return ApiRaw.GET_FAMILY_PLAN_FRIEND;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<FamilyPlanFriendListResponse> instantiateRequestCallback(@NonNull DataHolder<FamilyPlanFriendListResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void onResponse(boolean force, @Nullable FamilyPlanFriendListResponse data) {
                        // The base callback runs first, storing the data, before the fields below
                        // are derived from it; a null response or a null result leaves the earlier
                        // fields untouched.
                        super.onResponse(force, data);
                        if (data == null) {
                            return;
                        }
                        FamilyPlanFriendList list = data.result;
                        if (list == null) {
                            return;
                        }
                        List<LineFriendEx> fullSrc = list.friendList;
                        friendList = fullSrc;
                        // Updated on every response, so a later reload can raise or lower the
                        // limit used by checkSelectable.
                        maxInvitee = list.maxInvitee;
                        ObservableList<SelectableItem> selectedItems = getSelectableItemContainer();
                        if (selectedItems != null) {
                            List<SelectableItem> prevSelectedItems = selectedItems.getListOf();
                            if (prevSelectedItems != null && !prevSelectedItems.isEmpty()) {
                                // Earlier selections are copied aside and the live container is
                                // cleared, because the new response brings new friend objects;
                                // matches are found with contains, i.e. equals, and are re-marked
                                // selected below.
                                List<SelectableItem> prevSelectedTempItems = new ArrayList<>();
                                prevSelectedTempItems.addAll(prevSelectedItems);
                                prevSelectedItems.clear();
                                // When the new list is null or empty, the container stays cleared
                                // and all earlier selections are dropped.
                                if (fullSrc != null && !fullSrc.isEmpty()) {
                                    // keep only the previous selections that are still in the new friend list
                                    for (LineFriendEx item : fullSrc) {
                                        if (prevSelectedTempItems.contains(item)) {
                                            item.setSelect(true);
                                            prevSelectedItems.add(item);
                                        }
                                    }
                                    prevSelectedTempItems.clear();
                                }
                            }
                        }

                        // Rebuilt from the response: server members first, then
                        // refreshSelectableItems appends the selected friends. With no members and
                        // no container, the refresh is skipped.
                        selectedMembers.clear();
                        List<FamilyPlanMember> members = list.memberList;
                        if (members != null && !members.isEmpty()) {
                            selectedMembers.addAll(members);
                            refreshSelectableItems();
                        } else if (selectedItems != null) {
                            refreshSelectableItems();
                        }
                    }
                };
            }
        };
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The friend click controller is handed to the adapter item here, so taps on friend rows
        // reach checkSelectable and onOtherwiseClick.
        friendAdapterItem = new FamilyPlanMemberSelectAdapterItem(mFragment, friendDataHolder, friendClickController);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{friendAdapterItem}, this);
        return adapter;
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater,  @Nullable View inflatedView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public void onActivityCreated(FragmentActivity activity) {
        super.onActivityCreated(activity);
        // The global tab bar is hidden while this screen is shown, and isSupportGnbTabRestore
        // returning false tells the base class not to bring it back.
        AppHelper.hideGnbTab(activity);
        if (infoBarLayout != null) {
            // The info bar may not exist yet at this point, since inflateObject creates it lazily.
            infoBarLayout.onActivityCreated(activity);
        }
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);
        // Added here and removed in onDestroyView, so the listener lives only as long as the layer
        // view.
        mLayerViewLayout.addOnScrollStateListener(scrollStateListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLayerViewLayout.removeOnScrollStateListener(scrollStateListener);
    }

    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }

    /**
     * Fetches the friend list as soon as the screen starts, with no user action needed.
     */
    @Override
    public boolean shouldRequestApiOnStart() {
        return true;
    }

    @Override
    public boolean isSupportGnbTabRestore() {
        return false;
    }

    /**
     * Supplies the rows of the main list from the data holder, which holds either the full GET
     * response or a search result wrapped by resultListener; returns null when no data is set.
     */
    private final AbstractAdapterItem.AdapterDataHolder<LineFriendEx> friendDataHolder = new SimpleAdapterDataHolder<LineFriendEx>() {
        @Nullable
        @Override
        public List<LineFriendEx> getDisplayList() {
            FamilyPlanFriendList data = ModelHelper.getResult(mDataHolder);
            List<LineFriendEx> list = null;
            if (data == null) {
                return list;
            }
            list = data.friendList;
            return list;
        }
    };

    /**
     * Exposes the live selectedMembers list, so the strip shows any change after
     * notifyDataSetChanged.
     */
    private final AbstractAdapterItem.AdapterDataHolder<FamilyPlanMember> selectedMemberDataHolder = new SimpleAdapterDataHolder<FamilyPlanMember>() {
        @Nullable
        @Override
        public List<FamilyPlanMember> getDisplayList() {
            return selectedMembers;
        }
    };

    /**
     * Handles friend row taps and toolbar buttons; it is also installed as the toolbar's click
     * listener in inflateObject.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<LineFriendEx> friendClickController = new BasicClickEventController.SimpleBasicClickEventController<LineFriendEx>() {
        @Override
        public boolean checkSelectable(LineFriendEx item) {
            infoBarLayout.hideSearchKeyboard(FamilyPlanMemberSelectModelViewController.this.getActivity());
            // The limit applies only to new picks, so an item already in the list can still be
            // toggled off. Example: with maxInvitee 4 and four entries in selectedMembers, a fifth
            // friend is refused with an alert showing 4.
            if (selectedMembers.size() >= maxInvitee && !selectedMembers.contains(item)) {
                String message;
                // The alert text differs when the list holds server members whose isSelected() is
                // false, since those also take up slots.
                if (hasUnselectedMember()) {
                    message = ResourceHelper.getString(R.string.alert_message_invite_member_max);
                } else {
                    message = ResourceHelper.getString(R.string.alert_message_invite_max);
                }
                message = MessageUtils.format(message, maxInvitee);
                AlertDialogHelper.showConfirmDialog(FamilyPlanMemberSelectModelViewController.this.getActivity(), null, message, false, null);
                return false;
            }
            return true;
        }

        @Override
        public void onOtherwiseClick(View view, int viewId, int position, LineFriendEx item, boolean canceled) {
            super.onOtherwiseClick(view, viewId, position, item, canceled);
            // Toolbar buttons return early; a cancelled click on them does nothing. Any other view
            // id falls through to row selection below.
            switch (viewId) {
                case R.id.toolbar_left_image_btn:
                    if (canceled) {
                        return;
                    }
                    AnalysisManager.event(new AnalysisManager.Event("v3_InviteFamilyMemberLayer_Friends", "v3_Close", analysisLabel));
                    showEditModeToolTip();
                    return;
                case R.id.toolbar_right_text_btn:
                    if (canceled) {
                        return;
                    }
                    AnalysisManager.event(new AnalysisManager.Event("v3_InviteFamilyMemberLayer_Friends", "v3_Invite", analysisLabel));
                    requestInvite();
                    return;
                default: break;
            }
            // The action is read before requestSelectItem toggles the item, so a tap on an already
            // selected friend logs a deselect.
            String screenId = TextUtils.isEmpty(searchKeyword) ? "v3_InviteFamilyMemberLayer_Friends" : "v3_InviteFamilyMemberLayer_Friends_Search";
            String actionId = item.isSelected() ? "v3_DeselectUser" : "v3_SelectUser";
            AnalysisManager.event(new AnalysisManager.Event(screenId, actionId, analysisLabel));
            requestSelectItem(position, item);
            // Runs after the toggle so the member strip and the invite button reflect the new
            // selection.
            refreshSelectableItems();
        }

        @Override
	    public AbstractAdapterItem<LineFriendEx> getAdapterItem() {
	        return friendAdapterItem;
        }

        // Collects the mid of each selected friend and posts them as one invitation; nothing is
        // sent when the container is null or empty, and the invite button is disabled in that case
        // anyway.
        private void requestInvite() {
	        ObservableList<SelectableItem> selectedList = FamilyPlanMemberSelectModelViewController.this.getSelectableItemContainer();
	        if (selectedList == null || selectedList.size() <= 0) {
	            return;
            }
            infoBarLayout.hideSearchKeyboard(FamilyPlanMemberSelectModelViewController.this.getActivity());
            List<SelectableItem> list = selectedList.getListOf();
	        List<String> inviteList = new ArrayList<>();
	        for (SelectableItem item : list) {
	            // Safe only because the container is filled from LineFriendEx rows of this
	            // screen's friend list.
	            LineFriendEx friend = (LineFriendEx)item;
	            inviteList.add(friend.mid);
            }
	        ApiParam apiParam = new ApiParam.Builder(ApiRaw.POST_FAMILY_PLAN_INVITATION).setFragment(FamilyPlanMemberSelectModelViewController.this.mFragment).setContent(inviteList).setAllErrorSkip(true).create();
            SimpleOnResultListener listener = new SimpleOnResultListener() {
                @Override
                public void onResult(DataParam param, @Nullable Object result) {
                    super.onResult(param, result);
                    if (!(result instanceof BooleanResponse)) {
                        return;
                    }
                    BooleanResponse response = (BooleanResponse)result;
                    boolean success = response.result;
                    // Only a BooleanResponse whose result is true closes the screen; a false
                    // result leaves it open with no message.
                    if (success) {
                        // From payment, the screen is popped and member management opens in its
                        // place; otherwise the screen is simply popped.
                        if (fromPayment) {
                            AppHelper.popStack((Stackable.StackableAccessible) FamilyPlanMemberSelectModelViewController.this.getActivity(), false);
                            FamilyPlanMemberManagementFragment.startFragment(FamilyPlanMemberSelectModelViewController.this.getActivity());
                        } else {
                            AppHelper.popStack((Stackable.StackableAccessible) FamilyPlanMemberSelectModelViewController.this.getActivity(), false);
                        }
                    }
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception e) {
                    super.onFail(param, e);
                    // Server-side API errors get a confirm dialog; any other exception becomes a
                    // toast.
                    if (e instanceof ApiResponseException) {
                        AlertDialogHelper.showConfirmDialog(FamilyPlanMemberSelectModelViewController.this.getActivity(), null, e, false);
                    } else {
                        ToastHelper.show(e);
                    }
                }
            };
	        // Shows a progress dialog tied to this fragment while the invitation request runs.
	        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(FamilyPlanMemberSelectModelViewController.this.mFragment, null, false, R.style.MusicDialogTheme);
            DataProvider.query(new ApiAccess(), apiParam, listener, progressParam, null);
        }
    };

    /**
     * Handles taps on the bottom strip. A tap deselects the matching friend and removes the member
     * from both the container and the strip.
     */
    private final BasicClickEventController<FamilyPlanMember> memberClickController = new BasicClickEventController.SimpleBasicClickEventController<FamilyPlanMember>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, FamilyPlanMember member, boolean canceled) {
            super.onOtherwiseClick(view, viewId, position, member, canceled);

            // Only entries whose isSelected() is true react; server-provided members with
            // isSelected() false stay put when tapped.
            if (!member.isSelected()) {
                return;
            }

            AnalysisManager.event(new AnalysisManager.Event("v3_InviteFamilyMemberLayer_Friends",
                    "v3_DeselectUser",
                    analysisLabel));

            String memberId = member.id;
            ObservableList<SelectableItem> selectedItems = FamilyPlanMemberSelectModelViewController.this.getSelectableItemContainer();
            List<SelectableItem> listOfItems = selectedItems.getListOf();
            // Friends are matched case-insensitively on id against the member's id, and a null
            // member id clears nothing.
            for (SelectableItem item : listOfItems) {
                LineFriendEx lineFriend = (LineFriendEx)item;
                if (memberId != null && memberId.equalsIgnoreCase(lineFriend.id)) {
                    lineFriend.setSelect(false);
                }
            }
            // The member is removed from the container with remove(member), which depends on
            // equals between the two types. The strip is then rebuilt and the main list redrawn so
            // its row shows as unselected.
            selectedItems.remove(member);
            selectedMembers.remove(member);
            refreshSelectableItems();
            FamilyPlanMemberSelectModelViewController.this.notifyAdapterDataSetChanged();
        }

        @Override
        public AbstractAdapterItem<FamilyPlanMember> getAdapterItem() {
            return selectedMemberAdapterItem;
        }
    };

    /**
     * Receives the local search result and stores it as a synthetic response holding only a friend
     * list; maxInvitee and friendList keep their earlier values because only the GET callback sets
     * them.
     */
    private final DataProvider.OnResultListener resultListener = new SimpleOnResultListener() {
        @Override
        public void onResult(DataParam param, Object result) {
            super.onResult(param, result);
            List<LineFriendEx> resultList = null;
            if (result != null) {
                // A null result still replaces the data with an empty response, so the list
                // becomes empty instead of keeping the old rows.
                resultList = (List<LineFriendEx>)result;
            }
            // Clears the loading view that requestSearch2 may have set on an empty adapter.
            setEmptyView(null);
            FamilyPlanFriendListResponse data = new FamilyPlanFriendListResponse();
            data.result = new FamilyPlanFriendList();
            if (resultList != null) {
                data.result.friendList = new ArrayList<>(resultList);
            }
            mDataHolder.set(data);
            // Rebuilds the adapter contents from the new holder before checking whether it is
            // empty.
            prepareContents(true);

            // When nothing matches and no keyword is set, the search info bar is removed as well
            // as showing the empty view; with a keyword it stays so the user can edit the search.
            if (isEmptyAdapter()) {
                if (TextUtils.isEmpty(searchKeyword)) {
                    removeBoundLayerViewChild(InflateType.INFOBAR);
                }
                showEmptyView();
            } else {
                makeBasicComponents(mDataHolder.get());
            }
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception e) {
            super.onFail(param, e);
            // Lets the shared helper pick the error or result view for the failure.
            ResultViewHelper.checkResultView(mFragment, FamilyPlanMemberSelectModelViewController.this, e);
        }
    };

    /**
     * Maps search bar actions onto requestSearch2: submit hides the keyboard, a reserved keyword
     * searches quietly, and cancel forces a reset.
     */
    private final SearchLayerLayout.OnActionListener searchActionListener = new SearchLayerLayout.OnActionListener() {
        @Override
        public void onClear() {

        }

        @Override
        public void onSearch(String keyword) {
            handleSearch(keyword, true, false);
        }

        @Override
        public void onCancel() {
            // Cancel searches with a null keyword and forces it, so it runs even when the keyword
            // is unchanged; then it drops any pending request and reopens the keyboard.
            handleSearch(null, false, true);
            cancelLastRequest();
            infoBarLayout.showSearchKeyboard(getActivity());
        }

        @Override
        public void onReserve(String keyword) {
            handleSearch(keyword, false, false);
        }

        private void handleSearch(String keyword, boolean hideSearchKeyboard, boolean isForce) {
            FragmentActivity activity = getActivity();
            if (hideSearchKeyboard) {
                infoBarLayout.hideSearchKeyboard(activity);
            }
            requestSearch2(keyword, isForce);
        }
    };

    /**
     * Runs a local search over friendList unless the keyword is unchanged. When the adapter is
     * empty, a loading view is shown until resultListener clears it.
     */
    private void requestSearch2(String keyword, boolean isForce) {
        JavaUtils.log("AbstractModelViewController", "requestSearch() - keyword: {0}, force: {1}", keyword, isForce);
        boolean isEmpty = isEmptyAdapter();
        if (isEmpty) {
            setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.LOADING, null));
        }

        // A forced call or an empty previous keyword always counts as a change; otherwise the
        // keyword must differ. Example: old "ab", new "ab", not forced means no query, and the
        // empty view is shown again if the list was empty.
        boolean isChanged = false;
        String old = searchKeyword;
        if (isForce) {
            isChanged = true;
        } else {
            if (!TextUtils.isEmpty(old)) {
                if (TextUtils.isEmpty(old)) {
                    isChanged = true;
                } else {
                    isChanged = !old.equals(keyword);
                }
            } else {
                isChanged = true;
            }
        }

        if (!isChanged) {
            if (isEmpty) {
                showEmptyView();
            }
            return;
        }

        // Stored before querying, so the empty-result handling and analytics see the keyword of
        // this request.
        searchKeyword = keyword;

        SearchParam.Builder builder = new SearchParam.Builder();
        // Whitespace in the keyword is kept as typed, and the source is the full friend list from
        // the last GET response.
        SearchParam params = builder.setSearchList(friendList).setSearch(keyword).setRemoveWhiteSpace(false).create();

        DataProvider.query(searchAccess, params, resultListener);
    }

    /**
     * The friend controller is the one the base class wires to the main list.
     */
    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return friendClickController;
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View rootView, @Nullable FamilyPlanFriendListResponse data) {
        switch (type) {
            case TOOLBAR:
                // The toolbar is built once and reused. The invite button starts disabled and is
                // enabled only by refreshSelectableItems when something is selected.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
                    toolbarLayout.applyOnClickListener(friendClickController);

                    ToolbarHelper.setImageResource(toolbarLayout,
                            Toolbar.Target.LEFT_BUTTON,
                            R.drawable.tool_ic_close,
                            friendClickController);
                    ToolbarHelper.setText(toolbarLayout,
                            Toolbar.Target.RIGHT_TEXT,
                            ResourceHelper.getString(R.string.button_invite));

                    ToolbarHelper.setEnable(toolbarLayout, Toolbar.Target.RIGHT_TEXT, false);
                }
                return toolbarLayout;
            case INFOBAR:
                if (infoBarLayout == null) {
                    // A search-type info bar whose actions go to searchActionListener; created
                    // once and also returned by getLayers.
                    infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SEARCH);
                    infoBarLayout.setSearchActionListener(searchActionListener);
                }
                return infoBarLayout;
            default:
                return null;
        }
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType type) {
        CharSequence title = null;
        switch (type) {
            case TOOLBAR:
                title = ResourceHelper.getString(R.string.invite_member_title);
                break;
            default:
                break;
        }
        return title;
    }

    @Override
    @NonNull
    public View[] getLayers(@NonNull Context context) {
        // Only the search info bar is layered over the list.
        return new View[] {infoBarLayout};
    }

    /**
     * True when any strip entry has isSelected() false; it only chooses the wording of the limit
     * alert.
     */
    private boolean hasUnselectedMember() {
        boolean hasUnselectedMember = false;
        for (FamilyPlanMember member : selectedMembers) {
            if (!member.isSelected()) {
                hasUnselectedMember = true;
                break;
            }
        }
        return hasUnselectedMember;
    }

    /**
     * Recomputes selectedMembers from the container and syncs the strip and the invite button.
     * Order matters: entries whose isSelected() is true are removed first, so re-adding every
     * selected friend does not create duplicates.
     */
    private void refreshSelectableItems() {
        Iterator<FamilyPlanMember> it = selectedMembers.iterator();
        while (it.hasNext()) {
            FamilyPlanMember member = it.next();
            boolean isSelected = member.isSelected();
            if (isSelected) {
                it.remove();
            }
        }

        // Each selected friend becomes a new FamilyPlanMember appended after the members that were
        // kept.
        ObservableList<SelectableItem> selectItems = getSelectableItemContainer();
        if (selectItems != null) {
            List<SelectableItem> list = selectItems.getListOf();
            for (SelectableItem item : list) {
                LineFriendEx friend = (LineFriendEx)item;
                FamilyPlanMember member = new FamilyPlanMember(friend);
                selectedMembers.add(member);
            }
        }

        // The invite button is enabled only while at least one friend is selected.
        ToolbarHelper.setEnable(toolbarLayout, Toolbar.Target.RIGHT_TEXT, selectItems.size() > 0);
        // With no members, the bottom view is detached completely rather than left as an empty
        // strip.
        if (selectedMembers.size() <= 0) {
            mLayerViewLayout.setBottomView(null);
        } else {
            // The strip, its adapter item and the member click controller binding are created on
            // the first non-empty refresh and reused afterwards; until then the member controller
            // has no adapter item.
            if (selectedMemberView == null) {
                selectedMemberView = new RecyclerViewEx(mContext);
                selectedMemberView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                selectedMemberAdapterItem = new FamilyPlanMemberSelectModelViewController.SelectedMemberAdapterItem(mFragment, selectedMemberDataHolder, memberClickController);
                RecyclerViewAdapter adapter = new RecyclerViewAdapter(mContext, new RecyclerViewAdapter.AdapterItem[]{selectedMemberAdapterItem}, this);
                selectedMemberView.setAdapter(adapter);
                memberClickController.prepare(mFragment, adapter);
                selectedMemberView.setBackgroundColor(ResourceHelper.getColor(R.color.v3_color08));
                ViewUtils.setHeight(selectedMemberView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            selectedMemberView.getAdapter().notifyDataSetChanged();
            // The bottom view is set only when it changes, so repeated refreshes do not reattach
            // it.
            if (mLayerViewLayout.getBottomView() != selectedMemberView) {
                mLayerViewLayout.setBottomView(selectedMemberView);
            }
        }
    }

    /**
     * Closes the screen, asking first when the user came from payment or has any selection;
     * otherwise it pops straight away.
     */
    private void showEditModeToolTip() {
        infoBarLayout.hideSearchKeyboard(getActivity());
        ObservableList<SelectableItem> selectItems = getSelectableItemContainer();
        if (fromPayment || (selectItems != null && selectItems.size() > 0)) {
            String firstLine = ResourceHelper.getString(R.string.alert_message_cancel_invite_friends);
            AlertDialogHelper.showChoiceDialog(getActivity(), new AlertDialogHelper.OnDialogButtonClickListener() {
                @Override
                public boolean onClickPositive(@NonNull DialogInterface dialog) {
                    // Returning false from either button lets the dialog handle its own dismissal.
                    AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
                    return false;
                }

                @Override
                public boolean onClickNegative(@NonNull DialogInterface dialog) {
                    return false;
                }
            }, R.string.button_out, R.string.cancel, null, firstLine);
        } else {
            AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
        }
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClickEventController) {
        super.onBindBasicClickEventController(basicClickEventController);
        // Gives each bound click controller access to this controller's selectable-item container,
        // which checkSelectable, requestSelectItem and requestInvite rely on.
        basicClickEventController.prepareSelectableItemContainerAccessible(this);
    }

    @Override
    public void showEmptyView() {
        // Uses the family-plan friend empty view for both an empty GET result and a search with no
        // matches.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_FAMILY_PLAN_LINE_FRIEND, null));
    }
}
