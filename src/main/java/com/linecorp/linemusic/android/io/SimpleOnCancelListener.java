/*
 * Holds a cancel flag that one thread sets and another polls; reads and writes are synchronized
 * and the field is volatile.
 */
package com.linecorp.linemusic.android.io;

public class SimpleOnCancelListener implements DataProvider.OnCancelListener {
    private volatile boolean canceled = false;
    
    @Override
    synchronized public void setCancel(boolean cancel) {
        canceled = cancel;
    }
    
    @Override
    synchronized public boolean isCanceled() {
        return canceled;
    }
}
