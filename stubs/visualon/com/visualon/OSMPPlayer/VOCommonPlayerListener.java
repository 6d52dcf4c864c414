/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerListener {

    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj);

    VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj);

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_ERROR(0x8000001), VO_OSMP_CB_PLAY_COMPLETE(0x1), VO_OSMP_CB_VIDEO_START_BUFFER(0x2),
        VO_OSMP_CB_VIDEO_STOP_BUFFER(0x3), VO_OSMP_CB_AUDIO_START_BUFFER(0x4), VO_OSMP_CB_AUDIO_STOP_BUFFER(0x5),
        VO_OSMP_CB_VIDEO_SIZE_CHANGED(0x6), VO_OSMP_CB_VIDEO_RENDER_START(0x7), VO_OSMP_CB_AUDIO_RENDER_START(0x8),
        VO_OSMP_CB_SEEK_COMPLETE(0x9), VO_OSMP_CB_PLAYSTATE_CHANGED(0xa), VO_OSMP_CB_CODEC_NOT_SUPPORT(0xb),
        VO_OSMP_CB_LICENSE_FAIL(0xc), VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE(0xd), VO_OSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE(0xe),
        VO_OSMP_CB_THUMBNAILS_REQUEST_FINISH(0xf), VO_OSMP_SRC_CB_CONNECTION_FAIL(0x2000001),
        VO_OSMP_SRC_CB_CONNECTION_REJECTED(0x2000002), VO_OSMP_SRC_CB_DRM_FAIL(0x2000003),
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR(0x2000004), VO_OSMP_SRC_CB_DRM_NOT_SECURE(0x2000005),
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL(0x2000006), VO_OSMP_SRC_CB_OPEN_FINISHED(0x2000007),
        VO_OSMP_SRC_CB_PROGRAM_CHANGED(0x2000008), VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO(0x2000009),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR(0x200000a), VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING(0x200000b),
        VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL(0x200000c);

        private final int value;

        VO_OSMP_CB_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
        VO_OSMP_SRC_CB_SYNC_AUTHENTICATION_DRM_SERVER_INFO
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL(1), VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL(3);

        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return null;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DOWNLOADERROR(1);

        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT(int value) {
            this.value = value;
        }

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return null;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE(1);

        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return null;
        }
    }

    enum VO_OSMP_THUMBNAILS_REQUEST_RESULT {
        VO_OSMP_THUMBNAILS_REQUEST_SUCCESS(0), VO_OSMP_THUMBNAILS_REQUEST_FAILED(1);

        private final int value;

        VO_OSMP_THUMBNAILS_REQUEST_RESULT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_THUMBNAILS_REQUEST_RESULT valueOf(int value) {
            for (VO_OSMP_THUMBNAILS_REQUEST_RESULT e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
