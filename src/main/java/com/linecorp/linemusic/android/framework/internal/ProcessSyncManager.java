package com.linecorp.linemusic.android.framework.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.BaseBroadcastReceiver;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.framework.ConfigurationLoader;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton whose listeners are told, through ordered broadcasts guarded by the
 * PLAYBACK permission, when another process of the app asks to synchronize a given ident.
 */
public class ProcessSyncManager
{
    public static final String TAG = "ProcessSyncManager";

    /**
     * Get an instance of {@link ProcessSyncManager}.
     *
     * @return an instance of {@link com.linecorp.linemusic.android.framework.internal.ProcessSyncManager}.
     */
    public static ProcessSyncManager getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built lazily on the first getInstance() call, and class
     * loading makes that creation thread-safe without explicit locking.
     */
    static class InstanceHolder
    {
        static ProcessSyncManager instance = new ProcessSyncManager();
    }

    /**
     * Listener of synchronization of a batch of data in different processes.
     */
    public interface OnSyncListener
    {
        /**
         * Get the ident of the listener.
         * @return the ident of the listener.
         */
        public String getIdent();

        /**
         * Called before sending synchronization broadcast.
         * @param intent the intent to send.
         */
        public void onPrepare(Intent intent);

        /**
         * Intended for receiving the broadcast synchronized, when the receiving process completes
         *  its processing, it sends a broadcast (action: ACTION_SYNC_COMPLETED), the broadcast
         *  initiation of dispatching process will receive the {@link #onSyncCompleted(Intent)}.
         * @param intent the intent to process.
         */
        public void onSync(Intent intent);

        /**
         * Called when another process reports that it has completed processing a sync broadcast
         *  (action: ACTION_SYNC_COMPLETED).
         * @param intent the intent to process.
         */
        public void onSyncCompleted(Intent intent);
    }

    /**
     * Copy-on-write list, so the for-each loops in sync(), syncAll() and onReceive() iterate a
     * snapshot and never throw ConcurrentModificationException when listeners are added or removed
     * mid-dispatch.
     */
    private static final List<OnSyncListener> syncListeners = new CopyOnWriteArrayList<OnSyncListener>();

    private ProcessSyncManager()
    {
        /* Singleton */
    }

    /**
     * Add an on sync listener.
     * @param listener the listener to add.
     */
    public void addOnSyncListener(OnSyncListener listener)
    {
        synchronized(ProcessSyncManager.class)
        {
            // Removing before adding keeps each listener at most once, so registering it twice
            // still yields one callback per broadcast, and it moves to the end of the list.
            syncListeners.remove(listener);
            syncListeners.add(listener);
        }
    }

    /**
     * Remove an on sync listener.
     * @param listener the listener to remove.
     */
    public void removeOnSyncListener(OnSyncListener listener)
    {
        synchronized(ProcessSyncManager.class)
        {
            syncListeners.remove(listener);
        }
    }

    /**
     * Send broadcasts asynchronous to process together.
     * @param ident the ident to identify the target receiving process listeners.
     */
    public void sync(final String ident)
    {
        JavaUtils.log(TAG, "sync() - ident: {0}", ident);
        // Null or empty ident sends nothing; syncAll() is the only sender of an intent without an
        // ident.
        if (TextUtils.isEmpty(ident)) {
            return;
        }

        boolean load = false;
        int pid = android.os.Process.myPid();
        synchronized(ProcessSyncReceiver.class)
        {
            Intent syncIntent = IntentHelper.build();
            syncIntent.setAction(Constants.ACTION_SYNC);
            // Carries the sender's pid so that onReceive() in the sending process can recognise
            // its own broadcast and skip it.
            syncIntent.putExtra("receiverid", pid);
            syncIntent.putExtra("ident", ident);
            for (OnSyncListener listener : syncListeners) {
                if (ident.equals(listener.getIdent())) {
                    listener.onPrepare(syncIntent);
                    load = true;
                }
            }

            // Broadcasts only when at least one local listener has this ident; with none matching,
            // no other process hears about it.
            if (load) {
            /* Sending the intent to sync */
                Context context = MusicApplication.getContext();
                context.sendOrderedBroadcast(syncIntent, "com.linecorp.linemusic.android.permission.PLAYBACK");
            }
        }
    }

    /**
     * Send broadcasts asynchronous to all process together.
     */
    public void syncAll()
    {
        JavaUtils.log(TAG, "syncAll()");

        // No ident extra here, so receivers treat it as untargeted and every listener in each
        // other process is called with a null ident.
        int pid = android.os.Process.myPid();
        synchronized(ProcessSyncReceiver.class)
        {
            Intent syncIntent = IntentHelper.build();
            syncIntent.setAction(Constants.ACTION_SYNC);
            syncIntent.putExtra("receiverid", pid);
            // Every listener gets onPrepare, whatever its ident, because all of them write into
            // the one shared intent.
            for (OnSyncListener listener : syncListeners) {
                listener.onPrepare(syncIntent);
            }

            /* Sending the intent to sync */
            Context context = MusicApplication.getContext();
            context.sendOrderedBroadcast(
                    syncIntent,
                    "com.linecorp.linemusic.android.permission.PLAYBACK");
        }
    }

    public static class ProcessSyncReceiver extends BaseBroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            super.onReceive(context, intent);

            ConfigurationLoader.tryAwaitLoading();

            // Defaults to 0 when the extra is absent; a real process pid is never 0, so such
            // intents are dispatched.
            int senderPid = intent.getIntExtra("receiverid", 0);
            int selfPid = android.os.Process.myPid();
            // Ignores broadcasts sent by this same process, since its listeners were already
            // prepared locally.
            if (senderPid != selfPid)
            {
                String action = intent.getAction();
                String ident = intent.getStringExtra("ident");

                // Dispatch the broadcast to listeners.
                synchronized(ProcessSyncManager.class)
                {
                    try
                    {
                        for (OnSyncListener listener : syncListeners)
                        {
                            // An untargeted (syncAll) intent reaches every listener, and the null
                            // ident stops a completion reply from being sent.
                            if (TextUtils.isEmpty(ident))
                            {
                                dispatchSyncToListener(intent, listener, action, null, 0);
                            }
                            else if (ident.equals(listener.getIdent()))
                            {
                                // The pid passed on is this receiver's own, so the completion
                                // broadcast it triggers carries the replier's pid and is skipped
                                // by the replier but handled by the original sender.
                                dispatchSyncToListener(intent, listener, action, ident, selfPid);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A listener throwing stops dispatch to the listeners after it, and the
                        // exception is swallowed so the receiver never crashes.
                        JavaUtils.eat(e);
                    }
                }
            }
        }

        private void dispatchSyncToListener(Intent intent,
                OnSyncListener listener, String action,
                String ident, int pid)
        {
            JavaUtils.log("BaseBroadcastReceiver", "handleOnSyncListener() - action: {0}, ident: {1}", action, ident);
            if (Constants.ACTION_SYNC.equals(action)) {
                listener.onSync(intent);

                // If a listener receives the intent, request sync completed.
                requestSyncCompleted(ident, pid);
            }
            else if (Constants.ACTION_SYNC_COMPLETED.equals(action)) {
                listener.onSyncCompleted(intent);
            }
        }

        /**
         * Send broadcast shows that the receiving process had completed processing the event sync.
         */
        private void requestSyncCompleted(String ident, int pid)
        {
            JavaUtils.log("BaseBroadcastReceiver", "requestSyncCompleted() - ident: {0}", ident);
            if (TextUtils.isEmpty(ident)) {
                return;
            }

            synchronized(ProcessSyncReceiver.class)
            {
                Intent syncIntent = IntentHelper.build();
                syncIntent.setAction(Constants.ACTION_SYNC_COMPLETED);
                syncIntent.putExtra("receiverid", pid);
                syncIntent.putExtra("ident", ident);

                /* Sending the intent to sync completed. */
                Context context = MusicApplication.getContext();
                context.sendOrderedBroadcast(syncIntent, "com.linecorp.linemusic.android.permission.PLAYBACK");
            }
        }
    }
}
