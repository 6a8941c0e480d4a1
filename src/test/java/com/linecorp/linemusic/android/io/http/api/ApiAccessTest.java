/*
 * Drives ApiAccess end to end against a local StubServer. The server starts once for the class,
 * and a user is signed in before each test. albumEnd builds a GET_ALBUM_END request for one album
 * id and waits for the DataProvider callback. A known id must parse into AlbumEndResponse. An
 * unknown id must give no result and an exception that ExceptionHelper maps to ALBUM_NOT_FOUND.
 */
package com.linecorp.linemusic.android.io.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.album.AlbumEndResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network path: ApiAccess asks the (stand-in) server over HTTP, as a signed-in user, and
 * parses the JSON answer into the model; the server's error answer becomes an exception whose
 * ErrorType the screens act on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiAccessTest {

    /**
     * Runs once, before any test in the class, so every request reaches the server on the default
     * port.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    /**
     * Runs before every test, so each request carries a signed-in user whatever earlier tests did.
     */
    @Before
    public void signIn() {
        // What the app stores after signing in: the access token sent as x-lct.
        UserManager.getInstance().updateLineLogin("local.tester.1", "tester");
    }

    /**
     * Generic in the response type, so result is read without a cast. The error test relies on
     * onFinally running after a failure as well, since that is what ends await.
     */
    static final class Result<T> extends SimpleOnResultListener<T> {
        T result;
        Exception exception;
        boolean finished;

        @Override
        public void onResult(DataParam param, T result) {
            super.onResult(param, result);
            this.result = result;
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception e) {
            super.onFail(param, e);
            this.exception = e;
        }

        @Override
        public void onFinally(DataParam param) {
            super.onFinally(param);
            finished = true;
        }

        /**
         * Allows up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds, to leave room
         * for the HTTP round trip.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && !finished; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("the request did not finish", finished);
            return this;
        }
    }

    private static Result<AlbumEndResponse> albumEnd(String albumId) throws InterruptedException {
        // The album id becomes the request path. Every request built here has all-error-skip set.
        final ApiParam param = new ApiParam.Builder(ApiRaw.GET_ALBUM_END)
                .setPath(albumId)
                .setAllErrorSkip(true)
                .create();
        final Result<AlbumEndResponse> result = new Result<>();
        // query returns before the answer arrives, and the answer comes through the listener. That
        // is why this helper returns only after await.
        DataProvider.query(new ApiAccess<AlbumEndResponse>(), param, result);
        return result.await();
    }

    @Test
    public void albumJsonArrivesAsTheModel() throws Exception {
        final Result<AlbumEndResponse> result = albumEnd("al01");

        assertNull(result.exception);
        // Three levels deep: the listener's field, then the parsed response, then the response's
        // result body, which holds the album.
        assertNotNull(result.result.result);
        assertEquals("Morning Album", result.result.result.album.title);
    }

    @Test
    public void serverErrorBecomesItsErrorType() throws Exception {
        final Result<AlbumEndResponse> result = albumEnd("no-such-album");

        assertNull(result.result);
        // Compared by identity, because screens act on the ErrorType constant and not on the
        // exception's message.
        assertSame(ErrorType.ALBUM_NOT_FOUND, ExceptionHelper.getErrorType(result.exception));
    }
}
