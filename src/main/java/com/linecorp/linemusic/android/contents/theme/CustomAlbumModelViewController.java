/*
 * Loads one custom album by its id through the GET_CUSTOM_ALBUM API and shows its albums as a
 * two-column grid. Tapping an album logs an event and opens that album's detail screen.
 * onRestoreParam must run before the request parameters are built, because the path arguments come
 * from the customAlbumId it sets. The same clickEventController is given to the adapter item and
 * the toolbar, and the framework gets it through getBasicClickEventController. Both the grid list
 * and the toolbar title are read fresh from mDataHolder on each call, so they follow whatever
 * result the request controller last stored there.
 */
package com.linecorp.linemusic.android.contents.theme;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.theme.CustomAlbum;
import com.linecorp.linemusic.android.model.theme.CustomAlbumResponse;

import java.util.List;

/**
 * Typed on CustomAlbumResponse, so mDataHolder and the request controller carry that response.
 * ModelHelper.getResult pulls the CustomAlbum out of it.
 */
public class CustomAlbumModelViewController extends
        AbstractModelViewController<CustomAlbumResponse> {

    /*************************************
     * constants
     *************************************/
    public static final String PARAM_ID = "paramId";

    /*************************************
     * private variables
     *************************************/
    private String customAlbumId;
    /**
     * Created lazily on the first TOOLBAR inflate that has data, then reused for every later
     * inflate.
     */
    private GeneralToolbarLayout toolbarLayout;

    /**
     * Stays null until instantiateRecyclerViewAdapter runs, so getAdapterItem returns null before
     * then.
     */
    private AlbumAdapterItem albumAdapterItem;

    /**
     * Null when no override was passed to startFragment; analytics events are then sent with a
     * null screen name.
     */
    private AnalysisManager.ScreenName screenName;

    /**
     * Supplies the grid's rows. It keeps no list of its own and rebuilds the list from the current
     * result each time it is asked.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder =
            new SimpleAdapterDataHolder<Album>() {
                @Nullable
                @Override
                public List<Album> getDisplayList() {
                    final CustomAlbum customAlbum = ModelHelper.getResult(mDataHolder);
                    // A missing result and an empty album both give null rather than an empty
                    // list, so the two cases look the same to the adapter.
                    if (customAlbum == null || customAlbum.size() == 0) {
                        return null;
                    }

                    return ModelHelper.setViewType(customAlbum.getItemList(),
                            8);
                }
            }
            ;

    /**
     * Each hook casts the incoming BaseModel to Album, so any data passed in must be an Album or
     * null, or the cast throws ClassCastException.
     */
    private final BasicClickEventController<Album> clickEventController =
            new BasicClickEventController.SimpleBasicClickEventController() {
                @Override
                public Album getAlbum(final int position, final BaseModel data) {
                    return resolveAlbum(position, (Album) data);
                }

                @Override
                public List<Artist> getArtistList(final int position, final BaseModel data) {
                    return extractArtists(position, (Album) data);
                }

                @Override
                public Image getImage(final int position, final BaseModel data) {
                    return extractImage(position, (Album) data);
                }

                @Override
                public void onOtherwiseClick(final View v,
                                             final int viewId,
                                             final int position,
                                             final BaseModel data,
                                             final boolean isAbuse) {
                    handleAlbumClick(v, viewId, position, (Album) data, isAbuse);
                }

                @Override
                @SuppressWarnings("unchecked")
                public AbstractAdapterItem<Album> getAdapterItem() {
                    return albumAdapterItem;
                }

                // Returns the data unchanged and ignores position. It is still the single point
                // the image, artist and click paths go through to get the album.
                protected Album resolveAlbum(final int position, final Album data) {
                    return data;
                }

                // Example: a null album gives a null image here, while an album with an image
                // gives album.image.
                protected Image extractImage(final int position, final Album data) {
                    final Album album = resolveAlbum(position, data);
                    if (null == album) {
                        return null;
                    }

                    return album.image;
                }

                protected List<Artist> extractArtists(final int position, final Album data) {
                    final Album album = resolveAlbum(position, data);

                    return album.artistList;
                }

                // The base handler runs first so shared click behaviour always happens, even for
                // a repeated tap.
                protected void handleAlbumClick(final View v,
                                                final int viewId,
                                                final int position,
                                                final Album data,
                                                final boolean isAbuse) {
                    super.onOtherwiseClick(v, viewId, position, data, isAbuse);

                    // A repeated tap must not log an event or open the detail screen.
                    if (isAbuse) {
                        return;
                    }

                    // Logs the "v3_SelectAlbum" event with the tapped album. The screen name is
                    // null when no override was restored.
                    AnalysisManager.event(
                            screenName == null ? null : screenName.name,
                            "v3_SelectAlbum",
                            data
                    );

                    // Because resolveAlbum returns its data argument as is, a null data skips
                    // opening the detail screen.
                    final Album album = resolveAlbum(viewId, data);
                    if (album != null) {
                        // Opens the detail screen with only the album id; the other two arguments
                        // are null. The activity comes from the outer controller.
                        AlbumDetailFragment.startFragment(CustomAlbumModelViewController.this.getActivity(), album.id, null, null);
                    }
                }
            }
            ;

    /*************************************
     * constructor
     *************************************/
    public CustomAlbumModelViewController() {
    }

    /*************************************
     * inherited methods
     *************************************/
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public BasicClickEventController<?> getBasicClickEventController() {
        // Returns the single click controller that is also wired into the adapter item and the
        // toolbar, so every click path shares one handler.
        return clickEventController;
    }

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater,
                                    final View container,
                                    @Nullable final ViewGroup parentViewForAttachToRoot,
                                    @Nullable final Bundle savedInstanceState) {
        // Passing the parent with attachToRoot false lets the inflater use the parent's layout
        // params without adding the view to it.
        return inflater.inflate(R.layout.v3_layerview_list_layout, parentViewForAttachToRoot, false);
    }

    @Nullable
    @Override
    public RequestController<CustomAlbumResponse> onCreateRequestController(final @NonNull DataHolder<CustomAlbumResponse> dataHolder) {
        return new ApiRequestController<CustomAlbumResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(final boolean firstPage) {
                        // The firstPage flag is ignored, so every page requests the same API.
                        return ApiRaw.GET_CUSTOM_ALBUM;
                    }

                    @Override
                    public Object[] getApiPathArgs(final boolean firstPage) {
                        // TextUtils.isEmpty is true for both null and "", so a missing id or an
                        // empty one gives no path arguments.
                        if (TextUtils.isEmpty(customAlbumId)) {
                            return null;
                        }

                        // The id is the only path argument; for example, customAlbumId "x1" gives
                        // {"x1"}.
                        return new String[]{customAlbumId};
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<CustomAlbumResponse> instantiateRequestCallback(final @NonNull DataHolder<CustomAlbumResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
        // The adapter item is stored in a field so that clickEventController.getAdapterItem can
        // return it. Each call replaces it with a new instance.
        albumAdapterItem = new AlbumAdapterItem(mFragment, albumDataHolder, clickEventController);
        // The adapter has a single item type, the album grid item, and its third argument is null.
        return new RecyclerViewAdapter(context,
                new RecyclerViewAdapter.AdapterItem[]{ albumAdapterItem }, null);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
        // Album : 2 columns
        return new GridLayoutManager(context, 2);
    }

    @Override
    public void showEmptyView() {
        // Shown as the generic EMPTY_CONTENT view, with no custom message.
        setEmptyView(
            ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    protected String getTitle(@NonNull final TitleType titleType) {
        // Only TOOLBAR produces a title; every other type, and a result that has not loaded yet,
        // returns null.
        String title = null;

        switch (titleType) {
            case TOOLBAR: {
                final CustomAlbum customAlbum = ModelHelper.getResult(mDataHolder);
                if (customAlbum != null) {
                    title = customAlbum.title;
                }
                break;
            }
        }

        return title;
    }

    @Nullable
    @Override
    protected Object inflateObject(@NonNull final InflateType inflateType,
                                   @NonNull final View container,
                                   @Nullable final CustomAlbumResponse data) {
        // With no response the toolbar is not created at all; it is built on a later call once
        // data exists.
        if (null == data) {
            return null;
        }

        Object view = null;

        switch (inflateType) {
            case TOOLBAR:
                // The back button is wired to clickEventController only once, when the toolbar is
                // first created. Inflate types other than TOOLBAR return null.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout,
                            clickEventController);
                }
                view = toolbarLayout;
                break;
        }

        return view;
    }

    @Override
    public void onRestoreParam(@NonNull final Bundle bundle) {
        // The base class restores its state first; then the id and screen name are read for later
        // use by the request and the click handler.
        super.onRestoreParam(bundle);

        // Null if the key is absent. In that case getApiPathArgs returns null.
        customAlbumId = bundle.getString(PARAM_ID);

        // The cast takes whatever is under "screenName"; a missing key yields null, which the
        // event code allows.
        screenName =
                (AnalysisManager.ScreenName) bundle.getSerializable("screenName");
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // This controller offers no back-key listener of its own.
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public ListMetadata onCreateListMetadata() {
        // No list metadata is built for albums. The song controller, by contrast, returns one.
        return null;
    }


}
