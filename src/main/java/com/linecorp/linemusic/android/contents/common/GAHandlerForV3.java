/*
 * Builds GAManager.GAEvent objects and sends events through GAManager.GA under a current category,
 * or under that category with "_Edit" appended for edit events. The category comes from
 * setCategory or from sendGaScreenName. sendGaScreenName also stores the screen name on the
 * fragment as the gaScreenName param and passes it to GAManager.GA.sendScreenName. Event methods
 * called before either of these use a null category.
 */
package com.linecorp.linemusic.android.contents.common;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.framework.GAManager;

public class GAHandlerForV3 {
    private AbstractFragment fragment;

    private String category;
    private String editCategory;

    public void setFragment(final AbstractFragment fragment) {
        this.fragment = fragment;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(final String category) {
        // editCategory follows only non-null values: "Home" gives "Home_Edit", while setting null
        // keeps the previous editCategory.
        this.category = category;

        if (this.category != null) {
            this.editCategory = this.category + "_Edit";
        }
    }

    public GAManager.GAEvent createGaEvent(final String action) {
        return createGaEvent(action, null);
    }

    public GAManager.GAEvent createGaEvent(final String action, final String label) {
        // A null action yields no event.
        if (action == null)
            return null;

        return new GAManager.GAEvent(this.category, action, label);
    }

    public void sendGaEvent(final String action) {
        sendGaEvent(action, null);
    }

    public void sendGaEvent(final String action, final String label) {
        sendGaEvent(this.category, action, label);
    }

    public void sendGaEvent(final String category, final String action, final String label) {
        // A null label picks the two-argument send3 instead of the three-argument send with a
        // null label.
        if (label == null) {
            GAManager.GA.send3(category, action);
        } else {
            GAManager.GA.send(category, action, label);
        }
    }

    public GAManager.GAEvent createGaEditEvent(final String action) {
        if (action == null)
            return null;

        return createGaEditEvent(action, null);
    }

    public GAManager.GAEvent createGaEditEvent(final String action, final String label) {
        if (action == null)
            return null;

        return new GAManager.GAEvent(this.editCategory, action, label);
    }

    public void sendGaEditEvent(final String action) {
        sendGaEditEvent(action, null);
    }

    public void sendGaEditEvent(final String action, final String label) {
        // Same label rule as sendGaEvent, but always using editCategory.
        if (label == null) {
            GAManager.GA.send3(this.editCategory, action);
        } else {
            GAManager.GA.send(this.editCategory, action, label);
        }
    }

    public void sendGaScreenName(final String screenName) {
        // Changes the category used by all later events, not only this screen call.
        setCategory(screenName);

        // Without a fragment the screen name is still sent, just not stored.
        if (fragment != null) {
            fragment.putParam("gaScreenName", screenName);
        }

        GAManager.GA.sendScreenName(screenName);
    }
}
