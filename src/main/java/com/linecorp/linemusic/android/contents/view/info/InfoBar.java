/*
 * Declares what a list header bar must offer: a main info text, left and right extra texts that
 * each take a resource id, a switch for enabled state and text visibility, a search field with its
 * listener, hint and keyboard control, and one click listener for its controls. It also carries
 * the recycler-header and dominant-color contracts it extends.
 */
package com.linecorp.linemusic.android.contents.view.info;

import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.contents.view.DominantColorable;
import com.linecorp.linemusic.android.contents.view.search.SearchLayerLayout;

public interface InfoBar extends LayerViewLayout.RecyclerViewHeaderLayer, DominantColorable {

    public static final String TAG = "InfoBar";

    void setInfo(@Nullable CharSequence info);

    void setLeftExtraInfo(@Nullable String info, @AnyRes int resId);

    void setRightExtraInfo(@Nullable String info, @AnyRes int resId);

    /**
     * enable and showTextView are independent flags, and how each maps to child views is left to
     * the implementation.
     */
    void switchEnableAndVisibility(boolean enable, boolean showTextView);

    void setSearchActionListener(@Nullable SearchLayerLayout.OnActionListener listener);

    void setSearchHintText(@Nullable String hintText);

    void showSearchKeyboard(@NonNull FragmentActivity activity);

    void hideSearchKeyboard(@NonNull FragmentActivity activity);

    void applyOnClickListener(View.OnClickListener listener);
}
