/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPPlayer;

/**
 * A playlist error, as an event's payload.
 */
public class VOOSMPPlaylistData {
    private final String errorType;
    private final int errorCode;
    private final String playlistType;
    private final String url;
    private final String newUrl;

    public VOOSMPPlaylistData(String errorType, int errorCode, String playlistType, String url, String newUrl) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.playlistType = playlistType;
        this.url = url;
        this.newUrl = newUrl;
    }

    public String getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlaylistType() {
        return playlistType;
    }

    public String getUrl() {
        return url;
    }

    public String getNewUrl() {
        return newUrl;
    }
}
