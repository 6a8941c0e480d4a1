/*
 * Shows a pop-up action menu for one track, album or playlist and carries out the chosen action. A
 * Builder fills one serializable DialogParams and create() attaches it to a new fragment; onCreate
 * can restore it from saved state, generateView lets the chosen MenuType constant inflate and
 * label a MenuDialogLayout, and onStart fills in the purchase badge, thumbnail, offline button and
 * favorite state, partly from asynchronous cache and server lookups. Taps go through
 * clickController to actions such as favorite, offline save or delete, add to playlist, play next,
 * share, purchase and dislike, and most of them dismiss the dialog. Results reach the caller's
 * OnEventListener through dispatchEvent. The fields params, layout, offlineSaveNeeded, favorite
 * and tasteType are shared between the click handlers and the asynchronous callbacks.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.PlayerLayout;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistChoiceFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.playlist.AddToPlaylistFragment;
import com.linecorp.linemusic.android.contents.settings.PurchasedMusicManager;
import com.linecorp.linemusic.android.contents.view.dialog.MenuDialogLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.MissionStampHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.TrackHelper;
import com.linecorp.linemusic.android.helper.ViewHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.FavoritableItem;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.coin.CoinUse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.model.share.ShareModelType;
import com.linecorp.linemusic.android.model.track.TasteType;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackPersonalMetadata;
import com.linecorp.linemusic.android.model.track.TrackPersonalMetadataResponse;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu dialog whose whole configuration lives in the package-visible params field, so it must be
 * built with Builder or restored from saved state; without params, generateView returns null and
 * onStart dismisses.
 */
public class MenuDialogFragment extends AbstractDialogFragment {
    /**
     * Chained builder: every setter writes into the single DialogParams created by the constructor
     * and returns this, and create() hands that same object to the fragment, so two create() calls
     * on one builder share, and mutate, one params instance.
     */
    public static final class Builder extends AbstractDialogFragment.Builder<MenuDialogFragment> {
        /**
         * Filled in place by the setters; it is not copied, so later setter calls also change any
         * fragment already created from this builder.
         */
        final DialogParams params;

        /**
         * Delegates to the two-argument constructor with a null activity; only the metadata is
         * kept.
         */
        public Builder(ListMetadata metadata) {
            this(null, metadata);
        }

        /** @deprecated use {@link #Builder(ListMetadata)} */
        @Deprecated
        public Builder(FragmentActivity activity, ListMetadata metadata) {
            // Applies the base builder's cancel settings, then a style with no title bar using the
            // app's music dialog theme.
            setCancelable(true, true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);

            // Metadata is stored in a transient field, so it is lost if the fragment is restored
            // from its saved instance state.
            params = new DialogParams();
            params.metadata = metadata;
        }

        /**
         * The listener is also transient; after a restore from saved state dispatchEvent finds it
         * null and delivers nothing.
         */
        public MenuDialogFragment.Builder setOnEventListener(OnEventListener eventListener) {
            params.eventListener = eventListener;

            return this;
        }

        /**
         * The album drives the album menu type, album purchase, album sharing, album offline
         * saving and the album link opened from the title or thumbnail.
         */
        public MenuDialogFragment.Builder setAlbum(Album album) {
            params.album = album;

            return this;
        }

        /**
         * The track is read by the track menu types, purchase, play next, line melody, dislike,
         * offline saving and the thumbnail fallback id; several track paths read it without a null
         * check, so those types need it set.
         */
        public MenuDialogFragment.Builder setTrack(Track track) {
            params.track = track;

            return this;
        }

        /**
         * Album and playlist offline saving require this list to be non-null and non-empty;
         * otherwise updateOffline returns without starting any download.
         */
        public MenuDialogFragment.Builder setAppendableTrackList(List<Track> appendableTrackList) {
            params.appendableTracks = appendableTrackList;

            return this;
        }

        /**
         * Replaces any earlier images with at most one; passing null just clears the list, which
         * makes updateThumbnail fall back to the default icon.
         */
        public MenuDialogFragment.Builder setImage(Image image) {
            params.images.clear();

            if (image == null) {
                return this;
            }

            params.images.add(image);

            return this;
        }

        /**
         * Clears first and then copies the elements into params.images, so a later change to the
         * caller's list has no effect here; null elements are kept and skipped later in
         * updateThumbnail.
         */
        public MenuDialogFragment.Builder setImageList(List<Image> imageList) {
            params.images.clear();

            if (imageList == null || imageList.isEmpty()) {
                return this;
            }

            params.images.addAll(imageList);

            return this;
        }

        /**
         * Selects which branch of updateOffline runs when the offline button is tapped; the
         * default is TRACK.
         */
        public MenuDialogFragment.Builder setUserCacheDownload(UserCacheMode userCacheMode) {
            params.userCacheMode = userCacheMode;

            return this;
        }

        /**
         * Passed to the layout's inflate methods for the track, album and playlist menu types;
         * defaults to true.
         */
        public MenuDialogFragment.Builder setShare(boolean share) {
            params.share = share;

            return this;
        }

        /**
         * Forwarded to OfflineHelper only by the album and playlist offline downloads, which then
         * may fire MISSION_STAMP_EVENT through the stamp listener.
         */
        public MenuDialogFragment.Builder setCheckMissionStamp(boolean isCheckMissionStamp) {
            params.checkMissionStamp = isCheckMissionStamp;

            return this;
        }

        /**
         * A null list is ignored and leaves any earlier artists in place; a non-null list is
         * copied into a new ArrayList, which showArtists later reads.
         */
        public MenuDialogFragment.Builder setArtistList(List<Artist> artistList) {
            if (artistList == null) {
                return this;
            }

            params.artists = new ArrayList<>(artistList);

            return this;
        }

        /**
         * Keeps playlist and playlistEnd consistent: playlistEnd is set only when the object is a
         * PlaylistEnd and cleared otherwise, so TYPE_PLAYLIST and TYPE_WEEKLY_MIX inflate nothing
         * for a plain Playlist.
         */
        public MenuDialogFragment.Builder setPlaylist(Playlist playlist) {
            params.playlist = playlist;

            if (playlist instanceof PlaylistEnd) {
                params.playlistEnd = (PlaylistEnd)playlist;
            } else {
                params.playlistEnd = null;
            }

            return this;
        }

        /**
         * The menu type decides which views are inflated, which favorite API and purchasable item
         * are used, and how sharing and offline text behave; the default is TYPE_TRACK_FAVORITE.
         */
        public MenuDialogFragment.Builder setType(MenuType menuType) {
            params.menuType = menuType;

            return this;
        }

        /**
         * The page and referrer are attached to the analytics events fired by the actions; the
         * screen name is passed on to the line melody and share dialogs.
         */
        public MenuDialogFragment.Builder setAnalysisInfo(AnalysisManager.ScreenName screenName,
                                                          String page,
                                                          String referrer) {
            params.screenName = screenName;
            params.analysisPage = page;
            params.analysisReferrer = referrer;

            return this;
        }

        @Override
        @NonNull
        public MenuDialogFragment create() {
            // The base builder produces the fragment through instantiate(); params are attached
            // afterwards, so they are not available to anything the base create runs.
            final MenuDialogFragment menuDialogFragment = super.create();

            menuDialogFragment.params = params;

            return menuDialogFragment;
        }

        @NonNull
        @Override
        protected MenuDialogFragment instantiate() {
            return new MenuDialogFragment();
        }
    }

    /**
     * Holds everything the dialog needs and is written to the saved state under the key
     * "dialogparameter". The transient metadata and eventListener fields do not survive that round
     * trip. The private constructor leaves creation to code inside MenuDialogFragment, in practice
     * the Builder.
     */
    static final class DialogParams implements Serializable {
        private static final long serialVersionUID = -3668201086567376488L;

        /**
         * Transient, so it is null after a restore; play next, offline downloads and track
         * favorites then receive null metadata.
         */
        transient ListMetadata metadata;
        Album album;
        Track track;
        List<Track> appendableTracks;
        ArrayList<Artist> artists;
        Playlist playlist;
        PlaylistEnd playlistEnd;
        AnalysisManager.ScreenName screenName;
        String analysisPage;
        String analysisReferrer;

        /**
         * Always a non-null list because setImage and setImageList clear it rather than replace
         * it.
         */
        @SuppressWarnings("CanBeFinal")
        List<Image> images = new ArrayList<>();

        transient OnEventListener eventListener;

        /**
         * Default menu type when the builder's setType is never called.
         */
        MenuType menuType = MenuType.TYPE_TRACK_FAVORITE;
        UserCacheMode userCacheMode = UserCacheMode.TRACK;

        boolean checkMissionStamp = false;
        boolean share = true;

        /**
         * Picks the id for favorite lookups: the album id for TYPE_ALBUM_FAVORITE, the track id
         * for every other type, including the playlist ones. Returns null when the chosen object
         * is missing.
         */
        String getFavoriteId() {
            if (menuType.isAlbumFavoriteType()) {
                if (album != null) {
                    return album.id;
                }
            } else {
                if (track != null) {
                    return track.id;
                }
            }

            return null;
        }

        /**
         * Writes the favorite flag to whichever object the menu type targets: album, PlaylistEnd
         * for TYPE_PLAYLIST and TYPE_WEEKLY_MIX, or otherwise the track. A missing target, or a
         * playlist that is not a PlaylistEnd, is ignored silently.
         */
        void setFavorite(boolean favorite) {
            if (menuType.isAlbumFavoriteType()) {
                if (album != null) {
                    album.setFavorite(favorite);
                }
            } else if (menuType.isPlaylistFavoriteType()) {
                if (playlist instanceof PlaylistEnd) {
                    ((PlaylistEnd)playlist).setFavorite(favorite);
                }
            } else {
                if (track != null) {
                    track.setFavorite(favorite);
                }
            }
        }

        /**
         * Reads the flag from the same target setFavorite writes to; for playlists it reads the
         * subscribed field. Returns false when the target is missing, so for example a
         * TYPE_WEEKLY_MIX built with a plain Playlist reports false and toggleFavorite would ask
         * to turn it on.
         */
        boolean isFavorite() {
            if (menuType.isAlbumFavoriteType()) {
                if (album != null) {
                    return album.isFavorite();
                }
            } else if (menuType.isPlaylistFavoriteType()) {
                if (playlist instanceof PlaylistEnd) {
                    return ((PlaylistEnd)playlist).subscribed;
                }
            } else {
                if (track != null) {
                    return track.isFavorite();
                }
            }

            return false;
        }

        private DialogParams() {
        }
    }

    /**
     * Each constant supplies its own layout inflation and favorite API. The predicates below group
     * the constants for updateFavoriteState and toggleFavorite.
     */
    public enum MenuType {
        TYPE_TRACK_FAVORITE {
            @Override
            public void inflateView(MenuDialogLayout layout, DialogParams dialogParams) {
                final boolean downloadable;
                final boolean onlyIndirectPurchase;

                {
                    // Flags come back as an array of {downloadable, onlyIndirectPurchase}.
                    // getTrackFlags reads dialogParams.track directly, so this type expects a
                    // track to be set.
                    final boolean[] flags = getTrackFlags(dialogParams);
                    downloadable = flags[0];
                    onlyIndirectPurchase = flags[1];
                }

                // Inflates first and then binds text, because bindTrackInfo writes into
                // menuTitleInfo and menuDescriptionInfo of the inflated layout.
                layout.inflateTrackFavorite(downloadable, onlyIndirectPurchase, dialogParams.share);
                bindTrackInfo(dialogParams.track, layout);
            }

            @Override
            public ApiRaw getFavoriteApiRaw(boolean favorite) {
                return favorite ? ApiRaw.POST_FAVORITE_TRACK_ID : ApiRaw.DELETE_FAVORITE_TRACK_ID;
            }
        },
        TYPE_TRACK_PLAYER {
            @Override
            public void inflateView(MenuDialogLayout layout, DialogParams dialogParams) {
                // Only the indirect-purchase flag is used here; the downloadable flag from the
                // same call is ignored.
                final boolean onlyIndirectPurchase = getTrackFlags(dialogParams)[1];

                layout.inflateTrackPlayer(onlyIndirectPurchase);
                bindTrackInfo(dialogParams.track, layout);
            }

            @Override
            public ApiRaw getFavoriteApiRaw(boolean favorite) {
                // No favorite endpoint is defined for this type.
                return null;
            }
        },
        TYPE_TRACK_LOCAL {
            @Override
            public void inflateView(MenuDialogLayout layout, DialogParams dialogParams) {
                layout.inflateTrackLocal();
                bindTrackInfo(dialogParams.track, layout);
            }

            @Override
            public ApiRaw getFavoriteApiRaw(boolean favorite) {
                return null;
            }
        },
        TYPE_ARTIST_TRACK_FAVORITE {
            @Override
            public void inflateView(MenuDialogLayout layout, DialogParams dialogParams) {
                final boolean downloadable;
                final boolean onlyIndirectPurchase;

                {
                    final boolean[] flags = getTrackFlags(dialogParams);
                    downloadable = flags[0];
                    onlyIndirectPurchase = flags[1];
                }

                layout.inflateArtistTrackFavorite(downloadable, onlyIndirectPurchase, dialogParams.share);
                bindTrackInfo(dialogParams.track, layout);
            }

            @Override
            public ApiRaw getFavoriteApiRaw(boolean favorite) {
                // Artist-context and album-context track menus reuse the plain track favorite
                // endpoints.
                return TYPE_TRACK_FAVORITE.getFavoriteApiRaw(favorite);
            }
        },
        TYPE_ALBUM_TRACK_FAVORITE {
            @Override
            public void inflateView(MenuDialogLayout layout, DialogParams dialogParams) {
                final boolean downloadable;
                final boolean onlyIndirectPurchase;

                {
                    final boolean[] flags = getTrackFlags(dialogParams);
                    downloadable = flags[0];
                    onlyIndirectPurchase = flags[1];
                }

                layout.inflateAlbumTrackFavorite(downloadable, onlyIndirectPurchase, dialogParams.share);
                bindTrackInfo(dialogParams.track, layout);
            }

            @Override
            public ApiRaw getFavoriteApiRaw(boolean favorite) {
                return TYPE_TRACK_FAVORITE.getFavoriteApiRaw(favorite);
            }
        },
        TYPE_ALBUM_FAVORITE {
            @Override
            public void inflateView(MenuDialogLayout layout, DialogParams dialogParams) {
                // Without an album, nothing is inflated or labelled and the layout stays in its
                // unconfigured state.
                if (dialogParams.album == null) {
                    return;
                }

                Album album = dialogParams.album;

                // The title shows the album title and the description shows all of its artists'
                // names joined by ModelHelper.
                layout.inflateAlbumFavorite(true, dialogParams.share);
                layout.menuTitleInfo.setText(album.title);
                layout.menuDescriptionInfo.setText(ModelHelper.getAllArtistName(album.artistList));
            }

            @Override
            public ApiRaw getFavoriteApiRaw(boolean favorite) {
                return favorite ? ApiRaw.POST_FAVORITE_ALBUM_ID : ApiRaw.DELETE_FAVORITE_ALBUM_ID;
            }
        },
        TYPE_PLAYLIST {
            @Override
            public void inflateView(MenuDialogLayout layout, DialogParams dialogParams) {
                if (dialogParams.playlistEnd == null) {
                    return;
                }

                PlaylistEnd playlistEnd = dialogParams.playlistEnd;

                layout.inflatePlaylist(dialogParams.share);
                layout.menuTitleInfo.setText(playlistEnd.getTitle());

                // Only a playlist owned by someone else that is not public loses its favorite
                // button; every other owner type leaves it visible.
                switch (playlistEnd.getOwnerType()) {
                    case OTHER:
                        if (!playlistEnd.isPublic()) {
                            layout.addFavorite.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }

                if (playlistEnd.owner != null) {
                    layout.menuDescriptionInfo.setText(playlistEnd.owner.getNameWithBy());
                }
            }

            @Override
            public ApiRaw getFavoriteApiRaw(boolean favorite) {
                return null;
            }
        },
        TYPE_MY_PLAYLIST {
            @Override
            public void inflateView(MenuDialogLayout layout, DialogParams dialogParams) {
                // Unlike TYPE_PLAYLIST, this inflates before the null check, so the menu still
                // appears without a PlaylistEnd, just without title, owner or privacy text.
                layout.inflateMyPlaylist();

                if (dialogParams.playlistEnd == null) {
                    return;
                }
                PlaylistEnd playlistEnd = dialogParams.playlistEnd;

                layout.menuTitleInfo.setText(playlistEnd.getTitle());

                if (playlistEnd.owner != null) {
                    layout.menuDescriptionInfo.setText(playlistEnd.owner.getNameWithBy());
                }

                // Reads dialogParams.playlist, which setPlaylist set to the same object as
                // playlistEnd. The privacy button offers the opposite of the current state: a
                // public playlist shows "make private" with the private icon.
                if (dialogParams.playlist.isPublic()) {
                    layout.changePrivacyPlaylist.setText(R.string.option_make_private);
                    layout.changePrivacyPlaylist.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_ic_private, 0, 0, 0);
                } else {
                    layout.changePrivacyPlaylist.setText(R.string.option_make_public);
                    layout.changePrivacyPlaylist.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_ic_public, 0, 0, 0);
                }
            }

            @Override
            public ApiRaw getFavoriteApiRaw(boolean favorite) {
                return null;
            }
        },
        TYPE_WEEKLY_MIX {
            @Override
            public void inflateView(MenuDialogLayout layout, DialogParams dialogParams) {
                if (dialogParams.playlistEnd == null) {
                    return;
                }

                PlaylistEnd playlistEnd = dialogParams.playlistEnd;

                layout.inflatePlaylist(dialogParams.share);
                // The weekly mix menu reuses the playlist layout but always hides favorite, and
                // the description shows the modified date instead of an owner.
                layout.addFavorite.setVisibility(View.GONE);
                layout.menuTitleInfo.setText(playlistEnd.getTitle());
                layout.menuDescriptionInfo.setText(playlistEnd.getModifiedDatetime(true));
            }

            @Override
            public ApiRaw getFavoriteApiRaw(boolean favorite) {
                return null;
            }
        };

        /**
         * Called once from generateView to build and label the layout for this type.
         */
        public abstract void inflateView(MenuDialogLayout layout, DialogParams dialogParams);

        /**
         * Returns the endpoint for adding (true) or removing (false) a favorite, or null for types
         * that have none.
         */
        public abstract ApiRaw getFavoriteApiRaw(boolean favorite);

        /**
         * Types whose favorite and dislike state is fetched per track in updateFavoriteState;
         * TYPE_TRACK_PLAYER is included, TYPE_TRACK_LOCAL is not.
         */
        public boolean isTrackFavoriteType() {
            return this == TYPE_TRACK_FAVORITE ||
                    this == TYPE_ARTIST_TRACK_FAVORITE ||
                    this == TYPE_ALBUM_TRACK_FAVORITE ||
                    this == TYPE_TRACK_PLAYER;
        }

        /**
         * Only TYPE_ALBUM_FAVORITE routes favorite reads and writes to the album.
         */
        public boolean isAlbumFavoriteType() {
            return this == TYPE_ALBUM_FAVORITE;
        }

        /**
         * TYPE_MY_PLAYLIST is excluded, so DialogParams treats a user's own playlist like a track
         * when reading or writing favorites.
         */
        public boolean isPlaylistFavoriteType() {
            return this == TYPE_PLAYLIST || this == TYPE_WEEKLY_MIX;
        }

        /**
         * Silently does nothing when either argument is null; otherwise shows the track title and
         * its joined artist names.
         */
        private static void bindTrackInfo(Track track, MenuDialogLayout layout) {
            if (track == null || layout == null) {
                return;
            }

            layout.menuTitleInfo.setText(track.title);
            layout.menuDescriptionInfo.setText(ModelHelper.getAllArtistName(track.artistList));
        }

        /**
         * A purchased track yields {true, false}. For an unpurchased track, downloadable is false
         * only when its display type is DOWNLOAD_ONLY, and the second flag copies
         * canPurchaseOnlyIndirectly.
         */
        private static boolean[] getTrackFlags(DialogParams dialogParams) {
            final Track track = dialogParams.track;
            final boolean downloadable;
            final boolean onlyIndirectPurchase;

            // Purchase overrides the display type, so even a DOWNLOAD_ONLY track is treated as
            // downloadable once bought.
            if (track.purchased) {
                downloadable = true;
                onlyIndirectPurchase = false;
            } else {
                downloadable = track.getDisplayType() != DisplayType.DOWNLOAD_ONLY;
                onlyIndirectPurchase = track.canPurchaseOnlyIndirectly();
            }

            return new boolean[]{downloadable, onlyIndirectPurchase};
        }
    }

    /**
     * Selects whether the offline button saves a single track, an album or a playlist.
     */
    public enum UserCacheMode {
        TRACK, ALBUM, PLAYLIST
    }

    /**
     * Called from onDismiss only when the favorite button's final selection differs from the state
     * first loaded from the server.
     */
    public interface OnFavoriteStatusChaneListener {
        void onChangeFavoriteStatus();
    }

    /**
     * Receives the actions carried out from the menu; the event constant carries the success flag
     * and an optional payload.
     */
    public interface OnEventListener {
        void onEvent(EventType eventType);

        enum EventType {
            EDIT_EVENT,
            RENAME_EVENT,
            PRIVACY_CHANGE_EVENT,
            OFFLINE_EVENT,
            FAVORITE_EVENT,
            PURCHASE_EVENT,
            PURCHASE_CONFIRM_EVENT,
            PURCHASE_DOWNLOAD_START_EVENT,
            MISSION_STAMP_EVENT;

            /**
             * These fields live on enum constants, which are single shared instances, so every
             * dialog and every dispatch writes to the same objects; a listener must read them
             * inside onEvent before another dispatch overwrites them.
             */
            private boolean success = true;
            private Object eventObject;

            public boolean isSuccess() {
                return success;
            }

            public void setSuccess(boolean success) {
                this.success = success;
            }

            public Object getEventObject() {
                return eventObject;
            }

            public void setEventObject(Object eventObject) {
                this.eventObject = eventObject;
            }
        }
    }

    /**
     * Set by Builder.create or restored in onCreate; null means the fragment has nothing to show.
     */
    DialogParams params;
    /**
     * Created in generateView; onStart, the callbacks and onDismiss use it without a null check,
     * so they rely on generateView having run with params present.
     */
    private MenuDialogLayout layout;

    /**
     * One controller is attached to the whole layout in generateView and dispatches each tap by
     * view id.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View v, int id, int position, BaseModel model, boolean isAbuse) {
            handleClick(v, id, position, (Null) model, isAbuse);
        }

        // The base controller is called first; when the click is flagged as abuse, no action runs.
        protected void handleClick(View v, int id, int position, Null model, boolean isAbuse) {
            super.onOtherwiseClick(v, id, position, model, isAbuse);
            if (isAbuse) {
                return;
            }

            switch (id) {
                case R.id.favorite_button: {
                    toggleFavorite();
                    break;
                }

                // The offline action leaves the dialog open, unlike most other actions here.
                case R.id.offline_button: {
                    onOfflineClick(v);
                    break;
                }

                case R.id.playlist_button: {
                    addToPlaylist();
                    break;
                }

                case R.id.play_next_button: {
                    playNext(params.track);
                    break;
                }

                case R.id.share_button: {
                    share();
                    break;
                }

                case R.id.line_melody_button: {
                    showLineMelody(params.track);
                    break;
                }

                // Tapping either the title or the thumbnail opens the album; for playlist types
                // params.album is normally unset, which ends in the no-info alert.
                case R.id.menu_title_info:
                case R.id.thumbnail_image: {
                    showAlbum(params.album);
                    break;
                }

                case R.id.menu_description_info: {
                    showArtists(params.artists);
                    break;
                }

                // The privacy and edit actions are handled by the caller through the event; the
                // dialog itself only logs analytics and closes.
                case R.id.privacy_button: {
                    handleEvent(OnEventListener.EventType.PRIVACY_CHANGE_EVENT);
                    dismiss();
                    break;
                }

                case R.id.edit_button: {
                    handleEvent(OnEventListener.EventType.EDIT_EVENT);
                    dismiss();

                    break;
                }

                // The dialog closes whether or not a purchase was started, so an item that cannot
                // be bought closes the menu with no feedback.
                case R.id.purchase_button:
                case R.id.purchase_info: {
                    if (canPurchase()) {
                        purchaseItem(getPurchasableItem());
                    }

                    dismiss();

                    break;
                }

                // Closing happens here and again 500 ms later from requestDislike; a second
                // dismiss of an already closed dialog is requested either way.
                case R.id.dislike_button: {
                    toggleDislike(params.track);
                    dismiss();
                    break;
                }
            }
        }

        // For track types, a purchase needs a track that is not yet purchased and can be bought
        // directly or indirectly; for the album type, an unpurchased album that can be bought
        // directly. Every other type reaches JavaUtils.throwException and then returns false if
        // that call returns.
        private boolean canPurchase() {
            switch (params.menuType) {
                case TYPE_TRACK_FAVORITE:
                case TYPE_TRACK_PLAYER:
                case TYPE_ARTIST_TRACK_FAVORITE:
                case TYPE_ALBUM_TRACK_FAVORITE: {
                    return params.track != null && !params.track.purchased &&
                            (params.track.canPurchaseDirectly() || params.track.canPurchaseOnlyIndirectly());
                }

                case TYPE_ALBUM_FAVORITE: {
                    return params.album != null && !params.album.purchased &&
                            params.album.canPurchaseDirectly();
                }
            }

            // Reached only for menu types without a purchase path, such as playlist or local track
            // menus.
            JavaUtils.throwException("Unsupported type:", params.menuType);
            return false;
        }

        // Uses the same grouping of types as canPurchase, so a type that passes canPurchase always
        // gets a non-null item from here when its track or album is set.
        private PurchasableItem getPurchasableItem() {
            switch (params.menuType) {
                case TYPE_TRACK_FAVORITE:
                case TYPE_TRACK_PLAYER:
                case TYPE_ARTIST_TRACK_FAVORITE:
                case TYPE_ALBUM_TRACK_FAVORITE: {
                    return params.track;
                }

                case TYPE_ALBUM_FAVORITE: {
                    return params.album;
                }
            }

            JavaUtils.throwException("Unsupported type:", params.menuType);
            return null;
        }

        // Logs a song or album purchase event by the item's runtime type, then starts the purchase
        // flow. Coin payment success or failure becomes PURCHASE_EVENT carrying the CoinUse or the
        // exception; the download confirmation and start become PURCHASE_CONFIRM_EVENT and
        // PURCHASE_DOWNLOAD_START_EVENT.
        private void purchaseItem(PurchasableItem purchasableItem) {
            if (purchasableItem instanceof Track) {
                AnalysisManager.event(params.analysisPage, "v3_PurchaseSong",
                        params.analysisReferrer, (Track) purchasableItem);
            } else if (purchasableItem instanceof Album) {
                AnalysisManager.event(params.analysisPage, "v3_PurchaseAlbum",
                        params.analysisReferrer, (Album) purchasableItem);
            }

            // The caller dismisses the dialog right after this returns, so these callbacks run
            // against a closed fragment and rely only on params and its listener.
            PurchasedMusicManager.purchaseItem(getActivity(), purchasableItem, true,
                    new CoinManager.CoinPurchaseListener() {
                        @Override
                        public void onSuccess(@NonNull CoinUse coinUse) {
                            dispatchEvent(OnEventListener.EventType.PURCHASE_EVENT,
                                    true, coinUse);
                        }

                        @Override
                        public void onFail(Exception e) {
                            dispatchEvent(OnEventListener.EventType.PURCHASE_EVENT,
                                    false, e);
                        }
                    },
                    new PurchaseMusicConfirmDialogFragment.DownloadConfirmListener() {
                        @Override
                        public void onDownloadConfirmed() {
                            dispatchEvent(OnEventListener.EventType.PURCHASE_CONFIRM_EVENT,
                                    true, null);
                        }

                        @Override
                        public void onDownloadStarted() {
                            dispatchEvent(OnEventListener.EventType.PURCHASE_DOWNLOAD_START_EVENT,
                                    true, null);
                        }
                    });
        }

        // Closes this menu first, then opens the line melody dialog on the same activity with the
        // track and screen name.
        private void showLineMelody(Track track) {
            AnalysisManager.event(params.analysisPage, "v3_LINEBGMMelody",
                    params.analysisReferrer);

            dismiss();

            final FragmentActivity activity = getActivity();
            final String screenName;

            // A missing screen name is passed on as an empty string.
            if (params.screenName != null) {
                screenName = params.screenName.name;
            } else {
                screenName = "";
            }

            LineMelodyDialogFragment dialogFragment = new LineMelodyDialogFragment.Builder(activity)
                    .setTrack(track)
                    .setScreenName(screenName)
                    .create();

            dialogFragment.show(activity);
        }

        // Logs the event, closes the menu, then inserts the track to play next in the current
        // queue. Nothing happens beyond the dismissal when the playback service reports no status.
        private void playNext(Track track) {
            AnalysisManager.event(params.analysisPage, "v3_PlayNext",
                    params.analysisReferrer);

            dismiss();

            PlaybackStatus status = PlaybackUserInterfaceManager.getInstance().getCurrentStatus();

            if (status == null) {
                return;
            }

            // The current referKey is reused so that the inserted track is tied to the same source
            // as what is already playing.
            String referKey = status.referKey;

            TrackContainerManager containerManager = TrackContainerManager.getInstance();

            int containerId = 0;

            // The same container id is passed to addTrackToNext and saveAsync, so the save
            // persists the container that was just edited.
            containerManager.addTrackToNext(containerId, track, referKey, params.metadata);
            // Only a successful save triggers a sync of the playback UI; a failed save is dropped
            // without any message.
            containerManager.saveAsync(containerId, new TrackContainerManager.TrackContainerInterface.OnResultListener() {
                @Override
                public void onSuccess() {
                    PlaybackUserInterfaceManager.getInstance().sync(0);
                }

                @Override
                public void onFailed(Throwable e) {

                }
            });

            // The notification appears immediately and does not wait for the asynchronous save to
            // finish.
            AlertDialogHelper.showNotificationDialog(getActivity(), NotificationDialogFragment.Type.PLAY_NEXT, true);
        }

        // Uses offlineSaveNeeded as computed in onStart to choose between saving and deleting;
        // OFFLINE_EVENT is sent with success true as soon as the request starts, before the
        // outcome is known.
        private void onOfflineClick(View v) {
            updateOffline(v, offlineSaveNeeded);
            MenuDialogFragment.this.handleEvent(OnEventListener.EventType.OFFLINE_EVENT);
        }

        // Only the TRACK mode honours saveNeeded and can delete; ALBUM and PLAYLIST always start a
        // save. A null mode, a missing track, album or playlist, or an empty appendable list ends
        // without any action.
        private void updateOffline(View v, boolean saveNeeded) {
            final Track track;
            final Album album;
            final Playlist playlist;
            final List<Track> appendableTracks;

            UserCacheMode userCacheMode = params.userCacheMode;
            // A null mode is only possible when setUserCacheDownload(null) was called; the field
            // otherwise defaults to TRACK.
            if (userCacheMode == null) {
                return;
            }

            switch (userCacheMode) {
                case TRACK: {
                    track = params.track;
                    if (track == null) {
                        return;
                    }

                    // downloadTrack takes a list, so the single track is wrapped in a one-element
                    // list.
                    final List<Track> trackList = new ArrayList<>();
                    trackList.add(track);

                    // Save and delete are logged under different event names and go through
                    // different OfflineHelper calls.
                    if (saveNeeded) {
                        AnalysisManager.event(params.analysisPage, "v3_SaveOffline",
                                params.analysisReferrer);

                        OfflineHelper.downloadTrack(getActivity(),
                                MenuDialogFragment.this, true, trackList, params.metadata, null,
                                true, OfflineHelper.DownloadAlertMessageType.SAVE, true);
                    } else {
                        AnalysisManager.event(params.analysisPage, "v3_DeleteOffline",
                                params.analysisReferrer);

                        OfflineHelper.removeOffline(MenuDialogFragment.this, true, v, track);
                    }

                    break;
                }

                case ALBUM: {
                    // Logged before the checks below, and without the referrer, so the event is
                    // recorded even when the download is not started.
                    AnalysisManager.event(params.analysisPage, "v3_SaveOffline");

                    album = params.album;
                    appendableTracks = params.appendableTracks;

                    // An album save needs its track list up front; an empty list would give
                    // nothing to download, so it is refused.
                    if (album == null || appendableTracks == null || appendableTracks.isEmpty()) {
                        return;
                    }

                    OfflineHelper.downloadAlbum(getActivity(),
                            MenuDialogFragment.this, true, album, appendableTracks, params.metadata,
                            null, true, OfflineHelper.DownloadAlertMessageType.SAVE, true, params.checkMissionStamp,
                            new MissionStampHelper.MissionStampListener() {
                                @Override
                                public void onSuccess() {
                                    handleEvent(OnEventListener.EventType.MISSION_STAMP_EVENT);
                                }
                            });

                    break;
                }

                case PLAYLIST: {
                    AnalysisManager.event(params.analysisPage, "v3_SaveOffline");

                    playlist = params.playlist;
                    appendableTracks = params.appendableTracks;

                    if (playlist == null || appendableTracks == null || appendableTracks.isEmpty()) {
                        return;
                    }

                    OfflineHelper.downloadPlaylist(getActivity(),
                            MenuDialogFragment.this, true, playlist, appendableTracks, params.metadata,
                            null, true, OfflineHelper.DownloadAlertMessageType.SAVE, true, params.checkMissionStamp,
                            new MissionStampHelper.MissionStampListener() {
                                @Override
                                public void onSuccess() {
                                    handleEvent(OnEventListener.EventType.MISSION_STAMP_EVENT);
                                }
                            });

                    break;
                }
            }
        }

        // Always closes the menu. A missing album shows an alert instead of navigating; otherwise
        // the album screen opens after the full player finishes expanding or, in other cases,
        // right away.
        private void showAlbum(final Album album) {
            AnalysisManager.event(params.analysisPage, "v3_ViewAlbum",
                    params.analysisReferrer);

            final FragmentActivity activity = getActivity();

            // In this branch dismissal comes before the alert, so the alert is shown through the
            // activity, not this fragment.
            if (album == null) {
                dismiss();
                AlertDialogHelper.showDialog(activity, R.string.alert_message_album_no_info);
                return;
            }

            dismiss();

            // The navigation is deferred into the listener so it runs after any player expansion
            // animation started by showFullPlayer.
            showFullPlayer(
                    new PlayerLayout.AnimationEndListener() {
                        @Override
                        public void onEnd() {
                            AlbumDetailFragment.startFragment(activity, album.id, null,
                                    new AnalysisManager.ScreenName("v3_AlbumEnd"));
                        }
                    });
        }

        // Same flow as showAlbum: a null or empty list shows an alert, otherwise navigation waits
        // for showFullPlayer.
        private void showArtists(final ArrayList<Artist> artists) {
            AnalysisManager.event(params.analysisPage, "v3_ViewArtist",
                    params.analysisReferrer);

            final FragmentActivity activity = getActivity();

            // The emptiness check here guarantees that artists.get(0) below has an element to
            // read.
            if (artists == null || artists.isEmpty()) {
                dismiss();
                AlertDialogHelper.showDialog(activity, R.string.alert_message_cannot_show_artist);
                return;
            }

            dismiss();

            // More than one artist opens a chooser; exactly one opens that artist's page directly.
            showFullPlayer(
                    new PlayerLayout.AnimationEndListener() {
                        @Override
                        public void onEnd() {
                            // 하나의 아티스트만 있는 경우에는 해당 아티스트로 이동
                            if (artists.size() > 1) {
                                ArtistChoiceFragment.startFragment(activity, artists);
                            } else {
                                // A null single entry ends silently without navigating.
                                Artist artist = artists.get(0);
                                if (artist == null) {
                                    return;
                                }

                                ArtistDetailFragment.startFragment(activity, artist.id, new AnalysisManager.ScreenName("v3_ArtistEnd"));
                            }
                        }
                    });
        }

        // Opens the add-to-playlist screen with a copy of the current track, then closes this
        // menu.
        private void addToPlaylist() {
            AnalysisManager.event(params.analysisPage, "v3_AddtoPlaylist",
                    params.analysisReferrer);

            final Track track = params.track;
            ObservableList<Track> observableList = null;

            // Without a track, a null list is stored under "paramObservableList" and the target
            // screen receives no track.
            if (track != null) {
                observableList = new ObservableList<>();
                observableList.add(track.copyTrack());
            }

            Bundle args = new Bundle();
            args.putSerializable("paramObservableList", observableList);
            // Tells the target screen whether the menu was opened from the player.
            args.putBoolean("paramFromPlayer",
                    params.menuType == MenuType.TYPE_TRACK_PLAYER);

            AddToPlaylistFragment.startFragment(getActivity(), "AddToPlaylistFragment", AddToPlaylistFragment.class, args);

            dismiss();
        }

        // Closes the menu, then builds a share dialog matching the menu type. Track types pass the
        // caller's analytics page; album and playlist types use the fixed page "v3_ShareMenu".
        // TYPE_TRACK_LOCAL and TYPE_WEEKLY_MIX reach the default branch and share nothing.
        private void share() {
            AnalysisManager.event(params.analysisPage, "v3_Share", params.analysisReferrer);

            // Dismissal happens before the type switch, so even the playlist-not-shareable alert
            // appears after the menu is gone.
            dismiss();

            final ShareDialogFragment.Builder builder;
            final MenuType menuType = params.menuType;

            switch (menuType) {
                case TYPE_TRACK_FAVORITE:
                case TYPE_TRACK_PLAYER:
                case TYPE_ARTIST_TRACK_FAVORITE:
                case TYPE_ALBUM_TRACK_FAVORITE: {
                    // Track menus share the track and mark whether the share started from the
                    // player.
                    builder = new ShareDialogFragment.Builder(getActivity())
                            .setType(ShareModelType.TRACK)
                            .setTrack(params.track)
                            .setAnalysisInfo(params.screenName, params.analysisPage, params.analysisReferrer)
                            .setFromPlayer(menuType == MenuType.TYPE_TRACK_PLAYER);
                    break;
                }

                case TYPE_ALBUM_FAVORITE: {
                    builder = new ShareDialogFragment.Builder(getActivity())
                            .setType(ShareModelType.ALBUM)
                            .setAlbum(params.album)
                            .setAnalysisInfo(params.screenName, "v3_ShareMenu", params.analysisReferrer);
                    break;
                }

                case TYPE_PLAYLIST: {
                    // Reads playlistEnd directly, so a TYPE_PLAYLIST menu reaching share expects a
                    // PlaylistEnd to be set. A playlist that is not subscribable gets an alert
                    // instead of a share dialog.
                    if (!params.playlistEnd.subscribable) {
                        final String emptyMessage = ResourceHelper.getString(R.string.alert_message_playlist_share_fail);

                        AlertDialogHelper.showConfirmDialog(getActivity(), null, emptyMessage, false);
                        return;
                    }

                    builder = new ShareDialogFragment.Builder(getActivity())
                            .setType(ShareModelType.PLAYLIST)
                            .setPlaylist(params.playlist)
                            .setAnalysisInfo(params.screenName, "v3_ShareMenu", params.analysisReferrer);
                    break;
                }

                case TYPE_MY_PLAYLIST: {
                    builder = new ShareDialogFragment.Builder(getActivity())
                            .setType(ShareModelType.PLAYLIST)
                            .setPlaylist(params.playlist)
                            .setAnalysisInfo(params.screenName, "v3_ShareMenu", params.analysisReferrer);
                    break;
                }

                // Leaving builder null here makes the final check skip showing any dialog.
                default: {
                    builder = null;
                    break;
                }
            }

            if (builder != null) {
                builder.create().show(getActivity());
            }
        }

        // Shows the favorite-on or favorite-off notice on the activity.
        private void showFavoriteNotification(boolean on) {
            if (on) {
                AlertDialogHelper.showNotificationDialog(getActivity(), NotificationDialogFragment.Type.FAVORITE_ON, true);
            } else {
                AlertDialogHelper.showNotificationDialog(getActivity(), NotificationDialogFragment.Type.FAVORITE_OFF, true);
            }
        }

        // Builds the callback for album and track favorite requests, where on is the requested
        // state. A false result puts the button back to !on without an event; a true result sends
        // FAVORITE_EVENT, stores the new state in params, selects the button and shows the notice.
        // Every path re-enables clicking first.
        private FavoriteHelper.OnResult<Boolean> createFavoriteResultListener(final boolean on) {
            final FavoriteHelper.OnResult<Boolean> onResult = new FavoriteHelper.OnResult<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    setFavoriteClickable(true);

                    // Example: turning a favorite on (on true) that the server answers with false
                    // leaves the button unselected again and params unchanged.
                    if (!result) {
                        setFavoriteSelected(!on);
                        return;
                    }

                    // The event is sent before params are updated, so a listener reading
                    // params.isFavorite inside onEvent still sees the old value.
                    handleEvent(OnEventListener.EventType.FAVORITE_EVENT);

                    params.setFavorite(on);

                    setFavoriteSelected(on);
                    showFavoriteNotification(on);
                }

                @Override
                public void onFailed(Throwable ex) {
                    setFavoriteClickable(true);
                    // Both failure paths undo the optimistic selection made in toggleFavorite;
                    // toasts are left to FavoriteHelper, as isShowToastWhenFailed returns true.
                    setFavoriteSelected(!on);
                }

                @Override
                public void onApiFailed(Throwable apiException) {
                    setFavoriteClickable(true);
                    setFavoriteSelected(!on);
                }

                @Override
                public boolean isShowToastWhenFailed() {
                    return true;
                }

                @Override
                public void onOfflineSave() {

                }
            };

            return onResult;
        }

        // Flips the favorite state optimistically: the button shows the new state and stops taking
        // clicks until a result arrives. The request goes to the album, playlist or track path by
        // menu type, and the dialog closes 500 ms later whatever the outcome.
        private void toggleFavorite() {
            final MenuType menuType = params.menuType;
            // The target is the opposite of the cached state in params, which updateFavoriteState
            // refreshes from the server when the menu opens.
            final boolean on = !params.isFavorite();

            // Selection comes before the request so the tap is reflected at once; the result
            // callbacks revert it on failure.
            setFavoriteSelected(on);
            setFavoriteClickable(false);

            // The endpoint depends on the target state; the playlist branch below does not use it.
            ApiRaw apiId = menuType.getFavoriteApiRaw(on);
            String id;

            if (menuType.isAlbumFavoriteType()) {
                if (on) {
                    AnalysisManager.event(params.analysisPage, "v3_FavoriteAlbum");
                } else {
                    AnalysisManager.event(params.analysisPage, "v3_UnfavoriteAlbum");
                }

                // For the album type getFavoriteId returns the album id, which is sent instead of
                // the album object.
                id = params.getFavoriteId();
                FavoriteHelper.performFavorite(MenuDialogFragment.this, apiId, id,
                        createFavoriteResultListener(on), false);
            } else if (menuType.isPlaylistFavoriteType()) {
                if (on) {
                    AnalysisManager.event(params.analysisPage, "v3_FavoritePlaylist");
                } else {
                    AnalysisManager.event(params.analysisPage, "v3_UnfavoritePlaylist");
                }

                // Playlist subscription goes through PlaylistHelper; its result is passed to the
                // listener as FAVORITE_EVENT, with the returned boolean as the success flag on
                // success and false with the exception on failure.
                PlaylistHelper.setSubscribe(MenuDialogFragment.this, params.playlist, on, new PlaylistHelper.OnResult<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        setFavoriteClickable(true);
                        // On this path params.setFavorite is not called, so the PlaylistEnd
                        // subscribed flag keeps its earlier value.
                        dispatchEvent(OnEventListener.EventType.FAVORITE_EVENT,
                                result, null);
                        showFavoriteNotification(on);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        setFavoriteClickable(true);
                        dispatchEvent(OnEventListener.EventType.FAVORITE_EVENT,
                                false, e);
                    }

                    @Override
                    public void onApiFailed(Throwable apiException) {
                        setFavoriteClickable(true);
                        dispatchEvent(OnEventListener.EventType.FAVORITE_EVENT,
                                false, apiException);
                    }

                    @Override
                    public boolean isShowToastWhenFailed() {
                        return true;
                    }
                });
            } else {
                if (on) {
                    AnalysisManager.event(params.analysisPage,
                            "v3_FavoriteSong", params.analysisReferrer);
                } else {
                    AnalysisManager.event(params.analysisPage,
                            "v3_UnfavoriteSong", params.analysisReferrer);
                }

                // Track favorites send the whole track plus the list metadata rather than just an
                // id.
                FavoriteHelper.performFavorite(MenuDialogFragment.this, apiId, params.track, params.metadata,
                        createFavoriteResultListener(on), false);
            }

            // Dismissal is scheduled on the main thread 500 ms later and does not wait for the
            // request, so the result callbacks may run after the dialog has closed.
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, null, 500);
        }

        // Expands the full player and defers endListener until its animation ends, but only for
        // TYPE_TRACK_PLAYER inside a MainFragmentActivity; returns true only in that case. In
        // every other case the listener runs synchronously and false is returned.
        private boolean showFullPlayer(final PlayerLayout.AnimationEndListener endListener) {
            final MenuType menuType = params.menuType;

            // Menus not opened from the player do not touch the player and run the listener
            // straight away.
            if (menuType != MenuType.TYPE_TRACK_PLAYER) {
                if (endListener != null) {
                    endListener.onEnd();
                }

                return false;
            }

            final FragmentActivity activity = getActivity();

            // The expansion lives on MainFragmentActivity, so any other host activity falls back
            // to running the listener immediately.
            if (activity instanceof MainFragmentActivity) {
                ((MainFragmentActivity)activity).showFullPlayer(false, endListener);

                return true;
            } else {
                if (endListener != null) {
                    endListener.onEnd();
                }

                return false;
            }
        }
    };

    /**
     * True until the cache lookup in onStart finds a stored copy of the track; onOfflineClick
     * reads it to choose between saving and deleting.
     */
    boolean offlineSaveNeeded = true;
    /**
     * Null until a favorite lookup succeeds; onDismiss compares it with the button's final
     * selection and skips notifying while it is still null.
     */
    private Boolean favorite;

    /**
     * Set through its own setter and not stored in params, so it is not restored with the saved
     * state.
     */
    private OnFavoriteStatusChaneListener favoriteListener;
    /**
     * Null until the track's personal metadata arrives; while null, the dislike button stays
     * disabled.
     */
    private TasteType tasteType;

    /**
     * Restores params saved by onSaveInstanceState. A fragment built by the Builder keeps the
     * params create() assigned when there is no saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            Serializable serializable = savedInstanceState.getSerializable("dialogparameter");

            // The instanceof check also rejects a missing entry, leaving params as it was.
            if (serializable instanceof DialogParams) {
                params = (DialogParams)serializable;
            }
        }
    }

    /**
     * Returns no view when params are missing; onStart then dismisses the dialog.
     */
    @Override
    public View generateView() {
        if (params == null) {
            return null;
        }

        // A new layout is built on each call, and the click controller is attached after the menu
        // type has inflated its views.
        layout = new MenuDialogLayout(getActivity());

        // The menu type both inflates the content views and sets the title and description text.
        params.menuType.inflateView(layout, params);
        layout.setOnClickListener(clickController);

        return layout;
    }

    /**
     * Fills in state that needs the view: purchase badge, thumbnail, offline button and favorite
     * state. The offline and favorite parts finish asynchronously through callbacks that update
     * the layout later.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Guards against a fragment recreated without params; nothing below runs in that case.
        if (params == null) {
            dismiss();
            return;
        }

        final Track track = params.track;
        final PurchasableItem purchasableItem;

        // A track takes precedence over an album for the purchase badge when both are set.
        if (track != null) {
            purchasableItem = track;
        } else {
            final Album album = params.album;

            if (album != null) {
                purchasableItem = album;
            } else {
                purchasableItem = null;
            }
        }

        boolean decorated = false;

        if (purchasableItem != null) {
            // The badge helper reports whether it decorated the view; that decides visibility
            // below.
            decorated = ViewHelper.decoratePurchaseInfoBadge(
                    ViewHelper.PurchaseInfoType.MENU_DIALOG, purchasableItem,
                    layout.purchaseInfo);

            // An already purchased item keeps its badge but it can no longer be tapped to buy.
            if (purchasableItem.isPurchased()) {
                layout.purchaseInfo.setEnabled(false);
            }
        }

        // An undecorated badge is made invisible rather than removed, so the space it takes stays
        // in place.
        if (!decorated) {
            // 위젯의 구성이 바뀌지 않도록...
            layout.purchaseInfo.setVisibility(View.INVISIBLE);
        } else if (decorated && purchasableItem != null) {
            // Purchased items use a muted text colour, unpurchased ones the green buy colour.
            if (purchasableItem.isPurchased()) {
                layout.purchaseInfo.setTextColor(ResourceHelper.getColor(R.color.v3_color27));
            } else {
                layout.purchaseInfo.setTextColor(ResourceHelper.getColor(R.color.default_green));
            }
        }

        // The thumbnail is updated on every start, preferring locally cached album art.
        updateThumbnail(params);

        // Only layouts that inflated an offline button are updated. For a track the button is
        // disabled until the cache answers; for anything else it shows the save state at once.
        if (layout.offlineMode != null) {
            // Disabled first so a tap cannot run with a stale offlineSaveNeeded while the lookup
            // is pending.
            if (track != null) {
                layout.offlineMode.setEnabled(false);
                CacheHelper.getTrack(0, track.id, this, new SimpleOnResultListener<MoreList<Track>>() {
                    @Override
                    public void onResult(DataParam param, @Nullable MoreList<Track> result) {
                        super.onResult(param, result);

                        // Re-enabled whether or not the lookup found the track.
                        layout.offlineMode.setEnabled(true);

                        if (result == null || result.size() == 0) {
                            // 예외처리가 아니라 안되는 경우가 생기면 이쪽으로.
                            offlineSaveNeeded = true;
                        } else {
                            // Save is needed only when the cached copy reports DELETED; any other
                            // download status shows the delete option.
                            Track track = result.getItemList().get(0);
                            offlineSaveNeeded = CacheServiceUIManager.DownloadStatus.DELETED == track.getDownloadStatus();
                        }

                        changeOfflineView(layout, offlineSaveNeeded);
                    }
                });
            } else {
                // Album and playlist menus always offer saving, matching updateOffline, which
                // never deletes in those modes.
                changeOfflineView(layout, true);
            }
        }

        // Favorite state for the menu type is loaded last, after the layout has been fully
        // decorated.
        updateFavoriteState(params);
    }

    /**
     * Builds the list of images to show, swapping each one for a locally cached album thumbnail
     * when one exists; an empty result shows the default icon.
     */
    private void updateThumbnail(final DialogParams dialogParams) {
        String albumId = null;

        if (dialogParams.track != null && dialogParams.track.album != null) {
            albumId = dialogParams.track.album.id;
        }

        List<Image> images = new ArrayList<>();

        // Null entries are skipped here, so they never reach the image view.
        for (Image image : dialogParams.images) {
            if (image == null) {
                continue;
            }

            // The image's own id is used only when its idType is 0; otherwise, or when that id is
            // null, the track's album id is used. Example: an image with idType 1 on a track of
            // album "A" looks up the cached thumbnail for "A".
            String id = image.idType == 0 ? image.id : null;
            id = id != null ? id : albumId;

            // A non-null path means a user-cached copy of the album art exists; it is wrapped as a
            // RAW image, so the local file is shown instead of the remote image.
            String path = CacheHelper.getUserCacheAlbumThumbPath(id);

            if (path != null) {
                images.add(new Image(Image.ResourceType.RAW.code, path));
            } else {
                images.add(image);
            }
        }

        // An empty list, including one where every entry was null, falls back to the default icon.
        if (images.isEmpty()) {
            layout.thumbnailImage.setDefaultImageResId(R.drawable.icon78);
            return;
        }

        layout.thumbnailImage.applyImage(this, images);
    }

    /**
     * Loads the current favorite state for the menu type. Track types fetch personal metadata,
     * including the dislike state; the album type asks FavoriteHelper; playlist menus read the
     * local PlaylistEnd when the network is up. Each path keeps the favorite button disabled until
     * it has a state.
     */
    private void updateFavoriteState(final DialogParams dialogParams) {
        final MenuType menuType = dialogParams.menuType;

        // TYPE_TRACK_LOCAL is not a track favorite type and ends up in the playlist branch only if
        // a PlaylistEnd was set.
        if (menuType.isTrackFavoriteType()) {
            if (layout.addFavorite != null) {
                layout.addFavorite.setEnabled(false);
            }

            // The dislike button is disabled until the taste type arrives in the response below.
            updateDislikeButton((TasteType)null);

            // getFavoriteId gives the track id for these types; a null track sends a null id.
            TrackHelper.getPopupTrack(dialogParams.getFavoriteId(), new SimpleOnResultListener<TrackPersonalMetadataResponse>() {
                @Override
                public void onResult(DataParam param, @Nullable TrackPersonalMetadataResponse response) {
                    super.onResult(param, response);

                    if (response == null || response.result == null) {
                        return;
                    }

                    final TrackPersonalMetadata personalMetadata = response.result;

                    // The first server state is kept in favorite for the comparison in onDismiss,
                    // and also copied into params so toggleFavorite computes the right target.
                    favorite = personalMetadata.isFavorite();
                    dialogParams.setFavorite(personalMetadata.isFavorite());

                    if (layout.addFavorite != null) {
                        layout.addFavorite.setEnabled(true);
                    }

                    // Selection is set from the server state, overriding anything shown before the
                    // response.
                    setFavoriteSelected(personalMetadata.isFavorite());

                    tasteType = personalMetadata.getTasteType();

                    updateDislikeButton(tasteType);
                    // The tutorial runs only after the personal metadata has loaded, so it appears
                    // only for track menus.
                    showLikeDislikeTutorial();
                }
            });
        } else if (menuType.isAlbumFavoriteType()) {
            if (layout.addFavorite != null) {
                layout.addFavorite.setEnabled(false);
            }

            // Failures are silent here: no toast, and the favorite button stays disabled.
            FavoriteHelper.getAlbumFavoriteStatus(dialogParams.getFavoriteId(),
                    new FavoriteHelper.OnResult<FavoritableItem>() {
                        @Override
                        public void onSuccess(FavoritableItem result) {
                            // Records the initial state for onDismiss, as in the track branch.
                            favorite = result.isFavorite();
                            dialogParams.setFavorite(result.isFavorite());

                            if (layout.addFavorite != null) {
                                layout.addFavorite.setEnabled(true);
                            }

                            setFavoriteSelected(result.isFavorite());
                        }

                        @Override
                        public boolean isShowToastWhenFailed() {
                            return false;
                        }

                        @Override
                        public void onApiFailed(Throwable apiException) {
                        }

                        @Override
                        public void onFailed(Throwable ex) {
                        }

                        @Override
                        public void onOfflineSave() {
                        }
                    });
        } else if (menuType.isPlaylistFavoriteType() || dialogParams.playlistEnd != null) {
            // This branch is also entered by TYPE_MY_PLAYLIST, TYPE_TRACK_LOCAL or any other type
            // when a PlaylistEnd is set. Online, the state is read from the PlaylistEnd with no
            // server request; favorite stays null, so onDismiss never notifies for playlists.
            if (NetworkUtils.isNetworkAvailable()) {
                // Both setFavorite and setFavoriteSelected here read playlistEnd, which can be
                // null for TYPE_PLAYLIST and TYPE_WEEKLY_MIX when no PlaylistEnd was set, so
                // they run only when one is present.
                if (dialogParams.playlistEnd != null) {
                    dialogParams.setFavorite(dialogParams.playlistEnd.subscribed);
                    setFavoriteSelected(dialogParams.playlistEnd.isFavorite());
                }
            } else if (layout.addFavorite != null) {
                // Offline, the favorite button is disabled so no subscription change can be
                // attempted.
                layout.addFavorite.setEnabled(false);
            }
        }
    }

    /**
     * Shows the like/dislike tutorial once: the setting is set to true right before showing it, so
     * later menus skip it.
     */
    private void showLikeDislikeTutorial() {
        // The flag is checked negated: a false value means the tutorial has not been shown yet.
        if (!SettingsManager.isNewFeatureLikeDislike()) {
            AnalysisManager.event(params.analysisPage, "v3_DisplayTutorialLike");
            SettingsManager.setNewFeatureLikeDislike(true);
            layout.performLikeDislikeTutorial();
        }
    }

    /**
     * A null taste disables the button; NONE shows it unselected and DISLIKE selected. Any other
     * taste value only enables it and leaves the selection unchanged.
     */
    private void updateDislikeButton(TasteType tasteType) {
        if (layout.dislikeButton == null) {
            return;
        }

        // Null means the taste is not loaded or still being fetched.
        if (tasteType == null) {
            layout.dislikeButton.setEnabled(false);
        } else {
            layout.dislikeButton.setEnabled(true);

            switch (tasteType) {
                case NONE: {
                    layout.dislikeButton.setSelected(false);
                    break;
                }

                case DISLIKE: {
                    layout.dislikeButton.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Track types label the button by saveNeeded; album and playlist types always show their save
     * text. TYPE_TRACK_PLAYER and TYPE_TRACK_LOCAL reach the default branch.
     */
    private int getOfflineTextResId(boolean saveNeeded) {
        switch (params.menuType) {
            case TYPE_TRACK_FAVORITE:
            case TYPE_ARTIST_TRACK_FAVORITE:
            case TYPE_ALBUM_TRACK_FAVORITE: {
                return saveNeeded ? R.string.option_save_offline_track : R.string.option_delete_offline_track;
            }

            case TYPE_ALBUM_FAVORITE: {
                return R.string.option_save_offline_album;
            }

            case TYPE_PLAYLIST:
            case TYPE_MY_PLAYLIST:
            case TYPE_WEEKLY_MIX: {
                return R.string.option_save_offline_playlist;
            }

            // Returns 0 only if JavaUtils.throwException returns.
            default: {
                JavaUtils.throwException("Unsupported type:", params.menuType);
                return 0;
            }
        }
    }

    /**
     * Sets the button text, icon and colour: the save icon with the default colour when saving is
     * needed, and the green icon and text when the item is already stored.
     */
    public void changeOfflineView(MenuDialogLayout layout, boolean saveNeeded) {
        layout.offlineMode.setText(getOfflineTextResId(saveNeeded));

        if (saveNeeded) {
            layout.offlineMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_ic_save, 0, 0, 0);
            layout.offlineMode.setTextColor(ResourceHelper.getColor(R.color.v3_com01));
        } else {
            layout.offlineMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_ic_save_green, 0, 0, 0);
            layout.offlineMode.setTextColor(ResourceHelper.getColor(R.color.default_green));
        }

        // Requested after changing text and drawable, since both can change the view's size.
        layout.offlineMode.requestLayout();
    }

    /**
     * Static, so it works on the layout passed in and relies on addFavorite being non-null, which
     * setFavoriteSelected checks before calling.
     */
    private static void updateFavoriteView(MenuDialogLayout layout, boolean on) {
        if (on) {
            layout.addFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_ic_like_green, 0, 0, 0);
            layout.addFavorite.setTextColor(ResourceHelper.getColor(R.color.default_green));
        } else {
            layout.addFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_ic_like, 0, 0, 0);
            layout.addFavorite.setTextColor(ResourceHelper.getColor(R.color.v3_com01));
        }
    }

    /**
     * params are written before the base call saves the rest of the fragment state; onCreate reads
     * them back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the serializable fields are kept; metadata and the event listener are lost.
        outState.putSerializable("dialogparameter", params);

        super.onSaveInstanceState(outState);
    }

    /**
     * The name keeps the existing spelling of the interface it registers.
     */
    public void setOnFavoriteStatusChaneListener(OnFavoriteStatusChaneListener listener) {
        favoriteListener = listener;
    }

    /**
     * Notifies favoriteListener when the favorite button ends in a different state from the one
     * first loaded. Example: loaded true, user toggled it off, button unselected → false differs
     * from true → listener called.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A null favorite means no lookup succeeded, so there is no baseline to compare against.
        if (favoriteListener != null && favorite != null) {
            TextView addFavorite = layout.addFavorite;

            // Compares the stored Boolean with the button's selection, which reflects the last
            // optimistic or confirmed toggle.
            if (addFavorite != null && favorite != addFavorite.isSelected()) {
                favoriteListener.onChangeFavoriteStatus();
            }
        }
    }

    /**
     * Null-safe for layouts without a favorite button; resets the label, then sets selection and
     * matching icon and colour.
     */
    private void setFavoriteSelected(boolean on) {
        if (layout.addFavorite == null) {
            return;
        }

        final TextView addFaovite = layout.addFavorite;

        // The label is reset to the same text on every call, whatever the selection.
        addFaovite.setText(R.string.popup_favorite);
        addFaovite.setSelected(on);

        updateFavoriteView(layout, on);
    }

    /**
     * Blocks repeat taps while a favorite request is pending; skipped when the layout has no
     * favorite button.
     */
    final void setFavoriteClickable(boolean enabled) {
        if (layout.addFavorite == null) {
            return;
        }

        layout.addFavorite.setClickable(enabled);
    }

    /**
     * Logs analytics for edit and privacy events and then always dispatches the event with success
     * true and no payload.
     */
    private void handleEvent(OnEventListener.EventType eventType) {
        switch (eventType) {
            case EDIT_EVENT:
                AnalysisManager.event(params.analysisPage, "v3_Edit");
                break;
            case PRIVACY_CHANGE_EVENT:
                if (params.playlist == null) {
                    break;
                }

                // The event names the target state: a private playlist logs v3_SetPublic, a public
                // one v3_SetPrivate. Nothing is logged without a playlist.
                if (!params.playlist.isPublic()) {
                    AnalysisManager.event(params.analysisPage, "v3_SetPublic");
                } else {
                    AnalysisManager.event(params.analysisPage, "v3_SetPrivate");
                }
                break;
            default:
                break;
        }

        // Every event type, including OFFLINE_EVENT and MISSION_STAMP_EVENT, goes to the listener
        // from here.
        dispatchEvent(eventType, true, null);
    }

    /**
     * Without a listener nothing happens, not even the flag updates.
     */
    final void dispatchEvent(OnEventListener.EventType eventType, boolean success, Object eventObject) {
        if (params.eventListener != null) {
            // The flags are written onto the shared enum constant just before the call, so the
            // listener sees the values for this dispatch.
            eventType.setSuccess(success);
            eventType.setEventObject(eventObject);
            params.eventListener.onEvent(eventType);
        }
    }

    /**
     * Chooses between removing and adding the dislike from the current tasteType: DISLIKE removes
     * it, any other value adds it. It expects tasteType to be loaded; updateDislikeButton keeps
     * the button disabled while it is null.
     */
    private void toggleDislike(Track track) {
        if (track == null) {
            return;
        }

        ApiRaw apiRaw;

        // Switching on the field, which updateFavoriteState fills from the personal metadata
        // response.
        switch (tasteType) {
            case DISLIKE: {
                AnalysisManager.event(params.analysisPage, "v3_DislikeOff", params.analysisReferrer);
                apiRaw = ApiRaw.DELETE_TRACK_DISLIKE;
                break;
            }

            default: {
                AnalysisManager.event(params.analysisPage, "v3_DislikeOn", params.analysisReferrer);
                apiRaw = ApiRaw.PUT_TRACK_DISLIKE;
                break;
            }
        }

        requestDislike(track.getId(), apiRaw);
    }

    /**
     * Updates the dislike state optimistically, sends the request and closes the dialog 500 ms
     * later. A false or missing response, or a failure, restores the previous taste.
     */
    private void requestDislike(final String trackId, final ApiRaw apiRaw) {
        // Captured before the change so every failure path can restore it.
        final TasteType previousTaste = tasteType;

        // Any other ApiRaw leaves tasteType unchanged but is still sent.
        switch (apiRaw) {
            case PUT_TRACK_DISLIKE: {
                tasteType = TasteType.DISLIKE;
                break;
            }

            case DELETE_TRACK_DISLIKE: {
                tasteType = TasteType.NONE;
                break;
            }
        }

        // The button shows the new state before the request completes.
        updateDislikeButton(tasteType);

        // Inside this method the local name params refers to the ApiParam, hiding the DialogParams
        // field of the same name; the track id goes into the request path.
        final ApiParam params = new ApiParam.Builder(apiRaw).setPath(trackId).create();
        final FragmentActivity activity = getActivity();
        // The listener runs after the dialog may already be dismissed, so it updates tasteType and
        // the layout without checking that the dialog is still open.
        final SimpleOnResultListener<BooleanResponse> onDataListener = new SimpleOnResultListener<BooleanResponse>() {
            @Override
            public void onResult(DataParam param, @Nullable BooleanResponse response) {
                super.onResult(param, response);

                // A missing response or a false result counts as failure and rolls the taste back.
                if (response == null || response.result == Boolean.FALSE) {
                    updateTaste(previousTaste);
                    return;
                }

                // Only a confirmed new dislike shows a notice; a removal succeeds silently.
                if (response.result == Boolean.TRUE) {
                    switch (apiRaw) {
                        case PUT_TRACK_DISLIKE: {
                            AlertDialogHelper.showNotificationDialog(activity,
                                    NotificationDialogFragment.Type.TRACK_DISLIKED, true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                // Only network and unknown errors show a toast; every error rolls back.
                ErrorType errorType = ExceptionHelper.getErrorType(e);

                switch (errorType) {
                    case NETWORK_ERROR:
                    case UNKNOWN:
                        ToastHelper.show(errorType.getMessage());
                        break;
                }

                // Rollback happens after any toast, for every error type.
                updateTaste(previousTaste);
            }

            // Writes through MenuDialogFragment.this so the field, not a local, is restored before
            // the button is refreshed.
            private void updateTaste(TasteType taste) {
                MenuDialogFragment.this.tasteType = taste;
                updateDislikeButton(MenuDialogFragment.this.tasteType);
            }
        };

        // The request runs through DataProvider with a new ApiAccess each time.
        ApiAccess apiAccess = new ApiAccess();
        DataProvider.query(apiAccess, params, onDataListener);

        // As in toggleFavorite, dismissal is scheduled on the main thread 500 ms later and does
        // not wait for the response.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, null, 500);
    }
}
