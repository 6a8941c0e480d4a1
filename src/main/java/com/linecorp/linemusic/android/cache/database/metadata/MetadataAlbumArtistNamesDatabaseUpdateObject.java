/*
 * Partial update of one MetadataAlbum row that sets only the NAMES column, matched by ALID = the
 * given album id. The where clause and its single argument ignore expressionIndex.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;

public class MetadataAlbumArtistNamesDatabaseUpdateObject implements DatabaseUpdateObject {
	@BindModel(MetadataAlbum.COLUMN_NAMES) private final String mArtistNames;
	private final String mAlbumId;

	public MetadataAlbumArtistNamesDatabaseUpdateObject(String albumId, String artistNames) {
		mAlbumId     = albumId;
		mArtistNames = artistNames;
	}

	@NonNull
	@Override
	public String getTable() {
		return MetadataAlbum.TABLE;
	}

	@Nullable
	@Override
	public String getWhere(int expressionIndex) {
		return MetadataAlbum.SELECTION_ALBUM_ID;
	}

	@Nullable
	@Override
	public String[] getWhereArguments(int expressionIndex) {
		return new String[] {
			mAlbumId
		};
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MetadataAlbumArtistNamesDatabaseUpdateObject{");
		sb.append("mArtistNames='").append(mArtistNames).append('\'');
		sb.append(", mAlbumId='").append(mAlbumId).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
