package com.linecorp.linemusic.android.sdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;
import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.RPCResponse;
import com.velrario.proxy.SdlProxyALM;
import com.velrario.proxy.rpc.AddCommand;
import com.velrario.proxy.rpc.Choice;
import com.velrario.proxy.rpc.CreateInteractionChoiceSet;
import com.velrario.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.velrario.proxy.rpc.ListFiles;
import com.velrario.proxy.rpc.ListFilesResponse;
import com.velrario.proxy.rpc.OnButtonPress;
import com.velrario.proxy.rpc.OnCommand;
import com.velrario.proxy.rpc.OnHMIStatus;
import com.velrario.proxy.rpc.PerformInteraction;
import com.velrario.proxy.rpc.PerformInteractionResponse;
import com.velrario.proxy.rpc.PutFile;
import com.velrario.proxy.rpc.PutFileResponse;
import com.velrario.proxy.rpc.Show;
import com.velrario.proxy.rpc.SubscribeButton;
import com.velrario.proxy.rpc.enums.ButtonName;
import com.velrario.proxy.rpc.enums.HMILevel;
import com.velrario.proxy.rpc.enums.Result;
import com.velrario.transport.SdlBroadcastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A head unit connects: the router's broadcast starts the SDL service, the head unit brings the
 * app to the front, and the app puts up its menu and its player, which plays the ranking and
 * shows the playing track with its soft buttons; the head unit's seek button skips to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class SdlServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Requests headUnit has already answered. getSentRequests is scanned whole on every round, so
     * without this a request would be answered again each time.
     */
    private final List<RPCRequest> answered = new ArrayList<>();

    @After
    public void tearDown() {
        // StubServer.stop may already have run inside the test; both steps leave the next test to
        // set up its own server and user in connect().
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    @Test
    public void aConnectedHeadUnitGetsTheMenuShowsWhatPlaysAndSkipsWithItsButton() throws Exception {
        final SdlProxyALM proxy = connect();

        // with nothing queued, the player plays the ranking and shows its first track
        final TrackContainerManager queue = TrackContainerManager.getInstance();
        Show playing = null;
        Track current = null;
        // Both sides move while playback starts, so the last track Show and the head of queue 0
        // are sampled afresh each round until the titles agree.
        for (final long end = deadline(); before(end) && (playing == null || current == null || !current.title.equals(playing.getMainField1()));) {
            headUnit(proxy);
            for (RPCRequest request : proxy.getSentRequests()) {
                // A Show with a second field set is taken as the track screen; the last one sent
                // wins.
                if (request instanceof Show && ((Show) request).getMainField2() != null) {
                    playing = (Show) request;
                }
            }
            current = queue.getTrack(0, queue.getCurrentReferKey());
        }
        assertNotNull("the playing track is shown", playing);
        assertNotNull("the ranking is queued", current);
        assertEquals(current.title, playing.getMainField1());
        // The counts are exact, so a menu entry or button subscription sent twice fails here.
        assertEquals(3, playing.getSoftButtons().size());
        assertEquals(SdlMenuManager.MenuCommand.values().length, count(proxy, AddCommand.class));
        assertEquals(3, count(proxy, SubscribeButton.class));

        // the head unit's seek-right button skips to the next track, and the screen follows
        final OnButtonPress seekRight = new OnButtonPress();
        seekRight.setButtonName(ButtonName.SEEKRIGHT);
        proxy.getProxyListener().onOnButtonPress(seekRight);
        final Show first = playing;
        Track next = null;
        // playing == first compares references: the wait goes on until a Show sent after the first
        // one names the new track.
        for (final long end = deadline(); before(end) && (playing == first || next == null || !next.title.equals(playing.getMainField1()));) {
            headUnit(proxy);
            next = queue.getTrack(0, queue.getCurrentReferKey());
            final List<RPCRequest> sent = proxy.getSentRequests();
            // Only requests after the first track Show count, so the screen from before the skip
            // can't end the wait.
            for (RPCRequest request : sent.subList(sent.indexOf(first) + 1, sent.size())) {
                if (request instanceof Show && ((Show) request).getMainField2() != null) {
                    playing = (Show) request;
                }
            }
        }
        assertNotNull(next);
        assertEquals(next.title, playing.getMainField1());
        assertFalse(first.getMainField1().equals(playing.getMainField1()));
    }

    @Test
    public void theShuffleButtonWorksWhileNothingPlays() throws Exception {
        final SdlProxyALM proxy = connect();
        // the ranking can't be had, so the player shows that nothing plays
        StubServer.stop();
        final String nothingPlays = application.getString(R.string.sdl_player_zero_title);
        Show noTrack = null;
        for (final long end = deadline(); before(end) && noTrack == null;) {
            headUnit(proxy);
            for (RPCRequest request : proxy.getSentRequests()) {
                if (request instanceof Show && nothingPlays.equals(((Show) request).getMainField1())) {
                    noTrack = (Show) request;
                }
            }
        }
        assertNotNull("the player shows that nothing plays", noTrack);

        // the user turns shuffle on with the player's soft button, and the app goes on
        final TrackContainerManager queue = TrackContainerManager.getInstance();
        // Read before the press, so the assertion checks for a change whatever the starting mode
        // was.
        final int shuffle = queue.getShuffleMode(0);
        final OnButtonPress press = new OnButtonPress();
        press.setButtonName(ButtonName.CUSTOM_BUTTON);
        // The custom button id is the ButtonAction ordinal.
        press.setCustomButtonName(FullPlayerManager.ButtonAction.SHUFFLE.ordinal());
        proxy.getProxyListener().onOnButtonPress(press);
        // Nothing on screen marks the change, so run 20 fixed rounds: about 20 × (50 ms real + 100
        // ms on the looper).
        for (int i = 0; i < 20; i++) {
            headUnit(proxy);
        }
        assertFalse(shuffle == queue.getShuffleMode(0));
    }

    /** The user u1 signed in, the app's services bound, a head unit connected in front with the app's images. */
    private SdlProxyALM connect() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The login id carries the clock, so each run signs in under a new id; "u1" is the key
        // StubServer.users().of looks up.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        // the services the app binds, as Android hands their binders over
        for (Class<? extends Service> type : Arrays.asList(CacheService.class, AbstractPlaybackService.DEFAULT_CLASS)) {
            final Service service = Robolectric.buildService(type).create().get();
            // by the app's own explicit intent: a binder given by component alone would answer every bind
            final Intent bind = new Intent().setComponent(new ComponentName(application, type));
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        }

        new SdlReceiver().onReceive(application,
                new Intent(SdlBroadcastReceiver.ACTION_START_SERVICE).putExtra(SdlBroadcastReceiver.EXTRA_FORCE_CONNECT, true));
        final Intent start = shadowOf(application).getNextStartedService();
        // Built from the intent the receiver produced, so the service gets the force_connect extra
        // exactly as the receiver passed it on.
        Robolectric.buildService(SdlService.class, start).create().startCommand(0, 1);

        final SdlProxyALM proxy = SdlProxyALM.getConnected();
        // Null here means the service did not connect during create and startCommand.
        assertNotNull("the service connects to the head unit", proxy);
        final OnHMIStatus full = new OnHMIStatus();
        full.setHmiLevel(HMILevel.HMI_FULL);
        // The head unit's first HMI_FULL status; the app's ListFiles request is awaited only after
        // it.
        full.setFirstRun(true);
        proxy.getProxyListener().onOnHMIStatus(full);

        // the head unit already holds the app's images
        final ListFiles listFiles = await(proxy, ListFiles.class);
        final List<String> onHeadUnit = new ArrayList<>();
        for (SdlImageManager.PresetImage image : SdlImageManager.PresetImage.values()) {
            onHeadUnit.add(image.sdlFilename);
        }
        final ListFilesResponse files = new ListFilesResponse();
        files.setSuccess(true);
        files.setFilenames(onHeadUnit);
        // Answering with every preset filename tells the app all presets are already on the head
        // unit; any other PutFile is answered by headUnit.
        listFiles.getOnRPCResponseListener().onResponse(listFiles.getCorrelationID(), files);
        return proxy;
    }

    @Test
    public void aMenuEntryListsItsSongsOnTheHeadUnitAndTheChosenOnePlays() throws Exception {
        final SdlProxyALM proxy = connect();
        // Order matters: headUnit picks choice 0, so the first favorite, tr002, is the one
        // expected to play.
        StubServer.users().of("u1").favoriteTracks.addAll(Arrays.asList("tr002", "tr001"));
        final OnCommand favorites = new OnCommand();
        // The command id is the enum ordinal, the id the menu assigns.
        favorites.setCmdID(SdlMenuManager.MenuCommand.MENU_FAVORITE_SONGS.ordinal());
        proxy.getProxyListener().onOnCommand(favorites);

        // the head unit lists the songs, the user picks the first, and it plays
        final TrackContainerManager queue = TrackContainerManager.getInstance();
        Track current = null;
        for (final long end = deadline(); before(end) && (current == null || !"tr002".equals(current.id));) {
            headUnit(proxy);
            current = queue.getTrack(0, queue.getCurrentReferKey());
        }
        final List<Choice> list = await(proxy, CreateInteractionChoiceSet.class).getChoiceSet();
        assertEquals("Rain City", list.get(0).getMenuName());
        assertEquals("Wind Night", list.get(1).getMenuName());
        assertEquals("tr002", current.id);
    }

    @Test
    public void musicOnThisPhoneListsSongsWithoutArtAndTheChosenOnePlays() throws Exception {
        // songs on the phone, and no album art: as a recent Android's media store, which reports none
        // (Robolectric's own media store, set aside here, has no album table to ask)
        final RoboCursor songs = new RoboCursor();
        songs.setColumnNames(Arrays.asList(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST));
        songs.setResults(new Object[][]{
                {"7", "Morning Walk", "/sdcard/Music/walk.mp3", "3", "Voice Memos", "2", "Me"},
                {"8", "Evening Rain", "/sdcard/Music/rain.mp3", "3", "Voice Memos", "2", "Me"}});
        // With the media store's provider set aside, the query falls to the cursor registered on
        // the shadow resolver.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        shadowOf(application.getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs);
        final SdlProxyALM proxy = connect();
        // the ranking, played while nothing is queued, starts before the user opens the menu
        final TrackContainerManager queue = TrackContainerManager.getInstance();
        // The menu is opened only once queue 0 has a refer key, so the local song is chosen after
        // the ranking has started.
        for (final long end = deadline(); before(end) && queue.getCurrentReferKey() == null;) {
            headUnit(proxy);
        }
        final OnCommand local = new OnCommand();
        local.setCmdID(SdlMenuManager.MenuCommand.MENU_LOCAL_MUSIC.ordinal());
        proxy.getProxyListener().onOnCommand(local);

        // the head unit lists them with the default image, the user picks the first, and it plays
        Track current = null;
        for (final long end = deadline(); before(end) && (current == null || !"7".equals(current.id));) {
            headUnit(proxy);
            current = queue.getTrack(0, queue.getCurrentReferKey());
        }
        final List<Choice> list = await(proxy, CreateInteractionChoiceSet.class).getChoiceSet();
        assertEquals("Evening Rain", list.get(1).getMenuName());
        assertEquals(SdlImageManager.PresetImage.ALBUM_DEFAULT.sdlFilename, list.get(0).getImage().getValue());
        assertEquals("7", current.id);
    }

    /** A moment of the app's time: the head unit takes the files and lists sent to it, and the user picks the first item. */
    private void headUnit(SdlProxyALM proxy) {
        idle();
        for (RPCRequest request : proxy.getSentRequests()) {
            // Each request is answered at most once; only PutFile, the choice set and the
            // interaction get an answer, anything else stays unanswered.
            final RPCResponse response = answered.contains(request) ? null
                    : request instanceof PutFile ? new PutFileResponse()
                    : request instanceof CreateInteractionChoiceSet ? new CreateInteractionChoiceSetResponse()
                    : request instanceof PerformInteraction ? new PerformInteractionResponse() : null;
            if (response != null) {
                answered.add(request);
                response.setSuccess(true);
                response.setResultCode(Result.SUCCESS);
                if (response instanceof PerformInteractionResponse) {
                    ((PerformInteractionResponse) response).setChoiceID(0);
                }
                // The answer goes to the request's own listener under its own correlation id, as a
                // matching reply would.
                request.getOnRPCResponseListener().onResponse(request.getCorrelationID(), response);
            }
        }
    }

    private static int count(SdlProxyALM proxy, Class<? extends RPCRequest> type) {
        int count = 0;
        for (RPCRequest request : proxy.getSentRequests()) {
            if (type.isInstance(request)) {
                count++;
            }
        }
        return count;
    }

    private static <T extends RPCRequest> T await(SdlProxyALM proxy, Class<T> type) {
        // Returns the first matching request in the sent list, even one sent earlier in the test.
        for (final long end = deadline(); before(end);) {
            for (RPCRequest request : proxy.getSentRequests()) {
                if (type.isInstance(request)) {
                    return type.cast(request);
                }
            }
            idle();
        }
        throw new AssertionError("no " + type.getSimpleName() + " was sent");
    }

    /** The app's clock moves on a little, its other threads get real time, then the main thread catches up. */
    private static void idle() {
        try {
            // Each call costs 50 ms of real time, for threads such as network calls to the stub
            // server, and then moves the main looper 100 ms.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A wait ends when what it waits for shows, or after a minute of real time, however busy the machine. */
    private static long deadline() {
        // System.nanoTime is monotonic, so a wall-clock change can't stretch or cut the wait.
        return System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
    }

    private static boolean before(long deadline) {
        // Comparing the difference rather than the raw values stays correct if nanoTime wraps.
        return deadline - System.nanoTime() > 0;
    }
}
