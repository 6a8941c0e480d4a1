/*
 * Single shared instance that tracks the offline download queue and relays cache-service download
 * events to registered observers, filtered by content type. start stores the activity, registers
 * cacheObserver with CacheServiceUIManager and requests the queue list; DownloadQueueListener then
 * rebuilds downloadQueue and the per-type item maps from the result. Each track event goes through
 * notifyObservers, which chooses the track or parent id, updates the observer's matching
 * Downloadable and calls the callback for that status. An album or playlist is reported complete
 * only once its remaining trackCount reaches zero, and completions that arrive while no queue
 * items are held are counted in removableItemMap and applied at the next load.
 */
package com.linecorp.linemusic.android.contents.offline;

import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.offline.OfflineDownload;
import com.linecorp.linemusic.android.model.offline.OfflineDownloadItem;
import com.linecorp.linemusic.android.model.offline.OfflineDownloadResponse;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OfflineDownloadManager
{
	private static final OfflineDownloadManager instance = new OfflineDownloadManager();

	/**
	 * Observers are notified in list order; register moves an observer that registers again to the
	 * end.
	 */
	private List<Observer> observers = new LinkedList<Observer>();
	/**
	 * Set by start and cleared by stop; the queue-exception path casts it to
	 * Stackable.StackableAccessible.
	 */
	private FragmentActivity activity;

	/**
	 * Holds the last loaded queue; when it yields no result or no items, completions are counted
	 * in removableItemMap instead of decrementing trackCount.
	 */
	private final DataHolder<OfflineDownloadResponse> downloadQueue = new DataHolder<OfflineDownloadResponse>();
	/** 리모버블아이템 맵 키: 아이템ID, Value 큐에서 제거되야하는 횟수 */
	private final Map<String, Integer> removableItemMap = new LinkedHashMap<String, Integer>();
	private final DownloadQueueListener resultListener = new DownloadQueueListener();

	/**
	 * Tracks and albums are keyed by id and playlists by entityId; notifyObservers looks items up
	 * with these same keys.
	 */
	private final Map<String, OfflineDownloadItem> trackItemMap = new LinkedHashMap<String, OfflineDownloadItem>();
	private final Map<String, OfflineDownloadItem> albumItemMap = new LinkedHashMap<String, OfflineDownloadItem>();
	private final Map<String, OfflineDownloadItem> playlistItemMap = new LinkedHashMap<String, OfflineDownloadItem>();
	/**
	 * While true, a Wi-Fi reconnect does not request a download.
	 */
	private boolean editMode = false;

	private final Map<Integer, Boolean> connectivityStatusMap = new LinkedHashMap<Integer, Boolean>();

	private final NetworkUtils.OnConnectivityListener connectivityListener = new NetworkUtils.OnConnectivityListener()
	{
		@Override
		public void onChanged(int type, boolean connected)
		{
			// Every connectivity type is recorded, but only TYPE_WIFI triggers any action.
			connectivityStatusMap.put(type, connected);
			switch(type)
			{
				case ConnectivityManager.TYPE_WIFI:
				{
					JavaUtils.log("OfflineDownloadManager", "Wifi enabled: {0}", connected);

					// A download is requested only when Wi-Fi has just connected, saving only via
					// Wi-Fi is enabled and the user has an active ticket.
					if(!connected
							|| !SettingsManager.isSupportSaveOnlyViaWifi()
							|| !UserManager.getInstance().isAvailableActiveTicket()
							|| editMode/* 수정모드에서의 요청 무시 */)
					{
						break;
					}

					JavaUtils.log("OfflineDownloadManager", "Offline download requested");

					CacheHelper.requestDownload(null, null);

					break;
				}
			}
		}
	};

	private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer()
	{
		@Override
		public void onDownloadState(int state)
		{
		}

		@Override
		public void onDownloadTrack(int state, int extra, String trackId, String parentId, String type)
		{
			JavaUtils.log("OfflineDownloadManager", "onDownloadTrack() - {0} {1} {2}", JavaUtils.getHexCode(state), trackId, parentId);
			// Unknown, null or empty type strings become TRACK.
			Type parsedType = parseType(type);

			// Checked in this order: downloading, then normal (reported as DOWNLOADED), then
			// canceled (reported as WAITING); any other state sends no notification.
			if(CacheState.isDownloadingState(state))
			{
				notifyObservers(DownloadStatus.DOWNLOADING, trackId, parentId, parsedType, null);
			}
			else if(CacheState.isNormalState(state))
			{
				notifyObservers(DownloadStatus.DOWNLOADED, trackId, parentId, parsedType, null);
			}
			else if(CacheState.isCanceledState(state))
			{
				notifyObservers(DownloadStatus.WAITING, trackId, parentId, parsedType, null);
			}
		}

		@Override
		public void onProgressTrack(int state, int extra, String trackId, String parentId, String type, int progressCurrent, int progressMax)
		{
		}

		@Override
		public void onErrorTrack(int state, int extra, String trackId, String parentId, String type, String httpContentType, final Exception exception)
		{
			// Only blocked, deleted and queue-exception states are handled; the ERROR notification
			// is skipped when the state also marks the queue as completed.
			if(CacheState.isBlockedState(state)
					|| CacheState.isDeletedState(state)
					|| CacheState.isQueueException(state))
			{
				if(!CacheState.isQueueCompleted(state))
				{
					notifyObservers(DownloadStatus.ERROR, trackId, parentId, parseType(type), ExceptionHelper.getErrorType(exception));
				}

				// 다운로드 익셉션이고, last stack 이 DialogFagment 이면 닫는다.
				if(CacheState.isQueueException(state))
				{
					// The top stack fragment is captured before the purchase dialog is shown, so a
					// click in the dialog dismisses that earlier fragment if it is an
					// AbstractDialogFragment.
					final int stackCount = AppHelper.getStackCount((Stackable.StackableAccessible)activity);
					final Fragment fragment = AppHelper.getStackFragment((Stackable.StackableAccessible)activity, stackCount - 1);

					PurchaseHelper.showPurchaseDialog(activity, new PurchaseHelper.OnClickListener()
					{
						@Override
						public boolean onClick(@NonNull PurchaseHelper.PurchaseType purchaseType, boolean isLastCorrectNumber)
						{
							if(fragment instanceof AbstractDialogFragment)
							{
								((AbstractDialogFragment)fragment).dismiss();
							}

							return false;
						}
					});
				}
			}
		}
	};

	public static OfflineDownloadManager getInstance()
	{
		return instance;
	}

	private OfflineDownloadManager()
	{
	}

	public void register(Observer observer)
	{
		// A null observer is ignored.
		if(observer == null)
		{
			return;
		}

		// 리스너의 등록 순서를 관리하기 위해서 이전에 등록되어 있던 옵저버의 등록을 해제해준다.
		observers.remove(observer);
		observers.add(observer);
	}

	public void unregister(Observer observer)
	{
		if(observer == null)
		{
			return;
		}

		observers.remove(observer);
	}

	/**
	 * Pair each start with stop so cacheObserver is unregistered and the activity reference is
	 * dropped.
	 */
	public void start(AbstractFragmentActivity activity)
	{
		this.activity = activity;
		CacheServiceUIManager.getInstance().register(cacheObserver);

		loadDownloadQueue();
	}

	public void stop()
	{
		activity = null;
		CacheServiceUIManager.getInstance().unregister(cacheObserver);
	}

	/**
	 * Requests the queue again; the result is handled by DownloadQueueListener, which replaces all
	 * queue state.
	 */
	public void reload()
	{
		loadDownloadQueue();
	}

	public NetworkUtils.OnConnectivityListener getOnConnectivityListener()
	{
		// Wifi 네트워크 상태 변화를 모니터링한다.
		// Wifi Connected 이면서 다운로드 가능할 시
		// 다운로드 요청을 보낸다.
		return connectivityListener;
	}

	/**
	 * Entering edit mode stops a running download; leaving edit mode does not restart it and only
	 * lets later Wi-Fi events request downloads again.
	 */
	public void setOfflineQueueEditStatus(boolean editMode)
	{
		this.editMode = editMode;

		if(this.editMode)
		{
			if(getDownloadStatus() == DownloadStatus.DOWNLOADING)
			{
				JavaUtils.log("OfflineDownloadManager", "Downloader stopped due to edit mode");

				CacheHelper.stopDownload(null, null);
			}
		}
	}

	private void loadDownloadQueue()
	{
		CacheHelper.getDownloadQueueList(null, resultListener);
	}

	private Type parseType(String type)
	{
		// Matching is exact and case-sensitive, so "Album" becomes TRACK, as do null, empty and
		// unlisted values.
		Type parsedType = Type.TRACK;

		if(type == null || type.isEmpty())
		{
			parsedType = Type.TRACK;
		}
		else if(type.equals("track"))
		{
			parsedType = Type.TRACK;
		}
		else if(type.equals("album"))
		{
			parsedType = Type.ALBUM;
		}
		else if(type.equals("playlist"))
		{
			parsedType = Type.PLAYLIST;
		}

		return parsedType;
	}

	// 전달받은 type으로 id를 변경한다.
	private String selectIdentifier(String trackId, String parentId, Type parsedType)
	{
		// [Track 자체를 다운로드한 경우 trackId를 사용하고, 앨범 or 플레이 리스트가 다운로드된 경우 parentID를 사용]
		switch(parsedType)
		{
			case ALBUM:
			case PLAYLIST:
				return parentId;
			default:
				return trackId;
		}
	}

	private void notifyObservers(DownloadStatus status, String trackId, String parentId, Type type, ErrorType errorType)
	{
		String identifier = selectIdentifier(trackId, parentId, type);
		// The completed item is looked up once per event, before the loop, because the lookup
		// decrements trackCount; doing it per observer would count one track download several
		// times.
		OfflineDownloadItem downloadedItem = status == DownloadStatus.DOWNLOADED ? getDownloadedItem(type, identifier) : null;

		for(Observer observer : observers)
		{
			// Each observer receives only events of the Type it reports.
			if(observer.getType() != type)
			{
				continue;
			}

			switch(status)
			{
				case DOWNLOADING:
					// Every matching observer is told that the download started, even when it has
					// no Downloadable for the id and receives null.
					observer.onDownloadStarted(type, identifier, updateDownloadable(observer, type, identifier, status));
					break;

				case DOWNLOADED:
				{
					// 앨범은 Track 다운로드가 완료될 때 마다 getDownloadedItem 에서 다운로드 중인 Track count를 -1 해주고,
					// 다운로드 중인 Track count가 0일때 다운로드 완료된 아이템을 반환하여
					// observer에 onDownloadCompleted 전달한다.
					if(downloadedItem != null)
					{
						Downloadable matchingDownloadable = updateDownloadable(observer, type, identifier, status);

						JavaUtils.log("OfflineDownloadManager", "handleStateChange() - {0} onDownloaded", identifier);
						observer.onDownloadCompleted(type, identifier, matchingDownloadable);
					}
				}
				break;

				case ERROR:
				{
					Downloadable matchingDownloadable = updateDownloadable(observer, type, identifier, status);

					JavaUtils.log("OfflineDownloadManager", "handleStateChange() - {0} onDownloadError", identifier);
					observer.onDownloadError(type, identifier, matchingDownloadable, errorType);
				}
				break;

				case WAITING:
				{
					Downloadable matchingDownloadable = updateDownloadable(observer, type, identifier, status);

					JavaUtils.log("OfflineDownloadManager", "handleStateChange() - {0} onDownloadStopped", identifier);
					observer.onDownloadStopped(type, identifier, matchingDownloadable);
				}
				break;
			}
		}
	}

	/**
	 * Used while rebuilding the queue for items that are already complete, so it skips the
	 * trackCount bookkeeping that notifyObservers does.
	 */
	private void notifyDownloadCompleted(Type type, String identifier)
	{
		for(Observer observer : observers)
		{
			if(observer.getType() != type)
			{
				continue;
			}

			Downloadable matchingDownloadable = updateDownloadable(observer, type, identifier, DownloadStatus.DOWNLOADED);

			JavaUtils.log("OfflineDownloadManager", "handleStateChange() - {0} onDownloaded", identifier);
			observer.onDownloadCompleted(type, identifier, matchingDownloadable);
		}
	}

	/**
	 * Returns null when any argument is missing, when the identifier is empty or when the observer
	 * has no object for the id; otherwise it sets the new status on the observer's own object and
	 * returns it.
	 */
	private Downloadable updateDownloadable(Observer observer, Type type, String identifier, DownloadStatus status)
	{
		Downloadable matchingDownloadable = null;
		if(observer != null && type != null && identifier != null && !identifier.isEmpty() && status != null)
		{
			matchingDownloadable = observer.getDownloadable(type, identifier);
			if(matchingDownloadable != null)
			{
				JavaUtils.log("OfflineDownloadManager", "changeDownloadableStatus() - updated: {0}, {1}, {2}, {3} -> {4}", matchingDownloadable.getId(), matchingDownloadable.getParentId(), type, matchingDownloadable.getDownloadStatus(), status);
				matchingDownloadable.setDownloadStatus(status);
			}
			else
			{
				JavaUtils.log("OfflineDownloadManager", "changeDownloadableStatus() - not found: {0}, {1}, {2}", type, status, identifier);
			}
		}

		return matchingDownloadable;
	}

	private OfflineDownloadItem getDownloadedItem(Type type, String identifier)
	{
		OfflineDownloadItem completeItem = removeDownloadedItem2(type, identifier);
		return completeItem;
	}

	/**
	 * @param identifier 트랙, 플레이리스트, 앨범 ID
	 * @return 다운로드 완료된 아이템 반환
	 */
	private OfflineDownloadItem removeDownloadedItem2(Type type, String identifier)
	{
		JavaUtils.log("OfflineDownloadManager", "removeDownloadedItem() - type: {0}, id: {1}", type, identifier);

		OfflineDownloadItem qItem = null;
		OfflineDownload qDownload = null;

		// A null or empty identifier returns null, and nothing is counted.
		if(identifier == null || TextUtils.isEmpty(identifier))
		{
			return qItem;
		}

		switch(type)
		{
			case TRACK:
			qItem = trackItemMap.get(identifier);
				break;
			case ALBUM:
				qItem = albumItemMap.get(identifier);
				break;
			case PLAYLIST:
				qItem = playlistItemMap.get(identifier);
				break;
		}

		qDownload = ModelHelper.getResult(downloadQueue);
		List<OfflineDownloadItem> qItemList = qDownload != null ? qDownload.itemList : null;

		// This branch runs only when a loaded queue with at least one item is held.
		if(qDownload != null && qItemList != null && !qItemList.isEmpty())
		{
			if(qItem != null)
			{
				// For example, an album with trackCount 3 returns null for its first two
				// DOWNLOADED events and on the third reaches 0, is removed from the list and is
				// returned; an item whose trackCount is 1 or less completes on its first event.
				--(qItem.trackCount);

				JavaUtils.log("OfflineDownloadManager", "removeDownloadedItem() - trackCount: {0} {1} {2}", type, identifier, qItem.trackCount);
				if(qItem.trackCount <= 0)
				{
					// The item leaves the queue list only; its map entry stays until the next
					// queue load clears the maps.
					qItemList.remove(qItem);
					JavaUtils.log("OfflineDownloadManager", "removeDownloadedItem() - onDownloadCompleted: {0} {1} {2}", type, identifier);
				}
				else
				{
					JavaUtils.log("OfflineDownloadManager", "removeDownloadedItem() - decrement, item: {0}", qItem);
					// Returning null tells notifyObservers that the item is not finished, so no
					// completion is sent.
					qItem = null;
				}
			}
		}
		else
		{
			// 제거될 카운트를 맵에 저장한다.
			if(identifier != null)
			{
				// Counts completions seen while the queue has no items. For example, two
				// DOWNLOADED events for album "A" before the queue loads leave {"A": 2}; an id
				// that is missing from a loaded queue is not counted.
				int cnt = 0;
				cnt = removableItemMap.containsKey(identifier) ? removableItemMap.get(identifier) : 0;
				++cnt;
				removableItemMap.put(identifier, cnt);
				JavaUtils.log("OfflineDownloadManager", "removeDownloadedItem() - mRemovableItemMap: {0} {1}", identifier , cnt);
			}
		}

		return qItem;
	}

	public DownloadStatus getDownloadStatus()
	{
		// Derived from the latest cache state, so any state that is neither downloading nor
		// canceled or prepared reads as DOWNLOADED.
		return DownloadStatus.convertToDownloadStatus(CacheServiceUIManager.getInstance().getLatestDownloadState());
	}

	class DownloadQueueListener extends SimpleOnResultListener
	{
		private DownloadQueueListener()
		{
		}

		@Override
		public void onResult(DataParam param, Object result)
		{
			// The result is expected to be a list of Parcelable queue entries.
			handleQueueList(param, (List<? extends Parcelable>)result);
		}

		public void handleQueueList(DataParam param, List<? extends Parcelable> list)
		{
			// The queue and the maps are replaced on every load, even for a null or empty list,
			// which leaves an empty queue.
			OfflineDownloadResponse response = new OfflineDownloadResponse();
			response.result = new OfflineDownload();
			List<OfflineDownloadItem> itemList = new ArrayList<OfflineDownloadItem>();
			response.result.itemList = itemList;
			downloadQueue.set(response);

			trackItemMap.clear();
			albumItemMap.clear();
			playlistItemMap.clear();

			if(list != null && !list.isEmpty())
			{
				for(Parcelable p : list)
				{
					OfflineDownloadItem qItem = new OfflineDownloadItem(p);
					String qItemKey = getItemKey(qItem);

					boolean continueFlg = false;

					// A pending track is reported complete at once, whatever its count; an album
					// or playlist has its pending count subtracted from trackCount.
					if(removableItemMap.containsKey(qItemKey))
					{
						switch(qItem.type)
						{
							case TRACK:
							{
								JavaUtils.log("OfflineDownloadManager", "onResult() - already complete item: {0}", qItem);
								notifyDownloadCompleted(Type.TRACK, qItem.id);
								continueFlg = true;
							}
							break;
							case ALBUM:
							case PLAYLIST:
							{
								// For example, an album with trackCount 10 and 3 pending
								// completions is kept with 7, while one with trackCount 3 and 3
								// pending is reported complete and left out of the queue.
								int rmCnt = removableItemMap.get(qItemKey);
								if(rmCnt != 0)
								{
									if(qItem.trackCount > rmCnt)
									{
										JavaUtils.log("OfflineDownloadManager", "onResult() - cnt adjustment - cnt: {0} adj:{1}", qItem.trackCount, rmCnt);
										qItem.trackCount -= rmCnt;
									}
									else if(qItem.trackCount <= rmCnt)
									{
										JavaUtils.log("OfflineDownloadManager", "onResult() - already complete item: {0}", qItem);
										continueFlg = true;
										if(qItem.type == OfflineDownloadItem.Type.ALBUM)
										{
											// Albums are reported by id and playlists by entityId,
											// the same keys used by their maps.
											notifyDownloadCompleted(Type.ALBUM, qItem.id);
										}
										else if(qItem.type == OfflineDownloadItem.Type.PLAYLIST)
										{
											notifyDownloadCompleted(Type.PLAYLIST, qItem.entityId);
										}
									}
								}
							}
							break;
						}
					}

					if(continueFlg)
					{
						continue;
					}

					// Items that are not already complete are indexed by type and added to the new
					// queue list.
					switch(qItem.type)
					{
						case TRACK:
							trackItemMap.put(qItem.id, qItem);
							break;
						case ALBUM:
							albumItemMap.put(qItem.id, qItem);
							break;
						case PLAYLIST:
							playlistItemMap.put(qItem.entityId, qItem);
							break;
					}

					itemList.add(qItem);
				}

				// Pending counts are cleared only after a non-empty load; an empty load keeps them
				// for the next one.
				removableItemMap.clear();

				JavaUtils.log("OfflineDownloadManager", "=====================================Start");
				for(OfflineDownloadItem qItem : trackItemMap.values())
				{
					JavaUtils.log("OfflineDownloadManager", "qItem: id:{0}", qItem.id);
				}
				for(OfflineDownloadItem qItem : albumItemMap.values())
				{
					JavaUtils.log("OfflineDownloadManager", "qItem: id:{0} trackCnt:{1}", qItem.id, qItem.trackCount);
				}
				for(OfflineDownloadItem qItem : playlistItemMap.values())
				{
					JavaUtils.log("OfflineDownloadManager", "qItem: id:{0} trackCnt:{1}", qItem.entityId, qItem.trackCount);
				}
				JavaUtils.log("OfflineDownloadManager", "=====================================End");
			}
		}

		private String getItemKey(OfflineDownloadItem invItem)
		{
			String key = null;
			// Tracks use the user cache primary key, albums use id and playlists use entityId; any
			// other type yields null.
			switch(invItem.type)
			{
				case TRACK:
					key = String.valueOf(invItem.getUserCachePrimaryKey());
					break;
				case ALBUM:
					key = invItem.id;
					break;
				case PLAYLIST:
					key = invItem.entityId;
					break;
			}

			return key;
		}

		@Override
		public void onFail(DataParam param, Exception exception)
		{
			super.onFail(param, exception);
		}
	}

	/**
	 * getType decides which events an observer receives, and getDownloadable gives the manager the
	 * object whose status it updates before each callback.
	 */
	public interface Observer
	{
		Type getType();
		void onDownloadStarted(Type type, String identifier, Downloadable downloadable);
		void onDownloadUpdated(Type type, String identifier, Downloadable downloadable);
		void onDownloadCompleted(Type type, String identifier, Downloadable downloadable);
		void onDownloadStopped(Type type, String identifier, Downloadable downloadable);
		void onDownloadError(Type type, String identifier, Downloadable downloadable, ErrorType errorType);

		Downloadable getDownloadable(Type type, String identifier);
	}

	public interface Downloadable
	{
		String getId();
		String getParentId();

		int getProgressMax();
		void setProgressMax(int progressMax);

		int getProgressCurrent();
		void setProgressCurrent(int progressCurrent);

		boolean isDownloaded();

		DownloadStatus getDownloadStatus();
		void setDownloadStatus(DownloadStatus status);
	}

	public enum Type
	{
		TRACK,
		ALBUM,
		PLAYLIST,
	}

	public enum DownloadStatus
	{
		DOWNLOADED,
		DOWNLOADING,
		WAITING,
		ERROR;

		public static DownloadStatus convertToDownloadStatus(int cacheState)
		{
			// DOWNLOADING when downloading, WAITING when canceled or prepared, otherwise
			// DOWNLOADED.
			return CacheState.isDownloadingState(cacheState)
					? DownloadStatus.DOWNLOADING
					: CacheState.isCanceledState(cacheState)
							|| CacheState.isPreparedState(cacheState)
									? DownloadStatus.WAITING : DownloadStatus.DOWNLOADED;
		}

		public static int convertToCacheStatus(DownloadStatus status)
		{
			// DOWNLOADED, and any status not listed below, keeps this initial code.
			int cacheStatus = 1;

			switch(status)
			{
				case DOWNLOADING:
					cacheStatus = 4;
					break;
				case WAITING:
					cacheStatus = 66;
					break;
				case ERROR:
					cacheStatus = 1024;
					break;
			}

			return cacheStatus;
		}
	}
}
