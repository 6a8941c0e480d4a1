package com.linecorp.linemusic.android.io.http;

/**
 * An interface that supports to check if it is canceled.
 */
public interface Cancelable {

    /**
     * Get isCancelled status.
     *
     * @return true if canceled, otherwise false.
     */
    boolean isCanceled();

}
