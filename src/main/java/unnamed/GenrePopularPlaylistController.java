/*
 * Shows a genre's popular playlists as a paged list with a back-button toolbar, and opens a
 * playlist end screen when a row is tapped. onRestoreParam reads the genre id, title and type from
 * the restored parameter bundle. The request controller puts the id into the API path and merges
 * each later page into the shared data holder. The playlist adapter item reads its rows from that
 * holder, and the more-loading item asks for the next page through requestApi(false) while the
 * holder reports more data. The genre type decides whether a tap is reported as a genre or a theme
 * selection.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.model.genre.GenrePopularPlaylist;
import com.linecorp.linemusic.android.model.genre.GenrePopularPlaylistResponse;
import com.linecorp.linemusic.android.model.genre.GenreType;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.List;

public class GenrePopularPlaylistController extends AbstractModelViewController {
    private GeneralToolbarLayout toolbarLayout;

    /**
     * Null when the bundle had no "genreId"; the request then sends no path arguments.
     */
    private String genreId;
    /**
     * Used as the analytics label; if the bundle left it empty, the first successful response
     * fills it from the result's genre name.
     */
    private String genreTitle;
    /**
     * Only a value equal to GenreType.NORMAL.code counts as a genre; null, empty or any other
     * value takes the theme branch in the click handler.
     */
    private String genreType;

    /**
     * Assigned only in instantiateRecyclerViewAdapter, and the request callback also uses it to
     * report failed "more" loads.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    /**
     * Handles playlist row taps and is also handed to the toolbar helper for the back button.
     */
    private final BasicClickEventController<Playlist> playlistClickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override public void onOtherwiseClick(View v, int groupPosition, int childPosition, BaseModel data, boolean longClicked) {
            handlePlaylistClick(v, groupPosition, childPosition, (Playlist)data, longClicked);
        }

        protected void handlePlaylistClick(View v, int groupPosition, int childPosition, Playlist model, boolean longClick) {
            // The base handling runs first for every click, long or short.
            super.onOtherwiseClick(v, groupPosition, childPosition, model, longClick);

            // Long clicks and null models get nothing beyond the base handling.
            if (!longClick && model != null) {
                // For example, genreType equal to the NORMAL code sends the GenreEnd event and
                // screen name; an empty genreType sends the ThemeEnd pair.
                if (!TextUtils.isEmpty(genreType) && TextUtils.equals(genreType, GenreType.NORMAL.code)) {
                    AnalysisManager.event("v3_Category_GenreEnd_Playlist", "v3_SelectPlaylist", genreTitle, model);

                    PlaylistEndFragment.startFragment(getActivity(), model, new AnalysisManager.ScreenName("v3_PlaylistEnd_GenreEnd"));
                }
                else {
                    AnalysisManager.event("v3_Category_ThemeEnd", "v3_SelectPlaylist", genreTitle, model);

                    PlaylistEndFragment.startFragment(getActivity(), model, new AnalysisManager.ScreenName("v3_PlaylistEnd_ThemeEnd"));
                }
            }
        }
    };

    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Override @Nullable public List<Playlist> getDisplayList() {
            // Returns null until a response has been stored in mDataHolder, so the list shows no
            // playlist rows before the first load.
            GenrePopularPlaylist model = (GenrePopularPlaylist) ModelHelper.getResult(mDataHolder);
            if (model == null) {
                return null;
            }

            return ModelHelper.setViewType(model.getItemList(), 2);
        }
    };

    @Override public CharSequence getTitle(@NonNull TitleType type) {
        return buildTitle(type);
    }

    @Override public Object inflateObject(@NonNull InflateType type, @NonNull View view, Object data) {
        return inflateToolbar(type, view, (GenrePopularPlaylistResponse) data);
    }

    @Override public void onRestoreParam(@NonNull Bundle param) {
        super.onRestoreParam(param);
        // Missing keys leave the matching field null; super runs first so the base class restores
        // its own state.
        genreId = param.getString("genreId");
        genreTitle = param.getString("title");
        genreType = param.getString("genreType");
    }

    @Nullable
    @Override public RequestController onCreateRequestController(@NonNull DataHolder dataHolder) {
        return new ApiRequestController<GenrePopularPlaylistResponse> (dataHolder) {
            @NonNull @Override public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override public ApiRaw getApiParam(boolean start) {
                        return ApiRaw.GET_GENRE_POPULAR_PLAYLIST;
                    }

                    @Override public Object[] getApiPathArgs(boolean start) {
                        // A null genreId gives null path arguments instead of an array holding
                        // null.
                        return (genreId == null) ? null : new String[] { genreId };
                    }

                    @Override public boolean isMoreable() {
                        // Paging is always allowed here; whether another page is requested is
                        // decided by moreLoadingListener.isMoreable using ModelHelper.hasMore.
                        return true;
                    }
                };
            }

            @Nullable
            @Override public RequestCallback<GenrePopularPlaylistResponse> instantiateRequestCallback(@NonNull DataHolder<GenrePopularPlaylistResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override public void dispatchOnSuccess(boolean start, @Nullable Object data) {
                        onSuccessInternal(start, (GenrePopularPlaylistResponse) data);
                    }

                    @Override public void onResponse(boolean start, @Nullable Object data) {
                        onResponseInternal(start, (GenrePopularPlaylistResponse) data);
                    }

                    // The base dispatch runs before the title lookup, so the model read from
                    // mDataHolder belongs to the response just handled.
                    protected void onSuccessInternal(boolean start, @Nullable GenrePopularPlaylistResponse response) {
                        super.dispatchOnSuccess(start, response);

                        // A title passed in the bundle always wins; the response's genre name is
                        // used only when none was given.
                        if (TextUtils.isEmpty(genreTitle)) {
                            GenrePopularPlaylist model = (GenrePopularPlaylist) ModelHelper.getResult(mDataHolder);
                            if (model != null && model.genre != null) {
                                genreTitle = model.genre.name;
                            }
                        }
                    }

                    protected void onResponseInternal(boolean start, @Nullable GenrePopularPlaylistResponse response) {
                        // The base response handling runs for every page; the merge below runs
                        // only for later pages.
                        super.onResponse(start, response);

                        if (!start) {
                            // start is false only for "more" requests, such as the one made by
                            // dispatchMoreLoading, so the new page is merged into the holder
                            // instead of replacing it.
                            ModelHelper.merge(mDataHolder, response);
                            // If the later page has no genre, it takes the genre of the holder's
                            // current result, or a new empty Genre when none exists, so the page
                            // always carries a genre object.
                            if (response != null && response.result != null && response.result.genre == null) {
                                GenrePopularPlaylist lastData = (GenrePopularPlaylist) ModelHelper.getResult(mDataHolder);
                                response.result.genre = (lastData == null || lastData.genre == null) ? new Genre() : lastData.genre;
                            }
                        }
                    }

                    @Override public void dispatchOnFail(boolean start, @NonNull Exception exception) {
                        // Only a failed later page is reported to the more-loading row; a failed
                        // first load goes only to the base handling.
                        if (!start) {
                            moreLoadingListener.handleResponse(exception);
                        }
                        super.dispatchOnFail(start, exception);
                    }
                };
            }
        };
    }

    @NonNull
    @Override public View onCreateContentView(LayoutInflater inflater, @Nullable View root, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Nullable
    @Override public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // isMoreable needs both the base condition and ModelHelper.hasMore on the holder, so
        // loading stops once the data reports no more pages.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override public boolean isMoreable() {
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override public void dispatchMoreLoading() {
                super.dispatchMoreLoading();
                // Passing false routes the answer through the merge path in onResponseInternal.
                requestApi(false);
            }
        };
        // Playlist rows come first and the more-loading row after them.
        RecyclerViewAdapter.AdapterItem[] adapterItems = new RecyclerViewAdapter.AdapterItem[] {
                new PlaylistAdapterItem(mFragment, playlistDataHolder, playlistClickController),
                new MoreLoadingAdapterItem(moreLoadingListener)
        };

        return new RecyclerViewAdapter(context, adapterItems, this);
    }

    @Nullable
    @Override public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    protected Object inflateToolbar(@NonNull InflateType type, @NonNull View root, GenrePopularPlaylistResponse data) {
        // With no response yet, nothing is inflated for any type.
        if (data == null) {
            return null;
        }

        switch (type) {
            case TOOLBAR:
                // The toolbar is built once and the same instance is returned on later calls.
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, playlistClickController);
                }
                return toolbarLayout;
            default:
                return null;
        }
    }

    @Override public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    protected String buildTitle(@NonNull TitleType type) {
        switch (type) {
            case TOOLBAR:
                // Before data arrives the toolbar title is null; afterwards it is the genre name
                // held in the stored response.
                if (mDataHolder.get() == null) {
                    return null;
                }
                return ((GenrePopularPlaylistResponse) mDataHolder.get()).result.genre.name;
            // Title types other than TOOLBAR have no title.
            default: return null;
        }
    }

    @Override public BasicClickEventController<?> getBasicClickEventController() {
        return playlistClickController;
    }

    @Nullable
    @Override public ListMetadata onCreateListMetadata() {
        // No list metadata, back key listener or back key support on this screen.
        return null;
    }

    @Nullable
    @Override public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override public boolean isSupportBackKey() {
        return false;
    }
}
