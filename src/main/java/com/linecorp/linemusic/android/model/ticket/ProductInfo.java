/*
 * Defines the read-only product view implemented by Product and ProductDeprecated: ids, title,
 * descriptions, price strings, currency, consumption type, getMatLabel, and the subscription and
 * free-trial flags.
 */
package com.linecorp.linemusic.android.model.ticket;

import java.io.Serializable;

public interface ProductInfo extends Serializable {

    String getId();

    String getProductId();

    String getTitle();

    String getMainDescription();

    String getAdditionalDescription();

    String getPrice();

    String getPriceWithSymbol();

    String getCurrencySymbol();

    String getCurrencyCode();

    String getConsumptionType();

    String getMatLabel();

    boolean isSubscription();

    boolean isNewFreeTrial();

}
