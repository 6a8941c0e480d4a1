/*
 * Holds a reservation's app store code, product id, currency, price, last store order id, rurl,
 * payment method and item id, all as strings mapped by @Key.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

public class Reserve extends BaseModel {
    private static final long serialVersionUID = -1158575299201769289L;

    @Key
    public String appStoreCode;
    @Key
    public String productId;
    @Key
    public String currencyCode;
    @Key
    public String price;
    @Key
    public String lastStoreOrderId;
    @Key
    public String rurl;
    @Key
    public String paymentMethod;
    @Key
    public String itemId;

    /**
     * Lists all eight fields in declaration order, each in single quotes; string concatenation
     * prints a null field as 'null'.
     */
    @Override
    public String toString() {
        return "Reserve{" +
                "appStoreCode='" + appStoreCode + '\'' +
                ", productId='" + productId + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", price='" + price + '\'' +
                ", lastStoreOrderId='" + lastStoreOrderId + '\'' +
                ", rurl='" + rurl + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", itemId='" + itemId + '\'' +
                '}';
    }
}
