/*
 * Binds a taste summary to a recycler row: the user name, a formatted update date, and up to four
 * genres spread over one inner percentage view and three outer ones. The holder remembers whether
 * it has been bound before and passes that to every percentage view. The genre count decides how
 * many slots show. The outer row and each slot are hidden or shown again on every bind, because
 * one holder is reused for items with different counts.
 */
package com.linecorp.linemusic.android.contents.view.mytaste;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.common.PercentageAnimationView;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.mytaste.MyTaste;
import com.linecorp.linemusic.android.model.mytaste.MyTasteGenre;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;

public class ItemMyTasteSummaryLayout extends RecyclerViewEx.ViewHolderEx<MyTaste> {
    // Members
    private TextView mUserNameText;
    private TextView mLastPlayedText;

    private PercentageAnimationView mInnerPercentageView;

    private View mOuterPercentageLayout;
    private PercentageAnimationView mLeftOuterPercentageView;
    private PercentageAnimationView mMiddleOuterPercentageView;
    private PercentageAnimationView mRightOuterPercentageView;

    /**
     * False until the first onBindView on this holder and true after that; nothing resets it, not
     * even onViewRecycled.
     */
    private boolean mIsViewBound = false;

    public static ItemMyTasteSummaryLayout newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v3_item_my_taste_summary_layout, parent, false);
        return new ItemMyTasteSummaryLayout(itemView);
    }

    public ItemMyTasteSummaryLayout(View itemView) {
        super(itemView, null);

        mUserNameText = itemView.findViewById(R.id.user_name_text);
        mLastPlayedText = itemView.findViewById(R.id.last_played_text);

        mInnerPercentageView = itemView.findViewById(R.id.inner_percentage_view);
        mOuterPercentageLayout = itemView.findViewById(R.id.outer_percentage_layout);
        mLeftOuterPercentageView = itemView.findViewById(R.id.left_outer_percentage_view);
        mMiddleOuterPercentageView = itemView.findViewById(R.id.middle_outer_percentage_view);
        mRightOuterPercentageView = itemView.findViewById(R.id.right_outer_percentage_view);

        if (itemView instanceof ItemBehavior) {
            ((ItemBehavior) itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com01_02));
        }
        // Forces the row to the current display width whatever the parent's width is, and leaves
        // the height to the content.
        ViewUtils.setWidth(itemView, DisplayUtils.getCurrentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindView(@Nullable MyTaste item, int position, int itemPosition) {
        // Read before it is set, so each percentage view gets true only on this holder's first
        // bind and false on every later bind, including rebinds to other items.
        boolean isViewBoundForLast = mIsViewBound;
        mIsViewBound = true;

        // With null or empty genres nothing is written, so the views keep the name, date and
        // percentages of whatever item this holder showed before.
        if (item.genres != null && item.genres.size() > 0) {
            List<MyTasteGenre> list = item.genres.itemList;

            // Display summary information
            mUserNameText.setText(item.userName);
            String updatedDate = MessageUtils.format(ResourceHelper.getString(R.string.mytaste_genre_sub), item.getUpdatedDate());
            mLastPlayedText.setText(updatedDate);

            // Apply to internal top view
            final MyTasteGenre firstData = list.get(0);
            // The ratio is scaled to a percentage and truncated, not rounded: a ratio of 0.456
            // gives 45.
            mInnerPercentageView.setPercentage((int) (firstData.ratio * 100), !isViewBoundForLast);
            mInnerPercentageView.setTitle(firstData.name);
            mInnerPercentageView.setSubTitle(firstData.getPlayCount());

            int size = item.genres.size();
            // A single genre uses only the inner view, which takes the extra bottom margin in
            // place of the hidden outer row. With two or more genres the margin goes back to 0,
            // which a reused holder needs after it has shown a single genre.
            if (size < 2) {
                // Move bottom space
                int padding = ResourceHelper.getDimen(R.dimen.v3_my_taste_percentage_view_bottom_margin);
                ViewUtils.setBottomMargin(mInnerPercentageView, padding);

                mOuterPercentageLayout.setVisibility(View.GONE);
                return;
            } else {
                ViewUtils.setBottomMargin(mInnerPercentageView, 0);
                mOuterPercentageLayout.setVisibility(View.VISIBLE);
            }

            // Apply to left outer view
            final MyTasteGenre secondData = list.get(1);

            // The outer views get an extra argument of 500 that the inner view does not, and all
            // three outer views use the same value.
            mLeftOuterPercentageView.setPercentage((int) (secondData.ratio * 100), !isViewBoundForLast, 500);
            mLeftOuterPercentageView.setTitle(secondData.name);
            mLeftOuterPercentageView.setSubTitle(secondData.getPlayCount());

            // Early returns hide the unused slots. Each used slot is set back to VISIBLE, so a
            // holder that hid it shows it again when later bound to more genres.
            if (size < 3) {
                mMiddleOuterPercentageView.setVisibility(View.GONE);
                mRightOuterPercentageView.setVisibility(View.GONE);
                return;
            }

            mMiddleOuterPercentageView.setVisibility(View.VISIBLE);
            final MyTasteGenre thirdData = list.get(2);
            mMiddleOuterPercentageView.setPercentage((int) (thirdData.ratio * 100), !isViewBoundForLast, 500);
            mMiddleOuterPercentageView.setTitle(thirdData.name);
            mMiddleOuterPercentageView.setSubTitle(thirdData.getPlayCount());

            if (size < 4) {
                mRightOuterPercentageView.setVisibility(View.GONE);
                return;
            }

            // With four or more genres every slot is filled, and any genre after the fourth is not
            // shown.
            mRightOuterPercentageView.setVisibility(View.VISIBLE);
            final MyTasteGenre fourethData = list.get(3);
            mRightOuterPercentageView.setPercentage((int) (fourethData.ratio * 100), !isViewBoundForLast, 500);
            mRightOuterPercentageView.setTitle(fourethData.name);
            mRightOuterPercentageView.setSubTitle(fourethData.getPlayCount());
        }
    }

    /**
     * Nothing is released here, so a later bind only replaces what it writes.
     */
    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return null;
    }
}
