/*
 * A stamp is earned through MissionStampHelper first, so the server already holds it when the
 * history screen asks for its list. The test waits twice: once for the helper's listener, then for
 * the screen controller's data holder. It then checks both the server's items and the adapter's
 * row count, which includes one extra row besides the stamps.
 */
package com.linecorp.linemusic.android.contents.settings;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.MissionStampHelper;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.model.missionstamp.MissionStampResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.tap;
import static com.linecorp.linemusic.android.contents.settings.SettingsScreens.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * Stamp history, opened from the settings list: the stamp earned by saving an album to the
 * device is listed, after the description row.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionStampHistoryFragmentTest {

    /**
     * Clears the signed-in user and stops the server after every test, so the next openSettings
     * starts from nothing.
     */
    @After
    public void stop() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    @Test
    public void theStampOfAnOfflineSaveIsListed() throws Exception {
        final MainFragmentActivity activity = SettingsScreens.openSettings();
        // A one-element array lets the anonymous listener, which can only capture final locals,
        // report back. onSuccess sets the flag and waitFor polls it.
        final boolean[] earned = new boolean[1];
        // The ALBUM type with the id "al01" is what leads the server to record the stamp id
        // "offlineSave.album" checked below.
        MissionStampHelper.checkMissionStampOnOfflineSave(activity, MissionStampHelper.OfflineSaveMissionStampType.ALBUM, "al01",
                new MissionStampHelper.MissionStampListener() {
                    @Override
                    public void onSuccess() {
                        earned[0] = true;
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return earned[0];
            }
        });

        // The history screen is opened only after onSuccess, so its list request cannot reach the
        // server before the stamp is stored.
        tap(activity, R.id.setting_mission_stamp_bar);
        final MissionStampHistoryFragment screen = SettingsScreens.waitForScreen(activity, MissionStampHistoryFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getModelViewController().mDataHolder.get() != null;
            }
        });
        final List<MissionStamp> stamps = ((MissionStampResponse) screen.getModelViewController().mDataHolder.get()).result.getItemList();
        // Exactly one stamp: the stamp list starts empty for this user, and only this one save was
        // made.
        assertEquals(1, stamps.size());
        assertEquals("offlineSave.album", stamps.get(0).id);
        // the description row, then the stamp
        assertEquals(2, screen.getModelViewController().mRecyclerViewAdapter.getItemCount());
    }
}
