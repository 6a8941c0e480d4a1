/*
 * Shows the playlists that can be shared on one tab of the share pager, and turns a tap on a
 * playlist into a share selection. The request controller loads a response from the
 * shareable-playlist API into mDataHolder. playlistDataHolder reads that response back for the
 * single PlaylistAdapterItem, and the click controller decides whether a tapped playlist may be
 * selected. In chat-room mode only one playlist may be selected, and sharing waits for a
 * confirmation dialog; in the timeline modes a tap shares at once. Sharing adds the playlist to
 * the selectable-item container and asks the pager to confirm, while leaving the tab clears that
 * container.
 */
package com.linecorp.linemusic.android.contents.line;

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

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.List;
import java.util.Locale;

public class LineShareTabPlaylistModelViewController extends AbstractTabModelViewController<MorePlaylistResponse> {
    public static final String TAG = "LineShareTabPlaylistModelViewController";

    /**
     * Chooses between chat-room and timeline behaviour in isSelectable, onPlaylistClick and
     * onPageSelected.
     */
    private LineSharePagerFragment.LaunchMode launchMode;

    /**
     * Set only in instantiateRecyclerViewAdapter and null before that; the click controller hands
     * it out through getAdapterItem.
     */
    private PlaylistAdapterItem adapterItem;

    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Override
        @Nullable
        public List<Playlist> getDisplayList() {
            // Reads the response that the request controller stored, which is null until a load
            // has finished; returning null leaves the list without playlist rows.
            final MorePlaylistResponse morePlaylistResponse = mDataHolder.get();
            if (morePlaylistResponse == null) {
                return null;
            }
            MoreList<Playlist> playlistList = morePlaylistResponse.result;
            // A null result and an empty result both map to null rather than to an empty list;
            // otherwise the items are tagged with view type 11 before they are returned.
            if (playlistList != null && playlistList.size() > 0) {
                return ModelHelper.setViewType(playlistList.itemList, 11);
            }

            return null;
        }
    };

    public LineShareTabPlaylistModelViewController(@NonNull final AbstractFragment fragment, LineSharePagerFragment.LaunchMode launchMode) {
        this.launchMode = launchMode;
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View parent, MorePlaylistResponse response) {
        return null;
    }

    @Override
    @Nullable
    public RequestController<MorePlaylistResponse> onCreateRequestController(@NonNull final DataHolder<MorePlaylistResponse> dataHolder) {
        // Builds the loader that fills dataHolder; every page request uses GET_SHAREABLE_PLAYLIST,
        // with parameters built from the owning fragment.
        return new ApiRequestController<MorePlaylistResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(LineShareTabPlaylistModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // The same API is used for the first page and for more pages, since firstPage
                        // is ignored.
                        return ApiRaw.GET_SHAREABLE_PLAYLIST;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<MorePlaylistResponse> instantiateRequestCallback(@NonNull DataHolder<MorePlaylistResponse> dataHolder) {
                // Results go through the enclosing controller's DefaultRequestCallback, created as
                // an inner instance of this controller.
                return LineShareTabPlaylistModelViewController.this.new DefaultRequestCallback();
            }
        };
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View view, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is not yet added to parent.
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Stored in the field so the click controller can return the same item from
        // getAdapterItem; the item reads playlistDataHolder and reports clicks to
        // clickEventController.
        adapterItem = new PlaylistAdapterItem(mFragment, playlistDataHolder, clickEventController);
        // The adapter has exactly one item type, the playlist item.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {adapterItem}, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);

        // Gives the click controller access to this controller's selectable-item container, and
        // turns taps on the check_btn view into selection events.
        clickEventController.prepareSelectableItemContainerAccessible(this);
        clickEventController.prepareSelectItemEvent(R.id.check_btn);
    }

    @Override
    public void showEmptyView() {
        // The EMPTY_PLAYLIST result view receives the same click controller, so clicks on it go
        // through the handlers below.
        final LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_PLAYLIST, clickEventController);
        setEmptyView(emptyView);
    }

    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public boolean checkSelectable(BaseModel item) {
            return isSelectable((Playlist) item);
        }

        @Override
        public void onOtherwiseClick(View v, int viewId, int adapterIndex, BaseModel item, boolean isAbuse) {
            onPlaylistClick(v, viewId, adapterIndex, (Playlist)item, isAbuse);
        }

        @Override
        public AbstractAdapterItem<Playlist> getAdapterItem() {
            return adapterItem;
        }

        // Decides whether item may join the selection. In chat-room mode a refusal also shows the
        // max-selection dialog as a side effect, so each call can open a dialog.
        protected boolean isSelectable(Playlist item) {
            switch (launchMode) {
                case CHAT_ROOM:
                    final ObservableList<SelectableItem> selectableItemContainer = LineShareTabPlaylistModelViewController.this.getSelectableItemContainer();

                    // Allows the item when nothing is selected yet or when it is the one already
                    // selected. Example: with playlist A selected, tapping B gives size 1 and not
                    // contained, so the dialog opens and false is returned; tapping A again
                    // returns true.
                    if (!(selectableItemContainer.size() < 1 || selectableItemContainer.contains(item))) {
                        // max selectable item
                        final String maxMessage = ResourceHelper.getString(R.string.alert_message_line_share_max_selection);
                        // Fills the number 1 into the message, which matches the one-item limit
                        // that the check above enforces.
                        String message = MessageUtils.format(Locale.US, maxMessage, 1);
                        AlertMessageDialogFragment maxSelectionDialog = new AlertMessageDialogFragment.Builder(LineShareTabPlaylistModelViewController.this.getActivity())
                                .setType(3)
                                .setTitle(R.string.alert_title_share_line_max_track)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        // The dialog is shown only if the builder produced one; false is returned
                        // either way.
                        if (maxSelectionDialog != null) {
                            maxSelectionDialog.show(LineShareTabPlaylistModelViewController.this.getActivity());
                        }

                        return false;
                    }
                    return true;
                // Timeline modes have no selection limit, and any other mode also reaches the
                // final return true.
                case TIMELINE_POST_SECURE:
                case TIMELINE_POST:
                    return true;
            }

            return true;
        }

        // Runs the base click handling first, then drops abuse clicks and refused items, and then
        // shares according to launchMode.
        protected void onPlaylistClick(View v, int viewId, int adapterIndex, final Playlist item, boolean isAbuse) {
            // The base click handling always runs first, even for repeated taps and for items that
            // are then refused.
            super.onOtherwiseClick(v, viewId, adapterIndex, item, isAbuse);
            // For an abuse click only the base handling runs: there is no selection check, no
            // dialog and no share.
            if (isAbuse) {
                return;
            }

            // A refused item stops here, after isSelectable may already have shown the
            // max-selection dialog.
            if (!isSelectable(item)) {
                return;
            }

            switch (launchMode) {
                case CHAT_ROOM:
                    // In chat-room mode the share waits for a dialog naming the playlist; only the
                    // positive button logs the event and shares, and the negative button does
                    // nothing.
                    FragmentActivity activity = LineShareTabPlaylistModelViewController.this.getActivity();
                    String message = ResourceHelper.getString(R.string.alert_message_playlist_share_confirm, item.getTitle());
                    AlertDialogHelper.OnDialogClickListener onDialogClickListener = new AlertDialogHelper.OnDialogClickListener() {
                        @Override
                        public boolean onClickPositive() {
                            AnalysisManager.event("v3_Chatroom_Playlists", "v3_Share");
                            sharePlaylist(item);
                            return false;
                        }

                        @Override
                        public boolean onClickNegative() {
                            return false;
                        }
                    };
                    AlertDialogHelper.showRetry(activity, onDialogClickListener, R.string.share, R.string.cancel, null, message);
                    break;
                case TIMELINE_POST_SECURE:
                case TIMELINE_POST:
                    // In timeline modes the event is logged and the playlist is shared with no
                    // confirmation.
                    AnalysisManager.event("v3_Timeline_Playlists", "v3_Share");
                    sharePlaylist(item);
                    break;
            }
        }

        // Selects the playlist and confirms the pager's edit state
        private void sharePlaylist(Playlist item) {
            // The item is added before the pager is looked up, so if there is no handler or no
            // editable it stays selected without a confirm.
            LineShareTabPlaylistModelViewController.this.getSelectableItemContainer().add(item);
            AbstractPagerFragment.PagerFragmentHandler pagerFragmentHandler = AppHelper.getPagerFragmentHandler(LineShareTabPlaylistModelViewController.this.getActivity());
            if (pagerFragmentHandler == null) {
                return;
            }
            AbstractPagerFragment.PagerFragmentHandler.PagerEditable pagerEditable = pagerFragmentHandler.getPagerEditable();
            if (pagerEditable == null) {
                return;
            }
            // Confirm runs only when both the pager handler and its editable exist.
            pagerEditable.onConfirm();
        }
    };

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void onPageDeselected() {
        super.onPageDeselected();

        // Drops any playlists selected on this tab when the pager moves to another page.
        ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        String screen;
        // Picks the analytics screen name from the launch mode; any other mode leaves screen null,
        // so no event is logged.
        if (launchMode == LineSharePagerFragment.LaunchMode.CHAT_ROOM) {
            screen = "v3_Chatroom";
        } else if (launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST ||
                launchMode == LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE) {
            screen = "v3_Timeline";
        } else {
            screen = null;
        }

        if (screen != null) {
            AnalysisManager.event(screen, "v3_PlaylistsTab");
        }
    }
}
