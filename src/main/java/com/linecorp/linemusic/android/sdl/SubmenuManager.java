/*
 * Shows browsable music lists on the head unit as choice sets and turns the user's pick into
 * playback or a further list. show() creates the provider tied to a Type and records that Type as
 * pending; the provider answers through onSubmenuData or onSubmenuDataError, and only data for the
 * pending Type is accepted. Up to 20 tracks or playlists get their thumbnails prepared and become
 * Choice objects, then a choice set is created and performed. ChoiceResponseListener plays a
 * picked track or loads a picked playlist's tracks, and deletes the choice set after each
 * interaction.
 */
package com.linecorp.linemusic.android.sdl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.helper.TrackHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.sdl.contents.AbstractSubmenuDataProvider;
import com.linecorp.linemusic.android.sdl.contents.DownloadedSongsProvider;
import com.linecorp.linemusic.android.sdl.contents.FavoriteSongsProvider;
import com.linecorp.linemusic.android.sdl.contents.LocalSongsProvider;
import com.linecorp.linemusic.android.sdl.contents.MyPlaylistsProvider;
import com.linecorp.linemusic.android.sdl.contents.NewSongsProvider;
import com.linecorp.linemusic.android.sdl.contents.PlaylistPicksProvider;
import com.linecorp.linemusic.android.sdl.contents.PlaylistTracksProvider;
import com.linecorp.linemusic.android.sdl.contents.RankingProvider;
import com.linecorp.linemusic.android.sdl.contents.TimelyThemeProvider;
import com.linecorp.linemusic.android.sdl.io.SdlCreateInteractionChoiceSetParam;
import com.linecorp.linemusic.android.sdl.io.SdlDeleteInteractionChoiceSetParam;
import com.linecorp.linemusic.android.sdl.io.SdlPerformInteractionParam;
import com.linecorp.linemusic.android.sdl.io.SdlProxyAccess;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.velrario.proxy.RPCResponse;
import com.velrario.proxy.rpc.Choice;
import com.velrario.proxy.rpc.Image;
import com.velrario.proxy.rpc.PerformInteractionResponse;
import com.velrario.proxy.rpc.enums.ImageType;
import com.velrario.proxy.rpc.enums.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubmenuManager implements AbstractSubmenuDataProvider.SubmenuDataListener {

    private static final String logTag = SubmenuManager.class.getSimpleName();

    /**
     * Type whose data is awaited; set just before a provider is asked and set to null once its
     * data arrives, so late or unrequested results are rejected.
     */
    private Type pendingType;
    /**
     * Owner told when loading starts and when the submenu closes; every close path in this class
     * goes through it.
     */
    private SubmenuHolder holder;
    private SdlApplication sdlApplication;
    /**
     * List behind the choices now on screen; a choice id is used directly as an index into it, so
     * it must be replaced before the matching choice set is performed.
     */
    private List<?> currentItems;
    /**
     * One shared listener for all perform-interaction requests; it holds the id of the choice set
     * to delete once the interaction finishes.
     */
    private ChoiceResponseListener responseListener = new ChoiceResponseListener();
    /**
     * Callbacks to the owning screen: loading is signalled when show() starts, closed on timeout,
     * failure, error, empty data or a track pick.
     */
    public interface SubmenuHolder {
        void onSubmenuLoading();
        void onSubmenuClosed();
    }

    /**
     * Each entry pairs the string shown as the interaction's initial text with the provider class
     * show() instantiates; its ordinal is also used as the choice set id (RANKING gives 0,
     * PLAYLIST_CONTENT gives 8).
     */
    public enum Type {
        RANKING(R.string.sdl_navi_top100, RankingProvider.class),
        NEW_RELEASES(R.string.sdl_navi_new_release, NewSongsProvider.class),
        PLAYLIST_PICKS(R.string.sdl_navi_playlistpicks, PlaylistPicksProvider.class),
        TIMELY_THEME(R.string.sdl_navi_timely_theme, TimelyThemeProvider.class),
        DOWNLOADED(R.string.sdl_navi_downloadedmusic, DownloadedSongsProvider.class),
        MY_PLAYLISTS(R.string.sdl_navi_myplaylists, MyPlaylistsProvider.class),
        FAVORITE_SONGS(R.string.sdl_navi_favorite_songs, FavoriteSongsProvider.class),
        LOCAL_MUSIC(R.string.sdl_navi_localmusic, LocalSongsProvider.class),
        /**
         * No provider class, so show() on this Type closes the submenu at once; it is reached only
         * through showPlaylistTracks, which creates its provider directly.
         */
        PLAYLIST_CONTENT(R.string.sdl_track_list_title, null);

        private Type(int titleRes, Class<? extends AbstractSubmenuDataProvider> clz) {
            this.titleRes = titleRes;
            providerClass = clz;
        }

        private Class<? extends AbstractSubmenuDataProvider> providerClass;
        private int titleRes;

        Class<? extends AbstractSubmenuDataProvider> getProviderClass() {
            return providerClass;
        }
        int getTitleRes() {
            return titleRes;
        }
    }

    SubmenuManager(SdlApplication app, SubmenuHolder holder) {
        this.sdlApplication = app;
        this.holder = holder;
    }

    private void showLoading() {
        holder.onSubmenuLoading();
    }

    private void closeSubmenu() {
        holder.onSubmenuClosed();
    }

    /**
     * At most 20 tracks are offered: with 35 tracks, count is 20, choice ids run 0 to 19 and the
     * voice commands run "song 1" to "song 20". Empty album image URLs are left out of the set
     * handed to the image manager.
     */
    private void buildTrackChoices(@NonNull final List<? extends Track> tracks, @NonNull final ChoiceSetListener listener) {
        final int count = Math.min(tracks.size(), 20);

        List<String> urlList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Track track = tracks.get(i);
            String url = track.album.image.getObsUrl(70);
            if (!TextUtils.isEmpty(url)) {
                urlList.add(url);
            }
        }

        // Choices are built only in the callback, after the image manager has mapped each source
        // URL to the name the head unit knows, so the caller's listener runs asynchronously.
        SdlImageManager.getsInstance().prepareImageSet(urlList, new SdlImageManager.ImageSetPrepareListener() {
            @Override
            public void onImageSetPrepared(Map<String, String> map) {
                List<Choice> choices = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    Track track = tracks.get(i);

                    Choice choice = new Choice();
                    choice.setChoiceID(i);
                    choice.setMenuName(track.title);
                    choice.setSecondaryText(TrackHelper.getAllArtistName(track.artistList));

                    Image choiceImage = new Image();
                    choiceImage.setImageType(ImageType.DYNAMIC);
                    // Looks up the prepared name by the same 70-pixel URL collected above; a track
                    // whose image was skipped or not prepared gets the default album image
                    // instead.
                    String newUrl = map.get(track.album.image.getObsUrl(70));
                    if (!TextUtils.isEmpty(newUrl)) {
                        choiceImage.setValue(newUrl);
                    } else {
                        // Set to default image
                        choiceImage.setValue(SdlImageManager.PresetImage.ALBUM_DEFAULT.sdlFilename);
                    }
                    choice.setImage(choiceImage);
                    // The voice command number is the choice id plus one, so saying "song 1"
                    // selects choice 0, the first track.
                    choice.setVrCommands(Collections.singletonList("song " + (i + 1)));
                    choices.add(choice);
                }

                listener.onChoicesReady(choices);
            }
        });
    }

    /**
     * Creates the choice set first and performs the interaction only from its result callback; if
     * creation fails, only a log line is written and the holder is not told.
     */
    private void createAndPerformChoiceSet(final int choiceSetId, final String initialText, List<Choice> choices) {
        final SdlProxyAccess proxyAccess = SdlProxyAccess.getInstance();
        DataProvider.query(proxyAccess, new SdlCreateInteractionChoiceSetParam(choiceSetId, choices), new SdlProxyAccess.SimpleResponseListener(){
            @Override
            public void atResult(DataParam request, @Nullable RPCResponse response) {
                // Recorded before the perform request is sent, so that the response listener's
                // onFinally deletes this set and not an earlier one.
                responseListener.setCurrentChoiceSetId(choiceSetId);
                SdlPerformInteractionParam performInteractionParam = new SdlPerformInteractionParam(choiceSetId, initialText);
                DataProvider.query(proxyAccess, performInteractionParam, responseListener);
            }

            @Override
            public void atFail(DataParam param, @NonNull Exception e) {
                JavaUtils.log(logTag, "Creating choice set failed!");
            }
        });
    }

    /**
     * currentItems is replaced before the asynchronous build starts, so the list matches the
     * choices once they are performed.
     */
    private void showTrackChoices(final int choiceSetId, final String initialText, final List<? extends Track> tracks) {
        this.currentItems = tracks;
        buildTrackChoices(tracks, new ChoiceSetListener() {
            @Override
            public void onChoicesReady(List<Choice> choices) {
                createAndPerformChoiceSet(choiceSetId, initialText, choices);
            }
        });
    }

    /**
     * Uses the first thumbnail at size 70, or null when the playlist has no thumbnails; the same
     * call is used both to collect URLs and to look them up, so the keys agree.
     */
    private String getPlaylistImageUrl(@NonNull Playlist playlist) {
        return playlist.thumbnailList != null && playlist.thumbnailList.size() > 0 ?
                playlist.thumbnailList.get(0).getObsUrl(70) : null;
    }

    /**
     * Same 20-item limit and image fallback as the track choices, but without secondary text, and
     * voice commands read "playlist 1" and up.
     */
    private void buildPlaylistChoices(@NonNull final List<? extends Playlist> playlists, @NonNull final ChoiceSetListener listener) {
        final int count = Math.min(playlists.size(), 20);

        List<String> urlList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Playlist playlist = playlists.get(i);
            String url = getPlaylistImageUrl(playlist);
            if (!TextUtils.isEmpty(url)) {
                urlList.add(url);
            }
        }

        SdlImageManager.getsInstance().prepareImageSet(urlList, new SdlImageManager.ImageSetPrepareListener() {
            @Override
            public void onImageSetPrepared(Map<String, String> map) {
                List<Choice> choices = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    Playlist playlist = playlists.get(i);

                    Choice choice = new Choice();
                    choice.setChoiceID(i);
                    choice.setMenuName(playlist.getTitle());

                    Image choiceImage = new Image();
                    choiceImage.setImageType(ImageType.DYNAMIC);
                    String newUrl = map.get(getPlaylistImageUrl(playlist));
                    if (!TextUtils.isEmpty(newUrl)) {
                        choiceImage.setValue(newUrl);
                    } else {
                        // Set to default image
                        choiceImage.setValue(SdlImageManager.PresetImage.ALBUM_DEFAULT.sdlFilename);
                    }
                    choice.setImage(choiceImage);
                    choice.setVrCommands(Collections.singletonList("playlist " + (i + 1)));
                    choices.add(choice);
                }

                listener.onChoicesReady(choices);
            }
        });
    }

    private void showPlaylistChoices(final int choiceSetId, final String initialText, final List<? extends Playlist> playlists) {
        this.currentItems = playlists;
        buildPlaylistChoices(playlists, new ChoiceSetListener() {
            @Override
            public void onChoicesReady(List<Choice> choices) {
                createAndPerformChoiceSet(choiceSetId, initialText, choices);
            }
        });
    }

    interface ChoiceSetListener {
        void onChoicesReady(List<Choice> choices);
    }

    /**
     * Reacts to the perform-interaction outcome; choiceSetId is -1 when no created set is waiting
     * to be deleted.
     */
    class ChoiceResponseListener extends SdlProxyAccess.SimpleResponseListener{
        private int choiceSetId = -1;
        final int noChoice = -1;

        private ChoiceResponseListener() {
        }

        void setCurrentChoiceSetId(int choiceSetId) {
            this.choiceSetId = choiceSetId;
        }

        /**
         * Deletes the set asynchronously and resets the id only after the delete request finishes,
         * whatever its outcome. Because ids come from Type.ordinal(), the same id is created again
         * the next time that Type is shown.
         */
        private void clearChoiceSet() {
            if (-1 != choiceSetId) {
                SdlProxyAccess proxyAccess = SdlProxyAccess.getInstance();
                DataProvider.query(proxyAccess, new SdlDeleteInteractionChoiceSetParam(choiceSetId), new SdlProxyAccess.SimpleResponseListener() {
                    @Override
                    public void atFinally(DataParam param) {
                        choiceSetId = -1;
                    }
                });
            }
        }

        @Override
        public void onResult(DataParam param, @Nullable RPCResponse response) {
            JavaUtils.log(logTag, "submenu: onResult() " + response.getClass().getSimpleName() + ": " + response.getSuccess());
            // See what was returned
            if (response instanceof PerformInteractionResponse) {
                PerformInteractionResponse peformResponse = (PerformInteractionResponse) response;
                // Check if it was succesful
                if (peformResponse.getResultCode().equals(Result.TIMED_OUT)) {
                    closeSubmenu();
                    JavaUtils.log(logTag, "Timeout");
                } else if (peformResponse.getResultCode().equals(Result.SUCCESS)) {
                    // Get the choice id
                    int choiceId = peformResponse.getChoiceID();
                    JavaUtils.log(logTag, "\tPerformInteractionResponse choice: " + choiceId);
                    Object data = null;
                    // An id outside currentItems leaves data null, so neither branch below runs
                    // and nothing happens.
                    if (choiceId >= 0 && choiceId < currentItems.size()) {
                        data = currentItems.get(choiceId);
                    }
                    if(data instanceof Track){
                        // Close the submenu before starting playback.
                        closeSubmenu();
                        Track track = (Track) data;
                        JavaUtils.log(logTag, "Track: " + track.title);
                        // Playback starts at choiceId within the whole current list, not only the
                        // 20 items that were shown; picking choice 3 starts with the fourth track.
                        PlaybackHelper.playlist(null, choiceId, (List<Track>) currentItems, false, true, 0, false, false);
                    } else if(data instanceof Playlist){
                        Playlist playlist = (Playlist) data;
                        JavaUtils.log(logTag, "Playlist: " + playlist.getTitle());
                        // The submenu is not closed here; the playlist's tracks are fetched and
                        // shown as a new choice set.
                        showPlaylistTracks(playlist);
                    }
                }
            }
        }

        @Override
        public void onFail(DataParam request, @NonNull Exception e) {
            // A failed perform request closes the submenu; the set is still deleted in onFinally.
            closeSubmenu();
        }

        @Override
        public void onFinally(DataParam param) {
            // Runs after every perform response, success or failure, so each choice set lives only
            // for one interaction.
            clearChoiceSet();
        }
    }

    private void showPlaylistTracks(Playlist playlist) {
        PlaylistTracksProvider provider = new PlaylistTracksProvider();
        // Set before the request so that the resulting data passes the pendingType check in
        // onSubmenuData.
        pendingType = Type.PLAYLIST_CONTENT;
        provider.getSubmenuData(this, playlist);
    }

    /**
     * Receives fetched submenu data and shows it as a choice set.
     */
    @Override
    public void onSubmenuData(Type type, @NonNull List<?> obj) {
        // Data for any Type other than the awaited one is logged and dropped, which also drops a
        // second delivery once pendingType has been cleared.
        if (type != pendingType) {
            JavaUtils.log(logTag, "Ignore unexpected data " + type + " while expecting " + pendingType);
            return;
        }

        // For empty data pendingType is cleared, the submenu is closed and an alert is shown.
        if (obj.size() == 0) {
            pendingType = null;
            closeSubmenu();
            sdlApplication.showAlert(R.string.sdl_track_zero);
            return;
        }
        pendingType = null;
        // The Type's ordinal becomes the choice set id; the title resource becomes the
        // interaction's initial text.
        int choiceSetId = type.ordinal();
        String initialText = sdlApplication.getContext().getString(type.getTitleRes());
        // The kind of list is decided by the first element only; a list of neither tracks nor
        // playlists is logged and the submenu stays open.
        Object object = obj.get(0);
        if (object instanceof Track) {
            // Create a choice set
            showTrackChoices(choiceSetId, initialText, (List<Track>) obj);

        } else if (object instanceof Playlist) {
            showPlaylistChoices(choiceSetId, initialText, (List<? extends Playlist>) obj);
        } else {
            JavaUtils.log(logTag, "Unexpected data: " + object);
        }
    }

    @Override
    public void onSubmenuDataError(AbstractSubmenuDataProvider.Error errorType, @Nullable Exception e) {
        JavaUtils.log(logTag, "onSubmenuDataError() " + errorType);
        closeSubmenu();
        switch (errorType) {
            case ERROR_NO_TRACK:
            case ERROR_STORAGE:
            case ERROR_PERMISSION:
                sdlApplication.showAlert(R.string.sdl_track_zero);
                break;
            case ERROR_NO_PLAYLIST:
                sdlApplication.showAlert(R.string.sdl_playlist_zero);
                break;
            case ERROR_NETWORK:
                sdlApplication.showAlert(R.string.sdl_error_network);
                break;
            default:
                break;
        }
    }

    /**
     * Loading is shown first; the submenu is closed again if the Type has no provider or the
     * provider cannot be created.
     */
    public void show(SubmenuManager.Type type) {
        boolean success = false;
        showLoading();
        Class<? extends AbstractSubmenuDataProvider> clz = type.getProviderClass();
        if (clz != null) {
            try {
                // Created by reflection, so each provider class needs an accessible no-argument
                // constructor; other exceptions are not caught and propagate to the caller.
                AbstractSubmenuDataProvider provider = clz.newInstance();
                // Set before getSubmenuData so that a provider answering during that call is not
                // rejected as unexpected.
                pendingType = type;
                provider.getSubmenuData(this, sdlApplication);
                success = true;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (!success) {
            closeSubmenu();
        }
    }
}
