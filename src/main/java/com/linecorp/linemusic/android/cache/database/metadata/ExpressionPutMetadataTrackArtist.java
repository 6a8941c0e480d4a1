/*
 * Replaces the artist mapping rows of a track with a single track–artist pair. The existence check
 * counts MetadataTrackArtist rows for the track id. With no rows it inserts the pair directly.
 * With any rows it chooses DELETE, removing every row of that track. The post-trigger then queues
 * a fresh copy of this expression, whose own check sees zero rows and inserts. There is no update
 * path, so getUpdateObject returns null.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.SimpleDatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class ExpressionPutMetadataTrackArtist implements DatabaseExpressionObject {
	private final Track mTrack;
	private final Artist mArtist;

	public ExpressionPutMetadataTrackArtist(Track track, Artist artist) {
		mTrack  = track;
		mArtist = artist;
	}

	@Override
	public Type getDatabaseObjectType(SQLiteDatabase db) {
		Cursor c = null;

		try {
			String[] columns = {"PK"};

			String selections    = "TRID = ?";
			String selectionArgs[] = {mTrack.id};

			c = db.query("MetadataTrackArtist", columns, selections, selectionArgs, null, null, null);
			int count = c.getCount();

			// For example, a track that already has 2 artist rows gives count 2 and goes to
			// DELETE, while a new track gives 0 and goes straight to INSERT.
			if (count == 0) {
				return Type.INSERT;
			} else if (count > 0) {
				// One existing row is enough for DELETE: rows are never edited in place, they are
				// cleared and then re-put through the post-trigger.
				return Type.DELETE;
			} else {
				throw new IllegalStateException(toString());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public DatabaseInsertObject getInsertObject() {
		MetadataTrackArtist trackArtist = new MetadataTrackArtist();
		trackArtist.trackId  = mTrack.id;
		trackArtist.artistId = mArtist.id;
		return trackArtist;
	}

	@Override
	public DatabaseUpdateObject getUpdateObject() {
		return null;
	}

	@Override
	public DatabaseDeleteObject getDeleteObject() {
		// The delete selects by track id only, so it removes the track's rows for every artist,
		// not just mArtist.
		return new SimpleDatabaseDeleteObject(
			SimpleDatabaseDeleteObject.SelectionType.METADATA_TRACK_ARTIST_OF_TRACK_ID,
			new String[] { mTrack.id }
		);
	}

	@Override
	public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
		// DELETE is the only type that queues follow-up work. The new expression repeats the
		// existence check, now finds 0 rows, and inserts the pair, so the put needs two passes.
		switch (type) {
			case DELETE: {
				// Put the mapping again once the existing rows of the track are deleted

				List<DatabaseExpressionObject> expressions = new ArrayList<>();
				expressions.add(new ExpressionPutMetadataTrackArtist(mTrack, mArtist));

				return expressions;
			}
		}

		// After INSERT the chain ends; returning null here stops the re-put loop.
		return null;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ExpressionPutMetadataTrackArtist{");
		sb.append("mTrack=").append(mTrack);
		sb.append(", mArtist=").append(mArtist);
		sb.append('}');
		return sb.toString();
	}
}
