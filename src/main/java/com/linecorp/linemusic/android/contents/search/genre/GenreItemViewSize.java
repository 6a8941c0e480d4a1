package com.linecorp.linemusic.android.contents.search.genre;

import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.DisplayUtils;

/**
 * Cover size for genre grid cells, computed once when the class loads from the screen width at
 * that moment.
 */
public class GenreItemViewSize {
	public static final int[] GENRE_ITEM_SIZE;

	static {
		// Width: half the screen minus the grid margins; height: two thirds of the width.
		final float width = DisplayUtils.getCurrentWidth() / 2.0f
				- ((float)ResourceHelper.getDimen(2131100000) + ResourceHelper.getDimen(2131099849));
		// Index 0 is the width, index 1 the height; casting to int truncates, e.g. 333.9 becomes
		// 333.
		GENRE_ITEM_SIZE = new int[] {
				(int)width,
				(int)(2.0f * width / 3.0f)
		};
	}
}
