/*
 * Checks FavoriteHelper in two ways: isSuccess is called directly on hand-made response objects,
 * and the favourite requests run against StubServer with a signed-in user. Each request takes an
 * OnResult built by into, which writes success values and errors alike into a one-slot array.
 * await polls that slot while idling the main looper, and the test then compares it with the
 * server's own record of the user.
 */
package com.linecorp.linemusic.android.helper;

import android.os.Looper;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.FavoritableItem;
import com.linecorp.linemusic.android.model.favorite.Favorite;
import com.linecorp.linemusic.android.model.favorite.FavoriteResponse;
import com.linecorp.linemusic.android.model.playlist.Success;
import com.linecorp.linemusic.android.model.playlist.SuccessResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoriteHelperTest {

    /**
     * The favourite, follow and subscription apis answer in three shapes; each tells success
     * its own way, and anything else is a failure.
     */
    @Test
    public void eachAnswerShapeTellsWhetherTheServerAccepted() {
        final BooleanResponse booleanResponse = new BooleanResponse();
        // Only Boolean.TRUE counts as accepted; Boolean.FALSE is a failure.
        booleanResponse.result = Boolean.TRUE;
        assertTrue(FavoriteHelper.isSuccess(booleanResponse));
        booleanResponse.result = Boolean.FALSE;
        assertFalse(FavoriteHelper.isSuccess(booleanResponse));

        final FavoriteResponse favoriteResponse = new FavoriteResponse();
        favoriteResponse.result = new Favorite();
        // Only the accepted case is checked for this shape.
        favoriteResponse.result.success = true;
        assertTrue(FavoriteHelper.isSuccess(favoriteResponse));

        final SuccessResponse successResponse = new SuccessResponse();
        // A fresh Success stays a failure until its flag is set, so the flag's default reads as
        // not accepted.
        successResponse.result = new Success();
        assertFalse(FavoriteHelper.isSuccess(successResponse));
        successResponse.result.success = true;
        assertTrue(FavoriteHelper.isSuccess(successResponse));

        // A BooleanResponse with no result, and null itself, both give false rather than throwing.
        assertFalse(FavoriteHelper.isSuccess(new BooleanResponse()));
        assertFalse(FavoriteHelper.isSuccess(null));
    }

    /** Runs the main looper until the request's listener has been told, for at most 10 s. */
    private static Object await(Object[] result) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit. After that the slot may still be null, which
        // the callers' casts and equality checks then report as a failure.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    /**
     * All three callbacks share one slot, so a caller can tell success from failure only by the
     * type of what lands there; an error arrives as a Throwable.
     */
    private static <T> FavoriteHelper.OnResult<T> into(final Object[] result) {
        return new FavoriteHelper.OnResult<T>() {
            @Override
            public void onSuccess(T value) {
                result[0] = value;
            }

            @Override
            public void onFailed(Throwable error) {
                result[0] = error;
            }

            @Override
            public void onApiFailed(Throwable error) {
                result[0] = error;
            }
        };
    }

    /**
     * The heart on a track: the server keeps the favourite, the track's popup shows it, and the
     * my-music edit screen removes it again.
     */
    @Test
    public void aFavouriteTrackIsKeptShownAndRemoved() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // "p1fav" is the user whose StubServer record the asserts below read back.
        UserManager.getInstance().updateLineLogin("local.p1fav.1", "p1fav");

        final Object[] added = new Object[1];
        // The add is checked twice: by the callback's TRUE and by the track id showing up in the
        // server's favoriteTracks.
        FavoriteHelper.performFavorite(null, ApiRaw.POST_FAVORITE_TRACK_ID, "tr001", into(added), false);
        assertEquals(Boolean.TRUE, await(added));
        assertTrue(StubServer.users().of("p1fav").favoriteTracks.contains("tr001"));

        final Object[] status = new Object[1];
        // The popup check must see the favourite just added, so it runs only after the add has
        // answered.
        FavoriteHelper.checkPopupFavoriteStatus(null, ApiRaw.GET_TRACK_PERSONAL_METADATA, "tr001", into(status));
        assertTrue(((FavoritableItem) await(status)).isFavorite());

        final Track track = new Track();
        track.id = "tr001";
        final Object[] removed = new Object[1];
        // The track needs only its id. The removal is checked the same two ways: by the callback's
        // TRUE and by the id leaving the server's set.
        FavoriteHelper.removeFavoriteTrack(null, Collections.singletonList(track), true, into(removed));
        assertEquals(Boolean.TRUE, await(removed));
        assertFalse(StubServer.users().of("p1fav").favoriteTracks.contains("tr001"));
    }
}
