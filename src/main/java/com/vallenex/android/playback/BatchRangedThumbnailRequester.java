/*
 * Fetches trick-play thumbnails from the player in batches and records which slots have arrived.
 * Only one request runs at a time: request starts a batch at the next missing slot, updates mark
 * slots as received, and a finished result clears the running flag and, on success, starts the
 * next batch. A seek moves the starting slot to the thumbnail at the new position, and cancel
 * stops any further batches after the current one.
 */
package com.vallenex.android.playback;

import com.visualon.OSMPPlayer.VOCommonPlayer;

/**
 * Asks the player for the thumbnails a batch at a time, in order, jumping to where the user
 * seeks, until it has them all.
 */
public class BatchRangedThumbnailRequester implements ThumbnailRequestResultListener {
    private final VOCommonPlayer player;
    private final int batch;
    /**
     * One flag per thumbnail slot, sized from SeekData's count.
     */
    private final boolean[] received;
    private int next;
    private boolean running;
    private boolean cancelled;
    private final SeekData seekData;

    public BatchRangedThumbnailRequester(VOCommonPlayer player, MinervaPlayer owner, int batch, SeekData seekData) {
        this.player = player;
        this.batch = batch;
        this.seekData = seekData;
        this.received = new boolean[seekData.getThumbnailCount()];
    }

    public void request() {
        if (cancelled || running) {
            return;
        }
        // Searches forward from next and wraps around, so slots before the current position are
        // still found.
        int index = nextMissing(next);
        if (index >= 0) {
            running = true;
            next = index;
            player.requestThumbnails(index, batch);
        }
    }

    private int nextMissing(int from) {
        // For example, with 5 slots and from 3, slots are checked in the order 3, 4, 0, 1, 2; with
        // no slots the loop never runs, so the modulo by 0 is never reached and -1 is returned.
        for (int i = 0; i < received.length; i++) {
            int index = (from + i) % received.length;
            if (!received[index]) {
                return index;
            }
        }
        return -1;
    }

    public void onProgressChanged(long positionMillis) {
        // Repositions even while a batch is running; request then returns early, and the new start
        // is used when that batch finishes.
        next = seekData.getThumbnailIndex(positionMillis);
        request();
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onThumbnailRequestResultUpdated(int part, byte[] data) {
        received[part] = true;
    }

    @Override
    public void onThumbnailRequestResultFinished(boolean success, long total) {
        // After a failure nothing is requested again until a seek or another request call.
        running = false;
        if (success) {
            request();
        }
    }
}
