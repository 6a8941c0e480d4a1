/*
 * Buffers incoming events in a bounded queue and passes them one at a time, on a single background
 * thread, to EventDelivery.addEvent. Before forwarding, handleEvent drops repeated ACTIVITY events
 * for an activity it has already seen, and START and RESUME refresh the identifiers held in the
 * shared TrackingServiceContext. START, RESUME and CHANGE_USER reset the set of seen activities.
 * enqueue can be called at any time; events are processed only between start and stop.
 */
package unnamed;

import android.content.Context;

import com.linecorp.trackingservice.android.TrackingServiceContext;
import com.linecorp.trackingservice.android.event.ActivityEvent;
import com.linecorp.trackingservice.android.event.Event;
import com.linecorp.trackingservice.android.util.AdvertisingIdHelper;
import com.linecorp.trackingservice.android.util.DeviceUtils;
import com.linecorp.trackingservice.android.util.Log;

import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class EventDispatcher {

	private static final String tag = "TrackingService." + EventDispatcher.class.getSimpleName();
	
	private final Context context;

	private final BlockingQueue<Event> eventQueue;
	
	private final EventDelivery delivery;
	
	/**
	 * Touched only by handleEvent on the dispatcher thread.
	 */
	private final HashSet<String> activities;
	
	private ExecutorService executor;
	
	public EventDispatcher(Context context, EventDelivery delivery) {
		if (context == null) {
			throw new NullPointerException("context");
		}

		if (delivery == null) {
			throw new NullPointerException("deliveryQueue");
		}
		
		this.context = context;
		this.delivery = delivery;
		
		// Capacity is 256 events; once it is full, offer in enqueue drops the new event, and the
		// false it returns is ignored.
		eventQueue = new ArrayBlockingQueue<Event>(256);
		activities = new HashSet<String>();
		executor = null;
	}

	public void start() {
		try {
	        if (executor != null) {
	        	Log.d(tag, "dispatcher executor is not terminated");
	        	return;
	        }
	        
	        executor = Executors.newSingleThreadExecutor();
	        executor.execute(new DispatcherTask());
    	} catch (Exception e) {
    		// ignore
    	}
    	Log.d(tag, "event dispatcher started!");
    }

    public void stop() {
        if (executor == null) {
        	Log.i(tag, "event dispatcher is already closed");
        	return;
        }
        
        try {
        	// Interrupting the worker ends its blocking take; events still queued stay in
        	// eventQueue and are handled after the next start.
        	executor.shutdownNow();
			executor.awaitTermination(1, TimeUnit.MILLISECONDS);
    	} catch (Exception e) { 
    		// ignore
    	} finally {
    		executor = null;
    	}
    	
    	Log.d(tag, "event dispatcher stopped.");
    }

	public void enqueue(Event eventLog) {
		eventQueue.offer(eventLog);
	}
	
	/**
	 * Through fall-through, START updates the terminal id and then the advertising id and clears
	 * the activities, RESUME updates the advertising id and clears them, and CHANGE_USER only
	 * clears them. A repeated ACTIVITY for the same activity is dropped until the next reset.
	 */
	protected void handleEvent(Event event) {
		switch (event.type) {
		case ACTIVITY:
			ActivityEvent activityEvent = (ActivityEvent)event;
			if (activities.contains(activityEvent.activity)) {
				return;
			}
			activities.add(activityEvent.activity);
			break;
        case START:
            this.updateTerminalId();
            // falls through
        case RESUME:
			this.updateAdvertisingId();
			// falls through
		case CHANGE_USER:
			activities.clear();
			break;
		default:
			break;
		}
		
		// The context is dumped after the identifier updates above, so it includes the refreshed
		// ids.
		if (event.type == Event.Type.START) {
			TrackingServiceContext.getInstance().dumpContextInfo();
		}
		
        delivery.addEvent(event);
    }
	
	private void updateTerminalId() {
		try {
			TrackingServiceContext ctx = TrackingServiceContext.getInstance();
			ctx.identifierInfo.terminalId = DeviceUtils.getTerminalId(this.context);
		} catch (Exception e) {
			Log.e(tag, "setTerminalId() is failed : " + e.getMessage());
		}
	}
	
	private void updateAdvertisingId() {
		try {
			TrackingServiceContext ctx = TrackingServiceContext.getInstance();
			// Returns early when advertising-id tracking is disabled; a null result leaves the
			// previous values unchanged, and failures are only logged.
			if (ctx.identifierInfo.disableAdvertisingIdTracking) {
				return;
			}

			AdvertisingIdHelper.AdvertisingInfo advertisingInfo = AdvertisingIdHelper.getAdvertisingInfo(this.context);
			if (advertisingInfo != null) {
				Log.d(tag, "advertisingInfo : " + advertisingInfo.id + " " + advertisingInfo.limitAdTrackingEnabled);
				ctx.identifierInfo.setAdvertisingId(advertisingInfo.id);
				ctx.identifierInfo.setLimitAdTrackingEnabled(advertisingInfo.limitAdTrackingEnabled);
			}
		} catch (Exception e) {
			Log.e(tag, "setAdvertisingIdentifier() is failed : " + e.getMessage());
		}
	}

	class DispatcherTask implements Runnable {

		@Override
		public void run() {
			Log.d(tag, ">>>>>>>> start dispatcher task <<<<<<<<");
			// The loop ends either on an interrupt raised while blocked in take or on an interrupt
			// flag seen between events.
			while (!Thread.interrupted()) {
				Event event = null;
				try {
					event = eventQueue.take();
				} catch (InterruptedException e) {
					Log.d(tag, "dispatcher task thread interrupted");
					break;
				}
				
				handleEvent(event);
			}
			Log.d(tag, ">>>>>>>> exit dispatcher task <<<<<<<<");
		}
	}
}
