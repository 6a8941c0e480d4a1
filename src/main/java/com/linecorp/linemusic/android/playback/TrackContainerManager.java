/*
 * Wraps the PlaybackPlaylist singleton as the app-wide track queue and keeps the current playback
 * position: refer key, base index, play index, first key of the last add, and a request tag. Most
 * public methods hand their work to the playlist held in trackContainer, which initialize sets, so
 * that field must be set before any of them is used. Position state is saved by serializing this
 * object to a private file on each successful setCurrentReferKey, and it is read back in
 * initialize. Playlist change events are passed to the registered TrackContainerListeners through
 * MainThreadExecutor.
 */
package com.linecorp.linemusic.android.playback;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.file.FileAccess;
import com.linecorp.linemusic.android.io.file.FileParam;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.PlaybackPlaylist;

public class TrackContainerManager implements Serializable {
    /**
     * Fixed so that a file saved earlier can still be deserialized, as long as the serialized
     * fields stay compatible.
     */
    private static final long serialVersionUID = 275628446023174502L;

    public static final String TAG = "TrackContainerManager";

    static final class TrackContainerManagerHolder {
        /**
         * Created on the first getInstance call, which runs the worker-thread constructor with its
         * disk reads, so that first call should not happen on the main thread.
         */
        static final TrackContainerManager instance = new TrackContainerManager();
    }

    public static TrackContainerManager getInstance() {
        return TrackContainerManagerHolder.instance;
    }

    /**
     * Transient, like fileAccess and the listener list, so serialization writes only the position
     * fields and initialized.
     */
    private transient PlaybackPlaylist trackContainer;

    private final transient FileAccess<TrackContainerManager> fileAccess = new FileAccess<>();

    private final transient List<TrackContainerListener> playingListListeners = new ArrayList<>();

    private boolean initialized = false;

    /**
     * Volatile so readers outside the synchronized methods see the latest key and base index.
     */
    private volatile String currentReferKey;
    private volatile String addedItemsFirstReferKey;
    private volatile int currentBaseIndex;
    private int currentPlayIndex;
    private String lastRequestTag;

    @WorkerThread
    private TrackContainerManager() {
        // Makes sure the storage path is prepared before initialize reads the saved state from it.
        StoreUtils.ensurePathFile(getStorageFilePath());
        initialize();
    }

    private String getStorageFilePath() {
        // Resolves to the app's internal files directory followed by "/.pl/tcm".
        return DataProvider.getInternalFilesDir() + "/.pl" + File.separator + "tcm";
    }

    @WorkerThread
    public synchronized void initialize() {
        // Makes initialize run only once; without this guard, each call would load the playlist
        // again and add another change listener.
        if (true == initialized) {
            return;
        }

        trackContainer = PlaybackPlaylist.getInstance();
        trackContainer.load();
        // Every playlist change is passed on to the registered listeners.
        trackContainer.addChangeListener(new PlaybackPlaylist.ChangeListener() {
            @Override
            public void changed(boolean dataSetChanged) {
                TrackContainerManager.this.notifyDataSetChanged(dataSetChanged);
            }
        });

        final Object loaded = StoreUtils.loadObject(getStorageFilePath());
        // Restores only the five position fields from the saved copy; its initialized flag and its
        // transient fields are ignored.
        if (loaded instanceof TrackContainerManager) {
            final TrackContainerManager sm = (TrackContainerManager) loaded;
            this.currentReferKey = sm.currentReferKey;
            this.addedItemsFirstReferKey = sm.addedItemsFirstReferKey;
            this.currentBaseIndex = sm.currentBaseIndex;
            this.currentPlayIndex = sm.currentPlayIndex;
            this.lastRequestTag = sm.lastRequestTag;
        } else {
            // With no saved state, or a file that is not this type, the position starts at the
            // first entry in play order.
            this.currentReferKey = trackContainer.getReferKeyFromPlayIndex(0);
            this.addedItemsFirstReferKey = this.currentReferKey;
            this.currentBaseIndex = trackContainer.getBaseIndexFromReferKey(this.currentReferKey);
            this.currentPlayIndex = 0;
            this.lastRequestTag = "";
        }

        this.initialized = true;
    }

    public synchronized void reset() {
        this.initialized = false;

        // Empties the playlist and sets the position back to the first entry, the same as a fresh
        // start. The result is not saved, and initialized stays false, so a later initialize call
        // runs its full load again.
        trackContainer.cleanup();

        this.currentReferKey = trackContainer.getReferKeyFromPlayIndex(0);
        this.addedItemsFirstReferKey = this.currentReferKey;
        this.currentBaseIndex = trackContainer.getBaseIndexFromReferKey(this.currentReferKey);
        this.currentPlayIndex = 0;
        this.lastRequestTag = "";
    }

    private void saveState() {
        // Writes this object to the storage path through DataProvider; the null listener means the
        // result of the write is not reported back.
        final FileParam request = new FileParam.Builder((short) 0, getStorageFilePath())
                .setObject(this)
                .setObjectMoveOnWrite(true)
                .create();

        DataProvider.query(fileAccess, request, null);
    }

    public interface TrackContainerInterface {
        int load();

        boolean save();

        void saveAsync(OnResultListener listener);

        interface OnResultListener {
            void onSuccess();

            void onFailed(Throwable error);
        }

        void removeAll();

        int removeTrack(String referKey);

        boolean removeTrackByReferKey(String referKey);

        void swapTrack(int fromBaseIndex, int toBaseIndex);

        void finishSwapTrack();

        void cleanup();

        int size();

        String previous(String referKey, boolean enableRepeat);

        String next(String referKey, boolean enableRepeat);

        String choose(String referKey);

        Track getTrack(String referKey);

        SimpleTrack getSimpleTrack(String referKey);

        SimpleTrack getSimpleTrack(int baseIndex);

        String getReferKeyFromBaseIndex(int baseIndex);

        String getReferKeyFromPlayIndex(int playIndex);

        int getBaseIndexFromReferKey(String referKey);

        int getPlayIndexFromReferKey(String referKey);

        void toggleRepeat();

        void setRepeat(int repeatMode);

        int getRepeatMode();

        void toggleShuffle();

        int getShuffleMode();

        AddTrackResult addTrackToNext(Track track, String referKey, ListMetadata listMetadata);

        AddTrackResult addTrack(PlaybackParam playbackParam);

        void updatePurchaseStatus(String referKey, String trackId, boolean showBuyDialog, int purchaseTrackType);

        void updatePurchaseStatus(Track track);
    }

    public int load(int trackContainerId) {
        return trackContainer.load();
    }

    public void save(int trackContainerId) {
        trackContainer.save();
    }

    public void saveAsync(int trackContainerId, TrackContainerInterface.OnResultListener listener) {
        trackContainer.saveAsync(listener);
    }

    public void removeAll(int trackContainerId) {
        trackContainer.removeAll();
    }

    public void removeTrack(int trackContainerId, String referKey) {
        trackContainer.removeTrack(referKey);
    }

    public void removeTrackByReferKey(String referKey) {
        trackContainer.removeTrackByReferKey(referKey);
    }

    public void swapTrack(int fromBaseIndex, int toBaseIndex) {
        trackContainer.swapTrack(fromBaseIndex, toBaseIndex);
    }

    public void finishSwapTrack() {
        trackContainer.finishSwapTrack();
    }

    public void cleanup(int trackContainerId) {
        trackContainer.cleanup();
    }

    public int size(int trackContainerId) {
        return trackContainer.size();
    }

    public String previous(int trackContainerId, String referKey, boolean enableRepeat) {
        return trackContainer.previous(referKey, enableRepeat);
    }

    public String next(int trackContainerId, String referKey, boolean enableRepeat) {
        return trackContainer.next(referKey, enableRepeat);
    }

    public String choose(int trackContainerId, String referKey) {
        return trackContainer.choose(referKey);
    }

    public Track getTrack(int trackContainerId, String referKey) {
        return trackContainer.getTrack(referKey);
    }

    public SimpleTrack getSimpleTrack(int trackContainerId, String referKey) {
        return trackContainer.getSimpleTrack(referKey);
    }

    public SimpleTrack getSimpleTrack(int trackContainerId, int baseIndex) {
        return trackContainer.getSimpleTrack(baseIndex);
    }

    public String getReferKeyFromBaseIndex(int trackContainerId, int baseIndex) {
        return trackContainer.getReferKeyFromBaseIndex(baseIndex);
    }

    public String getReferKeyFromPlayIndex(int trackContainerId, int playIndex) {
        return trackContainer.getReferKeyFromPlayIndex(playIndex);
    }


    public int getBaseIndexFromReferKey(int trackContainerId, String referKey) {
        return trackContainer.getBaseIndexFromReferKey(referKey);
    }

    public int getPlayIndexFromReferKey(int trackContainerId, String referKey) {
        return trackContainer.getPlayIndexFromReferKey(referKey);
    }

    public void toggleRepeat(int trackContainerId) {
        trackContainer.toggleRepeat();
    }

    public void setRepeat(int trackContainerId) {
        trackContainer.setRepeat(trackContainerId);
    }

    public int getRepeatMode(int trackContainerId) {
        return trackContainer.getRepeatMode();
    }

    public void toggleShuffle(int trackContainerId) {
        trackContainer.toggleShuffle();
    }

    public int getShuffleMode(int trackContainerId) {
        return trackContainer.getShuffleMode();
    }

    public AddTrackResult addTrackToNext(int trackContainerId, Track track, String referKey, ListMetadata listMetadata) {
        final AddTrackResult result = trackContainer.addTrackToNext(track, referKey, listMetadata);

        // Records the first refer key of this add, overwriting the previous one; a null result
        // stores null.
        setAddedItemsFirstReferKey((result == null) ? null : result.addedItemsFirstReferKey);

        return result;
    }

    public AddTrackResult addTrack(int trackContainerId, PlaybackParam playbackParam) {
        final AddTrackResult result = trackContainer.addTrack(playbackParam);

        setAddedItemsFirstReferKey((result == null) ? null : result.addedItemsFirstReferKey);

        return result;
    }

    public void setDimmed(int trackContainerId, String trackId) {
        // Every queued entry for the track id is marked as dimmed; if the playlist returns no keys
        // for that id, nothing changes.
        final PlaybackPlaylist trackContainer = PlaybackPlaylist.getInstance();
        final ArrayList<String> referKeys = trackContainer.getReferKeysForTrackId(trackId);
        if (referKeys == null) {
            return;
        }

        for (String referKey : referKeys) {
            final Track track = trackContainer.getTrack(referKey);
            if (track != null) {
                track.dimmed = true;
            }
        }
    }

    public boolean isOfflinePlay() {
        return PlaybackPlaylist.PlayMode.OFFLINE == trackContainer.getPlayMode();
    }

    public String switchToOfflinePlaylist() {
        return trackContainer.switchToOfflinePlaylist();
    }

    public List<Map.Entry<String, Track>> getBaseEntrySet(int trackContainerId) {
        return trackContainer.getTrackEntries();
    }

    public int getBaseIndex(int trackContainerId, String referKey) {
        return trackContainer.getBaseIndexFromReferKey(referKey);
    }

    public List<String> getPlayIndexList(int trackContainerId) {
        return trackContainer.getPlayOrderKeys();
    }

    public int getPlayIndex(int trackContainerId, String referKey) {
        return trackContainer.getPlayIndexFromReferKey(referKey);
    }

    public interface TrackContainerListener {
        void onNotifyDataSetChanged(boolean dataSetChanged);
    }

    public void addOnPlayingListListener(TrackContainerListener listener) {
        // Removing before adding prevents double registration; a listener added again moves to the
        // end of the notify order.
        playingListListeners.remove(listener);
        playingListListeners.add(listener);
    }

    public void removeOnPlayingListListener(TrackContainerListener listener) {
        playingListListeners.remove(listener);
    }

    private void notifyDataSetChanged(boolean dataSetChanged) {
        // Listeners are called on the runnable MainThreadExecutor dispatches, not on the thread
        // that changed the playlist.
        MainThreadExecutor.dispatchRunnableOnHandler(new ListenerNotifier(dataSetChanged), null);
    }

    class ListenerNotifier implements Runnable {
        final boolean dataSetChanged;

        ListenerNotifier(boolean dataSetChanged) {
            this.dataSetChanged = dataSetChanged;
        }

        @Override
        public void run() {
            // Iterates the plain ArrayList directly, so a listener must not add or remove
            // listeners from inside onNotifyDataSetChanged.
            for (TrackContainerListener listener : playingListListeners) {
                listener.onNotifyDataSetChanged(dataSetChanged);
            }
        }
    }

    public synchronized String getCurrentReferKey() {
        // An empty key falls back to the first entry in play order; if that key is not in the
        // queue either, setCurrentReferKey clears the key and this returns null.
        if (TextUtils.isEmpty(currentReferKey)) {
            setCurrentReferKey(trackContainer.getReferKeyFromPlayIndex(0));
        }
        return currentReferKey;
    }

    public synchronized boolean setCurrentReferKey(String referKey) {
        // A play index of -1 means the key is not in the queue. In that case the key becomes null
        // and the base index -1, and nothing is saved.
        final int playIndex = trackContainer.getPlayIndexFromReferKey(referKey);
        if (playIndex != -1) {
            this.currentReferKey = referKey;
            this.currentBaseIndex = trackContainer.getBaseIndexFromReferKey(referKey);
            // Only a successful change of the current key saves state to disk.
            saveState();
            return true;
        } else {
            this.currentReferKey = null;
            this.currentBaseIndex = -1;
            return false;
        }
    }

    /**
     * Id of the list (playlist, album...) the current track was queued from, or null.
     */
    public synchronized String getListId() {
        // Looks up the track through getCurrentReferKey, so this gets the same fallback to the
        // first entry.
        final Track track = trackContainer.getTrack(getCurrentReferKey());
        return track != null ? track.getListId() : null;
    }

    public synchronized void updatePurchaseStatus(String referKey, String lineId, boolean showPurchaseDialog, int musicType) {
        trackContainer.updatePurchaseStatus(referKey, lineId, showPurchaseDialog, musicType);
    }

    public synchronized void updatePurchaseStatus(Track track) {
        trackContainer.updatePurchaseStatus(track);
    }

    public synchronized String getAddedItemsFirstReferKey() {
        return addedItemsFirstReferKey;
    }

    public synchronized void setAddedItemsFirstReferKey(String referKey) {
        this.addedItemsFirstReferKey = referKey;
    }

    public synchronized int getLastBaseIndex() {
        // Returns -1 after setCurrentReferKey has rejected a key.
        return currentBaseIndex;
    }

    public synchronized String previous(boolean enableRepeat) {
        // Uses the stored key directly, without the fallback in getCurrentReferKey.
        return trackContainer.previous(currentReferKey, enableRepeat);
    }

    public synchronized boolean hasPrevious() {
        // Asks without repeat, so wrapping around to the other end of the queue does not count as
        // a previous track.
        return !TextUtils.isEmpty(previous(false));
    }

    public synchronized String next(boolean enableRepeat) {
        return trackContainer.next(currentReferKey, enableRepeat);
    }

    public synchronized boolean hasNext() {
        // Same rule as hasPrevious: only a next track without repeat wrap-around counts.
        return !TextUtils.isEmpty(next(false));
    }

    public synchronized String choose() {
        return tryChoose(currentReferKey);
    }

    public synchronized String tryChoose(String referKey) {
        return trackContainer.choose(referKey);
    }

    public static final class AddTrackResult {
        /**
         * Filled by the playlist's add methods; added, failByLimit and failByDimmed sort the
         * requested tracks by outcome.
         */
        public String addedItemsFirstReferKey = null;

        public List<Track> added = new ArrayList<>();
        public List<Track> failByLimit = new ArrayList<>();
        public List<Track> failByDimmed = new ArrayList<>();

        public int limitCount = 0;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("AddTrackResult{");
            sb.append("addedItemsFirstReferKey='");
            sb.append(addedItemsFirstReferKey);
            sb.append('\'');
            sb.append(", added=");
            for (Track track : added) {
                if (track != null) {
                    sb.append("{track=");
                    sb.append(track.toShortString());
                    sb.append("} ");
                }
            }
            sb.append(", failByLimit=");
            for (Track track : failByLimit) {
                if (track != null) {
                    sb.append("{track=");
                    sb.append(track.toShortString());
                    sb.append("} ");
                }
            }
            sb.append(", failByDimmed=");
            for (Track track : failByDimmed) {
                if (track != null) {
                    sb.append("{track=");
                    sb.append(track.toShortString());
                    sb.append("} ");
                }
            }
            sb.append('}');
            return sb.toString();
        }
    }
}
