package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

/**
 * The header tile at the start of a regular stripe: its title and icon glyph ('\0' for none).
 */
public class StripeHeader {
    public final boolean isHeaderItemPresented;
    public final char svgId;
    private final ArrayMap<String, String> titles;

    StripeHeader(boolean showHeader, ArrayMap<String, String> titles, char svgId) {
        this.isHeaderItemPresented = showHeader;
        this.titles = titles;
        this.svgId = svgId;
    }

    public String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }
}
