/*
 * Shows one track's album art, title and artist inside the mini player, picking the track by a
 * position index restored from saved state. onGenerateView inflates the layout and keeps the three
 * views. updateView fills them on each start and on every metadata update from a playback
 * listener, which is registered with the host MainFragmentActivity only between onStart and
 * onStop. A tap on the content is handed to the MiniPlayerFragment held by the activity's fragment
 * manager.
 */
package com.linecorp.linemusic.android.contents.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class MiniPlayerContentFragment extends AbstractFragment {

    public static final String TAG = "MiniPlayerContentFragment";

    /**
     * Index passed with container 0 to TrackContainerManager.getSimpleTrack; the value -2 makes
     * updateView show default text. It stays 0 until restoreParam sets it.
     */
    private int position;

    private ImageViewEx albumImageView;
    private TextView trackTitleView;
    private TextView artistNameView;

    /**
     * Redraws the whole view on each metadata change after the base listener has handled the
     * track.
     */
    private OnPlaybackUpdateListener playbackUpdateListener = new SimpleOnPlaybackUpdateListener() {
        @Override
        public void onMetaData(SimpleTrack track) {
            super.onMetaData(track);
            updateView();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes before registering because metadata changes made while the fragment was
        // stopped reached no listener.
        updateView();

        FragmentActivity activity = getActivity();
        // Only a MainFragmentActivity host gets the listener, so under any other activity the view
        // is filled once per start and never updated live.
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity)activity).register(playbackUpdateListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors the registration in onStart so the activity holds the listener only while the
        // fragment is started.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity)activity).unregister(playbackUpdateListener);
        }
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is absent, so a missing entry selects position 0.
        position = savedInstanceState.getInt("simpletrackposition");
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_mini_player_content_fragment, container, false);
        albumImageView = (ImageViewEx) view.findViewById(R.id.mini_player_album_image);
        trackTitleView = (TextView) view.findViewById(R.id.mini_player_track_title);
        artistNameView = (TextView) view.findViewById(R.id.mini_player_artist_name);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that EventUtils.isAbuseRequest flags is dropped here.
                if (EventUtils.isAbuseRequest()) {
                    return;
                }

                FragmentActivity activity = getActivity();
                if (activity instanceof MainFragmentActivity) {
                    // Finds the mini player fragment by its container id and lets its handlePlayer
                    // react to the tap.
                    MiniPlayerFragment fragment = (MiniPlayerFragment) ((MainFragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.miniplayer_fragment);
                    fragment.handlePlayer();
                }
            }
        });

        return view;
    }

    public int getPosition() {
        return position;
    }

    private void updateView() {
        // May return null when no track is available at this position.
        SimpleTrack track = TrackContainerManager.getInstance().getSimpleTrack(0, position);
        JavaUtils.log(TAG, "handleView({0}) : position: {1,number,#}, title: {2}",
                IDENTITY_HASHCODE,
                position,
                track == null ? null : track.trackTitle);

        // A missing track and position -2 both fall back to the default strings, and the album
        // image is loaded with a null URL.
        if (track == null || position == -2) {
            String title = ResourceHelper.getString(R.string.miniplayer_default_title);
            trackTitleView.setText(title);

            String artistName = ResourceHelper.getString(R.string.miniplayer_default_artist);
            artistNameView.setText(artistName);
            ImageHelper.loadImage(this, albumImageView, null, ImageParam.Type.MINI_PLAYER_ALBUM);

        } else {
            // The URL is tried in order: the user cache thumbnail path for the album id, then the
            // raw albumImage for a local track, then a remote albumImage with a square size
            // postfix. For example, a layout width of 120 appends getPostfix(SQUARE, 120).
            String url = CacheHelper.getUserCacheAlbumThumbPath(track.albumId);
            if (url == null) {
                if (track.isLocalTrack()) {
                    url = track.albumImage;
                } else {
                    if (!TextUtils.isEmpty(track.albumImage)) {
                        int width = ViewUtils.getLayoutParamsWidth(albumImageView);
                        url = track.albumImage + ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SQUARE, width);
                    }
                }
            }

            // A local track loads even with an empty URL. A remote track with no URL skips the
            // load, so the image view keeps whatever it showed before.
            if (!TextUtils.isEmpty(url) || track.isLocalTrack()) {
                ImageHelper.loadImage(this, albumImageView, url, ImageParam.Type.MINI_PLAYER_ALBUM);
            }

            trackTitleView.setText(track.trackTitle);
            artistNameView.setText(track.artistName);
        }
    }
}
