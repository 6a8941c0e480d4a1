/*
 * Holds process-wide billing flags in static volatile fields, so a write on one thread is seen by
 * others; the private debug flag is reached only through isDebug and setDebug.
 */
package jp.quatenex.common.android.billing;

/**
 * 과금 관련 설정값들
 */
public class BillingConfig {
    
    @Deprecated
    public static String licenseName = "naverjapan";
    
    private volatile static boolean debug;
    
    /**
     * Starts true and can be set directly or through setProgress.
     */
    public volatile static boolean purchaseProgress = true;
    
    public static final boolean isDebug() {
        return debug;
    }
    
    public static final void setDebug(boolean debug) {
        BillingConfig.debug = debug;
    }
    
    public static final void setProgress(boolean progress) {
        purchaseProgress = progress;
    }

}
