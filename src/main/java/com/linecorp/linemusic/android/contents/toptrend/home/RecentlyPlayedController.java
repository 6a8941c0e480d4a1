/*
 * Loads the recently played tracks through an ApiRequestController into a shared DataHolder and
 * keeps a RecentlyPlayListAdapterItem in step with that data. requestApi starts the request. On
 * success, changeRecentlyTrackAdapterItemExisted decides whether the adapter item must be built,
 * rebuilt or dropped. If it must, the owner's changeCallback runs so the owner can swap the item
 * in its list; otherwise the existing item is only told its data changed. The separator label is
 * stored and used whenever an item is next built.
 */
package com.linecorp.linemusic.android.contents.toptrend.home;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.RecentlyPlayListAdapterItem;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.top.RecentlyPlayedResponse;
import com.linecorp.linemusic.android.model.track.Track;

public class RecentlyPlayedController {
    public interface FragmentSupplier {
        AbstractFragment getFragment();
    }

    private final FragmentSupplier fragmentSupplier;
    private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController;
    private final Runnable changeCallback;

    private RecentlyPlayListAdapterItem adapterItem = null;
    private String separatorLabel;
    /**
     * Shared state: the request controller fills this holder, and the same holder is passed to
     * each adapter item built from it, so the item reads the latest response.
     */
    private final DataHolder<RecentlyPlayedResponse> responseHolder = new DataHolder<RecentlyPlayedResponse>();
    private final ApiRequestController<RecentlyPlayedResponse> requestController = new ApiRequestController<RecentlyPlayedResponse>(responseHolder) {
        @Override
        public RequestParam getRequestParam() {
            // The fragment is fetched through the supplier each time a request is made rather than
            // being captured when this controller is constructed.
            return new SimpleRequestParam(fragmentSupplier.getFragment()) {
                @Override
                public ApiRaw getApiParam(boolean isFirst) {
                    // The same endpoint is returned for the first and for later requests.
                    return ApiRaw.GET_LISTENED_TRACK_TOP;
                }
            };
        }

        @Nullable
        @Override
        public RequestCallback<RecentlyPlayedResponse> instantiateRequestCallback(@NonNull DataHolder<RecentlyPlayedResponse> dataHolder) {
            return new RequestCallback.SimpleRequestCallback() {
                @Override
                public void onSuccess(boolean isFirst, @Nullable Object response) {
                    handleResponse(isFirst, (RecentlyPlayedResponse)response);
                }

                // The decision reads responseHolder, not the response argument.
                public void handleResponse(boolean isFirst, @Nullable RecentlyPlayedResponse recentlyPlayedResponse) {
                    if (changeRecentlyTrackAdapterItemExisted()) {
                        changeCallback.run();
                    } else if (adapterItem != null) {
                        adapterItem.notifyDataSetChanged();
                    }
                }
            };
        }
    };

    public RecentlyPlayedController(FragmentSupplier fragmentSupplier,
                                    BasicClickEventController.SimpleBasicClickEventController<Track> trackSimpleBasicClickEventController,
                                    Runnable changeCallback) {
        this.fragmentSupplier = fragmentSupplier;
        this.clickEventController = trackSimpleBasicClickEventController;
        this.changeCallback = changeCallback;
    }

    public void requestApi(boolean fromScratch) {
        requestController.performRequest(fromScratch);
    }

    /**
     * Returns true only when adapterItem was replaced or set to null, so the caller knows to
     * rebuild its list. Examples: no item and 8 tracks gives a new 5-row item and true; an
     * existing 5-row item with 12 tracks gives no change and false; an existing 3-row item with 4
     * tracks is rebuilt with 4 rows; data no longer creatable with an item present sets it to null
     * and returns true; not creatable with no item returns false.
     */
    @MainThread
    public boolean changeRecentlyTrackAdapterItemExisted() {
        boolean needToChange = false;

        boolean notExist = (adapterItem == null);
        int maxRowCount = 0;
        boolean creatable = RecentlyPlayListAdapterItem.isCreatable(responseHolder);
        boolean needToCreate = false;
        if (creatable) {
            // at most 5 rows are shown
            maxRowCount = ModelHelper.getResult(responseHolder).listenedTracks.size();
            if (maxRowCount >= 5) {
                maxRowCount = 5;
            }
            // When notExist is false, adapterItem is non-null, so the short-circuit keeps
            // getRowCount from being called on null.
            needToCreate = notExist || (adapterItem.getRowCount() != maxRowCount);
            needToChange = needToCreate;
        }
        if (!creatable) {
            needToChange = !notExist;
        }

        if (needToChange) {
            if (creatable) {
                // Only the stored label is handed to the new item; the separator type is passed to
                // an item only through setItemSeparatorProperties.
                adapterItem = RecentlyPlayListAdapterItem.newInstance(fragmentSupplier.getFragment(), responseHolder, clickEventController, separatorLabel, maxRowCount);
            } else {
                adapterItem = null;
            }
        }

        return needToChange;
    }

    /**
     * The type is applied only to the item that exists now, while the label is kept in a field and
     * used for items built later.
     */
    public void setItemSeparatorProperties(ItemSeparatorLayout.Type type, String separatorLabel) {
        if (adapterItem != null) {
            adapterItem.setItemSeparatorLayoutType(type);
        }
        this.separatorLabel = separatorLabel;
    }

    @Nullable
    public RecentlyPlayListAdapterItem getAdapterItem() {
        return adapterItem;
    }
}
