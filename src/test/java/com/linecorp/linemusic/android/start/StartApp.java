package com.linecorp.linemusic.android.start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not a test: does what Android does when the app is started
 * from the launcher, or from a link given as -Dstart.link=linemusic://open?target=...: starts the
 * stand-in server, creates the Application, starts the launcher activity, then follows each
 * activity it starts (handing results back), creates the services it starts or binds, and runs the
 * main looper until nothing more happens; -Dstart.tap=line_login taps a view the way a user would.
 * It writes the visible screen to target/start/screen.png and its view tree to
 * target/start/views.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Controllers of the running activities in start order. The last one is the top (see top()),
     * and finish() removes from here.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Each step taken (starts, finishes, taps), written as "# " lines at the head of views.txt.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Intents already started from a start for a result. The application's list of started
     * activities repeats them, so follow() skips each one it finds here, once.
     */
    private final List<Intent> handled = new ArrayList<>();

    @Test
    public void run() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // the app reads its PBKDF2 key (encrypted log files, device id) by reflection: BouncyCastle's
        // key class is public, the JVM's own is not, so BouncyCastle first, as on a device
        final java.security.Provider bouncyCastle = java.security.Security.getProvider("BC");
        // insertProviderAt leaves an installed provider where it is, so BC is removed first to
        // move it to position 1.
        java.security.Security.removeProvider("BC");
        java.security.Security.insertProviderAt(bouncyCastle, 1);
        StubServer.start(StubServer.DEFAULT_PORT);
        final Application app = RuntimeEnvironment.getApplication();
        // install-time permissions, as Android grants them
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // a phone's Google Play services and Play Store (its ANDROID_ID is set before the app starts: PhoneDevice)
        PhoneDevice.installPlayServices(app);
        // Google Play's billing service, as the store app would provide it (stand-in: unpaid)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"),
                new com.android.vending.billing.UnpaidBillingService());
        // the services the app's screens bind (the cache and the playback service): Android creates
        // each when it is bound and hands its binder to the screen
        for (Class<? extends Service> type : java.util.Arrays.asList(
                com.linecorp.linemusic.android.cache.CacheService.class,
                com.linecorp.linemusic.android.playback.service.AbstractPlaybackService.DEFAULT_CLASS)) {
            // Created once, before any screen binds, so every bind to that class gets this one
            // binder.
            final Service service = Robolectric.buildService(type).create().get();
            // by the app's own explicit intent: a binder given by component alone would answer every bind
            final Intent bind = new Intent().setComponent(new ComponentName(app, type));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        }
        // An empty link means a start from the launcher.
        final String link = System.getProperty("start.link", "");
        final Intent intent = link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        // The launcher or link intent may name only a package; start() needs a component to load
        // the activity class.
        start(resolve(intent));
        // Lets the first screen's starts, results and finishes run out before any tap.
        settle();
        // -Dstart.tap=id1,id2: the user's taps on the views with those ids, each once the screen settled
        for (String tap : System.getProperty("start.tap", "").split(",")) {
            // Splitting "" gives one empty entry, so with no property there are no taps; ",,"
            // entries are skipped too.
            if (tap.isEmpty()) {
                continue;
            }
            // the system back key on the top activity; a tap on the posted playback notification (its content intent)
            if (tap.equals("back") || tap.equals("notification")) {
                log.add("tap " + tap);
                if (tap.equals("back")) {
                    top().onBackPressed();
                } else {
                    final List<android.app.Notification> posted = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
                    // The most recently posted one. With none posted, get(-1) throws.
                    posted.get(posted.size() - 1).contentIntent.send();
                }
                settle();
                continue;
            }
            // A tap is first read as an id resource name, looked up in the showing dialog, else in
            // the top activity.
            View view = top() == null ? null
                    : window().findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
            // With no view of that id, the tap falls back to a clickable view showing exactly that
            // text.
            view = view != null || top() == null ? view : shown(window(), tap);
            // a user taps only what shows and is enabled
            log.add("tap " + tap + (view == null ? ": no such view on the screen"
                    : !view.isShown() || !view.isEnabled() ? ": not shown or disabled, not tapped" : ""));
            if (view != null && view.isShown() && view.isEnabled()) {
                view.performClick();
                settle();
            }
        }
        // The screen left on top after the taps, or none when every activity has finished.
        write(top());
    }

    /** Settled: four rounds in a row in which nothing was started or finished. */
    private void settle() throws Exception {
        // At most 60 rounds, so an app that keeps starting things still ends. Each round idles 10
        // × 500 ms, so 60 rounds are 300 s of the app's time. Any action resets the quiet count.
        for (int round = 0, quiet = 0; round < 60 && quiet < 4; round++) {
            quiet = follow() ? 0 : quiet + 1;
            idle();
        }
    }

    private Intent resolve(Intent intent) {
        // Only an intent without a component is resolved, to the activity Android would pick for
        // it.
        if (intent.getComponent() == null) {
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name));
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        log.add("start activity " + intent.getComponent().getClassName() + " " + intent);
        final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // clear-top and single-top: the running activity of that class gets the intent (onNewIntent), those above it finish
        for (ActivityController<? extends Activity> running : new ArrayList<>(activities)) {
            // This applies only with SINGLE_TOP. With CLEAR_TOP too, it matches any running
            // instance of the class; without it, only the top one.
            if (running.get().getClass() == type && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || running.get() == top())) {
                // Finishes the activities above it, the top one first.
                while (top() != running.get()) {
                    finish(activities.get(activities.size() - 1));
                }
                log.add("new intent to " + type.getName());
                running.newIntent(intent);
                idle();
                return running;
            }
        }
        // Otherwise a new instance is created, resumed and made visible (setup), and becomes the
        // top.
        activities.add(Robolectric.buildActivity(type, intent).setup());
        idle();
        return activities.get(activities.size() - 1);
    }

    /** One step of the host's part; false when nothing was left to do. */
    private boolean follow() throws Exception {
        boolean acted = false;
        // Iterates over a copy, since start() and finish() change the list.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            final ShadowActivity shadow = shadowOf(controller.get());
            final ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult != null) {
                acted = true;
                // Recorded so that the loop over the application's started activities below does
                // not start it a second time.
                handled.add(forResult.intent);
                final ActivityController<? extends Activity> started = start(resolve(forResult.intent));
                // Android hands a result back only to a start for a result (request code 0 or more)
                if (forResult.requestCode >= 0 && started.get().isFinishing()) {
                    final ShadowActivity startedShadow = shadowOf(started.get());
                    shadow.receiveResult(forResult.intent, startedShadow.getResultCode(), startedShadow.getResultIntent());
                    finish(started);
                }
            }
        }
        final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // the application's list of started activities holds those started for a result too
        for (Intent started; (started = application.getNextStartedActivity()) != null; ) {
            // Intent does not override equals, so remove() matches by identity and drops one
            // entry.
            if (!handled.remove(started)) {
                acted = true;
                start(resolve(started));
            }
        }
        for (Intent service; (service = application.getNextStartedService()) != null; ) {
            acted = true;
            startService(service);
        }
        // Activities that called finish() on their own are torn down here.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                acted = true;
                finish(controller);
            }
        }
        return acted;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        // A service intent with no component is dropped without a log line.
        if (intent.getComponent() == null) {
            return;
        }
        log.add("start service " + intent.getComponent().getClassName());
        final Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Start flags 0, start id 1.
        final Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        final IBinder binder = service.onBind(intent);
        // Later binds by this same intent get the binder of this started instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    private void finish(ActivityController<? extends Activity> controller) {
        log.add("finish activity " + controller.get().getClass().getName());
        activities.remove(controller);
        // Paused, stopped, then destroyed, in the order Android runs them.
        controller.pause().stop().destroy();
        idle();
    }

    /** Runs the main looper for a few seconds of the app's time, letting its worker threads answer. */
    private static void idle() {
        // 10 × 500 ms is 5 s of looper time. Each 30 ms real sleep lets worker threads post their
        // answers.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Where a user's tap lands: a dialog showing over the top activity, else the activity's window. */
    private View window() {
        final android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dismissed dialog, hence the isShowing check. With no
        // dialog, top() must not be null.
        return (dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow()).getDecorView();
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private void write(Activity activity) throws Exception {
        // -DscreenshotDir changes the base directory; the default is "target".
        final File dir = new File(System.getProperty("screenshotDir", "target"), "start");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, "views.txt"), "UTF-8")) {
            for (String line : log) {
                out.println("# " + line);
            }
            if (activity != null) {
                out.println("# screen: " + activity.getClass().getName());
                if (activity instanceof android.support.v4.app.FragmentActivity) {
                    out.println("# fragments: " + ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments());
                }
                tree(activity.getWindow().getDecorView(), "", out);
                // The two differ only while a dialog shows; its tree then follows the activity's.
                if (window() != activity.getWindow().getDecorView()) {
                    out.println("# dialog:");
                    tree(window(), "", out);
                }
            }
        }
        if (activity != null) {
            final View decor = activity.getWindow().getDecorView();
            // createBitmap refuses a zero width or height, so an unlaid-out decor still gives a
            // 1×1 image.
            final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        System.out.println("start: screen " + (activity == null ? "none" : activity.getClass().getName())
                + "; wrote " + new File(dir, "screen.png") + " and " + new File(dir, "views.txt"));
    }

    /** The clickable view showing this text (or the row holding it): what a user taps by what it reads. */
    private static View shown(View view, String text) {
        // The text is tested on the starting view only, and tapped walks up from it. This returns
        // the nearest clickable view among it and its parents.
        for (View tapped = view; tapped != null && view instanceof TextView && view.isShown() && text.equals(String.valueOf(((TextView) view).getText()));
                tapped = tapped.getParent() instanceof View ? (View) tapped.getParent() : null) {
            if (tapped.isClickable()) {
                return tapped;
            }
        }
        // Depth first, in child order: the first matching view wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tree(View view, String indent, PrintWriter out) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that have no resource entry, such as generated ones, throw here and are
                // written in hex.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        final String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        final String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
        out.println(indent + view.getClass().getName() + id + text + visibility);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
