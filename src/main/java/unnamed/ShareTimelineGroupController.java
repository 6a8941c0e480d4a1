/*
 * Lists the user's groups as share targets for a message being written, with a fixed first row
 * added ahead of the server's groups. Tapping a row stores the chosen target on the hosting
 * LineMessageWriteFragmentActivity and pops this screen off the stack. The back key pops it too,
 * without choosing anything. Group pages come from GET_SHARE_GROUP for the first request and
 * GET_SHARE_GROUP_MORE for later ones, handled by the default request callback.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.share.LineMessageWriteFragmentActivity;
import com.linecorp.linemusic.android.contents.share.ShareTopGroupAdapterItem;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.share.BaseShareTop;
import com.linecorp.linemusic.android.model.share.ShareTopGroup;
import com.linecorp.linemusic.android.model.share.ShareTopGroupResponse;
import com.linecorp.linemusic.android.model.share.ShareUnit;

import java.util.ArrayList;
import java.util.List;

public class ShareTimelineGroupController extends AbstractModelViewController {
    private GeneralToolbarLayout toolbarLayout;

    /**
     * Returns true so the back press counts as handled after the stack is popped; assumes the
     * hosting activity implements StackableAccessible.
     */
    private BackKeyListener backKeyListener = new BackKeyListener() {
        @Override public boolean OnBackKeyEvent() {
            AppHelper.popStack((Stackable.StackableAccessible) mFragment.getActivity(), false);
            return true;
        }
    };

    /**
     * Handles row taps and is also handed to the toolbar helper for the back button.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<ShareTopGroup> shareGroupClickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override public void onOtherwiseClick(View v, int groupPosition, int childPosition, BaseModel data, boolean longClicked) {
            handleShareGroupClick(v, groupPosition, childPosition, (ShareTopGroup) data, longClicked);
        }

        protected void handleShareGroupClick(View v, int groupPosition, int childPosition, ShareTopGroup model, boolean longClick) {
            // The base handling runs for every click before the share-specific steps.
            super.onOtherwiseClick(v, groupPosition, childPosition, model, longClick);

            // Long clicks only get the base handling.
            if (!longClick) {
                FragmentActivity fragmentActivity = getActivity();
                // The target can only be stored on a LineMessageWriteFragmentActivity, so any
                // other host ignores the tap.
                if (!(fragmentActivity instanceof LineMessageWriteFragmentActivity)) {
                    return;
                }

                LineMessageWriteFragmentActivity activity = (LineMessageWriteFragmentActivity) fragmentActivity;

                // childPosition 0 is reported as the select-all event and any other position as a
                // group selection; the label is null when the activity has no share parameter.
                AnalysisManager.event("v3_ShareWithLayer", childPosition == 0 ? "v3_SelectAllLINEFriends" : "v3_SelectGroup", activity.getShareParam() == null ? null : activity.getShareParam().analysisLabel);

                // A row with no id, an empty id or no group clears the selection with a null
                // target; otherwise the target is built from the group's mid and name.
                if (model == null || TextUtils.isEmpty(model.id) || model.myGroup == null) {
                    activity.setSelectedTarget(null);
                }
                else {
                    activity.setSelectedTarget(new LineMessageWriteFragmentActivity.ShareTarget(model.myGroup.mid, model.myGroup.name));
                }
                // The screen is popped after either outcome, returning to the message being
                // written.
                AppHelper.popStack((Stackable.StackableAccessible) fragmentActivity, false);
            }
        }
    };

    private final AbstractAdapterItem.AdapterDataHolder<ShareTopGroup> shareGroupDataHolder = new SimpleAdapterDataHolder<ShareTopGroup>() {
        @Override @Nullable public List<ShareTopGroup> getDisplayList() {
            // Null before the first response, so no rows appear, not even the top row.
            BaseShareTop model = (BaseShareTop) ModelHelper.getResult(mDataHolder);
            if (model == null) {
                return null;
            }

            List<ShareTopGroup> displayList = new ArrayList<>();

            // The top row is created fresh on each call and has only a group with a display name
            // from resources.
            ShareTopGroup topItem = new ShareTopGroup();
            topItem.myGroup = new ShareUnit();
            topItem.myGroup.name = ResourceHelper.getString(R.string.timeline_share_target);
            displayList.add(topItem);

            // A null item list still yields the single top row; for example, three groups give
            // four rows with the top row first.
            List<ShareTopGroup> list = model.getItemList();
            if (list != null) {
                displayList.addAll(list);
            }
            return displayList;
        }
    };

    @Override public CharSequence getTitle(@NonNull TitleType type) {
        return buildTitle(type);
    }

    @Override public Object inflateObject(@NonNull InflateType type, @NonNull View view, Object data) {
        return inflateToolbar(type, view, (ShareTopGroupResponse)data);
    }

    @Nullable
    @Override public RequestController onCreateRequestController(@NonNull DataHolder dataHolder) {
        return new ApiRequestController<ShareTopGroupResponse> (dataHolder) {
            @NonNull @Override public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override public ApiRaw getApiParam(boolean start) {
                        // true selects the first-page API and false the "more" API.
                        return start ? ApiRaw.GET_SHARE_GROUP : ApiRaw.GET_SHARE_GROUP_MORE;
                    }
                    @Override public boolean isMoreable() {
                        return true;
                    }
                };
            }
            @Nullable
            @Override public RequestCallback<ShareTopGroupResponse> instantiateRequestCallback(@NonNull DataHolder<ShareTopGroupResponse> dataHolder) {
                // The default callback needs no extra handling here, since the adapter rebuilds
                // its rows from the holder each time.
                return new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override public View onCreateContentView(LayoutInflater inflater, @Nullable View root, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    protected Object inflateToolbar(@NonNull InflateType type, @NonNull View root, ShareTopGroupResponse data) {
        // With no response yet, nothing is inflated for any type.
        if (data == null) {
            return null;
        }

        switch (type) {
            case TOOLBAR:
                // The toolbar is built once and the same instance is returned on later calls.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, shareGroupClickController);
                }
                return toolbarLayout;
            default:
                return null;
        }
    }

    @Nullable @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        RecyclerViewAdapter.AdapterItem[] adapterItems = new RecyclerViewAdapter.AdapterItem[] {
            new ShareTopGroupAdapterItem(mFragment,shareGroupDataHolder,shareGroupClickController)
        };
        return new RecyclerViewAdapter(context, adapterItems, this);
    }

    @Nullable
    @Override public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Nullable
    @Override public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override public void showEmptyView() {
        // The empty state uses the LINE-group empty view type.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_LINE_GROUP, null));
    }

    protected String buildTitle(@NonNull TitleType type) {
        // The same resource title is returned for every title type.
        return ResourceHelper.getString(R.string.share_timeline_select_group_title);
    }

    @Override public boolean isSupportBackKey() {
        // Back presses go to backKeyListener, which pops this screen.
        return true;
    }

    @Override public boolean isSupportPrepareContent() {
        return true;
    }

    @Override public BasicClickEventController<?> getBasicClickEventController() {
        return shareGroupClickController;
    }

    @Nullable
    @Override public BackKeyListener getBackKeyListener() {
        return backKeyListener;
    }
}
