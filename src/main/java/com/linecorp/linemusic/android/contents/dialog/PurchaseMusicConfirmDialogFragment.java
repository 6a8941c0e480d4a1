/*
 * Shows a confirmation dialog for buying a single track or an album with coins, then carries a
 * successful purchase through to saving the music offline. The Builder packs the item, a flag and
 * two optional listeners into a serializable parameter kept in the fragment arguments.
 * generateView reads that parameter back, derives the purchase type that picks the title and the
 * analysis event names, and asynchronously fetches the coin balance to display. Tapping purchase
 * checks the known balance and connectivity, asks CoinManager to charge the item, then chains
 * follow-up dialogs before downloading the purchased tracks and reporting to the listeners.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.coin.CoinShopFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.settings.PurchasedMusicManager;
import com.linecorp.linemusic.android.event.EventHub;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.MissionStampHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.coin.CoinBalanceResponse;
import com.linecorp.linemusic.android.model.coin.CoinUse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 *  음원 구입 컨펌 팝업
 *
 */
public class PurchaseMusicConfirmDialogFragment extends AbstractDialogFragment {


    /**
     * Steps of the purchase flow that getEventName maps to analysis event names; steps it has no
     * case for get an empty name.
     */
    enum PopupStep {
        Confirm,
        Completed,
        TicketPopupAutoSaveOff,
        TicketPopupAutoSaveOn,
        MissionStamp
    }

    /**
     * Set by applyParameter from the item's entity type and the intendedPurchase flag; it chooses
     * the dialog title, the Confirm and Completed event names, and whether downloadPurchasedItems
     * downloads one track or a whole album.
     */
    enum PurchaseType {
        TrackItemPurchase,
        AlbumItemPurchase,
        TrackItemPurchaseFromDownload,
        AlbumItemPurchaseFromDownload,
    }

    /**
     * Optional callbacks for the caller: onDownloadConfirmed runs as soon as the post-purchase
     * flow reaches the download step, while onDownloadStarted runs later, once the offline helper
     * reports a result for the download request.
     */
    public interface DownloadConfirmListener {
        void onDownloadStarted();
        void onDownloadConfirmed();
    }

    /**
     * Everything the dialog needs, stored in the arguments and the saved state under one key. The
     * listener fields are transient, so they are not written when the object is serialized and a
     * restored parameter may come back without them; every use of a listener checks for null
     * first.
     */
    static final class PurchaseParameter implements Serializable {
        PurchasableItem item;
        /**
         * True selects the plain purchase types; false selects the FromDownload types, which use
         * different dialog titles.
         */
        boolean intendedPurchase = false;
        transient CoinManager.CoinPurchaseListener purchaseListener;
        transient DownloadConfirmListener downloadListener;

        private PurchaseParameter() {}
    }

    /**
     * Collects the item and optional listeners; only create turns them into fragment arguments, so
     * setters called after create have no effect on that dialog.
     */
    public static final class Builder extends AbstractDialogFragment.Builder<PurchaseMusicConfirmDialogFragment> {

        private PurchasableItem itemToPurchase;

        // Optional
        private CoinManager.CoinPurchaseListener coinPurchaseListener;
        private DownloadConfirmListener downloadConfirmListener;
        private boolean intendedPurchase = false;

        /**
         * Defaults every dialog to cancelable and to the untitled music dialog style.
         */
        public Builder() {
            setCancelable(true, true);
            setStyle(STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        public Builder setItemToPurchase(PurchasableItem item) {
            this.itemToPurchase = item;
            return Builder.this;
        }

        public Builder setCoinPurchaseListener(CoinManager.CoinPurchaseListener listener) {
            this.coinPurchaseListener = listener;
            return Builder.this;
        }

        public Builder setDownloadConfirmListener(DownloadConfirmListener listener) {
            this.downloadConfirmListener = listener;
            return Builder.this;
        }

        public Builder setIntendedPurchase(boolean intended) {
            this.intendedPurchase = intended;
            return Builder.this;
        }

        /**
         * Wraps the builder's values in a new PurchaseParameter and stores it under
         * "param.parameter", the same key that loadArguments, onSaveInstanceState and
         * onViewStateRestored use.
         */
        @NonNull
        @Override
        public PurchaseMusicConfirmDialogFragment create() {
            PurchaseMusicConfirmDialogFragment dialog = super.create();

            Bundle args = new Bundle();

            PurchaseParameter param = new PurchaseParameter();
            param.item = this.itemToPurchase;
            param.intendedPurchase = this.intendedPurchase;
            param.purchaseListener = this.coinPurchaseListener;
            param.downloadListener = this.downloadConfirmListener;

            args.putSerializable("param.parameter", param);
            dialog.setArguments(args);

            return dialog;
        }

        @NonNull
        @Override
        protected PurchaseMusicConfirmDialogFragment instantiate() {
            return new PurchaseMusicConfirmDialogFragment();
        }

    }

    /**
     * Kept as fields because the asynchronous balance callback updates balanceText and getImageUrl
     * measures thumbnailView after generateView has returned.
     */
    private TextView balanceText;
    private ImageView thumbnailView;

    private PurchaseType purchaseType;
    private PurchaseParameter parameter;

    private PurchasableItem purchaseItem;

    private DownloadConfirmListener downloadConfirmListener;
    private CoinManager.CoinPurchaseListener purchaseListener;

    /**
     * -2 means no balance has been received yet; it only changes when a balance response with a
     * result arrives, and handlePurchaseClick skips the coin check while it is still -2.
     */
    private int coinBalance = -2;

    private boolean intendedPurchase;

    /**
     * Saves the current parameter under the arguments key so onViewStateRestored can rebuild the
     * dialog's fields from it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putSerializable("param.parameter", this.parameter);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Only fills in the parameter when none is loaded yet, so a parameter already read from
        // the arguments is not replaced by the saved copy.
        if (savedInstanceState != null && this.parameter == null) {
            Serializable s = savedInstanceState.getSerializable("param.parameter");

            this.parameter = (PurchaseParameter) s;

            if (this.parameter != null) {
                applyParameter();
            }
        }
    }

    /**
     * Copies the parameter into fields and derives purchaseType. For example, a TRACK item with
     * intendedPurchase false gives TrackItemPurchaseFromDownload, so the title is
     * popup_purchase_download and the confirm event is "v3_PurchaseConfirmPopup_Track". A null
     * item, or an entity type that is neither TRACK nor ALBUM, leaves purchaseType unchanged.
     */
    private void applyParameter() {
        this.purchaseItem = this.parameter.item;
        this.intendedPurchase = this.parameter.intendedPurchase;
        this.purchaseListener = this.parameter.purchaseListener;
        this.downloadConfirmListener = this.parameter.downloadListener;

        if (this.purchaseItem != null) {
            if (this.purchaseItem.getPurchasableEntityType() == EntityType.TRACK) {
                if (this.intendedPurchase) {
                    purchaseType = PurchaseType.TrackItemPurchase;
                } else {
                    purchaseType = PurchaseType.TrackItemPurchaseFromDownload;
                }
            } else if (this.purchaseItem.getPurchasableEntityType() == EntityType.ALBUM) {
                if (this.intendedPurchase) {
                    purchaseType = PurchaseType.AlbumItemPurchase;
                } else {
                    purchaseType = PurchaseType.AlbumItemPurchaseFromDownload;
                }
            }
        }
    }

    /**
     * Leaves the parameter null when the fragment has no arguments, for example when it was not
     * made through the Builder.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        this.parameter = args != null ? (PurchaseParameter) args.getSerializable("param.parameter") : null;
    }

    /**
     * Inflates the layout, wires both buttons to clickController, starts the balance request, then
     * loads the arguments and binds texts and thumbnail; the balance result arrives later and only
     * changes balanceText and coinBalance.
     */
    @Override
    public View generateView() {

        FragmentActivity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.v3_purchase_music_confirm_dialog_fragment, null, false);

        TextView title = (TextView) view.findViewById(R.id.popup_title_txt);
        TextView itemTitle = (TextView) view.findViewById(R.id.item_title_txt);
        TextView artist = (TextView) view.findViewById(R.id.artist_txt);
        this.balanceText = (TextView) view.findViewById(R.id.balance_txt);
        TextView price = (TextView) view.findViewById(R.id.price_txt);
        this.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);

        view.findViewById(R.id.purchase_btn).setOnClickListener(clickController);
        view.findViewById(R.id.close).setOnClickListener(clickController);

        // Asynchronous: until a response arrives coinBalance stays -2 and the purchase button does
        // not block on balance.
        CoinManager coinManager = CoinManager.getInstance();
        coinManager.requestCoinBalance(new SimpleOnResultListener() {
            @Override
            public void onResult(@NonNull DataParam param, @Nullable Object response) {
                handleBalanceResult(param, (CoinBalanceResponse)response);
            }

            public void handleBalanceResult(@NonNull DataParam param, @Nullable CoinBalanceResponse response) {
                super.onResult(param, response);
                // A response without a result leaves the balance text and coinBalance untouched,
                // just as before the request.
                if (response != null && response.result != null) {
                    coinBalance = response.result.total;

                    balanceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_purchase_coin_06, 0, 0, 0);
                    balanceText.setTextColor(ResourceHelper.getColor(R.color.v3_color34));
                    balanceText.setText(MessageUtils.numberFormat(response.result.total));
                }
            }

            // On failure the balance row shows the not-found text without the coin icon, and
            // coinBalance stays -2, so a purchase attempt goes straight to the server.
            @Override
            public void onFail(@NonNull DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                balanceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                balanceText.setTextColor(ResourceHelper.getColor(R.color.v3_color37));
                balanceText.setText(ResourceHelper.getString(R.string.coin_not_found));
            }
        });

        // Must run before bindTexts and getImageUrl, which read purchaseType and purchaseItem set
        // here.
        loadArguments();
        applyParameter();

        bindTexts(title, itemTitle, artist, price);
        ImageHelper.loadImage(this, this.thumbnailView, getImageUrl());

        return view;
    }

    /**
     * Both buttons share this controller; it tells them apart by the view id passed as the group
     * position.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        public void onOtherwiseClick(View v, int groupPosition, int childPosition, BaseModel object, boolean isChild) {
            handleClick(v, groupPosition, childPosition, (Null)object, isChild);
        }

        protected void handleClick(View v, int groupPosition, int childPosition, Null object, boolean isChild) {
            super.onOtherwiseClick(v, groupPosition, childPosition, object, isChild);

            // Child clicks never come from these two buttons, so they are ignored.
            if (isChild) return;

            // The first int argument carries the clicked view's id
            switch(groupPosition) {
                // 닫기
                case R.id.close: {
                    if (purchaseItem instanceof AnalysisManager.ParameterModel) {
                        AnalysisManager.event(getEventName(PopupStep.Confirm),"v3_Close", (AnalysisManager.ParameterModel) purchaseItem);
                    }
                    dismiss();



                    break;
                }

                // 구매하기
                case R.id.purchase_btn: {
                    if(purchaseItem instanceof AnalysisManager.ParameterModel) {
                        AnalysisManager.event(getEventName(PopupStep.Confirm), "v3_Purchase", (AnalysisManager.ParameterModel) purchaseItem);
                    }
                    handlePurchaseClick(v);

                    break;
                }
            }
        }

        // Order of checks: no item does nothing; a known balance below the price closes this
        // dialog and offers to buy coins; being offline closes it and shows a network alert; only
        // otherwise is the purchase requested.
        private void handlePurchaseClick(View v) {
            if (purchaseItem == null)
                return;

            // Example: a balance of 30 and a price of 50 gives 30 < 50, so the coin shop is opened
            // with the price of 50 and the item; a balance of -2 is never compared.
            final FragmentActivity activity = getActivity();

            // 코인이 부족할 때
            if (coinBalance != -2 && coinBalance < purchaseItem.getPurchasePrice()) {
                dismiss();

                AlertDialogHelper.showChoiceDialog(activity, new AlertDialogHelper.OnDialogButtonClickListener() {
                    @Override
                    public boolean onClickPositive(@NonNull DialogInterface dialog) {
                        CoinShopFragment.startFragment(activity, purchaseItem.getPurchasePrice(),purchaseItem);
                        dialog.dismiss();

                        return false;
                    }

                    @Override
                    public boolean onClickNegative(@NonNull DialogInterface dialog) {
                        dialog.dismiss();

                        return false;
                    }
                }, R.string.buy_coins, R.string.cancel,  null, ResourceHelper.getString(R.string.alert_coin_chagre));

                return;
            }

            // 오프라인일 경우
            if (!NetworkUtils.isOnline()) {
                // This dialog is dismissed before the alert so the two are not shown together.
                dismiss();
                AlertDialogHelper.showDialog(activity, R.string.alert_message_unavailable_network);

                return;
            }

            requestCoinPurchase(v);
        }

        // Charges the item through CoinManager, forwarding each outcome to the caller's
        // purchaseListener if one is set; failures are also shown as a toast.
        private void requestCoinPurchase(View v) {
            CoinManager.getInstance().requestPurchase(PurchaseMusicConfirmDialogFragment.this, purchaseItem, new CoinManager.CoinPurchaseListener() {
                @Override
                public void onFail(@Nullable Exception e) {
                    ToastHelper.show(e);

                    if (purchaseListener != null) {
                        purchaseListener.onFail(e);

                    }
                }

                // On success the caller is told first, then an EventHub event carrying the item is
                // dispatched, then follow-up dialogs and the download are started, and only then
                // is this dialog dismissed. The activity is captured here and handed to the later
                // callbacks.
                @Override
                public void onSuccess(@NonNull CoinUse result) {

                    if (purchaseListener != null) {
                        purchaseListener.onSuccess(result);
                    }

                    // The event carries the purchased item as its args, so listeners can update
                    // views for that item.
                    EventHub.Event event = new EventHub.Event();
                    event.args = purchaseItem;
                    EventHub.getInstance().dispatchEvent(event);

                    // The purchase tip is shown only once: the flag is cleared before the tip
                    // appears, and the download flow continues from the tip's dismiss listener so
                    // it waits until the tip is closed.
                    boolean showNoti = SettingsManager.isNewFeaturePurchaseMusicTip();
                    final FragmentActivity activity = getActivity();

                    if (showNoti){
                        SettingsManager.setNewFeaturePurchaseMusicTip(false);
                        MessageDialogFragment messageDialogFragment = new MessageDialogFragment.Builder(activity)
                                .setText(R.string.alert_title_pur_info, R.string.alert_message_pur_info, R.string.ok, 0)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showWifiAlertThenDownload(result, activity);

                                    }
                                }).setCancelable(true,true).create();
                        messageDialogFragment.show(activity);

                    } else {
                        showWifiAlertThenDownload(result, activity);

                    }

                    // Runs right after the follow-up dialogs are scheduled, not after they close;
                    // those dialogs are shown on the captured activity.
                    dismiss();
                }

                // When saving is limited to Wi-Fi and Wi-Fi is not connected, an alert is shown
                // first; OK turns the Wi-Fi-only setting off, and the download runs from the
                // dismiss listener, that is, whenever the alert closes. Otherwise the download
                // starts at once.
                private void showWifiAlertThenDownload(@NonNull CoinUse result, FragmentActivity activity) {

                    if (SettingsManager.isSupportSaveOnlyViaWifi() && !NetworkUtils.isWifiConnected()) {
                        AlertMessageDialogFragment alertDialog = new AlertMessageDialogFragment.Builder(activity)
                                .setType(6)
                                .setMessage(R.string.alert_network_setting)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SettingsManager.setSupportSaveOnlyViaWifi(false);

                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        downloadAndShowMission(result,activity);
                                    }
                                }).create();
                        alertDialog.show(activity);

                    } else {
                        downloadAndShowMission(result,activity);
                    }

                }

                // onDownloadConfirmed is called right after the download is requested, without
                // waiting for its result; a mission stamp dialog follows only when the purchase
                // result includes one.
                private void downloadAndShowMission(@NonNull CoinUse result,FragmentActivity activity) {
                    downloadPurchasedItems(activity);

                    if (downloadConfirmListener != null) {
                        downloadConfirmListener.onDownloadConfirmed();
                    }

                    // 미션을 완료했습니다.
                    if (result.missionStampView != null) {
                        MissionStampHelper.performMissionStampDialog(activity, result.missionStampView);
                    }
                }
            });
        }

    };

    /**
     * Requires purchaseItem and purchaseType to be set by applyParameter beforehand.
     */
    private void bindTexts(TextView title, TextView itemTitle, TextView artist, TextView price) {

        title.setText(getTitle());
        itemTitle.setText(getItemTitle());
        artist.setText(getArtistName());
        price.setText(getPriceText());
    }

    /**
     * Logs the display of the confirm popup each time the dialog starts, but only for items that
     * also implement the analysis parameter model.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(purchaseItem instanceof AnalysisManager.ParameterModel) {
            AnalysisManager.event(getEventName(PopupStep.Confirm), "v3_DisplayPopup", (AnalysisManager.ParameterModel) purchaseItem);
        }
    }

    /**
     * Nested switch from step and purchase type to an event name. For example, Confirm with
     * AlbumItemPurchaseFromDownload gives "v3_PurchaseConfirmPopup_Album", and Completed with
     * TrackItemPurchase gives "v3_PurchaseCompletePopup_Track".
     */
    private String getEventName(PopupStep step) {

        // A null step or an unknown purchase type gives an empty name instead of an error.
        if(step==null || purchaseType==null)
            return "";

        switch (step) {
            case Confirm:
                switch (purchaseType) {
                    case AlbumItemPurchase:
                    case AlbumItemPurchaseFromDownload:
                        return "v3_PurchaseConfirmPopup_Album";

                    case TrackItemPurchaseFromDownload:
                    case TrackItemPurchase:
                        return "v3_PurchaseConfirmPopup_Track";

                    default:
                        return "";
                }
            case Completed:
                switch (purchaseType) {
                    case AlbumItemPurchase:
                    case AlbumItemPurchaseFromDownload:
                        return "v3_PurchaseCompletePopup_Album";

                    case TrackItemPurchaseFromDownload:
                    case TrackItemPurchase:
                        return "v3_PurchaseCompletePopup_Track";

                    default:
                        return "";
                }

            case TicketPopupAutoSaveOff:
                return "v3_PurchaseTicketPopup_AutoSaveOff";

            case TicketPopupAutoSaveOn:
                return "v3_PurchaseTicketPopup_AutoSaveOn";
        }

        return "";
    }

    /**
     * Each of the four purchase types has its own title string.
     */
    private String getTitle() {
        switch (purchaseType) {
            case TrackItemPurchase:
                return ResourceHelper.getString(R.string.popup_purchase_title_track);

            case AlbumItemPurchase:
                return ResourceHelper.getString(R.string.popup_purchase_title_album);

            case TrackItemPurchaseFromDownload:
                return ResourceHelper.getString(R.string.popup_purchase_download);

            case AlbumItemPurchaseFromDownload:
                return ResourceHelper.getString(R.string.popup_purchase_download2);
        }
        return "";
    }

    private String getItemTitle() {
        return this.purchaseItem.getPurchaseTitle();
    }

    private String getArtistName() {
        return this.purchaseItem.getPurchaseArtist();
    }

    /**
     * Formats the price with the same number formatting used for the balance, so the two can be
     * compared at a glance; with no item the text is empty.
     */
    private String getPriceText() {
        if (this.purchaseItem != null) {
            return MessageUtils.numberFormat(this.purchaseItem.getPurchasePrice());
        }
        return "";
    }

    /**
     * Asks for an image URL sized to the thumbnail's layout width; an item without an image gives
     * an empty URL.
     */
    private String getImageUrl() {
        Image image = this.purchaseItem.getPurchaseItemImage();
        if (image != null) {
            return image.getObsUrl(ViewUtils.getLayoutParamsWidth(thumbnailView));
        }
        return "";
    }

    /**
     * Downloads what was just bought: for a track, that one track; for an album, the tracks the
     * server lists as purchased in it. Each track is copied, marked purchased, recorded in
     * TrackContainerManager and saved, and onDownloadStarted is called when the download reports a
     * result.
     */
    private void downloadPurchasedItems(final FragmentActivity activity) {
        switch (purchaseType) {
            case TrackItemPurchase:
            case TrackItemPurchaseFromDownload: {
                List<Track> tracks = new ArrayList<Track>();

                // Works on a copy from copyTrack, marked purchased, so the download and the
                // container update both see it as owned.
                final Track track = ((Track) this.purchaseItem).copyTrack();
                track.setPurchased(true);

                tracks.add(track);

                OfflineHelper.downloadTrack(activity, PurchaseMusicConfirmDialogFragment.this, false, tracks, null, new SimpleOnResultListener() {
                    @Override
                    public void onResult(@NonNull DataParam param, @Nullable Object response) {
                        handleDownloadResult(param, (List<Void>) response);
                    }

                    public void handleDownloadResult(@NonNull DataParam param, @Nullable List<Void> result) {
                        super.onResult(param, result);
                        if (downloadConfirmListener != null) {
                            downloadConfirmListener.onDownloadStarted();
                        }
                    }
                }, true, OfflineHelper.DownloadAlertMessageType.SAVE, true);

                // The container is updated and saved right after the download is requested,
                // without waiting for its result.
                final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
                trackContainerManager.updatePurchaseStatus(track);
                trackContainerManager.saveAsync(0, null);

                break;
            }
            case AlbumItemPurchase:
            case AlbumItemPurchaseFromDownload: {
                // A null item ends the method without downloading anything.
                final Album album = (Album) this.purchaseItem;

                if (album == null)
                    return;

                // Asynchronous: the album's purchased tracks are fetched first, and both the
                // container updates and the album download happen only when that list arrives.
                PurchasedMusicManager.getPurchasedTracksInAlbum(album.id, new SimpleOnResultListener() {
                    @Override
                    public void onResult(@NonNull DataParam param, @Nullable Object response) {
                        handlePurchasedTracksResult(param, (TrackMoreListResponse)response);
                    }

                    public void handlePurchasedTracksResult(@NonNull DataParam param, @Nullable TrackMoreListResponse response) {
                        super.onResult(param, response);
                        // A missing or empty track list ends here, so nothing is saved or
                        // downloaded and onDownloadStarted is never called.
                        if (response == null || response.result == null || response.result.itemList == null || response.result.itemList.isEmpty()) {
                            return;
                        }

                        // Null entries are skipped; each remaining track is copied, marked
                        // purchased and recorded in the container one by one, and the container is
                        // saved once after the loop.
                        List<Track> tracks = new ArrayList<Track>();
                        for (final Track track : response.result.itemList) {
                            if (track == null)
                                continue;

                            final Track copyTrack = track.copyTrack();
                            copyTrack.setPurchased(true);

                            tracks.add(copyTrack);

                            TrackContainerManager.getInstance().updatePurchaseStatus(copyTrack);
                        }

                        TrackContainerManager.getInstance().saveAsync(0, null);

                        // The album download receives only the copied tracks, so a list of 10
                        // entries with 2 nulls downloads 8 tracks.
                        OfflineHelper.downloadAlbum(activity, PurchaseMusicConfirmDialogFragment.this, false, album, tracks, null, new SimpleOnResultListener() {
                            @Override
                            public void onResult(@NonNull DataParam param, @Nullable Object response) {
                                handleDownloadResult(param, (List<Void>)response);
                            }

                            public void handleDownloadResult(@NonNull DataParam param, @Nullable List<Void> result) {
                                super.onResult(param, result);
                                if (downloadConfirmListener != null) {
                                    downloadConfirmListener.onDownloadStarted();
                                }
                            }
                        }, true, OfflineHelper.DownloadAlertMessageType.SAVE,true, false, null);
                    }
                });

                break;
            }
        }
    }

}
