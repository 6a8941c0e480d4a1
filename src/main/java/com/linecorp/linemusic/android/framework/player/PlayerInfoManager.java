/*
 * Singleton that fetches player details for the track at position 0 of TrackContainerManager's
 * current refer key and broadcasts the outcome to registered OnDataReceiver listeners.
 * requestPlayerInfo resolves the track id, flags any earlier query's shared cancelToken as
 * cancelled, tells receivers a request is starting, then queries GET_PLAYER_TRACK. The result
 * listener fans out either onReceived or onFailed, tagged with the caller's type. A receiver must
 * be added before a request starts to get that request's onReadyToRequest.
 */
package com.linecorp.linemusic.android.framework.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.track.PlayerTrack;
import com.linecorp.linemusic.android.model.track.PlayerTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class PlayerInfoManager {

    /**
     * A copy-on-write list lets the notify loops iterate while a receiver adds or removes itself
     * from inside a callback.
     */
    private List<OnDataReceiver> receivers = new CopyOnWriteArrayList<>();

    /**
     * Holds the token of the most recent query, or null before the first one; each new request
     * replaces it.
     */
    private CancelToken cancelToken = null;

    private PlayerInfoManager() {
    }

    public static PlayerInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Removing first keeps a single entry per receiver, and a re-added receiver moves to the end
     * of the notification order.
     */
    public void add(OnDataReceiver receiver) {
        receivers.remove(receiver);
        receivers.add(receiver);
    }

    public void remove(OnDataReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Returns null when there is no track or it is a local track, so only server tracks are
     * queried.
     */
    private String getCurrentTrackId() {
        String referKey = TrackContainerManager.getInstance().getCurrentReferKey();
        Track track = TrackContainerManager.getInstance().getTrack(0, referKey);

        if (track == null || track.isLocalTrack()) {
            return null;
        }

        return track.id;
    }

    /**
     * Passes -2 as the type; receivers get back whatever type the request was made with.
     */
    public void requestPlayerInfo() {
        requestPlayerInfo(-2);
    }

    public void requestPlayerInfo(final int type) {
        String trackId = getCurrentTrackId();

        // This path fails at once with NullPointerException, without onReadyToRequest and without
        // touching the previous query's token.
        if (TextUtils.isEmpty(trackId)) {
            notifyFailed(type, new NullPointerException());
            return;
        }

        // The previous query's token is flagged as cancelled before a new query replaces it.
        if(cancelToken != null) {
            cancelToken.setCancel(true);
            cancelToken = null;
        }

        notifyReadyToRequest(type);

        ApiParam param = new ApiParam.Builder(ApiRaw.GET_PLAYER_TRACK)
                .setPath(trackId)
                .setAllErrorSkip(true)
                .create();

        SimpleOnResultListener listener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object o) {
                super.onResult(param, o);

                // A null body or one of another type is reported as a failure with
                // NullPointerException, as is a response without a result.
                if (!(o instanceof PlayerTrackResponse)) {
                    notifyFailed(type, new NullPointerException());
                    return;
                }

                PlayerTrack playerTrack = ((PlayerTrackResponse) o).result;

                if (playerTrack == null) {
                    notifyFailed(type, new NullPointerException());
                    return;
                }

                notifyReceived(type, playerTrack);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);
                notifyFailed(type, e);
            }
        };

        // The token is stored before the query starts so the next call can cancel this one.
        cancelToken = new CancelToken();
        DataProvider.query(playerInfoAccess, param, listener, null, cancelToken);
    }

    private void notifyReadyToRequest(int type) {
        for(OnDataReceiver receiver : receivers) {
            receiver.onReadyToRequest(type);
        }
    }

    private void notifyReceived(int type, PlayerTrack playerTrack) {
        for(OnDataReceiver receiver : receivers) {
            receiver.onReceived(type, playerTrack);
        }
    }

    private void notifyFailed(int type, Exception e) {
        for(OnDataReceiver receiver : receivers) {
            receiver.onFailed(type, e);
        }
    }

    public interface OnDataReceiver {
        void onReadyToRequest(int type);
        void onReceived(int type, PlayerTrack playerTrack);
        void onFailed(int type, Exception e);
    }

    static final class InstanceHolder {
        private static final PlayerInfoManager INSTANCE = new PlayerInfoManager();
    }

    /**
     * Overrides executor() so player info queries run on ExecutorPool.NETWORK_SERIAL.
     */
    private final ApiAccess<PlayerTrackResponse> playerInfoAccess = new ApiAccess<PlayerTrackResponse>() {
        @Override
        public Executor executor() {
            return ExecutorPool.NETWORK_SERIAL;
        }
    };

    /**
     * The volatile flag and synchronized accessors make a cancel set on one thread visible to the
     * thread running the query.
     */
    class CancelToken implements DataProvider.OnCancelListener {
        private volatile boolean canceled = false;

        @Override
        public synchronized void setCancel(boolean cancel) {
            this.canceled = cancel;
        }

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }
    }
}
