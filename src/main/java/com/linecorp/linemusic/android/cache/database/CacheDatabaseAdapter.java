/*
 * Reads and writes an app-local cache database of tracks, albums, artists, playlists and download
 * rows, turning each public call into a batch of query objects paired with short operation codes.
 * Every public method fills two parallel lists, methods and objects, where entry i of one goes
 * with entry i of the other, and passes them to the private execute, which wraps them in a
 * DatabaseParam for DB_FILE and the shared schema and hands that to DataProvider.query. Write
 * methods chain private append helpers in a fixed order: row and link statements for the given ids
 * first, then the artist and album garbage expressions, then the playlist garbage and image
 * statements. Calls with null or empty input skip the database and instead report a failure
 * through notifyEmpty. The class keeps no instance state, so calls never share data except the
 * static schema.
 */
package com.linecorp.linemusic.android.cache.database;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.cache.database.entity.Downloader;
import com.linecorp.linemusic.android.cache.database.entity.GenerateSearchKeyword;
import com.linecorp.linemusic.android.cache.database.entity.MapPlaylistTrack;
import com.linecorp.linemusic.android.cache.database.entity.MapTrackArtist;
import com.linecorp.linemusic.android.cache.database.entity.MetadataAlbum;
import com.linecorp.linemusic.android.cache.database.entity.MetadataArtist;
import com.linecorp.linemusic.android.cache.database.entity.MetadataPlaylist;
import com.linecorp.linemusic.android.cache.database.entity.MetadataTrack;
import com.linecorp.linemusic.android.cache.database.entity.NormalizedUserCache;
import com.linecorp.linemusic.android.cache.database.entity.ViewMetadataCount;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.DataProvider.OnCancelListener;
import com.linecorp.linemusic.android.io.DataProvider.OnResultListener;
import com.linecorp.linemusic.android.io.database.DatabaseAccess;
import com.linecorp.linemusic.android.io.database.DatabaseParam;
import com.linecorp.linemusic.android.io.database.model.DatabaseObject;
import com.linecorp.linemusic.android.model.DownloadType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each public method returns at once, and its result comes back only through the OnResultListener
 * given to it, as a list with one entry per queued object.
 */
public class CacheDatabaseAdapter {

    /**
     * Log tag passed to JavaUtils.log in the two download methods.
     */
    public static final String TAG = "CacheDatabaseAdapter";

    /**
     * Database file name given to every DatabaseParam built in execute, so all calls target the
     * same file.
     */
    public static final String DB_FILE = "cache.db";

    /**
     * Built once in the static block and reused by every instance and every request, so the schema
     * is never rebuilt per query.
     */
    private static final CacheDatabaseSchema schema;

    static {
        schema = new CacheDatabaseSchema();
    }

    /**
     * Takes no arguments and sets nothing; every method builds its own request from its arguments,
     * so any instance behaves the same as any other.
     */
    public CacheDatabaseAdapter() {
    }

    /**
     * MetadataTrack
     */
    public void selectTrackStateGroup( OnResultListener<List<MetadataTrack.StateGroup>> finishListener,
                                       OnCancelListener cancelListener ) {
        // The StateGroup instance serves as the whole query description, and the listener receives
        // the rows as a list of StateGroup objects.
        execute( (short) 0, new MetadataTrack.StateGroup(), finishListener, cancelListener );
    }

    public void selectTrackVersionGroup( OnResultListener<List<MetadataTrack.VersionGroup>> finishListener,
                                         OnCancelListener cancelListener ) {
        execute( (short) 0, new MetadataTrack.VersionGroup(), finishListener, cancelListener );
    }

    /**
     * ViewMetadataCount
     */
    public void selectMetadataCount( OnResultListener<List<ViewMetadataCount>> finishListener,
                                     OnCancelListener cancelListener ) {
        // Same single-object pattern as the two group queries above: one code paired with one
        // ViewMetadataCount, with the rows returned in a list.
        execute( (short) 0, new ViewMetadataCount(), finishListener, cancelListener );
    }

    public void selectMetadataOfflineTrackId( OnResultListener<List<String>> finishListener,
                                              OnCancelListener cancelListener ) {
        // Narrows the track-id query to the OFFLINE download type, so the listener gets only ids
        // of tracks stored with that type, as plain strings.
        execute( (short) 0, new MetadataTrack.TrackIdWithDownloadType( DownloadType.OFFLINE.type ),
                 finishListener, cancelListener );
    }

    /**
     * MetadataTrack(View) - Downloader
     */
    public void tryTrackDownload( String trackId, OnResultListener<List> finishListener ) {
        // An empty or null id never reaches the database; the listener gets the failure path from
        // notifyEmpty instead.
        if ( TextUtils.isEmpty( trackId ) ) {
            notifyEmpty( finishListener );
            return;
        }
        // The target state comes from MetadataTrack.getState with true and no exception, while
        // completeTrackDownload asks the same helper with false and the actual exception.
        int state = MetadataTrack.getState( true, null );
        JavaUtils.log( TAG, "updateMetadataTrackOnDownload() - trackId: {0}, state: {1,number,#}", trackId, state );
        // The update selects the row by id together with a state comparison, as the
        // ID_AND_NOT_EQUAL_STATE type names, using the value passed third. Null goes in as cancel
        // listener, and the listener is typed as a raw List.
        execute( (short) 2,
                 new MetadataTrack.StateUpdate( trackId,
                                                MetadataTrack.StateUpdate.SelectionType.ID_AND_NOT_EQUAL_STATE,
                                                1,
                                                state ),
                 finishListener, null );
    }

    public void completeTrackDownload( String trackId,
                                       Exception exception, OnMetadataDelete onMetadataDelete,
                                       OnResultListener<List> finishListener ) {
        if ( TextUtils.isEmpty( trackId ) ) {
            notifyEmpty( finishListener );
            return;
        }

        // Built in parallel: each code added to methods must be followed by exactly one object
        // added to objects, or the pairing by index breaks.
        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();
        // Unlike tryTrackDownload, the exception decides the state here, and the switch below then
        // picks which statements to queue for it.
        int state = MetadataTrack.getState( false, exception );
        JavaUtils.log( TAG, "completeTrackDownload() - trackId: {0}, exception: {1}, state: {2}",
                       trackId, exception, JavaUtils.getHexCode( state ) );

        // Example: a state of 32 queues a Downloader.Delete and then falls through into default,
        // so the batch is [3 with Downloader.Delete, 2 with StateUpdate]. Any state outside 16, 1
        // and 32 queues only the StateUpdate.
        switch ( state ) {
            // This case clears the track instead of updating it: the four not-downloaded deletes
            // for this single id, then artist and album garbage, then playlist garbage, all run as
            // one batch.
            case 16: {
                appendNotDownloadedDeletes( methods, objects, Collections.singletonList( trackId ), onMetadataDelete );
                appendGarbageDeletes( methods, objects, onMetadataDelete );
                appendPlaylistGarbageStatements( methods, objects );
                execute( methods, objects, finishListener, null );
                // Returning here keeps the case from falling into the code below, so no
                // StateUpdate is queued for this state.
                return;
            }
            // With no break, state 1 runs on into the 32 case and then into default, ending with
            // the same two entries as state 32.
            case 1: {
                // Not break;
            }
            case 32: {
                // Removes the Downloader row for this track id before the state update that
                // default appends after it.
                methods.add( (short) 3 );
                objects.add( new Downloader.Delete( trackId, Downloader.Delete.SelectionType.TRACK_ID ) );
            }
            default: {
                // Reached by every state except 16. Execution goes on to the execute call below
                // the switch.
                methods.add( (short) 2 );
                // The update is bounded by ID_AND_EQUAL_STATE with the value 4 passed third, so
                // the write depends on the row's current state as well as its id.
                objects.add(
                    new MetadataTrack.StateUpdate( trackId,
                                                   MetadataTrack.StateUpdate.SelectionType.ID_AND_EQUAL_STATE,
                                                   4,
                                                   state ) );
                break;
            }
        }

        execute( methods, objects, finishListener, null );
    }

    /**
     * MetadataTrack(QueryTracks)
     */
    public void selectTrackOfAlbum( @CacheState.State int lifeState, Album album,
                                    OnResultListener<List<Track>> finishListener,
                                    OnCancelListener cancelListener ) {
        // An album or album id that is null is rejected; an empty id string is not checked and is
        // passed on as the selection value.
        if ( album == null || album.id == null ) {
            notifyEmpty( finishListener );
            return;
        }

        // Album tracks are ordered by ASC_AND_ID, and offset, limit and search keyword are not
        // applied.
        queryTracks( lifeState,
                     MetadataTrack.SelectionType.ALBUM, album.id, MetadataTrack.OrderType.ASC_AND_ID,
                     null, null, null,
                     finishListener, cancelListener );
    }

    private void queryTracks( @CacheState.State int lifeState,
                              MetadataTrack.SelectionType selectionType, String selectionValue,
                              MetadataTrack.OrderType orderType,
                              String offset, String limit, String searchKeyword,
                              OnResultListener<List<Track>> finishListener,
                              OnCancelListener cancelListener ) {
        // Every state-filtered query first expands the single lifeState flag into an array of
        // state values through CacheState, and the expression filters on that array.
        int[] states = CacheState.getStateValues( lifeState );
        MetadataTrack expression = new MetadataTrack( states, selectionType, selectionValue, orderType,
                                                      offset, limit, searchKeyword );
        // One code-0 entry; the listener's List<Track> is filled from the rows this expression
        // selects.
        execute( (short) 0, expression, finishListener, cancelListener );
    }

    /**
     * MetadataTrack(View).
     */
    public void selectTrackOfArtist( @CacheState.State int lifeState, Artist artist,
                                     OnResultListener<List<Track>> finishListener,
                                     OnCancelListener cancelListener ) {
        if ( artist == null || artist.id == null ) {
            notifyEmpty( finishListener );
            return;
        }

        // Same lifeState expansion as queryTracks, but the rows come through the MapTrackArtist
        // view keyed by artist id instead of the MetadataTrack expression.
        int[] states = CacheState.getStateValues( lifeState );
        execute( (short) 0, new MapTrackArtist.View( states, artist.id ),
                 finishListener, cancelListener );
    }

    /**
     * MetadataTrack(View).
     */
    public void selectTrack( @CacheState.State int lifeState,
                             String offset, String limit, String searchKeyword, String trackId,
                             MetadataTrack.OrderType orderType,
                             OnResultListener<List<Track>> finishListener,
                             OnCancelListener cancelListener ) {
        // With a null or empty trackId both selection fields stay null, so the query is not
        // narrowed to one track and only states, paging, keyword and order apply.
        MetadataTrack.SelectionType selectionType = null;
        String selectionValue = null;
        if ( !TextUtils.isEmpty( trackId ) ) {
            selectionType = MetadataTrack.SelectionType.TRACK;
            selectionValue = trackId;
        }

        queryTracks( lifeState,
                     selectionType, selectionValue, orderType,
                     offset, limit, searchKeyword,
                     finishListener, cancelListener );
    }

    /**
     * One batch with three results in this order: the matching tracks, the count under the same
     * track id and search keyword, and the count over all tracks in the given states.
     */
    public void selectTrackWithCount( @CacheState.State int lifeState,
                                      String offset, String limit, String searchKeyword, String trackId,
                                      MetadataTrack.OrderType orderType,
                                      OnResultListener<List<List<Object>>> finishListener,
                                      OnCancelListener cancelListener ) {
        // Tracks, filtered track count, total track count
        List<Short> methods = new ArrayList<>( 3 );
        // Capacity 3 matches the three entries queued below; the listener receives a list of three
        // result lists in the queue order.
        List<DatabaseObject> objects = new ArrayList<>( 3 );

        // One state array is shared by all three statements, so the count and the total agree with
        // the track list on which states are included.
        int[] states = CacheState.getStateValues( lifeState );

        MetadataTrack.SelectionType selectionType = null;
        String selectionValue = null;
        // Same rule as selectTrack: an empty trackId means no TRACK selection in the list query.
        if ( !TextUtils.isEmpty( trackId ) ) {
            selectionType = MetadataTrack.SelectionType.TRACK;
            selectionValue = trackId;
        }

        MetadataTrack track = new MetadataTrack( states, selectionType, selectionValue, orderType,
                                                 offset, limit, searchKeyword );
        // All three entries here use code 5, while the single-result selects in this class use
        // code 0.
        methods.add( (short) 5 );
        objects.add( track );

        // Count takes trackId and searchKeyword here, so this count follows the same narrowing as
        // the track list.
        MetadataTrack.Count trackCount = new MetadataTrack.Count( states, trackId, searchKeyword );
        methods.add( (short) 5 );
        objects.add( trackCount );

        // Null filters make this the total for the states, ignoring trackId and searchKeyword.
        MetadataTrack.Count totalTrackCount = new MetadataTrack.Count( states, null, null );
        methods.add( (short) 5 );
        objects.add( totalTrackCount );

        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * MetadataTrack(Count).
     */
    public void selectTrackCount( @CacheState.State int lifeState,
                                  String trackId, String searchKeyword,
                                  OnResultListener<List<MetadataTrack.Count>> finishListener,
                                  OnCancelListener cancelListener ) {
        // A single count over the expanded states, narrowed by trackId and searchKeyword as
        // passed; for a total across all tracks pass null for both, as selectTrackWithCount does.
        int[] states = CacheState.getStateValues( lifeState );
        MetadataTrack.Count expression = new MetadataTrack.Count( states, trackId, searchKeyword );
        execute( (short) 0, expression, finishListener, cancelListener );
    }

    /**
     * MapPlaylistTrack(View).
     */
    public void selectTrackOfPlaylist( @CacheState.State int lifeState, Playlist playlist,
                                       OnResultListener<List<Track>> finishListener,
                                       OnCancelListener cancelListener ) {
        // The check is on entityId, the same field insertOrUpdateTrack uses as the playlist id in
        // link rows, so reads and writes key playlists the same way.
        if ( playlist == null || playlist.entityId == null ) {
            notifyEmpty( finishListener );
            return;
        }

        // Rows come through the MapPlaylistTrack view filtered by the expanded states and the
        // playlist entity id.
        int[] states = CacheState.getStateValues( lifeState );
        execute( (short) 0, new MapPlaylistTrack.View( states, playlist.entityId ),
                 finishListener, cancelListener );
    }

    /**
     * MetadataAlbum.
     */
    public void selectMetadataAlbum( String albumEqualNic,
                                     OnResultListener<List<Album>> finishListener,
                                     OnCancelListener cancelListener ) {
        // The first constructor argument is null here, so only albumEqualNic goes into the
        // selection.
        execute( (short) 0, new MetadataAlbum( null, albumEqualNic ),
                 finishListener, cancelListener );
    }

    /**
     * MetadataArtist.
     */
    public void selectMetadataArtist( String artistEqualNic,
                                      OnResultListener<List<Artist>> finishListener,
                                      OnCancelListener cancelListener ) {
        // Same shape as selectMetadataAlbum: null first argument, artistEqualNic as the only
        // filter given.
        execute( (short) 0, new MetadataArtist( null, artistEqualNic ),
                 finishListener, cancelListener );
    }

    /**
     * MetadataPlaylist.
     */
    public void selectMetadataPlaylist( String playlistIdIn,
                                        OnResultListener<List<Playlist>> finishListener,
                                        OnCancelListener cancelListener ) {
        // Only the second constructor argument is set; selectMetadataSecretPlaylist below sets the
        // third argument instead.
        execute( (short) 0, new MetadataPlaylist( null, playlistIdIn, null ),
                 finishListener, cancelListener );
    }

    public void selectMetadataSecretPlaylist( OnResultListener<List<Playlist>> finishListener,
                                              OnCancelListener cancelListener ) {
        // Passes a fixed type string as the third argument with no id filter, selecting playlists
        // by type alone.
        execute( (short) 0, new MetadataPlaylist( null, null, "S" ),
                 finishListener, cancelListener );
    }

    /**
     * Downloader(View).
     */
    public void selectDownloaderView( @Nullable String trackId, boolean matchesAll,
                                      OnResultListener<List<Track>> finishListener,
                                      OnCancelListener cancelListener ) {

        // matchesAll true selects the NONE limitation and false selects SINGLE; trackId is marked
        // Nullable and passed unchanged to the view in both cases.
        Downloader.View.LimitationType type = matchesAll ?
            Downloader.View.LimitationType.NONE :
            Downloader.View.LimitationType.SINGLE;
        execute( (short) 0, new Downloader.View( trackId, type ),
                 finishListener, cancelListener );
    }

    /**
     * MetadataTrack
     */
    public void insertOrUpdateTrack( List<Track> tracks, OnMetadataDelete onMetadataDelete,
                                     OnResultListener<List<Object>> finishListener, OnCancelListener cancelListener ) {
        // A null or empty track list queues nothing and fails through notifyEmpty.
        if ( tracks == null || tracks.isEmpty() ) {
            notifyEmpty( finishListener );
            return;
        }

        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();
        // Track, album, artist and link statements come first, so the garbage expressions appended
        // after them come later in the batch order.
        appendTrackStatements( methods, objects, tracks );
        appendGarbageDeletes( methods, objects, onMetadataDelete );

        // Here the playlist garbage statements come before the Downloader inserts, while the
        // playlist overload below appends them last.
        appendPlaylistGarbageStatements( methods, objects );
        // Each track gets an InsertOrSkip download row keyed by its id; the name says an existing
        // row is kept, and InsertOrSkip itself decides that.
        for ( Track track : tracks ) {
            methods.add( (short) 4 );
            objects.add( new Downloader.InsertOrSkip( track.id ) );
        }
        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * Per track the queue grows by: one album entry if album is set, one artist-link delete, two
     * entries per artist, and one track entry. Example: a track with an album and two artists adds
     * 1 + 1 + 4 + 1 = 7 entries.
     */
    private void appendTrackStatements( List<Short> methods, List<DatabaseObject> objects, List<Track> tracks ) {
        for ( Track track : tracks ) {
            if ( track.album != null ) {
                methods.add( (short) 4 );
                objects.add( new MetadataAlbum.InsertOrUpdate( track.album ) );
            }

            // The track's artist links are deleted before the new links are queued, so links of
            // artists no longer on the track do not stay behind.
            methods.add( (short) 3 );
            objects.add( new MapTrackArtist.Delete( track.id,
                                                    MapTrackArtist.Delete.SelectionType.TRACK_ID ) );

            List<Artist> artistList = null;
            // A null or empty artist list leaves artistList null, so the loop is skipped and the
            // track ends up with no artist links after the delete above.
            if ( track.artistList != null && !track.artistList.isEmpty() ) {
                artistList = track.artistList;
            }

            if ( artistList != null ) {
                int listSize = artistList.size();
                for ( int index = 0; index < listSize; ++index ) {
                    Artist artist = artistList.get( index );

                    // MetadataArtist
                    methods.add( (short) 4 );
                    // The artist row is queued before the link that names its id, pairing each
                    // artist with a MapTrackArtist(track.id, artist.id) entry.
                    objects.add( new MetadataArtist.InsertOrUpdate( artist ) );

                    // MapTrackArtist
                    methods.add( (short) 1 );
                    objects.add( new MapTrackArtist( track.id, artist.id ) );
                }
            }
            methods.add( (short) 4 );
            // The track row comes last in its group, after its album, artists and links.
            objects.add( new MetadataTrack.InsertOrUpdate( track ) );
        }
    }

    /**
     * MetadataTrack, MapPlaylistTrack, MetadataPlaylist
     */
    public void insertOrUpdateTrack( Playlist playlist,
                                     List<Track> tracks,
                                     OnMetadataDelete onMetadataDelete,
                                     OnResultListener<List<Object>> finishListener,
                                     OnCancelListener cancelListener ) {
        // Requires a playlist and at least one track; an empty track list never clears the
        // playlist here.
        if ( playlist == null || tracks == null || tracks.isEmpty() ) {
            notifyEmpty( finishListener );
            return;
        }

        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();
        appendTrackStatements( methods, objects, tracks );
        appendGarbageDeletes( methods, objects, onMetadataDelete );

        // entityId is read without a null check; only the playlist object itself was tested above.
        String playlistId = playlist.entityId;

        // All link rows of this playlist are deleted before the new ones are added, so afterwards
        // the playlist links exactly the given tracks, in list order.
        methods.add( (short) 3 );
        objects.add( new MapPlaylistTrack.Delete( playlistId, MapPlaylistTrack.Delete.SelectionType.PLAYLIST_ID ) );

        methods.add( (short) 4 );
        // The playlist row is written with the track list as well, before the link rows that refer
        // to it.
        objects.add( new MetadataPlaylist.InsertOrUpdate( playlist, tracks ) );

        // Each track adds a link row and a download row; a track id that appears twice in the list
        // queues two link rows.
        for ( Track track : tracks ) {
            // MapPlaylistTrack
            methods.add( (short) 1 );
            objects.add( new MapPlaylistTrack( playlistId, track.id ) );

            methods.add( (short) 4 );
            objects.add( new Downloader.InsertOrSkip( track.id ) );
        }

        // Placed after the new links, so the playlist garbage and image statements come after the
        // playlist has its tracks again.
        appendPlaylistGarbageStatements( methods, objects );
        execute( methods, objects, finishListener, cancelListener );
    }

    public void updatePlaylistList( List<String> listOrderItemList, List<String> removeOrderItemList,
                                    OnMetadataDelete onMetadataDelete,
                                    OnResultListener<List<Object>> finishListener,
                                    OnCancelListener cancelListener ) {
        // Only fails when both lists are null or empty; either list alone is enough to run.
        if ( ( listOrderItemList == null || listOrderItemList.isEmpty() ) &&
            ( removeOrderItemList == null || removeOrderItemList.isEmpty() ) ) {
            notifyEmpty( finishListener );
            return;
        }

        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();

        // A null list counts as size 0, so the loop is skipped and only the removals run.
        int listSize = listOrderItemList != null ? listOrderItemList.size() : 0;
        for ( int index = 0; index < listSize; ++index ) {
            String trackId = listOrderItemList.get( index );

            methods.add( (short) 2 );
            // The order value is index minus size: for three ids the values are -3, -2 and -1, so
            // they rise in list order and are all negative.
            objects.add( new MetadataPlaylist.OrderUpdate( trackId, index - listSize ) );
        }

        if ( removeOrderItemList != null && !removeOrderItemList.isEmpty() ) {
            // The removal path deletes whole playlists by id and then runs both garbage steps,
            // only when there is something to remove.
            appendPlaylistDeletes( methods, objects, removeOrderItemList, onMetadataDelete );
            appendGarbageDeletes( methods, objects, onMetadataDelete );
            appendPlaylistGarbageStatements( methods, objects );
        }
        execute( methods, objects, finishListener, cancelListener );
    }

    public void updatePlaylistTrack( Playlist playlist,
                                     List<String> trackIdListOrderIdMap,
                                     List<String> removeOrderItemList,
                                     OnMetadataDelete onMetadataDelete,
                                     OnResultListener<List<Object>> finishListener,
                                     OnCancelListener cancelListener ) {
        // Because && binds tighter than ||, this fails when playlist is null or when both lists
        // are null or empty.
        if ( playlist == null ||
            ( trackIdListOrderIdMap == null || trackIdListOrderIdMap.isEmpty() ) &&
            ( removeOrderItemList == null || removeOrderItemList.isEmpty() ) ) {
            notifyEmpty( finishListener );
            return;
        }

        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();

        int updateTrackCount = trackIdListOrderIdMap != null ? trackIdListOrderIdMap.size() : 0;
        for ( int index = 0; index < updateTrackCount; ++index ) {
            // Entries are parsed as decimal integers; a non-numeric entry throws
            // NumberFormatException before any statement is executed.
            int orderId = Integer.parseInt( trackIdListOrderIdMap.get( index ) );
            methods.add( (short) 2 );
            // Same ordering rule as the other order updates: index minus count, so the first entry
            // gets the lowest, negative value.
            objects.add( new MapPlaylistTrack.OrderUpdate( orderId, index - updateTrackCount ) );
        }

        int deleteTrackCount = removeOrderItemList != null ? removeOrderItemList.size() : 0;
        if ( deleteTrackCount > 0 ) {
            // Removal statements are queued after all order updates, so the batch reorders first
            // and deletes afterwards.
            appendPlaylistTrackDeletes( methods, objects, removeOrderItemList, onMetadataDelete );
            appendGarbageDeletes( methods, objects, onMetadataDelete );
        }
        if ( updateTrackCount > 0 || deleteTrackCount > 0 ) {
            appendPlaylistGarbageStatements( methods, objects );
        }
        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * Four entries per removed item, all keyed by the item's value; three of them use selection
     * types on the link row id, and the link row itself is deleted last.
     */
    private void appendPlaylistTrackDeletes( List<Short> ret, List<DatabaseObject> innerObjects,
                                             List<String> removeOrderItemList,
                                             OnMetadataDelete onMetadataDelete ) {

        int removeTrackSize = removeOrderItemList.size();
        for ( int index = 0; index < removeTrackSize; ++index ) {
            String trackId = removeOrderItemList.get( index );

            // Downloader(View)
            ret.add( (short) 3 );
            // The download row is removed first, selecting by the link row id that is still in
            // place at this point.
            innerObjects.add( new Downloader.Delete( trackId,
                                                     Downloader.Delete.SelectionType.MAP_PLAYLIST_TRACK_ID ) );
            // MetadataTrack(Expression)
            ret.add( (short) 4 );
            // The track delete expression takes the listener and selects through the link id as
            // well, ahead of the link delete.
            innerObjects.add( new MetadataTrack.DeleteExpression( trackId,
                                                                  MetadataTrack.DeleteExpression.SelectionType.MAP_PLAYLIST_TRACK_ID,
                                                                  onMetadataDelete ) );
            // Delete MapTrackArtist
            ret.add( (short) 3 );
            innerObjects.add( new MapTrackArtist.Delete( trackId,
                                                         MapTrackArtist.Delete.SelectionType.MAP_PLAYLIST_TRACK_ID ) );
            ret.add( (short) 3 );
            // Deleting the link row last keeps it available to the three statements above that
            // select by it.
            innerObjects.add( new MapPlaylistTrack.Delete( trackId,
                                                           MapPlaylistTrack.Delete.SelectionType.TRACK_ID_FROM_ID ) );
        }
    }

    /**
     * Same flow as updatePlaylistList, applied to download order: order updates first, then
     * removals with garbage cleanup.
     */
    public void updateDownloader( List<String> listOrderItemList, List<String> removeOrderItemList,
                                  OnMetadataDelete onMetadataDelete,
                                  OnResultListener<List<Object>> finishListener,
                                  OnCancelListener cancelListener ) {
        if ( ( listOrderItemList == null || listOrderItemList.isEmpty() ) &&
            ( removeOrderItemList == null || removeOrderItemList.isEmpty() ) ) {
            notifyEmpty( finishListener );
            return;
        }

        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();

        int listSize = listOrderItemList != null ? listOrderItemList.size() : 0;
        for ( int index = 0; index < listSize; ++index ) {
            String trackId = listOrderItemList.get( index );

            methods.add( (short) 2 );
            // Order values follow the same index minus size rule; for two ids they are -2 and -1.
            objects.add( new Downloader.OrderUpdate( trackId, index - listSize ) );
        }

        if ( removeOrderItemList != null && !removeOrderItemList.isEmpty() ) {
            // Removed ids go through the not-downloaded variants, the same helper
            // completeTrackDownload uses for its clearing state.
            appendNotDownloadedDeletes( methods, objects, removeOrderItemList, onMetadataDelete );
            appendGarbageDeletes( methods, objects, onMetadataDelete );
            appendPlaylistGarbageStatements( methods, objects );
        }
        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * Four entries per id: the download row, then artist links and playlist links selected as
     * not-downloaded, and finally the track delete expression with the listener.
     */
    private void appendNotDownloadedDeletes( List<Short> ret, List<DatabaseObject> innerObjects,
                                             List<String> removeOrderItemList,
                                             OnMetadataDelete onMetadataDelete ) {

        int removeTrackSize = removeOrderItemList.size();
        for ( int index = 0; index < removeTrackSize; ++index ) {
            String trackId = removeOrderItemList.get( index );

            ret.add( (short) 3 );
            innerObjects.add( new Downloader.Delete( trackId,
                                                     Downloader.Delete.SelectionType.TRACK_ID ) );

            ret.add( (short) 3 );
            innerObjects.add( new MapTrackArtist.Delete( trackId,
                                                         MapTrackArtist.Delete.SelectionType.NOT_DOWNLOADED_TRACK_ID ) );
            ret.add( (short) 3 );
            innerObjects.add( new MapPlaylistTrack.Delete( trackId,
                                                           MapPlaylistTrack.Delete.SelectionType.NOT_DOWNLOADED_TRACK_ID ) );
            ret.add( (short) 4 );
            innerObjects.add( new MetadataTrack.DeleteExpression( trackId,
                                                                  MetadataTrack.DeleteExpression.SelectionType.NOT_DOWNLOADED_TRACK_ID,
                                                                  onMetadataDelete ) );
        }
    }

    /**
     * MetadataTrack(Expression)
     */
    public void deleteTrack( List<String> trackIdList,
                             OnMetadataDelete onMetadataDelete,
                             OnResultListener<List<Object>> finishListener,
                             OnCancelListener cancelListener ) {
        // An empty list fails fast; otherwise each id yields four entries followed by the shared
        // garbage steps.
        if ( trackIdList == null || trackIdList.isEmpty() ) {
            notifyEmpty( finishListener );
            return;
        }

        ArrayList<Short> methods = new ArrayList<>();
        ArrayList<DatabaseObject> objects = new ArrayList<>();
        appendTrackDeletes( methods, objects, trackIdList, onMetadataDelete );

        appendGarbageDeletes( methods, objects, onMetadataDelete );
        appendPlaylistGarbageStatements( methods, objects );
        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * Rows that refer to a track (download, artist links, playlist links) are queued before the
     * track delete expression for the same id.
     */
    private void appendTrackDeletes( List<Short> ret, List<DatabaseObject> innerObjects,
                                     List<String> trackIdList,
                                     OnMetadataDelete onMetadataDelete ) {
        int trackIdListSize = trackIdList.size();
        for ( int index = 0; index < trackIdListSize; ++index ) {
            String trackId = trackIdList.get( index );

            // Downloader(View)
            ret.add( (short) 3 );
            innerObjects.add( new Downloader.Delete( trackId, Downloader.Delete.SelectionType.TRACK_ID ) );

            // MapTrackArtist
            ret.add( (short) 3 );
            innerObjects.add( new MapTrackArtist.Delete( trackId, MapTrackArtist.Delete.SelectionType.TRACK_ID ) );

            // MapPlaylistTrack
            ret.add( (short) 3 );
            innerObjects.add( new MapPlaylistTrack.Delete( trackId, MapPlaylistTrack.Delete.SelectionType.TRACK_ID ) );

            // MetadataTrack(Expression)
            ret.add( (short) 4 );
            innerObjects.add( new MetadataTrack.DeleteExpression( trackId,
                                                                  MetadataTrack.DeleteExpression.SelectionType.TRACK_ID,
                                                                  onMetadataDelete ) );
        }
    }

    /**
     * MetadataAlbum(Expression)
     */
    public void deleteAlbum( List<String> albumIdList,
                             OnMetadataDelete onMetadataDelete,
                             OnResultListener<List<Object>> finishListener,
                             OnCancelListener cancelListener ) {
        if ( albumIdList == null || albumIdList.isEmpty() ) {
            notifyEmpty( finishListener );
            return;
        }

        ArrayList<Short> methods = new ArrayList<>();
        ArrayList<DatabaseObject> objects = new ArrayList<>();
        appendAlbumDeletes( methods, objects, albumIdList, onMetadataDelete );

        appendGarbageDeletes( methods, objects, onMetadataDelete );
        appendPlaylistGarbageStatements( methods, objects );
        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * Mirrors appendTrackDeletes with album ids and the ALBUM_ID selection types, so every table
     * is selected by album instead of by track.
     */
    private void appendAlbumDeletes( List<Short> ret, List<DatabaseObject> innerObjects,
                                     List<String> albumIdList,
                                     OnMetadataDelete onMetadataDelete ) {
        int albumIdListSize = albumIdList.size();
        for ( int index = 0; index < albumIdListSize; ++index ) {
            String albumId = albumIdList.get( index );

            // Downloader(View)
            ret.add( (short) 3 );
            innerObjects.add( new Downloader.Delete( albumId, Downloader.Delete.SelectionType.ALBUM_ID ) );

            // MapTrackArtist
            ret.add( (short) 3 );
            // Artist links and playlist links are removed through the album id before the track
            // delete expression for that album.
            innerObjects.add( new MapTrackArtist.Delete( albumId, MapTrackArtist.Delete.SelectionType.ALBUM_ID ) );

            // MapPlaylistTrack
            ret.add( (short) 3 );
            innerObjects.add( new MapPlaylistTrack.Delete( albumId, MapPlaylistTrack.Delete.SelectionType.ALBUM_ID ) );

            // MetadataTrack(Expression)
            ret.add( (short) 4 );
            innerObjects.add( new MetadataTrack.DeleteExpression( albumId,
                                                                  MetadataTrack.DeleteExpression.SelectionType.ALBUM_ID,
                                                                  onMetadataDelete ) );
        }
    }

    /**
     * MetadataArtist(Expression).
     */
    public void deleteArtist( List<String> artistIdList,
                              OnMetadataDelete onMetadataDelete,
                              OnResultListener<List<Object>> finishListener,
                              OnCancelListener cancelListener ) {
        if ( artistIdList == null || artistIdList.isEmpty() ) {
            notifyEmpty( finishListener );
            return;
        }

        ArrayList<Short> methods = new ArrayList<>();
        ArrayList<DatabaseObject> objects = new ArrayList<>();
        appendArtistDeletes( methods, objects, artistIdList, onMetadataDelete );

        appendGarbageDeletes( methods, objects, onMetadataDelete );
        appendPlaylistGarbageStatements( methods, objects );
        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * Order differs from the track and album helpers: the artist-link delete comes last, after the
     * track delete expression that selects by artist id.
     */
    private void appendArtistDeletes( List<Short> ret, List<DatabaseObject> innerObjects,
                                      List<String> artistIdList,
                                      OnMetadataDelete onMetadataDelete ) {
        int artistIdListSize = artistIdList.size();
        for ( int index = 0; index < artistIdListSize; ++index ) {
            String artistId = artistIdList.get( index );

            // Downloader(View)
            ret.add( (short) 3 );
            innerObjects.add( new Downloader.Delete( artistId, Downloader.Delete.SelectionType.ARTIST_ID ) );

            // MapPlaylistTrack
            ret.add( (short) 3 );
            innerObjects.add( new MapPlaylistTrack.Delete( artistId, MapPlaylistTrack.Delete.SelectionType.ARTIST_ID ) );

            // MetadataTrack(Expression)
            ret.add( (short) 4 );
            innerObjects.add( new MetadataTrack.DeleteExpression( artistId,
                                                                  MetadataTrack.DeleteExpression.SelectionType.ARTIST_ID,
                                                                  onMetadataDelete ) );

            // MapTrackArtist
            ret.add( (short) 3 );
            // ARTIST_TRACK_ID is the selection type used for this final link delete, keyed by the
            // artist id.
            innerObjects.add( new MapTrackArtist.Delete( artistId,
                                                         MapTrackArtist.Delete.SelectionType.ARTIST_TRACK_ID ) );
        }
    }

    /**
     * MetadataPlaylist, MapPlaylistTrack
     */
    public void deletePlaylist( List<String> playlistIdList,
                                OnMetadataDelete onMetadataDelete,
                                OnResultListener<List<Object>> finishListener,
                                OnCancelListener cancelListener ) {
        if ( playlistIdList == null || playlistIdList.isEmpty() ) {
            notifyEmpty( finishListener );
            return;
        }

        ArrayList<Short> methods = new ArrayList<>();
        ArrayList<DatabaseObject> objects = new ArrayList<>();
        appendPlaylistDeletes( methods, objects, playlistIdList, onMetadataDelete );

        appendGarbageDeletes( methods, objects, onMetadataDelete );
        appendPlaylistGarbageStatements( methods, objects );
        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * Five entries per playlist id: download rows, artist links, the track delete expression, the
     * playlist's link rows, and finally the playlist row.
     */
    private void appendPlaylistDeletes( List<Short> ret, List<DatabaseObject> innerObjects,
                                        List<String> playlistIdList,
                                        OnMetadataDelete onMetadataDelete ) {
        int playlistIdListSize = playlistIdList.size();
        for ( int index = 0; index < playlistIdListSize; ++index ) {
            String playlistId = playlistIdList.get( index );

            // Downloader(View)
            ret.add( (short) 3 );
            innerObjects.add( new Downloader.Delete( playlistId, Downloader.Delete.SelectionType.PLAYLIST_ID ) );

            // MapTrackArtist
            ret.add( (short) 3 );
            innerObjects.add( new MapTrackArtist.Delete( playlistId, MapTrackArtist.Delete.SelectionType.PLAYLIST_ID ) );

            // MetadataTrack(Expression)
            ret.add( (short) 4 );
            innerObjects.add( new MetadataTrack.DeleteExpression( playlistId,
                                                                  MetadataTrack.DeleteExpression.SelectionType.PLAYLIST_ID,
                                                                  onMetadataDelete ) );

            // MapPlaylistTrack
            ret.add( (short) 3 );
            // Link rows are deleted after the statements that select by playlist id, and the
            // playlist row itself after its links.
            innerObjects.add( new MapPlaylistTrack.Delete( playlistId, MapPlaylistTrack.Delete.SelectionType.TRACK_ID_FROM_PLAYLIST_ID ) );

            // MetadataPlaylist
            ret.add( (short) 3 );
            innerObjects.add( new MetadataPlaylist.Delete( playlistId ) );
        }
    }

    /**
     * MetadataTrack
     */
    public void updateTrackState( String trackId, @CacheState.State int state,
                                  OnResultListener<List<Object>> finishListener,
                                  OnCancelListener cancelListener ) {
        // Only a non-empty id reaches the update below.
        if ( TextUtils.isEmpty( trackId ) ) {
            notifyEmpty( finishListener );
            return;
        }

        MetadataTrack.StateUpdate.SelectionType selectionType = TextUtils.isEmpty( trackId ) ?
            MetadataTrack.StateUpdate.SelectionType.ALL : MetadataTrack.StateUpdate.SelectionType.ID;
        // Uses 0 as the third StateUpdate argument, where the download methods pass 1 and 4 with
        // their comparing selection types.
        execute( (short) 2,
                 new MetadataTrack.StateUpdate( trackId,
                                                selectionType,
                                                0, state ),
                 finishListener, cancelListener );
    }

    /**
     * MetadataTrack(TrackIdWithVersion)
     */
    public void selectTrackIdWithVersion( int version,
                                          OnResultListener<List<String>> finishListener,
                                          OnCancelListener cancelListener ) {
        // Only negative versions are rejected; zero is queried as a normal version.
        if ( version < 0 ) {
            notifyEmpty( finishListener );
            return;
        }

        execute( (short) 0, new MetadataTrack.TrackIdWithVersion( version ),
                 finishListener, cancelListener );
    }

    /**
     * MetadataTrack
     */
    public void updateTrack( List<Track> trackList, OnMetadataDelete onMetadataDelete,
                             OnResultListener<List<Object>> finishListener, OnCancelListener cancelListener ) {
        if ( trackList == null || trackList.isEmpty() ) {
            notifyEmpty( finishListener );
            return;
        }

        ArrayList<Short> methods = new ArrayList<>();
        ArrayList<DatabaseObject> objects = new ArrayList<>();
        // Same statements as the first insertOrUpdateTrack but without the Downloader InsertOrSkip
        // entries, so no download rows are added.
        appendTrackStatements( methods, objects, trackList );
        appendGarbageDeletes( methods, objects, onMetadataDelete );

        appendPlaylistGarbageStatements( methods, objects );
        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * MetadataTrack
     */
    public void updateTrackVersion( List<String> trackIdList, int newVersion,
                                    OnResultListener<List<Object>> finishListener,
                                    OnCancelListener cancelListener ) {
        if ( trackIdList == null || trackIdList.isEmpty() ) {
            notifyEmpty( finishListener );
            return;
        }

        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();
        int trackCount = trackIdList.size();
        // One VersionUpdate per id, all set to the same newVersion; a repeated id queues the same
        // update twice.
        for ( int index = 0; index < trackCount; ++index ) {
            String trackId = trackIdList.get( index );
            methods.add( (short) 2 );
            objects.add( new MetadataTrack.VersionUpdate( trackId, newVersion ) );
        }
        execute( methods, objects, finishListener, cancelListener );
    }

    public void updatePlaylistType( String playlistId, String type,
                                    OnResultListener<List<Object>> finishListener,
                                    OnCancelListener cancelListener ) {
        // Both the playlist id and the type string must be non-empty.
        if ( TextUtils.isEmpty( playlistId ) || TextUtils.isEmpty( type ) ) {
            notifyEmpty( finishListener );
            return;
        }
        execute( (short) 2,
                 new MetadataPlaylist.TypeUpdate( playlistId, type ),
                 finishListener, cancelListener );
    }

    public void updateAlbumNames( String albumId, String names,
                                  OnResultListener<List<Object>> finishListener,
                                  OnCancelListener cancelListener ) {
        // Only the album id is checked; names is passed on as given, including null or empty.
        if ( TextUtils.isEmpty( albumId ) ) {
            notifyEmpty( finishListener );
            return;
        }

        execute( (short) 2,
                 new MetadataAlbum.NamesUpdate( albumId, names ),
                 finishListener, cancelListener );
    }

    public void updateImages( String albumId, Image albumImage, List<Artist> artistList,
                              OnResultListener<List<Object>> finishListener, OnCancelListener cancelListener ) {
        // Runs if either an album id or at least one artist is given. Example: empty albumId with
        // two artists queues two artist image updates and no album update.
        if ( TextUtils.isEmpty( albumId ) && ( artistList == null || artistList.isEmpty() ) ) {
            notifyEmpty( finishListener );
            return;
        }

        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();
        if ( !TextUtils.isEmpty( albumId ) ) {
            methods.add( (short) 2 );
            objects.add( new MetadataAlbum.ImageUpdate( albumId, albumImage ) );
        }

        // Each artist's id and image are passed on as they are; artist ids are not checked for
        // null or empty here.
        int artistCount = artistList != null ? artistList.size() : 0;
        for ( int index = 0; index < artistCount; ++index ) {
            Artist artist = artistList.get( index );
            methods.add( (short) 2 );
            objects.add( new MetadataArtist.ImageUpdate( artist.id, artist.image ) );
        }
        execute( methods, objects, finishListener, cancelListener );
    }

    public void updateDownloadType( List<String> trackIdList, List<String> downloadTypeList,
                                    OnResultListener<List<Object>> finishListener, OnCancelListener cancelListener ) {
        // Both lists must be non-null, and sizes must match unless trackIdList is empty. An empty
        // trackIdList with any downloadTypeList passes and executes an empty batch.
        if ( trackIdList == null || downloadTypeList == null ||
            ( trackIdList.size() != 0 && trackIdList.size() != downloadTypeList.size() ) ) {
            notifyEmpty( finishListener );
            return;
        }

        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();
        int inputSize = trackIdList.size();
        for ( int index = 0; index < inputSize; ++index ) {
            methods.add( (short) 2 );
            String trackId = trackIdList.get( index );
            // The two lists are paired by index, so downloadTypeList entry i sets the type of
            // trackIdList entry i.
            String downloadType = downloadTypeList.get( index );
            objects.add( new MetadataTrack.TypeUpdate( trackId, downloadType ) );
        }
        execute( methods, objects, finishListener, cancelListener );
    }

    /**
     * Appends two fixed entries to any batch: the artist garbage expression, then the album
     * garbage expression, each carrying the caller's delete listener.
     */
    private void appendGarbageDeletes( List<Short> methods, List<DatabaseObject> objects,
                                       OnMetadataDelete onMetadataDelete ) {
        // MetadataArtist(Expression)
        methods.add( (short) 4 );
        objects.add( new MetadataArtist.GarbageDeleteExpression( onMetadataDelete ) );

        // MetadataAlbum(Expression)
        methods.add( (short) 4 );
        objects.add( new MetadataAlbum.GarbageDeleteExpression( onMetadataDelete ) );
    }

    /**
     * Appends the playlist garbage delete before the playlist image update, so the image statement
     * comes after removed playlists are gone.
     */
    private void appendPlaylistGarbageStatements( List<Short> methods, List<DatabaseObject> objects ) {
        // MetadataPlaylist(Delete)
        methods.add( (short) 4 );
        objects.add( new MetadataPlaylist.GarbageDeleteExpression() );

        // MetadataPlaylist(Expression)
        methods.add( (short) 4 );
        objects.add( new MetadataPlaylist.UpdateAllPlaylistImagesExpression() );
    }

    /**
     * NormalizedUserCache(Count).
     */
    public void selectNormalizedTrack(
        OnResultListener<List<NormalizedUserCache.Count>> finishListener ) {
        // No cancel listener is taken or passed for this count.
        execute( (short) 0, new NormalizedUserCache.Count(), finishListener, null );
    }

    public void migrationDenormalized( OnResultListener<List<Object>> finishListener ) {
        // A single code-4 migration expression with no arguments; the listener's List<Object>
        // carries its result.
        execute( (short) 4, new NormalizedUserCache.MigrationExpression(),
                 finishListener, null );
    }

    public void selectGenerateSearchKeyword(
        OnResultListener<List<List<GenerateSearchKeyword.NormalizedSearchKeyword>>> finishListener ) {
        // Four code-5 entries in the order Track, Album, Artist, Playlist; the listener gets a
        // list of four keyword lists in that same order.
        List<Short> methods = new ArrayList<>( 4 );
        List<DatabaseObject> objects = new ArrayList<>( 4 );

        methods.add( (short) 5 );
        objects.add( new GenerateSearchKeyword.Track() );

        methods.add( (short) 5 );
        objects.add( new GenerateSearchKeyword.Album() );

        methods.add( (short) 5 );
        objects.add( new GenerateSearchKeyword.Artist() );

        methods.add( (short) 5 );
        objects.add( new GenerateSearchKeyword.Playlist() );
        execute( methods, objects, finishListener, null );
    }

    public void migrationSearchKeyword( List<GenerateSearchKeyword.NormalizedSearchKeyword> searchKeywordList, OnResultListener<List<Long>> finishListener ) {
        // size() is called directly, so a null list throws NullPointerException; an empty list
        // executes an empty batch.
        int size = searchKeywordList.size();
        List<Short> methods = new ArrayList<>( size );
        // A raw List holds the keyword entries, which are queued directly as the batch objects,
        // each with code 2.
        List objects = new ArrayList<>( size );
        for ( int index = 0; index < size; ++index ) {
            methods.add( (short) 2 );
            objects.add( searchKeywordList.get( index ) );
        }
        execute( methods, objects, finishListener, null );
    }

    public void migrationSecretPlaylistToNormal( List<String> playlistIdList,
                                                 OnResultListener<List<Object>> finishListener ) {
        if ( playlistIdList == null || playlistIdList.isEmpty() ) {
            notifyEmpty( finishListener );
            return;
        }

        List<Short> methods = new ArrayList<>();
        List<DatabaseObject> objects = new ArrayList<>();
        int playlistIdListSize = playlistIdList.size();
        for ( int index = 0; index < playlistIdListSize; ++index ) {
            methods.add( (short) 2 );
            String playlistId = playlistIdList.get( index );
            // Every listed playlist gets the NORMAL type code, one TypeUpdate per id.
            objects.add( new MetadataPlaylist.TypeUpdate( playlistId, Playlist.Type.NORMAL.code ) );
        }
        execute( methods, objects, finishListener, null );
    }

    /**
     * Stands in for a database result when input is null or empty; without a listener nothing
     * happens.
     */
    private void notifyEmpty( OnResultListener finishListener ) {
        if ( finishListener == null ) {
            return;
        }
        // The callback goes through MainThreadExecutor's dispatch helper rather than being run
        // directly by the caller.
        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded( new Runnable() {
            @Override
            public void run() {
                // Empty input is reported as a failure with null data and a new
                // NullPointerException, always followed by onFinally, so callers cannot tell it
                // apart from a query error by the call path alone.
                finishListener.onFail( null, new NullPointerException() );
                finishListener.onFinally( null );
            }
        }, null );
    }

    /**
     * Wraps one code and one object in singleton lists so that single queries go through the same
     * batch path as multi-statement writes.
     */
    private void execute( short method, DatabaseObject object, OnResultListener finishListener,
                          OnCancelListener cancelListener ) {
        execute( Collections.singletonList( method ), Collections.singletonList( object ),
                 finishListener, cancelListener );
    }

    private void execute( List<Short> methods, List<DatabaseObject> objects, OnResultListener finishListener,
                          OnCancelListener cancelListener ) {
        // The parameter set is built fresh per call from DB_FILE, the constant 9 and the shared
        // schema, with the two lists attached as one object list.
        DatabaseParam databaseParam = new DatabaseParam.Builder( DB_FILE, 9, schema )
            .addDatabaseObjectList( methods, objects )
            .create();
        // Each request creates its own DatabaseAccess; nothing is kept between calls.
        DatabaseAccess databaseAccess = new DatabaseAccess();
        // Passes null in the slot between the result and cancel listeners; the result and cancel
        // listeners reach DataProvider unchanged.
        DataProvider.query( databaseAccess,
                            databaseParam, finishListener, null, cancelListener );
    }
}
