/*
 * Decides whether a track's cached metadata row must be inserted or updated, and builds the
 * MetadataTrack holding the track id, its album id, title and metadataVersion. The existence check
 * queries the MetadataTrack table by TRID: zero rows gives INSERT, one gives UPDATE, and more
 * throws. The insert and update objects hold the same values; only the update one gets the UPDATE
 * selection. It keeps just the album's id, not album details.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class ExpressionPutMetadataTrack implements DatabaseExpressionObject {
	private final Track mTrack;

	public ExpressionPutMetadataTrack(Track track) {
		mTrack = track;
	}

	@Override
	public Type getDatabaseObjectType(SQLiteDatabase db) {
		Cursor c = null;

		try {
			// Table and column names are written as literals here, not constants, so they must be
			// kept matching the MetadataTrack schema by hand.
			String[] columns = {"TRID"};

			String selections    = "TRID = ?";
			String selectionArgs[] = {mTrack.id};

			c = db.query("MetadataTrack", columns, selections, selectionArgs, null, null, null);
			int count = c.getCount();

			switch (count) {
				case 0:
					return DatabaseExpressionObject.Type.INSERT;
				case 1:
					return DatabaseExpressionObject.Type.UPDATE;
				default:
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
		MetadataTrack track = new MetadataTrack(null);
		track.trackId = mTrack.id;
		// A track without an album stores a null album id instead of throwing; the update builder
		// applies the same rule.
		track.albumId = mTrack.album != null ? mTrack.album.id : null;
		track.title   = mTrack.title;
		// The version stored comes from the track's metadataVersion, in both the insert and the
		// update object.
		track.version = mTrack.metadataVersion;
		return track;
	}

	@Override
	public DatabaseUpdateObject getUpdateObject() {
		MetadataTrack track = new MetadataTrack(MetadataTrack.SelectionType.UPDATE);
		track.trackId = mTrack.id;
		track.albumId = mTrack.album == null ? null : mTrack.album.id;
		track.title   = mTrack.title;
		track.version = mTrack.metadataVersion;
		return track;
	}

	@Override
	public DatabaseDeleteObject getDeleteObject() {
		return null;
	}

	@Override
	public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
		return null;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ExpressionPutMetadataTrack{");
		sb.append("mTrack=").append(mTrack);
		sb.append('}');
		return sb.toString();
	}
}
