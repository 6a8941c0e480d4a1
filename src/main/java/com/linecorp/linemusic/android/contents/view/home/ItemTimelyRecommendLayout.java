/*
 * Holds a home-screen section that lays a full-width background image behind a nested horizontal
 * RecyclerView, with a separator row carrying a label and an optional more button. The caller
 * supplies the inner adapter and layout manager, and the constructor attaches both once.
 * onBindView reads the section's settings from the Playlist's tag, loads or releases the
 * background, fills the separator and then tells the adapter to redraw. A null item instead clears
 * the background and label through onViewRecycled.
 */
package com.linecorp.linemusic.android.contents.view.home;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemTimelyRecommendLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    private final Fragment mFragment;

    private final ImageViewEx mBackgroundImage;

    private final View mSeparatorLayout;

    private final TextView mSeparatorLabel;

    private final ImageView mSeparatorButton;

    /**
     * Kept only to call notifyDataSetChanged on bind; the items it shows are given to it outside
     * this class.
     */
    private final AbstractRecyclerViewHorizontalAdapter<Playlist> mRecyclerViewAdapter;

    public static ItemTimelyRecommendLayout newInstance(Fragment fragment, ViewGroup root,
                                                        AbstractRecyclerViewHorizontalAdapter<Playlist> adapter,
                                                        RecyclerView.LayoutManager layoutManager) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

        View itemView = inflater.inflate(R.layout.v3_item_home_timelyrecommend_layout, root, false);

        return new ItemTimelyRecommendLayout(itemView, fragment, adapter, layoutManager);
    }

    public ItemTimelyRecommendLayout(View itemView,
                                     Fragment fragment,
                                     AbstractRecyclerViewHorizontalAdapter<Playlist> adapter,
                                     RecyclerView.LayoutManager layoutManager) {
        super(itemView);

        mFragment = fragment;

        int swidth = DisplayUtils.getCurrentWidth() ;
        // The height is a fixed dimension while the width follows the current display width, so
        // the background's proportions vary with the device.
        int sheight = ResourceHelper.getDimen(R.dimen.v3_home_horizontal_timely_height);

        // Background spans the full screen width
        mBackgroundImage = (ImageViewEx)itemView.findViewById(R.id.background_image);
        ViewUtils.setSize(mBackgroundImage ,swidth , sheight);


        mSeparatorLayout = itemView.findViewById(R.id.separate_layout);
        mSeparatorLabel = (TextView) itemView.findViewById(R.id.label_text);
        mSeparatorButton = (ImageView) itemView.findViewById(R.id.function_btn);

        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.horizontal_recycler_view);
        // Adapter and layout manager are set once here rather than on bind, so one inner list
        // serves every item this holder is bound to.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        mRecyclerViewAdapter = adapter;
    }

    @Override
    public void onBindView(@Nullable Playlist responseItem, int position, int realSize) {
        if (responseItem == null) {
            onViewRecycled();
        } else {

            // The tag must be null or a SeparateTagModel, and its object null or a
            // TopTrendItem.Extension; any other type makes these casts throw ClassCastException.
            SeparateTagModel separateTagModel = (SeparateTagModel) responseItem.tag;
            TopTrendItem.Extension extension = (separateTagModel == null) ? null : (TopTrendItem.Extension) separateTagModel.object;

            int imageMaxSize =ViewUtils.getLayoutParamsWidth(mBackgroundImage);

            // A missing tag, extension or backgroundImage yields a null URL, which falls into the
            // release branch below.
            String bgimage = (extension == null || extension.backgroundImage == null ) ? null : extension.backgroundImage.getObsUrlTopBanner(imageMaxSize);

            if (TextUtils.isEmpty(bgimage)) {
                ImageHelper.release(mBackgroundImage);
            } else {
                ImageHelper.loadImage(mFragment, mBackgroundImage, bgimage);
            }

            // Without a tag the label is cleared and the more button hidden; with one, the button
            // shows only when enableMore is true.
            if (separateTagModel == null) {
                mSeparatorLabel.setText(null);
                mSeparatorButton.setVisibility(View.GONE);
            } else {
                mSeparatorLabel.setText(separateTagModel.label);
                int buttonVisibility = (separateTagModel.enableMore) ? View.VISIBLE : View.GONE;
                mSeparatorButton.setVisibility(buttonVisibility);
            }

            // Called on every non-null bind, so the inner list redraws whatever data the adapter
            // currently holds.
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewRecycled() {
        // Button visibility is left as is here; the next onBindView sets it again.
        ImageHelper.release(mBackgroundImage);
        mSeparatorLabel.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Only the separator row is offered as clickable, not the background or the inner list.
        return new View[] {
                mSeparatorLayout
        };
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }
}
