/*
 * Turns timestamped lyric text into a map from millisecond offsets to lines, ordered by time, and
 * answers playback-position queries against it. One shared instance holds the state.
 * parseSyncLyricToLyricMap fills lyricMap and then rebuilds lyricKeys, so the list mirrors the
 * map's ascending keys; index lookups and the SyncLyric list are read from that list.
 */
package com.linecorp.linemusic.android.framework.lyric;

import android.text.TextUtils;

import com.linecorp.linemusic.android.model.synclyric.SyncLyric;

import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncLyricMapManager {
    public static final String TAG = "PlayerSyncLyricMapManager";
    public static final int INVALID_VALUE = -1;

    private NavigableMap<Integer, String> lyricMap = new TreeMap<Integer, String>();
    private ArrayList<Integer> lyricKeys = new ArrayList<Integer>();

    public static SyncLyricMapManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the start time of the line playing at currentPosition. A position before the first
     * line maps to the first key, and an empty map gives 0. With keys 0 and 5000, position 3000
     * gives 0 and 7000 gives 5000.
     */
    public int getCurrentKey(int currentPosition) {
        Map.Entry<Integer, String> entry = lyricMap.floorEntry(currentPosition);
        if(entry == null)
            entry = lyricMap.firstEntry();
        return entry != null && entry.getKey() != null ? entry.getKey() : 0;
    }

    public void parseSyncLyricToLyricMap(String lyrics) {
        // Empty or null input returns before clearing, so the previously parsed lyrics stay in
        // place.
        if (TextUtils.isEmpty(lyrics)) {
            return;
        }
        lyricMap.clear();
        String[] arr = lyrics.split("\n");
        // The unescaped dot matches any one character, so "[01:02:50]hello" yields 01, 02, 50 and
        // "hello". Lines that don't match are skipped, and a repeated timestamp overwrites the
        // earlier line.
        Pattern pattern = Pattern.compile("\\[(\\d\\d):(\\d\\d):(\\d\\d).(.*)");
        for (String str : arr) {
            Matcher matcher = pattern.matcher(str);
            if (matcher.matches()) {
                int time = parseTimestamp(matcher);
                String lyric = TextUtils.isEmpty(matcher.group(4)) ? "" : matcher.group(4);
                lyricMap.put(time, lyric);
            }
        }
        rebuildKeyArray();
    }

    public int getSyncLyricKeyArrayItem(final int index) {
        if(lyricKeys.size() > index && index >= 0)
            return lyricKeys.get(index);
        return INVALID_VALUE;
    }

    /**
     * indexOf gives -1 for an absent key, the same value as INVALID_VALUE.
     */
    public int getSyncLyricKeyArrayItemIndex(final int value) {
        return lyricKeys.indexOf(value);
    }

    public ArrayList<SyncLyric> buildSyncLyricArrayListWithMap() {
        if(lyricKeys == null)
            return null;

        ArrayList<SyncLyric> lyrics = new ArrayList<SyncLyric>();
        for (Object key : lyricKeys) {
            if (key instanceof Integer) {
                // floorEntry on an existing key returns that key's own entry, so each SyncLyric
                // carries its own line, in ascending time order.
                SyncLyric base = new SyncLyric(getLyricText((Integer) key), false);
                lyrics.add(base);
            }
        }
        return lyrics;
    }

    public void clearSyncLyrics() {
        if(lyricKeys != null)
            lyricKeys.clear();
        if(lyricMap != null)
            lyricMap.clear();
    }

    private int parseTimestamp(Matcher matcher) {
        int minutes = Integer.parseInt(matcher.group(1));
        int seconds = Integer.parseInt(matcher.group(2));
        double hundredths = Float.parseFloat(matcher.group(3));

        // For 01, 02 and 50 this is 60 + 2 + 0.5 = 62.5 seconds, returned as 62500 ms.
        float time = TimeUnit.MINUTES.toSeconds(minutes) + seconds + (float)(hundredths / 100);
        return (int)(time * 1000);
    }

    private String getLyricText(int position) {
        Map.Entry<Integer,String> entry = lyricMap.floorEntry(position);
        if (entry == null) {
            return "";
        }
        return entry.getValue();
    }

    private void rebuildKeyArray() {
        lyricKeys.clear();
        lyricKeys.addAll(lyricMap.keySet());
    }

    static class InstanceHolder {
        private static SyncLyricMapManager instance = new SyncLyricMapManager();
    }
}
