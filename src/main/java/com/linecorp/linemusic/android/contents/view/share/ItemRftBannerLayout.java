/*
 * A RecyclerView row holder for a banner whose description and button text depend on the item's
 * RFT state. It has no images or listeners to release, declares the whole row clickable, and
 * offers no drag or swipe handle.
 */
package com.linecorp.linemusic.android.contents.view.share;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.share.LineShareTabRftItem;

public class ItemRftBannerLayout extends RecyclerViewEx.ViewHolderEx<LineShareTabRftItem> {
    private TextView mBannerDescription;
    private TextView mBannerBuyText;

    /**
     * Inflates the banner layout without attaching it. The fragment is used only to get the
     * inflater's context.
     */
    @SuppressLint("ViewConstructor")
    public static ItemRftBannerLayout newInstance(Fragment fragment, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        View view = inflater.inflate(R.layout.v3_item_chat_bgm_rft_banner_layout, parent, false);
        return new ItemRftBannerLayout(view);
    }

    /**
     * Private, so holders are made only through newInstance.
     */
    private ItemRftBannerLayout(View view) {
        super(view,null);
        mBannerDescription = (TextView) view.findViewById(R.id.chat_bgm_banner_rft_description);
        mBannerBuyText = (TextView) view.findViewById(R.id.chat_bgm_banner_rft_btn);
    }

    /**
     * Both texts follow the same flag. When it is true, the rftinfo and rftrequest strings are
     * shown, and when it is false, banner_norft_text and banner_norft_buy are shown.
     */
    @Override
    public void onBindView(@NonNull LineShareTabRftItem data, int position, int itemPosition) {
        mBannerDescription.setText(data.getRFTState() ? R.string.rftinfo_text : R.string.banner_norft_text);
        mBannerBuyText.setText(data.getRFTState() ? R.string.rftrequest_text : R.string.banner_norft_buy);
    }

    /**
     * Nothing to release, since each bind replaces both texts.
     */
    @Override
    public void onViewRecycled() {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{
                getItemView()
        };
    }

    /**
     * Returning null means the row has no drag handle.
     */
    @Override
    public View getDragView() {
        return null;
    }

    /**
     * Returning null means the row cannot be swiped.
     */
    @Override
    public View getSwipeView() {
        return null;
    }
}
