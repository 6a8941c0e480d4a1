/*
 * Decides whether an album's cached metadata row must be inserted or updated, and builds the
 * matching MetadataAlbum row object for either case. getDatabaseObjectType counts MetadataAlbum
 * rows with the album's id: none gives INSERT and one gives UPDATE. getInsertObject and
 * getUpdateObject copy the same four values from the wrapped Album. Only the update object carries
 * the UPDATE selection, so its where clause targets ALID = the album id. No delete object or
 * follow-up expressions are produced.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.album.Album;

import java.util.List;

public class ExpressionPutMetadataAlbum implements DatabaseExpressionObject {
	private final Album mAlbum;

	public ExpressionPutMetadataAlbum(Album album) {
		mAlbum = album;
	}

	@Override
	public Type getDatabaseObjectType(SQLiteDatabase db) {
		// Declared outside the try so the finally block can close the cursor even when the switch
		// throws.
		Cursor c = null;

		try {
			String[] columns = {MetadataAlbum.COLUMN_ALBUM_ID};

			String selections    = MetadataAlbum.SELECTION_ALBUM_ID;
			String selectionArgs[] = {mAlbum.id};

			c = db.query(MetadataAlbum.TABLE, columns, selections, selectionArgs, null, null, null);
			int count = c.getCount();

			switch (count) {
				case 0:
					return DatabaseExpressionObject.Type.INSERT;
				case 1:
					return DatabaseExpressionObject.Type.UPDATE;
				default:
					// Two or more rows for one album id break the one-row-per-album rule; toString
					// puts the album into the exception message.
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
		// A null selection type makes getWhere throw on this object, which is why only the update
		// path below passes UPDATE.
		MetadataAlbum album = new MetadataAlbum(null);
		album.albumId   = mAlbum.id;
		album.imageJson = DatabaseObjectHelper.parseImage(mAlbum.image);
		album.title     = mAlbum.title;
		// Null or empty artistNames falls back to concatName over artistList; for example,
		// artistNames "" with two artists stores the single string concatName builds from both.
		album.names     = TextUtils.isEmpty(mAlbum.artistNames) ? DatabaseObjectHelper.concatName(mAlbum.artistList) : mAlbum.artistNames;
		return album;
	}

	@Override
	public DatabaseUpdateObject getUpdateObject() {
		MetadataAlbum album = new MetadataAlbum(MetadataAlbum.SelectionType.UPDATE);
		album.albumId   = mAlbum.id;
		album.imageJson = DatabaseObjectHelper.parseImage(mAlbum.image);
		album.title     = mAlbum.title;
		album.names     = TextUtils.isEmpty(mAlbum.artistNames) ? DatabaseObjectHelper.concatName(mAlbum.artistList) : mAlbum.artistNames;
		return album;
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
		final StringBuilder sb = new StringBuilder("ExpressionPutMetadataAlbum{");
		sb.append("mAlbum=").append(mAlbum);
		sb.append('}');
		return sb.toString();
	}
}
