/*
 * Two chart kinds, each carrying the string resource for its play-count label. The constant's name
 * is also what is passed in bundles between fragment and controller.
 */
package com.linecorp.linemusic.android.contents.listenedtrack;

import android.support.annotation.StringRes;

import com.linecorp.linemusic.android.R;

public enum ListenedDisplayType {
    USER(R.string.user_playing_playcount),
    FRIENDS(R.string.friend_choice_count);

    @StringRes
    int labelRes;

    ListenedDisplayType(@StringRes int labelRes) {
        this.labelRes = labelRes;
    }

    @StringRes
    public int getListenedLabelRes() {
        return labelRes;
    }
}
