/*
 * Holds an id, an id URI and an initially empty, mutable string list named tsList.
 */
package com.linecorp.linemusic.android.model;

import java.util.ArrayList;

public class M3u8 extends BaseModel {
    private static final long serialVersionUID = -6695204300287179255L;

    public String id;
    public String idUri;
    public ArrayList<String> tsList = new ArrayList<>();
}
