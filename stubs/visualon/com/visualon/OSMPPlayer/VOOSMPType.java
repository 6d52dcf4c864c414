/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPType {

    public enum VO_OSMP_ZOOM_MODE {
        VO_OSMP_ZOOM_LETTERBOX, VO_OSMP_ZOOM_PANSCAN, VO_OSMP_ZOOM_FITWINDOW
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER
    }

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0), VO_OSMP_ERR_STATUS(0x80000008), VO_OSMP_ERR_LICENSE(0x80000030), VO_OSMP_ERR_POINTER(0x80000009);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_AUTO, VO_OSMP_RATIO_11, VO_OSMP_RATIO_43, VO_OSMP_RATIO_169, VO_OSMP_RATIO_21, VO_OSMP_RATIO_2331
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_ASYNC
    }

    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x1), VO_OSMP_DEC_AUDIO_SW(0x10), VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x4), VO_OSMP_DEC_AUDIO_MEDIACODEC(0x20);

        private final int value;

        VO_OSMP_DECODER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_MODULE_TYPE {
        VO_OSMP_MODULE_TYPE_SDK, VO_OSMP_MODULE_TYPE_DRM_VENDOR_A
    }

    public enum VO_OSMP_STATE {
        VO_OSMP_STATE_STOPPED, VO_OSMP_STATE_OPENED, VO_OSMP_STATE_PLAYING, VO_OSMP_STATE_PAUSED, VO_OSMP_STATE_SUSPENDED
    }
}
