// Stand-in for the helper functions of the player engine SDK (com.nhn.android.naverplayer), which
// is not served.
package com.nhn.android.naverplayer.player.telvinex;

import android.content.Context;

public final class CommonFunc {

    private CommonFunc() {
    }

    /**
     * The app's private files folder, where the engine keeps its device capability file.
     */
    public static String getUserPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
