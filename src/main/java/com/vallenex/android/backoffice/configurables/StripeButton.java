/*
 * Models a stripe's show-all button. It holds a visibility mode parsed from a configuration
 * string, a title chosen for the current locale, and a navigation target code from getTargetType,
 * with an optional page id. The constructor is package-private, so only this package builds
 * buttons.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

/**
 * The show-all button of a stripe and where it leads.
 */
public class StripeButton {
    public static final int TARGET_NONE = -1;
    public static final int TARGET_SHOW_ALL = 1;
    public static final int TARGET_PAGE = 2;

    public enum Visibility {
        HIDDEN, CONDITIONAL, SHOWN;

        /**
         * "On" always shows the button, "Conditional" only when the stripe has more items than
         * it shows; anything else hides it.
         */
        public static Visibility getVisibility(String showAll) {
            // The literal comes first, so a null showAll falls through both checks to HIDDEN
            // instead of throwing.
            if ("On".equals(showAll)) {
                return SHOWN;
            }
            return "Conditional".equals(showAll) ? CONDITIONAL : HIDDEN;
        }
    }

    public final Visibility visibility;
    public final int navigationTarget;
    public final String targetPageId;
    private final ArrayMap<String, String> titles;

    StripeButton(Visibility visibility, ArrayMap<String, String> titles, int navigationTarget, String targetPageId) {
        this.visibility = visibility;
        this.titles = titles;
        this.navigationTarget = navigationTarget;
        this.targetPageId = targetPageId;
    }

    public String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }

    /**
     * stripeTarget must not be null, since a switch on a null String throws NullPointerException.
     * Any unknown value, such as "home", maps to TARGET_NONE (-1).
     */
    static int getTargetType(String stripeTarget) {
        switch (stripeTarget) {
            case "show_all":
                return TARGET_SHOW_ALL;
            case "page":
                return TARGET_PAGE;
            default:
                return TARGET_NONE;
        }
    }
}
