/*
 * Starts offline saving of loose tracks, an album or a playlist, and removes a single offline
 * track, tying together button state, purchase checks, limit checks and cache calls. Each public
 * download method disables the triggering view and asks CacheHelper for the current cached count.
 * The count callback checks it against a limit through canDownload. It then either saves at once
 * through putCacheWithNotice or shows a confirmation alert whose OfflineDownloadClickListener
 * saves on confirm. putCacheWithNotice may show a notice first, then putCache picks the album,
 * playlist or loose-track cache call and reloads OfflineDownloadManager, while failures and
 * finally events are forwarded to the caller's OnResultListener.
 */
package com.linecorp.linemusic.android.contents.common;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.contents.dialog.NotificationDialogFragment;
import com.linecorp.linemusic.android.contents.offline.OfflineDownloadManager;
import com.linecorp.linemusic.android.contents.offline.OfflinePagerFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider.OnResultListener;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.EventUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; everything a flow needs is captured as final parameters by the
 * anonymous listeners it creates.
 */
public class OfflineDownloadHelper {

    /**
     * Confirm-button handler for the save alert, holding the arguments the save needs so the cache
     * request runs only after the user agrees.
     */
    static class OfflineDownloadClickListener implements DialogInterface.OnClickListener {

        final OnResultListener<List<Track>> listener;

        final List<Track> tracks;

        final Album album;

        final Playlist playlist;

        final ListMetadataAccessible accessible;

        final boolean saveToCache;

        final boolean showNotification;

        /**
         * Read from the fragment at construction time, so onClick never touches the fragment; it
         * is null if the fragment was not attached when the listener was built.
         */
        final FragmentActivity activity;

        public OfflineDownloadClickListener(final Fragment fragment, final ListMetadataAccessible accessible, final OnResultListener<List<Track>> listener,
                                            final List<Track> tracks, final Album album, final Playlist playlist,
                                            final boolean saveToCache, final boolean showNotification) {
            this.listener = listener;
            this.tracks = tracks;
            this.album = album;
            this.playlist = playlist;
            this.accessible = accessible;
            this.saveToCache = saveToCache;
            this.showNotification = showNotification;
            this.activity = fragment.getActivity();
        }

        @Override
        public void onClick(final DialogInterface di, final int which) {
            // When EventUtils flags the tap as an abuse request, the click is ignored before
            // dismiss, so the alert stays open.
            if (EventUtils.isAbuseRequest()) {
                return;
            }
            di.dismiss();
            final SimpleOnResultListener resultListener = new SimpleOnResultListener() {

                // Created lazily on the first onTry and reused afterwards, so a repeated try shows
                // the same dialog instead of stacking new ones.
                private ProgressDialogEx progressDialog;

                @Override
                public void onResult(final DataParam param, final Object object) {
                    handleTracks(param, (List<Track>) object);
                }

                @Override
                public void onTry(final DataParam param) {
                    super.onTry(param);
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialogEx(activity, R.style.MusicDialogTheme);
                        // Made non-cancelable so the user cannot close it; only onFinally
                        // dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                    }
                    progressDialog.show();
                }

                // Calls super.onResult with the typed list first, then hands the same list to the
                // caller's listener when one was given.
                public void handleTracks(final DataParam param, final List<Track> list) {
                    super.onResult(param, list);
                    // Album takes precedence over playlist; with neither set, TRACK is kept.
                    OfflinePagerFragment.Tab tab = OfflinePagerFragment.Tab.TRACK;
                    if (album != null) {
                        tab = OfflinePagerFragment.Tab.ALBUM;
                    } else if (playlist != null) {
                        tab = OfflinePagerFragment.Tab.PLAYLIST;
                    }

                    if (null != listener) {
                        listener.onResult(param, list);
                    }
                }

                @Override
                public void onFail(final DataParam param, @NonNull final Exception exception) {
                    super.onFail(param, exception);
                    if (null != listener) {
                        listener.onFail(param, exception);
                    }
                    // The snackbar goes to whichever activity is in the foreground at failure
                    // time, not the activity captured at construction.
                    SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(),
                                        ExceptionHelper.getMessage(exception));
                }

                @Override
                public void onFinally(final DataParam param) {
                    super.onFinally(param);
                    if (null != listener) {
                        listener.onFinally(param);
                    }
                    // Null when onTry never ran, so there is nothing to dismiss.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            };

            // Passes this wrapping listener rather than the caller's, so the progress dialog is
            // driven here and the caller only sees what is forwarded above.
            putCacheWithNotice(activity, accessible, resultListener, album, tracks, playlist, saveToCache, showNotification);
        }
    }

    /**
     * Selects the cached-count limit returned by getMaxCount.
     */
    enum DownloadType {
        TRACK, ALBUM, PLAYLIST
    }

    /**
     * Returns true only when the cached count is below the type's limit. The count is the first
     * SimpleValue parsed as an int, and an empty list counts as 0. A null list routes a plain
     * Exception to the given listener's onFail and returns false. Example for TRACK: "499" gives
     * 499 < 500 and passes, while "500" shows the max-cache alert and returns false. A non-numeric
     * value makes Integer.parseInt throw NumberFormatException.
     */
    private static boolean canDownload(final Fragment fragment, final DownloadType downloadType, final DataParam param, final List<SimpleValue> list,
                                       final SimpleOnResultListener<?> simpleOnResultListener) {
        if (null == list) {
            simpleOnResultListener.onFail(param, new Exception());
            return false;
        }
        final SimpleValue countValue = list.isEmpty() ? new SimpleValue("0") : list.get(0);
        final int count = Integer.parseInt(countValue.value);

        final int maxCount = getMaxCount(downloadType);

        // The comparison is >=, so reaching the limit exactly already blocks the download.
        if (count >= maxCount) {
            showMaxCacheAlert(fragment);
            return false;
        }

        return true;
    }

    /**
     * Tracks may reach 500 cached items; albums and playlists share a limit of 100.
     */
    private static int getMaxCount(DownloadType downloadType) {
        switch (downloadType) {
            case TRACK:
                return 500;
            case ALBUM:
            case PLAYLIST:
                return 100;
        }
        return 0;
    }

    /**
     * Uses the track-total message for every download type, with a confirm dialog on the
     * fragment's activity.
     */
    private static void showMaxCacheAlert(final Fragment fragment) {
        final String title = ResourceHelper.getString(R.string.alert_title_max_cache);
        final String message = ResourceHelper.getString(R.string.alert_message_cache_track_total_max);
        AlertDialogHelper.showConfirmDialog(fragment.getActivity(), title, message, true);
    }

    /**
     * Does nothing unless dismiss is true and the fragment is an AbstractDialogFragment.
     */
    private static void dismissFragment(final Fragment fragment, final boolean dismiss) {
        if (dismiss && fragment instanceof AbstractDialogFragment) {
            ((AbstractDialogFragment)fragment).dismiss();
        }
    }

    /**
     * Returns true only when UserManager reports an active ticket. Otherwise it shows the purchase
     * dialog, if the fragment is attached, and returns false at once. A later successful purchase
     * only dismisses the fragment; the download itself is not resumed, so the user has to start it
     * again.
     */
    private static boolean checkTicket(final Fragment fragment, final boolean dismiss) {
        boolean result = false;

        if (!UserManager.getInstance().isAvailableActiveTicket()) {

            final FragmentActivity act = fragment != null ? fragment.getActivity() : null;
            if (act != null) {
                PurchaseHelper.showPurchaseDialog(act, new PurchaseHelper.OnClickListener() {

                    @Override
                    public boolean onClick(@NonNull PurchaseHelper.PurchaseType type, boolean success) {
                        if (success) {
                            dismissFragment(fragment, dismiss);
                        }
                        return false;
                    }
                });
            }
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    public static void downloadTrack(final Fragment fragment, final boolean dismiss, final View view,
									 final List<Track> tracks, final ListMetadataAccessible accessible, final OnResultListener<List<Track>> listener,
                                     final boolean saveToCache, final boolean showNotification, final boolean askBeforeSave) {
        // Disabled before the ticket check so repeated taps are blocked until the flow ends.
        view.setEnabled(false);

        if (!checkTicket(fragment, dismiss)) {
            // Re-enabled here because no request is started, so onFinally will not run.
            view.setEnabled(true);
            return;
        }

        final SimpleOnResultListener simpleOnResultListener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam param, @Nullable final Object object) {
                handleTrackCount(param, (List<SimpleValue>) object);
            }

            public void handleTrackCount(final DataParam param, @Nullable final List<SimpleValue> list) {
                // super.onResult runs before any early return, so the base listener's handling
                // happens on every path.
                super.onResult(param, list);

                // The fragment is dismissed before the limit check, so it closes even when the
                // download is then refused.
                dismissFragment(fragment, dismiss);

                // For a null list, canDownload has already sent a failure through this listener's
                // onFail (snackbar included) before the RuntimeException below reaches the caller.
                if (!canDownload(fragment, DownloadType.TRACK, param, list, this)) {
                    if (listener != null) {
                        listener.onFail(param, new RuntimeException("canDownload failed!"));
                    }
                    return;
                }

                // Without confirmation the caller's listener goes straight to the cache call; with
                // it, OfflineDownloadClickListener wraps the listener and adds a progress dialog.
                if (!askBeforeSave) {
                    putCacheWithNotice(fragment.getActivity(), accessible, listener, null,
                                tracks, null, saveToCache, showNotification);
                } else {
	                String message = ResourceHelper.getString(R.string.alert_message_want_to_save_offline);
                    AlertDialogHelper.showOfflineModeDownloadAlert(fragment.getActivity(), null, message,
                            new OfflineDownloadClickListener(fragment, accessible, listener, tracks, null, null, saveToCache, showNotification));
                }
            }

            @Override
            public void onFail(final DataParam param, @NonNull final Exception exception) {
                super.onFail(param, exception);
                if(null != listener){
                    listener.onFail(param, exception);
                }
                SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), ExceptionHelper.getMessage(exception));
            }

            @Override
            public void onFinally(final DataParam param) {
                super.onFinally(param);
                if (null != listener) {
                    listener.onFinally(param);
                }

                // Re-enables the view after every count request, whether it succeeded or failed.
                view.setEnabled(true);
            }
        };

        // Starts the asynchronous flow; all the logic above runs in the count callback.
        CacheHelper.getTrackCount(fragment, simpleOnResultListener);
    }

    /**
     * Follows the same flow as downloadTrack with the album limit, but without a ticket check, and
     * passes the album so the tracks are cached under it.
     */
    public static void downloadAlbum(final Fragment fragment, final boolean dismiss, final View view, final Album album,
									 final List<Track> tracks, final ListMetadataAccessible accessible, final OnResultListener<List<Track>> listener,
                                     final boolean saveToCache, final boolean showNotification, final boolean askBeforeSave) {
        view.setEnabled(false);

        // Copies the caller's list so later changes to it do not alter what gets saved; a null
        // tracks argument throws here from addAll.
        final List<Track> trackList = new ArrayList<>(1);
        trackList.addAll(tracks);

        final SimpleOnResultListener simpleOnResultListener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam param, @Nullable final Object object) {
                handleAlbumCount(param, (List<SimpleValue>) object);
            }

            public void handleAlbumCount(final DataParam param, @Nullable final List<SimpleValue> list) {
                super.onResult(param, list);

                dismissFragment(fragment, dismiss);

                // The ALBUM type applies the limit of 100 to the cached album count.
                if (!canDownload(fragment, DownloadType.ALBUM, param, list, this)) {
                    if (listener != null) {
                        listener.onFail(param, new RuntimeException("canDownload failed!"));
                    }
                    return;
                }

                // Passing the album routes putCache to the album branch, whatever the tracks are.
                if (!askBeforeSave) {
                    putCacheWithNotice(fragment.getActivity(), accessible, listener, album,
                                trackList, null, saveToCache, showNotification);
                } else {
	                String message = ResourceHelper.getString(R.string.alert_message_want_to_save_offline_album);
                    AlertDialogHelper.showOfflineModeDownloadAlert(fragment.getActivity(), null, message,
                        new OfflineDownloadClickListener(fragment, accessible, listener, trackList, album, null, saveToCache, showNotification));
                }
            }

            @Override
            public void onFail(final DataParam param, @NonNull final Exception exception) {
                super.onFail(param, exception);
                if (null != listener) {
                    listener.onFail(param, exception);
                }
                SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), ExceptionHelper.getMessage(exception));
            }

            @Override
            public void onFinally(final DataParam param) {
                super.onFinally(param);
                if (null != listener) {
                    listener.onFinally(param);
                }

                view.setEnabled(true);
            }
        };

        // The count request decides whether anything is saved; the view stays disabled until its
        // onFinally.
        CacheHelper.getAlbumCount(fragment, simpleOnResultListener);
    }

    /**
     * Follows the same flow as downloadAlbum, checking the cached playlist count and passing the
     * playlist so putCache takes the playlist branch.
     */
    public static void downloadPlaylist(final Fragment fragment, final boolean dismiss, final View view, final Playlist playlist,
			final List<Track> tracks, final ListMetadataAccessible accessible, final OnResultListener<List<Track>> listener,
		final boolean saveToCache, final boolean showNotification, final boolean askBeforeSave) {

        view.setEnabled(false);

        final List<Track> trackList = new ArrayList<>(1);
        trackList.addAll(tracks);

        final SimpleOnResultListener simpleOnResultListener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam param, @Nullable final Object object) {
                handlePlaylistCount(param, (List<SimpleValue>) object);
            }

            public void handlePlaylistCount(final DataParam param, @Nullable final List<SimpleValue> list) {
                super.onResult(param, list);

                dismissFragment(fragment, dismiss);

                // Passes DownloadType.ALBUM, whose limit of 100 is the same number getMaxCount
                // returns for PLAYLIST.
                if (!canDownload(fragment, DownloadType.ALBUM, param, list, this)) {
                    if (listener != null) {
                        listener.onFail(param, new RuntimeException("canDownload failed!"));
                    }
                    return;
                }

                // The album argument is null here, so putCache reaches its playlist branch.
                if (!askBeforeSave) {
                    putCacheWithNotice(fragment.getActivity(), accessible, listener, null,
                                trackList, playlist, saveToCache, showNotification);
                } else {
	                String message = ResourceHelper.getString(R.string.alert_message_want_to_save_offline_playlist);
                    AlertDialogHelper.showOfflineModeDownloadAlert(fragment.getActivity(), null, message,
                        new OfflineDownloadClickListener(fragment, accessible, listener, trackList, null, playlist, saveToCache, showNotification));
                }

            }

            @Override
            public void onFail(final DataParam param, @NonNull final Exception exception) {
                super.onFail(param, exception);
                if (null != listener) {
                    listener.onFail(param, exception);
                }
                SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), ExceptionHelper.getMessage(exception));
            }

            @Override
            public void onFinally(final DataParam param) {
                super.onFinally(param);
                if (null != listener) {
                    listener.onFinally(param);
                }

                view.setEnabled(true);
            }
        };

        CacheHelper.getPlaylistCount(fragment, simpleOnResultListener);
    }

    /* package */
    static void putCacheWithNotice(final FragmentActivity activity, final ListMetadataAccessible accessible, OnResultListener<List<Track>> listener,
            final Album album, final List<Track> tracks, final Playlist playlist, final boolean saveToCache, final boolean showNotification) {
        // A null list ends the call silently: no notice, no cache request, and the listener gets
        // no callback at all.
        if (null == tracks) {
            return;
        }
        // The offline-on notice is shown before the cache request is issued.
        if (showNotification) {
            AlertDialogHelper.showNotificationDialog(activity, NotificationDialogFragment.Type.OFFLINE_ON, true);
        }
        
        putCache(activity, accessible, listener, album, tracks, playlist, saveToCache);
    }

    /* package */
    static void putCache(final FragmentActivity activity, final ListMetadataAccessible accessible, OnResultListener<List<Track>> listener,
                         final Album album, final List<Track> tracks, final Playlist playlist, final boolean saveToCache) {
        // An album takes precedence over a playlist; with neither, the tracks are cached loose and
        // the accessible is used only for logging.
        if (null != album) {
            OfflineHelper.logOfflineCache(album);
            CacheHelper.putCache(album, tracks, saveToCache, null, listener);
        } else {
            if (null != playlist) {
                OfflineHelper.logOfflineCache(playlist);
                // A weekly mix playlist is saved as its dated copy, so the cached entry belongs
                // to that week's list.
                final Playlist target = Playlist.Type.WEEKLY_MIX == playlist.getType() ? playlist.getPersonalizedPlaylist() : playlist;
                CacheHelper.putCache(target, tracks, saveToCache, null, listener);
            } else {
                // Logging happens before each cache call on every branch.
                OfflineHelper.logOfflineCache(tracks, accessible);
                CacheHelper.putCache(tracks, saveToCache, null, listener);
            }
        }

        // Runs after whichever cache call was made, on all three branches.
        OfflineDownloadManager.getInstance().reload();
    }

    /**
     * Deletes one track from the offline cache. The offline-off notice is shown right away, before
     * the delete result is known. Unlike the download methods, no caller listener is involved, and
     * failures reach only the base onFail, with no snackbar.
     */
    public static void removeOffline(final Fragment fragment, final boolean dismiss, final View view, final Track track) {
        view.setEnabled(false);
        AlertDialogHelper.showNotificationDialog(fragment.getActivity(), NotificationDialogFragment.Type.OFFLINE_OFF, true);

        final List<Track> list = new ArrayList<>();
        // deleteTrackList takes a list, so the single track is wrapped in one.
        list.add(track);

        final SimpleOnResultListener simpleOnResultListener = new SimpleOnResultListener() {

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(final DataParam param, @Nullable final Object object) {
                handleRemoved(param, (List<Track>) object);
            }

            public void handleRemoved(final DataParam param, @Nullable final List<Track> object) {
                super.onResult(param, object);
                // The fragment is dismissed only after a successful delete, not on failure.
                dismissFragment(fragment, dismiss);
            }

            @Override
            public void onFail(final DataParam param, @NonNull final Exception exception) {
                super.onFail(param, exception);
            }

            @Override
            public void onFinally(final DataParam param) {
                super.onFinally(param);

                // Re-enables the view whether the delete succeeded or failed.
                view.setEnabled(true);
            }
        };

        CacheHelper.deleteTrackList(list, fragment, simpleOnResultListener);
    }

    /**
     * Asks CacheHelper to start downloading, passing null for both arguments.
     */
    public static void startDownload() {
        CacheHelper.requestDownload(null, null);
    }
}
