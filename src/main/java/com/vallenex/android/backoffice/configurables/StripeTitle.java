/*
 * Holds a stripe's per-language titles and its shown flag. getTitle resolves the locale on every
 * call, so titles replaced through setTitles apply from the next call.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

/**
 * A stripe's title per language, and whether it is shown.
 */
public class StripeTitle {
    final boolean isShown;
    private ArrayMap<String, String> titles;

    StripeTitle(boolean showTitle, ArrayMap<String, String> titles) {
        this.isShown = showTitle;
        this.titles = titles;
    }

    void setTitles(ArrayMap<String, String> titles) {
        this.titles = titles;
    }

    String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }
}
