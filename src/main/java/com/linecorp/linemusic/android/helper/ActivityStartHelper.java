/*
 * Builds and starts activity intents: an explicit launch of the class named in
 * MusicApplication.defaultLaunchActivityClassName, ACTION_VIEW launches for URIs and store pages,
 * a plain-text share, and a startActivityForResult limited to one package. launchDefaultClearTask,
 * launchSendText and launchViewUri(Activity, Uri, boolean) wrap startActivity in a try block and
 * pass any exception to JavaUtils.eat, so the caller gets no signal when nothing starts. Every
 * other launchViewUri overload and launchMarket funnel into launchViewUri(Activity, Uri, boolean),
 * which does the null checks and adds the optional clear-top flags.
 */
package com.linecorp.linemusic.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityStartHelper {

    public static final String TAG = "ActivityStarter";

    /**
     * The intent is returned, not started. NEW_TASK lets a caller start it from a non-Activity
     * context, and RESET_TASK_IF_NEEDED brings an existing task to the front, as launchers do.
     */
    public static Intent buildDefaultLauncherIntent() {
        String launchActivityClassName = MusicApplication.defaultLaunchActivityClassName;
        Intent intent = IntentHelper.buildExplicit(launchActivityClassName, Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Restarts the default launch activity as the only activity of its task. A non-null bundle is
     * copied into the extras first, and a failure to start is swallowed.
     */
    public static void  launchDefaultClearTask(Context context, Bundle bundle) {
        try {
            String launchActivityClassName = MusicApplication.defaultLaunchActivityClassName;
            Intent intent = IntentHelper.buildExplicit(launchActivityClassName);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK,
            // so both are added here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }
    }

    /**
     * Implicit ACTION_VIEW intent for uri, with no flags and no null check; the caller decides how
     * to start it.
     */
    public static Intent buildLauncherViewIntent(Uri uri) {
        Intent intent = IntentHelper.build(Intent.ACTION_VIEW);
        intent.setData(uri);
        return intent;
    }

    /* ======================================================
     * Start an activity
     * ====================================================== */

    public static void  launchViewUri(Activity activity, String uri) {
        // Parses the string and delegates with clearTop false.
        launchViewUri(activity, Uri.parse(uri), false);
    }

    public static void launchViewUri(Activity activity, Uri uri) {
        launchViewUri(activity, uri, false);
    }

    public static void launchViewUri(Activity activity, String uri, boolean clearTop){
        if (activity == null || TextUtils.isEmpty(uri)) {
            return;
        }
        // A null or empty string returns before Uri.parse, so nothing is started.
        launchViewUri(activity, Uri.parse(uri), clearTop);
    }

    public static void launchMarket(Activity activity, String packageName) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        launchViewUri(activity, Uri.parse("market://details?id=" + packageName), false);
    }

    public static void  launchViewUri(Activity activity, Uri uri, boolean clearTop){
        if (activity == null || uri == null) return;
        try {
            Intent intent = IntentHelper.build(Intent.ACTION_VIEW);
            intent.setData(uri);
            // With clearTop, if the resolved activity already runs in the task, the activities
            // above it are finished and that instance receives the intent, instead of a new
            // instance being created.
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }
    }

    /**
     * Offers the text to apps handling ACTION_SEND of type text/plain. Empty text starts nothing,
     * and a start failure is swallowed.
     */
    public static void launchSendText(Activity activity, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(intent);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }
    }

    /**
     * Finds activities that resolve the intent with MATCH_DEFAULT_ONLY and keeps those whose
     * package equals packageName, ignoring case. It then narrows the caller's intent in place and
     * starts it for a result. Returns true only when at least one match was found and
     * startActivityForResult was called; with no match the intent is left unchanged. packageName
     * must be non-null, because equalsIgnoreCase is called on it.
     */
    public static boolean startActivityForResultSafety(Activity activity, Intent intent, String packageName, int requestCode) {
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<String> activityNameList = new ArrayList<String>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // Null entries, and entries without activityInfo, are skipped.
            ActivityInfo activityInfo = resolveInfo == null ? null : resolveInfo.activityInfo;
            if (activityInfo != null && packageName.equalsIgnoreCase(activityInfo.packageName)) {
                activityNameList.add(activityInfo.name);
            }
        }
        boolean isAvailable = !activityNameList.isEmpty();
        if (isAvailable) {
            // Example: two matching activities lead to setPackage, so the system chooses among
            // that package's activities; exactly one leads to setClassName, which pins that
            // component.
            if (activityNameList.size() > 1) {
                intent.setPackage(packageName);
            } else {
                intent.setClassName(packageName, activityNameList.get(0));
            }
            activity.startActivityForResult(intent, requestCode);
        }

        return isAvailable;
    }
}
