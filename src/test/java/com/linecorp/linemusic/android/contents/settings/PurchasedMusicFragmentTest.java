/*
 * The device-registration part of the test watches the remaining-count label move from 3 to 2
 * after this device's row is tapped. The history part opens the pager and searches the whole
 * fragment tree for the track tab's loaded response. Polling helpers drive both parts, because
 * answers come in on the server's threads and only appear once the main looper is idled.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.tap;
import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * Purchased music, opened from the settings list: this device is offered for registration and,
 * registered, is on the server's list with one registration fewer left; the purchase history of
 * a user who bought nothing is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasedMusicFragmentTest {

    /**
     * Signs out and stops the server after each test, so a later test can start it on the same
     * port.
     */
    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    /**
     * Polls through waitFor until the label's text, turned into a String, equals the expected text
     * exactly. It throws waitFor's timeout error after about 100 polls of 50 ms each.
     */
    private static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    @Test
    public void registeringThisDeviceAndAnEmptyHistory() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        tap(activity, R.id.setting_purchased_music_bar);
        final PurchasedMusicFragment screen = SettingsScreens.waitForScreen(activity, PurchasedMusicFragment.class);
        final TextView addCount = (TextView) screen.getView().findViewById(R.id.device_to_be_added_count_txt);
        // The label is filled in asynchronously from the server's device list; "3" is the starting
        // allowance for this user.
        waitForText(addCount, "Registrations left: 3");

        final RecyclerView devices = (RecyclerView) screen.getView().findViewById(R.id.recycler_view);
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition(0) below returns null.
        devices.measure(0, 0);
        devices.layout(0, 0, 1080, 1920);
        // One item: this device, offered for registration.
        assertEquals(1, devices.getAdapter().getItemCount());
        tap(devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_btn));
        // the list comes again from the server, with this device registered
        waitForText(addCount, "Registrations left: 2");

        // The history lives on a separate pager screen, so the test waits for that screen before
        // searching its tabs.
        tap(activity, R.id.purchased_history_btn);
        SettingsScreens.waitForScreen(activity, PurchasedHistoryPagerFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final Response<?> tracks = tracksTab(activity.getSupportFragmentManager());
                // A null response means the tab has not loaded yet, so polling continues instead
                // of failing.
                return tracks != null && ((MoreList<?>) tracks.result).getItemList().isEmpty();
            }
        });
    }

    /**
     * Depth-first search: each fragment at this level is checked, then its child manager is
     * searched recursively. It returns the first track tab's held response, or null if there is no
     * such tab yet or its holder is still empty. A tab with a different controller is not
     * returned, but its children are still searched.
     */
    private static Response<?> tracksTab(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof PurchasedMusicTabFragment) {
                final AbstractModelViewController<?> controller = ((PurchasedMusicTabFragment) fragment).getModelViewController();
                if (controller instanceof PurchasedMusicTabTrackModelViewController) {
                    return (Response<?>) controller.mDataHolder.get();
                }
            }
            // Tabs can sit in a child manager, such as the pager fragment's, rather than the
            // activity's own manager.
            final Response<?> inChild = tracksTab(fragment.getChildFragmentManager());
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }
}
