/*
 * Maps each server endpoint the app calls to one enum constant holding an HTTP verb, a path
 * template, a query template and a Gson TypeToken that names the response class for the reply.
 * Templates carry numbered placeholders such as {0}. The query string numbers its own placeholders
 * from {0}, separately from the path. An empty query template means the request has no query part.
 * Each constant keeps four final values set by the constructor. The getters return the verb and
 * both templates unfilled, and the response type is reachable only through its package-visible
 * field.
 */
package com.linecorp.linemusic.android.io.http.api;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.model.AccountResponse;
import com.linecorp.linemusic.android.model.BgmEncodeStateResponse;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.DeviceListResponse;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.SimpleValueResponse;
import com.linecorp.linemusic.android.model.album.AlbumEndResponse;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;
import com.linecorp.linemusic.android.model.album.AlbumPersonalMetadataResponse;
import com.linecorp.linemusic.android.model.album.AlbumRankResponse;
import com.linecorp.linemusic.android.model.album.AlbumSyncResponse;
import com.linecorp.linemusic.android.model.album.FavoriteWrapAlbumResponse;
import com.linecorp.linemusic.android.model.artist.ArtistEndResponse;
import com.linecorp.linemusic.android.model.artist.ArtistListResponse;
import com.linecorp.linemusic.android.model.coin.CoinBalanceResponse;
import com.linecorp.linemusic.android.model.coin.CoinChargeHistoryResponse;
import com.linecorp.linemusic.android.model.coin.CoinShopResponse;
import com.linecorp.linemusic.android.model.coin.CoinUsageHistoryResponse;
import com.linecorp.linemusic.android.model.coin.CoinUseResponse;
import com.linecorp.linemusic.android.model.coin.EventCoinResponse;
import com.linecorp.linemusic.android.model.event.EventMessageResponse;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanFriendListResponse;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanMemberManagementResponse;
import com.linecorp.linemusic.android.model.favorite.FavoriteResponse;
import com.linecorp.linemusic.android.model.freeplay.FreePlayStateResponse;
import com.linecorp.linemusic.android.model.friend.FriendsActivityResponse;
import com.linecorp.linemusic.android.model.friend.LineFriendExListResponse;
import com.linecorp.linemusic.android.model.friend.LineFriendResponse;
import com.linecorp.linemusic.android.model.genre.GenrePopularPlaylistResponse;
import com.linecorp.linemusic.android.model.genre.GenreResponse;
import com.linecorp.linemusic.android.model.missionstamp.MissionStampResponse;
import com.linecorp.linemusic.android.model.missionstamp.OfflineSaveMissionStampResponse;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSelectableResponse;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSelectedResponse;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSummaryResponse;
import com.linecorp.linemusic.android.model.mytaste.MyTasteUpdateResponse;
import com.linecorp.linemusic.android.model.notification.NotificationResponse;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoBackgroundResponse;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCacheResponse;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoResponse;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.PlaylistEndResponse;
import com.linecorp.linemusic.android.model.playlist.PlaylistGenerateIdResponse;
import com.linecorp.linemusic.android.model.playlist.PlaylistModifiedResponse;
import com.linecorp.linemusic.android.model.playlist.PublicPlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.SecretPlaylistAccessibleResponse;
import com.linecorp.linemusic.android.model.playlist.SecretPlaylistInfoResponse;
import com.linecorp.linemusic.android.model.playlist.SuccessResponse;
import com.linecorp.linemusic.android.model.premium.PremiumResponse;
import com.linecorp.linemusic.android.model.purchase.PurchaseCompletedResponse;
import com.linecorp.linemusic.android.model.purchase.PurchaseResponse;
import com.linecorp.linemusic.android.model.purchase.PurchasedTrackResponse;
import com.linecorp.linemusic.android.model.recommend.RecommendPlaylistSummaryResponse;
import com.linecorp.linemusic.android.model.recommend.RecommendTimelyThemePlaylistResponse;
import com.linecorp.linemusic.android.model.ringtone.RingToneAvailableResponse;
import com.linecorp.linemusic.android.model.search.SearchAlbumResponse;
import com.linecorp.linemusic.android.model.search.SearchArtistResponse;
import com.linecorp.linemusic.android.model.search.SearchPlaylistResponse;
import com.linecorp.linemusic.android.model.search.SearchRecommendKeywordResponse;
import com.linecorp.linemusic.android.model.search.SearchResultResponse;
import com.linecorp.linemusic.android.model.search.SearchTrackResponse;
import com.linecorp.linemusic.android.model.setting.SettingsVarResponse;
import com.linecorp.linemusic.android.model.share.LineShareResponse;
import com.linecorp.linemusic.android.model.share.ShareAppUrlResponse;
import com.linecorp.linemusic.android.model.share.ShareTopGroupResponse;
import com.linecorp.linemusic.android.model.sponsor.SponsorTicketResponse;
import com.linecorp.linemusic.android.model.theme.CustomAlbumResponse;
import com.linecorp.linemusic.android.model.theme.CustomSongResponse;
import com.linecorp.linemusic.android.model.ticket.GradeChangeReserveResultResponse;
import com.linecorp.linemusic.android.model.ticket.MessageResponse;
import com.linecorp.linemusic.android.model.ticket.ObsoleteTicketResponse;
import com.linecorp.linemusic.android.model.ticket.ProductResponse;
import com.linecorp.linemusic.android.model.ticket.ReserveResultResponse;
import com.linecorp.linemusic.android.model.ticket.ShopResponse;
import com.linecorp.linemusic.android.model.ticket.TicketHistoryResponse;
import com.linecorp.linemusic.android.model.ticket.TicketStateResponse;
import com.linecorp.linemusic.android.model.top.RecentlyPlayedResponse;
import com.linecorp.linemusic.android.model.top.RecommendPlaylistResponse;
import com.linecorp.linemusic.android.model.top.TopMyMusicResponse;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.topic.TopicAlbumResponse;
import com.linecorp.linemusic.android.model.topic.TopicArtistResponse;
import com.linecorp.linemusic.android.model.topic.TopicEndResponse;
import com.linecorp.linemusic.android.model.topic.TopicPlaylistResponse;
import com.linecorp.linemusic.android.model.topic.TopicResponse;
import com.linecorp.linemusic.android.model.track.FavoriteTracksResponse;
import com.linecorp.linemusic.android.model.track.InvalidateTracksResponse;
import com.linecorp.linemusic.android.model.track.ListenedTrackResponse;
import com.linecorp.linemusic.android.model.track.LyricResponse;
import com.linecorp.linemusic.android.model.track.PaymentMethodResponse;
import com.linecorp.linemusic.android.model.track.PlayerTrackResponse;
import com.linecorp.linemusic.android.model.track.TrackListResponse;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;
import com.linecorp.linemusic.android.model.track.TrackPersonalMetadataResponse;
import com.linecorp.linemusic.android.model.track.TrackRankResponse;
import com.linecorp.linemusic.android.model.track.TracksResponse;
import com.linecorp.linemusic.android.model.user.UserHistoryResponse;
import com.linecorp.linemusic.android.model.user.UserProfileResponse;

/**
 * Constants sit under feature section comments, but the grouping has no effect on behaviour.
 * Several constants share a path or a response class, and the constant's name is then all that
 * tells them apart.
 */
public enum ApiRaw {

    /**
     * Play-log report: a POST to a fixed path with no query, whose reply is read as a
     * BooleanResponse, like many write endpoints below.
     */
    POST_PLAYLOG_TRACK("POST", "/v1/playlog/track", "", new TypeToken<BooleanResponse>() {
    }),

    /**
     * Same shape as POST_PLAYLOG_TRACK with only the path changed, so another log endpoint of this
     * kind needs just a new constant with its own path.
     */
    POST_PLAYLOG_LYRICS("POST", "/v1/playlog/lyrics", "", new TypeToken<BooleanResponse>() {
    }),

    /**
     * The search click log is under /v3 while the play logs above are under /v1. Each constant
     * carries its own version segment, so changing one endpoint's version never moves another.
     */
    POST_SEARCH_CLICK_LOG("POST", "/v3/search/select", "", new TypeToken<BooleanResponse>() {
    }),

    // Player Track API
    GET_MUSIC_PLAYINFO("GET", "/v3/playInfo/track/{0}/{1}", "?secure={0}",
            new TypeToken<PlayInfoResponse>() {
            }),

    /**
     * GET_MUSIC_PLAYINFO above takes two path values and this free-play form takes one. Both fill
     * the query's own {0} with the secure value and both parse into PlayInfoResponse. For example,
     * path value t and query value v give /v3/playInfo/freePlay/track/t?secure=v.
     */
    GET_MUSIC_FREE_PLAY_PLAYINFO("GET", "/v3/playInfo/freePlay/track/{0}", "?secure={0}",
            new TypeToken<PlayInfoResponse>() {
            }),

    /**
     * No placeholders at all; the path is used as it stands and the empty query adds nothing.
     */
    GET_FREE_PLAY_STATE("GET", "/v3/user/freeplay/status", "", new TypeToken<FreePlayStateResponse>() {
    }),

    /**
     * Takes the same single path value as the free-play call, but its reply class is
     * PlayInfoBackgroundResponse rather than PlayInfoResponse.
     */
    GET_MUSIC_PLAYINFO_BACKGROUND("GET", "/v3/playInfo/background/track/{0}", "",
            new TypeToken<PlayInfoBackgroundResponse>() {
            }),

    /**
     * The player track lookup lives on /v4, while the play-info calls around it use /v3.
     */
    GET_PLAYER_TRACK("GET", "/v4/track/{0}", "",
            new TypeToken<PlayerTrackResponse>() {
            }),

    /**
     * The path and query are fixed, so nothing about the tracks being checked can travel in the
     * URL.
     */
    CHECK_INVALID_TRACKS("POST", "/v3/track/checkInvalidate", "",
            new TypeToken<InvalidateTracksResponse>() {
            }),

    CONFIRM_PURCHASED_TRACK("POST", "/v3/purchased/track", "",
            new TypeToken<PurchasedTrackResponse>() {
            }),

    /**
     * Paged list: the query's {0} takes a cursor, and the reply is a TrackMoreListResponse.
     */
    GET_PURCHASED_TRACKS("GET", "/v3/user/download/track", "?cursor={0}",
            new TypeToken<TrackMoreListResponse>() {
            }),

    /**
     * Same response class as the paged call above but with no cursor, so one reply class serves
     * both the paged and the full track list.
     */
    GET_PURCHASED_ALL_TRACKS("GET", "/v3/user/download/track/all", "",
            new TypeToken<TrackMoreListResponse>() {
            }),

    /**
     * Album counterpart of the paged track list, parsed into AlbumListResponse.
     */
    GET_PURCHASED_ALBUMS("GET", "/v3/user/download/album", "?cursor={0}",
            new TypeToken<AlbumListResponse>() {
            }),

    /**
     * Covers tracks from all purchased albums, so its token is TrackMoreListResponse like the
     * other track lists rather than an album list class.
     */
    GET_PURCHASED_ALL_TRACKS_IN_ALBUMS("GET", "/v3/user/download/album/all", "",
            new TypeToken<TrackMoreListResponse>() {
            }),

    /**
     * Tracks of one album, keyed by path {0}. Unlike the lists above, the path has no /user
     * segment.
     */
    GET_PURCHASED_TRACKS_IN_ALBUM("GET", "/v3/download/album/{0}", "",
            new TypeToken<TrackMoreListResponse>() {
            }),

    /**
     * GET, PUT and DELETE on /v3/user/download/device list, add and remove devices. Only removal
     * names a device, in path {0}.
     */
    GET_DEVICES_FOR_PURCHASED_MUSIC("GET", "/v3/user/download/device", "",
            new TypeToken<DeviceListResponse>() {
            }),

    ADD_DEVICE_FOR_PURCHASED_MUSIC("PUT", "/v3/user/download/device", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * Shares the base path of the list and add calls, so renaming that path means editing all
     * three constants.
     */
    REMOVE_DEVICE_FOR_PURCHASED_MUSIC("DELETE", "/v3/user/download/device/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * Cache form of play info on /v4 with two path values, no query, and its own
     * PlayInfoCacheResponse.
     */
    GET_PLAYINFOCACHE("GET", "/v4/playInfoCache/track/{0}/{1}", "",
            new TypeToken<PlayInfoCacheResponse>() {
            }),

    // Player Common API
    POST_GET_TRACKS("POST", "/v2/tracks", "",
            new TypeToken<TracksResponse>() {
            }),

    /**
     * POST_GET_TRACKS above posts to /v2/tracks with no placeholders. This album sync call takes
     * its value in path {0}.
     */
    GET_ALBUM_SYNC("GET", "/v2/albumSync/{0}", "",
            new TypeToken<AlbumSyncResponse>() {
            }),

    /**
     * The download request and completion calls pair up under /v3/download: the request parses
     * into PurchaseResponse and the completion into SimpleValueResponse.
     */
    PUT_PURCHASE_DOWNLOAD_REQUEST("PUT", "/v3/download/request", "",
            new TypeToken<PurchaseResponse>() {
            }),

    /**
     * SimpleValueResponse is also the reply class of GET_EMAIL and POST_FAMILY_PLAN_ANSWER.
     */
    PUT_PURCHASE_DOWNLOAD_COMPLETE("PUT", "/v3/download/complete", "",
            new TypeToken<SimpleValueResponse>() {
            }),

    // Auth API
    GET_PROFILE("GET", "/v1/user/profile", "",
            new TypeToken<UserProfileResponse>() {
            }),

    /**
     * GET_PROFILE above takes no placeholders. Student confirmation is a /v1 PUT, while its
     * removal, PUT_STUDENT_DELETE, is a /v2 PUT on a different path.
     */
    PUT_STUDENT("PUT", "/v1/user/student/confirm", "",
            new TypeToken<BooleanResponse>() {
            }),

    POST_OFFLINE_STATE("POST", "/v3/user/offline/state", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * The device value fills path {0}. Registration uses PUT, unlike the push calls below.
     */
    PUT_DEVICE("PUT", "/v1/user/device/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * POST and DELETE on the same /v1/user/push path differ only in httpMethod, so the verb must
     * be kept with the path whenever either is edited.
     */
    POST_PUSH("POST", "/v1/user/push", "",
            new TypeToken<BooleanResponse>() {
            }),

    DELETE_PUSH("DELETE", "/v1/user/push", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_LINE_FRIEND_LIST("GET", "/v1/friend/list", "",
            new TypeToken<LineFriendExListResponse>() {
            }),

    /**
     * The stored verb is DELETE. A constant's prefix does not reliably give its verb;
     * GET_PAYMENT_METHOD (POST), PUT_MY_PLAYLIST (POST) and POST_FAVORITE_PLAYLIST (PUT) also
     * differ from theirs. Read getHttpMethod() instead.
     */
    GET_LOGOUT("DELETE", "/v1/user/logout", "",
            new TypeToken<BooleanResponse>() {
            }),

    // Event, Chart, Top Trend
    POST_POPUP("POST", "/v4/popup", "",
            new TypeToken<EventMessageResponse>() {
            }),

    /**
     * POST_POPUP above is a POST on /v4 with no placeholders, parsed into EventMessageResponse.
     */
    GET_TOP_TREND("GET", "/v4/top/trend", "",
            new TypeToken<TopTrendResponse>() {
            }),

    /**
     * Top trend and chart both parse into TopTrendResponse, so one reply class serves two
     * different paths.
     */
    GET_CHART("GET", "/v3/chart", "",
            new TypeToken<TopTrendResponse>() {
            }),

    GET_MY_MUSIC_TRACK_FAVORITE("GET", "/v3/user/mymusic/track/favorite", "",
            new TypeToken<TrackListResponse>() {
            }),

    /**
     * The My Music top view is on /v4 and has its own TopMyMusicResponse, while the favorite track
     * list just above it is a plain TrackListResponse.
     */
    GET_TOP_MY_MUSIC("GET", "/v4/user/mymusic", "",
            new TypeToken<TopMyMusicResponse>() {
            }),

    /**
     * Takes a cursor in query {0}. This playlist list is on /v3 and the artist list below is on
     * /v2.
     */
    GET_NEW_PLAYLIST("GET", "/v3/top/trend/newPlaylist", "?cursor={0}",
            new TypeToken<RecommendPlaylistResponse>() {
            }),

    GET_NEW_ARTIST("GET", "/v2/top/trend/newArtist", "?cursor={0}",
            new TypeToken<ArtistListResponse>() {
            }),

    /**
     * Shares ArtistListResponse with new artists, artist recommendations and GET_MY_ARTIST, but
     * takes no cursor.
     */
    GET_FOR_YOU_ARTIST("GET", "/v1/recommendation/user/artist", "",
            new TypeToken<ArtistListResponse>() {
            }),

    // Recommend
    GET_RECOMMEND_SUMMARY("GET", "/v3/recommend/playlist/summary", "",
            new TypeToken<RecommendPlaylistSummaryResponse>() {
            }),

    /**
     * GET_RECOMMEND_SUMMARY above has its own summary class. The personal and official lists here
     * both parse into MorePlaylistResponse.
     */
    GET_RECOMMEND_PERSONAL("GET", "/v3/recommend/playlist/personal", "",
            new TypeToken<MorePlaylistResponse>() {
            }),

    GET_RECOMMEND_OFFICIAL("GET", "/v3/recommend/playlist/official", "",
            new TypeToken<MorePlaylistResponse>() {
            }),

    /**
     * The value for {0} goes into the path, not the query.
     */
    GET_TIMELYTHEME_TODAY("GET", "/v3/timelytheme/today/{0}", "",
            new TypeToken<RecommendTimelyThemePlaylistResponse>() {
            }),

    /**
     * PUT and DELETE on the same dislike path differ only in verb. The track value fills {0} in
     * both.
     */
    PUT_TRACK_DISLIKE("PUT", "/v3/recommend/feedback/{0}/dislike", "",
            new TypeToken<BooleanResponse>() {
            }),

    DELETE_TRACK_DISLIKE("DELETE", "/v3/recommend/feedback/{0}/dislike", "",
            new TypeToken<BooleanResponse>() {
            }),

    // Theme Custom
    GET_CUSTOM_SONG("GET", "/v2/theme/{0}", "",
            new TypeToken<CustomSongResponse>() {
            }),

    /**
     * Same verb, path and query as GET_CUSTOM_SONG above. Only the response class differs, so the
     * constant chosen decides whether the reply is typed as a CustomSongResponse or a
     * CustomAlbumResponse.
     */
    GET_CUSTOM_ALBUM("GET", "/v2/theme/{0}", "",
            new TypeToken<CustomAlbumResponse>() {
            }),

    // Others
    GET_NEW_RELEASE_TRACK("GET", "/v2/top/trend/newTrack", "",
            new TypeToken<TrackMoreListResponse>() {
            }),

    /**
     * GET_NEW_RELEASE_TRACK above and this album list take no cursor, unlike the newPlaylist and
     * newArtist calls.
     */
    GET_NEW_RELEASE_ALBUM("GET", "/v2/top/trend/newAlbum", "",
            new TypeToken<AlbumListResponse>() {
            }),

    /**
     * The stamp list parses into AlbumListResponse. The user's stamp history,
     * GET_MISSION_STAMP_HISTORY, uses MissionStampResponse instead.
     */
    GET_MISSION_STAMP("GET", "/v3/stamp", "",
            new TypeToken<AlbumListResponse>() {
            }),

    GET_NOTIFICATION("GET", "/v3/user/notification", "",
            new TypeToken<NotificationResponse>() {
            }),

    /**
     * Same path as GET_NOTIFICATION, and no placeholder, so the DELETE names no single
     * notification in its URL.
     */
    DELETE_NOTIFICATION("DELETE", "/v3/user/notification", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * The topic list is paged by a cursor in query {0}. The topic views below take the topic value
     * in path {0} and differ only by path suffix and response class.
     */
    GET_TOPIC("GET", "/v3/top/topic", "?cursor={0}",
            new TypeToken<TopicResponse>() {
            }),

    GET_TOPIC_END("GET", "/v3/top/topic/{0}", "",
            new TypeToken<TopicEndResponse>() {
            }),

    GET_TOPIC_ALBUM("GET", "/v3/top/topic/{0}/album", "",
            new TypeToken<TopicAlbumResponse>() {
            }),

    GET_TOPIC_PLAYLIST("GET", "/v3/top/topic/{0}/playlist", "",
            new TypeToken<TopicPlaylistResponse>() {
            }),

    GET_TOPIC_ARTIST("GET", "/v3/top/topic/{0}/artist", "",
            new TypeToken<TopicArtistResponse>() {
            }),

    /**
     * The track and album rankings put their value in path {0}. GET_GENRE_POPULAR_SONGLIST later
     * reuses TrackRankResponse.
     */
    GET_TRACK_RANK("GET", "/v3/lineranking/track/{0}", "",
            new TypeToken<TrackRankResponse>() {
            }),

    GET_ALBUM_RANK("GET", "/v3/lineranking/album/{0}", "",
            new TypeToken<AlbumRankResponse>() {
            }),

    GET_PUBLIC_PLAYLIST_TREND("GET", "/v1/top/hot/publicPlaylist/trend", "?cursor={0}",
            new TypeToken<PublicPlaylistResponse>() {
            }),

    /**
     * Trend and timeline share PublicPlaylistResponse and the cursor query. Only the last path
     * segment differs.
     */
    GET_PUBLIC_PLAYLIST_TITMELINE("GET", "/v1/top/hot/publicPlaylist/timeline",
            "?cursor={0}",
            new TypeToken<PublicPlaylistResponse>() {
            }),

    /**
     * Publishing replies with SuccessResponse from the playlist package, not BooleanResponse.
     */
    POST_PUBLIC_PLAYLIST("POST", "/v3/playlist/{0}/public", "",
            new TypeToken<SuccessResponse>() {
            }),

    GET_ARTIST_END("GET", "/v3/artist/{0}", "",
            new TypeToken<ArtistEndResponse>() {
            }),

    /**
     * Path {0} and query {0} are separate slots. For example, path values [a] and query values [o,
     * c] give /v3/artist/a/track?order=o&cursor=c.
     */
    GET_ARTIST_TRACK("GET", "/v3/artist/{0}/track", "?order={0}&cursor={1}",
            new TypeToken<TrackMoreListResponse>() {
            }),

    /**
     * Only a cursor in the query, so the artist album list takes no order value.
     */
    GET_ARTIST_ALBUM("GET", "/v3/artist/{0}/album", "?cursor={0}",
            new TypeToken<AlbumListResponse>() {
            }),

    GET_ARTIST_PLAYLIST("GET", "/v3/artist/{0}/playlist", "",
            new TypeToken<MorePlaylistResponse>() {
            }),

    /**
     * The artist and album recommendation calls both sit under /v1/recommendation and take the
     * item in path {0}.
     */
    GET_ARTIST_RECOMMENDATION("GET", "/v1/recommendation/artist/{0}", "",
            new TypeToken<ArtistListResponse>() {
            }),

    GET_ALBUM_END("GET", "/v1/album/{0}", "",
            new TypeToken<AlbumEndResponse>() {
            }),

    GET_ALBUM_RECOMMENDATION("GET", "/v1/recommendation/album/{0}", "",
            new TypeToken<AlbumListResponse>() {
            }),

    GET_GENRE("GET", "/v3/genre", "",
            new TypeToken<GenreResponse>() {
            }),

    /**
     * The genre list has no placeholders. The popular playlist call takes the genre in path {0}
     * and a cursor in query {0}.
     */
    GET_GENRE_POPULAR_PLAYLIST("GET", "/v1/genre/{0}/popularPlaylist", "?cursor={0}",
            new TypeToken<GenrePopularPlaylistResponse>() {
            }),

    // 공유
    GET_SHARE_GROUP("GET", "/v1/share/group/main", "",
            new TypeToken<ShareTopGroupResponse>() {
            }),

    /**
     * GET_SHARE_GROUP above and this total list both parse into ShareTopGroupResponse. Only this
     * one takes a cursor.
     */
    GET_SHARE_GROUP_MORE("GET", "/v1/share/group/total", "?cursor={0}",
            new TypeToken<ShareTopGroupResponse>() {
            }),

    POST_LINE_SHARE("POST", "/v1/share/{0}/{1}", "",
            new TypeToken<LineShareResponse>() {
            }),

    /**
     * Three path values fill {0}, {1} and {2} in order. The two log endpoints below use the same
     * three-slot layout under /v1/log.
     */
    GET_SHARE_APP_URL("GET", "/v1/share/appurl/{0}/{1}/{2}", "",
            new TypeToken<ShareAppUrlResponse>() {
            }),

    POST_LOG_SHARE_EXTERNAL("POST", "/v1/log/share/{0}/{1}/{2}", "",
            new TypeToken<BooleanResponse>() {
            }),

    POST_LOG_SHARE_INFLOW("POST", "/v1/log/inflow/{0}/{1}/{2}", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * Parses into LineFriendResponse, the class GET_INVITATION_LINE_FRIENDS also uses, although
     * GET_LINE_FRIEND_LIST uses LineFriendExListResponse.
     */
    GET_LINE_GROUP_LIST("GET", "/v1/share/group", "",
            new TypeToken<LineFriendResponse>() {
            }),

    POST_LOG_OFFICIAL_ACCOUNT("POST", "/v1/log/artist/{0}/oa", "",
            new TypeToken<BooleanResponse>() {
            }),

    // 앨범 즐겨 찾기
    GET_FAVORITE_ALBUM("GET", "/v4/user/favorite/album", "?order={0}&cursor={1}",
            new TypeToken<FavoriteWrapAlbumResponse>() {
            }),

    /**
     * GET_FAVORITE_ALBUM above is on /v4 with order and cursor, while the album favorite writes
     * are spread across /v1, /v2 and /v3. Each path carries its own version and must be changed on
     * its own.
     */
    PUT_FAVORITE_ALBUM_BULK_DELETE("PUT", "/v1/user/favorite/album/delete", "",
            new TypeToken<BooleanResponse>() {
            }),

    POST_FAVORITE_ALBUM("POST", "/v3/user/favorite/album", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * Adding by id replies with FavoriteResponse, while removal by id below replies with
     * BooleanResponse on /v1.
     */
    POST_FAVORITE_ALBUM_ID("POST", "/v2/user/favorite/album/{0}", "",
            new TypeToken<FavoriteResponse>() {
            }),

    DELETE_FAVORITE_ALBUM_ID("DELETE", "/v1/user/favorite/album/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_ALBUM_PERSONAL_METADATA("GET", "/v1/album/{0}/popup", "",
            new TypeToken<AlbumPersonalMetadataResponse>() {
            }),

    // 음악 즐겨 찾기
    GET_FAVORITE_TRACK("GET", "/v4/user/favorite/track", "?order={0}&cursor={1}",
            new TypeToken<FavoriteTracksResponse>() {
            }),

    /**
     * Same verb, path and response class as GET_FAVORITE_TRACK above, but with no order, so the
     * cursor moves to query {0}. With cursor c this gives ?cursor=c, while the ordered form with
     * order o gives ?order=o&cursor=c.
     */
    GET_FAVORITE_TRACK_WITHOUT_ORDER("GET", "/v4/user/favorite/track", "?cursor={0}",
            new TypeToken<FavoriteTracksResponse>() {
            }),

    PUT_FAVORITE_TRACK_BULK_DELETE("PUT", "/v1/user/favorite/track/delete", "",
            new TypeToken<BooleanResponse>() {
            }),

    POST_FAVORITE_TRACK("POST", "/v3/user/favorite/track", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * The track value fills path {0}, and listName and listId fill query {0} and {1}.
     * POST_LOG_OFFLINE_CACHE uses the same query layout.
     */
    POST_FAVORITE_TRACK_ID("POST", "/v2/user/favorite/track/{0}", "?listName={0}&listId={1}",
            new TypeToken<FavoriteResponse>() {
            }),

    DELETE_FAVORITE_TRACK_ID("DELETE", "/v1/user/favorite/track/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_TRACK_PERSONAL_METADATA("GET", "/v1/track/{0}/popup", "",
            new TypeToken<TrackPersonalMetadataResponse>() {
            }),

    /**
     * Lyrics are on /v2 while the track popup above is on /v1.
     */
    GET_TRACK_LYRIC("GET", "/v2/track/{0}/lyrics", "",
            new TypeToken<LyricResponse>() {
            }),

    GET_MY_PLAYLIST("GET", "/v3/user/myPlaylist", "",
            new TypeToken<MorePlaylistResponse>() {
            }),

    /**
     * GET_MY_PLAYLIST takes no query. This full list takes order in query {0} and cursor in {1}.
     */
    GET_ALL_PLAYLIST("GET", "/v3/user/playlist/list", "?order={0}&cursor={1}",
            new TypeToken<MorePlaylistResponse>() {
            }),

    /**
     * The stored verb is POST, not PUT.
     */
    PUT_MY_PLAYLIST("POST", "/v2/user/myPlaylist/list", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_MY_PUBLIC_PLAYLIST("GET", "/v3/user/myPublicPlaylist", "",
            new TypeToken<MorePlaylistResponse>() {
            }),

    /**
     * Takes only an order value, with no cursor.
     */
    GET_FAVORITE_PLAYLIST("GET", "/v3/user/favoritePlaylist", "?order={0}",
            new TypeToken<MorePlaylistResponse>() {
            }),

    /**
     * Sent as PUT. POST_MODIFY_PLAYLIST below is a separate POST to /v3/user/playlist/list.
     */
    @Deprecated
    POST_FAVORITE_PLAYLIST("PUT", "/v3/user/favoritePlaylist/list", "",
            new TypeToken<BooleanResponse>() {
            }),

    POST_MODIFY_PLAYLIST("POST", "/v3/user/playlist/list", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * Identical to PUT_PLAYLIST_DELETE below in verb, path, query and response class, so both
     * build the same request.
     */
    @Deprecated
    PUT_FAVORITE_PLAYLIST_BULK_DELETE("PUT", "/v3/subscribe/playlist/delete", "",
            new TypeToken<BooleanResponse>() {
            }),

    PUT_PLAYLIST_DELETE("PUT", "/v3/subscribe/playlist/delete", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_MY_ARTIST("GET", "/v2/user/myartist", "",
            new TypeToken<ArtistListResponse>() {
            }),

    /**
     * UNFOLLOW_ARTIST and FOLLOW_ARTIST share /v1/follow/artist/{0} and differ only by DELETE
     * versus POST. POST_FOLLOW_ARTIST on /v3 takes no id in its path.
     */
    UNFOLLOW_ARTIST("DELETE", "/v1/follow/artist/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    FOLLOW_ARTIST("POST", "/v1/follow/artist/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    POST_FOLLOW_ARTIST("POST", "/v3/follow/artists", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * The search lists share one four-slot query: keyword {0}, order {1}, sessionId {2}, cursor
     * {3}. Track, artist and playlist search are on /v1, and album search is on /v3.
     */
    GET_SEARCH_TRACK("GET", "/v1/search/title/track", "?keyword={0}&order={1}&sessionId={2}&cursor={3}",
            new TypeToken<SearchTrackResponse>() {
            }),

    /**
     * order=p is written into the template, so the other values move down a slot: keyword {0},
     * sessionId {1}, cursor {2}. A value list built for GET_SEARCH_TRACK does not fit here,
     * because its second entry, the order, would land in sessionId.
     */
    GET_SEARCH_TRACK_POPULARITY("GET", "/v1/search/title/track", "?keyword={0}&order=p&sessionId={1}&cursor={2}",
            new TypeToken<SearchTrackResponse>() {
            }),

    GET_SEARCH_ALBUM("GET", "/v3/search/title/album", "?keyword={0}&order={1}&sessionId={2}&cursor={3}",
            new TypeToken<SearchAlbumResponse>() {
            }),

    GET_SEARCH_ARTIST("GET", "/v1/search/title/artist", "?keyword={0}&order={1}&sessionId={2}&cursor={3}",
            new TypeToken<SearchArtistResponse>() {
            }),

    GET_SEARCH_PLAYLIST("GET", "/v1/search/title/playlist", "?keyword={0}&order={1}&sessionId={2}&cursor={3}",
            new TypeToken<SearchPlaylistResponse>() {
            }),

    GET_SEARCH_PLAYLIST_BY_TRACK("GET", "/v1/search/title/playlistByTracks", "?keyword={0}&order={1}&sessionId={2}&cursor={3}",
            new TypeToken<SearchPlaylistResponse>() {
            }),

    /**
     * Two path values, plus a separate index value in the query's own {0}.
     */
    PUT_SEARCH_SCORE("PUT", "/v1/search/access/score/increase/{0}/{1}",
            "?index={0}",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * Also writes order=p into the template and has no cursor: keyword {0}, sessionId {1}.
     */
    GET_SEARCH_RESULT("GET", "/v3/search/title", "?keyword={0}&order=p&sessionId={1}",
            new TypeToken<SearchResultResponse>() {
            }),

    GET_SEARCH_RECOMMEND_KEYWORD("GET", "/v3/search/recommendKeyword", "",
            new TypeToken<SearchRecommendKeywordResponse>() {
            }),

    /**
     * Reading is on /v3 and deletion below is on /v1 of the same user/listened/track path.
     */
    GET_LISTENED("GET", "/v3/user/listened/track", "",
            new TypeToken<ListenedTrackResponse>() {
            }),

    DELETE_LISTENED("DELETE", "/v1/user/listened/track", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * The full class name is needed because the simple name ListenedTrackResponse is imported from
     * the track package. This reply uses the top package class of that name, as GET_USER_RANKING
     * does.
     */
    GET_FRIENDSCHOICE("GET", "/v1/top/friendschoice", "",
            new TypeToken<com.linecorp.linemusic.android.model.top.ListenedTrackResponse>() {
            }),

    GET_FRIENDACTIVITY("GET", "/v3/friendactivity", "",
            new TypeToken<FriendsActivityResponse>() {
            }),

    // Me - Playlist
    GET_SHAREABLE_PLAYLIST("GET", "/v2/user/shareablePlaylist", "",
            new TypeToken<MorePlaylistResponse>() {
            }),

    GET_PLAYLIST_GENERATEID("GET", "/v1/user/playlist/generateId", "",
            new TypeToken<PlaylistGenerateIdResponse>() {
            }),

    /**
     * GET_SHAREABLE_PLAYLIST above lists playlists. Creation, track append and playlist edit all
     * reply with PlaylistModifiedResponse, while generateId has its own reply class.
     */
    POST_PLAYLIST_CREATE("POST", "/v3/user/playlist/new", "",
            new TypeToken<PlaylistModifiedResponse>() {
            }),

    PUT_PLAYLIST_APPENDTRACK("PUT", "/v1/user/playlist/{0}/appendTrack", "",
            new TypeToken<PlaylistModifiedResponse>() {
            }),

    /**
     * Append exists as a /v1 form and a /v3 public form, both keyed by the playlist in path {0}.
     */
    PUT_PLAYLIST_APPENDTRACK_PUBLIC("PUT", "/v3/user/playlist/{0}/appendTrack/public", "",
            new TypeToken<PlaylistModifiedResponse>() {
            }),

    PUT_PLAYLISTEND("PUT", "/v3/user/playlist/{0}", "",
            new TypeToken<PlaylistModifiedResponse>() {
            }),

    /**
     * The playlist write above is under /v3/user/playlist/{0}, while this read is under
     * /v3/playlist/{0}. Its checkPrivacy value fills the query's own {0}.
     */
    GET_PLAYLISTEND("GET", "/v3/playlist/{0}", "?checkPrivacy={0}",
            new TypeToken<PlaylistEndResponse>() {
            }),

    GET_PLAYLIST_RECOMMENDATION("GET", "/v1/recommendation/playlist/{0}", "",
            new TypeToken<MorePlaylistResponse>() {
            }),

    /**
     * Reuses the line ranking path with the literal G segment, and the genre fills {0}.
     */
    GET_GENRE_POPULAR_SONGLIST("GET", "/v3/lineranking/G/{0}", "",
            new TypeToken<TrackRankResponse>() {
            }),

    /**
     * A /v1 creation route with a value in path {0}, alongside POST_PLAYLIST_CREATE on /v3, which
     * has none.
     */
    POST_NEW_PLAYLIST("POST", "/v1/user/playlist/new/{0}", "",
            new TypeToken<PlaylistModifiedResponse>() {
            }),

    GET_UPLOADABLE_PLAYLIST("GET", "/v3/user/myPrivatePlaylist", "",
            new TypeToken<MorePlaylistResponse>() {
            }),

    GET_INVITATION_LINE_FRIENDS("GET", "/v1/user/invitation/linefriend", "?cursor={0}",
            new TypeToken<LineFriendResponse>() {
            }),

    POST_INVITATION_LINE_FRIENDS("POST", "/v1/user/invitation/linefriend/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * Subscribing is a /v2 POST replying with FavoriteResponse. Unsubscribing below is a /v1
     * DELETE replying with BooleanResponse.
     */
    POST_SUBSCRIBE_SONGLIST("POST", "/v2/subscribe/playlist/{0}", "",
            new TypeToken<FavoriteResponse>() {
            }),

    DELETE_SUBSCRIBE_SONGLIST("DELETE", "/v1/subscribe/playlist/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    // Shop API
    GET_USER_PURCHASE_COMPLETED("GET", "/v1/shop/user/purchase/completed", "?orderId={0}&appStoreCode={1}",
            new TypeToken<PurchaseCompletedResponse>() {
            }),

    /**
     * GET_USER_PURCHASE_COMPLETED above has no path placeholders and two query values: orderId {0}
     * and appStoreCode {1}.
     */
    POST_USER_TICKET_STATE("POST", "/v2/shop/user/ticket/state", "",
            new TypeToken<TicketStateResponse>() {
            }),

    GET_USER_TICKET_HISTORY("GET", "/v1/shop/user/ticket/history", "?cursor={0}",
            new TypeToken<TicketHistoryResponse>() {
            }),

    GET_SHOP_TICKET_GROUP("GET", "/v3/shop/ticket/grouped/{0}", "",
            new TypeToken<ShopResponse>() {
            }),

    /**
     * The grouped shop on /v3 and the collection on /v4 both parse into ShopResponse.
     */
    GET_SHOP_TICKET_COLLECTION("GET", "/v4/shop/ticket/collection", "",
            new TypeToken<ShopResponse>() {
            }),

    GET_PREMIUM_PRODUCT("GET", "/v3/shop/ticket/premium", "",
            new TypeToken<ProductResponse>() {
            }),

    GET_OBSOLETE_PRODUCT("GET", "/v3/shop/ticket/suspended", "",
            new TypeToken<ObsoleteTicketResponse>() {
            }),

    /**
     * A DELETE on /v1/regular/payment, outside the /shop paths used by the other shop calls.
     */
    DELETE_TICKET_SUBSCRIPTION("DELETE", "/v1/regular/payment", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * The three sponsor ticket calls take the sponsor value in path {0}. The coupon PUT replies
     * with MessageResponse, the availability GET with BooleanResponse and the plain GET with
     * SponsorTicketResponse.
     */
    PUT_SPONSOR_TICKET("PUT", "/v1/shop/ticket/sponsor/{0}/coupon", "",
            new TypeToken<MessageResponse>() {
            }),

    GET_SPONSOR_TICKET_AVAILABLE("GET", "/v1/shop/ticket/sponsor/{0}/available", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_SPONSOR_TICKET_VERIFICATION("GET", "/v1/shop/ticket/sponsor/{0}", "",
            new TypeToken<SponsorTicketResponse>() {
            }),

    GET_SECRET_PLAYLIST_ACCESSIBLE("GET", "/v1/secretPlaylist/{0}/accessible", "",
            new TypeToken<SecretPlaylistAccessibleResponse>() {
            }),

    PUT_SECRET_PLAYLIST_SPONSOR("PUT", "/v1/secretPlaylist/{0}/sponsor", "",
            new TypeToken<SecretPlaylistInfoResponse>() {
            }),

    /**
     * Same base as PUT_SECRET_PLAYLIST_SPONSOR with an extra value in {1}, and the same
     * SecretPlaylistInfoResponse reply.
     */
    PUT_SECRET_PLAYLIST_SPONSOR_TICKET("PUT", "/v1/secretPlaylist/{0}/sponsor/{1}", "",
            new TypeToken<SecretPlaylistInfoResponse>() {
            }),

    /**
     * The stored verb is POST.
     */
    GET_PAYMENT_METHOD("POST", "/v3/shop/paymentmethod", "",
            new TypeToken<PaymentMethodResponse>() {
            }),

    GET_COIN("GET", "/v3/shop/coin", "",
            new TypeToken<CoinShopResponse>() {
            }),

    /**
     * The coin history calls take no cursor or other query.
     */
    GET_COIN_USAGE("GET", "/v3/shop/user/coin/use/history", "",
            new TypeToken<CoinUsageHistoryResponse>() {
            }),
    GET_COIN_CHARGE("GET", "/v3/shop/user/coin/charge/history", "",
            new TypeToken<CoinChargeHistoryResponse>() {
            }),
    POST_COIN_USE("POST", "/v1/shop/billing/product/coin/use", "",
            new TypeToken<CoinUseResponse>() {
            }),
    GET_COIN_BALANCE("GET", "/v3/shop/user/coin/balance", "",
            new TypeToken<CoinBalanceResponse>() {
            }),
    GET_EVENT_COIN("GET", "/v3/event/coin/{0}", "",
            new TypeToken<EventCoinResponse>() {
            }),

    POST_PRODUCT_RESERVATION("POST", "/v1/shop/billing/product/reservation", "",
            new TypeToken<ReserveResultResponse>() {
            }),

    POST_PRODUCT_GRADE_CHANGE_RESERVATION("POST", "/v1/shop/billing/product/changegrade/reservation", "",
            new TypeToken<GradeChangeReserveResultResponse>() {
            }),

    PUT_STUDENT_DELETE("PUT", "/v2/user/student/remove", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * The segment right after /v2 is itself placeholder {0}, so it is supplied at call time. The
     * track check below adds a second value in {1}.
     */
    GET_RINGTONE_AVAILABLE("GET", "/v2/{0}/isAvailableUser", "",
            new TypeToken<RingToneAvailableResponse>() {
            }),

    GET_RINGTONE_AVAILABLE_TRACK("GET", "/v2/{0}/isAvailableTrack/{1}", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * Shares the listName/listId query layout of POST_FAVORITE_TRACK_ID, but has no path
     * placeholder.
     */
    POST_LOG_OFFLINE_CACHE("POST", "/v1/log/offlineCache", "?listName={0}&listId={1}",
            new TypeToken<BooleanResponse>() {
            }),

    POST_SHARE_BGM_N_MELODY("POST", "/v3/friendactivity/announce", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * Same path as the POST above; only the verb differs.
     */
    DELETE_SHARE_BGM_N_MELODY("DELETE", "/v3/friendactivity/announce", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_ACCOUNT("GET", "/v3/user/account", "",
            new TypeToken<AccountResponse>() {
            }),

    GET_EMAIL("GET", "/v3/user/email", "",
            new TypeToken<SimpleValueResponse>() {
            }),

    /**
     * GET, POST and DELETE on /v3/user/email differ only by verb. The send call below is a
     * separate POST on /email/send.
     */
    SET_EMAIL("POST", "/v3/user/email", "",
            new TypeToken<BooleanResponse>() {
            }),

    SET_EMAIL_TRIGGER("POST", "/v3/user/email/send", "",
            new TypeToken<BooleanResponse>() {
            }),

    DELETE_EMAIL("DELETE", "/v3/user/email", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_USER_HISTORY("GET", "/v3/user/music/history", "",
            new TypeToken<UserHistoryResponse>() {
            }),

    SET_LINE_BGM("POST", "/v3/bgm/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * The path takes its value in {0}, and the query takes startPoint, duration and type in its
     * own {0}, {1} and {2}. BgmEncodeStateResponse is also CHECK_ENCODE_STATE's reply class, so
     * both calls share one reply type.
     */
    SET_LINE_SECTIONED_BGM("POST", "/v3/bgm/encode/request/{0}", "?startPoint={0}&duration={1}&type={2}",
            new TypeToken<BgmEncodeStateResponse>() {
            }),

    CHECK_ENCODE_STATE("GET", "/v3/bgm/encode/status/{0}", "",
            new TypeToken<BgmEncodeStateResponse>() {
            }),

    CHECK_ENCODABLE("GET", "/v3/bgm/encode/encodable/{0}", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_MISSION_STAMP_HISTORY("GET", "/v3/user/stamp", "",
            new TypeToken<MissionStampResponse>() {
            }),

    /**
     * The playlist and album offline-save stamps differ only in path segment and share
     * OfflineSaveMissionStampResponse.
     */
    PUT_PLAYLIST_OFFLINE_SAVE_MISSION_STAMP("PUT", "/v3/user/stamp/offlineSave/playlist/{0}", "",
            new TypeToken<OfflineSaveMissionStampResponse>() {
            }),

    PUT_ALBUM_OFFLINE_SAVE_MISSION_STAMP("PUT", "/v3/user/stamp/offlineSave/album/{0}", "",
            new TypeToken<OfflineSaveMissionStampResponse>() {
            }),

    GET_FAMILY_PLAN_MEMBER("GET", "/v3/familyplan/members", "",
            new TypeToken<FamilyPlanMemberManagementResponse>() {
            }),

    GET_FAMILY_PLAN_FRIEND("GET", "/v3/familyplan/friend/list", "",
            new TypeToken<FamilyPlanFriendListResponse>() {
            }),

    /**
     * Uses two path values. PUT_FAMILY_PLAN_WITHDRAW below uses only the first, and both paths end
     * in /withdraw.
     */
    PUT_FAMILY_PLAN_BANISH("PUT", "/v3/familyplan/{0}/withdraw/{1}", "",
            new TypeToken<BooleanResponse>() {
            }),

    PUT_FAMILY_PLAN_WITHDRAW("PUT", "/v3/familyplan/{0}/withdraw", "",
            new TypeToken<BooleanResponse>() {
            }),

    POST_FAMILY_PLAN_INVITATION("POST", "/v3/familyplan/invitation", "",
            new TypeToken<BooleanResponse>() {
            }),

    /**
     * The answer call replies with SimpleValueResponse, while the other family plan writes reply
     * with BooleanResponse.
     */
    POST_FAMILY_PLAN_ANSWER("POST", "/v3/familyplan/answer", "",
            new TypeToken<SimpleValueResponse>() {
            }),

    POST_FAMILY_PLAN_PESTER("POST", "/v3/familyplan/pester", "",
            new TypeToken<BooleanResponse>() {
            }),

    CHECK_INVITABLE("GET", "/v3/familyplan/invitation/check", "",
            new TypeToken<BooleanResponse>() {
            }),

    GET_SETTINGS_VAR("GET", "/v3/settings/var", "",
            new TypeToken<SettingsVarResponse>() {
            }),

    /**
     * Premium detail is on /v4 and takes a referer value in query {0}.
     */
    GET_PREMIUM("GET", "/v4/shop/ticket/premium/detail", "?referer={0}",
            new TypeToken<PremiumResponse>() {
            }),

    GET_MY_TASTE_SELECTABLE("GET", "/v3/user/taste/selectable", "",
            new TypeToken<MyTasteSelectableResponse>() {
            }),

    /**
     * Same response class as the plain selectable list above, with one extra path segment in {0}.
     */
    GET_MY_TASTE_SELECTABLE_GENRE("GET", "/v3/user/taste/selectable/{0}", "",
            new TypeToken<MyTasteSelectableResponse>() {
            }),

    POST_MY_TASTE_UPDATE("POST", "/v3/user/taste/update", "",
            new TypeToken<MyTasteUpdateResponse>() {
            }),

    /**
     * The weekly mix call replies with PlaylistEndResponse, the same class as GET_PLAYLISTEND.
     */
    POST_MY_TASTE_NEW_PLAYABLE_WEEKLY_MIX("POST", "/v3/user/weeklymix/playable/new", "",
            new TypeToken<PlaylistEndResponse>() {
            }),

    GET_MY_TASTE_SELECTED_MANUAL("GET", "/v3/user/taste/selected/manual", "",
            new TypeToken<MyTasteSelectedResponse>() {
            }),

    /**
     * The manual and played selections share MyTasteSelectedResponse and differ only in the last
     * path segment.
     */
    GET_MY_TASTE_SELECTED_PLAYED("GET", "/v3/user/taste/selected/played", "",
            new TypeToken<MyTasteSelectedResponse>() {
            }),

    GET_MY_TASTE_SUMMARY("GET", "/v3/user/taste/summary", "",
            new TypeToken<MyTasteSummaryResponse>() {
            }),

    /**
     * The full class name picks the top package ListenedTrackResponse over the imported track
     * package class.
     */
    GET_USER_RANKING("GET", "/v3/userranking", "",
            new TypeToken<com.linecorp.linemusic.android.model.top.ListenedTrackResponse>() {
            }),

    // render listened track top view
    GET_LISTENED_TRACK_TOP("GET", "/v4/user/listened/track/top", "",
            new TypeToken<RecentlyPlayedResponse>() {
            }),

    // view all click on listened track top view
    GET_LISTENED_TRACK_TOP_END("GET", "/v4/user/listened/track", "",
            new TypeToken<ListenedTrackResponse>() {
            });

    /**
     * Upper-case verb string. For constants that share a path, such as FOLLOW_ARTIST and
     * UNFOLLOW_ARTIST, it is the only difference.
     */
    final String httpMethod;
    /**
     * Always starts with a /v<n> version segment and holds zero or more numbered placeholders.
     */
    final String pathFormat;
    /**
     * Either empty or starting with '?'. Its placeholders are numbered from {0}, separately from
     * the path's.
     */
    final String queryFormat;
    /**
     * Each constant builds this TypeToken as an anonymous subclass, so Gson keeps the full generic
     * type despite erasure. The bound lets only classes in the Response hierarchy be given.
     */
    final TypeToken<? extends Response<?>> responseType;

    /**
     * Every field is final and is set once per constant here, so an endpoint's definition cannot
     * change after the enum is loaded.
     */
    @Deprecated
    ApiRaw(String httpMethod, String pathFormat, String queryFormat,
           TypeToken<? extends Response<?>> responseType) {
        this.httpMethod = httpMethod;
        this.pathFormat = pathFormat;
        this.queryFormat = queryFormat;
        this.responseType = responseType;
    }

    /**
     * Returns the verb as stored, which can differ from the constant name's prefix.
     */
    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * Returns the template with its placeholders unfilled.
     */
    public String getPathFormat() {
        return pathFormat;
    }

    /**
     * Returns the query template unfilled, or an empty string for endpoints without a query.
     */
    public String getQueryFormat() {
        return queryFormat;
    }

}
