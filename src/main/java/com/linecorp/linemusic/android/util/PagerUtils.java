/*
 * Treats a TabLayout's first child as the container of tab views, and uses it to enable or disable
 * every tab or to fetch one tab by index. Both public methods go through getTabGroup and do
 * nothing, or return null, when that container is missing.
 */
package com.linecorp.linemusic.android.util;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

public class PagerUtils {

    public static void enableTabs(TabLayout tabLayout, Boolean enable) {
        ViewGroup tabGroup = getTabGroup(tabLayout);
        if (tabGroup == null) {
            return;
        }

        for(int i = 0; i < tabGroup.getChildCount(); i++) {
            View tabView = tabGroup.getChildAt(i);
            if (tabView != null) {
                tabView.setEnabled(enable);
            }
        }
    }

    public static View getTabView(TabLayout tabLayout, int tabIndex) {
        ViewGroup tabGroup = getTabGroup(tabLayout);
        // Returns null when tabIndex is past the last tab; a negative index is not checked.
        return tabGroup != null && tabGroup.getChildCount() > tabIndex ?
                tabGroup.getChildAt(tabIndex) : null;
    }

    private static ViewGroup getTabGroup(TabLayout tabLayout) {
        if (tabLayout == null || tabLayout.getChildCount() <= 0) {
            return null;
        }

        View tabGroup = tabLayout.getChildAt(0);
        // A first child that is not a ViewGroup yields null; instanceof also rejects null.
        if (tabGroup == null || !(tabGroup instanceof ViewGroup)) {
            return null;
        }

        return (ViewGroup) tabGroup;
    }
}
