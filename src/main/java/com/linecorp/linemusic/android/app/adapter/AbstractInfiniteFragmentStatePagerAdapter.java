/*
 * Pads a FragmentStatePagerAdapter with one extra page at each end so a pager can wrap around:
 * padded position 0 stands for the last real page and the tail position for the first. Subclasses
 * give the real page count, and the two convert methods map between real and padded positions.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.linecorp.linemusic.android.util.JavaUtils;

public abstract class AbstractInfiniteFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{
	public static final String TAG = "AbstractInfiniteFragmentStatePagerAdapter";

	public static final int HEAD_ITEM_COUNT = 1;
	public static final int TAIL_ITEM_COUNT = HEAD_ITEM_COUNT;

	protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

	protected final Context mContext;

	public AbstractInfiniteFragmentStatePagerAdapter(Context context, FragmentManager fm)
	{
		super(fm);

		this.mContext = context;
	}

	@Override
	public int getCount()
	{
		int realCount = getRealCount();
		// With 3 real pages the pager has 5 positions; zero or fewer real pages gives 0.
		return realCount <= 0 ? 0 : realCount + HEAD_ITEM_COUNT + TAIL_ITEM_COUNT;
	}

	public abstract int getRealCount();

	public int convertToInfinitePosition(int realPosition)
	{
		int realCount = getRealCount();
		// Real 0 maps to padded 1; a position outside the real range gives -1.
		return (realPosition >= 0 && realPosition < realCount) ? realPosition + HEAD_ITEM_COUNT : -1;
	}

	public int convertToRealPosition(int infinitePosition)
	{
		int position;

		int realCount = getRealCount();

		int positionCount = getCount();
		// With 3 real pages (count 5): 0 gives 2, 1 to 3 give 0 to 2, and the tail position 4
		// gives (4-1)%3 = 0 through the modulo.
		if (infinitePosition < 0 || infinitePosition > positionCount)
		{
			position = -1;
		}
		else if (infinitePosition == 0)
		{
			// 첫번째 아이템
			position = realCount - 1;
		}
		else if (infinitePosition == positionCount)
		{
			// 마지막 아이템
			position = 0;
		}
		else
		{
			position = realCount >= 0 ? (infinitePosition - 1) % realCount : -1;
		}

		return position;
	}
}
