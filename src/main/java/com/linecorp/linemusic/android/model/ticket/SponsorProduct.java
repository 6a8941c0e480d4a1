/*
 * Holds one sponsor ticket product in fields filled through google-api-client @Key mapping, and
 * turns its end date and ticket limit into display text built from string resources. Each text
 * getter builds its string on the first call and keeps it in a transient field. Later changes to
 * endDate or limitTicketCount therefore do not show up, while a deserialized copy builds the text
 * again.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;

/**
 * Represent Sponsor product
 *
 */
public class SponsorProduct extends BaseModel implements SelectableItem, Serializable {

	private static final long serialVersionUID = 3782396406389370542L;

	@Key
	public String id;
	@Key
	public String title;
	@Key
	public String description;
	@Key
	public long endDate;
	@Key
	public int limitTicketCount;

	@Key
	public boolean available;
	@Key
	public String errorMsg;
	
	private transient String mEndDateString = null;
	private transient String mLimitTicketString = null;

	public String getEndDate() {
		if (mEndDateString == null) {
			// An endDate of 0 gives an empty string instead of a formatted due date, and that
			// empty result is cached like any other.
			if (endDate == 0) {
				mEndDateString = "";
			} else {
				mEndDateString = MessageUtils.format(
						ResourceHelper.getString(R.string.shop_product_sponsor_ticket_due),
						LocalDateHelper.yyyymd(endDate));
			}
		}

		return mEndDateString;
	}
	
	public String getLimitTicketCount() {
		if (mLimitTicketString == null) {
			mLimitTicketString = MessageUtils.format(
					ResourceHelper.getString(R.string.shop_product_sponsor_ticket_max),
					limitTicketCount);
		}

		return mLimitTicketString;
	}

	/**
	 * Transient, so a deserialized copy starts unselected.
	 */
	private transient boolean mSelect;

	@Override
	public boolean isSelected() {
		return mSelect;
	}

	@Override
	public void setSelect(boolean select) {
		mSelect = select;
	}

	@Override
	public void setSelect(boolean select, int position) {
		mSelect = select;
	}

	@Override
	public int getEffectiveIndex() {
		// Returns the constant -2 for every instance, whatever the selection state.
		return -2;
	}
}
