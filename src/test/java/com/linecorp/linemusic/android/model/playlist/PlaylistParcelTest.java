/*
 * Writes a Playlist with a nested Owner and Image into a Parcel and reads it back. The owner's id,
 * name and image URL must survive, and getNameWithBy must still put "by " before the name.
 */
package com.linecorp.linemusic.android.model.playlist;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.linecorp.linemusic.android.model.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A playlist handed between screens as a Parcelable keeps its owner.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistParcelTest {

    @Test
    public void ownerSurvivesTheParcel() {
        final Playlist playlist = new Playlist();
        playlist.id = "pl1";
        playlist.title = "Mix";
        playlist.owner = new Owner();
        playlist.owner.id = "u1";
        playlist.owner.name = "Aki";
        playlist.owner.image = new Image("o", "http://img/u1");

        // Rewinds to position 0 after writing, so the read starts at the beginning of the written
        // data.
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playlist, 0);
        parcel.setDataPosition(0);
        // Playlist's class loader is passed so the parcel can find the Playlist creator by class
        // name.
        final Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
        parcel.recycle();

        assertEquals("pl1", copy.id);
        assertEquals("u1", copy.owner.id);
        assertEquals("by Aki", copy.owner.getNameWithBy());
        assertEquals("http://img/u1", copy.owner.image.getRawUrl());
    }
}
