/*
 * Turns back-office text settings for a content stripe into integer flags and holds them in an
 * immutable StripeStyle. The package-private static parsers map each setting string to a constant,
 * and the constructor stores the results. Every flag constant except SHOW_EXPANDED_METADATA_OFF is
 * a distinct single bit. That lets getStripeMask and getItemMask OR them into one int, which the
 * static isSuperhero and shouldShowExpandedMetadata later test with bitwise AND. Static helpers
 * also derive poster scale factors, column counts and horizontal spacing from the item style and
 * poster scaling values.
 */
package com.vallenex.android.backoffice.configurables;

import com.vallenex.android.ItvSession;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class StripeStyle {

    /**
     * Each visibility value is its own bit, so a style can OR it into the stripe mask beside its
     * type, orientation and progress bits without any collision.
     */
    public static final int METADATA_VISIBLE_ALWAYS = 0x00000400;
    public static final int METADATA_VISIBLE_ON_FOCUS = 0x00000800;
    public static final int METADATA_VISIBLE_NEVER = 0x00001000;

    public static final int PROGRESS_BAR_SHOWN = 0x00002000;
    public static final int PROGRESS_BAR_HIDDEN = 0x00004000;

    /**
     * Item orientation values share the low bits 1, 2 and 4 with no other flag, so an AND test for
     * HORIZONTAL on a mask is unambiguous.
     */
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int SQUARE = 4;

    /**
     * Poster scaling values are never ORed into getStripeMask, so two styles that differ only in
     * size produce the same mask.
     */
    public static final int SMALL = 8;
    public static final int MEDIUM = 16;
    public static final int LARGE = 32;

    /**
     * UNKNOWN is what getStripeType returns for an unrecognised type string, and
     * isStripeStyleSupported uses it to reject such styles.
     */
    public static final int UNKNOWN = 0x00000040;
    public static final int REGULAR = 0x00000080;
    static final int HERO = 0x00000100;
    public static final int SUPERHERO = 0x00000200;

    public static final int CONTENT_TITLE_VISIBLE_ALWAYS = 0x00008000;
    public static final int CONTENT_TITLE_VISIBLE_ON_FOCUS = 0x00010000;
    public static final int CONTENT_TITLE_VISIBLE_NEVER = 0x00020000;

    /**
     * OFF is zero, so ORing it into a mask adds nothing, and only the ON bit is visible to
     * shouldShowExpandedMetadata(int).
     */
    public static final int SHOW_EXPANDED_METADATA_OFF = 0;
    public static final int SHOW_EXPANDED_METADATA_ON = 0x00040000;

    /**
     * "On Selected" means the focus-only state for both metadata and content title, while "On" is
     * used for titles and the progress bar.
     */
    private static final String ITEM_ON_FOCUS = "On Selected";
    private static final String ITEM_ON = "On";

    /**
     * These annotations have source retention and perform no runtime checks. They only mark which
     * constant family an int parameter or return value belongs to.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemStyle {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface PosterScaling {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface StripeType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface MetadataVisibility {}

    @Retention(RetentionPolicy.SOURCE)
    @interface ContentTitleVisibility {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressBarVisibility {}

    @Retention(RetentionPolicy.SOURCE)
    @interface ShowExpandedMetadataFlag {}

    /**
     * The default is a regular, vertical, medium stripe with metadata on focus. Because it is
     * vertical, shouldShowExpandedMetadata is false for it.
     */
    public static final StripeStyle DEFAULT_STYLE = new StripeStyle(REGULAR, METADATA_VISIBLE_ON_FOCUS, PROGRESS_BAR_HIDDEN, VERTICAL, MEDIUM,
            CONTENT_TITLE_VISIBLE_ALWAYS, false, false, 0, Collections.<String>emptySet(), Collections.<String>emptySet(), 0);

    public final int metadataVisibility;
    public final int progressBarVisibility;
    public final int itemStyle;
    public final int posterScaling;
    public final int contentTitleVisibility;
    public final int rotationFrequency;
    public final int stripeType;
    public final int showExpandedMetadataFlag;

    public final boolean wrap;
    public final boolean autoAdvance;

    /**
     * The constructor assigns both tag sets without copying them.
     */
    public final Collection<String> imageTagsMandatory;
    public final Collection<String> imageTagsOptional;

    /**
     * These visibility checks compare the whole field for equality, so they match only the exact
     * constant the parsers produced.
     */
    public boolean isMetadataVisible() {
        return metadataVisibility == METADATA_VISIBLE_ALWAYS;
    }

    public boolean isMetadataVisibleOnFocus() {
        return metadataVisibility == METADATA_VISIBLE_ON_FOCUS;
    }

    public boolean isMetadataVisibleNever() {
        return metadataVisibility == METADATA_VISIBLE_NEVER;
    }

    public boolean isContentTitleVisible() {
        return contentTitleVisibility == CONTENT_TITLE_VISIBLE_ALWAYS;
    }

    public boolean isContentTitleVisibleOnFocus() {
        return contentTitleVisibility == CONTENT_TITLE_VISIBLE_ON_FOCUS;
    }

    public boolean isContentTitleVisibleNever() {
        return contentTitleVisibility == CONTENT_TITLE_VISIBLE_NEVER;
    }

    public boolean isHorizontal() {
        return itemStyle == HORIZONTAL;
    }

    public boolean isProgressBarVisible() {
        return progressBarVisibility == PROGRESS_BAR_SHOWN;
    }

    /**
     * All four conditions must hold. For example, a horizontal regular stripe with metadata shown
     * only on focus returns false even when the flag is ON.
     */
    public boolean shouldShowExpandedMetadata() {
        return showExpandedMetadataFlag == SHOW_EXPANDED_METADATA_ON && isMetadataVisible() && isHorizontal() && stripeType == REGULAR;
    }

    /**
     * No argument is validated. Callers are expected to pass values from the parsers below, and
     * the stripe type comes first, unlike the field order.
     */
    StripeStyle(int stripeType, int metadataVisibility, int progressBarVisibility, int itemStyle, int posterScaling,
                int contentTitleVisibility, boolean wrap, boolean autoAdvance, int rotationFrequency,
                Set<String> imageTagsMandatory, Set<String> imageTagsOptional, int showExpandedMetadataFlag) {
        this.stripeType = stripeType;
        this.metadataVisibility = metadataVisibility;
        this.progressBarVisibility = progressBarVisibility;
        this.itemStyle = itemStyle;
        this.posterScaling = posterScaling;
        this.contentTitleVisibility = contentTitleVisibility;
        this.wrap = wrap;
        this.autoAdvance = autoAdvance;
        this.rotationFrequency = rotationFrequency;
        this.imageTagsMandatory = imageTagsMandatory;
        this.imageTagsOptional = imageTagsOptional;
        this.showExpandedMetadataFlag = showExpandedMetadataFlag;
    }

    @StripeType
    static int getStripeType(String type) {

        // Any string other than the three cases keeps UNKNOWN. A null argument throws
        // NullPointerException because the switch is on a String.
        int stripeType = UNKNOWN;

        switch (type) {
            case "default":
                stripeType = REGULAR;
                break;
            case "hero":
                stripeType = HERO;
                break;
            case "superhero":
                stripeType = SUPERHERO;
                break;
        }

        return stripeType;
    }

    @MetadataVisibility
    static int getMetadataVisibility(String metadataVisibility) {

        int value;

        // Only the exact text "All On" makes metadata always visible. Calling equals on the
        // literal makes null safe, and null or any other text falls through to NEVER.
        if ("All On".equals(metadataVisibility)) {
            value = METADATA_VISIBLE_ALWAYS;
        }else if(ITEM_ON_FOCUS.equals(metadataVisibility)) {
            value = METADATA_VISIBLE_ON_FOCUS;
        }else {
            value = METADATA_VISIBLE_NEVER;
        }

        return value;
    }

    @ContentTitleVisibility
    static int getContentTitleVisibility(String titleVisibility) {

        int value;

        // Titles use "On" rather than the "All On" text that metadata uses.
        if (ITEM_ON.equals(titleVisibility)) {
            value = CONTENT_TITLE_VISIBLE_ALWAYS;
        } else if(ITEM_ON_FOCUS.equals(titleVisibility)) {
            value = CONTENT_TITLE_VISIBLE_ON_FOCUS;
        } else {
            value = CONTENT_TITLE_VISIBLE_NEVER;
        }

        return value;
    }

    @ProgressBarVisibility
    static int getProgressBarVisibility(String progressBarVisibility) {

        @ProgressBarVisibility
        int value;

        // Only the exact string "On" shows the bar, so "On Selected" or null hides it.
        if(isOn(progressBarVisibility)) {
            value = PROGRESS_BAR_SHOWN;
        } else {
            value = PROGRESS_BAR_HIDDEN;
        }

        return value;
    }

    static boolean isOn(String value) {
        return ITEM_ON.equals(value);
    }

    @PosterScaling
    static int getPosterScaling(String posterScaling) {

        int value;

        // Unrecognised text maps to MEDIUM, but a null argument throws NullPointerException in the
        // String switch.
        switch (posterScaling) {
            case "Small":
                value = SMALL;
                break;
            case "Large":
                value = LARGE;
                break;
            case "Medium":
            default:
                value = MEDIUM;
                break;
        }

        return value;
    }

    @ItemStyle
    static int getItemStyle(String itemStyle) {

        int value;

        // Only "Landscape" gives HORIZONTAL. Every other string becomes VERTICAL, so this parser
        // never yields SQUARE.
        switch (itemStyle) {
            case "Landscape":
                value = HORIZONTAL;
                break;
            default:
                value = VERTICAL;
                break;
        }

        return value;
    }

    static boolean isStripeStyleSupported(int style, ItvSession session) {
        // Because && binds tighter than ||, this reads: superhero, or regular, or (not unknown and
        // the session supports hero stripes). Short-circuiting means session is consulted only for
        // types that are neither superhero nor regular, such as HERO.
        return isSuperhero(style) || (style & REGULAR) != 0 || (style & UNKNOWN) == 0 && session.isHeroStripeSupported();
    }

    public boolean isSuperhero() {
        return isSuperhero(stripeType);
    }


    /**
     * Multipliers applied to a default item size. Any MEDIUM or unrecognised scaling keeps a
     * factor of 1.
     */
    private static final float VERTICAL_SMALL_SCALE = 0.78f;
    private static final float VERTICAL_LARGE_SCALE = 1.42f;
    private static final float HORIZONTAL_SMALL_SCALE = 0.71f;
    private static final float HORIZONTAL_LARGE_SCALE = 1.69f;

    /**
     * For example, a HORIZONTAL SMALL style with defaultSize 100 returns 71.0, while SQUARE or
     * MEDIUM returns 100 unchanged.
     */
    public float getScaledSize(float defaultSize) {

        float sizeFactor = 1;

        switch (itemStyle) {

            case HORIZONTAL:
                switch (posterScaling) {
                    case SMALL:
                        sizeFactor = HORIZONTAL_SMALL_SCALE;
                        break;
                    case LARGE:
                        sizeFactor = HORIZONTAL_LARGE_SCALE;
                        break;
                }
                break;

            case VERTICAL:
                switch (posterScaling) {
                    case SMALL:
                        sizeFactor = VERTICAL_SMALL_SCALE;
                        break;
                    case LARGE:
                        sizeFactor = VERTICAL_LARGE_SCALE;
                        break;
                }
                break;

            default:
                break;
        }

        return defaultSize * sizeFactor;
    }

    public int getStripeMask() {
        // A superhero mask carries only the SUPERHERO bit and drops all others, so
        // shouldShowExpandedMetadata(int) is false for it.
        if(isSuperhero()) {
            return SUPERHERO;
        }

        // For DEFAULT_STYLE this is 0x80 | 0x800 | 0x4000 | 0x2 | 0 = 0x4882. Poster scaling and
        // title visibility are not included.
        return stripeType | metadataVisibility | progressBarVisibility | itemStyle | showExpandedMetadataFlag;
    }

    public int getItemMask() {
        // For non-superhero styles itemStyle is already in the stripe mask, so this only changes
        // superhero masks. For example, a vertical superhero gives 0x200 | 0x2 = 0x202.
        return getStripeMask() | itemStyle;
    }

    public static int getHorizontalSpacing(int posterScaling) {

        int value;

        // The gap is 10 for LARGE, 6 for SMALL, and 8 for MEDIUM or any other value.
        switch (posterScaling) {
            case LARGE:
                value = 10;
                break;
            case SMALL:
                value = 6;
                break;
            default:
                value = 8;
                break;
        }

        return value;
    }

    public static int getNumColumns(int itemStyle, int posterScaling) {

        int value;

        // Any item style other than HORIZONTAL, including SQUARE, takes the vertical column count.
        // An unrecognised scaling gives 7 for every style.
        switch (posterScaling) {
            case SMALL:
                value = (itemStyle == HORIZONTAL) ? 7 : 9;
                break;
            case LARGE:
                value = (itemStyle == HORIZONTAL) ? 3 : 5;
                break;
            case MEDIUM:
                value = (itemStyle == HORIZONTAL) ? 5 : 7;
                break;
            default:
                value = 7;
                break;
        }

        return value;
    }

    /**
     *
     * @param defaultValue single item size
     * @return size after the necessary scaling
     */
    public static float getScaledSize(float defaultValue, int itemStyle, int posterScaling) {
        // This uses the same factors as the instance getScaledSize, so both must change together
        // to keep stripe and item sizes consistent.
        float sizeFactor = 1;

        switch (itemStyle) {

            case HORIZONTAL:
                switch (posterScaling) {
                    case SMALL:
                        sizeFactor = HORIZONTAL_SMALL_SCALE;
                        break;
                    case LARGE:
                        sizeFactor = HORIZONTAL_LARGE_SCALE;
                        break;
                }
                break;

            case VERTICAL:
                switch (posterScaling) {
                    case SMALL:
                        sizeFactor = VERTICAL_SMALL_SCALE;
                        break;
                    case LARGE:
                        sizeFactor = VERTICAL_LARGE_SCALE;
                        break;
                }
                break;

            case SQUARE:
                break;
        }

        return defaultValue * sizeFactor;
    }

    @ShowExpandedMetadataFlag
    static int getShowExpandedMetadataFlag(boolean isSet) {
        // Converts a boolean setting into a flag so it can be ORed into the stripe mask like the
        // other values.
        return isSet ? SHOW_EXPANDED_METADATA_ON : SHOW_EXPANDED_METADATA_OFF;
    }

    public static boolean isSuperhero(int stripeMask) {
        // A single-bit test, so it works on a full mask as well as on a raw stripeType.
        return (stripeMask & SUPERHERO) != 0;
    }
    public static boolean shouldShowExpandedMetadata(int stripeMask) {
        // Mask form of the instance check. It tests individual bits rather than exact field
        // values, and it always returns false for a superhero mask because that mask holds no
        // other bits.
        return (stripeMask & SHOW_EXPANDED_METADATA_ON) != 0 && (stripeMask & METADATA_VISIBLE_ALWAYS) != 0 && (stripeMask & HORIZONTAL) != 0 && (stripeMask& REGULAR) != 0;
    }
}
