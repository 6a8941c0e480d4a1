/*
 * Adapter item that produces ticket cells for a BaseModel list, using a single view type whose
 * holder comes from ItemTicketItemLayout.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.mymusic.ItemTicketItemLayout;
import com.linecorp.linemusic.android.model.BaseModel;

public class MyMusicTicketAdapterItem extends AbstractAdapterItem<BaseModel>
{
	public MyMusicTicketAdapterItem(@NonNull Fragment fragment, @NonNull AbstractAdapterItem.AdapterDataHolder<BaseModel> adapterDataHolder, BasicClickEventController<BaseModel> eventController)
	{
		super(fragment, adapterDataHolder, eventController);
	}

	@Override
	public int getItemViewTypeCount()
	{
		// Only one view type exists, so onCreateViewHolder ignores its viewType argument.
		return 1;
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<BaseModel> onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The layout is cast to a raw ViewHolderEx so it can be returned as
		// ViewHolderEx<BaseModel>; the cast is unchecked.
		return (RecyclerViewEx.ViewHolderEx) ItemTicketItemLayout.newInstance(mFragment, parent);
	}

}
