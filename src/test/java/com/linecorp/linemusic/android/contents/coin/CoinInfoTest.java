/*
 * Opens the coin shop and the two My coins tabs in a fully set-up main activity through deep
 * links. It checks their data and layout against a stub server whose user balance each test sets
 * through startWithCoins. waitForData polls for a screen's loaded answer. texts, bounds and within
 * examine the laid-out views. The usage test first spends coins through CoinManager, so the usage
 * tab has an entry to list. The @After method stops the server and ejects the user.
 */
package com.linecorp.linemusic.android.contents.coin;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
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
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.coin.CoinProduct;
import com.linecorp.linemusic.android.model.coin.CoinShopResponse;
import com.linecorp.linemusic.android.model.coin.CoinUsage;
import com.linecorp.linemusic.android.model.coin.CoinUsageHistoryResponse;
import com.linecorp.linemusic.android.model.coin.CoinUse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Coins, each screen opened by its link: the coin shop shows the balance and the coin products;
 * My coins shows its toolbar above the balance and its tabs; its usage tab shows what the coins were spent on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinInfoTest {

    @After
    public void stopServer() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    private static Object waitForData(MainFragmentActivity activity, Class<? extends AbstractFragment> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            // a pager selects its page a moment after it shows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Unlike a plain idle, the 50 ms idleFor above moves the looper clock, so a pager's
            // delayed page selection runs. The fragment is looked up again on every pass and its
            // data returned once non-null.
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

    /**
     * Starts the server, logs u1 in and sets that user's coin count on the server, then binds the
     * services. The balance is set before the activity is built, so the first balance request
     * already sees it.
     */
    private static MainFragmentActivity startWithCoins(int coins) throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        StubServer.users().of("u1").coins = coins;
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    @Test
    public void coinShopShowsTheBalanceAndTheCoinProducts() throws Exception {
        final MainFragmentActivity activity = startWithCoins(40);

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=chargecoin"), false);
        final CoinShopResponse shop = (CoinShopResponse) waitForData(activity, CoinShopFragment.class);

        // The shop's balance total must equal the 40 coins set above.
        assertEquals(40, shop.result.balance.total);
        final List<String> products = new ArrayList<>();
        for (CoinProduct product : shop.result.coinList) {
            // Each product is recorded as its title plus getPriceStr(), so both name and formatted
            // price are checked in order.
            products.add(product.title + " " + product.getPriceStr());
        }
        assertEquals(Arrays.asList("100 coins ¥120", "500 coins ¥600"), products);
        final RecyclerView rows = find(activity.getSupportFragmentManager(), CoinShopFragment.class).getModelViewController().mRecyclerView;
        // Exact 1080 by 20000 specs give the rows a real width and a tall height, so every row's
        // text views are created and laid out.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        final List<String> texts = new ArrayList<>();
        texts(rows, texts);
        // containsAll ignores order and any other text, checking only that both product titles
        // appear on screen. The collected texts are the failure message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("100 coins", "500 coins")));
    }

    /**
     * Walks the view tree depth first, adding the text of each TextView whose own visibility is
     * VISIBLE; an ancestor's visibility is not checked. A TextView that is not visible adds
     * nothing.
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

    /**
     * Uses window coordinates from getLocationInWindow, so rectangles of views in different
     * parents compare on the same axes. For example, a 100×30 view at (40, 10) gives Rect(40, 10,
     * 140, 40).
     */
    private static Rect bounds(View view) {
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Shows within the group that holds it: not empty, and inside the group's bounds. */
    private static boolean within(View screen, int id, int groupId) {
        // An empty rectangle, for a view with no width or height, fails at once. Otherwise the
        // group's rectangle must hold the view's rectangle entirely.
        final Rect view = bounds(screen.findViewById(id));
        return !view.isEmpty() && bounds(screen.findViewById(groupId)).contains(view);
    }

    @Test
    public void myCoinsShowsItsToolbarAboveTheBalanceAndItsTabs() throws Exception {
        final MainFragmentActivity activity = startWithCoins(40);

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=mycoin_charge"), false);
        // The charge tab's data is awaited first. The extra idle then lets the pager's header bind
        // the balance before views are read.
        waitForData(activity, CoinInfoChargeTabFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        final View screen = find(activity.getSupportFragmentManager(), CoinInfoPagerFragment.class).getView();

        assertEquals("40", ((TextView) screen.findViewById(R.id.coin_balance)).getText().toString());
        assertTrue(within(screen, R.id.toolbar_title, R.id.toolbar_view));
        assertTrue(within(screen, R.id.toolbar_coin_shop_button, R.id.toolbar_view));
        assertTrue(within(screen, R.id.coin_balance, R.id.coininfo_layout));
        // A toolbar bottom at or above the balance block's top means the two are stacked without
        // overlapping; the tab check below applies the same rule to the tabs under the balance.
        assertTrue(bounds(screen.findViewById(R.id.toolbar_view)).bottom <= bounds(screen.findViewById(R.id.coininfo_layout)).top);
        final TabLayout tabs = (TabLayout) screen.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertTrue(bounds(screen.findViewById(R.id.coininfo_layout)).bottom <= bounds(tabs).top);
    }

    @Test
    public void usageTabListsWhatTheCoinsBought() throws Exception {
        final MainFragmentActivity activity = startWithCoins(100);

        // A bare Track with only an id and a price of 30 is enough for the purchase request.
        final Track track = new Track();
        track.id = "tr001";
        track.price = 30;
        final List<Object> bought = new ArrayList<>();
        CoinManager.getInstance().requestPurchase(null, track, new CoinManager.CoinPurchaseListener() {
            @Override
            public void onSuccess(CoinUse coinUse) {
                bought.add(coinUse);
            }

            @Override
            public void onFail(Exception e) {
                bought.add(e);
            }
        });
        // Either callback adds to bought, so the loop ends on success or failure. The class check
        // below then requires a CoinUse rather than an Exception.
        for (int i = 0; i < 100 && bought.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CoinUse.class, bought.get(0).getClass());

        // The usage tab is opened through its own link after the purchase, so its first load
        // already includes the spend.
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=mycoin_spend"), false);
        final CoinUsageHistoryResponse usage = (CoinUsageHistoryResponse) waitForData(activity, CoinInfoUsageTabFragment.class);

        // 100 coins set at start minus the 30 spent leaves 70.
        assertEquals(70, usage.result.balance.total);
        final List<String> spent = new ArrayList<>();
        for (CoinUsage entry : usage.result.getItemList()) {
            spent.add(entry.title + " " + entry.amount);
        }
        // Exactly one usage entry, recorded as its title and its amount of 30.
        assertEquals(Arrays.asList("Wind Night 30"), spent);
    }
}
