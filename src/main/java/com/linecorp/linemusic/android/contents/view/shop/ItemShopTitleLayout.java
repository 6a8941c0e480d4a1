/*
 * Shows a shop title header with a title, a subtitle drawn over a shadowed background span, and a
 * description. The constructor builds one ShadowBackgroundSpan per holder, using dp margins
 * converted to pixels, and every bind reuses it on the new subtitle. Data that is not a ShopTitle
 * is ignored, leaving the previous text in place.
 */
package com.linecorp.linemusic.android.contents.view.shop;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.ticket.ShadowBackgroundSpan;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.ShopTitle;
import com.linecorp.linemusic.android.util.DisplayUtils;

public class ItemShopTitleLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

    private TextView mTitleText, mSubTitleText, mDescriptionText;
    private ShadowBackgroundSpan mShadowBackgroundSpan;

    /**
     * Margins are in dp and pass through DisplayUtils.dpToPx before reaching the span: 5 dp
     * horizontally and 10 dp vertically.
     */
    private static int SHADOW_HORIZONTAL_MARGIN = 5;
    private static int SHADOW_VERTICAL_MARGIN = 10;

    /**
     * Inflates with the fragment's context rather than the parent's, and with attachToRoot set to
     * false so the RecyclerView attaches the row itself.
     */
    public static ItemShopTitleLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_shop_title_layout, parent, false);

        return new ItemShopTitleLayout<>(itemView);
    }

    private ItemShopTitleLayout(View itemView) {
        super(itemView);

        mTitleText = (TextView) itemView.findViewById(R.id.shop_title_text);
        mSubTitleText = (TextView) itemView.findViewById(R.id.shop_sub_title_text);
        mDescriptionText = (TextView) itemView.findViewById(R.id.shop_title_description_text);

        // The colors come first, then the vertical margin, then the horizontal margin, matching
        // the constructor's argument order.
        mShadowBackgroundSpan = new ShadowBackgroundSpan(ResourceHelper.getColor(R.color.v3_color69),
                ResourceHelper.getColor(R.color.v3_color63), DisplayUtils.dpToPx(SHADOW_VERTICAL_MARGIN), DisplayUtils.dpToPx(SHADOW_HORIZONTAL_MARGIN));
    }

    @Override
    public void onBindView(@Nullable T data, int position, int relativePosition) {

        // Any other model returns early, so the views keep whatever text they had before.
        if (!(data instanceof ShopTitle)) {
            return;
        }
        ShopTitle title = (ShopTitle) data;
        mTitleText.setText(title.title);

        // The span covers the whole subtitle, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE means
        // text inserted at either edge is not included in it.
        SpannableString ss = new SpannableString(title.subTitle);
        ss.setSpan(mShadowBackgroundSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // BufferType.SPANNABLE keeps the text as a Spannable in the TextView, so the background
        // span stays attached.
        mSubTitleText.setText(ss, TextView.BufferType.SPANNABLE);
        mDescriptionText.setText(title.description);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[0];
    }

    @Override
    public void onViewRecycled() {

    }
}
