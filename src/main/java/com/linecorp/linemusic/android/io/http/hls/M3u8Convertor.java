/*
 * Reads an HLS playlist line by line as UTF-8 and fills an M3u8 with two things: the key URI from
 * the first #EXT-X-KEY line that has one, and every non-comment line ending in "ts". convert also
 * writes each line to outputPath, putting newKeyUri into that first key line when it is given.
 * convertOnly writes nothing, but also captures the IV value. Both return null when StoreUtils
 * yields no stream, and close their streams in finally.
 */
package com.linecorp.linemusic.android.io.http.hls;

import android.text.TextUtils;

import com.linecorp.linemusic.android.model.M3u8;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3u8Convertor {

    public static final String TAG = "M3U8Convertor";

    /**
     * Output lines are the input lines, each ending in "\n", with at most one line changed: the
     * first key line carrying a URI, where URI="..." is replaced when newKeyUri is non-empty.
     * idUri always keeps the original value, so a caller can learn the old key location while the
     * written file points at the new one.
     */
    public static M3u8 convert(InputStream inputStream, String outputPath, String newKeyUri) throws Exception {
        final boolean useNewKeyUri = !TextUtils.isEmpty(newKeyUri);
        DataInputStream dis = null;
        DataOutputStream outputStream = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        M3u8 m3U8 = null;
        try {
            dis = StoreUtils.inputStream(inputStream);
            if (dis != null) {
                isr = new InputStreamReader(dis, "UTF-8");
                br = new BufferedReader(isr);
                outputStream = StoreUtils.outputStream(new File(outputPath));
            }

            // A null DataInputStream leaves outputStream null too, so this single check covers
            // both a missing input and an output file that could not be opened.
            if (outputStream == null) {
                return null;
            }

            m3U8 = new M3u8();
            String line;
            while ((line = br.readLine()) != null) {
                line.trim();

                // The idUri null check limits the rewrite to the first key line with a URI; later
                // key lines are copied unchanged even when newKeyUri is set.
                if (m3U8.idUri == null && line.matches("^#EXT-X-KEY.*")) {
                    Matcher m = Pattern.compile("URI=\".*\"").matcher(line);
                    if (m.find()) {
                        m3U8.idUri = MessageUtils.extract(m.group(),"\".*\"");
                        m3U8.idUri = m3U8.idUri.replaceAll("\"", "");
                        if (useNewKeyUri) {
                            // Matcher.replaceAll treats "$" and "\" in the replacement as group
                            // references and escapes, so these characters in newKeyUri are not
                            // copied literally.
                            line = m.replaceAll(MessageUtils.format("URI=\"{0}\"", newKeyUri));
                        }
                    }
                }

                // The negative lookahead excludes tag lines, so "seg001.ts" is recorded and
                // "#EXTINF:10," is not; any line ending in the letters "ts" qualifies, even
                // without a dot.
                if (line.matches("^(?!#).*ts$")) {
                    m3U8.tsList.add(line);
                }

                // DataOutputStream.writeBytes writes only the low byte of each char, so only ASCII
                // text comes out exactly as it was read.
                outputStream.writeBytes(line);
                outputStream.writeBytes("\n");
            }

            // Flushing before returning makes the whole playlist reach the file before the streams
            // are closed.
            outputStream.flush();

            return m3U8;

        } finally {
            StoreUtils.close(br);
            StoreUtils.close(isr);
            StoreUtils.close(dis);
            StoreUtils.close(outputStream);
        }
    }
    
    /**
     * Parse-only variant of convert: it gives the same idUri and tsList, adds the IV into id, and
     * needs no output path.
     */
    public static M3u8 convertOnly(InputStream inputStream) throws Exception {
        DataInputStream dis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        M3u8 m3U8 = null;
        try {
            dis = StoreUtils.inputStream(inputStream);
            if (dis != null) {
                isr = new InputStreamReader(dis, "UTF-8");
                br = new BufferedReader(isr);
            }

            if (br == null) {
                return null;
            }

            m3U8 = new M3u8();
            String line;
            while ((line = br.readLine()) != null) {
                line.trim();

                if (m3U8.idUri == null && line.matches("^#EXT-X-KEY.*")) {
                    Matcher m = Pattern.compile("URI=\".*\"").matcher(line);
                    if (m.find()) {
                        m3U8.idUri = MessageUtils.extract(m.group(),"\".*\"");
                        m3U8.idUri = m3U8.idUri.replaceAll("\"", "");
                    }
                }
                
                // "IV=.*" runs to the end of the line, so for "...,IV=0x1A,FOO=1" id becomes
                // "0x1A,FOO=1"; replaceAll then strips every "IV=" in that text.
                if (m3U8.id == null && line.matches("^#EXT-X-KEY.*")) {
                    Matcher m = Pattern.compile("IV=.*").matcher(line);
                    if (m.find()) {
                        m3U8.id = m.group();
                        m3U8.id = m3U8.id.replaceAll("IV=", "");
                    }
                }

                if (line.matches("^(?!#).*ts$")) {
                    m3U8.tsList.add(line);
                }
            }
            return m3U8;

        } finally {
            StoreUtils.close(br);
            StoreUtils.close(isr);
            StoreUtils.close(dis);
        }
    }
}
