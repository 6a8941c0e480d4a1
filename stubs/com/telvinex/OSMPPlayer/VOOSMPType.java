// Stand-in for the type constants of the OSMP player engine SDK (com.telvinex.OSMPPlayer), which
// is not served. Holds only the constants the app's wrapper uses.
package com.telvinex.OSMPPlayer;

/**
 * Groups the engine's constant enums; only the return-code and decoder-type enums carry int
 * values, which getValue() returns.
 */
public class VOOSMPType {

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0x00000000),
        VO_OSMP_ERR_IMPLEMENT(0x80000002);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x00000001),
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x00000008),
        VO_OSMP_DEC_AUDIO_SW(0x00010000);

        private final int value;

        VO_OSMP_DECODER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_MODULE_TYPE {
        VO_OSMP_MODULE_TYPE_SDK
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_ASYNC
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT,
        VO_OSMP_SRC_FFSTREAMING_HLS
    }

    public enum VO_OSMP_STATUS {
        VO_OSMP_STATUS_INITIALIZING,
        VO_OSMP_STATUS_PLAYING,
        VO_OSMP_STATUS_PAUSED,
        VO_OSMP_STATUS_STOPPED
    }
}
