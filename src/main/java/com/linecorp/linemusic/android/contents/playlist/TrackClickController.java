/*
 * Routes clicks on the playlist screen's header, toolbar and track rows for
 * PlaylistEndModelViewController, reading the loaded PlaylistEnd from that controller's
 * mDataHolder. The decorator button flips the subscription locally, then sends it with a
 * SubscribeResultCallback that reverts on failure. The sub button opens the workshop to create a
 * private playlist, and the toolbar back image pops the stack. Other clicks select the row in EDIT
 * mode or start playback otherwise. The resolve methods supply track, artists, album, image and
 * playlist for the menus, whose events go to the outer menuEventListener.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

class TrackClickController extends BasicClickEventController.SimpleBasicClickEventController<Track> {

    final PlaylistEndModelViewController outer;

    TrackClickController(PlaylistEndModelViewController playlistEndModelViewController) {
        outer = playlistEndModelViewController;
    }

    @Override
    public AbstractAdapterItem<Track> getAdapterItem() {
        return outer.trackAdapterItem;
    }

    @Override
    public void onOtherwiseClick(View v, int viewId, int position, Track data, boolean isAbuse) {
        handleTrackClick(v, viewId, position, data, isAbuse);
    }

    protected void handleTrackClick(View v, int viewId, int position, Track data, boolean isAbuse) {
        super.onOtherwiseClick(v, viewId, position, data, isAbuse);

        if (isAbuse) {
            return;
        }

        switch (viewId) {
        case R.id.decorator_button:
            final PlaylistEnd playlistEnd = ModelHelper.getResult(outer.mDataHolder);
            if (playlistEnd == null) {
                return;
            }

            // The target state is the opposite of the current one: an unsubscribed playlist is
            // subscribed, and the matching analytics event is sent first.
            final boolean favorite = !playlistEnd.subscribed;
            if (favorite) {
                outer.analysisHelper.sendEvent("v3_FavoritePlaylist");
            } else {
                outer.analysisHelper.sendEvent("v3_UnfavoritePlaylist");
            }

            // The local toggle comes before the request so the button updates at once; the
            // callback toggles again if the request fails.
            toggleSubscription(playlistEnd);

            PlaylistHelper.setSubscribe(outer.mFragment, playlistEnd, favorite, new SubscribeResultCallback(this, playlistEnd));
            break;

        case R.id.decorator_sub_button:
            PlaylistEnd sourcePlaylistEnd = ModelHelper.getResult(outer.mDataHolder);
            if (sourcePlaylistEnd == null) {
                return;
            }
            // Starts the workshop in CREATE_PRIVATE mode with the loaded playlist as its source.
            PlaylistWorkshopFragment.WorkshopParam param = new PlaylistWorkshopFragment.WorkshopParam(PlaylistWorkshopFragment.WorkshopType.CREATE_PRIVATE, sourcePlaylistEnd, null);
            PlaylistWorkshopFragment.startFragment(outer.getActivity(), param,false);
            outer.analysisHelper.sendEvent("v3_createAPlaylist");
            break;

        case R.id.toolbar_left_image_btn:
            // 추가선곡(PlaylistPlus) 상태에서 백키와 동일기능 수행.
            FragmentActivity activity = outer.getActivity();
            if (activity instanceof Stackable.StackableAccessible) {
                AppHelper.popStack((Stackable.StackableAccessible) activity, false);
            }
            break;

        default:
            // Clicks on rows or views without a dedicated case select the item in EDIT mode. In
            // DISPLAY mode they log the song selection and request playback of the tapped track.
            final boolean selectMode = ViewMode.EDIT == outer.getViewMode();
            if (selectMode) {
                requestSelectItem(position, data);
            } else {
                outer.analysisHelper.sendEvent("v3_SelectSong", new TrackParameterModel(this, data));
                requestPlay(false, false, data, null, null);
            }
            break;
        }
    }

    @Override
    public Track getTrack(int groupPosition, Track data) {
        return resolveTrack(groupPosition, data);
    }

    @Override
    public List<Artist> getArtistList(int groupPosition, Track data) {
        return resolveArtists(groupPosition, data);
    }

    protected Track resolveTrack(int groupPosition, Track data) {
        return data;
    }

    protected List<Artist> resolveArtists(int groupPosition, Track data) {
        return data.artistList;
    }

    @Override
    public Album getAlbum(int groupPosition, Track data) {
        return resolveAlbum(groupPosition, data);
    }

    protected Album resolveAlbum(int groupPosition, Track data) {
        return data == null ? null : data.album;
    }

    @Override
    public Image getImage(int groupPosition, Track data) {
        return resolveImage(groupPosition, data);
    }

    /**
     * The image is the album's image, so a null track or a track without an album yields null.
     */
    protected Image resolveImage(int groupPosition, Track data) {
        if (data == null) {
            return null;
        }
        final Album album = resolveAlbum(groupPosition, data);
        if (album == null) {
            return null;
        }
        return album.image;
    }

    @Override
    public BasicClickEventController.ContainerType getContainerType() {
        return BasicClickEventController.ContainerType.PLAYLIST;
    }

    @Override
    public Playlist getPlaylist(int groupPosition, Track data) {
        return resolvePlaylist(groupPosition, data);
    }

    /**
     * Every row resolves to the same loaded playlist, whatever its position.
     */
    protected PlaylistEnd resolvePlaylist(int groupPosition, Track data) {
        return ModelHelper.getResult(outer.mDataHolder);
    }

    @Override
    public boolean checkMissionStamp() {
        PlaylistEnd playlistEnd = ModelHelper.getResult(outer.mDataHolder);
        return playlistEnd != null && playlistEnd.missionStampView != null;
    }

    @Override
    public MenuDialogFragment.OnEventListener getOnEventListener() {
        return outer.menuEventListener;
    }

    /**
     * Flips the subscribed flag and adjusts the count, never letting it go below zero, then
     * redraws the header. For example, unsubscribed with 5 becomes subscribed with 6, and a
     * rollback returns it to 5; unsubscribing at 0 stays at 0.
     */
    final void toggleSubscription(PlaylistEnd end) {
        end.subscribed = !end.subscribed;
        if (end.subscribed) {
            ++end.subscriberCount;
        }
        else if (end.subscriberCount > 0) {
            --end.subscriberCount;
        } else {
            end.subscriberCount = 0;
        }

        outer.notifyDecoratorDataSetChanged();
    }
}
