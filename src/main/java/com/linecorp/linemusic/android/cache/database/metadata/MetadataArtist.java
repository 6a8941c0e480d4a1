/*
 * Row model for the MetadataArtist table: artist id (primary key), image and name. The selection
 * type decides the where clause. UPDATE targets one row by ARID. SELECT_GARBAGE targets rows with
 * REFCOUNT equal to 0. A null type, as used for inserts and by instantiate, makes both where
 * methods throw. The other query parts are always null. toString also prints the selection type.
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

public class MetadataArtist implements
	DatabaseInsertObject, DatabaseInstantiateObject, DatabaseSelectObject, DatabaseUpdateObject {
	public static final String TABLE = "MetadataArtist";

	/**
	 * Null for insert objects and fresh instances; it must be UPDATE or SELECT_GARBAGE before
	 * getWhere or getWhereArguments is called.
	 */
	private final SelectionType mSelectionType;

	@BindModel(COLUMN_ARTIST_ID) @PrimaryKey public String artistId;
	@BindModel(COLUMN_IMAGE    ) public String imageJson;
	@BindModel(COLUMN_NAME     ) public String name;

	public MetadataArtist(SelectionType selectionType) {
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

		// A null mSelectionType throws NullPointerException at this switch, so it never reaches
		// the default branch.
		switch (mSelectionType) {
			case UPDATE: {
				where = SELECTION_ARTIST_ID;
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
					artistId
				};
			} break;

			// Arguments are strings: REFCOUNT = "0" selects artists whose reference count is zero.
			case SELECT_GARBAGE: {
				whereArguments = new String[] {
					String.valueOf(0)
				};
			} break;

			default: {
				throw new IllegalArgumentException(toString());
			}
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
		// The blank instance has a null selection type, so its where methods cannot be used.
		return new MetadataArtist(null);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MetadataArtist{");
		sb.append("artistId='").append(artistId).append('\'');
		sb.append(", imageJson='").append(imageJson).append('\'');
		sb.append(", name='").append(name).append('\'');
		// Unlike MetadataAlbum.toString, this one includes the selection type, so exception
		// messages from getWhere show which type failed.
		sb.append(", mSelectionType=").append(mSelectionType);
		sb.append('}');
		return sb.toString();
	}

	public enum SelectionType {
		UPDATE         ,
		SELECT_GARBAGE ,
	}

	public static final String COLUMN_ARTIST_ID = "ARID"     ;
	public static final String COLUMN_IMAGE     = "IMAGE"    ;
	public static final String COLUMN_NAME      = "NAME"     ;
	/**
	 * REFCOUNT has no bound field here; this class never writes it and only filters on it for
	 * SELECT_GARBAGE.
	 */
	public static final String COLUMN_REFCOUNT  = "REFCOUNT" ;

	public static final String WHERE_ARTIST_ID = COLUMN_ARTIST_ID + " = ?";
	public static final String WHERE_REFCOUNT  = COLUMN_REFCOUNT  + " = ?";

	public static final String SELECTION_ARTIST_ID = WHERE_ARTIST_ID;
	public static final String SELECTION_REFCOUNT  = WHERE_REFCOUNT;
}
