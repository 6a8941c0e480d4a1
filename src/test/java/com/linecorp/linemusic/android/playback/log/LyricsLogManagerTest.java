package com.linecorp.linemusic.android.playback.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.time.Duration;

/**
 * A lyrics log waits on disk while the server can't be reached and is sent once it can.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsLogManagerTest {

    /**
     * Each test starts with no stub server running and no signed-in user.
     */
    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /**
     * Polls up to 100 rounds of 50 ms, about 5 s, until the save directory holds the expected
     * number of files; it returns the last count so a failed assertion shows it. A missing
     * directory counts as 0.
     */
    private static int waitingBatches(LyricsLogManager manager, int expected) throws InterruptedException {
        int count = -1;
        for (int i = 0; i < 100 && count != expected; i++) {
            Thread.sleep(50);
            // Moves the main looper on by the same time so work posted to it runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            final File[] files = new File(manager.getSavePath()).listFiles();
            count = files == null ? 0 : files.length;
        }
        return count;
    }

    @Test
    public void logKeptWhileTheServerIsDownIsSentLater() throws Exception {
        // The waiting batch is kept in a file the app encrypts with a PBKDF2 key that it reads by
        // reflection: on Android that key is BouncyCastle's, a public class; the JVM's own provider
        // hands back one that reflection may not call. BouncyCastle first, as on a device.
        final Provider bouncyCastle = Security.getProvider("BC");
        // insertProviderAt does nothing when the provider is already installed, so it is removed
        // first.
        Security.removeProvider("BC");
        Security.insertProviderAt(bouncyCastle, 1);
        // The time suffix gives each run a new login id.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final LyricsLogManager manager = LyricsLogManager.getInstance();

        // The server is not started yet, so sending fails and the batch stays on disk.
        manager.addLog("credential-u1", null, "tr001");
        assertEquals(1, waitingBatches(manager, 1));

        StubServer.start(StubServer.DEFAULT_PORT);
        manager.flush();
        assertEquals(0, waitingBatches(manager, 0));
    }
}
