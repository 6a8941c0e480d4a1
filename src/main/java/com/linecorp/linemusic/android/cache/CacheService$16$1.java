/*
 * Restarts cache download with null arguments and a zero timestamp only when the owning request
 * has refresh set.
 */
package com.linecorp.linemusic.android.cache;

class CacheService$16$1 implements Runnable {

    CacheService$16$1(final CacheService$16 thiz) {
        this.owner = thiz;
    }

    final CacheService$16 owner;

    @Override
    public void run() {
        if (owner.refresh) {
            owner.service.startCacheDownload2(null, null, 0L);
        }
    }
}
