/*
 * Converts Track models into the playback layer's SimpleTrack and MusicLibrary.MusicMetadata and
 * back into Track lists, filters purchase-only tracks by cache state, and decides whether a track
 * can be seeked. Two methods start asynchronous API queries through DataProvider with an
 * ApiAccess: one checks a list of track ids and forwards any invalid ids to CacheHelper, the other
 * fetches a track's personal metadata for the caller's listener. No state is held; every method
 * works only from its arguments, UserManager and CacheHelper.
 */
package com.linecorp.linemusic.android.helper;

import android.text.TextUtils;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.InvalidateTracks;
import com.linecorp.linemusic.android.model.track.InvalidateTracksResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackPersonalMetadataResponse;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;

import java.util.ArrayList;
import java.util.List;

public final class TrackHelper {

    /**
     * Returns null for a null track. Missing album or artist data becomes empty strings, but an id
     * or title that is itself null on a present album or artist is passed through as null.
     */
    public static SimpleTrack getSimpleTrack(Track track) {
        if (track == null) {
            return null;
        }

        String albumId = "";
        String albumTitle = "";
        String albumImageUrl = "";
        Album album = track.album;
        if (album != null) {
            albumId = album.id;
            albumTitle = album.title;

            if (album.image != null) {
                albumImageUrl = album.image.getRawUrl();
            }
        }

        String artistId = "";
        String artistImageUrl = "";

        // Only the first artist supplies the id and image, while the display name below joins
        // every artist.
        Artist artist = getFirstArtist(track.artistList);
        if (artist != null) {
            artistId = artist.id;

            if (artist.image != null) {
                artistImageUrl = artist.image.getRawUrl();
            }
        }

        String trackTitle = track.title;
        String artistName = getAllArtistName(track.artistList);
        // getAllArtistName returns null for a null or empty list; it is replaced by "" so
        // SimpleTrack always gets a non-null artist name.
        if (TextUtils.isEmpty(artistName)) {
            artistName = "";
        }

        // The dimmed flag is passed as a string, for example "true", and the 0L and trailing ""
        // and false are fixed values.
        return new SimpleTrack(
                track.id,
                albumId, artistId, 0L, String.valueOf(track.dimmed),
                albumImageUrl, artistImageUrl, albumTitle, trackTitle, artistName, track.playTime, "",
                track.isLocalTrack(), track.getLocalPath(), track.purchased, track.displayType,
                track.price, false
        );
    }

    private static Artist getFirstArtist(List<Artist> artistList) {
        if (artistList != null && !artistList.isEmpty()) {
            return artistList.get(0);
        }

        return null;
    }

    /**
     * Joins names with ", " between entries and none after the last: for names A, B, C the loop
     * appends A then ", ", B then ", ", and C alone, giving "A, B, C". A null or empty list
     * returns null, not "".
     */
    public static String getAllArtistName(List<Artist> artistList) {
        if (artistList == null || artistList.isEmpty()) {
            return null;
        }

        StringBuilder label = new StringBuilder();
        int size = artistList.size();
        Artist artist;

        for (int pos = 0; pos < size;) {
            artist = artistList.get(pos);
            label.append(artist.name);

            // pos is advanced here rather than in the for header so the same increment decides
            // whether a separator follows.
            if (++pos != size) {
                label.append(", ");
            }
        }

        return label.toString();
    }

    private static String getAlbumId(Track track) {
        if (track == null) {
            return null;
        }

        final Album album = track.album;
        return album == null ? null : album.id;
    }

    public static MusicLibrary.MusicMetadata getMusicMetadata(Track track) {
        if (track == null) {
            return null;
        }

        // albumId may be null when the track has no album; it is still passed to the image
        // builder.
        final String albumId = getAlbumId(track);
        MusicLibrary.ImageMetadata.Builder imageBuilder =
                new MusicLibrary.ImageMetadata.Builder(albumId);

        if (track.album != null) {
            imageBuilder.setName(track.album.title);

            if (track.album.image != null) {
                imageBuilder.setThumbnailUrl(track.album.image.getRawUrl());
            }
        }

        MusicLibrary.MusicMetadata.Builder builder =
                new MusicLibrary.MusicMetadata.Builder(track.id)
                .setTrackTitle(track.title)
                .setAlbum(imageBuilder.create())
                .setLocalMusic(track.isLocalTrack())
                .setDisplayType(track.displayType)
                .setVersion(2);

        // Track artists and album artists are added separately, each in list order; a null list on
        // either side just adds none.
        if (track.artistList != null) {
            for (Artist artist : track.artistList) {
                builder.addTrackArtist(artist.getMetadata());
            }
        }

        if (track.album != null
                && track.album.artistList != null) {
            for (Artist artist : track.album.artistList) {
                builder.addAlbumArtist(artist.getMetadata());
            }
        }

        return builder.create();
    }

    /**
     * Each metadata item becomes a Track whose playIndex is its position in the input, 0 to n-1. A
     * null or empty input gives an empty list, never null.
     */
    public static List<Track> buildPlayableTrackList(List<MusicLibrary.MusicMetadata> playbleItem) {
        final List<Track> trackList = new ArrayList<>();
        if (playbleItem != null && playbleItem.size() > 0) {
            int playIndex = 0;

            Track track;
            for (MusicLibrary.MusicMetadata metadata : playbleItem) {
                track = new Track(metadata);
                track.playIndex = playIndex++;
                trackList.add(track);
            }
        }

        return trackList;
    }

    /**
     * Builds a new list in the input's order and leaves the input unchanged. Tracks that are not
     * purchase-only are always kept; purchase-only tracks are kept only when
     * CacheHelper.hasCache(5, track.id) is true. A null trackList throws NullPointerException.
     */
    public static List<Track> extractDownloadedPurchaseTrack(List<Track> trackList) {
        final List<Track> trackListCopy = new ArrayList<>();
        for(Track track : trackList) {
            if(track.isPurchaseOnly()) {
                if (CacheHelper.hasCache(5, track.id)) {
                    trackListCopy.add(track);
                }
            }

            else {
                trackListCopy.add(track);
            }
        }

        return trackListCopy;
    }

    /**
     * Fires the check and returns at once without reporting anything to the caller;
     * setAllErrorSkip(true) is set on the request, and the only visible effect is the CacheHelper
     * call made from the listener.
     */
    public static void performInvalidateTracks(final List<String> trackIdList) {
        final ApiParam checkApi =
                new ApiParam.Builder(ApiRaw.CHECK_INVALID_TRACKS)
                        .setContent(trackIdList)
                        .setAllErrorSkip(true)
                        .create();

        final SimpleOnResultListener onResultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object obj) {
                // The result object is cast straight to InvalidateTracksResponse, so this listener
                // assumes CHECK_INVALID_TRACKS yields that type.
                InvalidateTracksResponse invalidateTracksResponse = (InvalidateTracksResponse) obj;
                handleInvalidTracks(param, invalidateTracksResponse);
            }

            private void handleInvalidTracks(
                    final DataParam param,
                    final InvalidateTracksResponse response) {

                // A null response, a null result or an empty invalid list ends here, so
                // CacheHelper is called only when there is at least one invalid track.
                if (response == null || response.result == null) {
                    return;
                }

                final InvalidateTracks result = response.result;
                final List invalidateTrackList = result.invalidTrackList;
                if (invalidateTrackList == null || invalidateTrackList.isEmpty()) {
                    return;
                }

                CacheHelper.transformToBlockedTrack(
                        null,
                        invalidateTrackList,
                        null
                );
            }

        };

        final ApiAccess dataProvider = new ApiAccess();
        DataProvider.query(dataProvider, checkApi, onResultListener);
    }

    /**
     * An empty id or null listener returns without querying, so the listener is never called in
     * that case. The id goes into the request path, and TRACK_NOT_FOUND and TRACK_NOT_PLAYABLE are
     * registered with addSkipShowApiError.
     */
    public static void getPopupTrack(String trackId, DataProvider.OnResultListener<TrackPersonalMetadataResponse> resultListener) {
        if (TextUtils.isEmpty(trackId) || resultListener == null) {
            return;
        }

        ApiParam dataParam = new ApiParam.Builder(ApiRaw.GET_TRACK_PERSONAL_METADATA)
                .addSkipShowApiError(ErrorType.TRACK_NOT_FOUND)
                .addSkipShowApiError(ErrorType.TRACK_NOT_PLAYABLE)
                .setPath(trackId)
                .create();

        ApiAccess apiAccess = new ApiAccess();

        DataProvider.query(apiAccess, dataParam, resultListener);
    }

    /**
     * Checks run in a fixed order, and the first match wins. A local or purchased track is
     * seekable even when it is DOWNLOAD_ONLY, because those checks come first. An unpurchased
     * track on an unpurchased DOWNLOAD_ONLY album is not seekable. Every other case falls through
     * to whether the user has an active ticket.
     */
    public static boolean isSeekable(Track track) {
        if (track == null) return false;

        if (track.isLocalTrack()) return true;

        if (track.isPurchased()) return true;

        if (track.getDisplayType() == DisplayType.DOWNLOAD_ONLY) return false;

        final Album album = track.album;
        // The album's purchase state is consulted only here; a purchased album skips its
        // DOWNLOAD_ONLY check.
        if (album != null) {
            if (!album.isPurchased()) {
                if (album.getDisplayType() == DisplayType.DOWNLOAD_ONLY) return false;
            }
        }

        return UserManager.getInstance().isAvailableActiveTicket();
    }
}
