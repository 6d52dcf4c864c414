/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPUtils;

public class voOSChunkInfo {
    private final int periodSequenceNumber;
    private final String url;
    private final long startTime;
    private final long duration;

    public voOSChunkInfo(int periodSequenceNumber, String url, long startTime, long duration) {
        this.periodSequenceNumber = periodSequenceNumber;
        this.url = url;
        this.startTime = startTime;
        this.duration = duration;
    }

    public int PeriodSequenceNumber() {
        return periodSequenceNumber;
    }

    public String Url() {
        return url;
    }

    public long StartTime() {
        return startTime;
    }

    public long Duration() {
        return duration;
    }
}
