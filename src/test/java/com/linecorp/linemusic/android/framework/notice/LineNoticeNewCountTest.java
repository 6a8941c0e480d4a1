package com.linecorp.linemusic.android.framework.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notice badge: the app asks the notice server how many notices came since the board was
 * last read, and what the latest version of the app is.
 */
@RunWith(RobolectricTestRunner.class)
public class LineNoticeNewCountTest {

    /**
     * Runs after every test, so each test that starts the server finds the port free.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Runs the main looper for up to 500 rounds of 20 ms, about 10 s, until the callback fills
     * result[0]. Returns null if it never does.
     */
    private static Object await(Object[] result) throws InterruptedException {
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void theBadgeCountsTheNoticesNotYetReadAndTheAppInfoNamesTheLatestVersion() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        final LineNoticeManager manager = LineNoticeManager.getInstance();
        manager.initialize();

        final Object[] count = new Object[1];
        manager.checkBoardNewCount(new LineNoticeManager.OnResult<Integer>() {
            @Override
            public void onWorks(Integer data) {
                // A null count becomes "failed" so the wait ends at once and the assertion shows
                // the failure instead of a timeout.
                count[0] = data == null ? "failed" : data;
            }
        });
        // the board was never read: both documents of the notice board are new
        assertEquals(2, await(count));

        final Object[] info = new Object[1];
        manager.checkAppInfo(new LineNoticeManager.OnResult<String[]>() {
            @Override
            public void onWorks(String[] data) {
                info[0] = data;
            }
        });
        // the installed version is the latest: no update is offered
        final android.app.Application app = RuntimeEnvironment.getApplication();
        // The latest version code from the server is compared as a string with the installed one.
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                ((String[]) await(info))[LineNoticeManager.RESULT_APPVERSION_CODE]);
    }
}
