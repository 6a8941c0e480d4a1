/*
 * Handles the outcome of a subscribe or unsubscribe request that TrackClickController has already
 * applied to the PlaylistEnd. On either failure path it calls toggleSubscription again, which
 * flips the flag back and undoes the subscriber count change; success keeps the local state.
 */
package com.linecorp.linemusic.android.contents.playlist;

import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;

class SubscribeResultCallback implements PlaylistHelper.OnResult {
    final TrackClickController parent;
    final PlaylistEnd end;

    SubscribeResultCallback(TrackClickController trackClickController, PlaylistEnd playlistEnd) {
        parent = trackClickController;
        end = playlistEnd;
    }

    @Override
    public void onSuccess(Object trigger) {
        handleResult((Boolean)trigger);
    }

    @Override
    public void onApiFailed(Throwable e) {
        parent.toggleSubscription(end);
    }

    @Override
    public void onFailed(Throwable e) {
        parent.toggleSubscription(end);
    }

    public void handleResult(Boolean trigger) {
    }

    @Override
    public boolean isShowToastWhenFailed() {
        // Returning true lets PlaylistHelper show its own failure toast alongside the rollback.
        return true;
    }
}
