/*
 * Supplies the API for the shareable-playlist request; getApiParam returns GET_UPLOADABLE_PLAYLIST
 * whatever the page flag is.
 */
package com.linecorp.linemusic.android.contents.playlist;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;

class ShareablePlaylistRequestParam extends AbstractModelViewController<MorePlaylistResponse>.DefaultRequestParam {
    final ShareablePlaylistModelViewController controller;

    ShareablePlaylistRequestParam(final ShareablePlaylistModelViewController controller) {
        // The qualified super call ties this inner DefaultRequestParam to the given controller
        // instance.
        controller.super();
        this.controller = controller;
    }

    @Override
    public ApiRaw getApiParam(final boolean page) {
        return ApiRaw.GET_UPLOADABLE_PLAYLIST;
    }
}
