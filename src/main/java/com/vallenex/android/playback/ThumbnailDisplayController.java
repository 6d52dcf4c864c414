/*
 * Shows a thumbnail over the seek bar while the user drags it. A touch start makes the image view
 * visible, and each position change maps the time to a slot of the thumbnails array through
 * seekData, showing that slot if it is filled. A result callback redraws when the slot being
 * waited for arrives. shownIndex is the slot last asked for, or -1 when none, and stopping the
 * touch hides the view and clears it.
 */
package com.vallenex.android.playback;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the thumbnail of the position the user seeks to while the seek bar is held.
 */
public class ThumbnailDisplayController implements ThumbnailRequestResultListener {
    private final SeekData seekData;
    private final byte[][] thumbnails;
    private ImageView view;
    private boolean tracking;
    private int shownIndex = -1;

    public ThumbnailDisplayController(Context context, SeekData seekData, byte[][] thumbnails, BatchRangedThumbnailRequester requester) {
        this.seekData = seekData;
        this.thumbnails = thumbnails;
    }

    public void setThumbnailView(ImageView view) {
        this.view = view;
    }

    public void onStartTrackingTouch() {
        tracking = true;
        view.setVisibility(View.VISIBLE);
    }

    public void onStopTrackingTouch() {
        resignActive();
    }

    public void resignActive() {
        tracking = false;
        shownIndex = -1;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * @return true when the thumbnail of the position is there and shows
     */
    public boolean onUserSeekPositionChanged(long positionMillis) {
        // The slot is kept even when it is empty, so a later result for the same index can still
        // show it.
        shownIndex = seekData.getThumbnailIndex(positionMillis);
        if (thumbnails[shownIndex] == null) {
            return false;
        }
        show(shownIndex);
        return true;
    }

    private void show(int index) {
        view.setImageBitmap(BitmapFactory.decodeByteArray(thumbnails[index], 0, thumbnails[index].length));
    }

    @Override
    public void onThumbnailRequestResultUpdated(int part, byte[] data) {
        // The image is decoded from the thumbnails array at that slot, not from data.
        if (tracking && part == shownIndex) {
            show(part);
        }
    }

    @Override
    public void onThumbnailRequestResultFinished(boolean success, long total) {
    }
}
