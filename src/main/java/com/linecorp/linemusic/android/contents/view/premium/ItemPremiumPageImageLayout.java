/*
 * A list row for a premium plan that shows an image, a title, a description and three buttons.
 * newInstance inflates the row layout and the constructor looks up each child view once, keeping
 * it for reuse across binds. onBindView fills the row from a PlanInfo, and getClickableViews
 * exposes the three buttons for click handling.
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
import com.linecorp.linemusic.android.model.premium.PlanInfo;

public class ItemPremiumPageImageLayout extends RecyclerViewEx.ViewHolderEx<PlanInfo> {

    private final Fragment mFragment;
    private ImageView mImageView;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mPurchaseButton;
    private TextView mStudentPurchasedButton;
    private TextView mShopOtherProductButton;

    public static ItemPremiumPageImageLayout newInstance(Fragment fragment, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only for its layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.v3_item_premium_page_image_layout,
                                           parent, false);
        return new ItemPremiumPageImageLayout(fragment, view);
    }

    public ItemPremiumPageImageLayout(Fragment fragment, View itemView) {
        // The fragment is kept for image loading in onBindView.
        super(itemView, null);
        mFragment = fragment;
        mImageView = (ImageView) itemView.findViewById(R.id.premium_image);
        mTitle = (TextView) itemView.findViewById(R.id.premium_title_text);
        mSubTitle = (TextView) itemView.findViewById(R.id.premium_sub_title_text);
        mPurchaseButton = (TextView) itemView.findViewById(R.id.premium_purchase_btn);
        mStudentPurchasedButton = (TextView) itemView.findViewById(R.id.premium_student_purchase_btn);
        mShopOtherProductButton = (TextView) itemView.findViewById(R.id.premium_shop_other_product);
    }

    @Override
    public void onBindView(@Nullable final PlanInfo linkName, int pos, int viewType) {
        boolean studentConfirm = linkName.studentConfirm;
        // When studentConfirm is true, the purchase button is removed from the layout with GONE;
        // otherwise it is shown.
        mPurchaseButton.setVisibility(studentConfirm ? View.GONE : View.VISIBLE);

        Image image = linkName.image;
        final ImageUrlBuilder.Type uriType = ImageUrlBuilder.Type.SQUARE;
        // The plan image is requested as a square URL and loaded through the album image path into
        // mImageView.
        ImageHelper.loadImage(mFragment, mImageView, ImageParam.Type.ALBUM, image, uriType);

        mTitle.setText(linkName.title);
        mSubTitle.setText(linkName.description);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // A new array is built on each call, holding the three buttons in a fixed order.
        return new View[]{mPurchaseButton, mStudentPurchasedButton, mShopOtherProductButton};
    }

    @Override
    public void onViewRecycled() {

    }
}
