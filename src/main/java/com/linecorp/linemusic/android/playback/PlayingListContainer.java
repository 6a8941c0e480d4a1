/*
 * Keeps the current playing list as one process-wide instance that is saved to and restored from a
 * file in the internal files directory by Java serialization. Each added track gets a random UUID
 * refer key: trackMap holds keys in insertion (base) order, trackKeysById maps a track id to all
 * of its keys, and playOrderKeys with keyIndexInfos hold the play order and each key's play and
 * base positions. addTrack replaces the whole list from a PlaybackParam and rebuilds the play
 * order, sequential or shuffled. next, previous and choose then walk playOrderKeys by refer key.
 * Registered listeners are told when contents or order change.
 */
package com.linecorp.linemusic.android.playback;

import android.text.TextUtils;

import com.linecorp.linemusic.android.helper.TrackHelper;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * PlayingListContainer is Singleton.
 */
class PlayingListContainer implements TrackContainerManager.TrackContainerInterface, Serializable {

    /**
     * Must stay fixed for previously saved files to be read back as this class.
     */
    private static final long serialVersionUID = 4633203132802673239L;

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen once even across threads.
     */
    static final class InstanceHolder {
        static final PlayingListContainer INSTANCE = new PlayingListContainer();
    }

    // Notified whenever the contents or the play order of the list change.
    public interface PlayingListContainerListener {

        void notifyDataSetChanged();
    }

    /**
     * Transient, so listeners are never written to the saved file; a deserialised copy only
     * supplies data fields, so the singleton keeps its own list.
     */
    private final transient List<PlayingListContainerListener> listeners;

    /**
     * load runs here, so the four collections are non-null before getInstance can return the
     * instance.
     */
    private PlayingListContainer() {
        listeners = new ArrayList<PlayingListContainerListener>();

        String filePath = getPlaylistFilePath();
        StoreUtils.ensurePathFile(filePath);
        load();
    }

    /**
     * Removing first keeps each listener registered once and moves a re-added listener to the end
     * of the notification order.
     */
    void addListener(PlayingListContainerListener listener) {
        this.listeners.remove(listener);
        this.listeners.add(listener);
    }

    private void notifyListeners() {
        for (PlayingListContainerListener listener : listeners) {
            listener.notifyDataSetChanged();
        }
    }

    static PlayingListContainer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Resolves to the internal files directory followed by "/.pl/plc".
     */
    private String getPlaylistFilePath() {
        return DataProvider.getInternalFilesDir() + "/.pl" + File.separator + "plc";
    }

    private static final String TAG = "PlayingListContainer";

    @Override
    public synchronized int load() {
        String filePath = getPlaylistFilePath();
        JavaUtils.log(TAG, "load begin {0}", filePath);

        Object obj = StoreUtils.loadObject(filePath);
        boolean exist = obj instanceof PlayingListContainer;
        if (exist) {
            PlayingListContainer other = (PlayingListContainer) obj;
            boolean not = (other == null
                    || other.trackMap == null
                    || other.trackKeysById == null
                    || other.playOrderKeys == null
                    || other.keyIndexInfos == null);
            if (!not) {
                JavaUtils.log(TAG, "load exist {0}", false);
            }
            exist = !not;
        }
        // Fields are copied into this instance, not swapped for the loaded one, so the singleton
        // identity and its listeners survive a reload; listeners are not notified here.
        if (exist) {
            PlayingListContainer other = (PlayingListContainer) obj;
            this.trackMap = other.trackMap;
            this.trackKeysById = other.trackKeysById;
            this.playOrderKeys = other.playOrderKeys;
            this.keyIndexInfos = other.keyIndexInfos;
            this.repeatMode = other.repeatMode;
            this.shuffleMode = other.shuffleMode;
            this.currentIndex = other.currentIndex;
            this.currentKey = other.currentKey;
            this.listName = other.listName;
            this.secretPlaylist = other.secretPlaylist;
            this.listId = other.listId;
        } else {
            this.trackMap = new LinkedHashMap<String, Track>();
            this.trackKeysById = new HashMap<String, ArrayList<String>>();
            this.playOrderKeys = new ArrayList<String>();
            this.keyIndexInfos = new HashMap<String, IndexInfo>();
            this.repeatMode = 0;
            this.shuffleMode = 0;
            this.listName = null;
            this.secretPlaylist = false;
            this.listId = null;
            this.currentIndex = 0;
            this.currentKey = "";
        }
        int count = this.trackMap.size();
        JavaUtils.log(TAG, "loaded end {0} {1}", count, filePath);
        return count;
    }

    @Override
    public void cleanup() {
        clear(true);
        this.repeatMode = 0;
        this.shuffleMode = 0;
        this.listName = null;
        this.listId = null;
        this.secretPlaylist = false;
        this.currentIndex = 0;
        this.currentKey = "";
        notifyListeners();
    }

    @Override
    public synchronized int getRepeatMode() {
        return this.repeatMode;
    }

    // Repeat modes cycle: 0 (off) -> 1 (all) -> 2 (one) -> 0
    @Override
    public void toggleRepeat() {
        // Any value outside 0 to 2 is left unchanged, and listeners are not notified; choose reads
        // the new mode on its next call.
        if (this.repeatMode == 0) {
            this.repeatMode = 1;
        } else if (this.repeatMode == 1) {
            this.repeatMode = 2;
        } else if (this.repeatMode == 2) {
            this.repeatMode = 0;
        }
    }

    @Override
    public synchronized int getShuffleMode() {
        return this.shuffleMode;
    }

    @Override
    public void toggleShuffle() {
        if (this.shuffleMode == 0) {
            this.shuffleMode = 1;
        } else if (this.shuffleMode == 1) {
            this.shuffleMode = 0;
        }

        rebuildPlayOrder();

        notifyListeners();
    }

    private synchronized void rebuildPlayOrder() {
        // Any mode other than 1 gives the sequential order.
        switch (shuffleMode) {
            case 1:
                buildShuffledOrder();
                break;

            default:
                buildSequentialOrder();
                break;
        }
    }

    @Override
    public String getListName() {
        return this.listName;
    }

    @Override
    public String getListId() {
        return this.listId;
    }

    @Override
    public boolean isSecretPlaylist() {
        return this.secretPlaylist;
    }

    @Override
    public synchronized void save() {
        String filePath = getPlaylistFilePath();
        JavaUtils.log(TAG, "save begin {0}", filePath);
        if (true == StoreUtils.saveObject(filePath, this, true)) {
            JavaUtils.log(TAG, "saved ok {0}", filePath);
        } else {
            JavaUtils.log(TAG, "saved fail {0}", filePath);
        }
    }

    @Override
    public synchronized int size() {
        return this.trackMap.size();
    }

    @Override
    public synchronized Track getTrack(String key) {
        return this.trackMap.get(key);
    }

    /**
     * index is a play index into playOrderKeys; out of range gives null rather than an exception.
     */
    private Track getTrackAt(int index) {
        if (index < 0 || index >= this.playOrderKeys.size()) {
            return null;
        }
        return getTrack(this.playOrderKeys.get(index));
    }

    /**
     * Returns the list stored in trackKeysById itself, so a caller changing it changes the index;
     * an empty id or unknown id gives null.
     */
    public synchronized ArrayList<String> getReferKeysByTrackId(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return this.trackKeysById.get(id);
    }

    @Override
    public synchronized int getBaseIndexFromReferKey(String key) {
        IndexInfo info = this.keyIndexInfos.get(key);
        return (info != null) ? info.baseIndex : -1;
    }

    @Override
    public synchronized int getPlayIndexFromReferKey(String key) {
        IndexInfo info = this.keyIndexInfos.get(key);
        return (info != null) ? info.playIndex : -1;
    }

    @Override
    public synchronized String getReferKeyFromPlayIndex(int index) {
        if (index >= 0 && index < this.playOrderKeys.size()) {
            return this.playOrderKeys.get(index);
        }
        return null;
    }

    @Override
    public synchronized String getReferKeyFromBaseIndex(int index) {
        final Set<String> keys = this.trackMap.keySet();
        final String keyList [] = keys.toArray(new String[keys.size()]);
        if (index < 0 || index >= keyList.length) {
            return null;
        }

        return keyList[index];
    }

    @Override
    public synchronized SimpleTrack getSimpleTrack(String key) {
        return TrackHelper.getSimpleTrack(getTrack(key));
    }

    @Override
    public synchronized SimpleTrack getSimpleTrack(int index) {
        return TrackHelper.getSimpleTrack(getTrackAt(index));
    }

    /**
     * The list is new, but its entries are trackMap's own, so setValue on one writes into the map.
     */
    public synchronized List<Map.Entry<String, Track>> getTrackEntries() {
        List<Map.Entry<String, Track>> list = new ArrayList<Map.Entry<String, Track>>();
        for (Map.Entry<String, Track> entry : this.trackMap.entrySet()) {
            list.add(entry);
        }
        return list;
    }

    /**
     * A copy, so callers cannot alter the play order through it.
     */
    public synchronized List<String> getPlayOrderKeys() {
        List<String> keys = new ArrayList<String>();
        for (String key : this.playOrderKeys) {
            keys.add(key);
        }
        return keys;
    }

    /**
     * Passing a null key gives a fresh UUID on each call, so adding the same track twice yields
     * two keys, both listed under its id.
     */
    private String addTrackInternal(Track track, boolean appendTail) {
        return addTrackWithKey(track, appendTail, null);
    }

    /**
     * Only trackMap and trackKeysById change here; playOrderKeys and keyIndexInfos stay stale
     * until rebuildPlayOrder runs.
     */
    private String addTrackWithKey(Track track, boolean appendTail, String key) {
        String referKey = null;

        if (track ==  null) {
            return null;
        }

        referKey = (key == null)? UUID.randomUUID().toString() : key;

        ArrayList<String> trackKeys = this.trackKeysById.get(track.id);
        if (trackKeys == null) {
            trackKeys = new ArrayList<String>();
            this.trackKeysById.put(track.id, trackKeys);
        }
        trackKeys.add(referKey);

        if (appendTail) {
            this.trackMap.put(referKey, track);
        } else {
            // appendHead
            LinkedHashMap<String, Track> oldTrackMap = this.trackMap;
            this.trackMap = new LinkedHashMap<String, Track>();
            this.trackMap.put(referKey, track);
            this.trackMap.putAll(oldTrackMap);
        }
        return referKey;
    }

    /**
     * Empties all four collections but leaves modes, list name, id and current position as they
     * are.
     */
    private void clearMaps() {
        this.trackMap.clear();
        this.trackKeysById.clear();
        this.playOrderKeys.clear();
        this.keyIndexInfos.clear();
    }

    @Override
    public synchronized TrackContainerManager.AddTrackResult addTrack(PlaybackParam param) {
        TrackContainerManager.AddTrackResult result = null;
        if (param != null && param.tracks != null && param.tracks.size() > 0) {
            clear(false);

            this.listName = param.listMetadataAccessible.getListName();
            this.listId = param.listMetadataAccessible.getListId();
            this.secretPlaylist = param.isSecretPlaylist;
            result = addTracks(param.tracks);
            rebuildPlayOrder();

            switch (param.startTypePlayingListSync) {
                case 1:
                    // start from the first key in play order
                    result.addedItemsFirstReferKey = getReferKeyFromPlayIndex(0);
                    break;

                // The start index counts positions in the request list, dimmed tracks included, and
                // is mapped to insertion order by skipping dimmed tracks before it. For example,
                // tracks [A, dimmed B, C] with start 2 picks C.
                default:
                    int start = param.startIndexPlayingListSync;
                    // If start is out of range or points at a dimmed track,
                    // addedItemsFirstReferKey keeps the value from addTracks, the first non-dimmed
                    // track in insertion order.
                    if (start >= 0 && start < param.tracks.size() && !param.tracks.get(start).dimmed) {
                        int baseIndex = 0;
                        for (int i = 0; i < start; i++) {
                            if (!param.tracks.get(i).dimmed) {
                                ++baseIndex;
                            }
                        }
                        result.addedItemsFirstReferKey = getReferKeyFromBaseIndex(baseIndex);
                    }
                    break;
            }
            notifyListeners();
        }
        return result;
    }

    private TrackContainerManager.AddTrackResult addTracks(List<Track> tracks) {
        // Dimmed tracks get no key and go to failByDimmed; the first key actually added becomes
        // the default start key.
        TrackContainerManager.AddTrackResult result = new TrackContainerManager.AddTrackResult();
        for (Track track : tracks) {
            if (track.dimmed) {
                result.failByDimmed.add(track);
                continue;
            }
            String referKey = addTrackInternal(track, true);
            if (result.addedItemsFirstReferKey == null) {
                result.addedItemsFirstReferKey = referKey;
            }
            result.added.add(track);
        }
        return result;
    }

    @Override
    public void removeAll() {
        clear(true);
    }

    /**
     * Modes, list name and id survive; only the track collections are emptied before listeners are
     * notified.
     */
    public void clear(boolean record) {
        clearMaps();
        notifyListeners();
    }

    /**
     * Draws the order without replacement: each pass removes the key at position getRandom(0, i)
     * from the keys still in temp and appends it with its play index and its base index from keys.
     * For keys A, B, C (base 0, 1, 2) drawn as C, A, B, the infos are C(0, 2), A(1, 0), B(2, 1).
     */
    private void buildShuffledOrder() {

        this.playOrderKeys.clear();
        this.keyIndexInfos.clear();

        final int size = this.trackMap.size();
        // An empty list leaves both play structures empty, so every key lookup gives -1.
        if (size == 0) {
            return;
        }

        final LinkedHashMap<String, Integer> keys = new LinkedHashMap<String, Integer>();
        final List<String> temp = new LinkedList<String>();

        int i = 0;
        for (String key : this.trackMap.keySet()) {
            keys.put(key, i);
            temp.add(key);
            ++i;
        }

        final int max = temp.size() - 1;
        int index = 0;

        for (i = max; i >= 0; --i) {
            String key = temp.remove(JavaUtils.getRandom(0, i));

            if (this.playOrderKeys.add(key)) {
                int baseIndex = keys.get(key);
                this.keyIndexInfos.put(key, new IndexInfo(index, baseIndex));

                ++index;
            }
        }
    }

    /**
     * With an empty trackMap both play structures stay empty.
     */
    private void buildSequentialOrder() {
        this.playOrderKeys.clear();
        this.keyIndexInfos.clear();

        int playIndex = 0;
        for (String key : this.trackMap.keySet()) {
            if (this.playOrderKeys.add(key)) {

                // Sequential Order : baseIndex == playIndex
                this.keyIndexInfos.put(key, new IndexInfo(playIndex, playIndex));
                ++playIndex;
            }
        }
    }

    @Override
    public synchronized String previous(String prevKey, boolean rollOver) {
        String nextKey = null;

        int currIndex = getPlayIndexFromReferKey(prevKey);

        if (currIndex != -1) {
            int nextIndex = --currIndex;
            int size = this.playOrderKeys.size();

            if (rollOver && nextIndex < 0) {
                nextKey = getReferKeyFromPlayIndex(size - 1);

            } else if (0 <= nextIndex && nextIndex < size) {
                nextKey = getReferKeyFromPlayIndex(nextIndex);
            }
        }
        return nextKey;
    }

    @Override
    public synchronized String next(String prevKey, boolean rollOver) {
        String nextKey = null;

        int prevIndex = getPlayIndexFromReferKey(prevKey);

        if (prevIndex != -1) {
            int nextIndex = ++prevIndex;
            int size = this.playOrderKeys.size();

            if (rollOver && size <= nextIndex) {
                nextKey = getReferKeyFromPlayIndex(0);

            } else if (0 <= nextIndex && nextIndex < size) {
                nextKey = getReferKeyFromPlayIndex(nextIndex);
            }
        }

        return nextKey;
    }

    @Override
    public synchronized String choose(String prevKey) {
        String nextKey = null;

        int prevIndex = getPlayIndexFromReferKey(prevKey);
        if (prevIndex != -1) {
            switch (this.repeatMode) {
                case 0:
                    nextKey = next(prevKey, false);
                    break;

                case 1:
                    nextKey = next(prevKey, true);
                    break;

                case 2:
                    nextKey = prevKey;
                    break;
            }
        }

        return nextKey;
    }

    /**
     * playIndex is a position in playOrderKeys and baseIndex a position in trackMap insertion
     * order; it is serializable because keyIndexInfos is saved with the container.
     */
    public static class IndexInfo implements Serializable {

        private static final long serialVersionUID = 1644097399588860858L;

        public int playIndex;
        public int baseIndex;

        public IndexInfo(int playIndex, int baseIndex) {
            this.playIndex = playIndex;
            this.baseIndex = baseIndex;
        }
    }


    /**
     * Refer key to track, in insertion order; this order defines the base index.
     */
    private LinkedHashMap<String, Track> trackMap;
    /**
     * Track id to every refer key created for that track, one per time it was added.
     */
    private HashMap<String, ArrayList<String>> trackKeysById;
    /**
     * Refer keys in play order; rebuilt whenever the tracks or the shuffle mode change.
     */
    private ArrayList<String> playOrderKeys;
    /**
     * Refer key to its play and base positions, kept in step with playOrderKeys by the two build
     * methods.
     */
    private HashMap<String, IndexInfo> keyIndexInfos;
    /**
     * 0, 1 or 2 as cycled by toggleRepeat; choose reads it to decide what follows a track.
     */
    private int repeatMode;
    /**
     * 0 for sequential order and 1 for shuffled, as read by rebuildPlayOrder.
     */
    private int shuffleMode;
    private String listName = null;
    private boolean secretPlaylist = false;
    private String listId = null;

    /**
     * Only reset by cleanup and load and carried through the saved file; nothing else shown here
     * reads or updates them.
     */
    private int currentIndex;
    private String currentKey;
}
