/*
 * Lets the user pick one of their playlists and make it public. The request controller fetches the
 * playlists that can be uploaded; `playlistDataHolder` turns the response into rows, adding a
 * "create playlist" row in `DISPLAY` mode. `playlistClickEventController` routes clicks. The
 * create row opens the playlist workshop in create-public mode, and the toolbar close button pops
 * this screen. A playlist row opens a confirmation dialog, then calls
 * `PlaylistHelper.setPlaylistPublic`. On success the app shows a toast, asks a public playlist
 * pager directly below in the stack to reload, and pops this screen. When the activity is created
 * the bottom tab bar is hidden, and this screen neither handles the back key nor restores that tab
 * bar.
 */
package unnamed;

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
import com.linecorp.linemusic.android.app.EventListener;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistWorkshopFragment;
import com.linecorp.linemusic.android.contents.publicplaylist.PublicPlaylistPagerModelViewController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class PublicPlaylistSelectController extends AbstractModelViewController
{
    /**
     * Set to true as soon as a publish request starts; nothing in this class reads it.
     */
    private boolean playlistPublished = false;

    /**
     * Built on the first `TOOLBAR` inflation that has non-null data and reused afterwards.
     */
    private GeneralToolbarLayout toolbarLayout;

    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>()
    {
        @SuppressWarnings("unchecked")
        @Nullable
        @Override
        public List<Playlist> getDisplayList()
        {
            // Returns null when no response has arrived, or when the response holds no playlists,
            // so no rows are shown in those cases.
            final MorePlaylistResponse response = (MorePlaylistResponse)mDataHolder.get();
            if (response == null)
            {
                return null;
            }
            else
            {
                final MoreList<Playlist> moreList = response.result;

                if(moreList != null && moreList.size() > 0)
                {
                    final List<Playlist> list = new ArrayList<>();

                    // In `DISPLAY` mode a synthetic playlist with view type 14 and a separator tag
                    // carrying the create-playlist label is put first. For example, 3 uploadable
                    // playlists give 4 rows in `DISPLAY` mode and 3 rows otherwise.
                    if (getViewMode() == ViewMode.DISPLAY)
                    {
                        final Playlist playlist = new Playlist(true);
                        playlist.viewType = 14;
                        playlist.tag = new SeparateTagModel(ResourceHelper.getString(R.string.button_create_playlist));
                        list.add(playlist);
                    }

                    // Called for its effect on the server items so that they render as playlist
                    // rows (view type 13); its return value is not used here.
                    ModelHelper.setViewType(moreList.itemList, 13);
                    list.addAll(moreList.itemList);

                    return list;
                }

                return null;
            }

        }
    };

    /**
     * This is the click listener for the rows, the toolbar close button and the create row alike,
     * so `handleClick` tells them apart by the value of `position`.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Playlist> playlistClickEventController = new BasicClickEventController.SimpleBasicClickEventController()
    {
        @Override
        public void onOtherwiseClick(final View v, final int position, final int item, final BaseModel model, final boolean consumed)
        {
            handleClick(v, position, item, (Playlist) model, consumed);
        }

        protected void handleClick(final View v, final int position, final int item, final Playlist model, final boolean consumed)
        {
            // The shared handling runs first; a click it has already consumed gets no further
            // action here.
            super.onOtherwiseClick(v, position, item, model, consumed);
            if(consumed)
            {
                return;
            }

            Playlist playlist = null;
            // The screen name is null-safe because `getScreenName` may return null, and the
            // analytics calls below accept a null name.
            final AnalysisManager.ScreenName nameOfScreen = getScreenName();
            final String screenName = nameOfScreen == null ? null : nameOfScreen.name;

            switch (position)
            {
                // Clicks on any of the three creation ids open the create-public workshop, but
                // only in `DISPLAY` mode, the same mode in which the create row is added to the
                // list.
                case R.id.my_playlist_creation:
                case R.id.my_playlist_creation_icon:
                case R.id.my_playlist_creation_text:
                {
                    if (getViewMode() == ViewMode.DISPLAY)
                    {
                        getReferencedActivity();
                    }
                    break;
                }

                case R.id.toolbar_right_image_btn:
                {
                    AnalysisManager.event("v3_SelectPlaylistToPublicLayer", "v3_Close", screenName);
                    // Closing logs the event and pops this screen off the activity stack; the
                    // activity must implement `StackableAccessible` for the cast to succeed.
                    AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
                    break;
                }

                // Any other `position` is a playlist row: the event is logged and the confirmation
                // dialog is shown for that playlist.
                default:
                {
                    playlist = model;
                    AnalysisManager.event("v3_SelectPlaylistToPublicLayer", "v3_SelectPlaylist", screenName, playlist);
                    confirmMakePublic(playlist);
                    break;
                }
            }

        }

        private void confirmMakePublic(final Playlist playlist)
        {
            if (playlist == null)
            {
                return;
            }

            final FragmentActivity activity = getActivity();
            // Only a playlist with at least one track can be made public. With 0 tracks the dialog
            // uses type 9 and the no-track message, and its OK button only dismisses. With 5
            // tracks it uses type 6 and a message formatted with the playlist title, and OK starts
            // the publish request.
            final boolean isMakePublic = playlist.trackCount > 0;
            String message = ResourceHelper.getString(R.string.alert_message_public_no_track);
            int type = 9;

            if (isMakePublic)
            {
                message = MessageUtils.format(ResourceHelper.getString(R.string.alert_message_public_on), playlist.getTitle());
                type = 6;
            }

            // An effectively final copy, so the anonymous dialog listener can read it.
            final boolean tracksPresent = isMakePublic;
            AlertMessageDialogFragment alertMessageDialog = new AlertMessageDialogFragment.Builder(getActivity())
                    .setType(type)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            if (tracksPresent)
                            {
                                makePlaylistPublic(playlist);
                            }

                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .setMessage(message)
                    .create();
            alertMessageDialog.show(activity);
        }

        // Writes false as the simple boolean result on the activity's fragment data descriptor
        // before sending the request. The `true` argument requests the public state for the given
        // playlist id.
        private void makePlaylistPublic(final Playlist playlist)
        {
            playlistPublished = true;

            final FragmentActivity activity = getActivity();
            AppHelper.setDataOnFragmentDataDescriptor(activity, R.id.fragment_datadescriptor_simple_boolean_result, false);

            // The callbacks capture `activity` and `playlist` from this call. This matters on
            // success, because the stack is popped from the activity captured when the request
            // started.
            PlaylistHelper.setPlaylistPublic(mFragment, playlist.id, true, false, new PlaylistHelper.OnResult()
            {
                @Override
                public void onSuccess(Object data)
                {
                    // The data is cast to `Boolean` but `showPublicSuccess` does not read it.
                    showPublicSuccess((Boolean)data);
                }

                public void showPublicSuccess(Boolean data)
                {
                    // The success toast comes first. Then the pager below is refreshed, and this
                    // screen is popped last; that order keeps `refreshPreviousPage` reading the
                    // stack while this screen is still on top.
                    ToastHelper.show(R.string.toast_public_on);
                    refreshPreviousPage();
                    AppHelper.popStack((Stackable.StackableAccessible) activity, false);
                }

                private void refreshPreviousPage()
                {
                    final Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;
                    // With this screen at index `stackCount - 1`, the entry at `stackCount - 2` is
                    // the one directly below. For example, a stack of 3 yields index 1.
                    int stackCount = AppHelper.getStackCount(accessible);

                    // the page below this one in the stack is refreshed when it shows public playlists
                    final Object previousFragment = AppHelper.getStackFragment(accessible, stackCount - 2);
                    if (!(previousFragment instanceof AbstractFragment))
                    {
                        return;
                    }
                    final AbstractFragment abstractFragment = (AbstractFragment) previousFragment;
                    final AbstractModelViewController modelViewController = abstractFragment.getModelViewController();
                    if (!(modelViewController instanceof PublicPlaylistPagerModelViewController))
                    {
                        return;
                    }
                    // The reload is queued on that fragment rather than run directly. The pager is
                    // told to request its API again with `true`.
                    abstractFragment.enqueue(new FragmentDispatcherRunnable()
                    {
                        @Override
                        public void onExecute(@NonNull final Fragment fragment)
                        {
                            ((PublicPlaylistPagerModelViewController)modelViewController).dispatchRequestApi(true);
                        }
                    });
                }

                // API failures and other failures share one handler, so both follow the same error
                // order.
                @Override
                public void onApiFailed(Throwable throwable)
                {
                    handleError(throwable);
                }

                @Override
                public void onFailed(Throwable throwable)
                {
                    handleError(throwable);
                }

                // Errors are checked in order. A purchase-only track error shows a confirm dialog
                // built from the throwable. Otherwise `PlaylistHelper.handleDefaultError` may
                // handle it, with `eventListener` passed along. Only if neither applies is the
                // generic failure toast shown.
                private void handleError(final Throwable throwable)
                {
                    if (ExceptionHelper.getErrorType(throwable) == ErrorType.CAN_NOT_SET_PUBLIC_PLAYLIST_WITH_PURCHASE_ONLY_TRACK)
                    {
                        AlertDialogHelper.showConfirmDialog(getActivity(), null, throwable, true);
                        return;
                    }
                    if (PlaylistHelper.handleDefaultError(mFragment, throwable, playlist, eventListener))
                    {
                        return;
                    }
                    ToastHelper.show(R.string.toast_public_playlist_fail);
                }

                // Returns false; the failure toast here is shown by `handleError` rather than by
                // the helper.
                @Override
                public boolean isShowToastWhenFailed()
                {
                    return false;
                }
            });
        }
    };

    /**
     * Passed both to the workshop and to the default error handler. After a successful result
     * whose argument is a `Playlist`, it shows a toast when that playlist is public; other results
     * and event types are ignored.
     */
    private EventListener eventListener = new EventListener()
    {
        @Override
        public void onEvent(EventType eventType, EventArg arg)
        {
            switch (eventType)
            {
                case APPEND_SELECTED_TRACK_N_COMMIT:
                case ACTION_RESULT:

                    if (arg != null && arg.mResult && arg.mResultArg instanceof Playlist)
                    {
                        final Playlist playlist = (Playlist)arg.mResultArg;
                        if (playlist.isPublic())
                        {
                            ToastHelper.show(R.string.toast_playlist_setting_public);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    @Nullable
    public String getDominantColor()
    {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CharSequence getTitle(@NonNull final TitleType type)
    {
        return buildTitle(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object inflateObject(@NonNull final InflateType type, @NonNull final View parent, final Object data)
    {
        // The raw response is cast here, so the data passed in must be a `MorePlaylistResponse` or
        // null.
        return inflateToolbar(type, parent, (MorePlaylistResponse) data);
    }

    @Nullable
    @Override
    public RequestController onCreateRequestController(@NonNull final DataHolder holder)
    {
        // Every request, first page or not, asks for the uploadable playlists and stores the
        // response through the controller's default callback.
        return new ApiRequestController<MorePlaylistResponse>(holder) {

            @NonNull
            @Override
            public RequestParam getRequestParam()
            {
                return new SimpleRequestParam(PublicPlaylistSelectController.this.mFragment)
                {
                    @Override
                    public ApiRaw getApiParam(final boolean first)
                    {
                        return ApiRaw.GET_UPLOADABLE_PLAYLIST;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<MorePlaylistResponse> instantiateRequestCallback(@NonNull final DataHolder<MorePlaylistResponse> holder)
            {
                return PublicPlaylistSelectController.this.new DefaultRequestCallback();
            }

        };
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public void onActivityCreated(FragmentActivity activity)
    {
        super.onActivityCreated(activity);
        // The bottom tab bar is hidden as soon as the activity exists; `isSupportGnbTabRestore`
        // returning false keeps it from being restored for this screen.
        AppHelper.hideGnbTab(activity);
    }

    @Override
    public boolean isSupportBackKey()
    {
        return false;
    }

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater, @Nullable final View actionBarRoot, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public void onViewCreated(Context context, View content, Bundle savedInstanceState)
    {
        super.onViewCreated(context, content, savedInstanceState);
        // The toolbar is refreshed once the view exists; `inflateToolbar` still returns null until
        // response data is present.
        notifyToolbarDataSetChanged();
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context)
    {
        return new LinearLayoutManager(context);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context)
    {
        // A single playlist adapter item renders both the create row and the playlist rows, using
        // the view types set in `playlistDataHolder`.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new PlaylistAdapterItem(mFragment, playlistDataHolder, playlistClickEventController)
        }, this);
    }

    protected Object inflateToolbar(@NonNull final InflateType type, @NonNull final View parent, final MorePlaylistResponse data)
    {
        if(data == null)
        {
            return null;
        }

        switch(type)
        {
            case TOOLBAR:
            {
                // The close icon on the toolbar's right button reports its clicks to
                // `playlistClickEventController`, where the `toolbar_right_image_btn` case logs
                // the close and pops the stack.
                if(toolbarLayout == null)
                {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE);
                    ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, playlistClickEventController);
                }
                return toolbarLayout;
            }

            default:
            {
                break;
            }
        }

        return null;
    }

    @Override
    public boolean isSupportGnbTabRestore()
    {
        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void showEmptyView()
    {
        // The empty view's action takes the same path as the create row: it logs the event and
        // opens the create-public workshop, here without checking the view mode.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_SHAREABLE_PLAYLIST, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getReferencedActivity();
            }
        }));
    }

    /**
     * Only the toolbar has a title, the "select playlist to upload" string; every other title type
     * gets null.
     */
    protected String buildTitle(@NonNull final TitleType type)
    {
        switch(type)
        {
            case TOOLBAR:
            {
                return ResourceHelper.getString(R.string.public_upload_select);
            }

            default:
            {
                break;
            }
        }

        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController()
    {
        return playlistClickEventController;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener()
    {
        return null;
    }

    /**
     * Despite its name, this method returns nothing. It logs the create-playlist event and opens
     * the playlist workshop in `CREATE_PUBLIC` mode, with `eventListener` receiving its results.
     */
    private void getReferencedActivity() {
        AnalysisManager.ScreenName screenName = getScreenName();
        AnalysisManager.event("v3_SelectPlaylistToPublicLayer", "v3_CreatePlaylist", screenName == null ? null : screenName.name);
        PlaylistWorkshopFragment.WorkshopParam param = new PlaylistWorkshopFragment.WorkshopParam(PlaylistWorkshopFragment.WorkshopType.CREATE_PUBLIC, null, eventListener, true);
        PlaylistWorkshopFragment.startFragment(getActivity(), param, false);
    }
}
