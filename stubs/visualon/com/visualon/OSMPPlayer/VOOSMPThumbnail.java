/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPPlayer;

/**
 * One trick-play thumbnail: its index in the stream and its image bytes (PNG).
 */
public class VOOSMPThumbnail {
    public final int index;
    public final byte[] data;

    public VOOSMPThumbnail(int index, byte[] data) {
        this.index = index;
        this.data = data;
    }
}
