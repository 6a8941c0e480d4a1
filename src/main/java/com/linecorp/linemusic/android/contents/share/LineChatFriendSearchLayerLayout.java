/*
 * Configures the generic SearchLayerLayout for searching LINE chat friends. Each override supplies
 * one value: the layout resource, the height from a dimension resource, the ids of the keyword
 * field and the clear button, an input limit of 40, and no focus on inflation.
 */
package com.linecorp.linemusic.android.contents.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.search.SearchLayerLayout;

/**
 * Suppresses the lint warning about custom views that lack the standard XML inflation
 * constructors, since only the Context constructor exists.
 */
@SuppressLint("ViewConstructor")
public class LineChatFriendSearchLayerLayout extends SearchLayerLayout {

    public LineChatFriendSearchLayerLayout(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_linechatfriend_search_layer_layout;
    }

    @Override
    protected int getLayoutHeight(Resources resources) {
        // The height is read in pixels from a dimension resource, so it scales with screen
        // density.
        return resources.getDimensionPixelSize(R.dimen.m_linesharefriend_searchlayer_height);
    }

    @Override
    protected int getEditTextId() {
        return R.id.keyword_text;
    }

    @Override
    protected int getInputLimit() {
        return 40;
    }

    @Override
    protected boolean isFocusOnInflated() {
        // Returning false keeps the keyword field from taking focus when the layer is inflated.
        return false;
    }

    @Override
    protected int getImageViewId() {
        return R.id.clear_btn;
    }
}
