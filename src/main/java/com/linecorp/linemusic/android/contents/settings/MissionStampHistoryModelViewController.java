/*
 * Drives the mission stamp history screen: it requests the history from the API, turns the
 * response into list rows and handles taps on them. The fetched response sits in the inherited
 * data holder. The adapter's data holder reads it on each getDisplayList call and puts a
 * description row in front, and the adapter item built in instantiateRecyclerViewAdapter maps each
 * row's view type to a layout. One click controller serves both the stamp rows and the toolbar
 * back button, and showEmptyView supplies this screen's own empty view.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.model.missionstamp.MissionStampResponse;

import java.util.ArrayList;
import java.util.List;

public class MissionStampHistoryModelViewController extends AbstractModelViewController<MissionStampResponse> {
    /**
     * Set only in instantiateRecyclerViewAdapter, so until then the click controller's
     * getAdapterItem returns null.
     */
    private MissionStampHistoryAdapterItem adapterItem;
    /**
     * Built on the first toolbar inflate and reused on later calls, so the back button is wired
     * only once.
     */
    private GeneralToolbarLayout toolbarLayout;

    private final AbstractAdapterItem.AdapterDataHolder<MissionStamp> dataHolder = new SimpleAdapterDataHolder<MissionStamp>() {
        @Nullable
        @Override
        public List<MissionStamp> getDisplayList() {
            // Description 을 먼저 넣어주려면 여기 List 를 직접 커스터마이징 하는 수 밖에 없다.
            MoreList result = ModelHelper.getResult(MissionStampHistoryModelViewController.this.mDataHolder);
            List<MissionStamp> list = result == null ? null : result.getItemList();

            // With no stamps the method returns null rather than a list holding only the
            // description row, so no description appears on an empty history.
            if (list == null || list.isEmpty()) {
                return null;
            }

            // A new list is built on every call with the description first, so adapter positions
            // run one ahead of the server list. With three stamps the list has four rows, and
            // position 1 is the first stamp.
            MissionStamp descriptionData = new MissionStamp();
            descriptionData.viewType = MissionStampHistoryAdapterItem.VIEWTYPE_DESCRIPTION;

            List<MissionStamp> displayList = new ArrayList<MissionStamp>();
            displayList.add(descriptionData);

            // Tags the fetched items in place, so the stamp objects held in the response
            // themselves carry the stamp-row type.
            ModelHelper.setViewType(list, MissionStampHistoryAdapterItem.VIEWTYPE_ITEM);
            displayList.addAll(list);

            return displayList;
        }
    };

    private final BasicClickEventController<MissionStamp> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel baseModel,
                                     boolean isAbuse) {
            // Routes the generic click to the stamp handler. The cast assumes the clicked model is
            // a MissionStamp.
            onStampClick(view, viewId, position, (MissionStamp) baseModel, isAbuse);
        }

        @Override
        public AbstractAdapterItem<MissionStamp> getAdapterItem() {
            return MissionStampHistoryModelViewController.this.adapterItem;
        }

        protected void onStampClick(View view, int viewId, int position,
                                    MissionStamp baseModel, boolean isAbuse) {
            // The base handling runs first, even for repeated taps, before the early return below.
            super.onOtherwiseClick(view, viewId, position, baseModel, isAbuse);
            if (isAbuse) {
                return;
            }

            // Logged for every first tap, even when the stamp has no URL and nothing opens.
            AnalysisManager.event("v3_Settings_StampsHistory", "v3_GoToLINE");

            if (TextUtils.isEmpty(baseModel.schemeUrl)) {
                return;
            }

            // If startActivityForResultSafety returns false for the view intent, the market page
            // for the same package name opens instead.
            Uri uri = Uri.parse(baseModel.schemeUrl);
            Intent intent = IntentHelper.build(Intent.ACTION_VIEW, uri);
            FragmentActivity activity = MissionStampHistoryModelViewController.this.getActivity();

            if (!ActivityStartHelper.startActivityForResultSafety(activity, intent, "jp.quatenex.line.android", 0)) {
                ActivityStartHelper.launchMarket(activity, "jp.quatenex.line.android");
            }
        }
    };

    @Nullable
    @Override
    public RequestController<MissionStampResponse> onCreateRequestController(@NonNull DataHolder<MissionStampResponse> dataHolder) {
        return new ApiRequestController<MissionStampResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                // The same endpoint is used whether or not this is a refresh, and no paging
                // parameters are given.
                return new SimpleRequestParam(MissionStampHistoryModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean refresh) {
                        return ApiRaw.GET_MISSION_STAMP_HISTORY;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<MissionStampResponse> instantiateRequestCallback(@NonNull DataHolder<MissionStampResponse> dataHolder) {
                // Hands result handling to the controller's inherited default callback.
                return MissionStampHistoryModelViewController.this.new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, @Nullable View contentsView,
                                    @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the parent, so the caller decides where the view is added.
        return layoutInflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        adapterItem = new MissionStampHistoryAdapterItem(mFragment, dataHolder, clickController);

        // The adapter holds only this one item, so both the description and stamp rows come from
        // it.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                adapterItem
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        return layoutManager;
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View contentsView,
                                   @Nullable MissionStampResponse result) {
        switch (type) {
            case TOOLBAR: {
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    // The back button uses the same click controller as the stamp rows.
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickController);
                }
                return toolbarLayout;
            }

            default: {
                return null;
            }
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType type) {
        switch (type) {
            case TOOLBAR: {
                return ResourceHelper.getString(R.string.navi_stamps_history);
            }

            default: {
                return null;
            }
        }
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public void showEmptyView() {
        // Picks the empty view type specific to mission stamp history for this screen.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MISSION_STAMP_HISTORY, null));
    }
}
