// Stand-in for the event listener of the OSMP player engine SDK (com.telvinex.OSMPPlayer), which
// is not served. Event ids carry the numeric values the app's wrapper maps onto its own ids.
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * Declares the event callbacks, with each event id holding an int code; valueOf(int) scans the
 * constants in declaration order and gives VO_OSMP_CB_EVENT_ID_UNDEFINED for any code that matches
 * none, rather than throwing. The sync-event enum holds only its undefined id.
 */
public interface VOCommonPlayerListener {

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_PLAY_COMPLETE(1),
        VO_OSMP_CB_VIDEO_START_BUFFER(3),
        VO_OSMP_CB_VIDEO_STOP_BUFFER(4),
        VO_OSMP_CB_AUDIO_START_BUFFER(5),
        VO_OSMP_CB_AUDIO_STOP_BUFFER(6),
        VO_OSMP_CB_VIDEO_ASPECT_RATIO(14),
        VO_OSMP_CB_VIDEO_SIZE_CHANGED(15),
        VO_OSMP_CB_VIDEO_RENDER_START(22),
        VO_OSMP_CB_AUDIO_RENDER_START(23),
        VO_OSMP_CB_CODEC_NOT_SUPPORT(24),
        VO_OSMP_CB_ERROR(0x8000000C),
        VO_OSMP_CB_LICENSE_FAIL(0x8000001D),
        VO_OSMP_SRC_CB_OPEN_FINISHED(0x02000010),
        VO_OSMP_SRC_CB_SEEK_COMPLETE(0x02000011),
        VO_OSMP_SRC_CB_PROGRAM_CHANGED(0x02000071),
        VO_OSMP_SRC_CB_PROGRAM_RESET(0x02000072),
        VO_OSMP_SRC_CB_PD_DOWNLOAD_POSITION(0x02000075),
        VO_OSMP_SRC_CB_PD_BUFFERING_PERCENT(0x02000076),
        VO_OSMP_SRC_CB_PREFERRED_AUDIO_LANGUAGE(0x02000077),
        VO_OSMP_SRC_CB_PREFERRED_SUBTITLE_LANGUAGE(0x02000078),
        VO_OSMP_SRC_CB_CONNECTION_FAIL(0x82000006),
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL(0x82000007),
        VO_OSMP_SRC_CB_DRM_FAIL(0x82000008),
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR(0x82000009),
        VO_OSMP_SRC_CB_CONNECTION_REJECTED(0x8200000A),
        VO_OSMP_SRC_CB_DRM_NOT_SECURE(0x0200000C),
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL(0x8200000D),
        VO_OSMP_AD_CB_AD_START(50331653),
        VO_OSMP_AD_CB_AD_END(50331654),
        VO_OSMP_AD_CB_VIDEO_PROGRESS(50331655),
        VO_OSMP_AD_CB_PLAYBACKINFO(50331658),
        VO_OSMP_AD_CB_SKIPPABLE(-2097151984),
        VO_OSMP_CB_EVENT_ID_UNDEFINED(-1);

        private final int value;

        VO_OSMP_CB_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_CB_EVENT_ID valueOf(int value) {
            for (VO_OSMP_CB_EVENT_ID id : values()) {
                if (id.value == value) {
                    return id;
                }
            }
            return VO_OSMP_CB_EVENT_ID_UNDEFINED;
        }
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
        VO_OSMP_CB_SYNC_EVENT_ID_UNDEFINED
    }

    VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object nParam3);

    VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object nParam3);
}
