/*
 * A paged MoreList that also carries theme metadata: id, type, title and description. Each field
 * is marked @Key so the JSON parser fills it alongside the list data.
 */
package com.linecorp.linemusic.android.model.theme;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;

import java.io.Serializable;

public class ThemeMoreList<T extends BaseModel> extends MoreList<T> implements Serializable {
    private static final long serialVersionUID = -6931913375902338319L;

    @Key
    public String id;

    @Key
    public String type;

    @Key
    public String title;

    @Key
    public String description;
}
