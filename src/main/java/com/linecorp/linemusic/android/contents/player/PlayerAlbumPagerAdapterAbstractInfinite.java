/*
 * Supplies the album-art pages of the player as an endless pager whose real page count is a
 * snapshot of the current play-index list from TrackContainerManager. Each notifyDataSetChanged
 * reloads that snapshot and re-arms a one-shot flag that the owning layout reads to decide whether
 * to re-centre the pager. Every page fragment is built with its play index, the side margin and a
 * list-version string in its arguments. getItemPosition keeps a fragment only while its version
 * matches the adapter's current one, so changing the version forces pages to be rebuilt on the
 * next data-set change.
 */
package com.linecorp.linemusic.android.contents.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.adapter.AbstractInfiniteFragmentStatePagerAdapter;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerAlbumPagerAdapterAbstractInfinite extends AbstractInfiniteFragmentStatePagerAdapter {

    public static final String PARAM_PLAYING_LIST_VERSION = "paramPlayingListVersion";

    /**
     * Copy of the play-index list, refilled in place by reloadPlayIndexes; its size is the real
     * page count.
     */
    private final ArrayList<String> playIndexes = new ArrayList<String>();

    /**
     * Starts true so the first layout pass positions the pager; set again on every data-set change
     * and cleared by isNeedToInitPositionOnce.
     */
    private boolean needToInitPosition = true;

    private int albumSideMargin = 0;

    /**
     * Token stamped into every page's arguments; pages carrying any other value are discarded by
     * getItemPosition.
     */
    private String playingListVersion;

    public PlayerAlbumPagerAdapterAbstractInfinite(Context context, FragmentManager fm) {
        super(context, fm);
    }

    @Override
    public int getRealCount() {
        return (playIndexes != null) ? playIndexes.size() : 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // The snapshot is refreshed before the superclass notifies, so the pager sees the new
        // count when it asks for it.
        reloadPlayIndexes();

        needToInitPosition = true;

        super.notifyDataSetChanged();
    }

    /**
     * Returns true at most once per data-set change: the first caller gets the flag and it is
     * cleared. A second call before the next notifyDataSetChanged returns false.
     */
    public boolean isNeedToInitPositionOnce() {
        boolean bFirst = needToInitPosition;

        needToInitPosition = false;

        return bFirst;
    }

    private void reloadPlayIndexes() {
        final List<String> playIndexes = this.playIndexes;

        playIndexes.clear();

        // A null list leaves the snapshot empty, giving a real count of zero.
        final List<String> copyPlayIndexes = TrackContainerManager.getInstance().getPlayIndexList(0);
        if (copyPlayIndexes != null) {
            playIndexes.addAll(copyPlayIndexes);
        }
    }

    @Override
    public Fragment getItem(int position) {
        JavaUtils.log("AbstractInfiniteFragmentStatePagerAdapter", "getItem({0}) - position: {1,number}",
                IDENTITY_HASHCODE, position);

        // Maps the endless pager position back to an index in the play list.
        final int playIndex = convertToRealPosition(position);

        // Created lazily so that pages built before any version was set still share one value and
        // are not thrown away on the next notify.
        if (playingListVersion == null) {
            playingListVersion = UUID.randomUUID().toString();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("simpletrackposition", playIndex);
        bundle.putInt("paramSideMargin", albumSideMargin);
        bundle.putString(PARAM_PLAYING_LIST_VERSION, playingListVersion);

        return Fragment.instantiate(mContext, PlayerAlbumFragment.class.getName(), bundle);
    }

    public void setPlayingListVersion(String version) {
        playingListVersion =version;
    }

    public void setAlbumSideMargin(int t) {
        albumSideMargin = t;

        // A fresh version makes every existing page stale, so the notify that follows rebuilds
        // them with the new margin.
        setPlayingListVersion(UUID.randomUUID().toString());

        notifyDataSetChanged();
    }

    /**
     * A fragment whose arguments carry the current non-empty version stays in place; one with
     * arguments but any other or missing version returns POSITION_NONE and is recreated. Objects
     * without arguments fall back to the superclass.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment)object;
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                String version = bundle.getString(PARAM_PLAYING_LIST_VERSION);
                if ((! TextUtils.isEmpty(version)) && (version.equals(playingListVersion))) {
                    return POSITION_UNCHANGED;
                }

                return POSITION_NONE;
            }
        }

        return super.getItemPosition(object);
    }
}
