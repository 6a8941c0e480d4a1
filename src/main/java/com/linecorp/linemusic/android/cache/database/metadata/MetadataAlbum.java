/*
 * Row model for the MetadataAlbum table: album id (primary key), image, title and artist names.
 * The selection type picks the where clause and its arguments. UPDATE targets one row by ALID.
 * SELECT_GARBAGE targets rows whose REFCOUNT equals 0. Instances with a null selection type, as
 * built for inserts and by instantiate, throw if asked for a where clause. Grouping, having,
 * order, limit and null-column hack are always null.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;

public class MetadataAlbum implements
	DatabaseInsertObject, DatabaseInstantiateObject, DatabaseSelectObject, DatabaseUpdateObject {
	public static final String TABLE = "MetadataAlbum";

	/**
	 * Fixed at construction. It may be null, and only UPDATE and SELECT_GARBAGE give usable where
	 * clauses.
	 */
	private final SelectionType mSelectionType;

	/**
	 * The primary key column. getWhereArguments also reuses it as the only argument for the UPDATE
	 * where clause.
	 */
	@BindModel(COLUMN_ALBUM_ID) @PrimaryKey public String albumId;
	@BindModel(COLUMN_IMAGE   ) public String imageJson;
	@BindModel(COLUMN_TITLE   ) public String title;
	@BindModel(COLUMN_NAMES   ) public String names;

	public MetadataAlbum(SelectionType selectionType) {
		mSelectionType = selectionType;
	}

	@NonNull
	@Override
	public String getTable() {
		return TABLE;
	}

	@Nullable
	@Override
	public String getNullColumnHack(int expressionIndex) {
		return null;
	}

	@Nullable
	@Override
	public String getWhere(int expressionIndex) {
		String where;

		// Switching on a null enum throws NullPointerException before any case runs, so null-type
		// instances fail here as well as at the default branch.
		switch (mSelectionType) {
			case UPDATE: {
				where = SELECTION_ALBUM_ID;
			} break;

			case SELECT_GARBAGE: {
				where = SELECTION_REFCOUNT;
			} break;

			default:
				throw new IllegalArgumentException(toString());
		}

		return where;
	}

	@Nullable
	@Override
	public String[] getWhereArguments(int expressionIndex) {
		String[] whereArguments;

		switch (mSelectionType) {
			case UPDATE: {
				whereArguments = new String[] {
					albumId
				};
			} break;

			// Where arguments are strings, so 0 is passed as "0"; REFCOUNT = "0" selects albums
			// with a reference count of zero.
			case SELECT_GARBAGE: {
				whereArguments = new String[] {
					String.valueOf(0)
				};
			} break;

			default:
				throw new IllegalArgumentException(toString());
		}

		return whereArguments;
	}

	@Nullable
	@Override
	public String getGroupBy(int expressionIndex) {
		return null;
	}

	@Nullable
	@Override
	public String getHaving(int expressionIndex) {
		return null;
	}

	@Nullable
	@Override
	public String getOrderBy(int expressionIndex) {
		return null;
	}

	@Nullable
	@Override
	public String getLimit(int expressionIndex) {
		return null;
	}

	@NonNull
	@Override
	public DatabaseObject instantiate() {
		// Returns a blank instance with a null selection type, so it carries no usable where
		// clause.
		return new MetadataAlbum(null);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MetadataAlbum{");
		sb.append("albumId='").append(albumId).append('\'');
		sb.append(", imageJson='").append(imageJson).append('\'');
		sb.append(", title='").append(title).append('\'');
		sb.append(", names='").append(names).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public enum SelectionType {
		UPDATE         ,
		SELECT_GARBAGE ,
	}

	public static final String COLUMN_ALBUM_ID = "ALID"     ;
	public static final String COLUMN_IMAGE    = "IMAGE"    ;
	public static final String COLUMN_TITLE    = "TITLE"    ;
	public static final String COLUMN_NAMES    = "NAMES"    ;
	/**
	 * No field is bound to REFCOUNT, so this class never writes it; it is only read through the
	 * SELECT_GARBAGE selection.
	 */
	public static final String COLUMN_REFCOUNT = "REFCOUNT" ;

	public static final String WHERE_ALBUM_ID = COLUMN_ALBUM_ID + " = ?";
	public static final String WHERE_REFCOUNT = COLUMN_REFCOUNT + " = ?";

	/**
	 * The SELECTION constants are aliases of the WHERE strings; for example, SELECTION_ALBUM_ID is
	 * "ALID = ?".
	 */
	public static final String SELECTION_ALBUM_ID = WHERE_ALBUM_ID;
	public static final String SELECTION_REFCOUNT = WHERE_REFCOUNT;
}
