/*
 * Supplies per-tab behaviour for a local-music screen through three interchangeable strategies:
 * tracks, albums and artists. A caller picks a policy and asks it for the ContentType and
 * OrderType to request. It then hands the loaded MoreList to onDataLoaded, which rewrites the list
 * in place with separator rows and view types; MusicItemAdapterItem turns those view types into
 * row layouts. The same policy then decides what a tap does and which Track, Album or Image, if
 * any, backs a row. The policies keep no fields, so one instance can serve repeated loads.
 */
package unnamed;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.LocalMusicRequestController.ContentType;
import com.linecorp.linemusic.android.contents.common.loader.LocalMusicRequestController.OrderType;
import com.linecorp.linemusic.android.contents.mymusic.LocalMusicTrackEndFragment;
import com.linecorp.linemusic.android.contents.mymusic.pager.LocalMusicGroupType;
import com.linecorp.linemusic.android.contents.mymusic.pager.LocalMusicOrderType;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PermissionHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

/**
 * 로컬음악 탭에서 사용하는 액션을 처리하는 정책(Policy) 추상 클래스. <br/>
 */
public abstract class LocalMusicTabPolicy {

    /**
     * Package-private, so only classes in package unnamed can extend it; the three nested final
     * classes are the implementations shown.
     */
    LocalMusicTabPolicy() {}

    /**
     * 요청할 ContentType 을 리턴한다.
     * @return ContentType
     */
    public abstract ContentType getContentType(boolean entireLoad);

    /**
     * 요청할 OrderType 을 리턴한다.
     * @param contentType ContentType
     * @param groupType LocalMusicGroupType
     * @param orderType LocalMusicOrderType
     * @return OrderType
     */
    public abstract OrderType getOrderType(boolean entireLoad, @NonNull ContentType contentType, @NonNull LocalMusicGroupType groupType, @Nullable LocalMusicOrderType orderType);

    /**
     * Every implementation below returns null here, whatever the arguments.
     */
    public abstract String[] getColumns(boolean entireLoad, @NonNull ContentType contentType);

    /**
     * 로드된 데이터를 각 탭에 맞게 가공한다. (인덱스 구분자, viewType 설정) <br/>
     * @param result 데이터
     * @param dataHolder {@link DataHolder}
     * @param fragment Fragment
     * @param groupType LocalMusicGroupType
     * @param orderType LocalMusicOrderType
     */
    public abstract void onDataLoaded(boolean entireLoad, @Nullable Object result, @NonNull DataHolder<?> dataHolder, @NonNull Fragment fragment, @NonNull LocalMusicGroupType groupType, @Nullable LocalMusicOrderType orderType);

    /**
     * 요청중에 에러가 발생하면 실행할 로직 정의.
     * @param e Exception
     * @param fragment Fragment
     */
    public abstract void onLoadError(boolean entireLoad, @NonNull Exception e, Fragment fragment);

    /**
     * 아이템 클릭의 행동 정의.
     * @param fragment Fragment
     * @param controller {@link AbstractTabModelViewController}
     * @param clickController {@link BasicClickEventController}
     * @param viewMode {@link ViewMode}
     * @param data {@link BaseModel}
     * @param position 포지션
     */
    public abstract void onItemClick(@NonNull Fragment fragment, @NonNull AbstractTabModelViewController controller, @NonNull BasicClickEventController clickController, @NonNull ViewMode viewMode, @NonNull BaseModel data, int position, boolean isDoubleClick);


    /**
     * LocalMusicOrderType 에 대한 정렬 지원 여부를 리턴한다.
     * @param orderType LocalMusicOrderType
     * @return 지원 여부
     */
    public abstract boolean supportsOrder(@Nullable LocalMusicOrderType orderType);

    /**
     * These three accessors return null in the album and artist policies; only the track policy
     * resolves a model from a row.
     */
    public abstract Track getTrack(@Nullable BaseModel data);

    public abstract Album getAlbum(@Nullable BaseModel data);

    public abstract Image getImage(@Nullable BaseModel data);




    /**
     * Track tab: requests TRACK_LIST, plays a track on tap, and is the only policy that resolves
     * Track, Album and Image from a row.
     */
    public static final class LocalTrackPolicy extends LocalMusicTabPolicy {

        @Override
        public ContentType getContentType(boolean entireLoad) {
            return ContentType.TRACK_LIST;
        }

        @Override
        public OrderType getOrderType(boolean entireLoad, @NonNull ContentType contentType, @NonNull LocalMusicGroupType groupType, @Nullable LocalMusicOrderType orderType) {
            // The null check has to come before the switch, since switching on a null enum throws
            // NullPointerException; null therefore falls back to LATEST like every non-DICTIONARY
            // order.
            if (orderType == null) {
                return OrderType.LATEST;
            }
            switch (orderType) {
                case DICTIONARY:
                    return OrderType.TRACK_TITLE;

                default:
                    return OrderType.LATEST;
            }
        }

        @Override
        public String[] getColumns(boolean entireLoad, @NonNull ContentType contentType) {
            return null;
        }

        @Override
        public void onDataLoaded(boolean entireLoad, @Nullable Object result, @NonNull DataHolder<?> dataHolder, @NonNull Fragment fragment, @NonNull LocalMusicGroupType groupType, @Nullable LocalMusicOrderType orderType) {
            // Raw cast: a result that is not a MoreList throws ClassCastException here, while null
            // or an empty list returns early and leaves the data untouched.
            final MoreList<Track> list = (MoreList) result;
            if (list == null || list.size() <= 0) {
                return;
            }
            // Only dictionary order gets index separators; e.g. a null orderType or any other
            // value takes the else branch, where the loaded tracks just get view type 0.
            if (LocalMusicOrderType.DICTIONARY == orderType) {

                // generateIndexItemList builds a new list through three callbacks. Real items get
                // their index type reset to NONE. Each separator is a placeholder Track(true) with
                // view type 1 and its index text in a SeparateTagModel. setViewType gives tracks
                // view type 0, the track-row layout in MusicItemAdapterItem.
                List<Track> items = ModelHelper.generateIndexItemList(list.itemList, new ModelHelper.ItemGenerator<Track>() {

                    @Override
                    public void setProperties(Track item) {
                        item.setIndexType(IndexableItem.IndexType.NONE);
                    }

                    @Override
                    public Track generateSeparator(String indexText) {
                        final Track track = new Track(true);
                        track.viewType = 1;
                        track.tag = new SeparateTagModel(indexText, false);
                        return track;
                    }

                    @Override
                    public List<Track> setViewType(List<Track> items) {
                        return ModelHelper.setViewType(items, 0);
                    }
                });

                // A null result keeps the loaded list as it was; otherwise the generated list
                // replaces the loaded items inside the same MoreList, so whoever holds that
                // MoreList sees the change.
                if (items != null) {
                    list.itemList.clear();
                    list.setItemList(items);
                }
            } else {
                list.setItemList(ModelHelper.setViewType(list.itemList, 0));
            }
        }

        @Override
        public void onLoadError(boolean entireLoad, @NonNull Exception e, Fragment fragment) {
            // Acts only when READ_EXTERNAL_STORAGE is not granted, resetting the body stack to the
            // MY_MUSIC tab; any other failure is ignored. All three policies repeat this logic.
            if (!PermissionHelper.isPermissionGranted(fragment, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AppHelper.initBodyStackWithGnb(fragment.getActivity(), MainTabFragment.GnbTab.MY_MUSIC);
            }
        }

        @Override
        public void onItemClick(@NonNull Fragment fragment, @NonNull AbstractTabModelViewController controller, @NonNull BasicClickEventController clickController, @NonNull ViewMode viewMode, @NonNull BaseModel data, int position, boolean isDoubleClick) {
            // There is no isDoubleClick check, so every tap, single or double, requests playback
            // of the tapped row.
            clickController.requestPlay(false, true, data, null, null);
        }

        @Override
        public boolean supportsOrder(@Nullable LocalMusicOrderType orderType) {
            // Only DICTIONARY is supported; null and any other order return false.
            return LocalMusicOrderType.DICTIONARY == orderType;
        }

        @Override
        public Track getTrack(@Nullable BaseModel data) {
            // A null row casts to null; a model that is not a Track throws ClassCastException.
            return (Track) data;
        }

        @Override
        public Album getAlbum(@Nullable BaseModel data) {
            // Returns null for null data or for a track that has no album.
            Track track = getTrack(data);
            if (track == null) {
                return null;
            }
            return track.album;
        }

        @Override
        public Image getImage(@Nullable BaseModel data) {
            // Built on getAlbum, so an image needs both a track and its album; the first missing
            // link yields null.
            Album album = getAlbum(data);
            if (album == null) {
                return null;
            }
            return album.image;
        }
    }

    /**
     * Album tab: always sorted by ALBUM_TITLE with separators, and a tap opens the album's local
     * track list.
     */
    public static final class LocalAlbumPolicy extends LocalMusicTabPolicy {

        @Override
        public ContentType getContentType(boolean entireLoad) {
            return ContentType.ALBUM_LIST;
        }

        @Override
        public OrderType getOrderType(boolean entireLoad, @NonNull ContentType contentType, @NonNull LocalMusicGroupType groupType, @Nullable LocalMusicOrderType orderType) {
            // Ignores all arguments, so the chosen orderType never changes the album sort.
            return OrderType.ALBUM_TITLE;
        }

        @Override
        public boolean supportsOrder(@Nullable LocalMusicOrderType orderType) {
            // Reports every order, null included, as supported, while getOrderType always returns
            // ALBUM_TITLE.
            return true;
        }

        @Override
        public String[] getColumns(boolean entireLoad, @NonNull ContentType contentType) {
            return null;
        }

        @Override
        public void onDataLoaded(boolean entireLoad, @Nullable Object result, @NonNull DataHolder<?> dataHolder, @NonNull Fragment fragment, @NonNull LocalMusicGroupType groupType, @Nullable LocalMusicOrderType orderType) {
            final MoreList<Album> list = (MoreList) result;
            if (list == null || list.size() <= 0) {
                return;
            }

            // Unlike the track policy, separators are built whatever the orderType. Album rows get
            // view type 3, the vertical album-thumbnail layout in MusicItemAdapterItem, and
            // separators get view type 1.
            List<Album> items = ModelHelper.generateIndexItemList(list.itemList, new ModelHelper.ItemGenerator<Album>() {

                @Override
                public void setProperties(Album item) {
                    item.setIndexType(IndexableItem.IndexType.NONE);
                }

                @Override
                public Album generateSeparator(String indexText) {
                    final Album album = new Album(true);
                    album.viewType = 1;
                    album.tag = new SeparateTagModel(indexText, false);
                    return album;
                }

                @Override
                public List<Album> setViewType(List<Album> items) {
                    return ModelHelper.setViewType(items, 3);
                }
            });

            if (items != null) {
                list.itemList.clear();
                list.setItemList(items);
            }
        }

        @Override
        public void onLoadError(boolean entireLoad, @NonNull Exception e, Fragment fragment) {
            if (!PermissionHelper.isPermissionGranted(fragment, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AppHelper.initBodyStackWithGnb(fragment.getActivity(), MainTabFragment.GnbTab.MY_MUSIC);
            }
        }

        @Override
        public void onItemClick(@NonNull Fragment fragment, @NonNull AbstractTabModelViewController controller, @NonNull BasicClickEventController clickController, @NonNull ViewMode viewMode, @NonNull BaseModel data, int position, boolean isDoubleClick) {
            // Double clicks do nothing. A single tap casts the row to Album, where another model
            // type throws ClassCastException. It then opens LocalMusicTrackEndFragment in album
            // mode keyed by album.id.
            if (isDoubleClick) {
                return;
            }

            Album album = (Album) data;
            LocalMusicTrackEndFragment.startFragment(fragment.getActivity(), LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ALBUM, album.id, null);
        }

        /**
         * Album rows resolve no Track, Album or Image; each accessor here returns null.
         */
        @Override
        public Track getTrack(@Nullable BaseModel data) {
            return null;
        }

        @Override
        public Album getAlbum(@Nullable BaseModel data) {
            return null;
        }

        @Override
        public Image getImage(@Nullable BaseModel data) {
            return null;
        }
    }

    /**
     * Artist tab: follows the album policy with ARTIST_LIST, a fixed ARTIST_TITLE order and the
     * artist mode of the track-end screen.
     */
    public static final class LocalArtistPolicy extends LocalMusicTabPolicy {

        @Override
        public ContentType getContentType(boolean entireLoad) {
            return ContentType.ARTIST_LIST;
        }

        @Override
        public OrderType getOrderType(boolean entireLoad, @NonNull ContentType contentType, @NonNull LocalMusicGroupType groupType, @Nullable LocalMusicOrderType orderType) {
            return OrderType.ARTIST_TITLE;
        }

        @Override
        public boolean supportsOrder(@Nullable LocalMusicOrderType orderType) {
            // As in the album policy, any order, null included, counts as supported.
            return true;
        }

        @Override
        public String[] getColumns(boolean entireLoad, @NonNull ContentType contentType) {
            return null;
        }

        @Override
        public void onDataLoaded(boolean entireLoad, @Nullable Object result, @NonNull DataHolder<?> dataHolder, @NonNull Fragment fragment, @NonNull LocalMusicGroupType groupType, @Nullable LocalMusicOrderType orderType) {
            final MoreList<Artist> list = (MoreList) result;

            if (list == null || list.size() <= 0) {
                return;
            }

            // Separators are always generated. setProperties is empty, so artist rows keep
            // whatever index type they were loaded with. Artists get view type 2, the artist
            // layout in MusicItemAdapterItem.
            List<Artist> items = ModelHelper.generateIndexItemList(list.itemList, new ModelHelper.ItemGenerator<Artist>() {

                @Override
                public void setProperties(Artist item) {
                }

                @Override
                public Artist generateSeparator(String indexText) {
                    final Artist Artist = new Artist(true);
                    Artist.viewType = 1;
                    Artist.tag = new SeparateTagModel(indexText, false);
                    return Artist;
                }

                @Override
                public List<Artist> setViewType(List<Artist> items) {
                    return ModelHelper.setViewType(items, 2);
                }
            });

            if (items != null) {
                list.itemList.clear();
                list.setItemList(items);
            }
        }

        @Override
        public void onLoadError(boolean entireLoad, @NonNull Exception e, Fragment fragment) {
            if (!PermissionHelper.isPermissionGranted(fragment, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AppHelper.initBodyStackWithGnb(fragment.getActivity(), MainTabFragment.GnbTab.MY_MUSIC);
            }
        }

        @Override
        public void onItemClick(@NonNull Fragment fragment, @NonNull AbstractTabModelViewController controller, @NonNull BasicClickEventController clickController, @NonNull ViewMode viewMode, @NonNull BaseModel data, int position, boolean isDoubleClick) {
            // Same double-click rule as the album policy; a single tap opens the track-end screen
            // in artist mode keyed by artist.id.
            if (isDoubleClick) {
                return;
            }

            Artist artist = (Artist) data;
            LocalMusicTrackEndFragment.startFragment(fragment.getActivity(), LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ARTIST, artist.id, null);
        }

        /**
         * Returns null like the album policy; artist rows resolve no Track, Album or Image.
         */
        @Override
        public Track getTrack(@Nullable BaseModel data) {
            return null;
        }

        @Override
        public Album getAlbum(@Nullable BaseModel data) {
            return null;
        }

        @Override
        public Image getImage(@Nullable BaseModel data) {
            return null;
        }
    }
}
