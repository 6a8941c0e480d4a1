/*
 * Row holder for one premium benefit that shows an image and two lines of text from a
 * BenefitDetail. The fragment given at creation is kept and passed to every image load. The
 * item-count callback goes straight to the superclass. The row offers no clickable views, so it
 * only displays data.
 */
package com.linecorp.linemusic.android.contents.view.premium;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.premium.BenefitDetail;

public class ItemPremiumPageBenefitLayout extends RecyclerViewEx.ViewHolderEx<BenefitDetail> {

	public static ItemPremiumPageBenefitLayout newInstance(Fragment fragment, ViewGroup parent, OnItemCountCallback onItemCountCallback) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_item_premium_page_benefit_layout, parent, false);
		return new ItemPremiumPageBenefitLayout(fragment, view, onItemCountCallback);
	}

	/**
	 * Kept for ImageHelper.loadImage, which takes the fragment together with the target view.
	 */
	private Fragment mFragment;
	private ImageView mImageView;
	private TextView mTitleText;
	private TextView mSubTitleText;

	public ItemPremiumPageBenefitLayout(Fragment fragment, View itemView, OnItemCountCallback onItemCountCallback) {
		super(itemView, onItemCountCallback);

		mFragment = fragment;

		mImageView = (ImageView) itemView.findViewById(R.id.benefit_image);
		mTitleText = (TextView) itemView.findViewById(R.id.benefit_title);
		mSubTitleText = (TextView) itemView.findViewById(R.id.benefit_sub_title);
	}

	@Override
	public void onBindView(@Nullable BenefitDetail data, int position, int extra) {
		Image image = data.image;
		// Requests the SQUARE URL type for the benefit image with ImageParam.Type.NONE.
		ImageHelper.loadImage(mFragment, mImageView, ImageParam.Type.NONE, image, ImageUrlBuilder.Type.SQUARE);

		mTitleText.setText(data.title);
		// The subtitle view shows the model's description field.
		mSubTitleText.setText(data.description);
	}

	@Override
	public void onViewRecycled() {

	}

	/**
	 * Returning null rather than an array means no view of this row is offered as a click target.
	 */
	@Nullable
	@Override
	public View[] getClickableViews() {
		return null;
	}

}
