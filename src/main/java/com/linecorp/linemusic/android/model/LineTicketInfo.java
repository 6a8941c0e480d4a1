/*
 * Carries ticket details filled through @Key fields and formats their start and end timestamps as
 * a display date range.
 */
package com.linecorp.linemusic.android.model;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.helper.LocalDateHelper;

public class LineTicketInfo extends BaseModel {
    private static final long serialVersionUID = -8272696352411150781L;

    @Key
    public String ticketId;

    @Key
    public String title;

    @Key
    public String artistName;

    @Key
    public String venue;

    @Key
    public long startDate;

    @Key
    public long endDate;

    @Key
    public String landUrl;

    public String getDate() {
        // Both timestamps must be positive, otherwise the result is empty. If both format to the
        // same day, only one date is shown; otherwise the result is "start - end".
        if (startDate > 0 && endDate > 0) {
            String start = LocalDateHelper.yyyymd(startDate);
            String end = LocalDateHelper.yyyymd(endDate);
            return TextUtils.equals(start, end) ? start : start + " - " + end;
        }

        return "";
    }
}
