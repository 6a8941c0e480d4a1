/*
 * Builds the body of a context-menu dialog for tracks, albums and playlists. The constructor
 * inflates a fixed header: thumbnail, title, description and purchase info. One of the public
 * inflate methods then turns on the menu rows that fit the kind of item. Each row comes from a
 * view stub inflated through ViewUtils.inflateViewStub and is kept in a public field, which stays
 * null if that row was not chosen. The artist and album helpers inflate nothing; they set a flag
 * and add an arrow icon so the description or title works as a link. setOnClickListener must run
 * after the inflate call, because it only wires rows that already exist and links whose flags are
 * set.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.contents.view.common.TutorialLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class MenuDialogLayout extends ConstraintLayout {

    public final TextView purchaseInfo;
    
    public final VariousImageLayout thumbnailImage;
    public final TextViewEx menuTitleInfo;
    public final TextView menuDescriptionInfo;
    /**
     * Each row field below stays null until its matching inflate helper runs, and
     * setOnClickListener null-checks every one of them.
     */
    public TextView addFavorite;
    public TextView editPlaylist;
    public TextView changePrivacyPlaylist;
    public TextView addPlaylist;
    public TextView offlineMode;
    public TextView playNext;
    public TextView ringtone;
    public TextView shareLine;
    public TextView relatedPlaylist;
    public TextView purchase;
    public TextView dislikeButton;

    /**
     * These are set only by inflateAlbumButton and inflateArtistButton and are never reset.
     * setOnClickListener reads them to decide whether the header title, thumbnail and description
     * receive the listener.
     */
    private boolean mEnableAlbumLink = false;
    private boolean mEnableArtistLink = false;
    
    public MenuDialogLayout(@NonNull Context context) {
        super(context);
        // Clears this container's own background, so only the drawables of the inflated layout are
        // drawn.
        setBackgroundColor(Color.TRANSPARENT);
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Because attachToRoot is true, the inflated views become children of this
        // ConstraintLayout and the returned view is this same container.
        View menuDialogLayout = inflater.inflate(R.layout.v3_dialog_menu_layout, this, true);

        thumbnailImage = (VariousImageLayout) menuDialogLayout.findViewById(R.id.thumbnail_image);
        thumbnailImage.setLayoutSize(ResourceHelper.getDimen(R.dimen.v3_dialog_thumbnail_size));
        menuTitleInfo = (TextViewEx) menuDialogLayout.findViewById(R.id.menu_title_info);
        menuDescriptionInfo = (TextView) menuDialogLayout.findViewById(R.id.menu_description_info);
        purchaseInfo = (TextView) menuDialogLayout.findViewById(R.id.purchase_info);
    }

    /**
     * The artist link is enabled on both branches of showArtist. Only the share row and the
     * offline row depend on flags.
     */
    public void inflateTrackFavorite(boolean includeOffline, boolean showArtist, boolean showLineShare) {
        if (showLineShare) {
            inflateShareButton();
        }
        inflateFavoriteButton();
        inflateAddPlaylistButton();
        inflatePlayNextButton();
        inflateRingToneButton();
        inflateAlbumButton();
        if (showArtist) {
            inflateArtistButton();
        } else {
            inflateArtistButton();
        }
        if (includeOffline) {
            inflateOfflineButton();
        }
        inflateLikeDislikeMenus();
    }

    /**
     * Local tracks get only the play-next row. No link flag is set, so the header views never
     * receive the listener.
     */
    public void inflateTrackLocal() {
        inflatePlayNextButton();
    }

    /**
     * The player menu has no favorite or play-next row, so those fields stay null and
     * setOnClickListener skips them.
     */
    public void inflateTrackPlayer(boolean includeOffline) {
        inflateShareButton();
        inflateAddPlaylistButton();
        inflateRingToneButton();
        inflateAlbumButton();
        inflateArtistButton();
        inflateLikeDislikeMenus();
    }

    public void inflateArtistTrackFavorite(boolean includeOffline, boolean showAlbum, boolean showLineShare) {
        if (showLineShare) {
            inflateShareButton();
        }
        inflateFavoriteButton();
        inflateAddPlaylistButton();
        inflatePlayNextButton();
        inflateRingToneButton();
        if (showAlbum) {
            inflateAlbumButton();
        } else {
            inflateAlbumButton();
        }
        if (includeOffline) {
            inflateOfflineButton();
        }
        inflateLikeDislikeMenus();
    }

    public void inflateAlbumTrackFavorite(boolean includeOffline, boolean showArtist, boolean showLineShare) {
        if (showLineShare) {
            inflateShareButton();
        }
        inflateFavoriteButton();
        inflateAddPlaylistButton();
        inflatePlayNextButton();
        inflateRingToneButton();
        if (showArtist) {
            inflateArtistButton();
        } else {
            inflateArtistButton();
        }
        if (includeOffline) {
            inflateOfflineButton();
        }
        inflateLikeDislikeMenus();
    }

    /**
     * Only the artist link is set here. The album flag stays false, so the title and thumbnail get
     * no listener.
     */
    public void inflateAlbumFavorite(boolean includeOffline, boolean showLineShare) {
        if (showLineShare) {
            inflateShareButton();
        }
        inflateFavoriteButton();
        inflateArtistButton();
        if (includeOffline) {
            inflateOfflineButton();
        }
    }

    public void inflatePlaylist(boolean showLineShare) {
        if (showLineShare) {
            inflateShareButton();
        }
        inflateFavoriteButton();
        inflateOfflineButton();
    }

    /**
     * Own playlists get the share and offline rows with no condition, plus the edit and privacy
     * rows.
     */
    public void inflateMyPlaylist() {
        inflateShareButton();
        inflateOfflineButton();
        inflatePrivatePlaylistMenus();
    }

    private void inflateAddPlaylistButton() {
        addPlaylist = (TextView) ViewUtils.inflateViewStub(this, R.id.playlist_button, R.id.viewstub_playlist_button);
    }

    private void inflatePlayNextButton() {
        playNext = (TextView) ViewUtils.inflateViewStub(this, R.id.play_next_button, R.id.viewstub_play_next_button);
    }

    private void inflateRingToneButton() {
        ringtone = (TextView) ViewUtils.inflateViewStub(this, R.id.line_melody_button, R.id.viewstub_ringtone_button);
    }

    /**
     * The flag lets setOnClickListener wire menuDescriptionInfo. In
     * setCompoundDrawablesWithIntrinsicBounds the arguments are left, top, right and bottom, and 0
     * means no drawable, so only a right-hand arrow is shown.
     */
    private void inflateArtistButton() {
        mEnableArtistLink = true;
        menuDescriptionInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow06_normal, 0);
    }

    private void inflateAlbumButton() {
        mEnableAlbumLink = true;
        menuTitleInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow05_normal,0);
    }

    private void inflateFavoriteButton() {
        addFavorite = (TextView) ViewUtils.inflateViewStub(this, R.id.favorite_button, R.id.viewstub_favorite_button);
    }

    private void inflateShareButton() {
        shareLine = (TextView) ViewUtils.inflateViewStub(this, R.id.share_button, R.id.viewstub_share_button);
    }

    private void inflateOfflineButton() {
        offlineMode = (TextView) ViewUtils.inflateViewStub(this, R.id.offline_button, R.id.viewstub_offline_button);
    }

    private void inflatePrivatePlaylistMenus() {
        editPlaylist = (TextView) ViewUtils.inflateViewStub(this, R.id.edit_button, R.id.viewstub_edit_button);
        changePrivacyPlaylist = (TextView) ViewUtils.inflateViewStub(this, R.id.privacy_button, R.id.viewstub_privacy_button);
    }

    /**
     * The stub inflates a ViewGroup, and only its dislike child is kept. That child is also the
     * anchor that performLikeDislikeTutorial uses.
     */
    private void inflateLikeDislikeMenus() {
        ViewGroup dislikeGroup = (ViewGroup) ViewUtils.inflateViewStub(this, R.id.like_dislike_viewgroup, R.id.viewstub_like_dislike_viewgroup);
        dislikeButton = (TextView) dislikeGroup.findViewById(R.id.dislike_button);
    }

    /**
     * The tutorial view is looked up on each call, and the method returns quietly if the layout
     * has none. dislikeButton is only set if inflateLikeDislikeMenus ran first.
     */
    public void performLikeDislikeTutorial() {
        TutorialLayout tutorial = (TutorialLayout) findViewById(R.id.tutorial_view);
        if (tutorial == null) {
            return;
        }

        tutorial.show(TutorialLayout.Type.TRACK_MENU_DIALOG_LIKE_DISLIKE, dislikeButton);
    }

    /**
     * Left empty, so the pressed state of this container is not pushed down to its children. A row
     * shows as pressed only when it is touched itself.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        //Overriding for ignoring
    }

    /**
     * super is not called, so the container itself gets no listener. The same listener is handed
     * to every row and link that exists, and the listener must tell them apart.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (addPlaylist != null) {
            addPlaylist.setOnClickListener(l);
        }
        if (addFavorite != null) {
            addFavorite.setOnClickListener(l);
        }
        if (shareLine != null) {
            shareLine.setOnClickListener(l);
        }
        if (offlineMode != null) {
            offlineMode.setOnClickListener(l);
        }
        if (editPlaylist != null) {
            editPlaylist.setOnClickListener(l);
        }
        if (changePrivacyPlaylist != null) {
            changePrivacyPlaylist.setOnClickListener(l);
        }
        if (playNext != null) {
            playNext.setOnClickListener(l);
        }
        if (ringtone != null) {
            ringtone.setOnClickListener(l);
        }
        // The thumbnail and the title both become album links, but only when the album flag was
        // set.
        if (mEnableAlbumLink) {
            if (thumbnailImage != null && menuTitleInfo != null) {
                thumbnailImage.setOnClickListener(l);
                menuTitleInfo.setOnClickListener(l);
            }
        }
        if (mEnableArtistLink) {
            if (menuDescriptionInfo != null) {
                menuDescriptionInfo.setOnClickListener(l);
            }
        }
        if (purchaseInfo != null) {
            purchaseInfo.setOnClickListener(l);
        }
        if (purchase != null) {
            purchase.setOnClickListener(l);
        }
        if (relatedPlaylist != null) {
            relatedPlaylist.setOnClickListener(l);
        }
        if (dislikeButton != null) {
            dislikeButton.setOnClickListener(l);
        }
    }

}
