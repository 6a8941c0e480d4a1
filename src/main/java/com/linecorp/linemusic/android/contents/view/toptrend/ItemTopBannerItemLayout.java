/*
 * Wraps a TopBannerLayout built in code as a list holder whose model type is Null, so binding and
 * recycling do nothing and the banner handles its own content. Its click targets are whatever the
 * banner reports.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.Null;

public class ItemTopBannerItemLayout extends RecyclerViewEx.ViewHolderEx<Null> {
	private TopBannerLayout mTopBannerLayout;

	public static ItemTopBannerItemLayout newInstance(Context context, TopBannerLayout.Type type) {
		// The banner is created and typed here rather than inflated, so no parent is needed.
		TopBannerLayout topBannerLayout = new TopBannerLayout(context);
		topBannerLayout.setType(type);

		return new ItemTopBannerItemLayout(topBannerLayout);
	}

	public ItemTopBannerItemLayout(TopBannerLayout view) {
		super(view, null);

		mTopBannerLayout = view;
	}

	@Override
	public void onBindView(@Nullable Null model, int position, int itemPosition) {

	}

	@Override
	public void onViewRecycled() {

	}

	@Nullable
	@Override
	public View[] getClickableViews() {
		return mTopBannerLayout.getClickableViews();
	}
}
