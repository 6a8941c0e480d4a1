/*
 * Plays the head unit by handing an SdlProxyALM to SdlProxyAccess and answering the requests the
 * image manager sends through it. Each test waits until a request of the wanted type appears in
 * the proxy's sent list, then calls that request's own response listener with a hand-built
 * response. A request has to be sent before it can be answered. One test reports every preset but
 * one as present and expects a single persistent PNG upload. The other refuses a downloaded cover
 * and expects a null file name.
 */
package com.linecorp.linemusic.android.sdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.linecorp.linemusic.android.sdl.io.SdlProxyAccess;
import com.linecorp.linemusic.stub.server.StubServer;
import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.SdlProxyALM;
import com.velrario.proxy.rpc.ListFiles;
import com.velrario.proxy.rpc.ListFilesResponse;
import com.velrario.proxy.rpc.PutFile;
import com.velrario.proxy.rpc.PutFileResponse;
import com.velrario.proxy.rpc.enums.FileType;
import com.velrario.proxy.rpc.enums.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Before the menu and player show on the head unit, the app's preset images are put on it: the
 * head unit is asked which files it has, and only the missing presets are uploaded, kept there
 * for later connections.
 */
@RunWith(RobolectricTestRunner.class)
public class SdlImageManagerTest {

    /**
     * Read by awaitRequest. Each test assigns its own proxy before waiting.
     */
    private SdlProxyALM proxy;

    /**
     * Returns the first sent request of the given type. It tries up to 1000 rounds, sleeping 10 ms
     * and idling the main looper each round, about ten seconds in all, because the manager's work
     * may run on other threads or be posted to the main looper. If none arrives, it fails with the
     * type's name.
     */
    private <T extends RPCRequest> T awaitRequest(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (RPCRequest request : proxy.getSentRequests()) {
                if (type.isInstance(request)) {
                    return type.cast(request);
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no " + type.getSimpleName() + " was sent");
    }

    @Test
    public void onlyThePresetsTheHeadUnitLacksAreUploaded() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Whatever the manager sends through this proxy is read back from getSentRequests.
        proxy = new SdlProxyALM(application, new SimpleProxyListener() { }, null, "app", null, null, null,
                Boolean.TRUE, null, null, null, null, "id", null, false, false);
        SdlProxyAccess.getInstance().setProxy(proxy);
        // createInstance must run before getsInstance is used.
        SdlImageManager.createInstance(application);

        final AtomicReference<Boolean> prepared = new AtomicReference<>();
        SdlImageManager.getsInstance().preparePresetImages(new SdlImageManager.PresetImagePrepareListener() {
            @Override
            public void onPresetImagePrepared(boolean result) {
                prepared.set(result);
            }
        });

        ListFiles listFiles = awaitRequest(ListFiles.class);
        List<String> onHeadUnit = new ArrayList<>();
        // Every preset except BUTTON_SHUFFLE_ON is listed as already present, so exactly one
        // should be missing.
        for (SdlImageManager.PresetImage image : SdlImageManager.PresetImage.values()) {
            if (image != SdlImageManager.PresetImage.BUTTON_SHUFFLE_ON) {
                onHeadUnit.add(image.sdlFilename);
            }
        }
        ListFilesResponse files = new ListFilesResponse();
        files.setSuccess(true);
        files.setFilenames(onHeadUnit);
        // Replies through the request's own listener with its correlation id, as a head unit's
        // response would arrive.
        listFiles.getOnRPCResponseListener().onResponse(listFiles.getCorrelationID(), files);

        PutFile putFile = awaitRequest(PutFile.class);
        assertEquals(SdlImageManager.PresetImage.BUTTON_SHUFFLE_ON.sdlFilename, putFile.getSdlFileName());
        assertEquals(FileType.GRAPHIC_PNG, putFile.getFileType());
        // Persistent, so the head unit keeps the file across connections.
        assertTrue(putFile.getPersistentFile());
        assertTrue(putFile.getFileData().length > 0);

        PutFileResponse written = new PutFileResponse();
        written.setSuccess(true);
        putFile.getOnRPCResponseListener().onResponse(putFile.getCorrelationID(), written);
        // Waits up to 500 rounds of 10 ms for the prepared callback, which may be delivered on the
        // main looper.
        for (int i = 0; i < 500 && prepared.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(prepared.get());
        assertTrue(prepared.get());
        // Two requests, the ListFiles and one PutFile, so no preset already on the head unit was
        // uploaded again.
        assertEquals(2, proxy.getSentRequests().size());
    }

    @Test
    public void aCoverTheHeadUnitDoesNotTakeIsAnsweredWithNoFile() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        proxy = new SdlProxyALM(application, new SimpleProxyListener() { }, null, "app", null, null, null,
                Boolean.TRUE, null, null, null, null, "id", null, false, false);
        SdlProxyAccess.getInstance().setProxy(proxy);
        SdlImageManager.createInstance(application);
        // The stub server serves the cover image that the manager downloads before the PutFile.
        StubServer.start(StubServer.DEFAULT_PORT);
        try {
            // Starts non-null so that a null written by the callback can be told apart from no
            // answer at all.
            final AtomicReference<String> prepared = new AtomicReference<>("not answered");
            SdlImageManager.getsInstance().prepareImage("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/api/image/album.png",
                    new SdlImageManager.ImagePrepareListener() {
                        @Override
                        public void onImagePrepared(String sdlFilename) {
                            prepared.set(sdlFilename);
                        }
                    });

            // the cover downloads, but the head unit has no room for it
            PutFile putFile = awaitRequest(PutFile.class);
            PutFileResponse refused = new PutFileResponse();
            refused.setSuccess(false);
            refused.setResultCode(Result.OUT_OF_MEMORY);
            putFile.getOnRPCResponseListener().onResponse(putFile.getCorrelationID(), refused);
            // Keeps waiting while the value is still non-null, up to 500 rounds of 10 ms.
            for (int i = 0; i < 500 && prepared.get() != null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(prepared.get());
        } finally {
            StubServer.stop();
        }
    }
}
