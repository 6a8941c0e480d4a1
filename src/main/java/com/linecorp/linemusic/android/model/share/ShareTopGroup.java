/*
 * Group entry for share-top lists: an id plus a ShareUnit, both parsed through Key annotations. It
 * serves as BaseShareTop's item type.
 */
package com.linecorp.linemusic.android.model.share;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class ShareTopGroup extends BaseModel implements Serializable {

    private static final long serialVersionUID = 3550365556308367055L;

    @Key
    public String id;

    @Key
    public ShareUnit myGroup;
}
