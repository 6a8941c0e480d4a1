package com.linecorp.linemusic.android.model.mytaste;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * A genre of the user's taste: its share of the plays (ratio, 0 to 1) and the play count.
 */
public class MyTasteGenre extends BaseModel implements Serializable {

    private static final long serialVersionUID = -4637032016587011285L;

    @Key
    public String id;

    @Key
    public String name;

    @Key
    public float ratio;

    @Key
    public long playCount;

    /**
     * The play count with grouping separators, as shown under the genre's name.
     */
    public String getPlayCount() {
        // Grouping follows the default locale, e.g. 12345 shows as "12,345" in English, but
        // differs elsewhere.
        return NumberFormat.getIntegerInstance().format(playCount);
    }
}
