/*
 * Callbacks for thumbnail loading: one for each arrived part, then one at the end.
 */
package com.vallenex.android.playback;

public interface ThumbnailRequestResultListener {
    void onThumbnailRequestResultUpdated(int part, byte[] data);

    void onThumbnailRequestResultFinished(boolean success, long total);
}
