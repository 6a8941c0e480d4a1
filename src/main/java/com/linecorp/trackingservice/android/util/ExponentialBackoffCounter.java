package com.linecorp.trackingservice.android.util;

/**
 * Each call returns the current delay and then multiplies it for the next call. For example, with
 * initial 1000, multiplier 2 and max 5000, calls return 1000, 2000, 4000, 5000, 5000.
 */
public class ExponentialBackoffCounter {

    private final long initialBackoff; // initial backoff

    private final float backoffMultiplier; // backoff multiplier

    private final long maxBackoff; // max backoff

    private long currentBackoff;

    /**
     * Constructor. maxBackoff not set.
     * 
     * @param initialBackoff initial backoff.
     * @param backoffMultiplier backoff multiplier, 2.0f means double the backoff.
     */
    public ExponentialBackoffCounter(long initialBackoff, float backoffMultiplier) {
        // -1 disables the cap, because only a positive max is applied.
        this(initialBackoff, backoffMultiplier, -1);
    }
    
    public ExponentialBackoffCounter(long initialBackoff, float backoffMultiplier, long maxBackoff) {
        // A zero initial value stays zero forever. A multiplier below 1 shrinks the delay, and 0
        // drops it to 0 after the first call.
        if (initialBackoff < 0) {
            throw new IllegalArgumentException("initialBackoff cannot be negative");
        }
        if (backoffMultiplier < 0) {
            throw new IllegalArgumentException("backoffMultiplier cannot be negative");
        }
        this.currentBackoff = initialBackoff;
        this.initialBackoff = initialBackoff;
        this.backoffMultiplier = backoffMultiplier;
        this.maxBackoff = maxBackoff;
    }

    public long nextBackoff() {
        try {
            // The value to return is captured before the finally block grows it, so the first call
            // returns the initial backoff.
            return this.currentBackoff;
        }
        finally {
            // grow the backoff for the next round.
            currentBackoff *= backoffMultiplier;
            if (this.maxBackoff > 0) {
                currentBackoff = Math.min(this.maxBackoff, currentBackoff); // cap
            }
        }
    }
    
    /**
     * Restarts the sequence from the initial backoff.
     */
    public void reset() {
        this.currentBackoff = this.initialBackoff;
    }
}
