/*
 * Checks the user play ranking, most played first, each song with its play count. It seeds a
 * user's listening history on the StubServer and signs that user in. It then hosts a
 * ListenedDisplayTrackEndFragment set up through its arguments for the user ranking API, and polls
 * the controller's data holder until the response arrives. Ids and counts are read from the
 * response's item list in order, and teardown stops the server.
 */
package com.linecorp.linemusic.android.contents.listenedtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.top.ListenedTrack;
import com.linecorp.linemusic.android.model.top.ListenedTrackResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The play ranking lists the songs most played first, each with its play count.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRankingTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void mostPlayedSongsComeFirstWithTheirCounts() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // Six plays: tr005 three times, tr009 twice, tr002 once. The expected ranking is therefore
        // tr005 (3), tr009 (2), tr002 (1): order follows the count, even though tr002 was played
        // first.
        StubServer.users().of("u1").history.addAll(Arrays.asList("tr002", "tr005", "tr005", "tr009", "tr005", "tr009"));
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ListenedDisplayTrackEndFragment fragment = new ListenedDisplayTrackEndFragment();
        final Bundle args = new Bundle();
        args.putString(ListenedDisplayTrackEndFragment.PARAM_TOOLBAR_TITLE, "Top 50");
        // The display type and API are passed as enum names, USER and GET_USER_RANKING, in the
        // argument bundle.
        args.putString(ListenedDisplayTrackEndFragment.PARAM_LISTENED_DISPLAY_TYPE, ListenedDisplayType.USER.name());
        args.putString(ListenedDisplayTrackEndFragment.PARAM_API_RAW, ApiRaw.GET_USER_RANKING.name());
        fragment.setArguments(args);
        // commitNow runs the transaction synchronously, so the fragment is attached before its
        // controller is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final AbstractModelViewController<?> controller = fragment.getModelViewController();

        ListenedTrackResponse response = null;
        // Polls up to 100 × 50 ms, idling the main looper each time so a posted response can be
        // delivered. assertNotNull then fails the test on timeout.
        for (int i = 0; i < 100 && response == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            response = (ListenedTrackResponse) controller.mDataHolder.get();
        }
        assertNotNull(response);

        final List<String> order = new ArrayList<>();
        final List<Integer> counts = new ArrayList<>();
        for (ListenedTrack track : response.result.moreList.getItemList()) {
            order.add(track.id);
            counts.add(track.listenedCount);
        }
        assertEquals(Arrays.asList("tr005", "tr009", "tr002"), order);
        assertEquals(Arrays.asList(3, 2, 1), counts);
    }
}
