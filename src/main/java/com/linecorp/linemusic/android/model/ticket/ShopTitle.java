package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.BaseModel;

/**
 * The shop's header row: title, subtitle and description taken from the shop response.
 */
public class ShopTitle extends BaseModel {

    private static final long serialVersionUID = 2201776583962203530L;

    /**
     * All fields are final and set only by the constructor, so a ShopTitle never changes once
     * built.
     */
    public final String title;
    public final String subTitle;
    public final String description;

    public ShopTitle(String title, String subTitle, String description) {
        this.title = title;
        this.subTitle = subTitle;
        this.description = description;
    }
}
