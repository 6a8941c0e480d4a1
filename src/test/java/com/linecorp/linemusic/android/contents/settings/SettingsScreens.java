package com.linecorp.linemusic.android.contents.settings;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.playback.service.PartnerPlaybackService;
import com.linecorp.linemusic.android.playback.service.PlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;
import com.linecorp.linemusic.stub.server.Users;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the settings tests share: a signed-in user with the profile loaded, the main screen with
 * the services it binds, the settings list opened, taps as a user makes them, and waiting for the
 * stand-in server's answers.
 */
final class SettingsScreens {
    /**
     * user() reads this user's server state, so it does not follow a sign-in as another user.
     */
    static final String USER = "u1";
    /**
     * Openings so far in this JVM; each opening moves the clock one hour further than the last.
     */
    private static int opened;

    private SettingsScreens() {
    }

    /** Starts the server, signs in, opens the main screen and on it the settings list. */
    static MainFragmentActivity openSettings() throws Exception {
        return openSettings(USER);
    }

    /** As {@link #openSettings()}, signed in as the given user (e.g. the local account, whose LINE friends friends.json lists). */
    static MainFragmentActivity openSettings(String user) throws Exception {
        // the tap guard's last tap outlives a test while the clock starts again: move past it
        ShadowSystemClock.advanceBy(Duration.ofHours(++opened));
        StubServer.start(StubServer.DEFAULT_PORT);
        // The token carries the user id and the current time, so each sign-in gets a token of its
        // own.
        UserManager.getInstance().updateLineLogin("local." + user + "." + System.currentTimeMillis(), user);
        final Application app = RuntimeEnvironment.getApplication();
        // The main screen binds these services, and Robolectric starts none, so each is created
        // and handed to bindService by its component name.
        for (Class<? extends Service> type : new Class[]{CacheService.class, PlaybackService.class, PartnerPlaybackService.class}) {
            final Service service = Robolectric.setupService(type);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
        }
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Settings open only after the profile has loaded, so no screen reads a missing display
        // name.
        UserHelper.requestProfile(activity, false, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().getDisplayName() != null;
            }
        });
        SettingsFragment.startFragment(activity);
        idle();
        return activity;
    }

    static Users.State user() {
        return StubServer.users().of(USER);
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the screen on top; time passes first, or the app's tap guard drops the tap. */
    static void tap(FragmentActivity activity, int id) {
        // Only the top fragment's views are searched; an id found nowhere there gives null, and
        // the tap fails with a NullPointerException.
        tap(AppHelper.getLastFragment(activity).getView().findViewById(id));
    }

    static void tap(View view) {
        // Five seconds per tap keeps each tap clear of the tap guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        view.performClick();
        idle();
    }

    /** Runs the main looper until the condition holds (answers come from the server's threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 100 tries × 50 ms gives the server's threads about 5 s, then the wait fails.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static <F extends Fragment> F waitForScreen(final FragmentActivity activity, final Class<F> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(AppHelper.getLastFragment(activity));
            }
        });
        // Read again after the wait; the wait ran on this thread, so the top fragment is still of
        // the type.
        return type.cast(AppHelper.getLastFragment(activity));
    }

    /** Confirms the dialog that is shown. */
    static void confirmDialog(FragmentActivity activity) {
        // Only the first dialog that is showing is confirmed; dialog fragments whose dialog is
        // gone or hidden are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                tap(((DialogFragment) fragment).getDialog().findViewById(R.id.positive_button));
                return;
            }
        }
        throw new AssertionError("no dialog is shown");
    }
}
