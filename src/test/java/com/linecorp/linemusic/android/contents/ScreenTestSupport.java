package com.linecorp.linemusic.android.contents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.linecorp.linemusic.android.cache.database.CacheDatabaseAdapter;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.Track;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screen tests share: a service bound as the app binds it, a screen found in the
 * fragment tree, and songs kept in the cache database.
 */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** Creates the service and hands its binder to the app's own explicit intent for it. */
    public static void bind(Class<? extends Service> type) {
        final Intent intent = IntentHelper.buildExplicit(type);
        final Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    /** The first fragment of the type, searched depth first through the child fragments. */
    public static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            final F child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Puts songs of album a1 with these titles (ids "t-" + title) into the cache and waits until they are in. */
    public static void cacheTracks(String... titles) throws InterruptedException {
        final boolean[] inserted = new boolean[1];
        final List<Track> cached = new ArrayList<>();
        for (String title : titles) {
            final Track track = new Track();
            track.id = "t-" + title;
            track.title = title;
            track.album = new Album();
            track.album.id = "a1";
            cached.add(track);
        }
        new CacheDatabaseAdapter().insertOrUpdateTrack(cached, null, new SimpleOnResultListener<List<Object>>() {
            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);
                inserted[0] = true;
            }
        }, null);
        for (int i = 0; i < 200 && !inserted[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
