/*
 * Renders entries of the offline download queue in a list and redraws a single row when progress
 * arrives for one download id. setDownloadingMusicId finds the item whose cache key matches the
 * id, stores the progress values on it and rebinds the holder it was given. bindItem sends albums
 * and playlists to bindDownloadStatus, which shows the status view, sets the icon animation by
 * status and refreshes progress. It sends tracks to bindTrack, which hides progress.
 * getItemArtistInfo gives non-track rows a track-count label.
 */
package com.linecorp.linemusic.android.contents.offline;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.offline.OfflineDownloadItem;

import java.util.List;

import unnamed.OfflineDownloadViewHolder;

public class OfflineDownloadAdapterItem extends AbstractAdapterItem<OfflineDownloadItem>
{
	@Deprecated
	private boolean downloading = false;

	public OfflineDownloadAdapterItem(
		Fragment fragment,
		AdapterDataHolder<OfflineDownloadItem> data,
		BasicClickEventController<OfflineDownloadItem> controller)
	{
		super(fragment, data, controller);
	}

	@Override
	public int getItemViewTypeCount()
	{
		// Two view types are reported, but onCreateViewHolder ignores viewType and builds the same
		// holder for either.
		return 2;
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<OfflineDownloadItem> onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return OfflineDownloadViewHolder.create(mFragment, parent);
	}

	/**
	 * Does nothing when downloadId is null or empty or when holder is null. The holder is rebound
	 * with whichever item matches, so the caller must pass the holder that is showing that item.
	 */
	public void setDownloadingMusicId(OfflineDownloadViewHolder holder, String downloadId, int progressMax, int progress)
	{
		if(!TextUtils.isEmpty(downloadId)
				&& holder != null)
		{
			OfflineDownloadItem matchingItem = null;
			List<OfflineDownloadItem> items = getItemList();
			for(OfflineDownloadItem item : items)
			{
				// Tracks are keyed by their user cache primary key as a string and playlists by
				// entityId; any other type keeps id. For example, a track whose primary key is 42
				// matches downloadId "42".
				String cacheKey = item.id;

				if(item.type == OfflineDownloadItem.Type.TRACK)
				{
					cacheKey = String.valueOf(item.getUserCachePrimaryKey());
				}
				else if(item.type == OfflineDownloadItem.Type.PLAYLIST)
				{
					cacheKey = item.entityId;
				}

				// The loop does not stop at the first match, so if several items share a key, the
				// last one in the list is used.
				if(cacheKey.equals(downloadId))
				{
					matchingItem = item;
				}
			}

			if(matchingItem != null)
			{
				// Progress is stored on the item before the row is rebound.
				matchingItem.setProgressMax(progressMax);
				matchingItem.setProgressCurrent(progress);

				bindItem(holder, matchingItem);
			}
		}
	}

	@Deprecated
	public void resetDownloadingMusicId()
	{
	}

	protected CharSequence getItemArtistInfo(OfflineDownloadItem item)
	{
		// Albums and playlists get a label built from trackCount; tracks return null, and that
		// null is passed to the holder's artist-info setter.
		if(item.type != OfflineDownloadItem.Type.TRACK)
		{
			return ResourceHelper.getBasicInfoLayerTrack(item.trackCount);
		}

		return null;
	}

	public void updateSongInfoText(OfflineDownloadViewHolder holder, OfflineDownloadItem item)
	{
		holder.setArtistInfo(getItemArtistInfo(item));
	}

	private void bindDownloadStatus(OfflineDownloadViewHolder holder, OfflineDownloadItem item)
	{
		if(holder.statusView.getVisibility() != View.VISIBLE)
		{
			holder.statusView.setVisibility(View.VISIBLE);
		}

		switch(item.getDownloadStatus())
		{
		// While DOWNLOADING the icon animation is left running; WAITING and every other status
		// clear it and mark it stopped.
		case DOWNLOADING:
			downloading = true;
			break;
		case WAITING:
		default:
			holder.downloadIcon.clearAnimation();
			ViewHelper.markStopAnimation(holder.downloadIcon);
			downloading = false;
			break;
		}

		holder.refreshProgress();
	}

	private void bindTrack(OfflineDownloadViewHolder holder, OfflineDownloadItem item)
	{
		// Track 의경우 다운로드 진행 상태를 표시하지 않음
		holder.hideProgress();
	}

	private void bindItem(OfflineDownloadViewHolder holder, OfflineDownloadItem item)
	{
		// A null item is ignored; only TRACK rows skip the status binding.
		if(item == null)
		{
			return;
		}

		if(item.type != OfflineDownloadItem.Type.TRACK)
		{
			bindDownloadStatus(holder, item);
		}
		else
		{
			bindTrack(holder, item);
		}
	}

	@Override
	public SelectableItem getSelectableItem(OfflineDownloadItem item)
	{
		return item != null ? item : null;
	}
}
