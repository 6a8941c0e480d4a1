package com.linecorp.linemusic.android.contents.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The "more" menu of a song. The cache service the menu binds is created and handed back as
 * Android would. The app's own MusicApplication runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogFragmentTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void songMenuShowsTheSongAndItsRows() {
        Application app = RuntimeEnvironment.getApplication();
        Service cache = Robolectric.setupService(CacheService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CacheService.class),
                cache.onBind(new Intent(app, CacheService.class)));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Track track = new Track();
        track.id = "t1";
        track.title = "Blue Night";
        track.album = new Album();
        track.album.id = "a1";
        track.album.title = "Night Songs";

        MenuDialogFragment dialog = new MenuDialogFragment.Builder(new ListMetadataImpl("album", "a1"))
                .setType(MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE)
                .setTrack(track)
                .create();
        dialog.show(activity.getSupportFragmentManager(), "menu");
        ShadowLooper.idleMainLooper();
        View root = dialog.getView();

        assertEquals("Add to playlist", text(root, R.id.playlist_button));
        assertEquals("Play next", text(root, R.id.play_next_button));
        assertEquals("Add to favorites", text(root, R.id.favorite_button));
        assertNull(root.findViewById(R.id.privacy_button));
    }
}
