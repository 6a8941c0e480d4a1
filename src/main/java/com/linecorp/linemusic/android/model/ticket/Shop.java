/*
 * Holds a shop's texts, a list of Product groups, one group of sponsor products, and a flag for
 * whether a new free trial can be bought, all mapped by @Key.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class Shop extends BaseModel implements Serializable {
    private static final long serialVersionUID = -4326430159528391011L;
    @Key
    public String title;
    @Key
    public String subTitle;
    @Key
    public String description;
    @Key
    public String faqMessage;
    @Key
    public List<ShopGroup<Product>> groupList;
    @Key
    public ShopGroup<SponsorProduct> groupedSponsorTicket;
    @Key
    public boolean newFreeTrialPurchasable;
}
