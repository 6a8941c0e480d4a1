/*
 * Drives a search screen that shows two different adapters in one RecyclerView. While the keyword
 * is blank, the recommend adapter shows a loading placeholder, popular keywords fetched by
 * RecommendKeywordController, and the stored search history. Once a keyword is entered,
 * refreshAdapter swaps in a result adapter whose sections are built from the SearchResultResponse
 * in mDataHolder. Typing passes through textInputListener into updateKeyword and requestSearch,
 * which delays the API call by 200 ms and restarts that delay on each new keystroke. The response
 * callback captures the keyword when the request starts and discards responses for a keyword that
 * is no longer current. The section click controllers log analytics, record the keyword in history
 * and open detail or full-list screens, all sharing searchKeyword, historyList and the two lazily
 * built adapters.
 */
package com.linecorp.linemusic.android.contents.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.adapter.SimpleHorizontalAdapterDataHolder;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.MultiChoiceDialogFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.search.end.SearchEndFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.SearchToolBarLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.SearchHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.search.Search;
import com.linecorp.linemusic.android.model.search.SearchItemType;
import com.linecorp.linemusic.android.model.search.SearchRecommendKeyword;
import com.linecorp.linemusic.android.model.search.SearchRecommendKeywordResponse;
import com.linecorp.linemusic.android.model.search.SearchResult;
import com.linecorp.linemusic.android.model.search.SearchResultResponse;
import com.linecorp.linemusic.android.model.search.SearchResultTop;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller for the search screen: history, popular keywords and search results.
 */
public class SearchModelViewController extends AbstractModelViewController<SearchResultResponse> {
    /**
     * In-memory search history, rendered by historyDataHolder and changed by addHistory,
     * removeHistory, clearHistory and restoreHistory. Every change is followed by
     * notifyAdapterDataSetChanged. Every change except the restore is also written back through
     * SearchHelper.storeHistory.
     */
    private final ArrayList<Search> historyList = new ArrayList<>();
    /**
     * Current keyword exactly as typed; updateKeyword sets it even when it is blank. A blank value
     * makes refreshAdapter pick the recommend adapter and lets restoreHistory apply the history it
     * loaded.
     */
    private String searchKeyword;
    /**
     * URL-encoded form of searchKeyword, sent as the first query argument of the search API; for
     * example "a b" becomes "a+b". It is rewritten only for non-blank keywords, so after the text
     * is cleared it keeps the last encoded value.
     */
    private String encodedKeyword;
    private SearchToolBarLayout toolBar;
    /**
     * Both adapters are created lazily and kept for the controller's lifetime. refreshAdapter only
     * switches which one is attached to mRecyclerView, so switching back and forth neither
     * rebuilds the sections nor prepares the click controllers again.
     */
    private RecyclerViewAdapter searchAdapter;
    private RecyclerViewAdapter resultAdapter;

    /**
     * Owns the popular keyword request and its loading flag. recommendDataHolder and
     * popularKeywordDataHolder read both whenever the recommend adapter binds.
     */
    private final RecommendKeywordController recommendController = new RecommendKeywordController();

    /**
     * Lives on the controller rather than the view, so a recreated view for the same controller
     * does not raise the keyboard again; see onViewCreated.
     */
    private boolean initialFocusDone = false;

    /**
     * Stored by createResultAdapter so that topItemClickController and trackClickController can
     * return them from getAdapterItem. Both stay null until the result adapter is first built.
     */
    private SearchResultTopAdapterItem topItemAdapterItem;
    private SearchResultTrackAdapterItem trackAdapterItem;

    /**
     * Runs the actual search request. requestSearch removes any pending copy and posts it again
     * with a 200 ms delay, so fast typing ends in a single request for the last keyword.
     */
    private final Runnable delayedRequestRunnable = new Runnable() {
        public void run() {
            requestApi(true);
        }
    };

    /**
     * Hides the soft keyboard as soon as the list starts to scroll. It is registered in
     * onViewCreated and removed in onDestroyView, so it only fires while the view exists.
     */
    private final LayerViewLayout.OnScrollStateListener scrollStateListener = new LayerViewLayout.OnScrollStateListener() {
        public void onStartScroll(LayerViewLayout layerViewLayout, boolean scrollProgress) {
            toolBar.hideKeyboard();
        }

        public void onStopScroll(LayerViewLayout layerViewLayout, boolean scrollProgress) {
            // do nothing...
        }
    };

    /**
     * Text input listener.
     */
    private final SearchToolBarLayout.OnTextInputListener textInputListener
            = new SearchToolBarLayout.OnTextInputListener() {
        @Override
        public void onTextInput(String keyword) {
            // With change=false, updateKeyword returns true only when the non-blank keyword
            // differs from the previous one. For example, a second "ab" after "ab" returns false
            // and sends no new request.
            boolean diff = updateKeyword(keyword, false);

            // The adapter is refreshed before the diff check so that clearing the text still swaps
            // back to the recommend adapter, even though a blank keyword makes diff false.
            refreshAdapter(keyword);

            if (!diff) {
                return;
            }

            // Debounced rather than immediate; see requestSearch for the 200 ms delay and the
            // loading view.
            requestSearch();
        }

        @Override
        public void onTextInputCompleted(String keyword) {
            // change=true accepts an unchanged keyword, so confirming the same text again still
            // records it in history. Blank or unencodable input is ignored.
            if (!updateKeyword(keyword, true)) {
                return;
            }

            AnalysisManager.event("v3_Search_Input", "v3_ConfirmSearch");
            // History is recorded only on confirmation or on a result click, not on each
            // keystroke.
            addHistory(keyword);
        }
    };

    /**
     * Click event controller for 'popular keyword' item.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<SimpleValue> popularKeywordClickController
            = new BasicClickEventController.SimpleBasicClickEventController<SimpleValue>() {
        @Override
        public void onOtherwiseClick(View containerView, int eventViewId, int position, SimpleValue item, boolean isAbuse) {
            handlePopularKeywordClick(containerView, eventViewId, position, item, isAbuse);
        }

        protected void handlePopularKeywordClick(View containerView, int eventViewId, int position, SimpleValue item, boolean isAbuse) {
            // The base implementation runs first for every click, and only then is an abusive
            // click dropped. Every click handler in this class follows this order.
            super.onOtherwiseClick(containerView, eventViewId, position, item, isAbuse);

            if (isAbuse) {
                return;
            }

            AnalysisManager.event("v3_Popular_Keywords", "v3_SelectPopularKeyword");
            // search() rejects a null or blank value through updateKeyword, so a keyword item
            // without a value produces only the analytics event.
            search(item == null ? null : item.value);
        }
    };

    /**
     * Click event controller for 'history' item.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Search> historyClickController
            = new BasicClickEventController.SimpleBasicClickEventController<Search>() {
        @Override
        public void onOtherwiseClick(View containerView, int eventViewId, int position, Search item, boolean isAbuse) {
            handleHistoryClick(containerView, eventViewId, position, item, isAbuse);
        }

        protected void handleHistoryClick(View containerView, int eventViewId, int position, Search item, boolean isAbuse) {
            super.onOtherwiseClick(containerView, eventViewId, position, item, isAbuse);

            if (isAbuse) {
                return;
            }

            // The clicked view id separates the delete-all button, an item's delete button and a
            // tap on the item itself; a tap searches for that entry's text.
            switch (eventViewId) {
                case R.id.search_history_delete_all:
                    AnalysisManager.event("v3_Search_History", "v3_DeleteAllHistory");

                    if (toolBar != null) {
                        toolBar.hideKeyboard();
                    }

                    clearHistory();
                    break;
                case R.id.search_history_item_delete:
                    AnalysisManager.event("v3_Search_History", "v3_DeleteHistory");

                    removeHistory(item);

                    // Clearing searchKeyword together with cancelLastRequest keeps a late response
                    // for the old keyword from being applied. handleResponse compares its captured
                    // keyword with searchKeyword and drops the response when they differ.
                    searchKeyword = null;

                    cancelLastRequest();
                    break;
                default:
                    AnalysisManager.event("v3_Search_History", "v3_SelectHistory");
                    search(item == null ? null : item.searchStr);
                    break;
            }
        }
    };

    /**
     * Click event controller for 'toolbar' item.
     */
    private final BasicClickEventController.SimpleBasicClickEventController toolbarClickController
            = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View containerView, int eventViewId, int position, BaseModel item, boolean isAbuse) {
            super.onOtherwiseClick(containerView, eventViewId, position, item, isAbuse);

            if (isAbuse) {
                return;
            }

            // Only the back, delete and filter views are handled; for any other view id this
            // method does nothing after the base call.
            switch (eventViewId) {
                case R.id.back_btn: {
                    onBackClick();

                    break;
                }

                case R.id.search_delete_btn: {
                    AnalysisManager.event("v3_Search_SearchResults", "v3_DeleteKeyword");

                    if (toolBar != null) {
                        toolBar.showKeyboard();
                        // Emptying the text and then calling refreshAdapter with null clears
                        // mDataHolder, reloads popular keywords and attaches the recommend adapter
                        // again.
                        toolBar.setText("");
                    }

                    refreshAdapter((String)null);

                    break;
                }

                case R.id.search_filter_btn: {
                    SearchHelper.showExcludeFilter(getActivity(), new MultiChoiceDialogFragment.OnItemClickListener() {
                        @Override
                        public boolean onItemClick(int position, boolean dismiss) {
                            // After each filter choice, the toolbar filter button is re-synced and
                            // the current keyword is searched again. The new request then picks up
                            // the exclude parameter in onPrepared. With a blank keyword, search()
                            // does nothing.
                            notifyToolbarDataSetChanged();

                            search(searchKeyword);

                            return false;
                        }
                    });

                    break;
                }
            }
        }

        // Hides the keyboard before leaving so it does not stay open over the previous screen. The
        // fragment stack is popped only when the host activity implements StackableAccessible.
        private void onBackClick() {
            if (toolBar != null) {
                toolBar.hideKeyboard();
            }

            FragmentActivity activity = getActivity();

            if (activity instanceof Stackable.StackableAccessible) {
                AppHelper.popStack((Stackable.StackableAccessible) activity, false);
            }
        }
    };

    /**
     * Serves the single top result. It wraps the result in a newly built Track so the base
     * controller's album, artist, image and track getters work, and it routes a plain click to the
     * detail screen for the item's type.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<SearchResultTop> topItemClickController
            = new BasicClickEventController.SimpleBasicClickEventController<SearchResultTop>() {
        @Override
        public Album getAlbum(int eventViewId, SearchResultTop item) {
            return toAlbum(eventViewId, item);
        }

        @Override
        public List<Artist> getArtistList(int eventViewId, SearchResultTop item) {
            return toArtistList(eventViewId, item);
        }

        @Override
        public Image getImage(int eventViewId, SearchResultTop item) {
            return toImage(eventViewId, item);
        }

        @Override
        public Track getTrack(int eventViewId, SearchResultTop item) {
            return toTrack(eventViewId, item);
        }

        @Override
        public void onOtherwiseClick(View containerView, int eventViewId, int position, SearchResultTop item, boolean isAbuse) {
            handleTopClick(containerView, eventViewId, position, item, isAbuse);
        }

        @Override
        public AbstractAdapterItem<SearchResultTop> getAdapterItem() {
            return topItemAdapterItem;
        }

        // Copies only id, title, artist list and album from the top item into a new Track. The
        // other to* helpers derive their values from this Track; for example, toImage returns the
        // album image, or null when the album is null.
        protected Track toTrack(int eventViewId, SearchResultTop item) {
            Track track = new Track();
            track.id = item.id;
            track.title = item.title;
            track.artistList = item.artistList;
            track.album = item.album;

            return track;
        }

        protected Image toImage(int eventViewId, SearchResultTop item) {
            Track track = toTrack(eventViewId, item);

            if (track == null) {
                return null;
            }

            Album album = track.album;

            if (album == null) {
                return null;
            }

            return album.image;
        }

        protected Album toAlbum(int eventViewId, SearchResultTop item) {
            Track track = toTrack(eventViewId, item);

            if (track == null) {
                return null;
            }

            Album album = track.album;

            if (album == null) {
                return null;
            }

            return album;
        }

        protected List<Artist> toArtistList(int eventViewId, SearchResultTop item) {
            Track track = toTrack(eventViewId, item);

            if (track == null) {
                return null;
            }

            return track.artistList;
        }

        protected void handleTopClick(View containerView, int eventViewId, int position, SearchResultTop searchResultTop, boolean isAbuse) {
            super.onOtherwiseClick(containerView, eventViewId, position, searchResultTop, isAbuse);

            if (isAbuse) {
                return;
            }

            logEvent("v3_SelectTopResult", null);

            toolBar.hideKeyboard();
            // History and the click log are recorded before the type check, so a top item whose
            // type could not be resolved is still logged and recorded, even though nothing opens.
            addHistory(searchKeyword);

            // The click log carries the current keyword, category TOP, the adapter position and
            // the item id.
            SearchClickLogHelper.getInstance().sendLog(searchKeyword, SearchClickLog.CategoryType.TOP, position, searchResultTop.id);

            // The type was set in handleResponse from result.topItemType. If it could not be
            // resolved there, the click stops here without navigating.
            SearchItemType searchItemType = searchResultTop.getSearchItemType();

            if (searchItemType == null) {
                return;
            }

            FragmentActivity activity = getActivity();

            switch (searchItemType) {
                case TRACK: {
                    // A track opens its album screen, passing the track id along with the album
                    // id, and then the track's search score is raised.
                    AlbumDetailFragment.startFragment(activity,
                            searchResultTop.album.id,
                            searchResultTop.id,
                            new AnalysisManager.ScreenName("v3_AlbumEnd"));

                    SearchHelper.increaseSearchScore(EntityType.TRACK.type, searchResultTop.id);

                    break;
                }

                case ALBUM: {
                    AlbumDetailFragment.startFragment(activity,
                            searchResultTop.id,
                            null,
                            new AnalysisManager.ScreenName("v3_AlbumEnd"));

                    SearchHelper.increaseSearchScore(EntityType.ALBUM.type, searchResultTop.id);

                    break;
                }

                case ARTIST: {
                    ArtistDetailFragment.startFragment(activity,
                            searchResultTop.id,
                            new AnalysisManager.ScreenName("v3_ArtistEnd"));

                    SearchHelper.increaseSearchScore(EntityType.ARTIST.type, searchResultTop.id);

                    break;
                }

                case PLAYLIST: {
                    // Only the id is known here, so a Playlist is built from the id plus fixed
                    // literal values for the remaining constructor parameters.
                    PlaylistEndFragment.startFragment(activity,
                            new Playlist(searchResultTop.id, null, null, null, false,
                                    0, null, null, "t", true,
                                    null, 0, 0L, null, null, false, "N"),
                            new AnalysisManager.ScreenName("v3_PlaylistEnd_UnknownEnd"));

                    SearchHelper.increaseSearchScore(EntityType.PLAYLIST.type, searchResultTop.id);

                    break;
                }

                default: {
                    break;
                }
            }
        }
    };

    /**
     * Click event controller for 'track' item.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> trackClickController
            = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        // Track rows already hold Track objects, so toTrack returns the item itself and the album,
        // artist and image getters read straight from it.
        @Override
        public Album getAlbum(int eventViewId, Track item) {
            return toAlbum(eventViewId, item);
        }

        @Override
        public List<Artist> getArtistList(int eventViewId, Track item) {
            return toArtistList(eventViewId, item);
        }

        @Override
        public Image getImage(int eventViewId, Track item) {
            return toImage(eventViewId, item);
        }

        @Override
        public Track getTrack(int eventViewId, Track item) {
            return toTrack(eventViewId, item);
        }

        @Override
        public void onOtherwiseClick(View containerView, int eventViewId, int position, Track item, boolean isAbuse) {
            handleTrackClick(containerView, eventViewId, position, item, isAbuse);
        }

        // Separator clicks come from the section header registered in createResultAdapter with
        // prepareSeparateItemEvent. For songs, this opens the full track list for the keyword.
        @Override
        public void onSeparatorClick(int position, Track item) {
            handleTrackSeparatorClick(position, item);
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        protected Track toTrack(int eventViewId, Track item) {
            return item;
        }

        protected Image toImage(int eventViewId, Track item) {
            Track track = toTrack(eventViewId, item);

            if (track == null) {
                return null;
            }

            Album album = track.album;

            if (album == null) {
                return null;
            }

            return album.image;
        }

        protected Album toAlbum(int eventViewId, Track item) {
            Track track = toTrack(eventViewId, item);

            if (track == null) {
                return null;
            }

            Album album = track.album;

            if (album == null) {
                return null;
            }

            return album;
        }

        protected List<Artist> toArtistList(int eventViewId, Track item) {
            Track track = toTrack(eventViewId, item);

            if (track == null) {
                return null;
            }

            return track.artistList;
        }

        protected void handleTrackClick(View containerView, int eventViewId, int position, Track track, boolean isAbuse) {
            super.onOtherwiseClick(containerView, eventViewId, position, track, isAbuse);

            if (isAbuse) {
                return;
            }

            logEvent("v3_SelectSong", track);

            toolBar.hideKeyboard();
            addHistory(searchKeyword);
            // Opens the album that contains the track, passing the track id. It then raises the
            // track's search score with its list position and sends a SONG click log for the
            // current keyword.
            AlbumDetailFragment.startFragment(getActivity(),
                    track.album.id,
                    track.id,
                    new AnalysisManager.ScreenName("v3_AlbumEnd"));

            SearchHelper.increaseSearchScore(EntityType.TRACK.type, track.id, position);
            SearchClickLogHelper.getInstance().sendLog(searchKeyword, SearchClickLog.CategoryType.SONG, position, track.id);
        }

        // Opens SearchEndFragment in TRACK mode for the current keyword, passing the current
        // click-log session id. Separator handlers have no isAbuse parameter, so they always go on
        // after the base call.
        protected void handleTrackSeparatorClick(int position, Track track) {
            super.onSeparatorClick(position, track);

            logEvent("v3_SelectSongsMore", null);

            toolBar.hideKeyboard();
            addHistory(searchKeyword);

            SearchEndFragment.startFragment(getActivity(),
                    SearchEndFragment.Mode.TRACK,
                    searchKeyword,
                    null,
                    SearchClickLogHelper.getInstance().getSessionId());
        }
    };

    /**
     * Click event controller for 'album' item.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Album> albumClickController
            = new BasicClickEventController.SimpleBasicClickEventController<Album>() {
        @Override
        public void onOtherwiseClick(View containerView, int eventViewId, int position, Album item, boolean isAbuse) {
            handleAlbumClick(containerView, eventViewId, position, item, isAbuse);
        }

        @Override
        public void onSeparatorClick(int position, Album item) {
            handleAlbumSeparatorClick(position, item);
        }

        // Follows the same order as the track handler: log, hide the keyboard, record history,
        // open the album screen, then raise the album's score and send an ALBUM click log.
        protected void handleAlbumClick(View containerView, int eventViewId, int position, Album album, boolean isAbuse) {
            super.onOtherwiseClick(containerView, eventViewId, position, album, isAbuse);

            if (isAbuse) {
                return;
            }

            logEvent("v3_SelectAlbum", album);

            toolBar.hideKeyboard();
            addHistory(searchKeyword);
            AlbumDetailFragment.startFragment(getActivity(),
                    album.id,
                    null,
                    new AnalysisManager.ScreenName("v3_AlbumEnd"));

            SearchHelper.increaseSearchScore(EntityType.ALBUM.type, album.id, position);
            SearchClickLogHelper.getInstance().sendLog(searchKeyword, SearchClickLog.CategoryType.ALBUM, position, album.id);
        }

        // Opens the full album list for the current keyword in SearchEndFragment, passing the same
        // click-log session id.
        protected void handleAlbumSeparatorClick(int position, Album album) {
            super.onSeparatorClick(position, album);

            logEvent("v3_SelectAlbumsMore", null);

            toolBar.hideKeyboard();
            addHistory(searchKeyword);

            SearchEndFragment.startFragment(getActivity(),
                    SearchEndFragment.Mode.ALBUM,
                    searchKeyword,
                    null,
                    SearchClickLogHelper.getInstance().getSessionId());
        }
    };

    /**
     * Click event controller for 'artist' item.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Artist> artistClickController
            = new BasicClickEventController.SimpleBasicClickEventController<Artist>() {
        @Override
        public void onOtherwiseClick(View containerView, int eventViewId, int position, Artist item, boolean isAbuse) {
            handleArtistClick(containerView, eventViewId, position, item, isAbuse);;
        }

        @Override
        public void onSeparatorClick(int position, Artist item) {
            handleArtistSeparatorClick(position, item);
        }

        // Same order as the album handler, but it opens the artist screen and sends an ARTIST
        // click log with the artist id.
        protected void handleArtistClick(View containerView, int eventViewId, int position, Artist artist, boolean isAbuse) {
            super.onOtherwiseClick(containerView, eventViewId, position, artist, isAbuse);

            if (isAbuse) {
                return;
            }

            logEvent("v3_SelectArtist", artist);

            toolBar.hideKeyboard();
            addHistory(searchKeyword);
            ArtistDetailFragment.startFragment(getActivity(),
                    artist.id,
                    new AnalysisManager.ScreenName("v3_ArtistEnd"));

            SearchHelper.increaseSearchScore(EntityType.ARTIST.type, artist.id, position);
            SearchClickLogHelper.getInstance().sendLog(searchKeyword, SearchClickLog.CategoryType.ARTIST, position, artist.id);
        }

        // Opens the full artist list for the current keyword in SearchEndFragment.
        protected void handleArtistSeparatorClick(int position, Artist artist) {
            super.onSeparatorClick(position, artist);

            logEvent("v3_SelectArtistsMore", null);

            toolBar.hideKeyboard();
            addHistory(searchKeyword);

            SearchEndFragment.startFragment(getActivity(),
                    SearchEndFragment.Mode.ARTIST,
                    searchKeyword,
                    null,
                    SearchClickLogHelper.getInstance().getSessionId());
        }
    };

    /**
     * Two instances of one class serve the plain playlist section and the section of playlists
     * matched by tracks. The byTracks flag chooses the analytics names, the click-log category,
     * the score type and the end-screen mode.
     */
    private final PlaylistClickController playlistClickController
            = new PlaylistClickController(false);

    private final PlaylistClickController playlistByTracksClickController
            = new PlaylistClickController(true);

    /**
     * Handles clicks for one playlist section. Both handlers first read the SearchResult from
     * mDataHolder, because the by-tracks variant passes result.trackIds to the screens it opens.
     */
    class PlaylistClickController extends BasicClickEventController.SimpleBasicClickEventController<Playlist> {
        private boolean byTracks = false;

        private PlaylistClickController(boolean byTracks) {
            this.byTracks = byTracks;
        }

        @Override
        public void onOtherwiseClick(View containerView, int eventViewId, int position, Playlist item, boolean isAbuse) {
            handlePlaylistClick(containerView, eventViewId, position, item, isAbuse);
        }

        @Override
        public void onSeparatorClick(int position, Playlist item) {
            handleSeparatorClick(position, item);
        }

        protected void handlePlaylistClick(View containerView, int eventViewId, int position, Playlist playlist, boolean isAbuse) {
            super.onOtherwiseClick(containerView, eventViewId, position, playlist, isAbuse);

            if (isAbuse) {
                return;
            }

            // A click without a loaded result is ignored on both paths, even though only the
            // by-tracks path reads trackIds.
            SearchResult result = ModelHelper.getResult(mDataHolder);

            if (result == null) {
                return;
            }

            ArrayList<String> trackIds = null;
            SearchClickLog.CategoryType categoryType;

            // trackIds stays null for plain playlists, so only the by-tracks path hands the
            // matched track ids to PlaylistEndFragment.
            if (byTracks) {
                trackIds = result.trackIds;
                categoryType = SearchClickLog.CategoryType.PLAYLIST_BY_TRACKS;
                logEvent("v3_SelectPlaylistWithSongs", null);
            } else {
                logEvent("v3_SelectPlaylist", playlist);
                categoryType = SearchClickLog.CategoryType.PLAYLIST;
            }

            toolBar.hideKeyboard();
            addHistory(searchKeyword);

            PlaylistEndFragment.startFragment(getActivity(),
                    playlist,
                    trackIds,
                    new AnalysisManager.ScreenName("v3_PlaylistEnd_UnknownEnd"));

            // The score type is a fixed code for the by-tracks section and the playlist entity
            // type otherwise; the position is sent in both cases.
            SearchHelper.increaseSearchScore(byTracks ? "uk" : EntityType.PLAYLIST.type, playlist.id, position);
            SearchClickLogHelper.getInstance().sendLog(searchKeyword, categoryType, position, playlist.id);
        }

        protected void handleSeparatorClick(int position, Playlist playlist) {
            super.onSeparatorClick(position, playlist);

            // The analytics event is sent before the result check, so it is logged even when no
            // result is loaded and no screen opens.
            logEvent(byTracks ? "v3_SelectPlaylistsWithSongsMore" : "v3_SelectPlaylistsMore", null);

            SearchResult result = ModelHelper.getResult(mDataHolder);

            if (result == null) {
                return;
            }

            toolBar.hideKeyboard();
            addHistory(searchKeyword);

            SearchEndFragment.startFragment(getActivity(),
                    byTracks ? SearchEndFragment.Mode.PLAYLIST_BY_TRACK : SearchEndFragment.Mode.PLAYLIST,
                    searchKeyword,
                    byTracks ? result.trackIds : null,
                    SearchClickLogHelper.getInstance().getSessionId());
        }
    }

    /**
     * Click event controller for 'no result' item.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<SimpleValue> noResultClickController
            = new BasicClickEventController.SimpleBasicClickEventController<SimpleValue>() {
        @Override
        public void onOtherwiseClick(View containerView, int eventViewId, int position, SimpleValue item, boolean isAbuse) {
            handleNoResultClick(containerView, eventViewId, position, item, isAbuse);
        }

        protected void handleNoResultClick(View containerView, int eventViewId, int position, SimpleValue item, boolean isAbuse) {
            super.onOtherwiseClick(containerView, eventViewId, position, item, isAbuse);

            if (isAbuse) {
                return;
            }

            AnalysisManager.event("v3_Search_SearchResults_NoResults", "v3_SelectPopularKeyword");
            String keyword = item.value;

            // A recommended keyword under "no results" starts a new search. change=true accepts it
            // even when it equals the current keyword, and mDataHolder is cleared so the old
            // sections disappear. The toolbar then shows the keyword, and request, history and
            // adapter refresh follow as in search().
            if (!updateKeyword(keyword, true)) {
                return;
            }

            mDataHolder.set(null);
            toolBar.setText(keyword);

            requestSearch();
            addHistory(keyword);
            refreshAdapter(keyword);
        }
    };

    /**
     * Data holder for 'history' item.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Search> historyDataHolder
            = new SimpleAdapterDataHolder<Search>() {
        // Builds the history rows: a header row (viewType 0) whose tag says whether any history
        // exists, then one of three layouts. An empty history gives one empty-state row (5), a
        // single entry gives one row (2), and more entries give first, middle and last rows (3, 1,
        // 4). For three entries the types are 0, 3, 1, 4. The stored Search objects have their
        // viewType overwritten in place.
        @Override
        @Nullable
        public List<Search> getDisplayList() {
            List<Search> adapterList = new ArrayList<>();
            Search item = new Search(null);
            item.viewType = 0;
            item.tag = !historyList.isEmpty();
            adapterList.add(item);

            if (historyList.isEmpty()) {
                item = new Search(null);
                item.viewType = 5;
                adapterList.add(item);

                return adapterList;
            }

            List<Search> sourceList = historyList;

            if (sourceList.size() == 1) {
                item = sourceList.get(0);
                item.viewType = 2;
                adapterList.add(item);

                return adapterList;
            }

            for (int i=0; i<sourceList.size(); i++) {
                item = sourceList.get(i);

                // The last-index check comes first, so two entries give 3 then 4. The single-entry
                // case is handled above because one element is both first and last.
                if (i == sourceList.size() - 1) {
                    item.viewType = 4;
                } else if (i == 0) {
                    item.viewType = 3;
                } else {
                    item.viewType = 1;
                }

                adapterList.add(item);
            }

            return adapterList;
        }
    };

    /**
     * Data holder for 'recommend keyword loading' item.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Search> recommendDataHolder
            = new SimpleAdapterDataHolder<Search>() {

        // Built once and reused, because the two placeholder rows (viewType 0 and 1) never change.
        List<Search> cachedList;

        @Override
        @Nullable
        public List<Search> getDisplayList() {
            // The loading rows appear only while RecommendKeywordController is loading and has no
            // cached keywords; otherwise this section returns null.
            if (!recommendController.isRecommendEmpty()) {
                return null;
            }

            if (cachedList == null) {
                cachedList = new ArrayList<>();

                Search item = new Search(null);
                item.viewType = 0;
                cachedList.add(item);

                item = new Search(null);
                item.viewType = 1;
                cachedList.add(item);
            }

            return cachedList;
        }
    };

    /**
     * Data holder for 'popular keyword' item.
     */
    private final AbstractHorizontalAdapterItem.HorizontalAdapterDataHolder<SimpleValue> popularKeywordDataHolder
            = new SimpleHorizontalAdapterDataHolder<SimpleValue>() {
        // The header is created only when getList is non-null, so the whole popular keyword
        // section disappears when there are no keywords.
        @Override
        public SeparateTagModel getSeparateItem() {
            return getList() == null ? null : new SeparateTagModel(ResourceHelper.getString(R.string.search_popular_keyword), false);
        }

        @Nullable
        @Override
        public List<SimpleValue> getList() {
            // Returns the controller's live list, turning an empty list into null so that both
            // this method and getSeparateItem treat it as absent.
            List<SimpleValue> list = recommendController.getKeywords();

            if (list == null) {
                return null;
            }

            if (list.isEmpty()) {
                return null;
            }

            return list;
        }

        @Override
        public boolean hasEmptyLayout() {
            return false;
        }
    };

    /**
     * Data holder for 'track' item.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder
            = new SimpleAdapterDataHolder<Track>() {
        // Walks response, result, trackList and its itemList, returning null at the first missing
        // or empty level so the songs section is hidden. Otherwise it returns a header row
        // (viewType 0) tagged with the songs title, followed by each track with viewType 2; two
        // tracks give header, track, track.
        @Override
        @Nullable
        public List<Track> getDisplayList() {
            SearchResultResponse response = mDataHolder.get();

            if (response == null) {
                return null;
            }

            SearchResult searchResult = response.result;

            if (searchResult == null) {
                return null;
            }

            MoreList moreList = searchResult.trackList;

            if (moreList == null) {
                return null;
            } else if (moreList.size() == 0) {
                return null;
            }

            // itemList is a raw List, and each element is cast to Track below, so trackList must
            // hold Track instances.
            List itemList = moreList.itemList;

            if (itemList == null) {
                return null;
            } else if (itemList.isEmpty()) {
                return null;
            }

            List<Track> displayList = new ArrayList<>();
            Track adapterItem = new Track();
            adapterItem.viewType = 0;

            String title = ResourceHelper.getString(R.string.common_songs);

            SeparateTagModel tagData = new SeparateTagModel(title);
            adapterItem.tag = tagData;

            displayList.add(adapterItem);

            final int itemLength = itemList.size();

            for (int i=0; i<itemLength; i++) {
                // The response's own Track objects are reused as rows, and their viewType is
                // overwritten.
                adapterItem = (Track) itemList.get(i);
                adapterItem.viewType = 2;

                displayList.add(adapterItem);
            }

            return displayList;
        }
    };

    /**
     * Data holder for 'artist' item.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Artist> artistDataHolder
            = new SimpleAdapterDataHolder<Artist>() {
        // Same shape as the songs section, but with the artists title, an Artist header built with
        // the boolean constructor, and viewType 1 for each artist.
        @Nullable
        @Override
        public List<Artist> getDisplayList() {
            SearchResultResponse response = mDataHolder.get();

            if (response == null) {
                return null;
            }

            SearchResult searchResult = response.result;

            if (searchResult == null) {
                return null;
            }

            MoreList moreList = searchResult.artistList;

            if (moreList == null) {
                return null;
            } else if (moreList.size() == 0) {
                return null;
            }

            List itemList = moreList.itemList;

            if (itemList == null) {
                return null;
            } else if (itemList.isEmpty()) {
                return null;
            }

            List<Artist> displayList = new ArrayList<>();
            Artist adapterItem = new Artist(true);
            adapterItem.viewType = 0;

            String title = ResourceHelper.getString(R.string.common_artists);

            SeparateTagModel tagData = new SeparateTagModel(title);
            adapterItem.tag = tagData;

            displayList.add(adapterItem);

            final int itemLength = itemList.size();

            for (int i=0; i<itemLength; i++) {
                adapterItem = (Artist) itemList.get(i);
                adapterItem.viewType = 1;

                displayList.add(adapterItem);
            }

            return displayList;
        }
    };

    /**
     * Data holder for 'album' item.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder
            = new SimpleAdapterDataHolder<Album>() {
        // Same shape as the artists section, with the albums title, an Album header and viewType 1
        // for each album.
        @Nullable
        @Override
        public List<Album> getDisplayList() {
            SearchResultResponse response = mDataHolder.get();

            if (response == null) {
                return null;
            }

            SearchResult searchResult = response.result;

            if (searchResult == null) {
                return null;
            }

            MoreList moreList = searchResult.albumList;

            if (moreList == null) {
                return null;
            } else if (moreList.size() == 0) {
                return null;
            }

            List itemList = moreList.itemList;

            if (itemList == null) {
                return null;
            } else if (itemList.isEmpty()) {
                return null;
            }

            List<Album> displayList = new ArrayList<>();
            Album adapterItem = new Album(true);
            adapterItem.viewType = 0;

            String title = ResourceHelper.getString(R.string.common_albums);

            SeparateTagModel tagData = new SeparateTagModel(title);
            adapterItem.tag = tagData;

            displayList.add(adapterItem);

            final int itemLength = itemList.size();

            for (int i=0; i<itemLength; i++) {
                adapterItem = (Album) itemList.get(i);
                adapterItem.viewType = 1;

                displayList.add(adapterItem);
            }

            return displayList;
        }
    };

    /**
     * Data holder common class for search result playlists.
     */
    class PlaylistDataHolder extends SimpleAdapterDataHolder<Playlist> {
        /**
         * byTracks selects playlistByTracksList instead of playlistList. titlePrefix holds the
         * keyword set by handleResponse and is used only for the by-tracks header.
         */
        private boolean byTracks = false;
        private String titlePrefix = null;

        private PlaylistDataHolder(boolean byTracks) {
            this.byTracks = byTracks;
        }

        /**
         * Called from handleResponse before the response is passed to the parent callback, so the
         * header names the keyword that this result belongs to.
         */
        private void setTitlePrefix(String titlePrefix) {
            this.titlePrefix = titlePrefix;
        }

        @Override
        @Nullable
        public List<Playlist> getDisplayList() {
            SearchResultResponse response = mDataHolder.get();

            if (response == null) {
                return null;
            }

            SearchResult searchResult = response.result;

            if (searchResult == null) {
                return null;
            }

            MoreList moreList = byTracks ? searchResult.playlistByTracksList : searchResult.playlistList;

            if (moreList == null) {
                return null;
            } else if (moreList.size() == 0) {
                return null;
            }

            List itemList = moreList.itemList;

            if (itemList == null) {
                return null;
            } else if (itemList.isEmpty()) {
                return null;
            }

            List<Playlist> displayList = new ArrayList<>();
            Playlist adapterItem = new Playlist(true);
            adapterItem.viewType = 0;

            String title;
            String desc;

            // The by-tracks header is the keyword plus a space, with the playlist-include string
            // as its description; for the keyword "love" the title is "love ". The plain section
            // uses the playlists title with an empty description.
            if (byTracks) {
                title = titlePrefix + " ";
                desc = ResourceHelper.getString(R.string.search_header_playlist_include);
            } else {
                title = ResourceHelper.getString(R.string.common_playlists);
                desc = "";
            }

            SeparateTagModel tagData = new SeparateTagModel(title, desc);
            adapterItem.tag = tagData;

            displayList.add(adapterItem);

            final int itemLength = itemList.size();

            for (int i=0; i<itemLength; i++) {
                adapterItem = (Playlist) itemList.get(i);
                adapterItem.viewType = 1;

                displayList.add(adapterItem);
            }

            return displayList;
        }
    }

    /**
     * Each instance is paired with the PlaylistClickController of the same flag inside
     * createResultAdapter.
     */
    private final PlaylistDataHolder playlistDataHolder
            = new PlaylistDataHolder(false);

    private final PlaylistDataHolder playlistByTracksDataHolder
            = new PlaylistDataHolder(true);

    /**
     * Data holder for 'no result' item.
     */
    private final AbstractAdapterItem.AdapterDataHolder<SimpleValue> noResultDataHolder
            = new SimpleAdapterDataHolder<SimpleValue>() {
        // Builds the no-results section only when the result carries recommended keywords. It has
        // a title row (viewType 0), a popular-keyword label row (1), then one row per keyword (2),
        // each tagged with its 1-based position and the total; three keywords get (1,3), (2,3),
        // (3,3).
        @Nullable
        @Override
        public List<SimpleValue> getDisplayList() {
            SearchResultResponse response = mDataHolder.get();

            if (response == null) {
                return null;
            }

            SearchResult searchResult = response.result;

            if (searchResult == null) {
                return null;
            }

            List<String> sourceList = searchResult.recommendKeywordList;

            if (sourceList == null) {
                return null;
            } else if (sourceList.isEmpty()) {
                return null;
            }

            List<SimpleValue> displayList = new ArrayList<>();

            SimpleValue adapterItem = new SimpleValue();
            adapterItem.viewType = 0;

            // The title text depends on whether the exclude filter is active, which is read fresh
            // from SearchHelper each time this list is built.
            SearchHelper.ExcludeFilter filter = new SearchHelper.ExcludeFilter();
            String title = filter.isNeedExcludeFilter() ? ResourceHelper.getString(R.string.search_no_result_filter) : ResourceHelper.getString(R.string.search_no_result);

            adapterItem.value = title;
            displayList.add(adapterItem);

            adapterItem = new SimpleValue();
            adapterItem.viewType = 1;
            adapterItem.value = ResourceHelper.getString(R.string.search_popular_keyword);
            displayList.add(adapterItem);

            final int itemLength = sourceList.size();

            for (int i=0; i<itemLength; i++) {
                String value = sourceList.get(i);

                adapterItem = new SimpleValue();
                adapterItem.viewType = 2;
                adapterItem.value = value;
                adapterItem.tag = new Pair<Integer, Integer>(i + 1, itemLength);

                displayList.add(adapterItem);
            }

            return displayList;
        }
    };

    /**
     * Produces a header row plus the single top item, or null when the result has no top item.
     */
    private final AbstractAdapterItem.AdapterDataHolder<SearchResultTop> topItemDataHolder
            = new SimpleAdapterDataHolder<SearchResultTop>() {
        @Nullable
        @Override
        public List<SearchResultTop> getDisplayList() {
            SearchResultResponse response = mDataHolder.get();

            if (response == null) {
                return null;
            }

            SearchResult searchResult = response.result;

            if (searchResult == null) {
                return null;
            }

            SearchResultTop item = searchResult.topItem;

            if (item == null) {
                return null;
            }

            List<SearchResultTop> displayList = new ArrayList<>();
            SearchResultTop adapterItem = new SearchResultTop(true);
            adapterItem.viewType = 0;

            String title = ResourceHelper.getString(R.string.search_header_top_item);
            SeparateTagModel tagData = new SeparateTagModel(title, false, false);
            adapterItem.tag = tagData;

            displayList.add(adapterItem);

            // The row's viewType comes from the type that handleResponse set on the item, so the
            // top item is drawn with the layout for its kind.
            item.viewType = SearchResultTopAdapterItem.getViewType(item.getSearchItemType());
            displayList.add(item);

            return displayList;
        }
    };

    /**
     * {@inheritDoc}
     *
     * @param dataHolder The {@link DataHolder} instance to save the API response.
     * @return {@code RequestController} instance.
     */
    @Nullable
    @Override
    public RequestController<SearchResultResponse> onCreateRequestController(@NonNull DataHolder<SearchResultResponse> dataHolder) {
        // Builds the search API request from encodedKeyword and the click-log session id. Since
        // shouldRequestApiOnStart is false, these requests start from delayedRequestRunnable after
        // input rather than when the screen starts.
        return new ApiRequestController<SearchResultResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean renew) {
                        return ApiRaw.GET_SEARCH_RESULT;
                    }

                    @Override
                    public Object[] getApiQueryArgs(boolean renew) {
                        // The query arguments are positional: the encoded keyword first, then the
                        // current session id.
                        return new String[] {
                                encodedKeyword,
                                SearchClickLogHelper.getInstance().getSessionId(),
                        };
                    }

                    @Override
                    public void onPrepared(boolean renew, ApiParam.Builder builder) {
                        super.onPrepared(renew, builder);

                        SearchHelper.ExcludeFilter filter = new SearchHelper.ExcludeFilter();

                        if (filter.isNeedExcludeFilter()) {
                            builder.appendQuery(filter.getExcludeParameter());
                        }
                    }

                    @Override
                    public boolean useEtag() {
                        return false;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<SearchResultResponse> instantiateRequestCallback(@NonNull DataHolder<SearchResultResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    // Captured in onExecute when the request starts and compared with
                    // searchKeyword in handleResponse when the response arrives.
                    String keyword;

                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable SearchResultResponse response) {
                        handleResponse(entireLoad, response);
                    }

                    @Override
                    public void onExecute(boolean entireLoad) {
                        super.onExecute(entireLoad);

                        keyword = searchKeyword;
                    }

                    public void handleResponse(boolean entireLoad, @Nullable SearchResultResponse response) {
                        String keyword = this.keyword;
                        // A response is dropped when it was started for a blank keyword or when
                        // the text has changed since. For example, a response for "ab" that
                        // arrives after the text became "abc" never reaches the parent.
                        boolean keywordEqual = !MessageUtils.isBlank(keyword) && keyword.equals(searchKeyword);

                        if (!keywordEqual) {
                            return;
                        }

                        playlistByTracksDataHolder.setTitlePrefix(keyword);

                        // The result is read through ModelHelper from mDataHolder, not from the
                        // response argument.
                        SearchResult result = ModelHelper.getResult(mDataHolder);

                        if (result != null) {
                            SearchResultTop top = result.topItem;

                            if (top != null) {
                                // Converts the raw topItemType into a SearchItemType and stores it
                                // on the top item, where topItemDataHolder and handleTopClick read
                                // it later.
                                SearchItemType searchType = SearchItemType.typeOf(result.topItemType);
                                top.setSearchItemType(searchType);
                            }

                            ArrayList<String> recommentKeywordList = result.recommendKeywordList;

                           // A non-empty recommended keyword list marks the no-results case for
                           // the screen-name analytics.
                           if (recommentKeywordList != null && !recommentKeywordList.isEmpty()) {
                                AnalysisManager.screenName("v3_Search_SearchResults_NoResults");
                            } else {
                                AnalysisManager.screenName("v3_Search_SearchResults");
                            }

                            // requestSearch checks SearchClickLogHelper.isSessionExpired before
                            // every search, after this period has been applied here.
                            SearchClickLogHelper.getInstance().setSessionExpirationPeriod(result.sessionExpirationPeriodMillis);
                        }

                        // Since saving an additional information has been completed, dispatch the response to parent.
                        super.dispatchOnSuccess(entireLoad, response);
                    }
                };
            }
        };
    }

    /**
     * {@inheritDoc}
     *
     * @param layoutInflater The LayoutInflater instance.
     * @param data Bundle data for create this controller.
     * @return {@code Object} instance.
     */
    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, @Nullable View containerView, @Nullable ViewGroup parentView, @Nullable Bundle data) {
        return layoutInflater.inflate(R.layout.v3_layerview_list_layout, parentView, false);
    }

    /**
     * {@inheritDoc}
     *
     * @param inflateType The {@link InflateType} value to determine the view type.
     * @param containerView The parent view of the target view.
     * @param response Response object.
     * @return Newly created object.
     */
    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View containerView, SearchResultResponse response) {
        // Only the toolbar is supplied. It is created once with its text-input and click listeners
        // and then returned on every later call; all other inflate types get null.
        switch (inflateType) {
            case TOOLBAR:
                if (toolBar == null) {
                    toolBar = new SearchToolBarLayout(mContext, SearchToolBarLayout.Mode.FILTER);
                    toolBar.setOnTextInputCompleteListener(textInputListener);
                    toolBar.applyOnClickListener(toolbarClickController);
                    toolBar.setOnDeleteButtonClickListener(toolbarClickController);
                }

                return toolBar;
        }

        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @param context    The context object of requested fragment.
     * @param view       The view object of requested fragment.
     * @param bundle     Bundle data for create this controller.
     */
    @Override
    public void onViewCreated(Context context, View view, Bundle bundle) {
        super.onViewCreated(context, view, bundle);

        mLayerViewLayout.addOnScrollStateListener(scrollStateListener);

        // initialFocusDone lasts as long as the controller, so the keyboard is raised only for the
        // first view. toolBar is used here without a null check, so it must already exist when the
        // view is created.
        if (!initialFocusDone) {
            toolBar.showKeyboard();
            initialFocusDone = true;
        }
    }

    /**
     * Called when this controller's view is destroyed.
     */
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with the registration in onViewCreated, so a recreated view does not pile up
        // duplicate scroll listeners.
        mLayerViewLayout.removeOnScrollStateListener(scrollStateListener);
    }

    /**
     * {@inheritDoc}
     *
     * @return Whether it supports back key by itself or by screen.
     */
    @Override
    public boolean isSupportBackKey() {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @return {@code BackKeyListener} instance.
     */
    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @param context The context object of requested fragment.
     * @return {@code RecyclerViewAdapter} instance.
     */
    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // Popular keywords are requested whenever the adapter is instantiated. The recommend
        // adapter is returned because the screen starts with an empty keyword.
        recommendController.loadRecommendKeywords();

        return createRecommendAdapter(context);
    }

    /**
     * {@inheritDoc}
     *
     * @param context The context object.
     * @return {@code RecyclerView.LayoutManager} instance.
     */
    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Dispatches this controller user double tap event because the tab is already activated.
     */
    @Override
    public void dispatchTabReSelected() {
        // Re-selecting the tab focuses the search field when the list is at its top (first fully
        // visible item at position 0) or when an empty view is shown.
        super.dispatchTabReSelected();

        if (mRecyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        int firstIndex = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
        LinearLayoutEx emptyView = getEmptyView();

        if (firstIndex == 0 || emptyView != null) {
            if (toolBar == null) {
                return;
            }

            toolBar.showKeyboard();
            toolBar.performSetSelection(false);
        }
    }

    /**
     * Dispatches this controller user tap event if the new menu is selected.
     */
    @Override
    public void dispatchTabUnSelected() {
        // Leaving the tab hides the keyboard so it does not stay open over another tab.
        super.dispatchTabUnSelected();

        if (toolBar != null) {
            toolBar.hideKeyboard();
        }
    }

    /**
     * @return This controller's {@link BasicClickEventController} instance.
     */
    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // The toolbar controller is the one returned here. The section controllers are prepared
        // separately in createRecommendAdapter and createResultAdapter.
        return toolbarClickController;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickController) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldRegisterScrollToTopToolbarListener() {
        return false;
    }

    /**
     * @return A flag whether this controller should perform an API request on start.
     */
    @Override
    public boolean shouldRequestApiOnStart() {
        // Returns false so nothing is fetched until a keyword is entered.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    /**
     * Left empty, so calls to showEmptyView have no effect. The loading view is set directly in
     * requestSearch and cleared in refreshAdapter.
     */
    @Override
    public void showEmptyView() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public String getDominantColor() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyToolbarDataSetChanged() {
        // Besides the base refresh, sets the toolbar filter button from the download-only exclude
        // setting.
        super.notifyToolbarDataSetChanged();

        if (toolBar != null) {
            toolBar.enableFilter(SettingsManager.isSearchExcludeDownloadOnly());
        }
    }

    /**
     * Creates a 'recommend' adapter and returns it.
     * @param context Context object
     * @return A created adapter.
     */
    private RecyclerViewAdapter createRecommendAdapter(Context context) {
        // Built only once, and history restoring starts at that moment; its asynchronous callback
        // notifies the adapter when it finishes. The array order sets the section order: loading
        // rows, popular keywords, then history.
        if (searchAdapter == null) {
            restoreHistory();

            searchAdapter = new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                    new SearchRecommendKeywordLoadingAdapterItem(mFragment, recommendDataHolder, null),
                    new SearchRecommendKeywordAdapterItem(mFragment, popularKeywordDataHolder, popularKeywordClickController),
                    new SearchHistoryAdapterItem(mFragment, historyDataHolder, historyClickController),
            }, this);

            // Each click controller is prepared with the adapter it serves and with this
            // controller for its view mode.
            popularKeywordClickController.prepare(mFragment, searchAdapter);
            popularKeywordClickController.prepareViewMode(this);

            historyClickController.prepare(mFragment, searchAdapter);
            historyClickController.prepareViewMode(this);
        }

        return searchAdapter;
    }

    /**
     * Creates a 'result' adapter and returns it.
     * @param context Context object
     * @return A created adapter.
     */
    private RecyclerViewAdapter createResultAdapter(Context context) {
        if (resultAdapter == null) {
            // The top and track adapter items are kept in fields because their click controllers
            // return them from getAdapterItem.
            topItemAdapterItem = new SearchResultTopAdapterItem(mFragment, topItemDataHolder, topItemClickController);
            trackAdapterItem = new SearchResultTrackAdapterItem(mFragment, trackDataHolder, trackClickController);

            SearchResultPlaylistAdapterItem playlistAdapterItemByTracks = new SearchResultPlaylistAdapterItem(mFragment,
                    playlistByTracksDataHolder, playlistByTracksClickController);

            // On-screen section order: top item, songs, artists, albums, playlists, playlists by
            // tracks, then no-result keywords. Each data holder returns null when its part of the
            // result is missing.
            resultAdapter = new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                    topItemAdapterItem,
                    trackAdapterItem,
                    new SearchResultArtistAdapterItem(mFragment, artistDataHolder, artistClickController),
                    new SearchResultAlbumAdapterItem(mFragment, albumDataHolder, albumClickController),
                    new SearchResultPlaylistAdapterItem(mFragment, playlistDataHolder, playlistClickController),
                    playlistAdapterItemByTracks,
                    new SearchResultRecommendKeywordAdapterItem(mFragment, noResultDataHolder, noResultClickController),
            }, this);

            // Every result section controller except the no-result one registers
            // R.id.separate_layout as its separate-item event view, which feeds its
            // onSeparatorClick.
            topItemClickController.prepare(mFragment, resultAdapter);
            topItemClickController.prepareViewMode(this);
            topItemClickController.prepareSeparateItemEvent(R.id.separate_layout, null);

            albumClickController.prepare(mFragment, resultAdapter);
            albumClickController.prepareViewMode(this);
            albumClickController.prepareSeparateItemEvent(R.id.separate_layout, null);

            artistClickController.prepare(mFragment, resultAdapter);
            artistClickController.prepareViewMode(this);
            artistClickController.prepareSeparateItemEvent(R.id.separate_layout, null);

            trackClickController.prepare(mFragment, resultAdapter);
            trackClickController.prepareViewMode(this);
            trackClickController.prepareSeparateItemEvent(R.id.separate_layout, null);

            playlistClickController.prepare(mFragment, resultAdapter);
            playlistClickController.prepareViewMode(this);
            playlistClickController.prepareSeparateItemEvent(R.id.separate_layout, null);

            playlistByTracksClickController.prepare(mFragment, resultAdapter);
            playlistByTracksClickController.prepareViewMode(this);
            playlistByTracksClickController.prepareSeparateItemEvent(R.id.separate_layout, null);

            noResultClickController.prepare(mFragment, resultAdapter);
            noResultClickController.prepareViewMode(this);
        }

        return resultAdapter;
    }

    /**
     * Restores the histories from internal storage.
     */
    private void restoreHistory() {
        // Loads history asynchronously. On success or failure the callback does nothing once a
        // keyword has been entered, since the result adapter is showing by then. Otherwise the
        // loaded entries are appended to historyList and the list is refreshed.
        SearchHelper.restoreHistory(new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object result) {
                if (!MessageUtils.isBlank(searchKeyword)) {
                    return;
                }

                // The result is cast unchecked to List<Search>.
                List<Search> history = (List<Search>) result;

                if (history.isEmpty()) {
                    notifyAdapterDataSetChanged();

                    return;
                }

                historyList.addAll(history);
                // searchKeyword is blank here, so refreshAdapter attaches the recommend adapter
                // and reloads popular keywords before the final notify.
                refreshAdapter(searchKeyword);

                notifyAdapterDataSetChanged();
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                if (!MessageUtils.isBlank(searchKeyword)) {
                    return;
                }

                notifyAdapterDataSetChanged();
            }
        });
    }

    /**
     * Adds a keyword to history data holder and stores it in internal storage.
     * @param keyword Target keyword.
     */
    private void addHistory(String keyword) {
        ArrayList<Search> historyList = this.historyList;
        // SearchHelper.truncateHistory builds the new list from the current history, the keyword
        // and a limit of 10. That list then replaces the contents of historyList in place, so
        // historyDataHolder keeps reading the same list object.
        List<Search> truncated= SearchHelper.truncateHistory(historyList, keyword, 10);

        historyList.clear();
        historyList.addAll(truncated);

        notifyAdapterDataSetChanged();

        // Persisted after the in-memory update, with no completion listener.
        SearchHelper.storeHistory(historyList, null);
    }

    /**
     * Removes a keyword from data holder and store it in internal storage.
     * @param item Target item.
     */
    private void removeHistory(Search item) {
        if (item == null) {
            return;
        }

        // Removes the item by Search equality. The list is stored again even when nothing was
        // removed.
        historyList.remove(item);

        notifyAdapterDataSetChanged();

        SearchHelper.storeHistory(historyList, null);
    }

    /**
     * Empties the history in memory and stores the empty list, so the header tag becomes false and
     * the empty-state row appears.
     */
    private void clearHistory() {
        historyList.clear();

        notifyAdapterDataSetChanged();

        SearchHelper.storeHistory(historyList, null);
    }

    /**
     * Schedules a search request after a short delay.
     */
    private void requestSearch() {
        // A new session id is created when the old one has expired, so the request and later click
        // logs carry a current id.
        if (SearchClickLogHelper.getInstance().isSessionExpired()) {
            SearchClickLogHelper.getInstance().updateSessionId();
        }

        cancelLastRequest();

        // The loading view is shown at once, while the request is still waiting out its delay, and
        // only when it is not already displayed.
        if (!equalsEmptyView(ResultViewHelper.ViewType.LOADING)) {
            setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.LOADING, null));
        }

        // Removing and then re-posting gives a 200 ms debounce: "a", "ab", "abc" typed within 200
        // ms send a single request, for "abc". FragmentResponsable ties the runnable to mFragment.
        MainThreadExecutor.removeRunnableOnHandler(delayedRequestRunnable);
        MainThreadExecutor.dispatchRunnableOnHandler(delayedRequestRunnable, new FragmentResponsable(mFragment), 200L);
    }

    /**
     * Updates a keyword with the specified keyword.
     * @param keyword A string value to keep.
     * @param change Whether to return {@code true} even if the keyword is unchanged.
     * @return {@code true} if the keyword is valid and either changed or {@code change} is set.
     */
    private boolean updateKeyword(String keyword, boolean change) {
        String prevKeyword = searchKeyword;
        // searchKeyword is assigned before any check, so a blank keyword still replaces the
        // previous one.
        searchKeyword = keyword;

        if (MessageUtils.isBlank(searchKeyword)) {
            return false;
        }

        try {
            // UTF-8 is a standard Java charset, so the catch path can set encodedKeyword to null,
            // and the check below then returns false.
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedKeyword = null;

            JavaUtils.eat(e);
        }

        if (MessageUtils.isBlank(encodedKeyword)) {
            return false;
        }

        // change=true skips the equality check. With a previous keyword "abc" and a new keyword
        // "abc", the method returns false for change=false and true for change=true.
        if (change) {
            return true;
        }

        return !keyword.equals(prevKeyword);
    }

    /**
     * Initializes the current adapter to change the adapter or add a sections.
     * @param keyword A keyword text.
     */
    private void refreshAdapter(String keyword) {
        // Nothing is switched before the RecyclerView exists; instantiateRecyclerViewAdapter
        // provides the first adapter.
        if (mRecyclerView == null) {
            return;
        }

        RecyclerViewAdapter adapter;

        if (MessageUtils.isBlank(keyword)) {
            // For a blank keyword, the old result is dropped from mDataHolder and popular keywords
            // are requested again before the recommend adapter is attached.
            mDataHolder.set(null);

            recommendController.loadRecommendKeywords();

            adapter = createRecommendAdapter(mContext);
        } else {
            adapter = createResultAdapter(mContext);
        }

        // mRecyclerViewAdapter is updated together with the view, so the base class notifies the
        // adapter that is actually attached.
        mRecyclerViewAdapter = adapter;
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        notifyAdapterDataSetChanged();

        // For a blank keyword, clears any loading or empty view left over from a previous search.
        if (MessageUtils.isBlank(keyword)) {
            setEmptyView(null);
        }
    }

    /**
     * Starts a search with the specified keyword and shows the result adapter.
     * @param keyword A keyword text.
     */
    private void search(String keyword) {
        // Unlike typing, search() runs the request, the history update and the refresh even for
        // the current keyword, because updateKeyword is called with change=true.
        if (!updateKeyword(keyword, true)) {
            return;
        }

        if (toolBar != null) {
            toolBar.hideKeyboard();
            toolBar.setText(keyword);
        }

        requestSearch();
        addHistory(keyword);
        refreshAdapter(keyword);
    }

    /**
     * All result-screen events share the "v3_Search_SearchResults" category; model may be null.
     */
    private void logEvent(String action, AnalysisManager.ParameterModel model) {
        AnalysisManager.event("v3_Search_SearchResults", action, model);
    }

    /**
     * Controller for 'recommend keyword' management.
     */
    final class RecommendKeywordController {

        /**
         * Holds the raw recommend-keyword response for requestController.
         */
        private final DataHolder<SearchRecommendKeywordResponse> holder = new DataHolder<SearchRecommendKeywordResponse>();

        private final RequestController<SearchRecommendKeywordResponse> requestController
                = new ApiRequestController<SearchRecommendKeywordResponse>(holder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean renew) {
                        return ApiRaw.GET_SEARCH_RECOMMEND_KEYWORD;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<SearchRecommendKeywordResponse> instantiateRequestCallback(@NonNull DataHolder<SearchRecommendKeywordResponse> dataHolder) {
                return new RequestCallback.SimpleRequestCallback() {
                    @Override
                    public void onSuccess(boolean entireLoad, @Nullable Object response) {
                        // The untyped response is cast to SearchRecommendKeywordResponse before
                        // handling.
                        handleResponse(entireLoad, (SearchRecommendKeywordResponse) response);
                    }

                    public void handleResponse(boolean entireLoad, @Nullable SearchRecommendKeywordResponse response) {
                        // The base callback runs first, then the keywords are extracted. A missing
                        // or empty list only ends loading and keeps any earlier keywords.
                        super.onSuccess(entireLoad, response);

                        SearchRecommendKeyword searchRecommendKeyword = response == null ? null : response.result;
                        List<String> recommendKeywordList = searchRecommendKeyword == null ? null : searchRecommendKeyword.recommendKeywordList;

                        if (recommendKeywordList == null || recommendKeywordList.isEmpty()) {
                            setLoading(false);

                            return;
                        }

                        List<SimpleValue> list = new ArrayList<>();

                        for (String keyword : recommendKeywordList) {
                            // Empty strings are skipped; for example, ["a", "", "b"] yields two
                            // SimpleValue items.
                            if (TextUtils.isEmpty(keyword)) {
                                continue;
                            }

                            SimpleValue simpleValue = new SimpleValue(keyword);
                            list.add(simpleValue);
                        }

                        // keywords is replaced only when at least one non-empty keyword arrived,
                        // so a list made only of empty strings keeps the previous keywords.
                        if (!list.isEmpty()) {
                            keywords.clear();
                            keywords.addAll(list);
                        }

                        setLoading(false);
                    }

                    @Override
                    public void onFail(boolean entireLoad, @NonNull Exception e) {
                        // On failure, loading ends with whatever keywords are cached, so the
                        // placeholder rows disappear.
                        super.onFail(entireLoad, e);

                        setLoading(false);
                    }
                };
            }
        };

        /**
         * Live list handed out by getKeywords; popularKeywordDataHolder reads it on every bind.
         */
        private final List<SimpleValue> keywords = new ArrayList<>();
        /**
         * True from loadRecommendKeywords until either the success callback or the failure
         * callback clears it.
         */
        private boolean loading = false;

        private RecommendKeywordController() {
        }

        /**
         * Starts loading the recommend keywords.
         */
        private void loadRecommendKeywords() {
            // Loading is set before performRequest so the placeholder rows show during the
            // request; setLoading also notifies the adapter.
            setLoading(true);

            requestController.performRequest(true);
        }

        /**
         * Updates a loading state of this controller.
         * @param loading The loading state.
         */
        private void setLoading(boolean loading) {
            this.loading = loading;

            notifyAdapterDataSetChanged();
        }

        public boolean isRecommendEmpty() {
            // True only while a request runs and no keywords are cached. On a reload after
            // keywords have loaded, the placeholder stays hidden and the old keywords remain
            // visible.
            return loading && keywords.isEmpty();
        }

        /**
         * Returns the internal list itself, so callers see any later replacement of its contents.
         */
        private List<SimpleValue> getKeywords() {
            return keywords;
        }
    }
}
