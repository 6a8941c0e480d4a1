/*
 * Immutable list item carrying one RFT flag, set in the constructor and read back through
 * getRFTState.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.model.BaseModel;

public class LineShareTabRftItem extends BaseModel {
	private static final long serialVersionUID = 4475018545255931211L;
	private boolean mIsRFT;
	public boolean getRFTState() { return mIsRFT; }
	public LineShareTabRftItem(boolean isRFT) { mIsRFT = isRFT; }
}
