/*
 * Sends purchase-failure logs through one lazily created shared instance. init must run first:
 * until it stores a context and a non-empty app id, every sendFailLog call returns without doing
 * anything. The single-item overload wraps its argument in a one-element list, and the list
 * overload starts a LoggingAsynTask with the stored context and app id.
 */
package jp.quatenex.common.android.billing.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.api.task.LoggingAsynTask;
import jp.quatenex.common.android.billing.commons.StringUtils;

public class BillingLogManager {
	private static BillingLogManager instance;
	private static final Object lock = new Object();
	
	private Context context = null;
	private String appId = "";
	private boolean initialized = false;
	
	private BillingLogManager(){
	}
	
	/**
	 * Creation happens under the lock, so concurrent first callers all get the same instance.
	 */
	public static BillingLogManager getInstance(){
		synchronized (lock) {
			if(instance == null)
				instance = new BillingLogManager();
			return instance;
		}
	}
	
	public void init(Context context, String appId){
		// A null context throws NullPointerException here, before initialized is set.
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.initialized = true;
	}
	
	public boolean isLogging(){
		// An empty app id keeps logging off even after init has run.
		return (context != null) && (initialized) && (!StringUtils.isEmpty(appId));
	}
	
	public void sendFailLog(PurchaseFailInfo info){
		if(!isLogging())
			return;
		
		List<PurchaseFailInfo> list = new ArrayList<PurchaseFailInfo>();
		list.add(info);
		sendFailLog(list);
	}
	
	public synchronized void sendFailLog(List<PurchaseFailInfo> list){
		if(!isLogging())
			return;
		// A null or empty list returns before any task is created.
		if(list == null || list.size() == 0)
			return;

		LoggingAsynTask task = new LoggingAsynTask(context, appId, list);
	    task.execute();
	}
}
