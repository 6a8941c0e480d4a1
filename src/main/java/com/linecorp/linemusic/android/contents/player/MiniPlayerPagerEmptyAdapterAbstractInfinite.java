/*
 * Backs the mini-player pager when there is nothing to play. A single fixed entry yields exactly
 * one MiniPlayerContentFragment whose track position argument is -2, whatever pager position is
 * requested.
 */
package com.linecorp.linemusic.android.contents.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.linecorp.linemusic.android.app.adapter.AbstractInfiniteFragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 *  미니플레이어 화면의 빈 플레이 어댑터
 **/
public class MiniPlayerPagerEmptyAdapterAbstractInfinite extends AbstractInfiniteFragmentStatePagerAdapter {

    public static final String TAG = "MiniPlayerPagerAdapterAbstractInfinite";

    private final ArrayList<String> positions = new ArrayList<>();

	/*
     * Initialization
	 */

    public MiniPlayerPagerEmptyAdapterAbstractInfinite(Context context, FragmentManager fm) {
        super(context, fm);

        // The single entry makes the real count 1.
        positions.add(String.valueOf(-2));
    }

    @Override
    public int getRealCount() {
        return positions != null ? positions.size() : 0;
    }

    @Override
    public int getCount() {
        // Returns the real count directly, 1 here, instead of the base class's count.
        int realCount = getRealCount();
        return realCount > 0 ? realCount : 0;
    }

    @Override
    public Fragment getItem(int position) {

        Bundle arguments = new Bundle();
        arguments.putInt("simpletrackposition", -2);

        return Fragment.instantiate(mContext, MiniPlayerContentFragment.class.getName(), arguments);
    }
}
