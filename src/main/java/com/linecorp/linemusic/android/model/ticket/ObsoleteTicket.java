package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.Banner;
import com.linecorp.linemusic.android.model.BaseModel;

import java.util.List;

/**
 * Shop payload in an older layout: store link, banners, products and descriptions.
 */
public class ObsoleteTicket extends BaseModel {
    private static final long serialVersionUID = 138715847384649598L;
    @Key
    public String lineStoreUrl;
    @Key
    public List<Banner> shopBanners;
    @Key
    public List<Product> ticketList;
    @Key
    public List<String> shopDescriptions;
    @Key
    public boolean sbpsAvailable;

}
