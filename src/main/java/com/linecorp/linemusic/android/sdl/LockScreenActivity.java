/*
 * Full-screen activity with a fixed layout that closes itself on either of two broadcasts and
 * ignores the back key. It leaves only when a broadcast with CLOSE_LOCK_SCREEN_ACTION or the
 * proxy-closed action arrives.
 */
package com.linecorp.linemusic.android.sdl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.linecorp.linemusic.android.R;

public class LockScreenActivity extends Activity {

    private static final String LOG_TAG = "LockScreenActivity";

    public static final String CLOSE_LOCK_SCREEN_ACTION = "CLOSE_LOCK_SCREEN";

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE_LOCK_SCREEN_ACTION);
        intentFilter.addAction("sdl.action.PROXY_CLOSED");
        // The receiver is registered in onCreate and unregistered in onDestroy, so it lives as
        // long as the activity.
        registerReceiver(closeReceiver, intentFilter);

        setContentView(R.layout.sdl_lock_screen_activity);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the lock screen is shown
    }
}
