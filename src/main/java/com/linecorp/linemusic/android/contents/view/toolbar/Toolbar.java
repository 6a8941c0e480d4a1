/*
 * Defines what every toolbar view must offer: a layout Type, a title, one click listener for its
 * buttons, a transient-effect switch and lookup of its parts by Target, with dominant coloring
 * inherited from DominantColorable. Tab adds tab layout mode, tab visibility and selectable and
 * non-selectable modes.
 */
package com.linecorp.linemusic.android.contents.view.toolbar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.contents.view.DominantColorable;

public interface Toolbar extends DominantColorable {

    String TAG = "Toolbar";

    enum Target {
        TITLE,
        TITLE_BUTTON,
        LEFT_BUTTON,
        LEFT_TEXT,
        RIGHT_BUTTON,
        RIGHT_TEXT,
        RIGHT_EXTRA_BUTTON,
    }

    enum Type {
        NONE_TITLE_NONE,
        NONE_TITLE_IMAGE,
        NONE_TITLE_EIMAGE,
        NONE_TITLE_TEXT,
        TEXT_NONE_IMAGE,
        TEXT_NONE_TEXT,
        IMAGE_TITLE_NONE,
        IMAGE_TITLE_TEXT,
        IMAGE_TITLE_IMAGE,
        NONE_TITLE_IMAGE_EIMAGE,
        NONE_TITLE_IMAGE_TEXT,
        TEXT_TITLE_TEXT,
        TEXT_TITLE_EIMAGE,
		TEXT_IMAGE_TITLE_IMAGE,
        TEXT_TITLE_IMAGE_TEXT,
        IMAGE_TITLE_IMAGE_TEXT,
        IMAGE_TITLE_TITLEBTN_IMAGE,
        IMAGE_TITLE_TITLEBTN_TEXT,
        TEXT_IMAGE_TITLE_IMAGE_TEXT,
        TEXT_IMAGE_TITLE_EIMAGE_IMAGE,
        IMAGE_TEXT_TITLE_IMAGE_TEXT,
        TEXT_TITLE_EIMAGE_IMAGE,
    }

    void setType(@NonNull Type type);

    void setTitle(@Nullable CharSequence title);

    void applyOnClickListener(@Nullable View.OnClickListener clickListener);

    void setTransientEffectEnabled(boolean enabled);

    /**
     * May return null. SearchToolBarLayout does so for every target, so callers must check the
     * result.
     */
    @Nullable
    View getView(@NonNull Target target);

    /**
     * A toolbar that also hosts tabs. The fixed or scrollable mode and the selectable state are
     * switched separately from the base toolbar calls.
     */
    interface Tab extends Toolbar {
        enum Mode {
            FIXED,
            SCROLLABLE,
        }

        void setTabMode(@NonNull Mode mode);

        void setTabVisibility(int visibility);

        void onSelectableMode();

        void onNonSelectableMode();
    }

}
