package com.linecorp.linemusic.android.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.FavoritableItem;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.favorite.Favorite;
import com.linecorp.linemusic.android.model.playlist.Success;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Favourites: adding and removing a track, album or playlist, following an artist, the bulk
 * removals of the my-music edit screens and the favourite state shown in the popups.
 */
public class FavoriteHelper {

    /**
     * Server-side API errors go to onApiFailed; every other failure goes to onFailed, after a
     * toast when isShowToastWhenFailed says so.
     */
    public static abstract class OnResult<T> {

        public abstract void onSuccess(T result);

        public void onFailed(Throwable error) {
        }

        public void onApiFailed(Throwable error) {
        }

        public void onOfflineSave() {
        }

        /**
         * This only applies to failures that are not ApiResponseExceptions; API errors never toast
         * here.
         */
        public boolean isShowToastWhenFailed() {
            return true;
        }
    }

    /**
     * Adds or removes the favourite (or follow, or subscription) that api names, for the item
     * whose id fills the api's path. The listener gets whether the server accepted it.
     */
    public static void performFavorite(@Nullable Fragment fragment, @NonNull ApiRaw api, String id,
                                       @Nullable OnResult listener, boolean showProgress) {
        final ApiParam param = new ApiParam.Builder(api).setFragment(fragment).setPath(id).create();
        // The listener receives a Boolean, so its type must accept one. A refusal arrives as
        // onSuccess(false), not onFailed.
        query(fragment, param, new SuccessResultListener(listener), showProgress);
    }

    /**
     * Adds or removes a track's favourite, telling the server from which list it was done.
     */
    public static void performFavorite(@Nullable Fragment fragment, @NonNull ApiRaw api, @NonNull Track track,
                                       @Nullable ListMetadata metadata, @Nullable OnResult listener,
                                       boolean showProgress) {
        final ApiParam.Builder builder = new ApiParam.Builder(api).setFragment(fragment).setPath(track.id);
        // The list name and id go into the query only when metadata is given.
        if (metadata != null) {
            builder.setQuery(metadata.getListName(), metadata.getListId());
        }
        query(fragment, builder.create(), new SuccessResultListener(listener), showProgress);
    }

    public static void removeFavoriteAlbum(@Nullable Fragment fragment, @NonNull List<Album> albums,
                                           @Nullable OnResult listener) {
        // The albums passed here are the ones to remove.
        removeFavoriteAlbum(fragment, albums, true, listener);
    }

    /**
     * With removed set, albums are the ones to remove; otherwise they are the ones that stay, in
     * their new order, and every other favourite album goes.
     */
    public static void removeFavoriteAlbum(@Nullable Fragment fragment, @NonNull List<Album> albums,
                                           boolean removed, @Nullable OnResult listener) {
        final List<String> ids = new ArrayList<>();
        for (Album album : albums) {
            ids.add(album.id);
        }
        bulkDelete(fragment, ApiRaw.PUT_FAVORITE_ALBUM_BULK_DELETE, ids, removed, listener);
    }

    /**
     * With removed set, tracks are the ones to remove; otherwise they are the ones that stay, in
     * their new order.
     */
    public static void removeFavoriteTrack(@Nullable Fragment fragment, @NonNull List<Track> tracks,
                                           boolean removed, @Nullable OnResult listener) {
        final List<String> ids = new ArrayList<>();
        for (Track track : tracks) {
            ids.add(track.id);
        }
        bulkDelete(fragment, ApiRaw.PUT_FAVORITE_TRACK_BULK_DELETE, ids, removed, listener);
    }

    /**
     * Unfollows each artist in turn; the listener gets true once all of them are unfollowed, or
     * the first failure.
     */
    public static void removeFollowArtist(@Nullable final Fragment fragment, @NonNull final List<Artist> artists,
                                          @Nullable final OnResult listener) {
        // The list is copied, so a change to the caller's list cannot shift the indices mid-chain.
        unfollowFrom(fragment, new ArrayList<>(artists), 0, listener);
    }

    private static void unfollowFrom(@Nullable final Fragment fragment, final List<Artist> artists, final int index,
                                     @Nullable final OnResult listener) {
        // An empty list reports success at once, without any request.
        if (index >= artists.size()) {
            if (listener != null) {
                listener.onSuccess(Boolean.TRUE);
            }
            return;
        }
        // Each request starts only after the previous one succeeded. A false or a failure stops
        // the chain, and the artists before it stay unfollowed.
        performFavorite(fragment, ApiRaw.UNFOLLOW_ARTIST, artists.get(index).id, new OnResult<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!result) {
                    if (listener != null) {
                        listener.onSuccess(Boolean.FALSE);
                    }
                    return;
                }
                unfollowFrom(fragment, artists, index + 1, listener);
            }

            @Override
            public void onFailed(Throwable error) {
                if (listener != null) {
                    listener.onFailed(error);
                }
            }

            @Override
            public void onApiFailed(Throwable error) {
                if (listener != null) {
                    listener.onApiFailed(error);
                }
            }

            @Override
            public boolean isShowToastWhenFailed() {
                // With no listener the toast is shown; otherwise the caller's choice applies to
                // every step.
                return listener == null || listener.isShowToastWhenFailed();
            }
        }, false);
    }

    /**
     * The listener gets the album's personal metadata, which tells whether it is a favourite.
     */
    public static void getAlbumFavoriteStatus(String albumId, @Nullable OnResult<FavoritableItem> listener) {
        // With no fragment, no progress dialog is shown and the request is bound to no fragment.
        checkPopupFavoriteStatus(null, ApiRaw.GET_ALBUM_PERSONAL_METADATA, albumId, listener);
    }

    /**
     * The listener gets the item's personal metadata from the popup api, which tells whether it
     * is a favourite.
     */
    public static void checkPopupFavoriteStatus(@Nullable Fragment fragment, @NonNull ApiRaw api, String id,
                                                @Nullable final OnResult listener) {
        final ApiParam param = new ApiParam.Builder(api).setFragment(fragment).setPath(id).create();
        query(fragment, param, new ApiResultListener(listener) {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object response) {
                final Object result = response instanceof Response ? ((Response<?>) response).result : null;
                if (!(result instanceof FavoritableItem)) {
                    // A response without a FavoritableItem goes to onFailed, not onApiFailed, and
                    // toasts if enabled.
                    failed(new IllegalStateException("no favorite status"));
                    return;
                }
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        }, false);
    }

    private static void bulkDelete(@Nullable Fragment fragment, ApiRaw api, List<String> ids, boolean removed,
                                   @Nullable OnResult listener) {
        final Map<String, Object> content = new HashMap<>();
        content.put("ids", ids);
        content.put("removed", removed);
        final ApiParam param = new ApiParam.Builder(api).setFragment(fragment).setContent(content).create();
        // Progress is requested, but query shows it only when a fragment is given.
        query(fragment, param, new SuccessResultListener(listener), true);
    }

    private static void query(@Nullable Fragment fragment, ApiParam param, DataProvider.OnResultListener listener,
                              boolean showProgress) {
        // The progress dialog needs a fragment; without one the request runs silently.
        final DataProvider.ProgressParam progressParam = (showProgress && fragment != null)
                ? new DataProvider.ProgressParam(fragment, null, false, R.style.MusicDialogTheme)
                : null;
        DataProvider.query(new ApiAccess(), param, listener, progressParam, null);
    }

    /**
     * Reads the success flag of a BooleanResponse, FavoriteResponse or SuccessResponse.
     */
    static boolean isSuccess(@Nullable Object response) {
        final Object result = response instanceof Response ? ((Response<?>) response).result : null;
        if (result instanceof Boolean) {
            return (Boolean) result;
        } else if (result instanceof Favorite) {
            return ((Favorite) result).success;
        } else if (result instanceof Success) {
            return ((Success) result).success;
        }
        // A null response or any other result type counts as failure.
        return false;
    }

    private static class ApiResultListener extends SimpleOnResultListener {
        final OnResult listener;

        ApiResultListener(@Nullable OnResult listener) {
            this.listener = listener;
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception e) {
            super.onFail(param, e);
            failed(e);
        }

        void failed(@NonNull Exception e) {
            if (listener == null) {
                return;
            }
            // API errors skip the toast and go only to onApiFailed.
            if (e instanceof ApiResponseException) {
                listener.onApiFailed(e);
                return;
            }
            if (listener.isShowToastWhenFailed()) {
                ToastHelper.show(e);
            }
            listener.onFailed(e);
        }
    }

    private static class SuccessResultListener extends ApiResultListener {
        SuccessResultListener(@Nullable OnResult listener) {
            super(listener);
        }

        @Override
        public void onResult(DataParam param, @Nullable Object response) {
            if (listener != null) {
                listener.onSuccess(isSuccess(response));
            }
        }
    }
}
