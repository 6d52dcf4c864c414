package com.vallenex.android.playback;

/**
 * The seekable length of a stream and the interval of its trick-play thumbnails.
 */
public class SeekData {
    public final long durationMillis;
    public final long thumbnailIntervalMillis;

    public SeekData(long durationMillis, long thumbnailIntervalMillis) {
        this.durationMillis = durationMillis;
        this.thumbnailIntervalMillis = thumbnailIntervalMillis;
    }

    public int getThumbnailCount() {
        return (int) ((durationMillis + thumbnailIntervalMillis - 1) / thumbnailIntervalMillis);
    }

    /**
     * The thumbnail shown at a position, within the stream.
     */
    public int getThumbnailIndex(long positionMillis) {
        return (int) Math.max(0, Math.min(getThumbnailCount() - 1, positionMillis / thumbnailIntervalMillis));
    }
}
