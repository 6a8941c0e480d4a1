/*
 * Partial update of one MetadataArtist row that sets only its IMAGE column, matched by ARID = the
 * given artist id. The Image is converted with DatabaseObjectHelper.parseImage in the constructor.
 * The where clause and its argument do not depend on expressionIndex.
 */
package com.linecorp.linemusic.android.cache.database.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.model.image.Image;

public class MetadataArtistImageDatabaseUpdateObject implements DatabaseUpdateObject {
	@BindModel(MetadataArtist.COLUMN_IMAGE) private final String mImageJson;
	private final String mArtistId;

	public MetadataArtistImageDatabaseUpdateObject(String artistId, Image image) {
		mArtistId  = artistId;
		// Conversion happens once at construction, so later edits to the passed Image are not
		// reflected in this update.
		mImageJson = DatabaseObjectHelper.parseImage(image);
	}

	@NonNull
	@Override
	public String getTable() {
		return MetadataArtist.TABLE;
	}

	@Nullable
	@Override
	public String getWhere(int expressionIndex) {
		return MetadataArtist.SELECTION_ARTIST_ID;
	}

	@Nullable
	@Override
	public String[] getWhereArguments(int expressionIndex) {
		return new String[] {
			mArtistId
		};
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MetadataArtistImageDatabaseUpdateObject{");
		sb.append("mImageJson='").append(mImageJson).append('\'');
		sb.append(", mArtistId='").append(mArtistId).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
