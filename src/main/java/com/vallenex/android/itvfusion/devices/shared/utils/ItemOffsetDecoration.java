/*
 * Gives every item in a RecyclerView the same gap on its right edge, sized once in pixels from a
 * dimension resource.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a list's items by the given dimension at their end.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public ItemOffsetDecoration(Context context, @DimenRes int offsetRes) {
        // Resolved to whole pixels here, so the gap does not follow later changes to the
        // resources.
        offset = context.getResources().getDimensionPixelSize(offsetRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the right edge is set, so the last item also gets the gap after it.
        outRect.set(0, 0, offset, 0);
    }
}
