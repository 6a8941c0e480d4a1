/*
 * Filters tracking events, stores each serialized event in one DeliveryQueue per Type, and sends
 * them in batches from a single scheduled worker thread. addEvent checks the event against the
 * current settings' exclude lists, records its queue type in pendingTypes, and enqueues it;
 * immediate events also wake the worker when shouldFlush allows. DeliveryTask waits on
 * queueCondition while every queue is empty or the network is down, then takes the next pending
 * type and lets that queue call back into consume, which builds the JSON content and posts it.
 * Each successful response can replace settings, which then steer filtering and flushing. Call
 * start before delivery can run; stop shuts down the worker and runs FlushTask on every queue.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.linecorp.trackingservice.android.ConnectivityReceiver;
import com.linecorp.trackingservice.android.ConnectivityReceiver.ConnectionObserver;
import com.linecorp.trackingservice.android.DeliveryQueue;
import com.linecorp.trackingservice.android.DeliveryQueue.Consumer;
import com.linecorp.trackingservice.android.DeliveryQueue.Type;
import com.linecorp.trackingservice.android.TrackingServiceContext;
import com.linecorp.trackingservice.android.event.AnonymousEvent;
import com.linecorp.trackingservice.android.event.Event;
import com.linecorp.trackingservice.android.event.LogEvent;
import com.linecorp.trackingservice.android.event.TraceEvent;
import com.linecorp.trackingservice.android.log.Logger;
import com.linecorp.trackingservice.android.model.Entry;
import com.linecorp.trackingservice.android.network.TrackingServiceNetworkClient;
import com.linecorp.trackingservice.android.network.TrackingServiceNetworkRequest;
import com.linecorp.trackingservice.android.network.TrackingServiceNetworkResponse;
import com.linecorp.trackingservice.android.util.DeviceUtils;
import com.linecorp.trackingservice.android.util.ExponentialBackoffCounter;
import com.linecorp.trackingservice.android.util.Log;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDelivery {

	private static final String tag = "TrackingService." + EventDelivery.class.getSimpleName();
	
	private final Context context;
	
	private final TrackingServiceNetworkClient networkClient;
	
	/**
	 * Indexed by Type.getValue(), not by ordinal, so every type's value must lie between 0 and the
	 * number of types minus one.
	 */
	private final DeliveryQueue[] deliveryQueues;

    private final String baseUrl;
    private final String path;
	
    /**
     * The lock and its condition only park the worker in awaitDelivery and wake it from
     * notifyDelivery; pendingTypes uses its own monitor.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition queueCondition = lock.newCondition();
    
    /**
     * Replaced as a whole by updateSettings on the worker thread and read by addEvent callers;
     * volatile lets those threads see the new object.
     */
    private volatile TrackingSettings settings;
    /**
     * Starts at 0, so the first interval check in shouldFlush passes: seconds since 0 is far
     * larger than the 86400 cap on flushInterval.
     */
    private long lastDeliveryTime;

    private ConnectivityReceiver connectivityReceiver;

    /**
     * Null while stopped; start creates it, stop clears it, and scheduleTask drops work while it
     * is null or shut down.
     */
    private ScheduledExecutorService executor;

    /**
     * Order in which queue types are waiting to be sent, guarded by synchronizing on the deque
     * itself; enqueueTask collapses consecutive repeats of the same type.
     */
    private ArrayDeque<Type> pendingTypes = new ArrayDeque<Type>();
    
	/**
	 * Any failure while building the per-type queues is rethrown as IllegalArgumentException;
	 * settings start from the defaults produced by parsing no content.
	 */
	public EventDelivery(Context context, String url, String path, TrackingServiceNetworkClient networkClient) {
		if (context == null) {
			throw new NullPointerException("context");
		}
        if (url == null || path == null) {
            throw new NullPointerException("url");
        }
		if (networkClient == null) {
			throw new NullPointerException("networkClient");
		}
		
		this.context = context;
        this.baseUrl = url;
        this.path = path;
        this.networkClient = networkClient;
        
        final Type[] queueTypes = Type.values();
        deliveryQueues = new DeliveryQueue[queueTypes.length];
        
        try {
        	for (final Type type : queueTypes) {
        		deliveryQueues[type.getValue()] = new DeliveryQueue(context, type);
        	}
        } catch (Exception e) {
        	throw new IllegalArgumentException("deliveryQueues", e);
        }

        settings = new TrackingSettings();
        lastDeliveryTime = 0;
        executor = null;
	}

    /**
     * The receiver is registered before the executor check, so calling start again while running
     * still registers it again if it had been removed. Exceptions are swallowed, so the final log
     * line prints even when starting failed.
     */
    public void start() {
    	try {
	        registerReceiver();

	        if (executor != null) {
	        	Log.d(tag, "delivery executor is not terminated");
	        	return;
	        }
	        
	        executor = Executors.newSingleThreadScheduledExecutor();
	        // The first delivery run is delayed by 1000 ms; after that each DeliveryTask run
	        // schedules the next one itself.
	        scheduleTask(new DeliveryTask(), 1000);
    	} catch (Exception e) {
    		// ignore
    	}
    	Log.d(tag, "event delivery started!");
    }

    public void stop() {
        if (executor == null) {
        	Log.i(tag, "event delivery is already closed");
        	return;
        }
        
        try {
        	unregisterReceiver();
        	// shutdownNow interrupts the worker, so a run blocked in awaitDelivery ends through
        	// its InterruptedException handler; the wait that follows is only 10 ms.
        	executor.shutdownNow();
    		executor.awaitTermination(10, TimeUnit.MILLISECONDS);
    	} catch (Exception e) { 
    		// ignore
    	} finally {
    		// Cleared in finally so a later start builds a new executor even if shutdown threw.
    		executor = null;
    	}
		try {
	        // Flushing happens on an AsyncTask background thread, so stop does not wait for it to
	        // finish.
	        new FlushTask().execute();
        } catch (Exception e) {
            // ignore
        }
    	
    	Log.d(tag, "event delivery stopped.");
    }

    private boolean allQueuesEmpty() {

        // Checks exactly the queues at indices 0, 1 and 2.
        return deliveryQueues[0].isEmpty() && deliveryQueues[1].isEmpty() && deliveryQueues[2].isEmpty();

    }

    private int pendingCount(final Type type) {

        return deliveryQueues[type.getValue()].size();

    }

    /**
     * LOG events and any type without its own case go to the EVENT queue; TRACE and ANONYMOUS go
     * to their own queues. An excluded name is dropped before anything is queued, and matching
     * uses exact string equality.
     */
    public void addEvent(Event event) {
        Type queueType = Type.EVENT;
        switch(event.type) {
            case LOG:
                final Set<String> logExcludes = settings.getLogExcludes();
                if (logExcludes != null && !logExcludes.isEmpty()) {
                    LogEvent tmLog = (LogEvent)event;
                    if (logExcludes.contains(tmLog.eventName)) {
                        Log.d(tag, "Excluded log : " + tmLog.eventName);
                        return;
                    }
                }
                break;
            case TRACE:
                final Set<String> traceExcludes = settings.getTraceExcludes();
                if (traceExcludes != null && !traceExcludes.isEmpty()) {
                    TraceEvent tmeLog = (TraceEvent)event;
                    if (traceExcludes.contains(tmeLog.eventName)) {
                        Log.d(tag, "Excluded trace : " + tmeLog.eventName);
                        return;
                    }
                }
                queueType = Type.TRACE;
                break;
            case ANONYMOUS:
                final Set<String> xExcludes = settings.getXExcludes();
                if (xExcludes != null && !xExcludes.isEmpty()) {
                    AnonymousEvent aLog = (AnonymousEvent)event;
                    if (xExcludes.contains(aLog.eventName)) {
                        Log.d(tag, "Excluded X : " + aLog.eventName);
                        return;
                    }
                }
                queueType = Type.ANONYMOUS;
                break;
        }

        // The type is recorded before the event is stored, so the worker can pop a type whose
        // queue is still empty; run handles that by retrying after 500 ms.
        enqueueTask(queueType);
        deliveryQueues[queueType.getValue()].enqueue(event.serialize());

        // Non-immediate events do not wake a waiting worker; they go out on a later scheduled run
        // or after the next wake-up from an immediate event or a reconnect.
        if (event.isImmediately()) {
            notifyDelivery();
        }
    }

    /**
     * No wake-up is sent when nothing is queued, the network is down, or shouldFlush returns
     * false. A signal sent while the worker is not waiting has no effect, and the worker carries
     * on with its own schedule.
     */
    private void notifyDelivery() {
		if (allQueuesEmpty() || !isNetworkAvailable()) {
			return;
		}

        try {
            if (!shouldFlush()) {
                return;
            }

            lock.lockInterruptibly();
            try {
                // wake up
                queueCondition.signal();
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException unexpected) {
            // ignore
        }
    }

    /**
     * await releases the lock while waiting; the only caller is run's loop, which checks the
     * queues and the network again after each wake-up.
     */
    private void awaitDelivery() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            queueCondition.await();
        } finally {
            lock.unlock();
        }
    }

    /**
     * ANONYMOUS batches leave out the device and client ids. The phase is added only outside
     * RELEASE, and any failure becomes a RuntimeException that propagates out of consume.
     */
    protected String makeContent(Type type, JSONArray jsonEvents) {
    	try {
    		
    		TrackingServiceContext ctx = TrackingServiceContext.getInstance();
    		
    		final LinkedHashMap<Object, Object> contentMap = new LinkedHashMap<Object, Object>();
    		if (type != Type.ANONYMOUS) {
	    		contentMap.put("tdid", ctx.deviceId);
	    		contentMap.put("tcid", ctx.clientId);
    		}
    		contentMap.put("tsid", ctx.serviceId);
    		contentMap.put("timestamp", System.currentTimeMillis());

            if (PhaseConfig.isNonRelease()) {
                contentMap.put("phase", PhaseConfig.getPhaseName());
            }

    		contentMap.put("events", jsonEvents);
    		
    		return new JSONObject(contentMap).toString();
    	} catch (Exception e) {
    		throw new RuntimeException("failed to make content of event request", e);
    	}
    }
    
    /**
     * If a DeviceUtils call throws, the remaining headers from that block are skipped. The
     * settings timestamp is sent only once a settings response carried a positive timestamp.
     */
    private Map<String, String> makeHeaders(Type type) {
    	final Map<String, String> headers = new HashMap<String, String>();

    	try {
    		headers.put("X-LINE-TS-TYPE", type.name());
			headers.put("X-LINE-TS-PLATFORM", DeviceUtils.getPlatformName());
			headers.put("X-LINE-TS-VERSION", DeviceUtils.getModuleVersion());
		} catch (Exception e) {
			// ignore
		}
    	
    	if (settings.getTimestamp() > 0) {
    		headers.put("X-LINE-TS-SETTING-TIMESTAMP", Long.toString(settings.getTimestamp()));
    	}
    	
    	return headers;
    }
    
    /**
     * The body is deflated before posting. A null or unsuccessful response throws, and only a
     * successful response body is passed to updateSettings.
     */
    protected void sendRequest(Map<String, String> headers, String content) throws Exception {
    	if (TextUtils.isEmpty(content)) {
    		throw new IllegalArgumentException("content");
    	}

        TrackingServiceNetworkRequest request = new TrackingServiceNetworkRequest(this.baseUrl, this.path, headers, content);
        request.deflate();
        TrackingServiceNetworkResponse networkResponse = networkClient.post(request);
        if (networkResponse == null) {
            throw new RuntimeException("networkResponse is null.");
        }
        // A failure is thrown so that DeliveryQueue.consume's caller sees the batch as not
        // delivered.
        if (!networkResponse.isSuccess()) {
            Log.d(tag, "sendRequest is failed : " + networkResponse.getStatusString());
            throw new RuntimeException(networkResponse.getStatusString());
        }
        
        Log.d(tag, "sendRequest is success!");
        updateSettings(networkResponse.getBody());

    }
    
    /**
     * Bodies of two characters or fewer, such as "{}", are ignored. A body that is not valid JSON
     * parses to timestamp 0: it replaces settings whose timestamp is non-zero with the defaults,
     * and is skipped when the current timestamp is already 0.
     */
    private void updateSettings(String response) {
    	if (response == null || response.length() <= 2) {
    		return;
    	}
    	
    	final TrackingSettings newSettings = new TrackingSettings(response);
    	if (settings.getTimestamp() == newSettings.getTimestamp()) {
            return;
        }

        settings = newSettings;
        Log.d(tag, "updateSettings : " + settings.toString());
    }

    /**
     * The interval is compared in seconds. With interval 60 and the last delivery 45 s ago, 60 <=
     * 45 is false, so the size check decides; with the default interval 0 this method returns true
     * whenever flushing is enabled.
     */
    private boolean shouldFlush() {
        if (!settings.isEnabled()) {
            return false;
        }

        if (settings.getFlushInterval() <= (System.currentTimeMillis() - lastDeliveryTime) / 1000) {
            return true;
        }
        
		try {
			// Peeks the head pending type without removing it; if the deque is empty, the first
			// non-empty queue's type is added to it first.
			Type type = takeTask(false);
			return pendingCount(type) >= settings.getFlushSize();
        } catch (Exception e) {
			Log.e(tag, "failed to peekFirst in taskQueue ", e);
			Logger.error(e.getClass().getName(), e.getMessage(), Log.getLocation(new Throwable()));
			// Any failure in the size check is logged, reported through Logger.error, and treated
			// as a reason to flush.
			return true;
		}
    }

    /**
     * A single instance reschedules itself, so the backoff state and the type field carry over
     * from one run to the next.
     */
    class DeliveryTask implements Runnable, Consumer {

        /**
         * Set in run just before the queue's consume, so this task's consume sees the type
         * currently being sent.
         */
        private Type type;
        private ExponentialBackoffCounter backoff;

        public DeliveryTask() {
            backoff = new ExponentialBackoffCounter(5000, 3.0f, 5 * 60 * 1000);
        }

        public void run() {
            if (executor.isShutdown()) {
                return;
            }

            // Blocking here holds the executor's only thread, so no other scheduled run starts
            // until the worker is signalled or interrupted. Pending types are cleared before each
            // wait because takeTask rebuilds them from the queue contents.
            while (allQueuesEmpty() || !DeviceUtils.isNetworkAvailable(context)) {
            	Log.d(tag, ">>>>>>>> start wait [" + deliveryQueues[0].size() + "] <<<<<<<<");
                try {
                    clearTasks();
					awaitDelivery();
                } catch (InterruptedException shouldNotHappen) {
					return;
                }
            }

            // Pops the next type; when the deque is empty, takeTask first adds the first non-empty
            // queue's type in Type.values() order.
            type = takeTask(true);
            Log.d(tag, ">>>>>>>> wake up " + type + " in " + pendingTypesString() + " <<<<<<<< ");
            if (deliveryQueues[type.getValue()].isEmpty()) {
            	Log.d(tag, ">>>>>>>> emtpy " + type + " in " + pendingTypesString() + " <<<<<<<< ");
                scheduleTask(this, 500);
                return;
            }

            try {
                // On interruption the type goes back to the front of the deque and the retry delay
                // comes from the backoff counter instead of the normal 1000 ms.
                deliveryQueues[type.getValue()].consume(this, 100);
            } catch (InterruptedException shouldNotHappen) {
                requeueFirst(type);
                scheduleTask(this, backoff.nextBackoff());
                return;
            }

            // After a consume that returns normally, the backoff is reset and the delivery time is
            // stamped, which restarts the interval counted by shouldFlush.
            backoff.reset();
            lastDeliveryTime = System.currentTimeMillis();
            scheduleTask(this, 1000);
        }

        @Override
        public void consume(List<Entry> entries) throws Exception {

            JSONArray jsonEventArray = Entry.toJSONArray(entries);
            if (jsonEventArray.length() == 0) {
                return;
            }

            String content = makeContent(type, jsonEventArray);
            Log.d(tag, "send event request: " + content);
            sendRequest(makeHeaders(type), content);
        }
    }


	class FlushTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(tag, "FlushTask : doInBackground");
			for (DeliveryQueue deliveryQueue : deliveryQueues)
				deliveryQueue.flush();
			return null;
		}
	}

    /**
     * Does nothing while a receiver is held. onConnect calls notifyDelivery, so a worker waiting
     * for the network is woken when connectivity returns, subject to shouldFlush.
     */
    private void registerReceiver() {
        if (connectivityReceiver != null) {
        	Log.d(tag, "broadcast is already registered");
        	return;
        }
        
        Log.d(tag, "registerBroadcast");
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		ConnectionObserver connectionObserver = new ConnectionObserver() {

			@Override
			public void onConnect() {
				Log.d(tag, "onConnect");
				notifyDelivery();
			}

			@Override
			public void onDisconnect() {
				Log.d(tag, "onDisconnect");
			}
		};
    	try {
            connectivityReceiver = new ConnectivityReceiver(connectionObserver);
            context.registerReceiver(connectivityReceiver, intentFilter);
    	} catch (Exception e) {
    		// ignore
    	}
    }
    
    /**
     * The field is cleared even if unregistering throws, so a later registerReceiver creates a new
     * receiver.
     */
    private void unregisterReceiver() {
        if (connectivityReceiver == null) {
        	return;
        }
        
        Log.d(tag, "unregisterBroadcast");
        try {
        	context.unregisterReceiver(connectivityReceiver);
    	} catch (Exception e) {
    		// ignore
    	} finally {
    		connectivityReceiver = null;
    	}
        
    }
    
    private boolean isNetworkAvailable() {
    	return DeviceUtils.isNetworkAvailable(context);
    }

    /**
     * Adds at most one type, and only when the deque is empty. Returns null when the deque is
     * empty and every queue is empty; pop decides whether the head is removed or only read.
     */
    private Type takeTask(boolean pop){
        synchronized (pendingTypes) {
            if (pendingTypes.isEmpty()) {
                for (final Type type : Type.values()) {
                    if (deliveryQueues[type.getValue()].isEmpty()) {
                        continue;
                    }
                    pendingTypes.add(type);
                    break;
                }
            }
            Log.d(tag, ">>>>>>> getTask : " + pendingTypes.size());
            return pop ? pendingTypes.pollFirst() : pendingTypes.peekFirst();
        }
    }

    private void requeueFirst(Type type) {
        synchronized (pendingTypes) {
            // Skips the insert when the type is already at the head, so a retried type is not
            // listed twice in a row.
            if (pendingTypes.isEmpty() || pendingTypes.getFirst() != type) {
                pendingTypes.addFirst(type);
            }
        }
    }

    /**
     * With additions EVENT, EVENT, TRACE the deque becomes [EVENT, TRACE]; another EVENT then
     * appends, giving [EVENT, TRACE, EVENT].
     */
    private void enqueueTask(Type type) {
        synchronized (pendingTypes) {
            if (pendingTypes.isEmpty() || pendingTypes.getLast() != type) {
                pendingTypes.add(type);
            }
        }
    }

    private void clearTasks() {
        synchronized (pendingTypes) {
            pendingTypes.clear();
        }
    }

    private String pendingTypesString() {
        synchronized (pendingTypes) {
            return pendingTypes.toString();
        }
    }

    /**
     * A null task, a missing or shut-down executor, or a rejected schedule call all drop the task
     * without an error.
     */
    private void scheduleTask(Runnable task, long delayMillis) {
        if (task == null) {
            return;
        }
        if (executor == null || executor.isShutdown()) {
            Log.d(tag, "scheduleTask : executor is shutdown.");
            return;
        }
        try {
            executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // ignore
        }
    }

}
