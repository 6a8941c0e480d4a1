/*
 * Restarts cache download with null arguments and a zero timestamp, but only when the owning
 * request was created with refresh set.
 */
package com.linecorp.linemusic.android.cache;

class CacheService$15$1 implements Runnable {

    CacheService$15$1(final CacheService$15 thiz) {
        this.owner = thiz;
    }

    final CacheService$15 owner;

    @Override
    public void run() {
        if (owner.refresh) {
            owner.service.startCacheDownload2(null, null, 0L);
        }
    }
}
