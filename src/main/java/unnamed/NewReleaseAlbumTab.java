/*
 * Shows new-release albums as a two-column grid tab. The request controller fetches
 * GET_NEW_RELEASE_ALBUM into the data holder. albumHolder reads that result back as a MoreList of
 * albums for AlbumAdapterItem. On a tap, albumClickController logs an analytics event and opens
 * the album detail screen. Title and inflated object come from getTitleText and inflateResponse,
 * which subclasses can override.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;

import java.util.List;

public class NewReleaseAlbumTab extends AbstractTabModelViewController {

    /**
     * Shared by the adapter item, the empty view and getBasicClickEventController, so a change to
     * click handling here applies to all three.
     */
    private final BasicClickEventController<Album> albumClickController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        public void onOtherwiseClick(View v, int position, int sub, BaseModel data, boolean isDoubleClick) {
            // Casts to Album before delegating; a different model type throws ClassCastException.
            handleOtherwiseClick(v, position, sub, (Album) data, isDoubleClick);
        }

        protected void handleOtherwiseClick(View v, int position, int sub, Album data, boolean isDoubleClick) {
            // The superclass handler runs first for every click, including double clicks and null
            // data, before those two cases return early.
            super.onOtherwiseClick(v, position, sub, data, isDoubleClick);
            if (isDoubleClick || data == null) {
                return;
            }

            // The event is logged before navigation, with the album as its data; the detail screen
            // then opens by album id under the "v3_AlbumEnd" screen name.
            AnalysisManager.event("v3_Home_NewReleasesEnd_Albums", "v3_SelectAlbum", data);

            AlbumDetailFragment.startFragment(NewReleaseAlbumTab.this.getActivity(), data.id, null, new AnalysisManager.ScreenName("v3_AlbumEnd"));
        }
    };


    @Override
    public CharSequence getTitle(@NonNull AbstractModelViewController.TitleType type) {
        return getTitleText(type);
    }

    @Override
    public Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View v, Object data) {
        // Casts data to AlbumListResponse, so any other type throws ClassCastException before
        // inflateResponse sees it.
        return inflateResponse(type, v, (AlbumListResponse) data);
    }

    @Nullable
    @Override
    public RequestController onCreateRequestController(@NonNull DataHolder dataHolder) {
        return new ApiRequestController<AlbumListResponse>(dataHolder) {

            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {

                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // The same endpoint serves every page, as firstPage is ignored.
                        return ApiRaw.GET_NEW_RELEASE_ALBUM;
                    }

                };
            }

            @Nullable
            @Override
            public RequestCallback<AlbumListResponse> instantiateRequestCallback(@NonNull DataHolder<AlbumListResponse> dataHolder) {
                // The qualified creation is needed because DefaultRequestCallback is an inner
                // class of NewReleaseAlbumTab and this code runs inside an anonymous class.
                return NewReleaseAlbumTab.this.new DefaultRequestCallback();
            }
        };
    }

    @Override
    public void onPageSelected() {
        // Superclass handling runs before the tab-selection event is logged.
        super.onPageSelected();
        AnalysisManager.event("v3_Home_NewReleasesEnd", "v3_AlbumsTab");
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so parent only supplies layout parameters and the caller attaches
        // the view; container is not used.
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                new AlbumAdapterItem(mFragment, albumHolder, albumClickController)
        }, this);
    }

    /**
     * Reads the loaded result each time the adapter asks, so it reflects whatever the request
     * controller last stored in mDataHolder.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> albumHolder = new SimpleAdapterDataHolder<Album>() {

        @Override
        @Nullable
        public List<Album> getDisplayList() {
            MoreList<Album> albumListModel = (MoreList<Album>) ModelHelper.getResult(mDataHolder);
            // Null until a result exists, e.g. before the first response arrives; otherwise the
            // albums pass through setViewType with view type 8 before display.
            if (albumListModel == null) {
                return null;
            }
            return ModelHelper.setViewType(albumListModel.getItemList(), 8);
        }
    };


    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Two columns, so albums fill the grid two per row.
        return new GridLayoutManager(context, 2);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // No list metadata is created for this tab.
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return albumClickController;
    }

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, albumClickController));
    }

    // getTitle, inflateObject 의 반환값. 하위 클래스에서 재정의할 수 있으며 기본은 null.
    protected String getTitleText(@NonNull AbstractModelViewController.TitleType type) {
        return null;
    }

    protected Object inflateResponse(@NonNull AbstractModelViewController.InflateType type, @NonNull View v, AlbumListResponse data) {
        return null;
    }
}
