/*
 * Supplies per-tab behaviour for lists of cached, offline content, with one nested handler each
 * for tracks, albums, artists and playlists, all implementing the same abstract methods. A handler
 * builds the CacheCommand for a load, reshapes the returned list by adding alphabet separators or
 * setting view types, answers paging questions, routes row taps, collects edit-mode selections and
 * carries out deletion. The list itself lives in a DataHolder the caller owns. Handlers read that
 * holder and write back into it, sometimes by changing the response or the held list in place.
 * During deletion the caller's AtomicBoolean flag is cleared inside the success and failure
 * callbacks, which also decide whether the adapter holder leaves edit mode or stays in it.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem.AdapterDataHolder;
import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.download.DownloadMusicDetailFragment;
import com.linecorp.linemusic.android.contents.mymusic.pager.DownloadedMusicOrderType;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base type of the four handlers below. It holds no fields, so each handler's state is whatever
 * the caller passes in: the DataHolder with the loaded list, the adapter holder used in edit mode
 * and the processing flag.
 */
public abstract class DownloadedItemHandler {

    /**
     * Package-private, so only classes in package unnamed can extend this type; the four nested
     * handlers are final.
     */
    DownloadedItemHandler() {}

    /**
     * Returns the item as a Track. Only the track handler returns anything, and it casts, so a
     * non-Track item there throws ClassCastException; the other handlers return null for any
     * input.
     */
    @Nullable
    public abstract Track toTrack(@Nullable BaseModel item);

    /**
     * Returns the album of a track item. Only the track handler answers, and it yields null for
     * null or non-Track input.
     */
    @Nullable
    public abstract Album toAlbum(@Nullable BaseModel item);

    /**
     * Returns the cover image taken from a track's album, or null when there is no track or no
     * album; the other handlers return null.
     */
    @Nullable
    public abstract Image toImage(@Nullable BaseModel item);

    /**
     * Returns a track's artist list; the album, artist and playlist handlers return null.
     */
    @Nullable
    public abstract List<Artist> toArtists(@Nullable BaseModel item);

    /**
     * Sets a new download status on loaded items whose id equals trackId. Only the track handler
     * does anything; the others leave the list untouched.
     */
    public abstract void updateDownloadStatus(
            @NonNull AbstractTabModelViewController controller,
            @NonNull DataHolder<?> holder,
            int downloadStatus,
            @NonNull String trackId);

    /**
     * Receives the items a delete affected and the id whose deletion failed. The track handler
     * restores or drops that entry, the playlist handler only redraws the adapter, and the album
     * and artist handlers do nothing.
     */
    public abstract void onDeleteFailed(
            @NonNull AbstractTabModelViewController controller,
            @NonNull DataHolder<?> holder,
            @Nullable List<BaseModel> completed,
            @NonNull String trackId,
            @NonNull Exception error);

    /**
     * Builds the cache query for one load. Only the track handler uses the order type, view mode
     * and cursor; the others pass only the search keyword.
     */
    @NonNull
    public abstract CacheCommand buildCommand(
            boolean refresh,
            @Nullable String searchKeyword,
            @Nullable DownloadedMusicOrderType orderType,
            @NonNull ViewMode viewMode,
            @Nullable String nextCursor);

    /**
     * Reshapes a freshly loaded response before display, mostly by changing the response list in
     * place and returning nothing, so the changes only reach the screen through that same response
     * object.
     */
    public abstract void prepareItems(
            boolean refresh,
            @Nullable Object response,
            @NonNull DataHolder<?> dataHolder,
            @Nullable String searchKeyword,
            @Nullable DownloadedMusicOrderType orderType);

    /**
     * Rebuilds the held list from the items that should now be shown, re-indexing them when the
     * list uses alphabet separators. Each handler returns early when the holder has no list yet.
     */
    public abstract void applyItems(
            @NonNull DataHolder<?> holder,
            @NonNull List<BaseModel> selectedItems,
            @Nullable DownloadedMusicOrderType orderType);

    /**
     * Starts an asynchronous delete of the selected items. In each handler both callbacks reset
     * isProcessing to false, and success moves the adapter holder from edit mode to display mode.
     */
    public abstract void deleteSelected(
            @NonNull Fragment fragment,
            @NonNull AbstractTabModelViewController controller,
            @NonNull DataHolder<?> holder,
            @NonNull AdapterDataHolder<BaseModel> adapterHolder,
            @Nullable List selectedItems,
            @NonNull AtomicBoolean isProcessing);

    /**
     * Picks the selectable items of this handler's own type, in their original order. The track,
     * album and artist handlers also ask the adapter holder for a separator to go with each item
     * and add it right after that item.
     */
    public abstract List<BaseModel> filterSelected(
            @Nullable List<SelectableItem> selectableItems,
            @NonNull AdapterDataHolder<BaseModel> adapterDataHolder);

    /**
     * Returns the paging cursor for the next load. Only the track handler pages; it returns null
     * when isNeededToClear is true, so a clearing load carries no cursor.
     */
    public abstract String getNextCursor(
            boolean isNeededToClear,
            @NonNull DataHolder<?> dataHolder);

    /**
     * Handles a tap on a list row. In each handler, display mode ignores fast clicks, and any
     * other view mode hands the row and its position to requestSelectItem.
     */
    public abstract void onItemClick(
            @NonNull Fragment fragment,
            @NonNull AbstractTabModelViewController viewController,
            @NonNull BasicClickEventController clickEventController,
            @NonNull AnalysisManager.Helper analysisHelper,
            @NonNull ViewMode viewMode,
            @NonNull BaseModel item,
            int position,
            boolean isFastClick);

    /**
     * True only for the playlist handler.
     */
    public abstract boolean isPlaylist();

    /**
     * Tells whether this order puts index separators in the list: tracks only in ALPHABET order,
     * albums and artists for any order, playlists never.
     */
    public abstract boolean isIndexedOrder(@Nullable DownloadedMusicOrderType orderType);

    /**
     * Only the track handler can return true; the other handlers never report more items and never
     * set a page on their command.
     */
    public abstract boolean hasMoreItems(
            boolean isNextTabType,
            @NonNull ViewMode viewMode,
            @NonNull DataHolder<?> dataHolder);

    /**
     * onRefreshed, onLoadingChanged, onError and onDataLoaded are empty in all four handlers shown
     * here.
     */
    public abstract void onRefreshed(boolean isLogin);

    public abstract void onLoadingChanged(boolean isLoading);

    public abstract void onError(boolean isRefresh, @NonNull Exception e);

    public abstract void onDataLoaded(boolean isRefresh, @Nullable Object response);

    /**
     * Hook on a raw response. Only the track handler uses it, to join a load-more page with the
     * pages already held.
     */
    public abstract void onResponse(
            boolean isRefresh,
            @Nullable Object response,
            @NonNull DataHolder<?> dataHolder);

    /**
     * Handles the downloaded-track list. It is the only list that pages, the only one whose
     * separators depend on the chosen order, and the only one that follows per-item download
     * status.
     */
    public static final class TrackHandler extends DownloadedItemHandler {

        @Override
        public boolean isPlaylist() {
            return false;
        }

        @Override
        public boolean isIndexedOrder(@Nullable DownloadedMusicOrderType orderType) {
            // With the constant on the left, a null order type simply yields false.
            return DownloadedMusicOrderType.ALPHABET == orderType;
        }

        @NonNull
        @Override
        public CacheCommand buildCommand(
                boolean refresh,
                @Nullable String searchKeyword,
                @Nullable DownloadedMusicOrderType orderType,
                @NonNull ViewMode viewMode,
                @Nullable String nextCursor) {
            // Each handler passes its own integer to the builder. This one also sets the state
            // flags to 0 and forwards the keyword, which may be null.
            final CacheCommand.Builder builder = new CacheCommand.Builder(10)
                    .setStateFlags(0)
                    .setSearchKeyword(searchKeyword);
            // When no order type is given, the builder's own default order is kept.
            if (orderType != null) {
                builder.setOrderType(orderType.orderType);
            }
            // In edit mode the command carries no page at all, unlike display mode.
            if (ViewMode.EDIT == viewMode) {
                return builder.build();
            }
            // Display mode asks for a page of size 500 after the given cursor, with the size
            // passed as a string. The cursor is null when getNextCursor was asked to clear or
            // nothing was held yet.
            final String cursor = nextCursor;
            final String size = "500";
            return builder.setPage(cursor, size).build();
        }

        @Override
        public Track toTrack(@Nullable BaseModel model) {
            // Unchecked cast: null gives null, and any non-Track model throws ClassCastException.
            return (Track)model;
        }

        @Override
        public void prepareItems(
                boolean refresh,
                @Nullable Object response,
                @NonNull DataHolder<?> dataHolder,
                @Nullable String searchKeyword,
                @Nullable DownloadedMusicOrderType orderType) {
            // A null response leaves newTracks null, and that null is what later reaches
            // generateIndexItemList or setViewType.
            MoreList<Track> trackList = (MoreList<Track>)response;
            List<Track> newTracks = null;
            if (trackList != null) {
                newTracks = trackList.getItemList();
            }
            // Alphabet order mixes separator rows into the list; the other orders only stamp view
            // type 0 on each track.
            if (DownloadedMusicOrderType.ALPHABET == orderType) {
                /* TRACK - Alphabet */
                MoreList<Track> prevTrackList = (MoreList<Track>)ModelHelper.convDataHolderItem(dataHolder);
                List<Track> prevTracks = null;
                if (prevTrackList != null) {
                    prevTracks = prevTrackList.getItemList();
                }
                // initial of the last already loaded track, so paging continues the same index
                String lastInitial = null;
                // Worked example: on a load-more where the last held title is "apple", lastInitial
                // becomes "A"; on a refresh it stays null even when the holder already has items.
                if (!refresh && prevTracks != null && !prevTracks.isEmpty()) {
                    final String title = prevTracks.get(prevTracks.size()-1).title;
                    if (!TextUtils.isEmpty(title)) {
                        // Only the first character is upper-cased. A null or empty title leaves
                        // lastInitial null, the same as having no earlier page.
                        lastInitial = title.substring(0, 1).toUpperCase();
                    }
                }
                // The generator supplies the three steps the index builder needs: making a
                // separator for a tag, stamping view types on the list, and preparing each real
                // item.
                final List dataItems = ModelHelper.generateIndexItemList(
                        newTracks,
                        lastInitial,
                        new ModelHelper.ItemGenerator() {
                            @Override
                            public IndexableItem generateSeparator(String tag) {
                                // Separators are built by the helper below, so every separator in
                                // this list has the same shape.
                                return createSeparatorTrack(tag);
                            }

                            @Override
                            public List setViewType(List dataList) {
                                // Regular track rows get view type 0, while separators are created
                                // with view type 1, which keeps the two row kinds apart in the
                                // adapter.
                                return ModelHelper.setViewType(dataList, 0);
                            }

                            @Override
                            public void setProperties(IndexableItem item) {
                                // The index builder hands items over as IndexableItem, and the
                                // cast back to Track holds because only tracks were passed in.
                                prepareTrack((Track) item);
                            }

                            @NonNull
                            private Track createSeparatorTrack(String tag) {
                                // A separator is a Track built with the true flag, view type 1 and
                                // a SeparateTagModel holding the tag string it was given, with
                                // false as its second argument.
                                final Track data = new Track(true);
                                data.viewType = 1;
                                data.tag = new SeparateTagModel(tag, false);
                                return data;
                            }

                            private void prepareTrack(Track data) {
                                // Each prepared track gets its normalized string generated and its
                                // index type set to NONE.
                                data.generateNormalizedStr();
                                data.setIndexType(IndexableItem.IndexType.NONE);
                            }
                        });
                // The indexed rows replace the contents of the response's own list in place, so
                // the MoreList response carries separators and tracks together. If
                // generateIndexItemList returns null, the list stays as loaded.
                if (dataItems != null && trackList != null) {
                    newTracks.clear();
                    newTracks.addAll(dataItems);
                }

            } else {
                // No separators on this path; with a null response, setViewType receives null.
                ModelHelper.setViewType(newTracks, 0);
            }
        }

        @Override
        public void applyItems(@NonNull DataHolder<?> holder, @NonNull List<BaseModel> selectedItems, @Nullable DownloadedMusicOrderType orderType) {
            // Nothing is applied when the holder is empty or its MoreList has no item list.
            MoreList<Track> tracks = holder.get() != null ? (MoreList<Track>)holder.get() : null;
            List<Track> trackList = tracks != null ? tracks.getItemList() : null;
            if (trackList == null) {
                return;
            }
            // The selected items are converted to a track list and passed through
            // ModelHelper.extractSeparator; that result, not the raw selection, is what gets
            // indexed or stored.
            final List<Track> copyList = ModelHelper.convListGeneric(selectedItems);
            final List<Track> newTracks = ModelHelper.extractSeparator(copyList);
            if (DownloadedMusicOrderType.ALPHABET == orderType) {
                // This overload takes no last initial, since the whole list is rebuilt here in one
                // pass. Only the item list inside the held MoreList is then replaced; the MoreList
                // object itself stays in the holder.
                final List indexedList = ModelHelper.generateIndexItemList(
                        newTracks,
                        new ModelHelper.ItemGenerator() {
                            @Override
                            public IndexableItem generateSeparator(String tag) {
                                // Same separator shape as in prepareItems: view type 1 and the tag
                                // string.
                                return createSeparatorTrack(tag);
                            }

                            @Override
                            public List setViewType(List dataList) {
                                return ModelHelper.setViewType(dataList, 0);
                            }

                            @Override
                            public void setProperties(IndexableItem item) {
                                // Each kept track is prepared again, with its normalized string
                                // regenerated and its index type reset to NONE.
                                prepareTrack((Track) item);
                            }

                            @NonNull
                            private Track createSeparatorTrack(String tag) {
                                final Track data = new Track(true);
                                data.viewType = 1;
                                data.tag = new SeparateTagModel(tag, false);
                                return data;
                            }

                            private void prepareTrack(Track data) {
                                data.generateNormalizedStr();
                                data.setIndexType(IndexableItem.IndexType.NONE);
                            }
                        });
                ((MoreList<Track>)ModelHelper.convDataHolderItem(holder)).setItemList(indexedList);
            } else {
                // Other orders store a new ArrayList, so the held item list is a different list
                // object from newTracks; a null newTracks stores null.
                final List<Track> itemList = newTracks != null ?
                        new ArrayList<>(newTracks) : null;
                ((MoreList<Track>)ModelHelper.convDataHolderItem(holder)).setItemList(itemList);
            }
        }

        @Override
        public void deleteSelected(
                @NonNull Fragment fragment,
                @NonNull final AbstractTabModelViewController controller,
                @NonNull final DataHolder<?> holder,
                @NonNull final AdapterDataHolder<BaseModel> adapterHolder,
                @Nullable List selectedItems,
                @NonNull final AtomicBoolean isProcessing) {
            // If nothing is left to delete, the view goes back to display mode at once. No cache
            // call is made, and isProcessing is not touched on this path.
            final List trackList = ModelHelper.convListGeneric(selectedItems);
            final List<Track> newTracks = ModelHelper.extractSeparator(trackList);
            if (newTracks == null || newTracks.isEmpty()) {
                controller.dispatchOnViewModeChange(ViewMode.DISPLAY);
                return;
            }
            // Deletion runs through CacheHelper with a listener. The captured controller, holder,
            // adapter holder and flag are used only once the result arrives.
            CacheHelper.deleteTrack(newTracks, fragment, new SimpleOnResultListener<List<Void>>() {

                @Override
                public void onResult(DataParam param, @Nullable List<Void> data) {
                    super.onResult(param, data);
                    // The flag is cleared before any view update, on success and on failure alike.
                    isProcessing.set(false);
                    // Success folds the edit-mode list into the display list.
                    adapterHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);
                    MoreList<Track> tracks = (MoreList<Track>)ModelHelper.convDataHolderItem(holder);
                    if (tracks != null) {
                        // Both totals shrink by the number of tracks sent for deletion; for
                        // example, 120 held with 3 deleted leaves 117. No other handler adjusts
                        // counts.
                        final int deletedCount = newTracks.size();
                        tracks.totalCount -= deletedCount;
                        tracks.mEffectiveTotalCount -= deletedCount;
                    }
                    // The adapter and the info bar are redrawn before the switch back to display
                    // mode.
                    controller.notifyAdapterDataSetChanged();
                    controller.notifyInfoBarDataSetChanged();
                    controller.dispatchOnViewModeChange(ViewMode.DISPLAY);
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception error) {
                    super.onFail(param, error);
                    // On failure the error is shown as a toast, the edit-mode list is invalidated
                    // and redrawn, and the view stays in edit mode.
                    isProcessing.set(false);
                    ToastHelper.show(error);
                    adapterHolder.performInvalidateList(ViewMode.EDIT);
                    controller.notifyAdapterDataSetChanged();
                }
            });
        }

        @Override
        public String getNextCursor(boolean isNeededToClear, @NonNull DataHolder<?> dataHolder) {
            final MoreList<Track> trackList = (MoreList<Track>)ModelHelper.convDataHolderItem(dataHolder);
            // Null when the caller asks to clear or nothing is held yet; otherwise the cursor
            // stored with the held MoreList.
            return !isNeededToClear && trackList != null ? trackList.getNextCursor() : null;
        }

        @Override
        public void onItemClick(
                @NonNull Fragment fragment,
                @NonNull AbstractTabModelViewController viewController,
                @NonNull BasicClickEventController clickEventController,
                @NonNull AnalysisManager.Helper analysisHelper,
                @NonNull ViewMode viewMode,
                @NonNull BaseModel item,
                int position,
                boolean isFastClick) {
            // In display mode, fast clicks are dropped before any cast or cache lookup.
            if (ViewMode.DISPLAY == viewMode) {
                if (isFastClick) {
                    return;
                }
                final Track track = (Track)item;
                // A track already marked deleted is handed to CacheHelper together with its
                // position and the click controller.
                if (track.isDeleted()) {
                    CacheHelper.handleDeletedTrack(
                            fragment,
                            viewController,
                            track,
                            position,
                            clickEventController);
                } else if (track.isDownloaded()) {
                    // A downloaded track is played only when a cache of kind 1 or kind 5 exists
                    // for its id. With neither, it is marked deleted both through CacheHelper and
                    // on the row itself, and the adapter is redrawn instead of starting playback.
                    if (!CacheHelper.hasCache(1, track.id)
                            && !CacheHelper.hasCache(5, track.id)) {
                        CacheHelper.setTrackToDeleted(track, null, null);
                        track.setDownloadStatus(CacheServiceUIManager.DownloadStatus.DELETED);
                        viewController.notifyAdapterDataSetChanged();
                    } else {
                        // The select event is sent before offline playback starts. A track that is
                        // neither deleted nor downloaded gets no action in display mode.
                        analysisHelper.sendEvent("v3_SelectSong", track);
                        PlaybackHelper.playOfflineTrack(fragment.getActivity(), clickEventController, track);
                    }
                }
            } else {
                // Outside display mode every tap, fast or not, goes to selection.
                clickEventController.requestSelectItem(position, item);
            }
        }

        @Override
        public boolean hasMoreItems(
                boolean isNextTabType,
                @NonNull ViewMode viewMode,
                @NonNull DataHolder<?> dataHolder) {
            // All three conditions must hold. Since buildCommand sets no page in edit mode, paging
            // only ever happens in display mode.
            return isNextTabType && (ViewMode.DISPLAY == viewMode)
                    && ModelHelper.hasMore(dataHolder.get());
        }

        @Override
        public void onRefreshed(boolean isLogin) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onError(boolean isRefresh, @NonNull Exception e) {

        }

        @Override
        public void onDataLoaded(boolean isRefresh, @Nullable Object response) {

        }

        @Override
        public void onResponse(boolean isRefresh, @Nullable Object response, @NonNull DataHolder<?> dataHolder) {
            // On a load-more, the held items are put in front of the new page, so the response
            // holds the full list; for example, 500 held plus 200 new gives 700 with the held ones
            // first. A refresh, a null or empty page, or an empty holder leaves the response
            // unchanged.
            if (!isRefresh) {
                /* load-more */
                MoreList<Track> newItem = (MoreList<Track>)response;
                if (newItem != null && newItem.size() != 0) {
                    MoreList<Track> prevItem = (MoreList<Track>)ModelHelper.convDataHolderItem(dataHolder);
                    if (prevItem != null && prevItem.size() > 0) {
                        newItem.getItemList().addAll(0, prevItem.getItemList());
                    }
                }
            }
        }

        @Nullable
        @Override
        public List<BaseModel> filterSelected(
                @Nullable List<SelectableItem> selectableItems,
                @NonNull AdapterDataHolder<BaseModel> adapterDataHolder) {
            // The result list is sized for the input, and a null input gives an empty list.
            final List<Track> selected = new ArrayList<>(selectableItems != null ? selectableItems.size() : 0);
            SelectableItem item;
            for (int i = 0, size = selectableItems != null ?
                    selectableItems.size() : 0; i < size; i++) {
                item = selectableItems.get(i);
                // Items of other types are skipped. When the adapter holder hands back a separator
                // for a track, it goes into the result right after that track.
                if (item instanceof Track) {
                    selected.add((Track)item);
                    Track sepItem = (Track)(adapterDataHolder.removeSeparatorIfNeeded((Track)item));
                    if (sepItem != null) {
                        selected.add(sepItem);
                    }
                }
            }
            // The result is converted back to a BaseModel list for the caller.
            return ModelHelper.convListGeneric(selected);
        }

        @Nullable
        @Override
        public Album toAlbum(@Nullable BaseModel model) {
            // instanceof is false for null, so null input returns null.
            return model instanceof Track ? ((Track)model).album : null;
        }

        @Nullable
        @Override
        public Image toImage(@Nullable BaseModel model) {
            // Returns null for a non-Track, or for a track with no album.
            return model instanceof Track ? (((Track) model).album != null ? ((Track)model).album.image : null) : null;
        }

        @Nullable
        @Override
        public List<Artist> toArtists(@Nullable BaseModel model) {
            return model instanceof Track ? ((Track) model).artistList : null;
        }

        @Override
        public void updateDownloadStatus(
                @NonNull AbstractTabModelViewController controller,
                @NonNull DataHolder<?> holder,
                int downloadStatus,
                @NonNull String trackId) {
            // When the holder is empty or has no item list, nothing is updated and nothing is
            // redrawn.
            final MoreList<Track> moreTracks = (MoreList<Track>)ModelHelper.convDataHolderItem(holder);
            final List<Track> tracks = moreTracks != null ? moreTracks.getItemList() : null;
            if (tracks != null) {
                boolean found = false;
                // Each track with a matching id is updated, not only the first; the int status is
                // converted through DownloadStatus.convertToDownloadStatus.
                for (Track track : tracks) {
                    if (trackId.equals(track.id)) {
                        track.setDownloadStatus(
                                CacheServiceUIManager.DownloadStatus
                                        .convertToDownloadStatus(downloadStatus));
                        if (!found) {
                            found = true;
                        }
                    }
                }
                // The adapter is redrawn only when at least one track matched.
                if (found) {
                    controller.notifyAdapterDataSetChanged();
                }
            }
        }

        @Override
        public void onDeleteFailed(
                @NonNull AbstractTabModelViewController controller,
                @NonNull DataHolder<?> holder,
                @Nullable List<BaseModel> completed,
                @NonNull String trackId, @NonNull Exception error) {
                // Only entries of completed whose id equals trackId are looked at. If CacheHelper
                // reports a fallback cache for that id and error, the held tracks with that id get
                // status 1 through updateDownloadStatus. Otherwise the entry is removed from the
                // list convListGeneric returned.
                final List<Track> copyList = ModelHelper.convListGeneric(completed);
                if (copyList != null && !copyList.isEmpty()) {
                    Iterator it = copyList.iterator();
                    while (it.hasNext()) {
                        final Track track = (Track)it.next();
                        if (trackId.equals(track.id)) {
                            if (CacheHelper.hasFallbackCache(trackId, error)) {
                                updateDownloadStatus(
                                        controller,
                                        holder,
                                        1,
                                        trackId);
                            } else {
                                it.remove();
                            }
                        }
                    }
                }
                // The adapter is redrawn in every case, even for a null or empty list.
                controller.notifyAdapterDataSetChanged();
        }
    }

    /**
     * Handles the album list: a single request with no paging, always indexed with separators.
     */
    public static final class AlbumHandler extends DownloadedItemHandler {

        @Override
        public boolean isPlaylist() {
            return false;
        }

        @NonNull
        @Override
        public CacheCommand buildCommand(
                boolean refresh,
                @Nullable String searchKeyword,
                @Nullable DownloadedMusicOrderType orderType,
                @NonNull ViewMode viewMode,
                @Nullable String nextCursor) {
            // Only the keyword is set. Order type, view mode and cursor are ignored, and no state
            // flags or page are set.
            return new CacheCommand.Builder(12)
                    .setSearchKeyword(searchKeyword)
                    .build();
        }

        @Override
        public boolean isIndexedOrder(@Nullable DownloadedMusicOrderType orderType) {
            // Albums are indexed for any order type, including null.
            return true;
        }

        @Nullable
        @Override
        public Track toTrack(@Nullable BaseModel model) {
            return null;
        }

        @Override
        public void prepareItems(
                boolean refresh,
                @Nullable Object response,
                @NonNull DataHolder<?> dataHolder,
                @Nullable String searchKeyword,
                @Nullable DownloadedMusicOrderType orderType) {
            // The response is cast to a plain list of albums, not to a MoreList as for tracks.
            final List<Album> albumList = (List<Album>) response;
            // Indexed the same way as tracks, but album rows get view type 3; separators are still
            // view type 1. No last initial is passed because albums never page.
            final List dataItems = ModelHelper.generateIndexItemList(
                    albumList,
                    new ModelHelper.ItemGenerator() {
                        @Override
                        public IndexableItem generateSeparator(String tag) {
                            return createSeparatorAlbum(tag);
                        }

                        @Override
                        public List setViewType(List list) {
                            return ModelHelper.setViewType(list, 3);
                        }

                        @Override
                        public void setProperties(IndexableItem item) {
                            prepareAlbum((Album) item);
                        }

                        @NonNull
                        private Album createSeparatorAlbum(String tag) {
                            final Album data = new Album(true);
                            data.viewType = 1;
                            data.tag = new SeparateTagModel(tag, false);
                            return data;
                        }

                        private void prepareAlbum(Album data) {
                            // Albums get a normalized string and index type NONE, just as tracks
                            // do.
                            data.generateNormalizedStr();
                            data.setIndexType(IndexableItem.IndexType.NONE);
                        }
                    });
            // As with tracks, the response list is overwritten in place with the indexed rows.
            if (dataItems != null) {
                albumList.clear();
                albumList.addAll(dataItems);
            }
        }

        @Override
        public void applyItems(
                @NonNull DataHolder<?> holder, @NonNull List<BaseModel> selectedItems, @Nullable DownloadedMusicOrderType orderType) {
            // Stops when the holder has no list yet.
            final List<Album> dataItemList = (List<Album>) ModelHelper.convDataHolderItem(holder);
            if (dataItemList == null) {
                return;
            }
            final List<Album> copyList = ModelHelper.convListGeneric(selectedItems);
            final List<Album> newAlbums = ModelHelper.extractSeparator(copyList);
            // The whole kept selection is indexed again from scratch, with album view types.
            final List indexedList = ModelHelper.generateIndexItemList(
                    newAlbums,
                    new ModelHelper.ItemGenerator() {
                        @Override
                        public IndexableItem generateSeparator(String tag) {
                            return createSeparatorAlbum(tag);
                        }

                        @Override
                        public List setViewType(List list) {
                            return ModelHelper.setViewType(list, 3);
                        }

                        @Override
                        public void setProperties(IndexableItem item) {
                            prepareAlbum((Album) item);
                        }

                        @NonNull
                        private Album createSeparatorAlbum(String tag) {
                            final Album data = new Album(true);
                            data.viewType = 1;
                            data.tag = new SeparateTagModel(tag, false);
                            return data;
                        }

                        private void prepareAlbum(Album data) {
                            data.generateNormalizedStr();
                            data.setIndexType(IndexableItem.IndexType.NONE);
                        }
                    });
            // Unlike the track handler, a new list replaces the holder's content, rather than an
            // item list inside it.
            ModelHelper.setDataHolderItem(holder, indexedList);
        }

        @Override
        public void deleteSelected(
                @NonNull Fragment fragment,
                @NonNull final AbstractTabModelViewController controller,
                @NonNull final DataHolder<?> holder,
                @NonNull final AdapterDataHolder<BaseModel> adapterHolder,
                @Nullable List selectedItems,
                @NonNull final AtomicBoolean isProcessing) {
            // There is no empty check here, so CacheHelper.deleteAlbum is called even when the
            // extracted list is empty.
            final List<Album> albumList = ModelHelper.convListGeneric(selectedItems);
            final List<Album> newAlbums = ModelHelper.extractSeparator(albumList);
            CacheHelper.deleteAlbum(newAlbums, fragment, new SimpleOnResultListener<List<Void>>() {

                @Override
                public void onResult(DataParam param, @Nullable List<Void> data) {
                    super.onResult(param, data);
                    isProcessing.set(false);
                    // On success, unlike tracks, no totals are adjusted and the info bar is not
                    // redrawn.
                    adapterHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);
                    controller.notifyAdapterDataSetChanged();
                    controller.dispatchOnViewModeChange(ViewMode.DISPLAY);
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception error) {
                    super.onFail(param, error);
                    isProcessing.set(false);
                    // Failure keeps edit mode and redraws the invalidated edit list, as the other
                    // handlers do.
                    ToastHelper.show(error);
                    adapterHolder.performInvalidateList(ViewMode.EDIT);
                    controller.notifyAdapterDataSetChanged();
                }
            });
        }

        /**
         * Albums ignore per-track download status changes.
         */
        @Override
        public void updateDownloadStatus(
                @NonNull AbstractTabModelViewController controller,
                @NonNull DataHolder<?> holder,
                int downloadStatus,
                @NonNull String trackId) {

        }

        @Override
        public void onDeleteFailed(
                @NonNull AbstractTabModelViewController controller,
                @NonNull DataHolder<?> holder,
                @Nullable List<BaseModel> completed,
                @NonNull String trackId,
                @NonNull Exception error) {
        }

        /**
         * Albums never page, so there is never a cursor.
         */
        @Override
        public String getNextCursor(boolean isNeededToClear, @NonNull DataHolder<?> dataHolder) {
            return null;
        }

        @Override
        public void onItemClick(
                @NonNull Fragment fragment,
                @NonNull AbstractTabModelViewController viewController,
                @NonNull BasicClickEventController clickEventController,
                @NonNull AnalysisManager.Helper analysisHelper,
                @NonNull ViewMode viewMode,
                @NonNull BaseModel item,
                int position,
                boolean isFastClick) {
            if (ViewMode.DISPLAY == viewMode) {
                if (isFastClick) {
                    return;
                }
                // A display-mode tap records the select event and opens the detail screen in
                // offline album mode for the tapped item, with a screen name for analytics.
                Album album = (Album)item;
                analysisHelper.sendEvent("v3_SelectAlbum", album);
                final DownloadMusicDetailFragment.Parameter param =
                        new DownloadMusicDetailFragment.Parameter(
                                DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_ALBUM, item);
                DownloadMusicDetailFragment.startFragment(
                        fragment.getActivity(), param, new AnalysisManager.ScreenName("v3_My_Downloaded_AlbumsEnd"));
            } else {
                clickEventController.requestSelectItem(position, item);
            }
        }

        @Override
        public boolean hasMoreItems(
                boolean isNextTabType,
                @NonNull ViewMode viewMode,
                @NonNull DataHolder<?> dataHolder) {
            // Albums come in one request, so no more items are ever reported.
            return false;
        }

        @Override
        public void onRefreshed(boolean isLogin) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onError(boolean isRefresh, @NonNull Exception e) {

        }

        @Override
        public void onDataLoaded(boolean isRefresh, @Nullable Object response) {

        }

        @Override
        public void onResponse(boolean isRefresh, @Nullable Object response, @NonNull DataHolder<?> dataHolder) {

        }

        @Nullable
        @Override
        public List<BaseModel> filterSelected(
                @Nullable List<SelectableItem> selectableItems,
                @NonNull AdapterDataHolder<BaseModel> adapterDataHolder) {
            // Same selection rule as for tracks: each album, then any separator the adapter holder
            // hands back for it.
            final List<Album> selected = new ArrayList<>(selectableItems != null ? selectableItems.size() : 0);
            SelectableItem item;
            Album album;
            for (int i = 0, size = selectableItems != null ?
                    selectableItems.size() : 0; i < size; i++) {
                item = selectableItems.get(i);
                if (item instanceof Album) {
                    album = (Album)item;
                    selected.add(album);
                    Album sepItem = (Album)(adapterDataHolder.removeSeparatorIfNeeded(album));
                    if (sepItem != null) {
                        selected.add(sepItem);
                    }
                }
            }
            return ModelHelper.convListGeneric(selected);
        }

        /**
         * Album rows are not mapped to track data here; this method and the two after it return
         * null.
         */
        @Nullable
        @Override
        public Album toAlbum(@Nullable BaseModel model) {
            return null;
        }

        @Nullable
        @Override
        public Image toImage(@Nullable BaseModel model) {
            return null;
        }

        @Nullable
        @Override
        public List<Artist> toArtists(@Nullable BaseModel model) {
            return null;
        }
    }

    /**
     * Handles the artist list. It is shaped like the album handler but uses view type 2 and
     * requests the list again after a successful delete.
     */
    public static final class ArtistHandler extends DownloadedItemHandler {

        @Override
        public boolean isPlaylist() {
            return false;
        }

        @NonNull
        @Override
        public CacheCommand buildCommand(
                boolean refresh,
                @Nullable String searchKeyword,
                @Nullable DownloadedMusicOrderType orderType,
                @NonNull ViewMode viewMode,
                @Nullable String nextCursor) {
            // Only the search keyword is passed; order, view mode and cursor are ignored.
            return new CacheCommand.Builder(13)
                    .setSearchKeyword(searchKeyword)
                    .build();
        }

        @Override
        public boolean isIndexedOrder(@Nullable DownloadedMusicOrderType orderType) {
            // Always indexed, like albums.
            return true;
        }

        @Nullable
        @Override
        public Track toTrack(@Nullable BaseModel model) {
            return null;
        }

        @Override
        public void prepareItems(
                boolean refresh,
                @Nullable Object response,
                @NonNull DataHolder<?> dataHolder,
                @Nullable String searchKeyword,
                @Nullable DownloadedMusicOrderType orderType) {
            // The response is cast to a plain list of artists.
            final List<Artist> artistList = (List<Artist>) response;
            final List dataItems = ModelHelper.generateIndexItemList(
                    artistList,
                    new ModelHelper.ItemGenerator() {
                        @Override
                        public IndexableItem generateSeparator(String tag) {
                            return createSeparatorArtist(tag);
                        }

                        @Override
                        public List setViewType(List list) {
                            // Artist rows use view type 2, and separators keep view type 1.
                            return ModelHelper.setViewType(list, 2);
                        }

                        @Override
                        public void setProperties(IndexableItem item) {
                            prepareArtist((Artist) item);
                        }

                        @NonNull
                        private Artist createSeparatorArtist(String tag) {
                            final Artist data = new Artist(true);
                            data.viewType = 1;
                            data.tag = new SeparateTagModel(tag, false);
                            return data;
                        }

                        private void prepareArtist(Artist data) {
                            // Artists only get a normalized string; unlike tracks and albums,
                            // their index type is not set to NONE.
                            data.generateNormalizedStr();
                        }
                    });
            // The response list is overwritten in place, as in the album handler.
            if (dataItems != null) {
                artistList.clear();
                artistList.addAll(dataItems);
            }
        }

        @Override
        public void applyItems(
                @NonNull DataHolder<?> holder, @NonNull List<BaseModel> selectedItems, @Nullable DownloadedMusicOrderType orderType) {
            // Returns early when nothing is held.
            final List<Artist> dataItemList = (List<Artist>) ModelHelper.convDataHolderItem(holder);
            if (dataItemList == null) {
                return;
            }
            final List<Artist> copyList = ModelHelper.convListGeneric(selectedItems);
            final List<Artist> newArtists = ModelHelper.extractSeparator(copyList);
            final List indexedList = ModelHelper.generateIndexItemList(
                    newArtists,
                    new ModelHelper.ItemGenerator() {
                        @Override
                        public IndexableItem generateSeparator(String tag) {
                            return createSeparatorArtist(tag);
                        }

                        @Override
                        public List setViewType(List list) {
                            return ModelHelper.setViewType(list, 2);
                        }

                        @Override
                        public void setProperties(IndexableItem item) {
                            prepareArtist((Artist) item);
                        }

                        @NonNull
                        private Artist createSeparatorArtist(String tag) {
                            final Artist data = new Artist(true);
                            data.viewType = 1;
                            data.tag = new SeparateTagModel(tag, false);
                            return data;
                        }

                        private void prepareArtist(Artist data) {
                            data.generateNormalizedStr();
                        }
                    });
            // The held content is replaced by the newly indexed list.
            ModelHelper.setDataHolderItem(holder, indexedList);
        }

        @Override
        public void deleteSelected(
                @NonNull Fragment fragment,
                @NonNull final AbstractTabModelViewController controller,
                @NonNull final DataHolder<?> holder,
                @NonNull final AdapterDataHolder<BaseModel> adapterHolder,
                @Nullable List selectedItems,
                @NonNull final AtomicBoolean isProcessing) {
            // No empty check, so deleteArtist runs even when the extracted list is empty.
            final List<Artist> artistList = ModelHelper.convListGeneric(selectedItems);
            final List<Artist> newArtists = ModelHelper.extractSeparator(artistList);
            CacheHelper.deleteArtist(newArtists, fragment, new SimpleOnResultListener<List<Void>>() {

                @Override
                public void onResult(DataParam param, @Nullable List<Void> data) {
                    super.onResult(param, data);
                    isProcessing.set(false);
                    adapterHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);
                    controller.notifyAdapterDataSetChanged();
                    controller.dispatchOnViewModeChange(ViewMode.DISPLAY);
                    // After the view is back in display mode, the list is requested again with
                    // true, which the track and album handlers do not do.
                    controller.requestApi(true);
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception error) {
                    super.onFail(param, error);
                    isProcessing.set(false);
                    ToastHelper.show(error);
                    // Failure keeps edit mode and redraws the invalidated edit list.
                    adapterHolder.performInvalidateList(ViewMode.EDIT);
                    controller.notifyAdapterDataSetChanged();
                }
            });
        }

        @Override
        public void updateDownloadStatus(
                @NonNull AbstractTabModelViewController controller,
                @NonNull DataHolder<?> holder,
                int downloadStatus,
                @NonNull String trackId) {

        }

        @Override
        public void onDeleteFailed(
                @NonNull AbstractTabModelViewController controller,
                @NonNull DataHolder<?> holder,
                @Nullable List<BaseModel> completed,
                @NonNull String trackId,
                @NonNull Exception error) {
        }

        @Override
        public String getNextCursor(boolean isNeededToClear, @NonNull DataHolder<?> dataHolder) {
            return null;
        }

        @Override
        public void onItemClick(
                @NonNull Fragment fragment,
                @NonNull AbstractTabModelViewController viewController,
                @NonNull BasicClickEventController clickEventController,
                @NonNull AnalysisManager.Helper analysisHelper,
                @NonNull ViewMode viewMode,
                @NonNull BaseModel item,
                int position,
                boolean isFastClick) {
            if (ViewMode.DISPLAY == viewMode) {
                if (isFastClick) {
                    return;
                }
                Artist artist = (Artist)item;
                // The select event is recorded, then the detail screen opens in offline artist
                // mode with its own analytics screen name.
                analysisHelper.sendEvent("v3_SelectArtist", artist);
                final DownloadMusicDetailFragment.Parameter param =
                        new DownloadMusicDetailFragment.Parameter(
                                DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_ARTIST, item);
                DownloadMusicDetailFragment.startFragment(
                        fragment.getActivity(), param, new AnalysisManager.ScreenName("v3_My_Downloaded_ArtistsEnd"));
            } else {
                clickEventController.requestSelectItem(position, item);
            }
        }

        @Override
        public boolean hasMoreItems(
                boolean isNextTabType,
                @NonNull ViewMode viewMode,
                @NonNull DataHolder<?> dataHolder) {
            // Artists never page.
            return false;
        }

        @Override
        public void onRefreshed(boolean isLogin) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onError(boolean isRefresh, @NonNull Exception e) {

        }

        @Override
        public void onDataLoaded(boolean isRefresh, @Nullable Object response) {

        }

        @Override
        public void onResponse(boolean isRefresh, @Nullable Object response, @NonNull DataHolder<?> dataHolder) {

        }

        @Nullable
        @Override
        public List<BaseModel> filterSelected(
                @Nullable List<SelectableItem> selectableItems,
                @NonNull AdapterDataHolder<BaseModel> adapterDataHolder) {
            // Same rule as albums: each artist, then any separator the adapter holder returns for
            // it.
            final List<Artist> selected = new ArrayList<>(selectableItems != null ? selectableItems.size() : 0);
            SelectableItem item;
            Artist artist;
            for (int i = 0, size = selectableItems != null ?
                    selectableItems.size() : 0; i < size; i++) {
                item = selectableItems.get(i);
                if (item instanceof Artist) {
                    artist = (Artist)item;
                    selected.add(artist);
                    Artist sepItem = (Artist)(adapterDataHolder.removeSeparatorIfNeeded(artist));
                    if (sepItem != null) {
                        selected.add(sepItem);
                    }
                }
            }
            return ModelHelper.convListGeneric(selected);
        }

        @Nullable
        @Override
        public Album toAlbum(@Nullable BaseModel model) {
            // No track data is derived from artist rows; this method and the two after it return
            // null.
            return null;
        }

        @Nullable
        @Override
        public Image toImage(@Nullable BaseModel model) {
            return null;
        }

        @Nullable
        @Override
        public List<Artist> toArtists(@Nullable BaseModel model) {
            return null;
        }
    }

    /**
     * Handles the playlist list: no separators, a view type chosen by whether a search is active,
     * and deletion done by sending the whole list together with the selection to
     * CacheHelper.updatePlaylistList.
     */
    public static final class PlaylistHandler extends DownloadedItemHandler {

        @Override
        public boolean isPlaylist() {
            return true;
        }

        @NonNull
        @Override
        public CacheCommand buildCommand(
                boolean refresh,
                @Nullable String searchKeyword,
                @Nullable DownloadedMusicOrderType orderType,
                @NonNull ViewMode viewMode,
                @Nullable String nextCursor) {
            // Keyword only; the other arguments are ignored.
            return new CacheCommand.Builder(14)
                    .setSearchKeyword(searchKeyword)
                    .build();
        }

        @Override
        public boolean isIndexedOrder(@Nullable DownloadedMusicOrderType orderType) {
            // Playlists never use index separators, whatever the order.
            return false;
        }

        @Nullable
        @Override
        public Track toTrack(@Nullable BaseModel model) {
            return null;
        }

        @Override
        public void prepareItems(
                boolean refresh,
                @Nullable Object response,
                @NonNull DataHolder<?> dataHolder,
                @Nullable String searchKeyword,
                @Nullable DownloadedMusicOrderType orderType) {
            // View type 4 for the plain list and 5 while a keyword is set; a null or empty keyword
            // gives 4.
            final int viewType = TextUtils.isEmpty(searchKeyword) ? 4 : 5;
            // The response list is only stamped with the view type; no rows are added or removed.
            final List<Playlist> playLists = (List<Playlist>)response;
            ModelHelper.setViewType(playLists, viewType);
        }

        @Override
        public void applyItems(
                @NonNull DataHolder<?> holder, @NonNull List<BaseModel> selectedItems, @Nullable DownloadedMusicOrderType orderType) {
            // Returns early when nothing is held.
            final List<Playlist> dataItemList = (List<Playlist>) ModelHelper.convDataHolderItem(holder);
            if (dataItemList == null) {
                return;
            }
            // Stores a new ArrayList of the selected items, or null when the selection is null or
            // empty, which leaves the holder holding null.
            ModelHelper.setDataHolderItem(holder, selectedItems != null && !selectedItems.isEmpty()
                    ? new ArrayList<>(ModelHelper.convListGeneric(selectedItems)) : null);
        }

        @Override
        public void deleteSelected(
                @NonNull Fragment fragment,
                @NonNull final AbstractTabModelViewController controller,
                @NonNull final DataHolder<?> holder,
                @NonNull final AdapterDataHolder<BaseModel> adapterHolder,
                @Nullable List selectedItems,
                @NonNull final AtomicBoolean isProcessing) {
            // Both the adapter's full list and the selection go to CacheHelper.updatePlaylistList
            // instead of a delete call. Separators are not extracted, since prepareItems never
            // adds any to this list.
            final List<Playlist> playlists = ModelHelper.convListGeneric(
                    adapterHolder.getList());
            final List<Playlist> selectedList = ModelHelper.convListGeneric(
                    selectedItems);
            CacheHelper.updatePlaylistList(playlists, selectedList, fragment,
                    new SimpleOnResultListener<List<Void>>() {

                        @Override
                        public void onResult(DataParam param, @Nullable List<Void> data) {
                            super.onResult(param, data);
                            isProcessing.set(false);
                            adapterHolder.performMergeList(ViewMode.EDIT, ViewMode.DISPLAY);
                            controller.notifyAdapterDataSetChanged();
                            controller.dispatchOnViewModeChange(ViewMode.DISPLAY);
                            // On success the list is requested again with true, as in the artist
                            // handler.
                            controller.requestApi(true);
                        }

                        @Override
                        public void onFail(DataParam param, @NonNull Exception error) {
                            super.onFail(param, error);
                            isProcessing.set(false);
                            ToastHelper.show(error);
                            adapterHolder.performInvalidateList(ViewMode.EDIT);
                            controller.notifyAdapterDataSetChanged();
                        }
                    });
        }

        @Override
        public void updateDownloadStatus(
                @NonNull AbstractTabModelViewController controller,
                @NonNull DataHolder<?> holder,
                int downloadStatus,
                @NonNull String trackId) {

        }

        @Override
        public void onDeleteFailed(
                @NonNull AbstractTabModelViewController controller,
                @NonNull DataHolder<?> holder,
                @Nullable List<BaseModel> completed,
                @NonNull String trackId,
                @NonNull Exception error) {
                // Only redraws the adapter; no entry is restored or removed.
                controller.notifyAdapterDataSetChanged();
        }

        @Override
        public String getNextCursor(boolean isNeededToClear, @NonNull DataHolder<?> dataHolder) {
            // Playlists never page.
            return null;
        }

        @Override
        public void onItemClick(
                @NonNull Fragment fragment,
                @NonNull AbstractTabModelViewController viewController,
                @NonNull BasicClickEventController clickEventController,
                @NonNull AnalysisManager.Helper analysisHelper,
                @NonNull ViewMode viewMode,
                @NonNull BaseModel item,
                int position,
                boolean isFastClick) {
            if (ViewMode.DISPLAY == viewMode) {
                if (isFastClick) {
                    return;
                }
                Playlist playlist = (Playlist)item;
                // The select event is recorded, then the detail screen opens in offline playlist
                // mode.
                analysisHelper.sendEvent("v3_SelectPlaylist", playlist);
                final DownloadMusicDetailFragment.Parameter param =
                        new DownloadMusicDetailFragment.Parameter(
                                DownloadMusicDetailFragment.Mode.OFFLINE_TRACK_PLAYLIST, item);
                DownloadMusicDetailFragment.startFragment(
                        fragment.getActivity(), param, new AnalysisManager.ScreenName("v3_My_Downloaded_PlaylistsEnd"));
            } else {
                clickEventController.requestSelectItem(position, item);
            }
        }

        @Override
        public boolean hasMoreItems(
                boolean isNextTabType,
                @NonNull ViewMode viewMode,
                @NonNull DataHolder<?> dataHolder) {
            // Playlists come in one request, so no more items are reported.
            return false;
        }

        @Override
        public void onRefreshed(boolean isLogin) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onError(boolean isRefresh, @NonNull Exception e) {

        }

        @Override
        public void onDataLoaded(boolean isRefresh, @Nullable Object response) {

        }

        @Override
        public void onResponse(boolean isRefresh, @Nullable Object response, @NonNull DataHolder<?> dataHolder) {

        }

        @Nullable
        @Override
        public List<BaseModel> filterSelected(
                @Nullable List<SelectableItem> selectableItems,
                @NonNull AdapterDataHolder<BaseModel> adapterDataHolder) {
            // Playlists are collected without asking the adapter holder for separators, so the
            // result holds only the selected playlists in their original order.
            final List<Playlist> selected = new ArrayList<>(selectableItems != null ? selectableItems.size() : 0);
            SelectableItem item;
            Playlist playlist;
            for (int i = 0, size = selectableItems != null ?
                    selectableItems.size() : 0; i < size; i++) {
                item = selectableItems.get(i);
                if (item instanceof Playlist) {
                    playlist = (Playlist) item;
                    selected.add(playlist);
                }
            }
            return ModelHelper.convListGeneric(selected);
        }

        @Nullable
        @Override
        public Album toAlbum(@Nullable BaseModel model) {
            // No track data is derived from playlist rows; this method and the two after it return
            // null.
            return null;
        }

        @Nullable
        @Override
        public Image toImage(@Nullable BaseModel model) {
            return null;
        }

        @Nullable
        @Override
        public List<Artist> toArtists(@Nullable BaseModel model) {
            return null;
        }
    }
}
