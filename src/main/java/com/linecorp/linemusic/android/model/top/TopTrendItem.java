package com.linecorp.linemusic.android.model.top;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

/**
 * One section of the home trend: its layout code, titles and a content whose class depends on
 * the code (see {@link TopTrend.Type}).
 */
public class TopTrendItem<T> extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4409823318810215739L;

    /**
     * Compared exactly against the codes of TopTrend.Type; an unknown value leaves content null.
     */
    @Key
    public String type;

    @Key
    public String title;

    @Key
    public String subTitle;

    /**
     * Set by TopTrend.ItemListTypeAdapterFactory to the class type's code names; null when the
     * code has no class or the JSON has no content.
     */
    @Key
    public T content;

    @Override
    public String toString() {
        return "TopTrendItem{type='" + type + "', title='" + title + "', subTitle='" + subTitle + "', content=" + content + '}';
    }
}
