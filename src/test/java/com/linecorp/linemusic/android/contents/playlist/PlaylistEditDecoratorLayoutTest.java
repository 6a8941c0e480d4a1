package com.linecorp.linemusic.android.contents.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.linecorp.linemusic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist editing: the title/description form of the playlist workshop.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistEditDecoratorLayoutTest {

    private PlaylistEditDecoratorLayout decorator;
    private final List<Boolean> validity = new ArrayList<>();

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        decorator = new PlaylistEditDecoratorLayout(activity);
        decorator.registerListener(new PlaylistEditDecorator.ModificationListener() {
            @Override
            public void onChanged(boolean valid) {
                validity.add(valid);
            }
        });
    }

    @Test
    public void typedTitleMakesTheFormValid() {
        decorator.setTitle("Road trip");

        assertEquals("Road trip", decorator.getTitle().toString());
        assertTrue(validity.get(validity.size() - 1));
    }

    @Test
    public void blankTitleIsClearedAndInvalid() {
        decorator.setTitle("Road trip");
        decorator.setTitle("   ");

        assertEquals("", decorator.getTitle().toString());
        assertFalse(validity.get(validity.size() - 1));
    }

    @Test
    public void lineBreaksAreRemovedFromTitleAndDescription() {
        decorator.setTitle("Road\ntrip");
        EditText description = (EditText) decorator.findViewById(R.id.description_edit);
        description.setText("for the\r\nweekend");

        assertEquals("Roadtrip", decorator.getTitle().toString());
        assertEquals("for theweekend", decorator.getDescription().toString());
    }
}
