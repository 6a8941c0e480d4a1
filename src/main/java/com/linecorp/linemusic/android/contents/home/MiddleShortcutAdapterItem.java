/*
 * Adds a single fixed shortcut row to the home list. A one-element list holding a Null item makes
 * the row appear exactly once without needing any response data. The click controller is kept in
 * this class rather than given to the superclass, which receives null, and the
 * getBasicClickEventController override returns the kept controller.
 */
package com.linecorp.linemusic.android.contents.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemMiddleShortcutLayout;
import com.linecorp.linemusic.android.model.Null;

import java.util.Collections;
import java.util.List;

public class MiddleShortcutAdapterItem extends AbstractAdapterItem<Null> {

	public static MiddleShortcutAdapterItem newInstance(@NonNull final Fragment _Fragment, @NonNull final BasicClickEventController<Null> _Controller) {
		return new MiddleShortcutAdapterItem(_Fragment, _Controller);
	}

	public MiddleShortcutAdapterItem(Fragment _Fragment, BasicClickEventController<Null> _Controller) {
		super(_Fragment, new SimpleAdapterDataHolder<Null>() {
			// The list is created once per holder, so getDataList returns the same one-item list
			// on every call. Collections.singletonList also makes that list immutable.
			final List<Null> dataList = Collections.singletonList(new Null());

			@Override
			public List<Null> getDataList() {
				return dataList;
			}

		}, null);

		controller = _Controller;
	}

	@Override
	public int getItemViewTypeCount() {
		return 1;
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<Null> onCreateViewHolder(ViewGroup _ViewGroup, int _ViewType) {
		// The view holder is built from mContext rather than the fragment. It ignores _ViewType
		// because getItemViewTypeCount reports only one type.
		return ItemMiddleShortcutLayout.newInstance(mContext, _ViewGroup);
	}

	@Nullable
	@Override
	public BasicClickEventController<Null> getBasicClickEventController() {
		return controller;
	}

	private final BasicClickEventController<Null> controller;
}
