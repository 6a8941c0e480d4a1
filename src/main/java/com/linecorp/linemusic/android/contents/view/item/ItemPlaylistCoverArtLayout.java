/*
 * RecyclerView row holder that shows one playlist with a cover image, title, description, info
 * lines and a selection check button. The Type fixed at construction decides which text fields are
 * shown and how they are filled. onBindView loads and tints the cover, then calls
 * bindDescriptionText and bindInformationText. onBindDominantColor recolors the texts from the
 * playlist's own image color, and onViewRecycled blanks the row so a reused holder shows no stale
 * data.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

public class ItemPlaylistCoverArtLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    private final Fragment mFragment;

    private final ImageViewEx mThumbnailView;
    private final TextView mTitleView;

    private final TextView mDescriptionView;
    private final ViewGroup mSubInfoArea;
    private final TextView mInfoView;
    private final TextView mSubInfoView;

    private final ImageView mCheckButton;

    /**
     * Fixed for the holder's lifetime; the constructor, both bind helpers and onBindDominantColor
     * all branch on it.
     */
    private final Type mType;

    /**
     * attachToRoot is false because the RecyclerView adds the row itself; the inflated root must
     * implement ItemBehavior or the cast in the constructor fails.
     */
    public static ItemPlaylistCoverArtLayout newInstance(final Fragment fragment, final ViewGroup parent,
                                                         final Type type) {
        final View rootView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_playlist_coverart_layout, parent, false);
        return new ItemPlaylistCoverArtLayout(fragment, rootView, type);
    }

    private ItemPlaylistCoverArtLayout(final Fragment fragment, final View rootView, final Type type) {
        super(rootView);

        mFragment = fragment;
        mType = type;
        mThumbnailView = (ImageViewEx) rootView.findViewById(R.id.thumbnail);
        mTitleView = (TextView) rootView.findViewById(R.id.title_text);

        mDescriptionView = (TextView) rootView.findViewById(R.id.description_info);
        mSubInfoArea = (ViewGroup) rootView.findViewById(R.id.sub_description_area);
        mInfoView = (TextView) rootView.findViewById(R.id.info_text);
        mSubInfoView = (TextView) rootView.findViewById(R.id.sub_info_text);

        mCheckButton = (ImageView) rootView.findViewById(R.id.check_btn);

        ((ItemBehavior) rootView).setBottomBorderColor(ResourceHelper
                .getColor(R.color.v3_com01_05));

        // Only MY and NORMAL_WITH_TIME fill the sub info text in bindInformationText, so for
        // NORMAL and OFFLINE it is hidden once here and never shown again.
        switch (mType) {
            case MY:
            case NORMAL_WITH_TIME:
                break;

            default:
                mSubInfoView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBindView(@Nullable final Playlist playlist, final int pos, final int itemPosition) {
        // A null playlist blanks the row through onViewRecycled and skips all binding.
        if (playlist == null) {
            onViewRecycled();
            return;
        }

        Image image = playlist.image;
        // With no image the cover skin is left untouched, so it keeps the value from the last bind
        // or the transparent value set on recycle.
        if (image != null) {
            // A playlist with tracks gets its hex dominant color, or a default resource color,
            // overlaid at alpha 0xdb (219 of 255, about 86% opaque); for example "#336699" gives
            // argb(219, 0x33, 0x66, 0x99). A malformed string makes Color.parseColor throw
            // IllegalArgumentException. Empty playlists get a flat resource color instead.
            if (playlist.trackCount > 0) {
                final int dominantColor;

                if (!TextUtils.isEmpty(image.dominantColor)) {
                    dominantColor = Color.parseColor(image.dominantColor);
                } else {
                    dominantColor = ResourceHelper.getColor(R.color.v3_com08);
                }

                mThumbnailView.setSkinOverImage(Color.argb(0xdb,
                        Color.red(dominantColor), Color.green(dominantColor), Color.blue(dominantColor)));
            } else {
                mThumbnailView.setSkinOverImage(ResourceHelper.getColor(R.color.v3_color08));
            }
        }

        String imageUrl = null;
        if (image != null) {
            // The URL is chosen for the current display width; an empty or missing URL releases
            // the thumbnail instead, so no old cover stays visible.
            imageUrl = image.getObsUrl(DisplayUtils.getCurrentWidth());
        }

        if (TextUtils.isEmpty(imageUrl)) {
            ImageHelper.release(mThumbnailView);
        } else {
            ImageHelper.loadImage(mFragment, mThumbnailView, imageUrl);
        }

        mTitleView.setText(playlist.getTitle());
        bindDescriptionText(playlist);
        bindInformationText(playlist);

        // In DISPLAY mode the check button is hidden. In any other mode it is shown and its
        // selected state mirrors the playlist. onBindDominantColor reads this visibility to decide
        // whether to tint the button.
        if (getViewMode() == ViewMode.DISPLAY) {
            ViewTransitionHelper.setVisibility(mCheckButton, View.GONE, null);

        } else {
            ViewTransitionHelper.setVisibility(mCheckButton, View.VISIBLE, null);
            mCheckButton.setSelected(playlist.isSelected());
        }

    }

    /**
     * The online types show the description and collapse the view when it is empty. OFFLINE shows
     * a download status text instead.
     */
    private void bindDescriptionText(final Playlist playlist) {
        switch (mType) {
            case MY:
            case NORMAL_WITH_TIME:
            case NORMAL:
                final String description = playlist.getDescription();
                mDescriptionView.setText(description);
                mDescriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
                break;

            case OFFLINE:
                updateOfflineDescriptionText(playlist);
                break;

            default:
                break;
        }

    }

    /**
     * DOWNLOADING and WAITING set their status text and always show the view.
     */
    private void updateOfflineDescriptionText(@Nullable final Playlist playlist) {
        switch (playlist.getDownloadStatus()) {
            case DOWNLOADING:
                mDescriptionView.setText(ResourceHelper.getString(R.string.offline_music_downloading));
                mDescriptionView.setVisibility(View.VISIBLE);
                break;

            case WAITING:
                mDescriptionView.setText(ResourceHelper.getString(R.string.offline_music_waiting));
                mDescriptionView.setVisibility(View.VISIBLE);
                break;

            // Any other status, DOWNLOADED included, falls back to the same description rule as
            // the online types.
            default:
                final String description = playlist.getDescription();
                mDescriptionView.setText(description);
                mDescriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
                break;

        }
    }

    /**
     * When inactive, it fades the thumbnail, title and description to 40% alpha and hides the info
     * text with INVISIBLE, so its space is kept. When active, it restores full alpha, the
     * description color and the info text. The inactive branch leaves the description's text color
     * as it was.
     */
    private void changeOffineItemStatus(boolean isActive) {
        if (isActive) {
            mThumbnailView.setAlpha(1.0f);
            mTitleView.setAlpha(1.0f);
            mDescriptionView.setAlpha(1.0f);
            mDescriptionView.setTextColor(ResourceHelper.getColor(R.color.v3_com05));
            mInfoView.setVisibility(View.VISIBLE);

        } else {
            mThumbnailView.setAlpha(0.4f);
            mTitleView.setAlpha(0.4f);
            mDescriptionView.setAlpha(0.4f);
            mInfoView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindInformationText(final Playlist playlist) {
        final String trackCountInfo = ResourceHelper.getBasicInfoLayerTrack(playlist.trackCount);
        final StringBuilder builder = new StringBuilder();
        // The info line starts with the track count text followed by three spaces, which separate
        // it from the owner name appended in some branches.
        builder.append(trackCountInfo).append("   ");

        switch (mType) {
            case MY:
                // For MY the info line holds only the track count. The sub info shows the
                // formatted subscriber count with a like icon when the playlist is public, or the
                // private label with no icon.
                mInfoView.setText(builder.toString());

                if (playlist.isPublic()) {
                    mSubInfoView.setText(MessageUtils.numberFormat(playlist.subscriberCount));
                    mSubInfoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like03_normal, 0, 0, 0);

                } else {
                    mSubInfoView.setText(ResourceHelper.getString(R.string.playlist_status_private));
                    mSubInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;

            case NORMAL_WITH_TIME:
                if (playlist.owner != null) {
                    builder.append(playlist.owner.getNameWithBy());
                }

                mInfoView.setText(builder.toString());
                // The three leading spaces separate the publish time from the info text next to
                // it.
                mSubInfoView.setText("   " + playlist.getPublishedDatetime());
                break;

            case NORMAL:
            case OFFLINE:
                // For NORMAL and OFFLINE the info text is set only for downloaded playlists.
                // Otherwise mInfoView keeps its previous text, or null after recycling.
                if (playlist.getDownloadStatus() == CacheServiceUIManager.DownloadStatus.DOWNLOADED) {
                    if (playlist.owner != null) {
                        builder.append(playlist.owner.getNameWithBy());
                    }

                    mInfoView.setText(builder.toString());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onViewRecycled() {
        // Sub info alpha is reset here because onBindDominantColor lowers it for public MY
        // playlists.
        ImageHelper.release(mThumbnailView);
        mThumbnailView.setSkinOverImage(Color.TRANSPARENT);

        mTitleView.setText(null);

        mDescriptionView.setText(null);
        mInfoView.setText(null);

        mSubInfoView.setAlpha(1.0f);
        mSubInfoView.setText(null);
    }

    @Override
    public void onBindDominantColor(@Nullable final Playlist playlist,
                                    @Nullable @ColorInt final Integer dominantColor,
                                    @Nullable final FontColorType fontColorType) {
        super.onBindDominantColor(playlist, dominantColor, fontColorType);

        // The passed color and font type only reach the super call. Text colors come from the
        // playlist's own image color, defaulting to Type04 when there is none.
        FontColorType originColorType = FontColorType.Type04;
        if(playlist != null && playlist.image != null && !TextUtils.isEmpty(playlist.image.dominantColor)){
            originColorType = FontColorType.parseColor(Color.parseColor(playlist.image.dominantColor));
        }

        DominantHelper.setDominantColor(mTitleView, originColorType.textColor);
        DominantHelper.setDominantColor(mDescriptionView, originColorType.subTextColor);
        DominantHelper.setDominantColor(mInfoView, originColorType.subTextColor);

        if (mType == Type.MY && playlist != null && playlist.isPublic()) {
            DominantHelper.setDominantColor(mSubInfoView, originColorType.textColor);
            // Public MY rows use the main text color, faded by the sub text color's alpha; an
            // alpha of 153 gives 153 / 255 = 0.6. Every other row resets the alpha to 1 so a
            // rebound holder does not stay faded.
            final int alpha = Color.alpha(originColorType.subTextColor);
            mSubInfoView.setAlpha(alpha / 255.0f);

        } else {
            DominantHelper.setDominantColor(mSubInfoView, originColorType.subTextColor);
            mSubInfoView.setAlpha(1.0f);
        }

        // The button is tinted only when it is visible, which depends on the visibility onBindView
        // set for this bind.
        if (mCheckButton.getVisibility() == View.VISIBLE) {
            DominantHelper.setDominantColor(mCheckButton, originColorType.textColor);
        }
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        // Both the whole row and the check button report clicks.
        return new View[]{getItemView(), mCheckButton};
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }

    public enum Type {
        NORMAL, MY, OFFLINE, NORMAL_WITH_TIME,
    }
}
