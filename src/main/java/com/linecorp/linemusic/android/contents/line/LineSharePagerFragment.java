/*
 * Opens a stacked share screen whose titles, tab and share type come from a launch mode.
 * startFragment pushes this fragment onto the activity's stack with an "id" string and the
 * LaunchMode in its arguments, but only if the activity gives stack access. Lifecycle and back-key
 * handling both go to one LineSharePagerModelViewController, which is created on first request and
 * kept for the fragment's life.
 */
package com.linecorp.linemusic.android.contents.line;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ShareHelper;

public class LineSharePagerFragment extends AbstractPagerFragment {
    public static final String TAG = "LineSharePagerFragment";

    /**
     * Each mode bundles string resources for the title, label, tab and share title together with a
     * share type. For example, CHAT_ROOM and CHAT_ROOM_BGM share the chat type and differ only in
     * tab and share title.
     */
    public enum LaunchMode {
        CHAT_ROOM(
                R.string.line_ranking_main_title,
                R.string.tab_listened_share_from_line,
                R.string.tab_playlist,
                ShareHelper.ShareType.CHAT,
                R.string.share_top_title),
        CHAT_ROOM_BGM(
                R.string.line_ranking_main_title,
                R.string.tab_listened_share_from_line,
                R.string.tab_favorite,
                ShareHelper.ShareType.CHAT,
                R.string.bgm_title),
        TIMELINE_POST(
                R.string.line_ranking_main_title,
                R.string.tab_listened_share_from_line,
                R.string.tab_playlist,
                ShareHelper.ShareType.TIMELINE,
                R.string.share_top_title),
        TIMELINE_POST_SECURE(
                R.string.line_ranking_main_title,
                R.string.tab_listened_share_from_line,
                R.string.tab_playlist,
                ShareHelper.ShareType.TIMELINE_SECURE,
                R.string.share_top_title),
        PROFILE_SETTING(
                R.string.line_ranking_main_title,
                R.string.tab_listened_share_from_line,
                R.string.tab_favorite,
                ShareHelper.ShareType.PROFILE,
                R.string.bgm_title);

        final int titleResId;
        final int labelResId;
        final int tabResId;
        final int shareTitleResId;
        /**
         * The only public field; the resource ids are package-private.
         */
        public final ShareHelper.ShareType shareType;

        LaunchMode(int titleResId,
                        int labelResId,
                        int tabResId,
                        ShareHelper.ShareType shareType,
                        int shareTitleResId) {
            this.titleResId = titleResId;
            this.labelResId = labelResId;
            this.tabResId = tabResId;
            this.shareType = shareType;
            this.shareTitleResId = shareTitleResId;
        }
    }

    /**
     * Does nothing when the activity does not implement StackableAccessible. The launch mode is
     * stored as a Serializable, which every Java enum is.
     */
    public static void startFragment(FragmentActivity activity, String id, LaunchMode launchMode) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }
        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putSerializable("launchMode", launchMode);
        AppHelper.pushStack(
                stackableAccessible,
                TAG,
                LineSharePagerFragment.class,
                bundle,
                null);
    }

    private LineSharePagerModelViewController modelViewController;

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup contentFrame, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getOrCreateModelViewController();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getOrCreateModelViewController();
    }

    /**
     * Created lazily and then reused, so the lifecycle callback and the back-key listener are the
     * same controller instance.
     */
    private LineSharePagerModelViewController getOrCreateModelViewController() {
        if (modelViewController == null) {
            modelViewController = new LineSharePagerModelViewController();
        }
        return modelViewController;
    }

}
