/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPPlayer;

/**
 * A failed chunk download, as an event's payload.
 */
public class VOOSMPChunkInfo {
    private final int errorCode;
    private final String url;

    public VOOSMPChunkInfo(int errorCode, String url) {
        this.errorCode = errorCode;
        this.url = url;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getURL() {
        return url;
    }
}
