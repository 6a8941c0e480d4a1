/*
 * Feeds a view pager with mini-player pages: one MiniPlayerContentFragment for each entry in a
 * play index list copied from TrackContainerManager. The list is loaded on construction and
 * reloaded on every notifyDataSetChanged. Each reload also re-arms a one-shot flag, which callers
 * read through isNeedInitPositionOnce so they can move the pager themselves. Each page carries its
 * real track position and the adapter's list version string. getItemPosition keeps pages whose
 * version matches and drops the rest, so setting a new version before notifying rebuilds every
 * page.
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

public class MiniPlayerPagerAdapterAbstractInfinite extends AbstractInfiniteFragmentStatePagerAdapter {

    public static final String TAG = "MiniPlayerPagerAdapterAbstractInfinite";

    public static final String PARAM_PLAYING_LIST_VERSION = "paramPlayingListVersion";

    /**
     * Copy of the play index list. Its size is the real page count, and it is refilled in place so
     * the reference never changes.
     */
    private final ArrayList<String> playIndexList = new ArrayList<>();

    /**
     * True after construction and after each notifyDataSetChanged, until isNeedInitPositionOnce
     * consumes it.
     */
    private boolean needInitPosition = true;

    /**
     * 현재 플레이중인 리스트의 버전, 리스트가 갱신되었을 경우 바뀐다.
     */
    private String playingListVersion;

	/*
     * Initialization
	 */

    public MiniPlayerPagerAdapterAbstractInfinite(Context context, FragmentManager fm) {
        super(context, fm);

        reloadPlayIndexList();
    }

    @Override
    public int getRealCount() {
        return playIndexList != null ? playIndexList.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        JavaUtils.log(TAG, "getItem({0}) - position: {1,number}", IDENTITY_HASHCODE, position);

        // The base class maps the pager position to an index within the real count before it is
        // stored in the page arguments.
        final int realPosition = convertToRealPosition(position);

        // If no version has been set, a random one is created on first use, so pages still get a
        // non-empty tag that getItemPosition can match.
        if(playingListVersion == null){
            playingListVersion = UUID.randomUUID().toString();
        }

        Bundle arguments = new Bundle();
        arguments.putInt("simpletrackposition", realPosition);
        arguments.putString(PARAM_PLAYING_LIST_VERSION, playingListVersion);

        return Fragment.instantiate(mContext, MiniPlayerContentFragment.class.getName(), arguments);
    }

    @Override
    public void notifyDataSetChanged() {
        // Update play index list
        reloadPlayIndexList();

        // The list is reloaded and the flag set before super runs. The pager then sees the new
        // count, and a caller checking the flag after the change gets true.
        needInitPosition = true;

        super.notifyDataSetChanged();
    }

    /**
     * 뷰페이저를 최초의 위치로 이동시켜야 하는지 여부를 한 번만 리턴한다.
     * @return 뷰페이저를 최초의 위치로 이동시켜야 하는지?
     * @note 호출후에도 뷰페이지는 최초의 위치로 이동하지 않아서 호출자가 직접 이동시켜야한다.
     */
    public boolean isNeedInitPositionOnce(){
        boolean currentInitPosition = needInitPosition;

        // Clearing on read makes a second call return false until the next data change.
        needInitPosition = false;

        return currentInitPosition;
    }

    /**
     * Reload play index list
     */
    private void reloadPlayIndexList() {
        // Clear list
        {
            List<String> list = playIndexList;
            if (list != null && !list.isEmpty()) {
                list.clear();
            }
        }

        // Load list
        {
            // A null result leaves the list empty, giving a real count of zero.
            List<String> list = TrackContainerManager.getInstance().getPlayIndexList(0);
            if (list != null) {
                playIndexList.addAll(list);
            }
        }
    }

    /**
     * 플레이 리스트 버전을 입력한다.
     * @param listVersion 플레이 리스트 버전
     */
    public void setPlayingListVersion(String listVersion){
        this.playingListVersion = listVersion;
    }

    @Override
    public int getItemPosition(Object object) {
        if(object instanceof Fragment){
            Fragment fragment = (Fragment) object;

            Bundle arguments = fragment.getArguments();
            if(arguments != null) {
                String fragmentPlayingListVersion = arguments.getString(PARAM_PLAYING_LIST_VERSION);
                // Pages with a missing or stale version return POSITION_NONE and are recreated
                // through getItem. Fragments without arguments fall through to the base behaviour.
                if (!TextUtils.isEmpty(fragmentPlayingListVersion)
                        && fragmentPlayingListVersion.equals(this.playingListVersion)) {
                    return POSITION_UNCHANGED;
                } else {
                    return POSITION_NONE;
                }
            }
        }

        return super.getItemPosition(object);
    }
}
