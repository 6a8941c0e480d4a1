package com.linecorp.linemusic.android.contents.shop;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.PlayerLayout;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.ticket.Product;
import com.linecorp.linemusic.android.model.ticket.ShopGroup;
import com.linecorp.linemusic.android.model.ticket.ShopResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.stub.server.StubServer;

import jp.quatenex.common.android.notice.board.NoticeBoardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The shop: the shop link opens it, and it lists the server's ticket products by group above its
 * FAQ, terms and privacy links (the terms link opens its page); buying one through a store that
 * completes no purchase ends with the store's cancel message; a sponsor's
 * coupon typed into its form is refused; opened from the full player, it covers the page beneath.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * each test starts the stub server and signs u1 in itself; both are undone here so the next
     * test begins with neither
     */
    @After
    public void stopServer() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /**
     * polls up to 100 times, 50 ms apart, about five seconds of real time; the real sleep gives
     * work off the main thread time to answer, and idling the main looper runs what it posts back.
     * Returns the first non-null data of the screen's controller, or fails naming the screen
     */
    private static Object waitForData(MainFragmentActivity activity, Class<? extends AbstractFragment> screen) throws InterruptedException {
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

    @Test
    public void shopLinkListsTheTicketProducts() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // the login token carries the current time so each test's login differs; "u1" is the user
        // whose stub-server record is read below
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=shop"), false);
        final ShopResponse shop = (ShopResponse) waitForData(activity, ShopFragment.class);

        final List<String> products = new ArrayList<>();
        // group type and product id are joined so one assertion checks grouping and order together
        for (ShopGroup<Product> group : shop.result.groupList) {
            for (Product product : group.ticketList) {
                products.add(group.groupedTicketType + ":" + product.id);
            }
        }
        assertEquals(Arrays.asList("REGULAR:tk_standard", "REGULAR:tk_student", "REGULAR:tk_family", "TIMED:tk_20hours"), products);

        // each product is a row of the list, under its group's title
        final RecyclerView rows = find(activity.getSupportFragmentManager(), ShopFragment.class).getModelViewController().mRecyclerView;
        // an exact 20000-pixel height lets every row fit, so all rows become children at once; a
        // screen-sized height would bind only the rows in view
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts(rows.getChildAt(i), texts);
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Plans", "Standard plan", "Student plan", "Family plan", "Hours", "20 hours")));

        // the last row's three links read, and the terms link opens the terms page
        final View links = rows.getChildAt(rows.getChildCount() - 1);
        // the last child is the links row only because the tall layout holds every row
        final List<String> linkTexts = new ArrayList<>();
        texts(links, linkTexts);
        assertEquals(Arrays.asList("FAQ", "Terms of use", "Privacy policy"), linkTexts);
        // the notice board and the tap guard keep the first test's application and last tap while
        // the clock starts again (the app's configuration loads once a process): as a new process
        // would have them, the board gets this test's application and the guard's time is past
        LineNoticeManager.getInstance().initialize();
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        links.findViewById(R.id.terms_of_use_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent rather than opening it; if the tap started
        // nothing this is null and the next line fails
        final Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("terms", page.getStringExtra(NoticeBoardActivity.EXTRA_DOCUMENT_ID));
    }

    @Test
    public void buyingThroughTheStoreThatCompletesNoPurchaseEndsCancelled() throws Exception {
        final MainFragmentActivity activity = signedInWithUnpaidStore();
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=shop"), false);
        waitForData(activity, ShopFragment.class);

        // the first plan is chosen; buy it, paying through the store
        tap(activity, R.id.layerview_shop_purchase_btn);
        // each tap waits for its view to show, so the payment item is tapped only once the
        // purchase step has put it on screen
        tap(activity, R.id.payment_item);
        tap(activity, R.id.checkout_btn);

        final List<String> texts = alertTexts(activity);
        assertTrue(texts.toString(), texts.contains("The purchase was canceled."));
        // no ticket on the stub server for u1: the cancelled purchase granted nothing
        assertNull(StubServer.users().of("u1").ticketId);
    }

    @Test
    public void aSponsorCouponTypedAndSentIsRefusedAndGivesNoTicket() throws Exception {
        final MainFragmentActivity activity = signedInWithUnpaidStore();
        // the link opens the sponsor sp01's coupon form directly, without passing through the shop
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=sponsor&item=sp01"), false);

        // the sponsor's form: the user types the coupon's twelve digits and sends them
        tap(activity, R.id.input_edit_text);
        final EditText code = (EditText) activity.findViewById(R.id.input_edit_text);
        // digits go in one at a time, as typed, so the form spreads them over its twelve boxes;
        // the twelfth box showing "2" proves all twelve arrived
        for (char digit : "123456789012".toCharArray()) {
            code.append(String.valueOf(digit));
        }
        final TextView last = (TextView) activity.findViewById(R.id.num_input_12).findViewById(R.id.num_input);
        assertEquals("2", last.getText().toString());
        // the keyboard's done action is what sends the code in this test
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);

        final List<String> texts = alertTexts(activity);
        // the refusal quotes the typed code and names the sponsor's offer
        assertTrue(texts.toString(), texts.contains("\"123456789012\" is not a coupon code of Harbor Cafe: 1 month free."));
        assertNull(StubServer.users().of("u1").ticketId);
    }

    @Test
    public void theShopOpenedFromTheFullPlayerHasItsOwnGroundAndBackReturnsToThePlayer() throws Exception {
        final Track track = new Track();
        track.id = "tr001";
        track.title = "Wind Night";
        // the track is queued and made current before the activity starts, so the player finds it
        // there
        final String current = TrackContainerManager.getInstance().addTrack(0, new PlaybackParam.Builder(new ListMetadataImpl("album", "al01"))
                .setTrack(Collections.singletonList(track)).create()).addedItemsFirstReferKey;
        TrackContainerManager.getInstance().setCurrentReferKey(current);
        final MainFragmentActivity activity = signedInWithUnpaidStore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final PlaybackStatus status = new PlaybackStatus();
        status.referKey = current;
        status.playingListCount = 1;
        status.ableState = PlaybackStatus.ABLE_STATE_PAUSE;
        // the pushed status names that track's refer key, a one-item list and a paused state, so
        // the mini player has a track to open
        PlaybackUserInterfaceManager.getInstance().flushAll(status);

        // the full player, its save without a ticket, and the dialog's Buy a ticket
        tap(activity, R.id.miniplayer_view_pager);
        tap(activity, R.id.player_save);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // the dialog's views live in its own window, out of reach of the activity's findViewById
        // that tap uses, so its button is clicked directly, after the five seconds the tap guard
        // needs
        find(activity.getSupportFragmentManager(), PremiumDialogFragment.class).getDialog().findViewById(R.id.premium_try_button).performClick();
        waitForData(activity, ShopFragment.class);

        // the shop, on the player's stack, lies on an opaque ground between it and the page beneath
        final View player = activity.findViewById(R.id.player_fragment_layout);
        View view = find(activity.getSupportFragmentManager(), ShopFragment.class).getView();
        boolean grounded = false;
        // walks up from the shop's view to the player's parent, which is not itself checked; at
        // least one view on the way must have an opaque background. The shop must lie under that
        // parent, or the walk leaves the tree
        for (; view != player.getParent(); view = (View) view.getParent()) {
            grounded |= view.getBackground() != null && view.getBackground().getOpacity() == PixelFormat.OPAQUE;
        }
        assertTrue(grounded);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.onBackPressed();
        // a second of looper time lets the back step finish before the checks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find(activity.getSupportFragmentManager(), ShopFragment.class));
        // back pops only the shop: the full player is still open and its save button shows again
        assertTrue(((PlayerLayout) activity.findViewById(R.id.main_layout)).isFullPlayerShowing());
        assertTrue(activity.findViewById(R.id.player_save).isShown());
    }

    /** The signed-in user u1 on the main screen, with Google Play's billing service as the store app provides it (stand-in: unpaid). */
    private static MainFragmentActivity signedInWithUnpaidStore() throws Exception {
        // Robolectric binds the billing intent, matched by action and package, to this in-process
        // service, so the app's store connection succeeds without the store app
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new UnpaidBillingService());
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    /** The texts of the alert the app shows, once it shows. */
    private static List<String> alertTexts(MainFragmentActivity activity) throws InterruptedException {
        // polls like waitForData; if no alert shows within about five seconds, alert stays null
        // and getDialog fails the test
        AlertMessageDialogFragment alert = null;
        for (int i = 0; i < 100 && alert == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            alert = find(activity.getSupportFragmentManager(), AlertMessageDialogFragment.class);
        }
        final List<String> texts = new ArrayList<>();
        // the texts are read from the dialog's own window, which is not in the activity's view
        // tree
        texts(alert.getDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /** Taps a view once it shows, as a user would after a moment. */
    private static void tap(MainFragmentActivity activity, int id) throws InterruptedException {
        // waits up to about five seconds for the view to exist and show; if it never does, the
        // click below fails
        for (int i = 0; i < 100 && (activity.findViewById(id) == null || !activity.findViewById(id).isShown()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the tap guard keeps the last tap's time across the app, and across this class's tests,
        // whose clocks start anew: wait until it takes a tap again
        while (EventUtils.isAbuseRequest()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * depth-first, in child order. Only a TextView's own visibility is checked: a visible one
     * inside a hidden group is still collected, and hidden groups are still walked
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
}
