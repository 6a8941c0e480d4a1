/*
 * Holds a parsed list of strings taken from the invalidTrackList key; the field stays null when
 * the data lacks that key.
 */
package com.linecorp.linemusic.android.model.track;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.util.ArrayList;

public class InvalidateTracks extends BaseModel {

    private static final long serialVersionUID = -1988686513567886555L;

    @Key
    public ArrayList<String> invalidTrackList;
}
