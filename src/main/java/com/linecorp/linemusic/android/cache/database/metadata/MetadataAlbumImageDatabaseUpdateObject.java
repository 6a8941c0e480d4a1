/*
 * Partial update of one MetadataAlbum row that sets only its IMAGE column, matched by ALID = the
 * given album id. The Image is converted with DatabaseObjectHelper.parseImage in the constructor,
 * and later calls reuse that stored string.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.image.Image;

public class MetadataAlbumImageDatabaseUpdateObject implements DatabaseUpdateObject {
	@BindModel(MetadataAlbum.COLUMN_IMAGE) private final String mImageJson;
	private final String mAlbumId;

	public MetadataAlbumImageDatabaseUpdateObject(String albumId, Image image) {
		mAlbumId   = albumId;
		// Converted once here rather than on each call, so later changes to the Image object do
		// not reach this update.
		mImageJson = DatabaseObjectHelper.parseImage(image);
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
		final StringBuilder sb = new StringBuilder("MetadataAlbumImageDatabaseUpdateObject{");
		sb.append("mImageJson='").append(mImageJson).append('\'');
		sb.append(", mAlbumId='").append(mAlbumId).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
