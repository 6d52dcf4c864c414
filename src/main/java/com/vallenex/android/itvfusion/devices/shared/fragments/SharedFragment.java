/*
 * Builds every screen's root as a vertical LinearLayout, with the title view on top at its own
 * height and the content view below it. Subclasses supply both views and their screen type. Either
 * view may be null and is then left out. refresh does nothing unless a subclass overrides it.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;

/**
 * A screen that SharedMain shows: its view is the title view above the content view.
 */
public abstract class SharedFragment<T> extends Fragment {

    public SharedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The title view is requested before the content view, and each gets the root as its
        // parent for layout params.
        View title = getTitleView(root);
        if (title != null) {
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View content = getContentView(root);
        if (content != null) {
            // Zero height with weight 1 makes the content take whatever height the title leaves.
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return root;
    }

    /**
     * Loads the screen's data again.
     */
    public void refresh() {
    }

    public abstract ItvFragmentType getType();

    protected abstract View getContentView(ViewGroup parent);

    protected abstract View getTitleView(ViewGroup parent);
}
