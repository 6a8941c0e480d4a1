package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.linecorp.linemusic.android.helper.TrackHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.file.FileAccess;
import com.linecorp.linemusic.android.io.file.FileParam;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

public class PlaybackPlaylist implements TrackContainerManager.TrackContainerInterface, Serializable {

	private static final long serialVersionUID = 4633203132802673239L;

	static final class InstanceHolder {
		static final PlaybackPlaylist _INSTANCE = new PlaybackPlaylist();
	}

	public enum PlayMode {
		NORMAL,
		OFFLINE,
	}

	private final transient List<ChangeListener> listeners = new ArrayList<>();

	private final transient FileAccess<TrackContainerManager> fa = new FileAccess<>();

	private PlayMode playMode;

	private int repeatMode;
	private int shuffleMode;
	private int playbackCounter;
	private String sessionTag;

	public interface ChangeListener {
		void changed(final boolean reorder);
	}

	static final class ReferIndexes implements Serializable {

		private static final long serialVersionUID = 1644097399588860858L;

		int playIndex;
		int baseIndex;

		private ReferIndexes(final int play, final int base) {
			playIndex = play;
			baseIndex = base;
		}
	}

	private LinkedHashMap<String, Track> tracks;
	private HashMap<String, ArrayList<String>> referKeysByTrackId;
	private ArrayList<String> playOrder;
	private HashMap<String, ReferIndexes> indexMap;

	@Deprecated
	private String legacyMetadataId;

	@Deprecated
	private String legacyMetadataType;

	@Deprecated
	private boolean legacyOfflineFlag = false;

	@WorkerThread
	private PlaybackPlaylist() {
		StoreUtils.ensurePathFile(getStorePath());
		load();
	}

	/**
	 * 싱글톤 패턴
	 */
	public static PlaybackPlaylist getInstance() {
		return PlaybackPlaylist.InstanceHolder._INSTANCE;
	}

	private String getStorePath() {
		return DataProvider.getInternalFilesDir() + "/.pl" + File.separator + "plc";
	}

	@Override
	@WorkerThread
	public synchronized int load() {

		final Object o = StoreUtils.loadObject(getStorePath());
		boolean success = o instanceof PlaybackPlaylist;
		final PlaybackPlaylist loaded = success ? (PlaybackPlaylist)o : null;
		success = success && loaded.tracks != null;
		success = success && loaded.referKeysByTrackId != null;
		success = success && loaded.playOrder != null;
		success = success && loaded.indexMap != null;

		if(success) {
			tracks = loaded.tracks;
			referKeysByTrackId = loaded.referKeysByTrackId;
			playOrder = loaded.playOrder;
			indexMap = loaded.indexMap;
			repeatMode = loaded.repeatMode;
			shuffleMode = loaded.shuffleMode;
			playbackCounter = loaded.playbackCounter;
			sessionTag = loaded.sessionTag;

			// 이전 버전의 플레이어에서 사용하던 데이터가 남아있다면 그 값을 우선한다
			if (!TextUtils.isEmpty(loaded.legacyMetadataId)) {
				final ListMetadata metadata = new ListMetadataImpl(loaded.legacyMetadataId, loaded.legacyMetadataType);
				applyListMetadata(metadata);
				setOfflineMode(loaded.legacyOfflineFlag);
			} else {
				playMode = loaded.playMode;
			}
		} else {
			tracks = new LinkedHashMap<>();
			referKeysByTrackId = new HashMap<>();
			playOrder = new ArrayList<>();
			indexMap = new HashMap<>();
			repeatMode = 0;
			shuffleMode = 0;
			playbackCounter = 0;
			sessionTag = "";
			playMode = PlayMode.NORMAL;
		}

		return tracks.size();
	}

	/**
	 * 기존에 관리되고 있던 리스트 정보를 모든 트랙에 적용시킨다
	 *
	 * @param metadata 기존에 관리되고 있던 리스트 정보
	 */
	private void applyListMetadata(final ListMetadata metadata) {
		if(tracks == null || tracks.isEmpty()) {
			return;
		}
		for(final Track track : tracks.values()) {
			track.setListMetadata(metadata);
		}
	}

	/**
	 * 오프라인 설정 여부
	 *
	 * @param enable 활성화 여부
	 */
	private void setOfflineMode(final boolean enable) {
		playMode = enable ? PlayMode.OFFLINE : PlayMode.NORMAL;
	}

	@Override
	@WorkerThread
	public synchronized boolean save() {
		// Writes this whole object. The transient listeners and file access are not stored.
		return StoreUtils.saveObject(getStorePath(), this, true);
	}

	@Override
	public void saveAsync(final OnResultListener listener) {
		final FileParam fp = new FileParam.Builder((short) 0, getStorePath())
				.setObject(this)
				.setObjectMoveOnWrite(true)
				.create();

		DataProvider.query(fa, fp, new SimpleOnResultListener() {
			@Override
			public void onResult(final DataParam dp, @Nullable final Object o) {
				super.onResult(dp, o);

				if(o == null) {
					if(listener != null) {
						listener.onFailed(new NullPointerException());
					}
					return;
				}

				if(listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFail(final DataParam dp, @NonNull final Exception e) {
				super.onFail(dp, e);
				if(listener != null) {
					listener.onFailed(e);
				}
			}
		});
	}

	/**
	 * 재생목록 모두 제거
	 */
	@Override
	public void removeAll() {
		clearMaps();
		notifyListeners(false);
	}

	/**
	 * Listeners are notified twice, once by removeAll and once after the modes are reset.
	 */
	@Override
	public void cleanup() {
		removeAll();
		repeatMode = 0;
		shuffleMode = 0;
		playbackCounter = 0;
		sessionTag = "";
		playMode = PlayMode.NORMAL;
		notifyListeners(false);
	}

	// ==============================================================================================
	// REPEAT / SHUFFLE
	// ==============================================================================================

	@Override
	public synchronized int getRepeatMode() {
		return repeatMode;
	}

	/**
	 * 반복재생 모드 토글링 <br>
	 * 반복하지 않음 -> 전체 반복 -> 한곡 반복
	 */
	@Override
	public void toggleRepeat() {
		if (repeatMode == 0) {			// 반복하지 않음
			repeatMode = 1;				// 전체 반복
		} else if (repeatMode == 1) {
			repeatMode = 2;				// 한곡 반복
		} else if (repeatMode == 2) {
			repeatMode = 0;				// 반복하지 않음
		}
	}

	@Override
	public void setRepeat(int repeat) {
		this.repeatMode = repeat;
	}

	@Override
	public synchronized int getShuffleMode() {
		return shuffleMode;
	}

	/**
	 * 셔플 모드 토글링 <br>
	 * 순차 -> 임의 -> 순차
	 */
	@Override
	public void toggleShuffle() {
		if (shuffleMode == 0) {
			shuffleMode = 1;	// 임의 재생
		} else if (shuffleMode == 1) {
			shuffleMode = 0;	// 순차 재생
		}
		rebuildPlayOrder();
		notifyListeners(false);
	}

	/**
	 * 현재 설정된 Shuffle 모드에 따라 다시 산출한다
	 */
	private synchronized void rebuildPlayOrder() {
		if (shuffleMode != 1) {
			resetPlayOrder();
		} else {
			shufflePlayOrder();
		}
	}

	// ==============================================================================================
	// TRACKS
	// ==============================================================================================

	/**
	 * 재생목록의 크기 반환
	 */
	@Override
	public synchronized int size() {
		return tracks.size();
	}

	/**
	 * 기준색인 키로 Track 을 검색하여 반환
	 * @param referKey Track 아이템의 기준색인 키
	 * @return Track
	 */
	@Override
	public synchronized Track getTrack(final String referKey) {
		return tracks.get(referKey);
	}

	/**
	 * 재생색인으로 Track를 검색하여 반환
	 * @param playIndex 재생색인
	 */
	private Track getTrackAtPlayIndex(final int playIndex) {
		if (playIndex < 0 || playIndex >= playOrder.size()) {
			return null;
		}
		return getTrack(playOrder.get(playIndex));
	}

	public synchronized ArrayList<String> getReferKeysForTrackId(final String trackId) {
		if(TextUtils.isEmpty(trackId)) {
			return null;
		}
		return referKeysByTrackId.get(trackId);
	}

	/**
	 * 기준색인 키로 기준색인을 반환
	 * @param key 기준색인 키
	 * @return 기준색인
	 */
	@Override
	public synchronized int getBaseIndexFromReferKey(final String key) {
		final ReferIndexes value = indexMap.get(key);
		return value != null ? value.baseIndex : -1;
	}

	/**
	 * 기준색인 키로 재생색인 반환
	 * @param key		재생색인이 검색된 기준색인 키
	 * @return 재생색인
	 */
	@Override
	public synchronized int getPlayIndexFromReferKey(final String key) {
		final ReferIndexes value = indexMap.get(key);
		return value != null ? value.playIndex : -1;
	}

	/**
	 * 재생색인으로 기준색인 키 반환
	 * @param playIndex	기준색인 키가 검색된 재생색인
	 * @return 기준색인 키
	 */
	@Override
	public synchronized String getReferKeyFromPlayIndex(final int playIndex) {
		if(playIndex < 0 || playIndex >= playOrder.size()) {
			return null;
		}
		return playOrder.get(playIndex);
	}

	@Override
	public synchronized String getReferKeyFromBaseIndex(final int baseIndex) {
		// The base index is the insertion position within tracks, found by copying its keys into
		// an array.
		final Set<String> keys = tracks.keySet();
		final String[] array = keys.toArray(new String[keys.size()]);
		if(baseIndex < 0 || baseIndex >= array.length) {
			return null;
		}
		return array[baseIndex];
	}

	@Override
	public synchronized SimpleTrack getSimpleTrack(final String referKey) {
		return TrackHelper.getSimpleTrack(getTrack(referKey));
	}

	/**
	 * 지정된 재생색인의 {@link SimpleTrack} 반환
	 * @param playIndex 재생색인
	 * @return Track information
	 */
	@Override
	public synchronized SimpleTrack getSimpleTrack(final int playIndex) {
		return TrackHelper.getSimpleTrack(getTrackAtPlayIndex(playIndex));
	}

	public synchronized List<Entry<String, Track>> getTrackEntries() {
		final List<Entry<String, Track>> list = new ArrayList<>();
		for (final Entry<String, Track> e : tracks.entrySet()) {
			list.add(e);
		}
		return list;
	}

	public synchronized List<String> getPlayOrderKeys() {
		final List<String> list = new ArrayList<>();
		for (final String key : playOrder) {
			list.add(key);
		}
		return list;
	}

	/**
	 * 지정된 {@link Track}을 {@link LinkedHashMap} <code>tracks</code> 에 추가
	 *
	 * @param track trackEntry
	 * @param index 삽입할 {@link LinkedHashMap} 상의 위치
	 * @return 추가된 트랙의 키 값
	 */
	private String insertTrack(final Track track, final int index) {
		if (track == null) {
			return 	null;
		}

		// referKey 생성
		final String referKey = UUID.randomUUID().toString();

		// referKeys Map 에 referKey 를 추가
		ArrayList<String> referKeys = referKeysByTrackId.get(track.id);
		if (referKeys == null) {
			referKeys = new ArrayList<>();
			referKeysByTrackId.put(track.id, referKeys);
		}
		referKeys.add(referKey);

		if(index >= tracks.size()) {
			// if the index is greater than or equal to 'tracks' size, put the track at last
			tracks.put(referKey, track);
		} else if(index <= 0) {
			// if the index is lower than or equal to 0, add first
			final LinkedHashMap<String, Track> original = tracks;
			tracks = new LinkedHashMap<>();
			tracks.put(referKey, track);
			tracks.putAll(original);
		} else {
			final Set<Entry<String, Track>> entries = tracks.entrySet();
			final LinkedHashMap<String, Track> sub = new LinkedHashMap<>();
			tracks = new LinkedHashMap<>();
			final Iterator<Entry<String, Track>> itr = entries.iterator();
			int seq = 0;
			while(itr.hasNext()) {
				final Entry<String, Track> entry = itr.next();
				if(seq >= index) {
					if(seq == index) {
						sub.put(referKey, track);
					}
					sub.put(entry.getKey(), entry.getValue());
				} else {
					tracks.put(entry.getKey(), entry.getValue());
				}
				++seq;
			}

			if(!sub.isEmpty()) {
				tracks.putAll(sub);
			}
		}

		return referKey;
	}

	/**
	 * {@link Track#id}로 대상을 검색하여 제거
	 * @param trackId Track::id, 음원의 id
	 */
	@Override
	public int removeTrack(final String trackId) {
		if(TextUtils.isEmpty(trackId)) {
			return 0;
		}

		int count = 0;
		// The entry is removed from referKeysByTrackId first, so that later lookups of this id
		// find nothing. Each referKey is then removed from tracks and reindexed. Returns the
		// number actually removed, and notifies only when that number is above 0.
		final ArrayList<String> referKeys = referKeysByTrackId.remove(trackId);
		if (referKeys == null) {
			return 0;
		}

		// remove tracks
		for (final String referKey: referKeys) {
			if (tracks.remove(referKey) != null) {
				reindexAfterRemove(referKey);
				++count;
			}
		}
		referKeys.clear();

		if(count > 0) {
			notifyListeners(true);
		}

		return count;
	}

	/**
	 * 지정된 키의 트랙을 제거
	 * @param referKey 기준색인 키
	 */
	@Override
	public boolean removeTrackByReferKey(final String referKey) {
		if(TextUtils.isEmpty(referKey)) {
			return false;
		}

		final Track track = tracks.remove(referKey);
		if(track == null) {
			return false;
		}

		final ArrayList<String> referKeys = referKeysByTrackId.get(track.id);
		if(referKeys != null) {
			referKeys.remove(referKey);
		}
		reindexAfterRemove(referKey);
		notifyListeners(true);
		return true;
	}

	/**
	 * Call this only after the key has left tracks. It recomputes every remaining baseIndex from
	 * the current tracks order. It also lowers playIndex by one for entries after the removed play
	 * position. For example, with playOrder [x,y,z], removing y leaves z at playIndex 1. If the
	 * key was not in playOrder, indexOf gives -1 and every playIndex is decremented.
	 */
	private void reindexAfterRemove(final String referKey) {
		final LinkedHashMap<String, Integer> baseIndexMap = new LinkedHashMap<>();
		int base = 0;
		for(final String key : tracks.keySet()) {
			baseIndexMap.put(key, base);
			++base;
		}
		// The play position must be read before removing the key from playOrder, because the
		// decrement below depends on it.
		final int removedPlayIndex = playOrder.indexOf(referKey);
		playOrder.remove(referKey);
		indexMap.remove(referKey);
		int play = 0;
		for(final int size = playOrder.size(); play < size; ++play) {
			final String key = playOrder.get(play);
			final ReferIndexes newIndexes = indexMap.get(key);
			if(play >= removedPlayIndex) {
				newIndexes.playIndex -= 1;
			}
			newIndexes.baseIndex = baseIndexMap.get(key);
		}
	}

	/**
	 * 트랙을 스왑
	 */
	@Override
	public void swapTrack(final int fromBase, final int toBase) {
		if(fromBase < 0 || fromBase >= tracks.size() || toBase < 0 || toBase >= tracks.size()) {
			return;
		}
		final Set<Entry<String, Track>> entries = tracks.entrySet();
		final List<Entry<String, Track>> subEntries = new ArrayList<>();
		for(final Entry<String, Track> e : entries) {
			subEntries.add(e);
		}
		// tracks is emptied here and refilled from subEntries in swapped order, since a
		// LinkedHashMap cannot swap entries in place.
		tracks.clear();

		final String referKeyA = subEntries.get(fromBase).getKey();
		final String referKeyB = subEntries.get(toBase).getKey();

		final ReferIndexes idxA = indexMap.get(referKeyA);
		final ReferIndexes idxB = indexMap.get(referKeyB);

		final int tempBaseIndex = idxA.baseIndex;

		idxA.baseIndex = idxB.baseIndex;
		idxB.baseIndex = tempBaseIndex;

		if(shuffleMode == 0) {
			final int tempPlayIndex = idxA.playIndex;

			idxA.playIndex = idxB.playIndex;
			idxB.playIndex = tempPlayIndex;

			Collections.swap(playOrder, fromBase, toBase);
		}

		Collections.swap(subEntries, fromBase, toBase);

		for(final Entry<String, Track> entry : subEntries) {
			tracks.put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void finishSwapTrack() {
		notifyListeners(true);
	}

	/**
	 * 관리하고 있는 {@link #tracks}, {@link #referKeysByTrackId}, {@link #playOrder},
	 * {@link #indexMap} 원소를 제거
	 */
	private void clearMaps() {
		tracks.clear();
		referKeysByTrackId.clear();
		playOrder.clear();
		indexMap.clear();
	}

	// ==============================================================================================
	// ADD TRACK
	// ==============================================================================================

	@Override
	public synchronized TrackContainerManager.AddTrackResult addTrack(final PlaybackParam param) {
		if(param == null || param.tracks == null || param.tracks.size() <= 0) {
			return null;
		}

		clearMaps();
		setOfflineMode(param.isOfflinePlay);

		final TrackContainerManager.AddTrackResult res = addTracks(param.tracks, param.startIndexPlayingListSync, param
				.listMetadata);
		rebuildPlayOrder();

		// With start type 1, the first entry in play order is reported, which under shuffle may
		// differ from the first added track.
		if(param.startTypePlayingListSync == 1) {
			// 재생순서로 지정할 경우 첫 번째 트랙의 referKey 를 갱신
			res.addedItemsFirstReferKey = getReferKeyFromPlayIndex(0);
		}

		notifyListeners(false);
		return res;
	}

	@Override
	public synchronized TrackContainerManager.AddTrackResult addTrackToNext(final Track track,
			final String nextReferKey,
			final ListMetadata listMetadata) {
		if(track == null) {
			return null;
		}

		final TrackContainerManager.AddTrackResult res = new TrackContainerManager.AddTrackResult();

		final String referKey = UUID.randomUUID().toString();
		ArrayList<String> referKeys = referKeysByTrackId.get(track.id);
		if(referKeys == null) {
			referKeys = new ArrayList<>();
			referKeysByTrackId.put(track.id, referKeys);
		}
		referKeys.add(referKey);

		if(TextUtils.isEmpty(nextReferKey)) {

			// insert at last
			tracks.put(referKey, track);

			// A first referKey is reported only when the playlist was empty before this add.
			if(tracks.size() == 1) {
				res.addedItemsFirstReferKey = referKey;
			}
		} else {

			// 이전 트랙을 지정할 수 있도록 기존의 트랙 정보를 백업한다
			final Set<Entry<String, Track>> entries = tracks.entrySet();
			tracks = new LinkedHashMap<>();

			// 기존 트랙 정보를 순회하여 새로운 Map 에 삽입한다
			for (final Entry<String, Track> entry : entries) {
				final String mapKey = entry.getKey();
				tracks.put(mapKey, entry.getValue());

				// 지정된 referKey 와 맵의 키가 동일할 경우
				// 그 다음에 새 referKey 를 삽입한다
				if (mapKey != null && mapKey.equals(nextReferKey)) {
					tracks.put(referKey, track);
				}
			}

			res.addedItemsFirstReferKey = nextReferKey;
		}

		track.setListMetadata(listMetadata);

		// rebuild order
		if(shuffleMode != 1) {
			resetPlayOrder();
		} else {
			// In shuffle mode, the current random order is kept rather than reshuffled.
			rebuildOrderInserting(nextReferKey, referKey);
		}

		notifyListeners(false);
		return res;
	}

	/**
	 * 트랙 추가<br>
	 * 순차재생, 임의재생에 대응하여 처리한다
	 *
	 * @param tracks 추가할 음원 {@link List}
	 * @param tabIdPlayingListSync 재생 인덱스
	 * @param listMetadata 음원의 소속 재생목록 정보
	 */
    private TrackContainerManager.AddTrackResult addTracks(final List<Track> tracks, int tabIdPlayingListSync,
			final ListMetadata listMetadata) {
		if(tabIdPlayingListSync < 0) {
			tabIdPlayingListSync = 0;
		}
		final int tracksSize = tracks.size();
		if(tabIdPlayingListSync > tracksSize) {
			tabIdPlayingListSync = tracksSize;
		}

		final TrackContainerManager.AddTrackResult res = new TrackContainerManager.AddTrackResult();

		res.limitCount = 1000;
		int leftSize = 0;
		final int totalSize = tracks.size();
		// Above 1000 tracks in shuffle mode, the 1000 kept are a random sample of the whole list
		// rather than the first 1000 from the start index.
		if (totalSize > 1000 && shuffleMode == 1) {
			// 전체가 1천개를 초과한 경우 임의재생이면 재생목록의 처음부터가 아닌 랜덤 셔플
			final List<Integer> shuffles = new ArrayList<>();
			for (int i = 0; i < tracksSize; ++i) {
				shuffles.add( i );
			}
			Collections.shuffle(shuffles);

			for(final int index : shuffles) {
				final Track track = tracks.get(index);
				if (track.dimmed) {
					res.failByDimmed.add(track);
				} else {
					if (res.added.size() >= 1000) {
						res.failByLimit.add(track);
					} else {
						final String referKey = insertTrack(track, this.tracks.size());
						if (res.addedItemsFirstReferKey == null) {
							res.addedItemsFirstReferKey = referKey;
						}
						track.setListMetadata(listMetadata);
						res.added.add(track);
					}
				}
			}
			return res;
		}

		// 리스트의 끝까지 담을 만큼 담음
		addTracksRange(tabIdPlayingListSync, tracksSize, tracks, true, listMetadata, res);
		// 한계를 초과하지 않았고 모든 인덱스를 다 추가한게 아닌 경우 맨앞부터 인덱스 전까지 추가함
		leftSize = res.added.size();
		if (leftSize < totalSize - res.failByDimmed.size() && leftSize < 1000) {
			// With 1000 or fewer tracks, the wrap-around part is inserted at the front, in order,
			// using offset. For example, with start 3 and tracks [t0..t4], the list becomes
			// t0,t1,t2,t3,t4 in base order. Above 1000, it is appended after the first part
			// instead.
			final boolean append = totalSize > 1000;
			addTracksRange(0, tabIdPlayingListSync, tracks, append, listMetadata, res);
		}

		return res;
	}

	/**
	 * tracks 의 부분 구간을 {@link #tracks} 에 추가<br>
	 * dimm 처리 등
	 *
	 * @param start 부분구간의 시작색인
	 * @param end	부분구간의 끝색인
	 * @param src	서브트랙
	 * @param append true 이면 {@link #tracks} 의 끝에 추가하고,
	 * 				 false 이면 앞에서부터 순서대로 {@link #insertTrack(Track, int)} 로 삽입
	 * @param listMetadata 음원의 소속 재생목록 정보
	 * @param res 결과
	 */
	private void addTracksRange(final int start, final int end, final List<Track> src, final boolean append,
			final ListMetadata listMetadata, final TrackContainerManager.AddTrackResult res) {
		int offset = 0;
		for (int i = start; i < end; ++i) {
			final Track entry = src.get( i );
			if(entry.dimmed) {
				res.failByDimmed.add(entry);
			} else {
				if (res.added.size() >= 1000) {
					res.failByLimit.add(entry);
				} else {
					if (append) {
						final String referKey = insertTrack(entry, tracks.size());
						if (res.addedItemsFirstReferKey == null) {
							res.addedItemsFirstReferKey = referKey;
						}
					} else {
						// The offset counts only inserted tracks, so dimmed entries do not leave
						// gaps in the front insertion positions.
						insertTrack(entry, offset);
					}
					entry.setListMetadata(listMetadata);
					res.added.add(entry);
					++offset;
				}
			}
		}
	}

	// ==============================================================================================
	// PLAY ORDER
	// ==============================================================================================

	/**
	 * 셔플재생의 재생순서를 무작위로 산출하고 각 키의 재생색인과 기준색인을 설정
	 */
	private void shufflePlayOrder() {
		playOrder.clear();
		indexMap.clear();
		if(tracks.size() == 0) {
			return;
		}

		final LinkedHashMap<String, Integer> baseIndexMap = new LinkedHashMap<>();
		final LinkedList<String> keyLinkedList = new LinkedList<>();

		int base = 0;
		for(final String key : tracks.keySet()) {
			baseIndexMap.put(key, base);
			keyLinkedList.add(key);
			++base;
		}

		int play = 0;
		// Draws a random remaining key each pass, with i as the upper bound of the remaining
		// LinkedList, so every key is taken exactly once. This assumes JavaUtils.getRandom(0, i)
		// returns a value within 0..i.
		for(int i = keyLinkedList.size() - 1; i >= 0; --i) {
			final String key = keyLinkedList.remove(JavaUtils.getRandom(0, i));
			if(playOrder.add(key)) {
				base = baseIndexMap.get(key);
				indexMap.put(key, new ReferIndexes(play, base));
				++play;
			}
		}
	}

	/**
	 * 기존 재생순서를 유지하면서 지정된 트랙의 다음 위치에 지정된 트랙을 삽입
	 * @param beforeReferKey 이 위치의 다음위치에 newReferKey 에 대한 재생순서 설정
	 * @param newRefer 재생순서를 설정할 새로 추가된 음원의 기준색인 키
	 */
	private void rebuildOrderInserting(final String beforeReferKey, final String newRefer) {
		final ArrayList<String> originalOrder = new ArrayList<>();
		originalOrder.addAll(playOrder);
		playOrder.clear();
		indexMap.clear();
		if(tracks.size() == 0) {
			return;
		}

		final LinkedHashMap<String, Integer> baseIndexMap = new LinkedHashMap<>();

		int base = 0;
		for(final String key : tracks.keySet()) {
			baseIndexMap.put(key, base);
			++base;
		}

		int play = 0;
		for(final String key : originalOrder) {
			if(playOrder.add(key)) {
				base = baseIndexMap.get(key);
				indexMap.put(key, new ReferIndexes(play, base));
				++play;

				if(key.equals(beforeReferKey)) {
					if(playOrder.add(newRefer)) {
						base = baseIndexMap.get(newRefer);
						indexMap.put(newRefer, new ReferIndexes(play, base));
						++play;
					}
				}
			}
		}

		if(!indexMap.containsKey(newRefer) && baseIndexMap.containsKey(newRefer)) {
			playOrder.add(newRefer);
			indexMap.put(newRefer, new ReferIndexes(play, baseIndexMap.get(newRefer)));
		}
	}

	/**
	 * Sequential order, where play index equals base index for every key.
	 */
	private void resetPlayOrder() {
		playOrder.clear();
		indexMap.clear();
		int seq = 0;
		for(final String key : tracks.keySet()) {
			if(playOrder.add(key)) {
				indexMap.put(key, new ReferIndexes(seq, seq));
				++seq;
			}
		}
	}

	/**
	 * 지정된 키가 가리키는 곡의 이전 곡의 키를 반환한다<br>
	 * 만일 이전 곡이 없다면 null 을 반환<br>
	 * 전체 반복 <code>b_roundabout</code> 가 true 일 경우 첫 곡보다 이전일 경우, 끝곡의 키를 반환한다
	 *
	 * @param key 이 키의 곡의 이전 색인
	 * @param b_roundabout 전체 반복 여부
	 * @return 이전 곡의 키
	 */
	@Override
	public synchronized String previous(final String key, final boolean b_roundabout) {
		final int index = getPlayIndexFromReferKey(key);
		if(index == -1) {
			return null;
		}

		int previousIndex = index - 1;
		final int playOrderSize = playOrder.size();
		if(b_roundabout && previousIndex < 0) {
			return getReferKeyFromPlayIndex(playOrderSize - 1);
		} else if(previousIndex < 0 || previousIndex >= playOrderSize) {
			return null;
		}
		return getReferKeyFromPlayIndex(previousIndex);
	}

	/**
	 * 지정된 키가 가리키는 곡의 다음 곡의 키를 반환한다<br>
	 * 만일 다음 곡이 없다면 null 을 반환<br>
	 * 전체 반복 <code>b_roundabout</code> 가 true 일 경우 끝곡보다 이후일 경우, 첫 곡의 키를 반환한다
	 *
	 * @param key 이 키의 곡의 다음 색인
	 * @param b_roundabout 전체 반복 여부
	 * @return 다음 곡의 키
	 */
	@Override
	public synchronized String next(final String key, final boolean b_roundabout) {
		final int index = getPlayIndexFromReferKey(key);
		if(index == -1) {
			return null;
		}

		int nextIndex = index + 1;
		final int playOrderSize = playOrder.size();
		if(b_roundabout && playOrderSize <= nextIndex) {
			return getReferKeyFromPlayIndex(0);
		} else if(nextIndex < 0 || nextIndex >= playOrderSize) {
			return null;
		}
		return getReferKeyFromPlayIndex(nextIndex);
	}

	/**
	 * 키가 가리키는 곡의 다음 재생될 곡의 색인을 반환 {@link #getRepeatMode()} 의 반복모드에 따라 조건적으로
	 * 처리 ( 순차, 전체, 한곡 반복에 대응 )
	 *
	 * @param key 다음 재생색인을 검색할 재생색인
	 * @return key 가 가리키는 색인의 다음 재생색인
	 */
	@Override
	public synchronized String choose(final String key) {

		// 검색문제에 대한 조건부 처리
		final int index = getPlayIndexFromReferKey(key);
		if (index == -1) {
			return null;
		}

		// 반복모드에 따른 처리
		String nextIndex;
		switch (repeatMode) {
		case 0:
			nextIndex = next(key, false);
			break;
		case 1:
			nextIndex = next(key, true);
			break;
		case 2:
			nextIndex = key;
			break;
		default:
			nextIndex = null;
		}

		return nextIndex;
	}

	// ==============================================================================================
	// Update
	// ==============================================================================================

	@Override
	public void updatePurchaseStatus(final String referKey,
			final String displayType,
			final boolean purchased,
			final int price) {
		final Track track = tracks.get(referKey);
		if(track == null) {
			return;
		}
		track.displayType = displayType;
		track.purchased = purchased;
		track.price = price;
	}

	@Override
	public void updatePurchaseStatus(final Track trackToSync) {
		if(trackToSync == null) {
			return;
		}
		final List<String> referKeys = getReferKeysForTrackId(trackToSync.id);
		if(referKeys != null) {
			for(String referKey : referKeys) {
				updatePurchaseStatus(referKey, trackToSync.displayType, trackToSync.purchased, trackToSync
						.price);
			}
		}

		notifyListeners(false);
	}

	// ==============================================================================================
	// CHECK
	// ==============================================================================================

	/**
	 * 오프라인 재생 모드로 전환하고, 트랙에서 찾은 재생목록 id 로 모든 트랙의 리스트 정보를 설정한다
	 *
	 * @return 재생목록 id
	 */
	public String switchToOfflinePlaylist() {
		playMode = PlayMode.OFFLINE;

		if(tracks == null || tracks.isEmpty()) {
			throw new RuntimeException("container is empty");
		}
		String metadataId = null;
		for(Track track : tracks.values()) {
			if(TextUtils.isEmpty(metadataId)) {
				metadataId = track.getListId();
			}
			if(!TextUtils.isEmpty(metadataId)) {
				break;
			}
		}
		if(TextUtils.isEmpty(metadataId)) {
			throw new RuntimeException("playlistId is null");
		}
		final ListMetadata listMetadata = new ListMetadataImpl("offlinePlaylist", metadataId);
		applyListMetadata(listMetadata);
		return metadataId;
	}

	public PlayMode getPlayMode() {
		return playMode;
	}

	// ==============================================================================================
	// listener handling
	// ==============================================================================================

	public void addChangeListener(final ChangeListener listener) {
		listeners.remove(listener);
		listeners.add(listener);
	}

	private void notifyListeners(final boolean reorder) {
		for(final ChangeListener listener : listeners) {
			listener.changed(reorder);
		}
	}

}
