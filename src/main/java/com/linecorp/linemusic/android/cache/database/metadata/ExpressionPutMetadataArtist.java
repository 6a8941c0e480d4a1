/*
 * Decides whether an artist's cached metadata row must be inserted or updated, and builds the
 * matching MetadataArtist for either case. It counts MetadataArtist rows with the artist's id:
 * zero rows gives INSERT and one row gives UPDATE. Both builders copy the id, the image converted
 * by DatabaseObjectHelper.parseImage, and the name. Only the update object gets the UPDATE
 * selection, which keys its where clause on ARID. Delete and post-trigger hooks return null.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.artist.Artist;

import java.util.List;

public class ExpressionPutMetadataArtist implements DatabaseExpressionObject {
	private final Artist mArtist;

	public ExpressionPutMetadataArtist(Artist artist) {
		mArtist = artist;
	}

	@Override
	public Type getDatabaseObjectType(SQLiteDatabase db) {
		// Declared before the try so finally can close it whether the query succeeds, the count is
		// 0 or 1, or the switch throws.
		Cursor c = null;

		try {
			String[] columns = {MetadataArtist.COLUMN_ARTIST_ID};

			String selections    = MetadataArtist.SELECTION_ARTIST_ID;
			String selectionArgs[] = {mArtist.id};

			c = db.query(MetadataArtist.TABLE, columns, selections, selectionArgs, null, null, null);
			int count = c.getCount();

			switch (count) {
				case 0:
					return DatabaseExpressionObject.Type.INSERT;
				case 1:
					return DatabaseExpressionObject.Type.UPDATE;
				default:
					// More than one row for an artist id is treated as a broken state rather than
					// picking one row.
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
		// Null selection type: this object has no usable where clause, because getWhere would
		// throw on it.
		MetadataArtist artist = new MetadataArtist(null);
		artist.artistId  = mArtist.id;
		artist.imageJson = DatabaseObjectHelper.parseImage(mArtist.image);
		artist.name      = mArtist.name;
		return artist;
	}

	@Override
	public DatabaseUpdateObject getUpdateObject() {
		// UPDATE makes getWhere return ARID = ? with artistId, so only this artist's row is
		// rewritten.
		MetadataArtist artist = new MetadataArtist(MetadataArtist.SelectionType.UPDATE);
		artist.artistId  = mArtist.id;
		artist.imageJson = DatabaseObjectHelper.parseImage(mArtist.image);
		artist.name      = mArtist.name;
		return artist;
	}

	@Override
	public DatabaseDeleteObject getDeleteObject() {
		return null;
	}

	@Override
	public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
		return null;
	}
}
