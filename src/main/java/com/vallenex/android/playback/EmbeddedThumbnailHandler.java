/*
 * Stores thumbnails the player delivers in an array with one slot per SeekData thumbnail, forwards
 * each to the listeners, and then passes on the player's end-of-request result. Updates that are
 * not VOOSMPThumbnail instances, or whose index is outside the array, are dropped.
 */
package com.vallenex.android.playback;

import android.content.Context;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOOSMPThumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the thumbnails that the stream carries as the player delivers them, and passes each
 * on to its listeners.
 */
public class EmbeddedThumbnailHandler {
    /**
     * Slots stay null until their thumbnail arrives; getThumbnailsData returns this same array, so
     * callers see later updates.
     */
    private final byte[][] thumbnails;
    private final List<ThumbnailRequestResultListener> listeners = new ArrayList<>();

    public EmbeddedThumbnailHandler(Context context, SeekData seekData, VOCommonPlayer player, MinervaPlayer owner) {
        thumbnails = new byte[seekData.getThumbnailCount()][];
    }

    public void addRequestFinishListener(ThumbnailRequestResultListener listener) {
        listeners.add(listener);
    }

    public byte[][] getThumbnailsData() {
        return thumbnails;
    }

    public void onUpdated(Object update) {
        if (update instanceof VOOSMPThumbnail) {
            VOOSMPThumbnail thumbnail = (VOOSMPThumbnail) update;
            if (thumbnail.index >= 0 && thumbnail.index < thumbnails.length) {
                thumbnails[thumbnail.index] = thumbnail.data;
                // Iterates over a copy, so a listener can add listeners during the callback
                // without a ConcurrentModificationException.
                for (ThumbnailRequestResultListener listener : new ArrayList<>(listeners)) {
                    listener.onThumbnailRequestResultUpdated(thumbnail.index, thumbnail.data);
                }
            }
        }
    }

    public void onThumbnailRequestFinished(boolean success, int count) {
        for (ThumbnailRequestResultListener listener : new ArrayList<>(listeners)) {
            // The int count is passed on as the long total.
            listener.onThumbnailRequestResultFinished(success, count);
        }
    }
}
