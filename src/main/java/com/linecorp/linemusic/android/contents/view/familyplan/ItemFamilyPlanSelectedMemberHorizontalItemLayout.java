/*
 * Lays out one cell of a horizontal strip of family plan members. The cell's width and side
 * margins depend on its position and on whether the member is selected. Selected members get a
 * wider cell with a visible close button, no overlay and an empty state label. Other members show
 * a circle overlay and the "invited" text. The item count used for positioning comes from
 * getItemCount, which works through the OnItemCountCallback handed to the base class.
 */
package com.linecorp.linemusic.android.contents.view.familyplan;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanMember;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemFamilyPlanSelectedMemberHorizontalItemLayout extends RecyclerViewEx.ViewHolderEx<FamilyPlanMember> {

    /**
     * These four dimensions are read from resources once, when each holder is constructed.
     */
    private final int mWidth = ResourceHelper.getDimen(R.dimen.v3_family_plan_selected_member_layout_width);
    private final int mWidthWithCloseBtn = ResourceHelper.getDimen(R.dimen.v3_family_plan_selected_member_layout_width_with_close_btn);
    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_family_plan_selected_member_side_margin);
    private final int mMidMargin = ResourceHelper.getDimen(R.dimen.v3_family_plan_selected_member_mid_margin);

    private final Fragment mFragment;

    private final ImageViewEx mThumbnailImage;
    private final TextView mStateText;
    private final ImageView mCloseBtn;

    private final TextView mName;

    /**
     * onItemCountCallback goes to the base class; setDecorate depends on it through getItemCount.
     */
    public ItemFamilyPlanSelectedMemberHorizontalItemLayout(View view, Fragment fragment, OnItemCountCallback onItemCountCallback) {
        super(view, onItemCountCallback);

        mFragment = fragment;

        mThumbnailImage = (ImageViewEx)view.findViewById(R.id.thumbnail_image);
        mStateText = (TextView)view.findViewById(R.id.state_text);
        mCloseBtn = (ImageView)view.findViewById(R.id.close_btn);

        mName = (TextView)view.findViewById(R.id.name_text);
    }

    public static ItemFamilyPlanSelectedMemberHorizontalItemLayout newInstance(Fragment fragment, ViewGroup parent, OnItemCountCallback onItemCountCallback) {
        final View view = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_family_plan_selected_member_horizontal_item_layout, parent, false);
        return new ItemFamilyPlanSelectedMemberHorizontalItemLayout(view, fragment, onItemCountCallback);
    }

    @Override
    public void onBindView(@Nullable FamilyPlanMember model, int adapterPosition, int changeToken) {
        final boolean selected = model.isSelected();
        // The width and margins are set before the image load, from the same selection flag used
        // below.
        setDecorate(adapterPosition, selected);

        // Circle mode is restored on each bind because setDefaultImage turns it off.
        mThumbnailImage.setCircleImageEnabled(true);
        if(model.image != null) {
            final int dimensionPixelSize = ViewUtils.getLayoutParamsWidth(mThumbnailImage);
            final String obsUrl = model.image.getObsUrl(dimensionPixelSize);
            if(!TextUtils.isEmpty(obsUrl)) {
                // Only onFail acts; it swaps in the default icon.
                ImageHelper.loadImage(mFragment, mThumbnailImage, obsUrl, new OnProduce<Drawable>() {
                    @Override
                    public void onFail(@NonNull Throwable exception) {
                        setDefaultImage();
                    }

                    @Override
                    public void onFinally() {
                    }

                    @Override
                    public void onSuccess(@Nullable Drawable drawable) {
                    }

                    @Override
                    public void onTry() {
                    }
                });
            } else {
                setDefaultImage();
            }
        } else {
            setDefaultImage();
        }

        // Selected members pass 0 instead of the overlay resource. Other members get the circle
        // overlay.
        mThumbnailImage.setOverlappedSrc(selected ? 0 : R.drawable.v3_family_plan_circle_overlap);

        // Selected members show an empty state label and the close button. Other members show the
        // invited text and no close button.
        mStateText.setText(selected ? "" : ResourceHelper.getString(R.string.friends_invited));
        mCloseBtn.setVisibility(selected ? View.VISIBLE : View.GONE);

        mName.setText(model.name);
    }

    private void setDefaultImage() {
        mThumbnailImage.setCircleImageEnabled(false);
        mThumbnailImage.setImageResource(R.drawable.icon82circle);
    }

    /**
     * Keeps the total space per cell the same whether or not it is selected, by taking the extra
     * close-button width out of the right margin. Example with mWidth 60, mWidthWithCloseBtn 80
     * and mMidMargin 8: a selected middle cell is 80 wide with margins 8 and -12, which adds up to
     * 76. That equals an unselected cell's 60 + 8 + 8.
     */
    private void setDecorate(int adapterPosition, boolean selected) {
        final int itemCount = getItemCount();
        // With no count from the callback, or a count of zero, the current width and margins are
        // left as they are.
        if(itemCount <= 0) {
            return;
        }

        final View itemView = getItemView();
        int diffWidth = 0;

        if(selected) {
            ViewUtils.setItemWidth(itemView, mWidthWithCloseBtn);
            diffWidth = mWidthWithCloseBtn - mWidth;
        } else {
            ViewUtils.setItemWidth(itemView, mWidth);
        }
        // The first cell gets the side margin on its left and the last cell gets it on its right.
        // A single cell is both first and last, but only the first-cell branch runs, so its right
        // margin is based on mMidMargin.
        if(adapterPosition == 0) {
            ViewUtils.setLeftRightMargin(itemView, mSideMargin, mMidMargin - diffWidth);
        } else if(adapterPosition == itemCount - 1) {
            ViewUtils.setLeftRightMargin(itemView, mMidMargin, mSideMargin - diffWidth);
        } else {
            ViewUtils.setLeftRightMargin(itemView, mMidMargin, mMidMargin - diffWidth);
        }
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        // Clicks on the whole cell and on the close button are reported separately.
        return new View[] {
                getItemView(),
                mCloseBtn
        };
    }

    /**
     * Nothing is reset here, because each bind sets the width, margins, image, texts and
     * close-button visibility again.
     */
    @Override
    public void onViewRecycled() {
    }
}
