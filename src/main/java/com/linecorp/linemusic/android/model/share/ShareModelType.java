/*
 * Turns a ShareParameter into per-channel share payloads for four kinds of content: track, album,
 * topic and playlist. Each constant reads its own field of the parameter, checks it, and builds a
 * SocialParam plus entity ids, wrapped in ShareInfo, TwitterInfo, InstagramInfo or FacebookInfo.
 * Time-line and Facebook builders mostly start from buildShareInfo and then adjust the title or
 * description. Twitter text is shortened by buildEllipsisStringIfNeeded to the length caps
 * declared after the constants. The info classes are inner classes, so each instance is tied to
 * the enum constant that created it.
 */
package com.linecorp.linemusic.android.model.share;

import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ShareHelper;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.topic.Topic;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum ShareModelType {
    TRACK {
        @Override
        public ShareInfo buildShareInfo(ShareParameter shareParameter) {
            List<Track> trackList = shareParameter.trackList;
            if (trackList == null || trackList.isEmpty()) {
                return null;
            }

            Track track = trackList.get(0);

            ArrayList<Artist> artistList = track.artistList;
            Album album = track.album;

            String artistName = null;

            // The artist text comes from the track's own artists and falls back to the album's
            // artists. If both are empty, it stays null.
            if (artistList != null && !artistList.isEmpty()) {
                artistName = ModelHelper.getAllArtistName(artistList);
            } else if (album != null && album.artistList != null && !album.artistList.isEmpty()) {
                artistName = ModelHelper.getAllArtistName(album.artistList);
            }

            ArrayList<String> entityIdList = new ArrayList<>();
            for (Track t : trackList) {
                entityIdList.add(t.id);
            }

            Image image = null;
            if (album != null) {
                image = album.image;
            }

            SocialParam param = new SocialParam(track.title, artistName, null, image, null);

            return new ShareInfo(param, EntityType.TRACK, entityIdList);
        }

        @Override
        public TwitterInfo buildTwitterInfo(ShareParameter shareParameter) {
            List<Track> trackList = shareParameter.trackList;
            if (trackList == null || trackList.isEmpty()) {
                return null;
            }

            Track track = trackList.get(0);
            ArrayList<Artist> artistList = track.artistList;
            Album album = track.album;

            String title = buildEllipsisStringIfNeeded(track.title, TW_TITLE_MAX_STR_LENGTH);
            String artistDisplayName = null;

            if (artistList != null && !artistList.isEmpty()) {
                artistDisplayName = ModelHelper.getAllArtistName(artistList);
            } else if (album != null && album.artistList != null && !album.artistList.isEmpty()) {
                artistDisplayName = ModelHelper.getAllArtistName(album.artistList);
            }
            String description = buildEllipsisStringIfNeeded(artistDisplayName, TW_MAX_STR_LENGTH);

            SocialParam param = new SocialParam(title
                    , " - " + description + " ", LINE_MUSIC_TWITTER_TAG);

            // Only the first track's id is sent, unlike buildShareInfo, which lists every track
            // id.
            return new TwitterInfo(param, EntityType.TRACK, track.id);
        }

        // A time-line share for a track is exactly the generic share info.
        @Override
        public ShareInfo buildTimeLineInfo(ShareParameter shareParameter) {
            return buildShareInfo(shareParameter);
        }

        // Repeats buildShareInfo's steps one for one, then copies the result into an
        // InstagramInfo, keeping every track id and the album image.
        @Override
        public InstagramInfo buildInstagramInfo(ShareParameter shareParameter) {
            List<Track> trackList = shareParameter.trackList;
            if (trackList == null || trackList.isEmpty()) {
                return null;
            }

            Track track = trackList.get(0);

            ArrayList<Artist> artistList = track.artistList;
            Album album = track.album;

            String artistName = null;

            if (artistList != null && !artistList.isEmpty()) {
                artistName = ModelHelper.getAllArtistName(artistList);
            } else if (album != null && album.artistList != null && !album.artistList.isEmpty()) {
                artistName = ModelHelper.getAllArtistName(album.artistList);
            }

            ArrayList<String> entityIdList = new ArrayList<>();
            for (Track t : trackList) {
                entityIdList.add(t.id);
            }

            Image image = null;
            if (album != null) {
                image = album.image;
            }

            SocialParam param = new SocialParam(track.title, artistName, null, image, null);

            ShareInfo info = new ShareInfo(param, EntityType.TRACK, entityIdList);

            return new InstagramInfo(info);
        }

        // Caps the title at 20 characters: a 25-character title keeps its first 17 characters and
        // gains "...". This needs a non-empty track list, because the result of buildShareInfo is
        // dereferenced.
        @Override
        public FacebookInfo buildFacebookInfo(ShareParameter shareParameter) {
            ShareInfo info = buildShareInfo(shareParameter);
            info.param.title = buildEllipsisStringIfNeeded(info.param.title, FB_MAX_STR_LENGTH);
            return new FacebookInfo(info);
        }
    },
    ALBUM {
        // Shares a single album: its title, all artist names, its image, and a one-element id
        // list.
        @Override
        public ShareInfo buildShareInfo(ShareParameter shareParameter) {

            Album album = shareParameter.album;
            if (album == null) {
                return null;
            }

            String toBeDisplayed = ModelHelper.getAllArtistName(album.artistList);

            ArrayList<String> entityIdList = new ArrayList<>();
            entityIdList.add(album.id);

            SocialParam param = new SocialParam(album.title, toBeDisplayed, null,
                    album.image, null);

            return new ShareInfo(param, EntityType.ALBUM, entityIdList);
        }

        @Override
        public TwitterInfo buildTwitterInfo(ShareParameter shareParameter) {
            Album album = shareParameter.album;
            if (album == null) {
                return null;
            }

            String title = buildEllipsisStringIfNeeded(album.title, TW_TITLE_MAX_STR_LENGTH);
            String description = buildEllipsisStringIfNeeded(ModelHelper.getAllArtistName(album.artistList)
                    , TW_MAX_STR_LENGTH);
            SocialParam param = new SocialParam(title
                    , " - " + description + " "
                    , LINE_MUSIC_TWITTER_TAG);

            return new TwitterInfo(param, EntityType.ALBUM, album.id);

        }

        // A time-line share for an album adds nothing to the generic share info.
        @Override
        public ShareInfo buildTimeLineInfo(ShareParameter shareParameter) {
            return buildShareInfo(shareParameter);
        }

        @Override
        public InstagramInfo buildInstagramInfo(ShareParameter shareParameter) {
            Album album = shareParameter.album;
            if (album == null) {
                return null;
            }

            String title = album.title;
            String description = ModelHelper.getAllArtistName(album.artistList);

            ArrayList<String> entityIdList = new ArrayList<>();
            entityIdList.add(album.id);

            Image image = null;
            if (album != null) {
                image = album.image;
            }

            SocialParam param = new SocialParam(title, description, null,
                    image, null);

            ShareInfo info = new ShareInfo(param, EntityType.TRACK, entityIdList);

            return new InstagramInfo(info);
        }

        @Override
        public FacebookInfo buildFacebookInfo(ShareParameter shareParameter) {
            ShareInfo info = buildShareInfo(shareParameter);
            info.param.title = buildEllipsisStringIfNeeded(info.param.title, FB_MAX_STR_LENGTH);
            return new FacebookInfo(info);
        }
    },
    TOPIC {
        @Override
        public ShareInfo buildShareInfo(ShareParameter shareParameter) {
            Topic topic = shareParameter.topic;
            if (topic == null) {
                return null;
            }
            ArrayList<String> entityIdList = new ArrayList<>();
            entityIdList.add(topic.id);

            SocialParam param = new SocialParam(topic.title, null, null, topic.image, null);
            return new ShareInfo(param, EntityType.TOPIC, entityIdList);
        }

        @Override
        public TwitterInfo buildTwitterInfo(ShareParameter shareParameter) {
            Topic topic = shareParameter.topic;
            if (topic == null) {
                return null;
            }

            String title = buildEllipsisStringIfNeeded(topic.title, 100);
            SocialParam param = new SocialParam(title, " ", LINE_MUSIC_TWITTER_TAG);
            return new TwitterInfo(param, EntityType.TOPIC, topic.id);
        }

        @Override
        public ShareInfo buildTimeLineInfo(ShareParameter shareParameter) {
            ShareInfo info = buildShareInfo(shareParameter);
            info.param.description = ResourceHelper.getString(R.string.share_timeline_topic);
            return info;
        }

        @Override
        public InstagramInfo buildInstagramInfo(ShareParameter shareParameter) {
            ShareInfo info = buildShareInfo(shareParameter);
            return new InstagramInfo(info);
        }

        @Override
        public FacebookInfo buildFacebookInfo(ShareParameter shareParameter) {
            ShareInfo info = buildShareInfo(shareParameter);
            return new FacebookInfo(info);
        }
    }, PLAYLIST {
        @Override
        public ShareInfo buildShareInfo(ShareParameter shareParameter) {
            Playlist playlist = shareParameter.playlist;
            if (playlist == null || playlist.owner == null) {
                return null;
            }
            String description = playlist.owner.getNameWithBy();

            ArrayList<String> entityIdList = new ArrayList<>();
            entityIdList.add(playlist.id);

            SocialParam param = new SocialParam(playlist.getTitle(), description, null,
                    playlist.image, null);
            return new ShareInfo(param, EntityType.PLAYLIST, entityIdList);
        }

        @Override
        public TwitterInfo buildTwitterInfo(ShareParameter shareParameter) {
            Playlist playlist = shareParameter.playlist;
            if (playlist == null || playlist.owner == null) {
                return null;
            }

            String title = buildEllipsisStringIfNeeded(playlist.getTitle(), TW_TITLE_MAX_STR_LENGTH);
            String description = playlist.owner.getNameWithBy();
            SocialParam param = new SocialParam(title
                    , " - " + description + " "
                    , LINE_MUSIC_TWITTER_TAG);

            return new TwitterInfo(param, EntityType.PLAYLIST, playlist.id);
        }

        @Override
        public ShareInfo buildTimeLineInfo(ShareParameter shareParameter) {
            ShareInfo info = buildShareInfo(shareParameter);
            info.param.description = ResourceHelper.getString(R.string.share_timeline_playlist);
            return info;
        }

        @Override
        public InstagramInfo buildInstagramInfo(ShareParameter shareParameter) {
            Playlist playlist = shareParameter.playlist;
            if (playlist == null || playlist.owner == null) {
                return null;
            }

            String title = playlist.getTitle();
            String description = playlist.owner.getNameWithBy();

            ArrayList<String> entityIdList = new ArrayList<>();
            entityIdList.add(playlist.id);

            Image image = null;
            if (playlist != null) {
                image = playlist.image;
            }

            SocialParam param = new SocialParam(title, description, null,
                    image, null);

            ShareInfo info = new ShareInfo(param, EntityType.TRACK, entityIdList);

            return new InstagramInfo(info);
        }

        @Override
        public FacebookInfo buildFacebookInfo(ShareParameter shareParameter) {
            ShareInfo info = buildShareInfo(shareParameter);
            return new FacebookInfo(info);
        }
    };

    /**
     * Character caps passed to buildEllipsisStringIfNeeded: Facebook titles 20, Twitter
     * descriptions 30 and Twitter titles 70.
     */
    final int FB_MAX_STR_LENGTH = 20;
    final int TW_MAX_STR_LENGTH = 30;
    final int TW_TITLE_MAX_STR_LENGTH = 70;
    /**
     * Tag text handed to the Twitter SocialParam. Its leading space keeps it from running into the
     * text it is joined to.
     */
    final String LINE_MUSIC_TWITTER_TAG = " #LINEMUSIC";

    /**
     * Builders that check their input return null when the parameter lacks the content this
     * constant shares.
     */
    public abstract ShareInfo buildShareInfo(ShareParameter shareParameter);

    public abstract TwitterInfo buildTwitterInfo(ShareParameter shareParameter);

    public abstract ShareInfo buildTimeLineInfo(ShareParameter shareParameter);

    public abstract InstagramInfo buildInstagramInfo(ShareParameter shareParameter);

    public abstract FacebookInfo buildFacebookInfo(ShareParameter shareParameter);

    /**
     * Generic payload holding the social params, the entity type and the ids of the shared
     * entities. Its fields are public and mutable, and the time-line and Facebook builders patch
     * param after construction.
     */
    public class ShareInfo implements Serializable {

        private static final long serialVersionUID = -4578755552952683449L;

        public SocialParam param;
        public EntityType shareEntityType;
        public ArrayList<String> entityIdList;

        public ShareInfo(SocialParam param, EntityType type, ArrayList<String> entityIdList) {
            this.param = param;
            this.shareEntityType = type;
            this.entityIdList = entityIdList;
        }
    }

    /**
     * Truncates to at most limit characters, ending in "...". With a limit of 30, a 40-character
     * name keeps its first 27 characters plus the dots. Null, empty or short strings come back
     * unchanged, and limit must be at least 3 or substring throws.
     */
    String buildEllipsisStringIfNeeded(String source, int limit) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        if (source.length() <= limit) {
            return source;
        }

        return source.substring(0, limit - "...".length()) + "...";
    }

    /**
     * Twitter payload holding a single entity id rather than a list, marked with the TWITTER share
     * type.
     */
    public class TwitterInfo implements Serializable {

        private static final long serialVersionUID = 1216924497705228268L;

        public SocialParam param;
        public EntityType shareEntityType;
        public String entityId;
        public ShareHelper.ShareType targetType = ShareHelper.ShareType.TWITTER;

        public TwitterInfo(SocialParam param, EntityType shareEntityType, String entityId) {
            this.param = param;
            this.shareEntityType = shareEntityType;
            this.entityId = entityId;
        }

        /**
         * Concatenates the title, description, link and appName fields of SocialParam in that
         * order. Returns null when there is no param.
         */
        public String buildTwitterText() {

            if (param == null) {
                return null;
            }
            return param.title + param.description + param.link + param.appName;
        }
    }

    /**
     * Copies the fields of an existing ShareInfo and marks them with the INSTAGRM share type. The
     * SocialParam and the id list are shared by reference, not copied.
     */
    public class InstagramInfo extends ShareInfo {

        private static final long serialVersionUID = -4933438312635337277L;

        public ShareHelper.ShareType targetType = ShareHelper.ShareType.INSTAGRM;

        public InstagramInfo(ShareInfo info) {
            super(info.param, info.shareEntityType, info.entityIdList);
        }
    }

    /**
     * Copies the fields of an existing ShareInfo and marks them with the FACEBOOK share type,
     * sharing the same param and id list references.
     */
    public class FacebookInfo extends ShareInfo {

        private static final long serialVersionUID = -6468365311169857019L;

        public ShareHelper.ShareType targetType = ShareHelper.ShareType.FACEBOOK;

        public FacebookInfo(ShareInfo info) {
            super(info.param, info.shareEntityType, info.entityIdList);
        }
    }
}
