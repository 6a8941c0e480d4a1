/*
 * Handles the result of the shareable-playlist request for ShareablePlaylistModelViewController.
 * On success it lets the base callback run, clears any empty view, refreshes the adapter, and
 * shows the empty view again only if the adapter is still empty. On failure it hands the exception
 * to ResultViewHelper along with the controller.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;

class ShareablePlaylistRequestCallback extends AbstractModelViewController<MorePlaylistResponse>.DefaultRequestCallback {
    final ShareablePlaylistModelViewController controller;

    ShareablePlaylistRequestCallback(final ShareablePlaylistModelViewController controller) {
        // DefaultRequestCallback is an inner class of AbstractModelViewController, so its
        // constructor must be bound to the controller instance with a qualified super call.
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onSuccessApi(final boolean page, final BaseModel model) {
        handleSuccess(page, (MorePlaylistResponse) model);
    }

    public void handleSuccess(final boolean page, final MorePlaylistResponse morePlaylistResponse) {
        super.onSuccessApi(page, (BaseModel)morePlaylistResponse);
        // Clearing first keeps an earlier empty state from staying on top of newly loaded rows.
        this.controller.setEmptyView(null);
        this.controller.notifyAdapterDataSetChanged();
        if (this.controller.isEmptyAdapter()) {
            this.controller.showEmptyView();
        }
    }

    @Override
    public void onFailApi(final boolean page, @NonNull final Exception ex) {
        super.onFailApi(page, ex);
        ResultViewHelper.checkResultView(this.controller.mFragment, this.controller, ex);
    }
}
