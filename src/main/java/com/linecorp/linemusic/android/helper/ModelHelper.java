/*
 * Static helpers for the app's model objects. Many of them read a Response held in a DataHolder
 * without failing on null, returning its result, more list, next cursor, has-more flag or item
 * count. Others prepare lists for display by setting view types, assigning play indexes, or
 * grouping items by album or index key behind separator items. The rest set or clear selected and
 * dimmed state on tracks and playlists. Many methods treat null or empty input as a no-op and
 * return null, 0 or "0" rather than throwing. Many also change the passed models in place
 * (viewType, playIndex, selection, dimmed).
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.io.ArrayContainer;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.WrapMoreList;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.model.share.BaseShareTop;
import com.linecorp.linemusic.android.model.ticket.TicketHistory;
import com.linecorp.linemusic.android.model.top.ListenedTrack;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.playback.MusicLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stateless utility class whose members are all static; the shared state it touches lives in the
 * models, DataHolders and containers passed in.
 */
public final class ModelHelper {

    /**
     * Copies the list and returns a view of its first count items. count must lie between 0 and
     * the list size, or subList throws; changes to the source list after the call do not show in
     * the result.
     */
    public static <T> List<T> truncateList(List<T> list, int count) {
        CopyOnWriteArrayList<T> tempList = new CopyOnWriteArrayList<>();
        tempList.addAll(list);
        return tempList.subList(0, count);
    }

    /**
     * Collection 이나 Map 이 empty 인지를 체크한다.
     *
     * @param obj Collection, Map anyway, "MoreableList" 객체
     */
    public static boolean isEmptyCollection(@Nullable Object obj) {
        // A null reference counts as empty; a non-null object of any type not handled below counts
        // as non-empty.
        if (obj == null) {
            return true;
        } else if (obj instanceof MoreableList) {
            MoreList<?> moreList = ((MoreableList) obj).getMoreList();
            if (moreList == null || moreList.size() <= 0) {
                return true;
            }
        } else if (obj instanceof Collection<?>) {
            if (((Collection) obj).isEmpty()) {
                return true;
            }
        } else if (obj instanceof Map<?, ?>) {
            if (((Map<?, ?>) obj).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists are equal only when both are non-null, have the same size and match element by element
     * by equals. Two null lists compare as unequal.
     */
    public static <U extends BaseModel> boolean compareList(List<U> list1, List<U> list2) {
        if (list1 == null || list2 == null) {
            return false;
        }

        int size;
        if ((size = list1.size()) != list2.size()) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            U track1 = list1.get(i);
            U track2 = list2.get(i);

            // equals is called on the element of list1, so list1 must not hold null elements.
            if (!track1.equals(track2)) {
                return false;
            }
        }

        return true;
    }

    public static ArrayList<String> generateStringList(String... items) {
        // Returns null, not an empty list, when no items are passed.
        if (items == null || items.length == 0) {
            return null;
        }

        ArrayList<String> retList = new ArrayList<>();
        for (String item : items) {
            retList.add(item);
        }
        return retList;
    }

    /**
     * Unchecked copy of a raw list into a typed list. Null or empty input gives null, so callers
     * must handle null rather than an empty list.
     */
    @Nullable
    public static <U> List<U> convListGeneric(@Nullable List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return new ArrayList<>(list);
    }

    /**
     * Same as the three-argument form without generating normalized search strings.
     */
    @Nullable
    public static <E extends BaseModel> List<E> setViewType(@Nullable List<E> list,
            int viewType) {
        return setViewType(list, viewType, false);
    }

    /**
     * Sets viewType on every element in place and returns the same list instance. A null or empty
     * list is returned unchanged.
     */
    @Nullable
    public static <E extends BaseModel> List<E> setViewType(@Nullable List<E> list,
            int viewType, boolean doExtractNormalizedName) {
        int length = list == null ? 0 : list.size();
        if (length == 0) {
            return list;
        }

        for (int i = 0; i < length; i++) {
            BaseModel baseModel = list.get(i);
            baseModel.viewType = viewType;
            // When the flag is set, each SearchableItem also builds its normalized string during
            // the same pass; other model types only get their view type.
            if (doExtractNormalizedName) {
                if (baseModel instanceof SearchableItem) {
                    SearchableItem searchableItem = (SearchableItem) baseModel;
                    searchableItem.generateNormalizedStr();
                }
            }
        }

        return list;
    }

    /**
     * Same in-place view type assignment for a wildcard list. The return value is an unchecked
     * cast of the same instance, so E must match the real element type.
     */
    public static <E extends BaseModel> List<E> setViewTypeOfWildcardList(
            @Nullable List<? extends BaseModel> list, int viewType) {
        int length = list == null ? 0 : list.size();
        if (length == 0) {
            return (List<E>) list;
        }

        for (int i = 0; i < length; i++) {
            list.get(i).viewType = viewType;
        }

        return (List<E>) list;
    }

    /**
     * Returns the track of the first WrapTrack in the playlist's track list, or null if the
     * playlist, the list, the first wrapper or its track is missing.
     */
    public static Track getFirstTrack(PlaylistEnd playlistEnd) {
        if (playlistEnd == null) {
            return null;
        }
        List<WrapTrack> trackList = playlistEnd.trackList;
        if (trackList == null || trackList.isEmpty()) {
            return null;
        }

        WrapTrack wrapTrack = trackList.get(0);
        return wrapTrack == null ? null : wrapTrack.track;
    }

    /**
     * Delegates to TrackHelper so callers of this class get the same joined artist name.
     */
    public static String getAllArtistName(List<Artist> artistList) {
        return TrackHelper.getAllArtistName(artistList);
    }

    /**
     * Uses the playlist's thumbnail list when it has entries. Otherwise it falls back to a
     * one-element fixed-size list holding playlist.image, which may hold null.
     */
    public static List<Image> getPlaylistImage(Playlist playlist) {
        if (playlist == null) {
            return null;
        }

        List<Image> imageList = playlist.thumbnailList;
        if (imageList == null || imageList.isEmpty()) {
            imageList = Arrays.asList(playlist.image);
        }
        return imageList;
    }

    /**
     * Clears the selected flag on every item; a null or empty list does nothing.
     */
    public static <U extends SelectableItem> void setUnSelectableItem(List<U> items) {
        if (items != null && !items.isEmpty()) {
            for (U u : items) {
                u.setSelect(false);
            }
        }
    }

    /**
     * Deselects items before emptying the container, so models still referenced elsewhere do not
     * keep a stale selected state.
     */
    public static <U extends SelectableItem> void clearSelectableItemContainer(
            ObservableList<U> selectableItemContainer) {
        if (selectableItemContainer == null || selectableItemContainer.isEmpty()) {
            return;
        }

        List<U> items = selectableItemContainer.getList();
        setUnSelectableItem(items);
        selectableItemContainer.clear();
    }

    /**
     * ArrayContainer variant of clearSelectableItemContainer with the same order: deselect, then
     * clear.
     */
    @Deprecated
    public static <U extends SelectableItem> void clearSelectableArrayContainer(
            ArrayContainer<U> selectableItemArrayContainer) {
        if (selectableItemArrayContainer == null || selectableItemArrayContainer.isEmpty()) {
            return;
        }

        List<U> items = selectableItemArrayContainer.getList();
        setUnSelectableItem(items);
        selectableItemArrayContainer.clear();
    }

    /**
     * Collects Track items directly and unwraps WrapTrack items; other types are skipped. A
     * WrapTrack whose track is null adds a null entry here. Returns null when nothing was
     * collected.
     */
    @Deprecated
    public static List<Track> getTrackList(ArrayContainer<SelectableItem> arrayContainer) {
        if (arrayContainer == null || arrayContainer.isEmpty()) {
            return null;
        }

        List<Track> trackList = new ArrayList<Track>();
        Iterator<SelectableItem> iterator = arrayContainer.getList().iterator();
        while (iterator.hasNext()) {
            SelectableItem item = iterator.next();
            if (item instanceof Track) {
                trackList.add((Track) item);
            } else if (item instanceof WrapTrack) {
                trackList.add(((WrapTrack) item).track);
            }
        }
        return trackList.isEmpty() ? null : trackList;
    }

    /**
     * Same extraction over an ObservableList: Track kept, WrapTrack unwrapped, other items
     * ignored, and null instead of an empty result.
     */
    public static List<Track> getTrackList(ObservableList<SelectableItem> observableList) {
        if (observableList == null || observableList.isEmpty()) {
            return null;
        }

        List<Track> trackList = new ArrayList<Track>();
        Iterator<SelectableItem> iterator = observableList.getList().iterator();
        while (iterator.hasNext()) {
            SelectableItem item = iterator.next();
            if (item instanceof Track) {
                trackList.add((Track) item);
            } else if (item instanceof WrapTrack) {
                trackList.add(((WrapTrack) item).track);
            }
        }
        return trackList.isEmpty() ? null : trackList;
    }

    /**
     * Extraction over a plain model list. A WrapTrack with a null track is skipped, so the result
     * never holds null entries from wrappers. Null is returned when no track is found.
     */
    @Nullable
    public static List<Track> getTrackList(List<? extends BaseModel> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        List<Track> trackList = new ArrayList<Track>();
        Iterator<? extends BaseModel> iterator = list.iterator();
        while (iterator.hasNext()) {
            BaseModel baseModel = iterator.next();
            if (baseModel instanceof Track) {
                trackList.add((Track) baseModel);
            } else if (baseModel instanceof WrapTrack) {
                Track track;
                if ((track = ((WrapTrack) baseModel).track) != null) {
                    trackList.add(track);
                }
            }
        }
        return trackList.isEmpty() ? null : trackList;
    }

    /**
     * Returns a new list without separators and numbers the kept items in order. Example: [sep, a,
     * b, sep, c] gives [a, b, c] with playIndex 0, 1 and 2. The playIndex is written onto the
     * shared model objects.
     */
    @NonNull
    public static <U extends BaseModel> List<U> generatePlayIndex(List<U> list) {
        if (list != null && list.size() > 0) {
            List<U> retList = new ArrayList<U>();
            int playIndex = 0;
            Iterator<U> iterator = list.iterator();
            while (iterator.hasNext()) {
                U u = iterator.next();
                if (!u.isSeparator) {
                    retList.add(u);
                    u.playIndex = playIndex++;
                }
            }
            return retList;
        } else {
            // Empty or null input gives the immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        }
    }

    /**
     * 해당 객체의 플레이 인덱스값을 가져 온다. 목록에 없으면 0 을 반환한다.
     */
    public static <U extends BaseModel> int lookupPlayIndex(List<U> list, U baseModel) {
        // Finds the first element equal to baseModel and returns its playIndex. A result of 0 is
        // also what a missing item or null input gives, so it cannot be told apart from the first
        // playable item.
        if (list == null || list.size() <= 0 || baseModel == null) {
            return 0;
        }

        int itemCount;
        if ((itemCount = list.size()) > 0) {
            for (int i = 0; i < itemCount; i++) {
                U u = list.get(i);
                if (baseModel.equals(u)) {
                    return u.playIndex;
                }
            }
        }
        return 0;
    }

    /**
     * Swaps only viewType and tag between the two models; all other fields keep their values. Both
     * arguments must be non-null.
     */
    public static void swapBaseModelThings(BaseModel item1, BaseModel item2) {
        int orgIngViewType = item1.viewType;
        Object orgIngTag = item1.tag;
        item1.viewType = item2.viewType;
        item1.tag = item2.tag;
        item2.viewType = orgIngViewType;
        item2.tag = orgIngTag;
    }

    /**
     * Marks tracks and playlists in righT as dimmed or selected by matching their ids against the
     * two id lists. Selected models are also appended to the container's list.
     */
    public static <U extends BaseModel> void applySelectedOrDimmed(List<U> righT,
                                                                   ObservableList<SelectableItem> outSelectedItemObservableList, List<String> dimmedID,
                                                                   List<String> selectedId) {
        if (righT == null || righT.isEmpty()) {
            return;
        }

        boolean hasDimmedIds = dimmedID != null && !dimmedID.isEmpty();
        boolean hasSelectedIds = selectedId != null && !selectedId.isEmpty();
        // With neither id list holding entries there is nothing to apply, so the loop is skipped.
        if (!hasDimmedIds && !hasSelectedIds) {
            return;
        }

        List<SelectableItem> selectedItemList = outSelectedItemObservableList == null ? null : outSelectedItemObservableList
                .getListOf();

        String id;
        Track track;
        Playlist playlist;
        for (U u : righT) {
            id = null;
            track = null;
            playlist = null;

            if (u instanceof Track) {
                track = (Track) u;
            } else if (u instanceof WrapTrack) {
                track = ((WrapTrack) u).track;
            } else if (u instanceof ListenedTrack) {
                track = ((ListenedTrack) u).track;
            } else if (u instanceof Playlist) {
                playlist = (Playlist) u;
            } else {
                continue;
            }

            // The id is null when a wrapper holds no track, in which case contains(null) decides
            // the match.
            id = track != null ? track.id : playlist != null ? playlist.id : null;

            // Dimming takes precedence: when dimmed ids are given, selection ids are not applied
            // at all in this call. A dimmed track gets dimmed = true, while a dimmed playlist is
            // hidden with setVisible(false).
            if (hasDimmedIds) {
                if (dimmedID.contains(id)) {
                    if (track != null) {
                        track.dimmed = true;
                    } else if (playlist != null) {
                        playlist.setVisible(false);
                    }
                }
            } else if (hasSelectedIds) {
                if (selectedId.contains(id)) {
                    if (track != null) {
                        track.setSelect(true);
                        // Matched items are appended without a duplicate check, so calling this
                        // twice with the same container adds them twice.
                        if (selectedItemList != null) {
                            selectedItemList.add(track);
                        }
                    } else if (playlist != null) {
                        playlist.setSelect(true);
                        if (selectedItemList != null) {
                            selectedItemList.add(playlist);
                        }
                    }
                }
            }
        }
    }

    /**
     * ArrayContainer overload with the same rules: dimming wins over selection, wrappers are
     * unwrapped, and unsupported types are skipped.
     */
    public static <U extends BaseModel> void applySelectedOrDimmed(List<U> righT,
                                                                   ArrayContainer<SelectableItem> outSelectedItemArrayContainer, List<String> dimmedID,
                                                                   List<String> selectedId) {
        if (righT == null || righT.isEmpty()) {
            return;
        }

        boolean hasDimmedIds = dimmedID != null && !dimmedID.isEmpty();
        boolean hasSelectedIds = selectedId != null && !selectedId.isEmpty();
        if (!hasDimmedIds && !hasSelectedIds) {
            return;
        }

        // The container is optional; without it, items are still marked selected but not
        // collected.
        List<SelectableItem> selectedItemList = outSelectedItemArrayContainer == null ? null
                : outSelectedItemArrayContainer.getListOf();

        String id;
        Track track;
        Playlist playlist;
        for (U u : righT) {
            id = null;
            track = null;
            playlist = null;

            if (u instanceof Track) {
                track = (Track) u;
            } else if (u instanceof WrapTrack) {
                track = ((WrapTrack) u).track;
            } else if (u instanceof ListenedTrack) {
                track = ((ListenedTrack) u).track;
            } else if (u instanceof Playlist) {
                playlist = (Playlist) u;
            } else {
                continue;
            }

            id = track != null ? track.id : playlist != null ? playlist.id : null;

            if (hasDimmedIds) {
                if (dimmedID.contains(id)) {
                    if (track != null) {
                        track.dimmed = true;
                    } else if (playlist != null) {
                        playlist.setVisible(false);
                    }
                }
            } else if (hasSelectedIds) {
                if (selectedId.contains(id)) {
                    if (track != null) {
                        track.setSelect(true);
                        if (selectedItemList != null) {
                            selectedItemList.add(track);
                        }
                    } else if (playlist != null) {
                        playlist.setSelect(true);
                        if (selectedItemList != null) {
                            selectedItemList.add(playlist);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts the items in the held response's result by its concrete type. The checks run in
     * order: MoreList, WrapMoreList, List, TicketHistory's history list, then BaseShareTop's total
     * list. Any other or missing result gives 0.
     */
    public static <T extends Response<?>> int getDataHolderListSize(
            DataHolder<T> dataHolder) {
        if (dataHolder == null) {
            return 0;
        }

        T response = dataHolder.get();
        if (response == null) {
            return 0;
        }

        Object result = response.result;
        if (result instanceof MoreList<?>) {
            return ((MoreList<?>) result).size();
        } else if (result instanceof WrapMoreList<?>) {
            return ((WrapMoreList<?>) result).size();
        } else if (result instanceof List) {
            return ((List<?>) result).size();
        } else if (result instanceof TicketHistory) {
            TicketHistory ticketHistory = (TicketHistory) result;
            return ticketHistory != null && ticketHistory.ticketHistoryList != null ? ticketHistory.ticketHistoryList
                    .size() : 0;
        } else if (result instanceof BaseShareTop) {
            BaseShareTop baseShareTop = (BaseShareTop) result;
            return baseShareTop != null && baseShareTop.totalList != null ? baseShareTop.totalList.size() : 0;
        }
        return 0;
    }

    /**
     * Returns the held response's result, or null when the holder or its response is missing.
     */
    public static <U> U getResult(DataHolder<? extends Response<U>> dataHolder) {
        if (dataHolder == null) {
            return null;
        }

        Response<U> response = dataHolder.get();
        if (response == null) {
            return null;
        }
        return response.result;
    }

    /**
     * Unwraps the holder and delegates to the Response overload; null at either step gives null.
     */
    public static <U extends MoreList<?>, T extends Response<?>> U getMoreList(
            DataHolder<T> dataHolder) {
        if (dataHolder == null) {
            return null;
        }

        T response = dataHolder.get();
        if (response == null) {
            return null;
        }

        return getMoreList(response);
    }

    /**
     * Finds a MoreList in the result: a WrapMoreList's moreList field, the result itself if it is
     * a MoreList, or a MoreableList's getMoreList. The cast to U is unchecked, so the caller's
     * expected type must match.
     */
    public static <U extends MoreList<?>, T extends Response<?>> U getMoreList(T response) {
        if (response == null) {
            return null;
        }

        Object result;
        if ((result = response.result) instanceof WrapMoreList<?>) {
            return (U) ((WrapMoreList<?>) result).moreList;
        } else if (result instanceof MoreList<?>) {
            return (U) result;
        } else if (result instanceof MoreableList) {
            return (U) ((MoreableList) result).getMoreList();
        }
        return null;
    }

    /**
     * Object 를 merge 한다.
     *
     * @param dataHolder Old, 예전 객체를 갖고 있는 DataHolder
     * @param response   New, 신규 객체를 갖고 있는 Response
     */
    public static <E, T extends MergeableList<E>, U extends Response<T>> void merge(
            DataHolder<U> dataHolder, U response) {
        // New and old objects must both be present; if either is missing, nothing is merged and
        // the holder is left as it was.
        if (dataHolder == null || response == null) {
            return;
        }

        MergeableList<E> mergeableListNewObj;
        if ((mergeableListNewObj = response.result) == null) {
            return;
        }

        MergeableList<E> mergeableListOldObj;
        if ((mergeableListOldObj = getResult(dataHolder)) == null) {
            return;
        }

        // The new result absorbs the old one through its own merge; the holder is not updated
        // here, so the caller must store the response if it should replace the old value.
        mergeableListNewObj.merge(mergeableListOldObj);
    }

    /**
     * Marks items in the response's more list as selected when an equal item is in the container,
     * restoring selection state onto freshly loaded items.
     */
    public static <U extends Response<? extends MergeableList<? extends SelectableItem>>> void mergeSelectableItem(
            U responseDst, ArrayContainer<? extends SelectableItem> itemArrayContainer) {
        if (responseDst == null || itemArrayContainer == null || itemArrayContainer.isEmpty()) {
            return;
        }

        List<? extends SelectableItem> list = itemArrayContainer.getListOf();
        if (list.isEmpty()) {
            return;
        }

        MoreList<?> moreListDst;
        if ((moreListDst = getMoreList(responseDst)) == null || moreListDst.size() == 0) {
            return;
        }

        Iterator<?> iterator = moreListDst.itemList.iterator();
        while (iterator.hasNext()) {
            // Each more-list item is cast to SelectableItem, so the list must only hold selectable
            // items.
            SelectableItem selectableItem = (SelectableItem) iterator.next();
            if (list.contains(selectableItem)) {
                selectableItem.setSelect(true);
            }
        }
    }

    /**
     * "0" is returned for a missing holder, a missing response or a result that is not a
     * MoreableList; otherwise the result's own next cursor is used.
     */
    public static <U extends Response<?>> String getNextCursor(@Nullable DataHolder<U> dataHolder) {
        if (dataHolder == null) {
            return "0";
        }

        U response = dataHolder.get();
        if (response == null) {
            return "0";
        }

        Object result = response.result;
        if (result instanceof MoreableList) {
            return ((MoreableList) result).getNextCursor();
        }
        return "0";
    }

    /**
     * True only when the held result is a MoreableList that reports more items.
     */
    public static <U extends Response<?>> boolean hasMore(DataHolder<U> dataHolder) {
        if (dataHolder == null) {
            return false;
        }

        U response = dataHolder.get();
        if (response == null) {
            return false;
        }

        Object result = response.result;
        if (result instanceof MoreableList) {
            return ((MoreableList) result).hasMore();
        }
        return false;
    }

    /**
     * Accepts either a MoreableList itself or a Response wrapping one; any other object gives
     * false.
     */
    public static boolean hasMore(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof MoreableList) {
            return ((MoreableList) obj).hasMore();
        }

        if (obj instanceof Response) {
            Object result = ((Response<?>) obj).result;
            if (result instanceof MoreableList) {
                return ((MoreableList) result).hasMore();
            }
        }

        return false;
    }

    /**
     * Empties the held content, for a MoreList its item list and otherwise the Collection or Map
     * itself, then sets the holder to null. Any other reference to that content sees it emptied.
     * dataHolder must be non-null.
     */
    public static void clearDataHolder(@NonNull DataHolder<?> dataHolder) {
        Object obj = dataHolder.get();
        if (obj == null) {
            return;
        }

        if (obj instanceof MoreList<?>) {
            List<?> itemList = ((MoreList<?>) obj).getItemList();
            if (itemList != null && !itemList.isEmpty()) {
                itemList.clear();
            }
        } else if (obj instanceof Collection<?>) {
            ((Collection<?>) obj).clear();
        } else if (obj instanceof Map<?, ?>) {
            ((Map<?, ?>) obj).clear();
        }

        dataHolder.set(null);
    }

    @Nullable
    public static List getDisplayList(@NonNull DataHolder<?> dataHolder) {
        Object obj = dataHolder.get();
        if (obj == null) {
            return null;
        }

        if (obj instanceof Response<?>) {
            return resolveItemList(((Response<?>) obj).result);
        } else {
            return resolveItemList(obj);
        }
    }

    /**
     * A MoreableList yields its more list's item list and a List is returned as the same instance.
     * Any other Collection is copied into a new ArrayList, and other types give null.
     */
    private static List resolveItemList(Object obj) {
        List itemList = null;
        if (obj instanceof MoreableList) {
            MoreList<?> moreList = ((MoreableList) obj).getMoreList();
            if (moreList != null) {
                itemList = moreList.getItemList();
            }
        } else if (obj instanceof List<?>) {
            itemList = ((List<?>) obj);
        } else if (obj instanceof Collection) {
            itemList = new ArrayList<Object>((Collection<Object>) obj);
        }
        return itemList;
    }

    @Nullable
    public static <U> U convDataHolderItem(@Nullable DataHolder<?> dataHolder) {
        return dataHolder != null && dataHolder.get() != null ? (U) dataHolder.get() : null;
    }

    /**
     * Stores item in the holder and ignores a null holder.
     */
    public static void setDataHolderItem(@Nullable DataHolder dataHolder, Object item) {
        if (dataHolder != null) {
            dataHolder.set(item);
        }
    }

    /**
     * 곡 추가(append track)용으로 별도로 hold 하고 있는 선택 아이템들을 clear 시킨다.
     */
    public static void clearSelectableItemAppendTrack(FragmentActivity activity) {
        // Fetches the shared append-track selection container stored under this activity's
        // fragment data descriptor id; if none is stored, there is nothing to clear.
        ArrayContainer<SelectableItem> selectableItemArrayContainer;
        Object obj = AppHelper.getDataOnFragmentDataDescriptor(activity,
                R.id.fragment_datadescriptor_arraycontainer_selectableitem_appendtrack,
                ArrayContainer.class);
        if ((selectableItemArrayContainer = (ArrayContainer<SelectableItem>) obj) == null) {
            return;
        }

        // Deselects the items before clearing the list, so the same models shown elsewhere lose
        // their checked state.
        List<SelectableItem> selectableItems = selectableItemArrayContainer.getList();
        ModelHelper.setUnSelectableItem(selectableItems);
        selectableItems.clear();

        // Releases the descriptor entry after emptying, so the next lookup does not return this
        // container.
        AppHelper.releaseFragmentDataDescriptor(
                activity,
                R.id.fragment_datadescriptor_arraycontainer_selectableitem_appendtrack,
                selectableItemArrayContainer);
    }

    /**
     * Wraps the tracks in a new selection container and skips null tracks. A null or empty input
     * gives null.
     */
    public static ArrayContainer<SelectableItem> generateSelectableItemContainer(List<Track> trackList) {
        if (trackList == null || trackList.isEmpty()) {
            return null;
        }

        ArrayContainer<SelectableItem> selectableItemArrayContainer;
        selectableItemArrayContainer = new ArrayContainer<SelectableItem>();
        Iterator<Track> iterator = trackList.iterator();
        while (iterator.hasNext()) {
            Track track = iterator.next();
            if (track != null) {
                selectableItemArrayContainer.add(track);
            }
        }
        return selectableItemArrayContainer;
    }

    /**
     * 앨범별 트랙 인덱싱
     */
    public static List<Track> generateAlbumIndexOfTrackItemList(List<Track> trackList,
                                                                int viewType, int separatorViewType) {
        // Groups tracks by album id in first-seen order and puts a separator before each group.
        // Example: [a1 (album X), b1 (album Y), a2 (album X)] gives [sepX, a1, a2, sepY, b1].
        // Tracks without an album or album id are dropped.
        if (trackList == null || trackList.isEmpty()) {
            return null;
        }

        String key;
        List<Track> tempList;
        Map<String, List<Track>> sorted = new LinkedHashMap<String, List<Track>>();
        Iterator<Track> iter = trackList.iterator();
        Track track;
        while (iter.hasNext()) {
            track = iter.next();
            if (track == null) {
                continue;
            }

            if (track.album == null || track.album.id == null) {
                continue;
            }
            key = track.album.id;

            // The LinkedHashMap keeps albums in the order their first track appears, which fixes
            // the order of the groups in the output.
            if (!sorted.containsKey(key)) {
                tempList = new ArrayList<Track>();
                tempList.add(track);
                sorted.put(key, tempList);
            } else {
                sorted.get(key).add(track);
            }
        }

        List<Track> returnList = new ArrayList<Track>();
        Track sep;
        Iterator<String> iterator = sorted.keySet().iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            tempList = sorted.get(key);

            int length = tempList.size();
            // Each group has at least one track, so index 0 is safe, and its album title labels
            // the separator.
            track = tempList.get(0);

            // The separator is a new Track built with the true flag, given separatorViewType and a
            // SeparateTagModel carrying the album title and false.
            sep = new Track(true);
            sep.viewType = separatorViewType;

            String albumName = track.album == null ? null : track.album.title;
            sep.tag = new SeparateTagModel(albumName, false);

            returnList.add(sep);

            // Every grouped track gets the regular viewType, which changes the input models in
            // place.
            for (int i = 0; i < length; i++) {
                Track t = tempList.get(i);
                t.viewType = viewType;
            }
            returnList.addAll(tempList);
        }
        sorted.clear();

        return returnList;
    }

    /**
     * Same as the three-argument form with no index whose separator is hidden.
     */
    public static <E extends IndexableItem> List<E> generateIndexItemList(List<E> items,
                                                                          ItemGenerator<E> itemGenerator) {
        return generateIndexItemList(items, null, itemGenerator);
    }

    /**
     * 색인 아이템 리스트 생성(세퍼레이터템 삽입)
     *
     * @param items              아이템 리스트
     * @param tempNoDisplayIndex 첫 번째 색인이 이 값과 같으면 그 세퍼레이터를 생략한다
     * @param itemGenerator      세퍼레이터 아이템 생성자
     * @param <E>                IndexableItem 을 implements 한 클래스를 받아야 한.
     * @return 색인 결과 세퍼레이터가 삽입된 아이템 리스트
     */
    public static <E extends IndexableItem> List<E> generateIndexItemList(List<E> items,
                                                                          String tempNoDisplayIndex, ItemGenerator<E> itemGenerator) {
        if (items == null || items.isEmpty() || itemGenerator == null) {
            return null;
        }

        String indexKey;
        List<E> tempList;
        E item;
        Map<String, List<E>> sorted = new LinkedHashMap<String, List<E>>();
        Iterator<E> iter = items.iterator();
        while (iter.hasNext()) {
            item = iter.next();
            // setProperties runs before extractIndex, so the generator can prepare each item
            // before its index key is read.
            itemGenerator.setProperties(item);

            // Items with a null index key are dropped from the result.
            if ((indexKey = item.extractIndex()) == null) {
                continue;
            }

            if (!sorted.containsKey(indexKey)) {
                tempList = new ArrayList<E>();
                tempList.add(item);
                sorted.put(indexKey, tempList);
            } else {
                sorted.get(indexKey).add(item);
            }
        }

        List<E> returnList = new ArrayList<E>();
        Iterator<String> iterator = sorted.keySet().iterator();
        while (iterator.hasNext()) {
            indexKey = iterator.next();
            tempList = sorted.get(indexKey);

            // Only the first group can lose its separator: tempNoDisplayIndex is cleared after the
            // first key either way. Example: keys "#" then "A" with "#" passed gives [items of #,
            // separator A, items of A].
            if (tempNoDisplayIndex == null || !tempNoDisplayIndex.equals(indexKey)) {
                item = itemGenerator.generateSeparator(indexKey);
                returnList.add(item);
            }

            // The generator decides the view type of each group's items and may return a different
            // list than it was given.
            returnList.addAll(itemGenerator.setViewType(tempList));
            tempNoDisplayIndex = null;
        }
        sorted.clear();
        return returnList;
    }

    /**
     * Callbacks used by generateIndexItemList to prepare each item, create a separator for an
     * index key and assign view types to a group.
     */
    public static interface ItemGenerator<T extends IndexableItem> {

        public T generateSeparator(String key);

        public List<T> setViewType(List<T> items);

        public void setProperties(T item);
    }

    /**
     * 목록에서 Separator 를 제외한 아이템만 추출한다.
     */
    @Nullable
    public static <E extends BaseModel> List<E> extractSeparator(List<E> list) {
        // Returns a new list holding only items whose isSeparator is false, in their original
        // order; null input gives null. Elements must be non-null.
        if (list == null) {
            return null;
        }

        List<E> separator = new ArrayList<E>(list.size());
        Iterator<E> iterator = list.iterator();
        while (iterator.hasNext()) {
            E baseModel = iterator.next();
            if (!baseModel.isSeparator) {
                separator.add(baseModel);
            }
        }
        return separator;
    }

    /**
     * Counts items whose isSeparator is true; a null list gives 0.
     */
    public static <E extends BaseModel> int getSeparatorCount(List<E> original) {
        int count = 0;
        if (original == null) {
            return count;
        }

        Iterator<E> iterator = original.iterator();
        while (iterator.hasNext()) {
            E baseModel = iterator.next();
            if (baseModel.isSeparator) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds one Artist per metadata entry in order; a null input gives an empty list, never null.
     */
    public static ArrayList<Artist> buildArtistList(List<MusicLibrary.ImageMetadata> metadataList) {
        ArrayList<Artist> artists = new ArrayList<>();
        if (metadataList != null) {
            for (MusicLibrary.ImageMetadata metadata : metadataList) {
                artists.add(new Artist(metadata));
            }
        }
        return artists;
    }
}
