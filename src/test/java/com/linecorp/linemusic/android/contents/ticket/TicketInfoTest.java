/*
 * Checks the ticket info screen that the ticket deep link opens, once for a user with no ticket
 * and once for a user whose standard ticket is set on the stub server. Before each test, startApp
 * gives a fresh stub server, signed-in user u1, bound cache and playback services and a resumed
 * main activity, and the after step undoes the server and the login. openByLink routes the link
 * and waits on the screen's data holder. rows lays out the screen's list so its rows exist as
 * child views, and texts and tap read and drive those rows.
 */
package com.linecorp.linemusic.android.contents.ticket;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.MockTicket;
import com.linecorp.linemusic.android.model.ticket.TicketHistoryResponse;
import com.linecorp.linemusic.android.model.ticket.TicketStateResponse;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My ticket, opened by its link: an unpaid user is offered a plan; a user with a ticket
 * sees it, and its history lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketInfoTest {

    /**
     * Built anew in startApp before each test. The helper methods below read it, so they rely on
     * startApp having run.
     */
    private MainFragmentActivity activity;

    @Before
    public void startApp() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /**
     * Up to 100 rounds of a 50 ms sleep plus a main-looper idle. Returns the first non-null value
     * of the screen's data holder, or fails with the screen's simple name.
     */
    private Object waitForData(Class<? extends AbstractFragment> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final AbstractFragment fragment = find(activity.getSupportFragmentManager(), screen);
            if (fragment != null) {
                final AbstractModelViewController<?> controller = fragment.getModelViewController();
                if (controller.mDataHolder.get() != null) {
                    return controller.mDataHolder.get();
                }
            }
        }
        throw new AssertionError("no data for " + screen.getSimpleName());
    }

    /** The rows of a screen's list, laid out at once. */
    private RecyclerView rows(Class<? extends AbstractFragment> screen) {
        final RecyclerView rows = find(activity.getSupportFragmentManager(), screen).getModelViewController().mRecyclerView;
        // The exact 1080 by 20000 pixel size lets the list lay out every row at once, not only
        // those a phone-sized screen would show. Without this measure and layout pass the
        // RecyclerView has no child views to search.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        return rows;
    }

    /**
     * Walks the tree depth-first and collects the text of each visible TextView in view order. A
     * TextView's own children are never walked, because the first branch wins. Invisible or gone
     * text views are skipped, but groups are descended whatever their visibility.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private void tap(View view) {
        // the tap guard keeps the last tap's time across the app; let time pass as a user would
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        view.performClick();
        // Idling runs the work the click posted, such as a fragment transaction, before the caller
        // goes on to poll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TicketStateResponse openByLink() throws Exception {
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=ticket"), false);
        return (TicketStateResponse) waitForData(TicketInfoFragment.class);
    }

    @Test
    public void unpaidUserIsOfferedAPlan() throws Exception {
        final TicketStateResponse state = openByLink();

        // With no ticket set for u1 on the server, the response carries no displayMyTicket and the
        // laid-out list shows the purchase button.
        assertNull(state.result.displayMyTicket);
        assertTrue(rows(TicketInfoFragment.class).findViewById(R.id.purchase_btn).isShown());
    }

    @Test
    public void ticketOfThePaidUserIsShownAndListedInTheHistory() throws Exception {
        // The ticket is set on the stub server's user record before the screen opens, so the
        // ticket state request already sees it.
        StubServer.users().of("u1").ticketId = "tk_standard";
        final TicketStateResponse state = openByLink();

        assertEquals("Standard plan", state.result.displayMyTicket.displayTitle);
        final RecyclerView rows = rows(TicketInfoFragment.class);
        final List<String> texts = new ArrayList<>();
        View history = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts(rows.getChildAt(i), texts);
            // Each row carries its model under tag_model. The row whose model has viewType 4 is
            // taken as the history entry, and if several rows match, the last one wins.
            final Object model = rows.getChildAt(i).getTag(R.id.tag_model);
            if (model instanceof BaseModel && ((BaseModel) model).viewType == 4) {
                history = rows.getChildAt(i);
            }
        }
        assertTrue(texts.toString(), texts.contains("Standard plan"));

        tap(history);
        final TicketHistoryResponse tickets = (TicketHistoryResponse) waitForData(TicketInfoHistoryFragment.class);
        final List<String> titles = new ArrayList<>();
        for (MockTicket ticket : tickets.result.getItemList()) {
            titles.add(ticket.title + " " + ticket.getDetail());
        }
        // Each entry reads as its title, a space and getDetail(). Exactly one entry is expected:
        // the standard plan with its price.
        assertEquals(Arrays.asList("Standard plan ¥960"), titles);
    }
}
