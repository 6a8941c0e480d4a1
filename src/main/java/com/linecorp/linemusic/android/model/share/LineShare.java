/*
 * Result model of a LINE share, holding two string lists parsed through Key annotations: entries
 * failed by channel and entries not found.
 */
package com.linecorp.linemusic.android.model.share;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class LineShare extends BaseModel implements Serializable {

    private static final long serialVersionUID = -8390833183285918573L;

    @Key
    public ArrayList<String> failedByChannelList;

    @Key
    public ArrayList<String> failedByNotFoundList;

}
