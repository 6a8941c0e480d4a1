/*
 * Lists the payment gateways, each with a fixed string form from toString and a settable
 * BillingManagerPlugin slot. Enum constants are singletons, so a plugin set on one is seen by
 * every user of that constant.
 */
package jp.quatenex.common.android.billing;

import jp.quatenex.common.android.billing.control.BillingManagerPlugin;

public enum PG {

    GOOGLE{
        @Override
        public String toString() {
            return "GOOGLE";
        }
    },
    AU{
        @Override
        public String toString() {
            return "AU";
        }
    },
    ALIPAY{
        @Override
        public String toString() {
            // ALIPAY's string form is the shorter "AL", while the other constants return their own
            // names.
            return "AL";
        }
    },
    SOFTBANK{
        @Override
        public String toString() {
            return "SOFTBANK";
        }
    };

    /**
     * default pg
     */
    public static final PG DEFAULT = GOOGLE;
    
    /**
     * Null until setPlugin is called, so getPlugin can return null before then.
     */
    private BillingManagerPlugin plugin;
    
    public void setPlugin(BillingManagerPlugin plugin) {
        // Rejects null so a set plugin cannot be cleared back to null.
        if (plugin == null) throw new NullPointerException("plugin shouldn't be null");
        
        this.plugin = plugin;
    }
    
    public BillingManagerPlugin getPlugin() {
        return plugin;
    }
}
