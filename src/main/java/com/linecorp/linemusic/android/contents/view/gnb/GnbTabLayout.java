/*
 * Builds one equal-width tab per StackableTabInstance and keeps the selected index and a list of
 * listeners. Both clicks and inflateTab go through selectTab, which sets each tab view's selected
 * state and then notifies listeners if asked. inflateTab rebuilds everything; until it has created
 * tabs, selectTab ignores every position.
 */
package com.linecorp.linemusic.android.contents.view.gnb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.MainTabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tabs (GNB). Each tab shows the icon and label of one
 * {@link MainTabFragment.StackableTabInstance}; the selected tab is drawn in its selected state.
 */
public class GnbTabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int tabPosition);

        void onTabUnselected(int tabPosition);

        void onTabReselected(int tabPosition);
    }

    /**
     * Tab views by position, in the same order as the list given to inflateTab.
     */
    private final List<View> tabViews = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    /**
     * -1 means no tab is selected, as before inflateTab or after it is given an out-of-range
     * tabIndex.
     */
    private int selectedTabPosition = -1;

    public GnbTabLayout(Context context) {
        this(context, null);
    }

    public GnbTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one tab per instance and selects tabIndex. With notify false, no listener hears of
     * that first selection.
     */
    public void inflateTab(List<MainTabFragment.StackableTabInstance> tabs, int tabIndex, boolean notify) {
        removeAllViews();
        tabViews.clear();
        // Reset so the selectTab call below counts as a new selection, not a reselection of an
        // index from the old tabs.
        selectedTabPosition = -1;

        final Context context = getContext();
        for (int i = 0; i < tabs.size(); i++) {
            final MainTabFragment.StackableTabInstance tab = tabs.get(i);
            // Final copy of i, captured by the click listener.
            final int position = i;

            LinearLayout tabView = new LinearLayout(context);
            tabView.setOrientation(VERTICAL);
            tabView.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(context);
            icon.setImageResource(tab.drawableResId);
            // Icon and label copy the tab view's state, so selectTab only needs to set selection
            // on the tab view itself.
            icon.setDuplicateParentStateEnabled(true);
            tabView.addView(icon);

            TextView label = new TextView(context);
            label.setText(tab.labelResId);
            label.setTextColor(getResources().getColor(R.color.v3_com01));
            label.setDuplicateParentStateEnabled(true);
            tabView.addView(label);

            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, true);
                }
            });

            // Width 0 with weight 1 splits the bar equally among the tabs.
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tabView);
        }

        // An out-of-range tabIndex leaves no tab selected.
        if (tabIndex >= 0 && tabIndex < tabViews.size()) {
            selectTab(tabIndex, notify);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // Null and duplicate listeners are ignored, so a listener added twice still hears each
        // event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int getSelectedTabPosition() {
        return selectedTabPosition;
    }

    /**
     * Selects the tab at position. With notify true, the listeners hear of a reselection, or of
     * the old tab's unselection and the new tab's selection.
     */
    public void selectTab(int position, boolean notify) {
        if (position < 0 || position >= tabViews.size()) {
            return;
        }

        final int previous = selectedTabPosition;
        // Tapping the selected tab changes no state; it only reports a reselection.
        if (previous == position) {
            if (notify) {
                // Loops over a copy, so a listener can add listeners during its callback without
                // disturbing this loop.
                for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                    listener.onTabReselected(position);
                }
            }
            return;
        }

        selectedTabPosition = position;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }

        // With notify false the views still change; only the callbacks are skipped.
        if (!notify) {
            return;
        }
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            // Each listener hears the unselection before the selection; moving from tab 0 to tab 2
            // gives onTabUnselected(0) and then onTabSelected(2). With no earlier selection (-1),
            // only onTabSelected is called.
            if (previous >= 0) {
                listener.onTabUnselected(previous);
            }
            listener.onTabSelected(position);
        }
    }
}
