package com.linecorp.linemusic.android.contents.coin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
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
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My coins: the usage tab, opened by its link, shows the balance and what the coins were spent on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinInfoTest {

    @After
    public void stopServer() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    private static void bind(Class<? extends Service> type) {
        final Intent intent = IntentHelper.buildExplicit(type);
        final Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            final F child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static Object waitForData(MainFragmentActivity activity, Class<? extends AbstractFragment> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            // a pager selects its page a moment after it shows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
    public void usageTabListsWhatTheCoinsBought() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        StubServer.users().of("u1").coins = 100;
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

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
        for (int i = 0; i < 100 && bought.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CoinUse.class, bought.get(0).getClass());

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=mycoin_spend"), false);
        final CoinUsageHistoryResponse usage = (CoinUsageHistoryResponse) waitForData(activity, CoinInfoUsageTabFragment.class);

        assertEquals(70, usage.result.balance.total);
        final List<String> spent = new ArrayList<>();
        for (CoinUsage entry : usage.result.getItemList()) {
            spent.add(entry.title + " " + entry.amount);
        }
        assertEquals(Arrays.asList("Wind Night 30"), spent);
    }
}
