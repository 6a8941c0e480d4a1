/*
 * On a package update, clears the HTTP response cache, then restores the device id if the version
 * history requires it, then queues removal of the system cache directories, in that order.
 */
package com.linecorp.linemusic.android.framework;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.app.AbstractAwaitBroadcastReceiver;

public class PackageUpdatedBroadcastReceiver extends AbstractAwaitBroadcastReceiver {

    @Override
    public void dispatchIntent(Context context, Intent intent) {
        final MigrationManager migrationManager = MigrationManager.getInstance();

        migrationManager.performRemoveHttpResponseCache();
        migrationManager.performMigrationDeviceId();
        migrationManager.performRemoveSystemCache();
    }
}
