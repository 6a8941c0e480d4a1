/*
 * Row holder for a premium page banner that copies a BannerInfo's title and description into two
 * text views. The whole row is its click target. Nothing is loaded asynchronously, so recycling
 * does nothing and the next bind simply overwrites the text.
 */
package com.linecorp.linemusic.android.contents.view.premium;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.model.premium.BannerInfo;

public class ItemPremiumPageBannerLayout extends RecyclerViewEx.ViewHolderEx<BannerInfo> {

	public static ItemPremiumPageBannerLayout newInstance(ViewGroup parent) {
		// The parent's context is used for inflation, and attachToRoot is false because
		// RecyclerView attaches rows itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_item_premium_page_banner_layout, parent, false);
		return new ItemPremiumPageBannerLayout(view);
	}

	private final TextViewEx mTitleText;
	private final TextViewEx mDescriptionText;

	public ItemPremiumPageBannerLayout(@NonNull View itemView) {
		super(itemView);

		mTitleText = (TextViewEx) itemView.findViewById(R.id.title_text);
		mDescriptionText = (TextViewEx) itemView.findViewById(R.id.description_text);
	}

	@Override
	public void onBindView(@Nullable BannerInfo data, int position, int extra) {
		mTitleText.setText(data.title);
		mDescriptionText.setText(data.description);
	}

	@Override
	public void onViewRecycled() {

	}

	/**
	 * The root item view is the single click target, not the title or description text.
	 */
	@Nullable
	@Override
	public View[] getClickableViews() {
		return new View[]{getItemView()};
	}

}
