/*
 * Lists the playlist sort orders, each with a numeric id, a title string, a one-letter code and
 * three analytics event names. fromValue turns a stored id back into an order through a
 * SparseArray filled once during class initialization. Unknown ids fall back to CUSTOM, e.g.
 * fromValue(7) returns CUSTOM.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.linecorp.linemusic.android.R;

public enum PlaylistOrder {

    CUSTOM              (0, R.string.ordering_custom,         "c", "v3_My_Favorite_Playlists_SortByCustom",         "v3_My_Favorite_Playlists_SortByCustom_Edit",         "v3_SelectCustom"),
    NAME                (1, R.string.ordering_playlist_name,  "n", "v3_My_Favorite_Playlists_SortByPlaylistName",  "v3_My_Favorite_Playlists_SortByPlaylistName_Edit",   "v3_SelectPlaylistName"),
    TYPE                (2, R.string.ordering_playlist_type,  "t", "v3_My_Favorite_Playlists_SortByPlaylistName",  "v3_My_Favorite_Playlists_SortByPlaylistName_Edit",   "v3_SelectPlaylistName");

    public final int value;
    public final int titleRes;
    public final String code;
    public final String sortEvent;
    public final String editEvent;
    public final String selectEvent;

    @NonNull
    public static PlaylistOrder fromValue(int value) {
        return valuesById.get(value, CUSTOM);
    }

    /**
     * Filled by the static block below rather than in the constructor, since enum constructors
     * cannot use non-constant static fields; ids 0, 1 and 2 ascend, which suits
     * SparseArray.append.
     */
    private static final SparseArray<PlaylistOrder> valuesById = new SparseArray<>();

    static {
        for (PlaylistOrder param : PlaylistOrder.values()) {
            valuesById.append(param.value, param);
        }
    }

    PlaylistOrder(int value, int titleRes, String code, String sortEvent, String editEvent, String selectEvent) {
        this.value = value;
        this.titleRes = titleRes;
        this.code = code;
        this.sortEvent = sortEvent;
        this.editEvent = editEvent;
        this.selectEvent = selectEvent;
    }
}
