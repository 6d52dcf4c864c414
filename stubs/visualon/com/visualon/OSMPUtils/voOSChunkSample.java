/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPUtils;

public class voOSChunkSample {
    private final int periodSequenceNumber;
    private final long chunkStartTime;
    private final long sampleTime;

    public voOSChunkSample(int periodSequenceNumber, long chunkStartTime, long sampleTime) {
        this.periodSequenceNumber = periodSequenceNumber;
        this.chunkStartTime = chunkStartTime;
        this.sampleTime = sampleTime;
    }

    public int getPeriodSequenceNumber() {
        return periodSequenceNumber;
    }

    public long getChunkStartTime() {
        return chunkStartTime;
    }

    public long getSampleTime() {
        return sampleTime;
    }
}
