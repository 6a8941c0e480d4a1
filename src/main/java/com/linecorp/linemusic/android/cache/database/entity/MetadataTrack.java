/*
 * Maps the MetadataTrackV3 table, where each row is a track with its album and artist data
 * flattened into text columns. The outer class plays two roles: a select description (where,
 * arguments, order, limit) whose rows become Track objects, and a row whose @BindModel fields are
 * written on insert or update. InsertOrUpdate looks up the track ID to choose between insert and
 * update, then builds either object from the same Track. DeleteExpression first collects the
 * matching IDs in getDatabaseObjectType; its delete object and listener step read that list, so
 * they depend on that call having run first. The other nested classes are small descriptions that
 * update one column, count rows, group by one column or select IDs by a single column value.
 */
package com.linecorp.linemusic.android.cache.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.cache.database.DatabaseObjectHelper;
import com.linecorp.linemusic.android.cache.database.OnMetadataDelete;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseDeleteObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseExpressionObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseInstantiateObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseSelectObject;
import com.linecorp.linemusic.android.io.database.model.DatabaseUpdateObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;
import com.linecorp.linemusic.android.io.database.model.UpdateSkipField;
import com.linecorp.linemusic.android.model.DownloadType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 실제로 사용되는 Metadata table (MetadataTrackV3)
 */
public class MetadataTrack implements
		DatabaseInsertObject, DatabaseSelectObject<Track>, DatabaseSelectObject.Limit, DatabaseSelectObject.OrderBy, DatabaseUpdateObject {
	/**
	 * Values for META_VERSION: toMetadataTrack stamps new rows with VERSION_STABLE_DENORMALIZED
	 * (3), and updates carry track.metadataVersion instead.
	 */
	public static final int VERSION_LEGACY = 1; // 구버전
	public static final int VERSION_STABLE_NORMALIZED = 2;
	public static final int VERSION_STABLE_DENORMALIZED = 3;

	/**
	 * Each fragment has exactly one ?, bound from selectionArgument. ARTIST relies on
	 * parseArtistList wrapping every ID in double quotes: with a stored value of "5","12", the
	 * argument 12 gives LIKE '%"12"%' and matches, while the argument 1 gives '%"1"%' and does not
	 * match inside "12".
	 */
	public enum SelectionType {
		TRACK("ID = ?"),
		ALBUM("ALBUM_ID = ?"),
		ARTIST("ARTIST_IDS LIKE '%\"' || ? || '\"%'"),
		;

		final String where;

		SelectionType(String where) {
			this.where = where;
		}
	}

	/**
	 * ASC_AND_ID sorts by ID first and uses rowid only to break ties; ALPHABET sorts on the raw
	 * TITLE with Android's LOCALIZED collation, not on TITLE_NORMALIZED.
	 */
	public enum OrderType {
		ASC("rowid ASC"),
		DESC("rowid DESC"),
		ASC_AND_ID("ID ASC, rowid ASC"),
		ALPHABET("TITLE COLLATE LOCALIZED ASC"),
		;

		final String orderBy;

		OrderType(String orderBy) {
			this.orderBy = orderBy;
		}
	}

	/**
	 * For update objects built by toMetadataTrack, the same track ID is also the selection
	 * argument, so the update targets the row with this key.
	 */
	@PrimaryKey
	@BindModel("ID")
	public String id; // PK (Track ID)

	@BindModel("TITLE")
	public String title; // Track Title

	/**
	 * Filled from title by MessageUtils.normalizeJp(title, true, true); the title search in
	 * getWhere and in Count matches against this column.
	 */
	@BindModel("TITLE_NORMALIZED")
	public String titleNormalized;

	@BindModel("ALBUM_ID")
	public String albumId; // Album ID

	@BindModel("ALBUM_TITLE")
	public String albumTitle;

	/**
	 * JSON produced by DatabaseObjectHelper.parseImage for the album image; it stays null when the
	 * track has no album.
	 */
	@BindModel("ALBUM_IMAGE")
	private String mAlbumImageJson;

	/**
	 * Element 0 of parseArtistList: quoted IDs joined by commas. The quotes are what the ARTIST
	 * selection pattern matches on.
	 */
	@BindModel("ARTIST_IDS")
	private String mArtistIds; // 1개 이상의 Artist ID 리스트

	@BindModel("ARTIST_NAMES")
	private String mArtistNames; // 1개 이상의 Artist Name 리스트

	/**
	 * JSON array with one element per artist, in artist order; an artist without image JSON
	 * contributes {} so positions still line up.
	 */
	@BindModel("ARTIST_IMAGES")
	private String mArtistImagesJson;

	@BindModel("DOWNLOAD_TYPE")
	public String downloadType; // Download 종류

	/**
	 * The update object from toMetadataTrack leaves this at 0; skipping the field keeps that 0
	 * from overwriting the stored download state.
	 */
	@UpdateSkipField // 셀렉트 할 떄의 조건에는 이 값을 사용하지만 두 번째 파라메터로 UpdatObject 중에는 이 값은 사용되지 않는다.
	@BindModel("DOWNLOAD_STATE")
	public int downloadState; // Download 상태

	@BindModel("META_VERSION")
	public int metaVersion;

	private final SelectionType selectionType;

	private final String selectionArgument;

	private final OrderType orderType;

	private final String limitOffset;

	private final String limitSize;

	private final String titleQuery;

	/**
	 * Allowed DOWNLOAD_STATE values, passed to DatabaseObjectHelper for both the condition and its
	 * arguments; null in every object built by toMetadataTrack.
	 */
	private final int[] downloadStates;

	/**
	 * Used both as a query, with all parameters set, and as a row: insert rows pass all nulls, and
	 * update rows pass TRACK plus the track ID.
	 */
	public MetadataTrack(int[] downloadStates, SelectionType selectionType, String selectionArgument, OrderType orderType, String limitOffset, String limitSize, String titleQuery) {
		this.downloadStates = downloadStates;
		this.selectionType = selectionType;
		this.selectionArgument = selectionArgument;
		this.orderType = orderType;
		this.limitOffset = limitOffset;
		this.limitSize = limitSize;
		this.titleQuery = titleQuery;
	}

	@NonNull
	@Override
	public String getTable() {
		return "MetadataTrackV3";
	}

	@Nullable
	@Override
	public String getWhere() {
		// With no selection type, the helper gets a null base condition, so only the
		// download-state filter and the title search are applied.
		if(selectionType == null) {
			return DatabaseObjectHelper.getSearchWhere(DatabaseObjectHelper.getWhere(null, "DOWNLOAD_STATE", downloadStates), "TITLE_NORMALIZED", titleQuery);
		}
		return DatabaseObjectHelper.getSearchWhere(DatabaseObjectHelper.getWhere(selectionType.where, "DOWNLOAD_STATE", downloadStates), "TITLE_NORMALIZED", titleQuery);
	}

	@Nullable
	@Override
	public String[] getWhereArguments() {
		// The selection argument goes first, matching where getWhere places selectionType.where
		// ahead of the download-state condition; the state values follow.
		if(TextUtils.isEmpty(selectionArgument)) {
			return DatabaseObjectHelper.getWhereArguments(null, downloadStates);
		}
		return DatabaseObjectHelper.getWhereArguments(new String[]{ selectionArgument }, downloadStates);
	}

	@Nullable
	@Override
	public String getOrderBy() {
		// Needs a non-null orderType; it is read directly with no fallback.
		return orderType.orderBy;
	}

	@Nullable
	@Override
	public String getLimitOffset() {
		return limitOffset;
	}

	@Nullable
	@Override
	public String getLimitSize() {
		return limitSize;
	}

	@Nullable
	@Override
	public Track copyValueOf(@NonNull Track value) {
		return null;
	}

	@Override
	public ContentValues valueOf(@NonNull DatabaseInsertObject databaseObject) throws Exception {
		return null;
	}

	@Override
	public ContentValues valueOf(@NonNull DatabaseUpdateObject databaseObject) throws Exception {
		return null;
	}

	@Override
	public Track valueOf(@NonNull Cursor cursor) throws Exception {
		// Row-to-Track conversion is handled entirely by MetadataFactory.trackFromCursor.
		return MetadataFactory.trackFromCursor(cursor);
	}

	/**
	 * 다운로드 상태에 따른 state
	 */
	public static int getState(boolean isSuccess, Exception throwable) {
		// Mapping: no exception gives 4 on success and 1 otherwise; cancellation gives 64; an
		// undownloadable item gives 16; dimmed error types or a not-purchased item give 32; any
		// other error gives 2.
		if(throwable == null) {
			return isSuccess ? 4 : 1;
		}

		// Checked before ExceptionHelper is consulted, so a cancellation never reaches the
		// error-type mapping.
		if(throwable instanceof AccessCancelException) {
			return 64;
		}

		ErrorType type = ExceptionHelper.getErrorType(throwable);

		switch (type) {
			case DOWNLOAD_UNDOWNLOADABLE_ITEM : {
				// 다운로드 가능한 Item이 아닌 경우
				return 16;
			}

			default : {
				if (ErrorType.isNeedToDimmed(type)) {
					return 32;
				}

				// A not-purchased item also yields 32, even when ErrorType.isNeedToDimmed returns
				// false for that type.
				if(ErrorType.DOWNLOAD_NOT_PURCHASED_ITEM == type) {
					return 32;
				}
				return 2;
			}
		}
	}

	/**
	 * Artist 리스트를 DB에 저장하기 위한 형식으로 변경한다.
	 * @return 0 - artist ID list, 1 = artist Name list, 2 = JSON image
	 */
	public static String[] parseArtistList(List<Artist> artistList) {
		// Returns null for a null or empty list; toMetadataTrack checks for a non-empty list
		// itself before indexing the result.
		if(artistList == null || artistList.isEmpty()) {
			return null;
		}

		StringBuilder idBuilder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();
		StringBuilder imageBuilder = new StringBuilder();
		
		// The first artist is appended with no leading comma, and the loop from index 1 prefixes
		// each later one. For artists (a1, X, with an image) and (a2, Y, without one), the result
		// is "a1","a2" / "X","Y" / [img,{}], each entry quoted as shown.
		Artist artist = artistList.get(0);
		idBuilder.append("\"").append(artist.id).append("\"");
		nameBuilder.append("\"").append(artist.name).append("\"");

		String imageJson = DatabaseObjectHelper.parseImage(artist.image, false, artist.id);
		// Opens the JSON array; an empty image JSON becomes {} so that array index i still belongs
		// to artist i.
		imageBuilder.append(TextUtils.isEmpty(imageJson) ? "[{}" : ("[" + imageJson));
		for(int i = 1, size = artistList.size(); i < size; i++) {
			artist = artistList.get(i);

			idBuilder.append(",").append("\"").append(artist.id).append("\"");
			nameBuilder.append(",").append("\"").append(artist.name).append("\"");

			imageJson = DatabaseObjectHelper.parseImage(artist.image, false, artist.id);
			imageBuilder.append(",").append(TextUtils.isEmpty(imageJson) ? "{}" : imageJson);
		}

		// Closes the array after the last artist, so even a single artist produces a well-formed
		// one-element array.
		imageBuilder.append("]");
		return new String[]{ idBuilder.toString(), nameBuilder.toString(), imageBuilder.toString() };
	}

	/**
	 * Upserts one Track. getDatabaseObjectType counts the rows that hold the track's ID: none
	 * means INSERT and exactly one means UPDATE. The two object getters build the matching row
	 * from the same Track.
	 */
	public final static class InsertOrUpdate implements DatabaseExpressionObject {
		final Track track;

		public InsertOrUpdate(Track track) {
			this.track = track;
		}

		@Override
		public Type getDatabaseObjectType(SQLiteDatabase database) {
			Cursor cursor = null;

			try {
				// Only the ID column is fetched, since just the row count matters here.
				cursor = database.query("MetadataTrackV3", new String[]{ "ID" }, "ID = ?", new String[]{ track.id }, null, null, null);
				final int count = cursor.getCount();

				// 추가
				if(count == 0) {
					return Type.INSERT;
				}

				// 1개가 나와야 한다
				if(count != 1) {
					// ID is the primary key, so more than one row breaks the one-row-per-track
					// rule; the Track's text is put in the message.
					throw new IllegalStateException(track.toString());
				}

				// 수정
				return Type.UPDATE;
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		@Override
		public DatabaseInsertObject getInsertObject() {
			return toMetadataTrack(track, true);
		}

		@Override
		public DatabaseUpdateObject getUpdateObject() {
			return toMetadataTrack(track, false);
		}

		/**
		 * An upsert never deletes and triggers nothing afterwards, so both of these return null.
		 */
		@Override
		public DatabaseDeleteObject getDeleteObject() {
			return null;
		}

		@Override
		public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
			return null;
		}

		/**
		 * The insert row carries no selection. The update row uses SelectionType.TRACK with
		 * track.id, which makes its where clause ID = ? bound to that ID. Neither sets download
		 * states, order or limit.
		 */
		private MetadataTrack toMetadataTrack(Track track, boolean insert) {
			MetadataTrack metadata;
			
			if(insert) {
				metadata = new MetadataTrack(null, null, null, null, null, null, null);
			} else {
				metadata = new MetadataTrack(null, SelectionType.TRACK, track.id, null, null, null, null);
			}

			metadata.id = track.id;
			metadata.title = track.title;

			// When the track has no album, the album ID, title and image columns stay null.
			if(track.album != null) {
				metadata.albumId = track.album.id;
				metadata.albumTitle = track.album.title;
				// album info
				metadata.mAlbumImageJson = DatabaseObjectHelper.parseImage(track.album.image, true, track.album.id);
			}

			// When there are no artists, the three artist columns stay null, which avoids indexing
			// the null that parseArtistList returns.
			if (track.artistList != null && !track.artistList.isEmpty()) {
				// artist info
				String[] artistArray = MetadataTrack.parseArtistList(track.artistList);
				metadata.mArtistIds = artistArray[0];
				metadata.mArtistNames = artistArray[1];
				metadata.mArtistImagesJson = artistArray[2];
			}

			// owner et al
			metadata.downloadType = (track.purchased ? DownloadType.PURCHASE : DownloadType.OFFLINE).type;

			// Only new rows get an explicit download state; updates keep whatever state is stored.
			if(insert) {
				// insert의 경우 default 차임
				metadata.downloadState = 2;
				metadata.metaVersion = VERSION_STABLE_DENORMALIZED;
			} else {
				// 버전은 바뀔 수 있다
				metadata.metaVersion = track.metadataVersion;
			}

			// Uses the same normalizeJp(..., true, true) call that Count applies to the search
			// text, so the stored and searched forms agree.
			metadata.titleNormalized = MessageUtils.normalizeJp(track.title, true, true);

			return metadata;
		}
	}

	/**
	 * Sets only META_VERSION, its only bound field, on the row whose ID equals trackId.
	 */
	public final static class VersionUpdate implements DatabaseUpdateObject {
		@BindModel("META_VERSION")
		private final int mVersion;

		private final String trackId;

		public VersionUpdate(String trackId, int version) {
			this.trackId = trackId;
			this.mVersion = version;
		}

		@Nullable
		@Override
		public String[] getWhereArguments() {
			return new String[]{ trackId };
		}

		@NonNull
		@Override
		public String getTable() {
			return "MetadataTrackV3";
		}

		@Nullable
		@Override
		public String getWhere() {
			return "ID = ?";
		}

		@Nullable
		@Override
		public ContentValues valueOf(@NonNull DatabaseUpdateObject element) throws Exception {
			return null;
		}
	}

	/**
	 * Sets only DOWNLOAD_TYPE on the row whose ID equals trackId.
	 */
	public final static class TypeUpdate implements DatabaseUpdateObject {
		@BindModel("DOWNLOAD_TYPE")
		private final String mType;

		private final String trackId;

		public TypeUpdate(String trackId, String type) {
			this.trackId = trackId;
			this.mType = type;
		}

		@Nullable
		@Override
		public String[] getWhereArguments() {
			return new String[]{ trackId };
		}

		@NonNull
		@Override
		public String getTable() {
			return "MetadataTrackV3";
		}

		@Nullable
		@Override
		public String getWhere() {
			return "ID = ?";
		}

		@Nullable
		@Override
		public ContentValues valueOf(@NonNull DatabaseUpdateObject element) throws Exception {
			return null;
		}
	}

	/**
	 * Sets DOWNLOAD_STATE, optionally guarded by the current state. For example, ("t1",
	 * ID_AND_NOT_EQUAL_STATE, 4, 2) gives ID = ? AND NOT DOWNLOAD_STATE = ? with the arguments
	 * ["t1","4"], so t1 becomes 2 unless it is already 4. ALL updates every row.
	 */
	public final static class StateUpdate implements DatabaseUpdateObject {
		@BindModel("DOWNLOAD_STATE")
		private final int mState;

		private final String trackId;

		private final SelectionType selectionType;

		private final String stateArgument;

		public enum SelectionType {
			ID,
			ID_AND_EQUAL_STATE,
			ID_AND_NOT_EQUAL_STATE,
			ALL
		}

		public StateUpdate(String trackId, SelectionType selectionType, int stateArgument, int state) {
			this.trackId = trackId;
			this.selectionType = selectionType;
			// Kept as text for binding; it is ignored by the ID and ALL selections.
			this.stateArgument = String.valueOf(stateArgument);
			this.mState = state;
		}

		@Nullable
		@Override
		public String[] getWhereArguments() {
			// These cases must mirror getWhere exactly: one argument per ? in the matching where
			// string.
			switch (selectionType) {
				case ID : {
					return new String[]{ trackId };
				}

				case ID_AND_EQUAL_STATE :
				case ID_AND_NOT_EQUAL_STATE : {
					return new String[]{ trackId, stateArgument };
				}

				case ALL : {
					return null; // table에 대한 쿼리
				}
			}

			// Reached only by an enum constant that has no case above; getWhere has the same
			// guard.
			throw new IllegalArgumentException(selectionType.toString());
		}

		@NonNull
		@Override
		public String getTable() {
			return "MetadataTrackV3";
		}

		@Nullable
		@Override
		public String getWhere() {
			switch (selectionType) {
				case ID : {
					return "ID = ?";
				}

				case ID_AND_EQUAL_STATE : {
					return "ID = ? AND DOWNLOAD_STATE = ?";
				}

				case ID_AND_NOT_EQUAL_STATE : {
					return "ID = ? AND NOT DOWNLOAD_STATE = ?";
				}

				case ALL : {
					return null; // table에 대한 쿼리
				}
			}

			throw new IllegalArgumentException(selectionType.toString());
		}

		@Nullable
		@Override
		public ContentValues valueOf(@NonNull DatabaseUpdateObject element) throws Exception {
			return null;
		}
	}

	/**
	 * 선택 조건에 맞는 곡을 삭제하고, 삭제된 각 ID를 리스너에 알린다.
	 */
	public final static class DeleteExpression implements DatabaseExpressionObject {
		/**
		 * Filled by getDatabaseObjectType only when it returns DELETE; getDeleteObject and
		 * getPostTriggerObject read it, so they rely on that call having run first.
		 */
		private List<String> ids;

		/**
		 * Each fragment has one ?, always bound to the constructor's trackId, whatever kind of ID
		 * the constant selects on. ARTIST_ID and PLAYLIST_ID resolve track IDs through
		 * MapTrackArtistV3 and MapPlaylistTrackV3. NOT_DOWNLOADED_TRACK_ID excludes rows whose
		 * DOWNLOAD_STATE is 1.
		 */
		public enum SelectionType {
			TRACK_ID("ID = ?"),
            NOT_DOWNLOADED_TRACK_ID("ID = ? AND DOWNLOAD_STATE != 1"),
            ALBUM_ID("ALBUM_ID = ?"),
			ARTIST_ID("ID IN ( SELECT MTA.TRACK_ID FROM MapTrackArtistV3 MTA WHERE MTA.ARTIST_ID = ? )"),
			PLAYLIST_ID("ID IN ( SELECT DISTINCT MPT.TRACK_ID FROM MapPlaylistTrackV3 MPT WHERE MPT.PLAYLIST_ID = ? )"),
			MAP_PLAYLIST_TRACK_ID("ID = ( SELECT MPT.TRACK_ID FROM MapPlaylistTrackV3 MPT WHERE MPT.ID = ? )"),
			;

			final String where;

			SelectionType(String where) {
				this.where = where;
			}
		}

		private final OnMetadataDelete deleteListener;

		private final String trackId;

		private final SelectionType selectionType;

		public DeleteExpression(String trackId, SelectionType selectionType, OnMetadataDelete deleteListener) {
			this.trackId = trackId;
			this.selectionType = selectionType;
			this.deleteListener = deleteListener;
		}

		@Override
		public Type getDatabaseObjectType(SQLiteDatabase database) {
			Cursor cursor = null;

			try {
				// IDs are read before deleting, so the delete uses an explicit ID list and the
				// listener learns which tracks went.
				cursor = database.query("MetadataTrackV3", new String[]{ "ID" }, selectionType.where, new String[]{ trackId }, null, null, null);

				int count = cursor.getCount();

				// No matching rows means SKIP, and ids stays null.
				if(count == 0) {
					return Type.SKIP;
				}

				if(count < 1) {
					throw new IllegalStateException();
				}

				ids = new ArrayList<String>(count);

				// Collects every matched ID in cursor order; getColumnIndex looks up the ID column
				// by name.
				if(cursor.moveToFirst()) {
					do {
						String id = cursor.getString(cursor.getColumnIndex("ID"));
						ids.add(id);
					} while(cursor.moveToNext());
				}

				return Type.DELETE;
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		@Override
		public DatabaseInsertObject getInsertObject() {
			return null;
		}

		@Override
		public DatabaseUpdateObject getUpdateObject() {
			return null;
		}

		@Override
		public DatabaseDeleteObject getDeleteObject() {
			return new DatabaseDeleteObject() {
				@Nullable
				@Override
				public String getWhere() {
					// Built from the ID column and the number of collected IDs; getWhereArguments
					// supplies the same list, in the same order, as the values.
					return DatabaseObjectHelper.getPlaceHolders("ID", ids.size());
				}

				@Nullable
				@Override
				public String[] getWhereArguments() {
					return ids.toArray(new String[0]);
				}

				@NonNull
				@Override
				public String getTable() {
					return "MetadataTrackV3";
				}
			};
		}

		@Override
		public List<DatabaseExpressionObject> getPostTriggerObject(Type type, Result<?> result) {
			// Only a DELETE result notifies, with one onTrackDeleted call per collected ID, in
			// query order; other types return without calling the listener.
			switch (type) {
				case DELETE : {
					final OnMetadataDelete deleteListener = this.deleteListener;
					List<String> ids = this.ids;

					for(int i = 0, size = ids.size(); i < size; i++) {
						deleteListener.onTrackDeleted(ids.get(i));
					}
					break;
				}
			}

			return null;
		}
	}

	/**
	 * Counts rows through the aliased COUNT(ID) column. instantiate returns a fresh Count that
	 * carries the same three filters.
	 */
	public final static class Count implements DatabaseInstantiateObject, DatabaseSelectObject<Integer> {
		@BindModel(value = "COUNT(ID) AS COUNT", alias = "COUNT")
		public int count;

		private final String trackId;
		
		private final String titleQuery;

		private final int[] downloadStates;

		public Count(int[] downloadStates, String trackId, String titleQuery) {
			this.downloadStates = downloadStates;
			this.trackId = trackId;
			this.titleQuery = titleQuery;
		}

		@Nullable
		@Override
		public String getWhere() {
			// 작은따옴표는 SQL 문자열 리터럴 안에서 이스케이프한다
			String condition = DatabaseObjectHelper.concatWhereCondition(TextUtils.isEmpty(trackId) ? null : "ID = ? ", TextUtils.isEmpty(titleQuery) ? null : "TITLE_NORMALIZED LIKE '%" + String.valueOf(MessageUtils.normalizeJp(titleQuery, true, true)).replace("'", "''") + "%'");
			// The title text is written into the condition as a literal, not as a ?, so
			// getWhereArguments holds only the track ID (when present) followed by the states.
			return DatabaseObjectHelper.getWhere(condition, "DOWNLOAD_STATE", downloadStates);
		}

		@Nullable
		@Override
		public String[] getWhereArguments() {
			// Uses the same emptiness test as getWhere, so the track ID is supplied exactly when
			// its ? is present.
			if(!TextUtils.isEmpty(trackId)) {
				return DatabaseObjectHelper.getWhereArguments(new String[]{trackId}, downloadStates);
			}
			return DatabaseObjectHelper.getWhereArguments(null, downloadStates);
		}

		@NonNull
		@Override
		public DatabaseObject instantiate() {
			return new Count(downloadStates, trackId, titleQuery);
		}

		@NonNull
		@Override
		public String getTable() {
			return "MetadataTrackV3";
		}

		@Nullable
		@Override
		public Integer copyValueOf(@NonNull Integer value) {
			return null;
		}

		@Override
		public Integer valueOf(@NonNull Cursor cursor) throws Exception {
			return null;
		}
	}

	/**
	 * One row per distinct DOWNLOAD_STATE across the whole table, since no where clause is given;
	 * the groups are sorted with OrderType.ASC's rowid ordering.
	 */
	public final static class StateGroup implements DatabaseSelectObject<Integer>, DatabaseSelectObject.GroupBy, DatabaseSelectObject.OrderBy {
		@BindModel("DOWNLOAD_STATE")
		public int downloadState;

		@NonNull
		@Override
		public String getTable() {
			return "MetadataTrackV3";
		}

		@Nullable
		@Override
		public String getWhere() {
			return null;
		}

		@Nullable
		@Override
		public String[] getWhereArguments() {
			return null;
		}

		@Nullable
		@Override
		public String getGroupBy() {
			return "DOWNLOAD_STATE";
		}

		@Nullable
		@Override
		public String getHaving() {
			return null;
		}

		@Nullable
		@Override
		public String getOrderBy() {
			return OrderType.ASC.orderBy;
		}
		
		@Nullable
		@Override
		public Integer copyValueOf(@NonNull Integer value) {
			return null;
		}

		@Override
		public Integer valueOf(@NonNull Cursor cursor) throws Exception {
			return null;
		}
	}

	/**
	 * One row per distinct META_VERSION across the whole table, sorted with OrderType.ASC's rowid
	 * ordering.
	 */
	public final static class VersionGroup implements DatabaseSelectObject<Integer>, DatabaseSelectObject.GroupBy, DatabaseSelectObject.OrderBy {
		@BindModel("META_VERSION")
		public int metaVersion;

		@NonNull
		@Override
		public String getTable() {
			return "MetadataTrackV3";
		}

		@Nullable
		@Override
		public String getWhere() {
			return null;
		}

		@Nullable
		@Override
		public String[] getWhereArguments() {
			return null;
		}

		@Nullable
		@Override
		public String getGroupBy() {
			return "META_VERSION";
		}

		@Nullable
		@Override
		public String getHaving() {
			return null;
		}

		@Nullable
		@Override
		public String getOrderBy() {
			return OrderType.ASC.orderBy;
		}

		@Nullable
		@Override
		public Integer copyValueOf(@NonNull Integer value) {
			return null;
		}

		@Override
		public Integer valueOf(@NonNull Cursor cursor) throws Exception {
			return null;
		}
	}

	/**
	 * Selects the IDs of rows whose DOWNLOAD_TYPE equals the given value; instantiate returns a
	 * new object with the same filter and id unset.
	 */
	public final static class TrackIdWithDownloadType implements DatabaseInstantiateObject, DatabaseSelectObject<String> {
		@BindModel("ID")
		public String id;

		private final String downloadType;

		public TrackIdWithDownloadType(String downloadType) {
			this.downloadType = downloadType;
		}

		@NonNull
		@Override
		public DatabaseObject instantiate() {
			return new TrackIdWithDownloadType(downloadType);
		}

		@NonNull
		@Override
		public String getTable() {
			return "MetadataTrackV3";
		}

		@Nullable
		@Override
		public String getWhere() {
			return "DOWNLOAD_TYPE = ?";
		}

		@Nullable
		@Override
		public String[] getWhereArguments() {
			return new String[]{ downloadType };
		}

		@Nullable
		@Override
		public String copyValueOf(@NonNull String value) {
			return null;
		}

		@Override
		public String valueOf(@NonNull Cursor cursor) throws Exception {
			return null;
		}
	}

	/**
	 * Selects the IDs of rows at one META_VERSION; the int is bound as text, so version 3 becomes
	 * the argument "3".
	 */
	public final static class TrackIdWithVersion implements DatabaseInstantiateObject, DatabaseSelectObject<String> {
		@BindModel("ID")
		public String id;

		private final int metaVersion;

		public TrackIdWithVersion(int metaVersion) {
			this.metaVersion = metaVersion;
		}

		@NonNull
		@Override
		public DatabaseObject instantiate() {
			return new TrackIdWithVersion(metaVersion);
		}

		@NonNull
		@Override
		public String getTable() {
			return "MetadataTrackV3";
		}

		@Nullable
		@Override
		public String getWhere() {
			return "META_VERSION = ?";
		}

		@Nullable
		@Override
		public String[] getWhereArguments() {
			return new String[]{ String.valueOf(metaVersion) };
		}

		@Nullable
		@Override
		public String copyValueOf(@NonNull String value) {
			return null;
		}

		@Override
		public String valueOf(@NonNull Cursor cursor) throws Exception {
			return null;
		}
	}

	/**
	 * Lists all twelve column fields but none of the query-only fields.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("MetadataTrack{");
		sb.append("id='").append(id).append('\'');
		sb.append(", title='").append(title).append('\'');
		sb.append(", titleNormalized='").append(titleNormalized).append('\'');
		sb.append(", albumId='").append(albumId).append('\'');
		sb.append(", albumTitle='").append(albumTitle).append('\'');
		sb.append(", mAlbumImageJson='").append(mAlbumImageJson).append('\'');
		sb.append(", mArtistIds='").append(mArtistIds).append('\'');
		sb.append(", mArtistNames='").append(mArtistNames).append('\'');
		sb.append(", mArtistImagesJson='").append(mArtistImagesJson).append('\'');
		sb.append(", downloadType='").append(downloadType).append('\'');
		sb.append(", downloadState=").append(downloadState);
		sb.append(", metaVersion=").append(metaVersion);
		sb.append('}');
		return sb.toString();
	}
}
