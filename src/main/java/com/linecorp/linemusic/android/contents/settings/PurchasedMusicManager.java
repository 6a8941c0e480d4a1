/*
 * Static helpers for purchased music: fetching purchased tracks, albums and registered devices,
 * registering and removing devices, opening the purchase dialogs, and updating the download status
 * of Track objects. Each fetch or device method builds its request with newPurchaseParamBuilder,
 * wraps the caller's listener in an anonymous SimpleOnResultListener, and passes both to
 * DataProvider.query. Each wrapper turns a null response, or a response with a null result, into
 * onFail with a NullPointerException, so the caller never gets onResult with unusable data. The
 * wrappers also forward onFail and onFinally to the caller's listener whenever that listener is
 * not null. purchaseItem decides whether an album choice dialog comes before
 * PurchaseMusicConfirmDialogFragment, and the last three methods set DOWNLOADED or NONE on tracks
 * from cache lookups, list membership or an id match.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.dialog.PurchaseMusicConfirmDialogFragment;
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.Device;
import com.linecorp.linemusic.android.model.DeviceListResponse;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;

import java.util.ArrayList;
import java.util.List;

public class PurchasedMusicManager {

    /**
     * A reusable listener whose only behaviour is in onFail, which passes the exception to
     * showError; every other callback is empty, so results are ignored and the type parameter T
     * only shapes the callback signatures.
     */
    public static class PurchasedHistoryListener<T extends BaseModel> implements DataProvider.OnResultListener<T> {
        /**
         * Host used by showError for the PURCHASE_DL_REMOVED confirm dialog; it is set once in the
         * constructor and never checked for null here.
         */
        private FragmentActivity activity;

        public PurchasedHistoryListener(final FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTry(final DataParam dataParam) {
        }

        @Override
        public void atTry(final DataParam dataParam) {
        }

        @Override
        public void onResult(final DataParam dataParam, @Nullable final T model) {
        }

        @Override
        public void atResult(final DataParam dataParam, @Nullable final T model) {
        }

        @Override
        public void onFail(DataParam dataParam, @NonNull final Exception e) {
            showError(e);
        }

        private void showError(final Exception e) {
            // Guards against a null exception even though onFail is annotated NonNull, so a direct
            // call with null does nothing.
            if (e == null) {
                return;
            }

            ErrorType type = ExceptionHelper.getErrorType(e);

            // Only two error types produce UI here: PURCHASE_DL_REMOVED opens an untitled confirm
            // dialog showing the exception message, and NETWORK_ERROR shows a toast; every other
            // type is ignored by this listener.
            switch (type) {
                case PURCHASE_DL_REMOVED:
                    // newPurchaseParamBuilder adds this type to the skip list with
                    // addSkipShowApiError, so when this listener is used this dialog is how that
                    // error reaches the user.
                    AlertDialogHelper.showConfirmDialog(activity, null, ExceptionHelper.getMessage(e), true);
                    break;
                case NETWORK_ERROR:
                    // Goes through the outer class's showErrorToast, so the toast is posted by
                    // MainThreadExecutor instead of being shown directly from this callback.
                    showErrorToast(e);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void atFail(final DataParam dataParam, @NonNull final Exception e) {
        }

        @Override
        public void onFinally(final DataParam dataParam) {
        }

        @Override
        public void atFinally(final DataParam dataParam) {
        }
    }

    /**
     * Common starting point for every request in this class: it adds PURCHASE_DL_REMOVED to the
     * builder's skip list and returns the builder, so callers can still chain more skip types, a
     * path or content before create(), as the device methods do.
     */
    private static ApiParam.Builder newPurchaseParamBuilder(ApiRaw apiType) {
        ApiParam.Builder builder = new ApiParam.Builder(apiType);
        builder.addSkipShowApiError(ErrorType.PURCHASE_DL_REMOVED);

        return builder;
    }

    public static void getPurchasedTracksByCursor(int startRank, final DataProvider.OnResultListener<TrackMoreListResponse> onResultListener) {
        // startRank goes out as the request's query string, for example 20 becomes "20"; the other
        // fetch methods set no query.
        ApiParam apiParam = newPurchaseParamBuilder(ApiRaw.GET_PURCHASED_TRACKS).setQuery(String.valueOf(startRank)).create();

        // The same wrapper shape appears in every request method below: the typed handler calls
        // super.onResult first, checks the response and then forwards; onFail and onFinally call
        // super before forwarding.
        SimpleOnResultListener listener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam dataParam, @Nullable final Object param) {
                handleAlbumTracksResult(dataParam, (TrackMoreListResponse)param);
            }

            public void handleAlbumTracksResult(final DataParam dataParam, @Nullable final TrackMoreListResponse response) {
                // super.onResult runs before validation, so the base listener's result handling
                // happens even for a response that is then turned into a failure.
                super.onResult(dataParam, response);

                if (response == null || response.result == null) {
                    // This calls the override below, so the caller's onFail gets the
                    // NullPointerException and the caller's onResult is skipped.
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }

                if (onResultListener != null) {
                    onResultListener.onResult(dataParam, response);
                }
            }

            @Override
            public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                super.onFail(dataParam, e);

                if (onResultListener != null) {
                    onResultListener.onFail(dataParam, e);
                }
            }

            @Override
            public void onFinally(final DataParam dataParam) {
                super.onFinally(dataParam);

                if (onResultListener != null) {
                    onResultListener.onFinally(dataParam);
                }
            }
        };

        // Passes no ProgressParam, so unlike getRegisteredDevicesForThePurchased this request sets
        // up no progress UI.
        DataProvider.query(new ApiAccess(), apiParam, listener, null, null);
    }

    /**
     * Same wrapper and validation as getPurchasedTracksByCursor, but the request carries no query
     * or path.
     */
    public static void getPurchasedAllTracks(final DataProvider.OnResultListener<TrackMoreListResponse> onResultListener) {
        ApiParam apiParam = newPurchaseParamBuilder(ApiRaw.GET_PURCHASED_ALL_TRACKS).create();

        SimpleOnResultListener listener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam dataParam, @Nullable final Object param) {
                handleAlbumTracksResult(dataParam, (TrackMoreListResponse)param);
            }

            public void handleAlbumTracksResult(final DataParam dataParam, @Nullable final TrackMoreListResponse response) {
                super.onResult(dataParam, response);

                if (response == null || response.result == null) {
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }

                if (onResultListener != null) {
                    onResultListener.onResult(dataParam, response);
                }
            }

            @Override
            public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                super.onFail(dataParam, e);

                if (onResultListener != null) {
                    onResultListener.onFail(dataParam, e);
                }
            }

            @Override
            public void onFinally(final DataParam dataParam) {
                super.onFinally(dataParam);

                if (onResultListener != null) {
                    onResultListener.onFinally(dataParam);
                }
            }
        };

        DataProvider.query(new ApiAccess(), apiParam, listener, null, null);
    }

    /**
     * Same as getPurchasedAllTracks except for the API type; a response with a null result reaches
     * the caller as onFail.
     */
    public static void getPurchasedAllTracksInAlbums(final DataProvider.OnResultListener<TrackMoreListResponse> onResultListener) {
        ApiParam apiParam = newPurchaseParamBuilder(ApiRaw.GET_PURCHASED_ALL_TRACKS_IN_ALBUMS).create();

        SimpleOnResultListener listener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam dataParam, @Nullable final Object param) {
                handleAlbumTracksResult(dataParam, (TrackMoreListResponse)param);
            }

            public void handleAlbumTracksResult(final DataParam dataParam, @Nullable final TrackMoreListResponse response) {
                super.onResult(dataParam, response);

                if (response == null || response.result == null) {
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }

                if (onResultListener != null) {
                    onResultListener.onResult(dataParam, response);
                }
            }

            @Override
            public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                super.onFail(dataParam, e);

                if (onResultListener != null) {
                    onResultListener.onFail(dataParam, e);
                }
            }

            @Override
            public void onFinally(final DataParam dataParam) {
                super.onFinally(dataParam);

                if (onResultListener != null) {
                    onResultListener.onFinally(dataParam);
                }
            }
        };

        DataProvider.query(new ApiAccess(), apiParam, listener, null, null);
    }

    /**
     * Posts ToastHelper.show(e) through MainThreadExecutor's handler instead of showing it inline;
     * the null second argument is passed through as is.
     */
    private static void showErrorToast(final Exception e) {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

            @Override
            public void run() {
                ToastHelper.show(e);
            }
        }, null);
    }

    /**
     * The trackId argument is set as the request path without a null or empty check, unlike the
     * device id in unregisteredDevicesForThePurchased.
     */
    public static void getPurchasedTracksInAlbum(final String trackId, final DataProvider.OnResultListener<TrackMoreListResponse> onResultListener) {
        ApiParam apiParam = newPurchaseParamBuilder(ApiRaw.GET_PURCHASED_TRACKS_IN_ALBUM).setPath(trackId).create();

        SimpleOnResultListener listener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam dataParam, @Nullable final Object param) {
                handleAlbumTracksResult(dataParam, (TrackMoreListResponse)param);
            }

            public void handleAlbumTracksResult(final DataParam dataParam, @Nullable final TrackMoreListResponse response) {
                super.onResult(dataParam, response);

                if (response == null || response.result == null) {
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }

                if (onResultListener != null) {
                    onResultListener.onResult(dataParam, response);
                }
            }

            @Override
            public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                super.onFail(dataParam, e);

                if (onResultListener != null) {
                    onResultListener.onFail(dataParam, e);
                }
            }

            @Override
            public void onFinally(final DataParam dataParam) {
                super.onFinally(dataParam);

                if (onResultListener != null) {
                    onResultListener.onFinally(dataParam);
                }
            }
        };

        DataProvider.query(new ApiAccess(), apiParam, listener, null, null);
    }

    /**
     * Same flow as the track fetches, but the response is cast to AlbumListResponse; a result of a
     * different class would throw ClassCastException in onResult.
     */
    public static void getPurchasedAlbums(final DataProvider.OnResultListener<AlbumListResponse> onResultListener) {
        ApiParam apiParam = newPurchaseParamBuilder(ApiRaw.GET_PURCHASED_ALBUMS).create();

        SimpleOnResultListener listener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam dataParam, @Nullable final Object param) {
                handleAlbumsResult(dataParam, (AlbumListResponse)param);
            }

            public void handleAlbumsResult(final DataParam dataParam, @Nullable final AlbumListResponse response) {
                super.onResult(dataParam, response);

                if (response == null || response.result == null) {
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }

                if (onResultListener != null) {
                    onResultListener.onResult(dataParam, response);
                }
            }

            @Override
            public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                super.onFail(dataParam, e);

                if (onResultListener != null) {
                    onResultListener.onFail(dataParam, e);
                }
            }

            @Override
            public void onFinally(final DataParam dataParam) {
                super.onFinally(dataParam);

                if (onResultListener != null) {
                    onResultListener.onFinally(dataParam);
                }
            }
        };

        DataProvider.query(new ApiAccess(), apiParam, listener, null, null);
    }

    /**
     * The fragment is used only to build the ProgressParam, which makes this the only fetch here
     * that passes progress settings to DataProvider.query.
     */
    public static void getRegisteredDevicesForThePurchased(final Fragment fragment, final DataProvider.OnResultListener<DeviceListResponse> onResultListener) {
        ApiParam apiParam = newPurchaseParamBuilder(ApiRaw.GET_DEVICES_FOR_PURCHASED_MUSIC).create();

        SimpleOnResultListener listener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam dataParam, @Nullable final Object param) {
                handleDevicesResult(dataParam, (DeviceListResponse)param);
            }

            public void handleDevicesResult(final DataParam dataParam, @Nullable final DeviceListResponse response) {
                super.onResult(dataParam, response);

                if (response == null || response.result == null) {
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }

                if (onResultListener != null) {
                    onResultListener.onResult(dataParam, response);
                }
            }

            @Override
            public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                super.onFail(dataParam, e);

                if (onResultListener != null) {
                    onResultListener.onFail(dataParam, e);
                }
            }

            @Override
            public void onFinally(final DataParam dataParam) {
                super.onFinally(dataParam);

                if (onResultListener != null) {
                    onResultListener.onFinally(dataParam);
                }
            }
        };

        // ProgressParam gets the fragment, a null second argument, false and the transparent
        // progress theme.
        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(fragment, null, false, R.style.MusicProgressTransparentTheme);
        DataProvider.query(new ApiAccess(), apiParam, listener, progressParam, null);
    }

    /**
     * Adds DEVICE_UNABLE_TO_REGISTER to the skip list and sends the device as the request content;
     * the activity hosts the max-device alert shown in onFail.
     */
    public static void registerDevicesForThePurchased(final FragmentActivity activity, final Device device, final DataProvider.OnResultListener<BooleanResponse> onResultListener) {
        ApiParam apiParam = newPurchaseParamBuilder(ApiRaw.ADD_DEVICE_FOR_PURCHASED_MUSIC)
                .addSkipShowApiError(ErrorType.DEVICE_UNABLE_TO_REGISTER)
                .setContent(device)
                .create();

        SimpleOnResultListener listener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam dataParam, @Nullable final Object param) {
                handleRegisterResult(dataParam, (BooleanResponse)param);
            }

            public void handleRegisterResult(final DataParam dataParam, @Nullable final BooleanResponse response) {
                super.onResult(dataParam, response);

                if (response == null || response.result == null) {
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }

                // The success toast is shown before the caller's onResult, and only after the
                // response has passed the null checks.
                ToastHelper.show(ResourceHelper.getString(R.string.toast_device_register_complete));
                if (onResultListener != null) {
                    onResultListener.onResult(dataParam, response);
                }
            }

            @Override
            public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                super.onFail(dataParam, e);

                // Every failure gets UI here before being forwarded: DEVICE_UNABLE_TO_REGISTER
                // shows the max-device alert, DEVICE_REDUNDANT_REQUEST shows the temporary-error
                // toast, and anything else shows the network-error toast, including the
                // NullPointerException raised for an invalid result.
                switch (ExceptionHelper.getErrorType(e)) {
                    case DEVICE_UNABLE_TO_REGISTER:
                        AlertDialogHelper.showConfirmDialog(activity,
                                                            ResourceHelper.getString(R.string.alert_title_max_device),
                                                            ResourceHelper.getString(R.string.alert_message_max_device), true);
                        break;
                    case DEVICE_REDUNDANT_REQUEST:
                        ToastHelper.show(R.string.toast_error_temporary);
                        break;
                    default:
                        ToastHelper.show(R.string.toast_network_error);
                        break;
                }

                if (onResultListener != null) {
                    onResultListener.onFail(dataParam, e);
                }
            }

            @Override
            public void onFinally(final DataParam dataParam) {
                super.onFinally(dataParam);

                if (onResultListener != null) {
                    onResultListener.onFinally(dataParam);
                }
            }
        };

        DataProvider.query(new ApiAccess(), apiParam, listener, null, null);
    }

    /**
     * Rejects a null device or an empty deviceId before building any request: the caller's onFail
     * gets a null DataParam and an IllegalArgumentException, and no onFinally follows, so a
     * caller's onFail must accept a null DataParam.
     */
    public static void unregisteredDevicesForThePurchased(final FragmentActivity activity, final Device device, final DataProvider.OnResultListener<BooleanResponse> onResultListener) {
        if (device == null || TextUtils.isEmpty(device.deviceId)) {
            if (onResultListener != null) {
                onResultListener.onFail(null, new IllegalArgumentException("Device is invalid"));
            }
            return;
        }

        // The device id becomes the request path, and DEVICE_UNABLE_TO_UNREGISTER is added to the
        // skip list so that the alert in onFail handles it.
        final ApiParam apiParam = newPurchaseParamBuilder(ApiRaw.REMOVE_DEVICE_FOR_PURCHASED_MUSIC).addSkipShowApiError(ErrorType.DEVICE_UNABLE_TO_UNREGISTER).setPath(device.deviceId).create();

        SimpleOnResultListener listener = new SimpleOnResultListener() {

            @Override
            public void onResult(final DataParam dataParam, @Nullable final Object param) {
                handleRegisterResult(dataParam, (BooleanResponse)param);
            }

            public void handleRegisterResult(final DataParam dataParam, @Nullable final BooleanResponse response) {
                super.onResult(dataParam, response);

                if (response == null || response.result == null) {
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }

                // Shows the delete-complete toast before the caller's onResult, in the same order
                // as registration.
                ToastHelper.show(ResourceHelper.getString(R.string.toast_device_delete_complete));
                if (onResultListener != null) {
                    onResultListener.onResult(dataParam, response);
                }
            }

            @Override
            public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                super.onFail(dataParam, e);

                // Uses the same mapping as registration but with the delete alert strings, and
                // passes false as the last argument of showConfirmDialog where registration passes
                // true.
                switch (ExceptionHelper.getErrorType(e)) {
                    case DEVICE_REDUNDANT_REQUEST:
                        ToastHelper.show(R.string.toast_error_temporary);
                        break;
                    case DEVICE_UNABLE_TO_UNREGISTER:
                        AlertDialogHelper.showConfirmDialog(activity, ResourceHelper.getString(R.string.alert_title_max_delete), ResourceHelper.getString(R.string.alert_message_max_delete), false);
                        break;
                    default:
                        ToastHelper.show(R.string.toast_network_error);
                        break;
                }

                if (onResultListener != null) {
                    onResultListener.onFail(dataParam, e);
                }
            }

            @Override
            public void onFinally(final DataParam dataParam) {
                super.onFinally(dataParam);

                if (onResultListener != null) {
                    onResultListener.onFinally(dataParam);
                }
            }
        };

        DataProvider.query(new ApiAccess(), apiParam, listener, null, null);
    }

    /**
     * Returns silently when the activity or the item is null, so neither listener is called in
     * that case.
     */
    public static void purchaseItem(final FragmentActivity activity, PurchasableItem itemToPurchase, boolean intendedPurchase, final CoinManager.CoinPurchaseListener coinPurchaseListener,
                                    final PurchaseMusicConfirmDialogFragment.DownloadConfirmListener downloadConfirmListener) {
        if (activity == null || itemToPurchase == null) {
            return;
        }

        // The type is read before the swap below, so for a replaced track it stays TRACK and the
        // album branch is skipped even if the container item is an album.
        EntityType type = itemToPurchase.getPurchasableEntityType();
        // A purchase-only track that cannot be bought directly is replaced by its container item,
        // and intendedPurchase is forced to false for that container.
        if (type == EntityType.TRACK && itemToPurchase.isPurchaseOnly() && !itemToPurchase.canPurchaseDirectly()) {
            itemToPurchase = itemToPurchase.getContainerItem();
            intendedPurchase = false;
        }

        // Final copy so that the anonymous dialog listener can capture the item that may have been
        // swapped.
        final PurchasableItem item = itemToPurchase;
        // PURCHASING ALBUM CONFIRMATION DIALOG
        if (type == EntityType.ALBUM && !((Album)item).isCanPurchaseAllTracks()) {
            // USE 'CHOICE DIALOG' ONLY FOR ALBUM PURCHASING
            final boolean purchase = intendedPurchase;
            // Only albums for which isCanPurchaseAllTracks is false get this extra choice dialog;
            // the positive button opens the purchase dialog and the negative button does nothing
            // more, and the cast to Album assumes ALBUM items are Album instances.
            AlertDialogHelper.showChoiceDialog(activity, new AlertDialogHelper.OnDialogButtonClickListener() {

                @Override
                public boolean onClickPositive(@NonNull final DialogInterface dialog) {
                    showPurchaseMusicDialog(activity, item, purchase, coinPurchaseListener, downloadConfirmListener);
                    return false;
                }

                @Override
                public boolean onClickNegative(@NonNull final DialogInterface dialog) {
                    return false;
                }
            }, R.string.purchase, R.string.cancel, null, ResourceHelper.getString(R.string.alert_purchase_album));
        } else {
            // Tracks, and albums that allow buying all tracks, go straight to the purchase dialog
            // with the possibly reset intendedPurchase.
            showPurchaseMusicDialog(activity, item, intendedPurchase, coinPurchaseListener, downloadConfirmListener);
        }
    }

    /**
     * Builds PurchaseMusicConfirmDialogFragment from the item, the flag and both listeners, then
     * shows it on the activity; it does no null checks of its own.
     */
    public static void showPurchaseMusicDialog(final FragmentActivity activity, final PurchasableItem itemToPurchase, final boolean intendedPurchase, final CoinManager.CoinPurchaseListener coinPurchaseListener,
                                               final PurchaseMusicConfirmDialogFragment.DownloadConfirmListener downloadConfirmListener) {
        PurchaseMusicConfirmDialogFragment dialog = new PurchaseMusicConfirmDialogFragment.Builder()
                .setItemToPurchase(itemToPurchase)
                .setIntendedPurchase(intendedPurchase)
                .setCoinPurchaseListener(coinPurchaseListener)
                .setDownloadConfirmListener(downloadConfirmListener)
                .create();
        dialog.show(activity);
    }

    /**
     * Starts one cache lookup per track and runs onComplate once the number of collected lookup
     * results equals the list size; when the response, its result or its item list is null or
     * empty, it returns without running onComplate.
     */
    public static void syncDownloadStatus(final Fragment fragment, final TrackMoreListResponse response, final Runnable onComplate) {
        if (response == null || response.result == null || response.result.itemList == null || response.result.itemList.isEmpty()) {
            return;
        }
        // count is the size of the whole list, null entries included, while only non-null entries
        // start a lookup and add to tracks.
        final int count = response.result.itemList.size();

        final List<Track> tracks = new ArrayList<>();
        for (Track item : response.result.itemList) {
            if (item == null) {
                continue;
            }

            // Every track is reset to NONE before its lookup, so only lookups that confirm a
            // purchased cached copy mark it DOWNLOADED.
            item.setDownloadStatus(CacheServiceUIManager.DownloadStatus.NONE);
            final Track track = item;
            // Each lookup's callbacks add exactly one entry to tracks, from either onResult or
            // onFail, which is what the size check in onFinally counts on.
            CacheHelper.getTrack(0, item.id, fragment, new SimpleOnResultListener() {

                @Override
                public void onResult(final DataParam dataParam, @Nullable final Object model) {
                    handleTrackStatusResult(dataParam, (MoreList<Track>)model);
                }

                public void handleTrackStatusResult(final DataParam dataParam, @Nullable final MoreList<Track> result) {
                    super.onResult(dataParam, result);

                    Track item;
                    // DOWNLOADED is set on the response's own track only when the lookup returns
                    // exactly one item with the same id and that item isPurchased; otherwise a
                    // bare Track with only the id is collected and the status stays NONE.
                    if (result != null && result.size() == 1 && track.id != null && track.id.equals(result.getItemList().get(0).id) && result.getItemList().get(0).isPurchased()) {
                        track.setDownloadStatus(CacheServiceUIManager.DownloadStatus.DOWNLOADED);
                        item = result.getItemList().get(0);
                    } else {
                        item = new Track();
                        item.id = track.id;
                    }

                    // tracks only counts finished lookups; it holds the cached copy or the
                    // placeholder, and the status change is made on the track objects in the
                    // response.
                    tracks.add(item);
                }

                @Override
                public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                    super.onFail(dataParam, e);
                    // A failed lookup still adds a placeholder, so a failure does not stop the
                    // count from reaching the list size.
                    Track item = new Track();
                    item.id = track.id;
                    tracks.add(item);
                }

                @Override
                public void onFinally(final DataParam dataParam) {
                    super.onFinally(dataParam);
                    // For example, with three tracks the callback that brings tracks to size 3
                    // runs onComplate in its onFinally; earlier callbacks see 1 or 2 and do
                    // nothing.
                    if (tracks.size() == count && onComplate != null) {
                        onComplate.run();
                    }
                }
            });
        }
    }

    /**
     * Marks each track that is also in downloadList as DOWNLOADED; matching uses indexOf, so it
     * depends on Track.equals, and tracks not found keep whatever status they had.
     */
    public static void markPurchasedTracksAsDownloaded(List<Track> trackList, List<Track> downloadList) {
        if (trackList == null || downloadList == null) {
            return;
        }

        for (Track track : trackList) {
            if (track == null) {
                continue;
            }

            // indexOf scans downloadList once for every track, so the cost grows with the product
            // of the two list sizes.
            if (downloadList.indexOf(track) >= 0) {
                track.setDownloadStatus(CacheServiceUIManager.DownloadStatus.DOWNLOADED);
            }
        }
    }

    /**
     * Resets the download status of every track in the list whose id matches the purchased track id.
     *
     * @param trackList
     * @param trackIdPurchased - id of the purchased track
     * @return true if at least one track matched
     */
    public static boolean markTracksAsDownloadable(List<Track> trackList, String trackIdPurchased) {
        if (trackList == null) {
            return false;
        }

        boolean contains = false;

        for (Track track : trackList) {
            // A null trackIdPurchased never matches, because equals(null) is false, and every
            // matching track is reset rather than only the first one.
            if (track == null
                    || track.id == null
                    || !track.id.equals(trackIdPurchased)) {
                continue;
            }

            track.setDownloadStatus(CacheServiceUIManager.DownloadStatus.NONE);
            contains = true;
        }
        return contains;
    }
}
