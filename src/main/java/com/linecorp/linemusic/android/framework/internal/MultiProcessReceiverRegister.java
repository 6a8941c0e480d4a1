/*
 * Registers four dynamic broadcast receivers on the given context in a fixed order: storage mount
 * events, process sync, ACTION_IPC and connectivity changes. The sync and IPC receivers are
 * registered with a permission string, so only senders holding that permission reach them.
 */
package com.linecorp.linemusic.android.framework.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.framework.InterprocessReceiver;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;
import com.linecorp.linemusic.android.util.StorageUtils;

public class MultiProcessReceiverRegister {
	
	public static void initialize(Context context) {
		// Storage and connectivity registration catch any Throwable and pass it to JavaUtils.eat;
		// the sync and IPC registrations have no catch, so an exception there leaves initialize
		// and skips the registrations after it.
		registerStorageMountReceiver(context);
		registerProcessSyncReceiver(context);
		registerInterprocessReceiver(context);
		registerConnectivityReceiver(context);
	}
	
	private static void registerStorageMountReceiver(Context context) {
		try {
			StorageUtils.StorageMountReceiver receiver = new StorageUtils.StorageMountReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			// Media intents carry a file URI as data, and a filter with no data scheme matches
			// only intents with no data, so without this line none of these actions would be
			// received.
			intentFilter.addDataScheme("file");
			context.registerReceiver(receiver, intentFilter);
		} catch (Throwable t) {
			JavaUtils.eat(t);
		}
	}

	private static void registerProcessSyncReceiver(Context context) {
		ProcessSyncManager.ProcessSyncReceiver receiver = new ProcessSyncManager.ProcessSyncReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_SYNC);
		intentFilter.addAction(Constants.ACTION_SYNC_COMPLETED);
		context.registerReceiver(receiver, intentFilter, "com.linecorp.linemusic.android.permission.PLAYBACK", null);
	}

	private static void registerInterprocessReceiver(Context context) {
		InterprocessReceiver receiver = new InterprocessReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_IPC);
		context.registerReceiver(receiver, intentFilter, "com.linecorp.linemusic.android.permission.PLAYBACK", null);
	}

	private static void registerConnectivityReceiver(Context context) {
		try {
			NetworkUtils.ConnectivityReceiver receiver = new NetworkUtils.ConnectivityReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(receiver, intentFilter);
		} catch (Throwable t) {
			JavaUtils.eat(t);
		}
	}
	
}
