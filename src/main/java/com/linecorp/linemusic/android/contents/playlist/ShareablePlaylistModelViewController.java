/*
 * Shows a layer listing the user's playlists that can be made public, so one can be picked and
 * published. ShareablePlaylistRequestParam and ShareablePlaylistRequestCallback, created at the
 * end of this class, load a MorePlaylistResponse into mDataHolder. playlistDataHolder reads it
 * back for the single MyPlaylistAdapterItem. clickController serves both the list rows and the
 * toolbar close button, and onBindRecyclerView must call prepare on it with the adapter. Picking a
 * row opens a confirm dialog. Confirming publishes the playlist through PlaylistHelper, shows a
 * snackbar, queues a timeline refresh on the pager fragment just below this layer, and pops the
 * layer.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.mymusic.MyPlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.publicplaylist.PublicPlaylistPagerModelViewController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.List;

public class ShareablePlaylistModelViewController extends AbstractModelViewController<MorePlaylistResponse> {
    /**
     * Reads mDataHolder again on every call rather than caching, so it reflects whatever response
     * the request callback last stored.
     */
    private AbstractAdapterItem.SimpleAdapterDataHolder<Playlist> playlistDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<Playlist>() {
        @Override
        @Nullable
        public List<Playlist> getDataList() {
            MorePlaylistResponse modelData = mDataHolder.get();
            if (modelData == null) {
                return null;
            }
            MoreList<Playlist> list = modelData.result;
            // An empty result gives null rather than an empty list, the same as a missing
            // response.
            if (list == null || list.size() <= 0) {
                return null;
            }

            List<Playlist> dataList = list.itemList;
            // Every item is passed to ModelHelper.setViewType with 1 before the list reaches the
            // adapter.
            ModelHelper.setViewType(dataList, 1);
            return dataList;
        }
    };

    /**
     * Shared by the rows (through MyPlaylistAdapterItem) and by the toolbar (through
     * applyOnClickListener), so viewId is what tells a close tap from a row tap.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @SuppressWarnings("unchecked")
        @Override
        protected void onOtherwiseClick(View view, int viewId, int position, BaseModel data, boolean isAbuse) {
            // Casts the generic model to Playlist; for a toolbar tap the data is whatever the base
            // controller passes in.
            handleClick(view, viewId, position, (Playlist) data, isAbuse);
        }

        protected void handleClick(View view, int viewId, int position, Playlist data, boolean isAbuse) {
            // The base handling runs first, including for taps flagged as abuse.
            super.onOtherwiseClick(view, viewId, position, data, isAbuse);

            // Repeated taps get only the base handling and neither close the layer nor open the
            // dialog.
            if (isAbuse) {
                return;
            }
            switch (viewId) {
                // This is the close icon that inflateObject sets on the toolbar's right button; it
                // only pops this layer.
                case R.id.toolbar_right_image_btn:
                    AppHelper.popStack((Stackable.StackableAccessible) ShareablePlaylistModelViewController.this.mFragmentActivity, false);
                    break;

                // Any other id is treated as a row pick: log the GA event with the fragment's
                // screen name, then ask for confirmation.
                default:
                    GAManager.GA.send("v3_SelectPlaylistToPublicLayer", "v3_SelectPlaylist", ShareablePlaylistModelViewController.this.mFragment.extractGAScreenName());
                    showPublicConfirm(data);
                    break;
            }
        }

        // Null data returns without a dialog. A playlist with tracks gets the public-on message
        // formatted with its title and dialog type 6. One with trackCount 0 keeps the no-track
        // message and type 9, and OK then only dismisses. For example, trackCount 0 shows the
        // no-track text and publishes nothing.
        private void showPublicConfirm(final Playlist data) {
            if (data == null) {
                return;
            }
            FragmentActivity activity = ShareablePlaylistModelViewController.this.getActivity();
            boolean haveTrackYn = data.trackCount > 0;
            String message = ResourceHelper.getString(R.string.alert_message_public_no_track);
            int type;
            if (haveTrackYn) {
                message = MessageUtils.format(ResourceHelper.getString(R.string.alert_message_public_on), data.getTitle());
                type = 6;
            } else {
                type = 9;
            }
            AlertMessageDialogFragment alertMessageDialogFragment = new AlertMessageDialogFragment.Builder(ShareablePlaylistModelViewController.this.getActivity())
                    .setType(type)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (haveTrackYn) {
                                setPublic(data);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setMessage(message)
                    .create();
            // create() is checked for null, and the dialog is shown only when the builder produced
            // one.
            if (alertMessageDialogFragment != null) {
                alertMessageDialogFragment.show(activity);
            }
        }

        private void setPublic(Playlist data) {
            // Passes the playlist id and two true flags. isShowToastWhenFailed returns false, and
            // both failure callbacks below show the same failure snackbar.
            PlaylistHelper.setPlaylistPublic(ShareablePlaylistModelViewController.this.mFragment, data.id, true, true, new PlaylistHelper.OnResult() {
                @Override
                public void onSuccess(Object result) {
                    onSuccessResult((Boolean) result);
                }

                public void onSuccessResult(Boolean result) {
                    SnackBarHelper.show(ShareablePlaylistModelViewController.this.mFragmentActivity, R.string.toast_public_on);
                    // The refresh runs before popStack so that stack count minus 2 still points at
                    // the fragment beneath this layer. After popping, that index would name a
                    // different entry.
                    refreshPreviousTab();
                    FragmentActivity activity = ShareablePlaylistModelViewController.this.getActivity();
                    AppHelper.popStack((Stackable.StackableAccessible) activity, false);
                }

                private void refreshPreviousTab() {
                    final Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) ShareablePlaylistModelViewController.this.mFragmentActivity;
                    // the fragment right below this one in the stack
                    Fragment stackFragment = AppHelper.getStackFragment(accessible, AppHelper.getStackCount(accessible) - 2);
                    if (stackFragment instanceof AbstractFragment) {
                        AbstractFragment fragment = (AbstractFragment) stackFragment;
                        AbstractModelViewController controller = fragment.getModelViewController();
                        // Only a PublicPlaylistPagerModelViewController gets refreshed; any other
                        // fragment or controller below is left alone.
                        if (controller instanceof PublicPlaylistPagerModelViewController) {
                            final PublicPlaylistPagerModelViewController pagerController = (PublicPlaylistPagerModelViewController) controller;
                            // The refresh is handed to that fragment's enqueue as a
                            // FragmentDispatcherRunnable instead of being called directly on the
                            // pager controller.
                            fragment.enqueue(new FragmentDispatcherRunnable() {
                                @Override
                                public void onExecute(@NonNull Fragment fragment) {
                                    pagerController.refreshTimeLineTab();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onApiFailed(Throwable th) {
                    SnackBarHelper.show(ShareablePlaylistModelViewController.this.mFragmentActivity, R.string.toast_public_playlist_fail);
                }

                @Override
                public void onFailed(Throwable th) {
                    SnackBarHelper.show(ShareablePlaylistModelViewController.this.mFragmentActivity, R.string.toast_public_playlist_fail);
                }

                @Override
                public boolean isShowToastWhenFailed() {
                    return false;
                }
            });
        }
    };

    /**
     * Built lazily in inflateObject the first time the toolbar is requested, then reused on later
     * calls.
     */
    private GeneralToolbarLayout toolbarLayout;

    @Override
    protected boolean isSupportGnbTabRestore() {
        return false;
    }

    @Override
    public void onActivityCreated(FragmentActivity fragmentActivity) {
        super.onActivityCreated(fragmentActivity);
        // Paired with isSupportGnbTabRestore returning false: the Gnb tab is hidden while this
        // layer is up, and the base class is not asked to restore it.
        AppHelper.hideGnbTab(fragmentActivity);
    }

    @NonNull
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater layoutInflater, @Nullable View parent, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);
        // Runs after super.onViewCreated so the toolbar refresh happens once the content view
        // exists.
        notifyToolbarDataSetChanged();
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The single adapter item shares playlistDataHolder for rows and clickController for taps.
        MyPlaylistAdapterItem playlistAdapterItem = new MyPlaylistAdapterItem(mFragment, playlistDataHolder,
                clickController);
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{playlistAdapterItem});
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View unusedView, MorePlaylistResponse unusedData) {
        // Only TOOLBAR is handled; every other inflate type returns null.
        Object result = null;
        switch (inflateType) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE);
                    // Registering clickController here is what routes the close button into
                    // handleClick's toolbar case.
                    toolbarLayout.applyOnClickListener(clickController);
                    ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close);
                }
                result = toolbarLayout;
                break;
        }
        return result;
    }

    @Nullable
    @Override
    protected String getDominantColor() {
        return null;
    }

    @Override
    protected void onBindRecyclerView(@NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(view, recyclerView, adapter, layoutManager);
        // prepare gets the fragment and the adapter just bound, so clickController is ready before
        // taps on rows arrive.
        clickController.prepare(mFragment, adapter);
    }

    @Override
    protected boolean isSupportEntireRequestApiOnStart() {
        // A full request on start happens only when there is no response, no result, or an empty
        // result. A restored layer holding, say, 3 playlists returns false and does not refetch.
        return mDataHolder.get() == null || mDataHolder.get().result == null || mDataHolder.get().result.size() <= 0;
    }

    @Override
    public boolean isSupportBackKey() {
        // Back key handling is off, and getBackKeyListener below returns no listener.
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public void showEmptyView() {
        // Uses the EMPTY_MY_SHAREABLE_PLAYLIST view type; the request callback calls this when the
        // adapter ends up empty.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_SHAREABLE_PLAYLIST, null));
    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        String result = null;
        // Only the toolbar gets a title; other title types get null.
        switch (titleType) {
            case TOOLBAR:
                result = ResourceHelper.getString(R.string.public_upload_select);
                break;
        }
        return result;
    }

    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return new ShareablePlaylistRequestParam(this);
    }

    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new ShareablePlaylistRequestCallback(this);
    }
}
