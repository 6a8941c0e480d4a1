/*
 * Handles clicks for a single top trend section. It finds that section's adapter item by looking
 * up the type's code in a map it receives from the caller.
 */
package com.linecorp.linemusic.android.contents.toptrend;

import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.top.TopTrend;

import java.util.Map;

public abstract class TopTrendClickEventController<T extends BaseModel>
        extends BasicClickEventController.SimpleBasicClickEventController<T> {

    private TopTrend.Type type;
    /**
     * Held by reference, so each lookup sees the map's contents at call time, not at construction.
     */
    private Map<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterItemGroup;

    public TopTrendClickEventController(@NonNull TopTrend.Type type,
                                        @NonNull Map<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>>
                                                group) {
        this.type = type;
        this.adapterItemGroup = group;
    }

    @Override
    public AbstractAdapterItem<T> getAdapterItem() {
        // Unchecked cast. It returns null when the map has no entry for this type's code.
        return (AbstractAdapterItem<T>) adapterItemGroup.get(type.code);
    }

    public TopTrend.Type getType() {
        return type;
    }

    /**
     * Subclasses supply the list metadata for their section.
     */
    public abstract ListMetadata getListMetadataAccessible();

}
