/*
 * Shows a genre's popular playlists as a paged list with a more-loading footer. onRestoreParam
 * stores the genre id, title and screen name, and the request param reads genreId when a request
 * is built, so the arguments must be restored before the first request. The first response is
 * stored by the base callback, and each later page is merged into mDataHolder. playlistDataHolder
 * rebuilds the rows from mDataHolder whenever the adapter asks. The footer listener starts the
 * next page through requestApi(false) and is told when that page fails.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.category.GenreMetaPagerModelViewController;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.genre.GenrePopularPlaylist;
import com.linecorp.linemusic.android.model.genre.GenrePopularPlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.List;

/**
 * Playlists tab of a genre's page: the genre's popular playlists, a page at a time. The genre id,
 * title and GA screen name come from the tab's arguments.
 */
public class GenrePlaylistTabModelViewController extends AbstractTabModelViewController<GenrePopularPlaylistResponse> {

    /**
     * Used as the only API path argument and as the list metadata id; null until onRestoreParam
     * runs.
     */
    private String genreId;
    private String title;
    /**
     * Screen name passed to every AnalysisManager event from this tab; it is read under a literal
     * key rather than a GenreMetaPagerModelViewController constant.
     */
    private String gaScreenName;

    /**
     * Created in instantiateRecyclerViewAdapter and null before that, which is why dispatchOnFail
     * checks it before use.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    private final BasicClickEventController<Playlist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Playlist>() {
        @Override
        public void onOtherwiseClick(final View view, final int position, final int item, final Playlist playlist, final boolean consumed) {
            super.onOtherwiseClick(view, position, item, playlist, consumed);
            // The base controller gets the click first; only a click it did not consume, on a row
            // that has a playlist, opens the playlist screen.
            if (consumed || playlist == null) {
                return;
            }
            // The selection event is logged before the playlist end screen starts, with the genre
            // title as its label.
            AnalysisManager.event(gaScreenName, "v3_SelectPlaylist", title, playlist);
            PlaylistEndFragment.startFragment(getActivity(), playlist, new AnalysisManager.ScreenName("v3_PlaylistEnd_GenreEnd"));
        }
    };

    /**
     * Holds no list of its own: each getDisplayList call reads the current result in mDataHolder,
     * so merged pages show up without copying.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Nullable
        @Override
        public List<Playlist> getDisplayList() {
            final GenrePopularPlaylist result = ModelHelper.getResult(mDataHolder);
            // Before anything has loaded there is no result, and the adapter gets null rather than
            // an empty list; otherwise each playlist is passed through setViewType with 2.
            return result == null ? null : ModelHelper.setViewType(result.getItemList(), 2);
        }
    };

    @Override
    public void onRestoreParam(@NonNull final Bundle bundle) {
        super.onRestoreParam(bundle);
        // The genre id and title use GenreMetaPagerModelViewController's keys, so whatever fills
        // this bundle must use those same keys.
        genreId = bundle.getString(GenreMetaPagerModelViewController.PARAM_GENRE_ID);
        title = bundle.getString(GenreMetaPagerModelViewController.PARAM_TITLE);
        gaScreenName = bundle.getString("gaScreenName");
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Logged on every selection of the tab, not only the first.
        AnalysisManager.event(gaScreenName, "v3_PlaylistsTab");
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // The list is identified by the "genrePlaylist" type plus the genre id.
        return new ListMetadataImpl("genrePlaylist", genreId);
    }

    @Nullable
    @Override
    public RequestController<GenrePopularPlaylistResponse> onCreateRequestController(@NonNull final DataHolder<GenrePopularPlaylistResponse> dataHolder) {
        return new ApiRequestController<GenrePopularPlaylistResponse>(dataHolder) {
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(final boolean start) {
                        return ApiRaw.GET_GENRE_POPULAR_PLAYLIST;
                    }

                    @Override
                    public Object[] getApiPathArgs(final boolean start) {
                        return new String[] { genreId };
                    }

                    @Override
                    public boolean isMoreable() {
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<GenrePopularPlaylistResponse> instantiateRequestCallback(@NonNull final DataHolder<GenrePopularPlaylistResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void onResponse(final boolean start, @Nullable final GenrePopularPlaylistResponse response) {
                        // Example: page one is held after the first load; a scroll to the footer
                        // calls requestApi(false), so the reply arrives with start false and is
                        // merged, and getDisplayList then returns both pages.
                        super.onResponse(start, response);
                        // A later page is added to the pages already held.
                        if (!start) {
                            ModelHelper.merge(mDataHolder, response);
                        }
                    }

                    @Override
                    public void dispatchOnFail(final boolean start, @NonNull final Exception exception) {
                        // Only a failed next-page request goes to the footer listener; a failed
                        // first load is left to the base handling below.
                        if (!start && moreLoadingListener != null) {
                            moreLoadingListener.handleResponse(exception);
                        }
                        // The base failure handling runs after the footer has been told, for first
                        // loads and later pages alike.
                        super.dispatchOnFail(start, exception);
                    }
                };
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater, @Nullable final View actionBarRoot, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the view is returned unattached for the caller to
        // add.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
        // Built here because it needs mRecyclerView, which exists once the adapter is being made.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                // The footer offers more only when the base listener allows it and the held data
                // reports another page.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();
                // false marks this as a later page, so onResponse merges the result instead of
                // treating it as a first load.
                requestApi(false);
            }
        };
        // Adapter items in order: the playlist rows, then the more-loading footer.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new PlaylistAdapterItem(mFragment, playlistDataHolder, clickEventController),
                new MoreLoadingAdapterItem(moreLoadingListener)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public CharSequence getTitle(@NonNull final TitleType type) {
        // This tab supplies no title for any TitleType.
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull final InflateType type, @NonNull final View parent, @Nullable final GenrePopularPlaylistResponse data) {
        // Nothing is inflated for any InflateType, so this tab has no info bar.
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void showEmptyView() {
        // The empty view gets the same click controller as the rows.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickEventController));
    }
}
