/*
 * Binds an Album into one cell of a two-column cover-art grid, as a RecyclerView holder. The Type
 * given at construction is fixed for the holder's lifetime and sets three things: whether a rank
 * badge is inflated from a view stub, whether the description text shows, and which purchase badge
 * style is used. Each bind sets either the rank badge or a left padding spacer, colours the
 * borders by column, shows the check mark by view mode and selection, and then fills title,
 * artists, cover image and description. Recycling releases the image load and clears the texts, so
 * a reused holder shows nothing from its last item.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.helper.ViewHelper.PurchaseInfoType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemAlbumCoverArtLayout extends RecyclerViewEx.ViewHolderEx<Album> {
    /**
     * Per-variant display flags: each constant fixes rank visibility, description visibility and
     * the purchase badge style that bindAlbum uses.
     */
    public enum Type {
        NORMAL(false, false, PurchaseInfoType.SECOND_DEPTH_ITEM),
        NORMAL_OFFLINE(false, false, PurchaseInfoType.SECOND_DEPTH_ITEM),
        RANK(true, false, PurchaseInfoType.SECOND_DEPTH_ITEM),
        PURCHASE_HISTORY(false, false, PurchaseInfoType.DISABLED_ITEM),
        MISSION_STAMP(false, true, PurchaseInfoType.DISABLED_ITEM);

        final boolean rankVisible;
        final boolean descriptionVisible;
        final PurchaseInfoType purchaseInfoType;

        Type(boolean rankVisible, boolean descriptionVisible, @NonNull PurchaseInfoType purchaseInfoType) {
            this.rankVisible = rankVisible;
            this.descriptionVisible = descriptionVisible;
            this.purchaseInfoType = purchaseInfoType;
        }
    }

    /**
     * Used twice: to pick which border sides to draw from the position, and to request a cover
     * image one column wide.
     */
    private static final int COLUMN = 2;

    private final @NonNull Fragment mFragment;
    private final @NonNull Type mType;
    /**
     * Read once per holder; this one colour is used for every border edge set in onBindView and
     * for the content group's top border.
     */
    private final @ColorInt int mBorderColor = ResourceHelper.getColor(R.color.v3_com01_05);

    private final @NonNull ImageViewEx mImage;
    private final @NonNull TextView mTitle;
    private final @NonNull TextView mArtist;
    /**
     * The two rank views are non-null only when the Type has rankVisible; updateRankInfo and
     * onViewRecycled check them for null.
     */
    private final @Nullable TextView mRankText;
    private final @Nullable ImageView mRankIconImg;
    private final ItemBehavior mItemBehavior;
    private final View mLeftPaddingSpace;
    private final TextView mPurchaseInfo;

    private final @Nullable TextView mDescriptionView;

    private final ImageView mCheckBtn;

    public static ItemAlbumCoverArtLayout newInstance(@NonNull Fragment fragment, @NonNull ViewGroup parent, @NonNull Type type) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_album_coverart_layout, parent, false);
        return new ItemAlbumCoverArtLayout(fragment, view, type);
    }

    public ItemAlbumCoverArtLayout(@NonNull Fragment fragment, @NonNull View itemView, @NonNull Type type) {
        super(itemView, null);

        mFragment = fragment;
        // The layout root and the content group must both implement ItemBehavior, or these casts
        // throw ClassCastException.
        mItemBehavior = (ItemBehavior) itemView;
        ((ItemBehavior) itemView.findViewById(R.id.content_viewgroup)).setTopBorderColor(mBorderColor);

        mImage = (ImageViewEx) itemView.findViewById(R.id.cover_image);
        mTitle = (TextView) itemView.findViewById(R.id.title_text);
        mArtist = (TextView) itemView.findViewById(R.id.artist_text);
        mDescriptionView = (TextView) itemView.findViewById(R.id.description_text);
        mCheckBtn = (ImageView)itemView.findViewById(R.id.check_btn);
        mLeftPaddingSpace = itemView.findViewById(R.id.left_padding_space);
        mPurchaseInfo = (TextView) itemView.findViewById(R.id.purchase_info);

        mType = type;

        // Rank views live in a view stub that is inflated only for rank-visible types; every other
        // type leaves the stub unexpanded and both rank fields null.
        if (mType.rankVisible) {
            View rankView = ViewUtils.inflateViewStub(itemView, R.id.rank_layout, R.id.viewstub_rank_layout);
            mRankText = (TextView) rankView.findViewById(R.id.rank_text);
            mRankIconImg = (ImageView) rankView.findViewById(R.id.rank_img);
        } else {
            mRankText = null;
            mRankIconImg = null;
        }

        // Only the visibility depends on the type; bindAlbum still sets the description text on
        // every bind.
        if (mType.descriptionVisible) {
            mDescriptionView.setVisibility(View.VISIBLE);
        } else {
            mDescriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindView(@Nullable Album data, int position, int itemPosition) {
        // A null item leaves the views as they were last bound, or as onViewRecycled cleared them.
        if (data == null) {
            return;
        }

        // Rank comes from the adapter position, so the holder at position 0 shows rank 1.
        updateRankInfo(data, position);

        // Items in the first column draw the full border, the others only the bottom one.
        if (position % COLUMN == 0) {
            mItemBehavior.setLeftBorderColor(mBorderColor);
            mItemBehavior.setTopBorderColor(mBorderColor);
            mItemBehavior.setRightBorderColor(mBorderColor);
            mItemBehavior.setBottomBorderColor(mBorderColor);
        } else {
            mItemBehavior.setLeftBorderColor(Color.TRANSPARENT);
            mItemBehavior.setTopBorderColor(Color.TRANSPARENT);
            mItemBehavior.setRightBorderColor(Color.TRANSPARENT);
            mItemBehavior.setBottomBorderColor(mBorderColor);
        }

        // Outside DISPLAY mode only selected albums show the check mark; unselected ones hide it
        // completely instead of showing an empty box.
        if(getViewMode() == ViewMode.DISPLAY){
            mCheckBtn.setVisibility(View.GONE);
        }else{
            if(data.isSelected()){
                mCheckBtn.setVisibility(View.VISIBLE);
                mCheckBtn.setSelected(true);
            }else{
                mCheckBtn.setVisibility(View.GONE);
                mCheckBtn.setSelected(false);
            }
        }

        bindAlbum(data);
        changeItemStatus(true);
    }

    private void bindAlbum(Album album) {
        mTitle.setText(album.title);
        switch (mType) {
            case PURCHASE_HISTORY:
            case NORMAL:
            case NORMAL_OFFLINE:
            case RANK:
                // decoratePurchaseInfoBadge returns whether a badge is shown; with a badge the
                // title is limited to one line, without one it may wrap to two.
                if (ViewHelper.decoratePurchaseInfoBadge(mType.purchaseInfoType, album, mPurchaseInfo)) {
                    mTitle.setMaxLines(1);
                } else {
                    mTitle.setMaxLines(2);
                }
                break;
            case MISSION_STAMP:
                mTitle.setMaxLines(1);
                break;  
        }

        mArtist.setText(ModelHelper.getAllArtistName(album.artistList));

        Image image;

        // Offline items get their image from ImageHelper.getImage instead of the album's own image
        // field.
        if (mType == Type.NORMAL_OFFLINE) {
            image = ImageHelper.getImage(album);
        } else {
            image = album.image;
        }

        // Asks for an image one column wide: on a 1080-pixel-wide screen that is 1080 / 2 = 540. A
        // null image passes a null URL to loadImage.
        String coverUrl = image == null ? null : image.getObsUrl((int) (DisplayUtils.getCurrentWidth() / (float) COLUMN));

        ImageHelper.loadImage(mFragment, mImage, coverUrl);

        if (mDescriptionView != null) {
            // Formats the album's end date into the stamp_date string.
            mDescriptionView.setText(ResourceHelper.getString(R.string.stamp_date, album.endDate));
        }
    }

    private void updateRankInfo(@Nullable Album data, int position) {
        // Types without a rank badge show the left padding spacer in its place.
        if (mRankText == null || mRankIconImg == null) {
            mLeftPaddingSpace.setVisibility(View.VISIBLE);
            return;
        }

        mLeftPaddingSpace.setVisibility(View.GONE);

        // Example: at position 4 the rank is 5. A prevRank of 7 shows the up icon, 3 shows the
        // down icon, and 5 keeps the static icon.
        int currentRank = position+1;
        mRankText.setText(String.valueOf(currentRank));

        int prevRank = data.prevRank;
        int imageRes = R.drawable.ranking_ic_static;

        // A previous rank of -2 marks a new entry.
        if (prevRank == -2) {
            imageRes = R.drawable.ranking_ic_new;
        } else if (prevRank > currentRank) {
            imageRes = R.drawable.ranking_ic_up;
        } else if (prevRank < currentRank) {
            imageRes = R.drawable.ranking_ic_down;
        }

        mRankIconImg.setImageResource(imageRes);
    }

    /**
     * With true, restores full opacity and the default artist colour; with false, dims image and
     * texts to 40% alpha and leaves the artist colour as it is. onBindView passes true, so every
     * bound cell is fully opaque.
     */
    private void changeItemStatus(boolean enable) {
        if (enable) {
            mImage.setAlpha(1.0f);
            mTitle.setAlpha(1.0f);
            mArtist.setAlpha(1.0f);
            mArtist.setTextColor(ResourceHelper.getColor(R.color.v3_com05));
        } else {
            mImage.setAlpha(0.4f);
            mTitle.setAlpha(0.4f);
            mArtist.setAlpha(0.4f);
        }
    }

    @Override
    public void onViewRecycled() {
        // Releases this view's image request before the holder is reused.
        ImageHelper.release(mImage);

        mTitle.setText(null);
        mArtist.setText(null);
        if (mRankText != null) {
            mRankText.setText(null);
        }
        if (mRankIconImg != null) {
            mRankIconImg.setImageDrawable(null);
        }
        if (mDescriptionView != null) {
            mDescriptionView.setText(null);
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The whole cell is the only click target.
        return new View[] {
                getItemView()
        };
    }
}
