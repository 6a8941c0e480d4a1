/*
 * Pairs one line of lyric text with a flag for whether it is highlighted, both set by the
 * constructor.
 */
package com.linecorp.linemusic.android.model.synclyric;

import com.linecorp.linemusic.android.model.BaseModel;

public class SyncLyric extends BaseModel {
    private static final long serialVersionUID = 9091107620434265993L;
    public String lyric;
    public boolean isHighlight;

    public SyncLyric(String lyric, boolean isHighlight) {
        this.lyric = lyric;
        this.isHighlight = isHighlight;
    }
}
