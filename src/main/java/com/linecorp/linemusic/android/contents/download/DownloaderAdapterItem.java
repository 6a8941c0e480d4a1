/*
 * Supplies the single row type for a list of tracks, creating each row's view holder from
 * ItemOfflineDownloadLayout with the owning fragment, while the fragment, data holder and click
 * controller are handed to AbstractAdapterItem.
 */
package com.linecorp.linemusic.android.contents.download;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.download.ItemOfflineDownloadLayout;
import com.linecorp.linemusic.android.model.track.Track;

public class DownloaderAdapterItem extends AbstractAdapterItem<Track>
{
    /**
     * Constructor
     * @param fragment fragment
     * @param dataHolder data holder
     * @param clickController adapter item click controller
     */
    public DownloaderAdapterItem(Fragment fragment, AdapterDataHolder<Track> dataHolder, BasicClickEventController<Track> clickController)
    {
        super(fragment, dataHolder, clickController);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<Track> onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return ItemOfflineDownloadLayout.newInstance(mFragment, parent);
    }

    /**
     * Only one view type exists, which matches onCreateViewHolder ignoring viewType.
     */
    @Override
    public int getItemViewTypeCount()
    {
        return 1;
    }
}
