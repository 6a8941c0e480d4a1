/*
 * Tests the notice library against an HttpServer on a loopback port. The app's meta-data points
 * LineNotice.META_DATA_HOST at that server before LineNotice.init, and the paths served under
 * /v1/a1/android match the app id a1 set next. Asynchronous calls report through a callback that
 * stores its result in an AtomicReference, and await polls that reference while draining the
 * Robolectric main looper. Besides the answers, tests check the counts and timestamps the library
 * keeps in NoticePreference.
 */
package jp.quatenex.common.android.notice.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.util.NoticePreference;

/**
 * The notice library against a notice server on a loopback port: opening a board, fetching a help
 * document, and asking how many notices are new.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardHelpContentTaskTest {

    private HttpServer server;
    private Application application;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port, which setUp then writes into the host meta-data.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The d9 document answers 200 with a small JSON body that the help test expects back
        // verbatim.
        server.createContext("/v1/a1/android/help/document/d9", exchange -> answer(exchange, 200, "{\"title\":\"How to play\"}"));
        // The missing document answers 404, the failure case.
        server.createContext("/v1/a1/android/help/document/missing", exchange -> answer(exchange, 404, "{}"));
        server.createContext("/v1/a1/android/notice/newcount", exchange -> answer(exchange, 200, "{\"newCount\":3}"));
        server.start();

        application = RuntimeEnvironment.getApplication();
        // Robolectric's package info for this app is changed in place; its metaData can be null,
        // so a Bundle is created first.
        PackageInfo packageInfo = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        if (packageInfo.applicationInfo.metaData == null) {
            packageInfo.applicationInfo.metaData = new Bundle();
        }
        packageInfo.applicationInfo.metaData.putString(LineNotice.META_DATA_HOST, "http://127.0.0.1:" + server.getAddress().getPort());

        // init is called only once the host meta-data is in place.
        LineNotice.init(application);
        LineNoticeConfig.setAppId("a1");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Sends the status with the exact body length, then closing the response body ends the
     * exchange.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static <T> NoticeCallbackResult<T> await(AtomicReference<NoticeCallbackResult<T>> result) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about five seconds, idling the main looper every
        // round so callbacks posted there run.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null here means the task never called back within the wait.
        assertNotNull("no answer from the notice task", result.get());
        return result.get();
    }

    /**
     * The isSuccess argument is dropped; tests read success from the stored result itself.
     */
    private static <T> LineNoticeCallback<T> into(final AtomicReference<NoticeCallbackResult<T>> result) {
        return new LineNoticeCallback<T>() {
            @Override
            public void onResult(boolean isSuccess, NoticeCallbackResult<T> callbackResult) {
                result.set(callbackResult);
            }
        };
    }

    @Test
    public void aBoardOpensInTheConfiguredBoardActivity() {
        LineNoticeConfig.setBoardActivity(NoticeBoardActivity.class);
        // No server call: the board opens as an activity, with category and document id passed as
        // extras.
        LineNotice.showBoardContent("terms", "privacy");

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(NoticeBoardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("terms", started.getStringExtra(NoticeBoardActivity.EXTRA_CATEGORY));
        assertEquals("privacy", started.getStringExtra(NoticeBoardActivity.EXTRA_DOCUMENT_ID));
    }

    @Test
    public void aHelpDocumentArrivesAsItsJsonAndMarksTheHelpBoardRead() throws Exception {
        // Preset to 5 so the test can see whether a successful fetch resets it.
        NoticePreference.saveInt("new_document_count_help", 5);
        AtomicReference<NoticeCallbackResult<String>> result = new AtomicReference<>();
        BoardHelpContentTask.getBoardHelpContent("d9", into(result));

        NoticeCallbackResult<String> answer = await(result);
        assertTrue(answer.isSuccess());
        assertEquals("{\"title\":\"How to play\"}", answer.getData());
        // A successful help fetch sets the help count to 0 and stores a request timestamp; the
        // defaults -1 and 0L would show the keys were never written.
        assertEquals(0, NoticePreference.getInt("new_document_count_help", -1));
        assertTrue(NoticePreference.getLong("board_request_timestamp_help", 0L) > 0L);
    }

    @Test
    public void aMissingDocumentFailsAndLeavesTheBoardUnread() throws Exception {
        // Same preset; a 404 must leave it at 5.
        NoticePreference.saveInt("new_document_count_help", 5);
        AtomicReference<NoticeCallbackResult<String>> result = new AtomicReference<>();
        BoardHelpContentTask.getBoardHelpContent("missing", into(result));

        NoticeCallbackResult<String> answer = await(result);
        assertFalse(answer.isSuccess());
        assertNotNull(answer.getError());
        assertEquals(5, NoticePreference.getInt("new_document_count_help", -1));
    }

    @Test
    public void theNewNoticeCountIsReadFromTheServer() throws Exception {
        AtomicReference<NoticeCallbackResult<BoardNewCount>> result = new AtomicReference<>();
        // The notice board's count comes from /notice/newcount, and the library also stores it as
        // new_document_count_notice.
        LineNotice.getBoardNewCount("notice", into(result));

        NoticeCallbackResult<BoardNewCount> answer = await(result);
        assertTrue(answer.isSuccess());
        assertEquals(3, answer.getData().getNewCount());
        assertEquals(3, NoticePreference.getInt("new_document_count_notice", -1));
    }
}
