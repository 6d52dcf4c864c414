/*
 * Picks texts and images for items, and sizes and animates views. Image choice scans the item's
 * JSON image list for the requested usage and hands the best URL to an ImagePromise, which loads
 * it in the background. The animation helpers share one listener that shows the view at the start
 * and sets the requested visibility at the end.
 */
package com.vallenex.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.collection.ArrayMap;

import com.vallenex.android.ItvObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.async.ImagePromise;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIUtils {
    private static final long FULLSCREEN_ANIMATION_MILLIS = 300;

    public static char getCharFromHex(String hex) {
        // Parses hex into one UTF-16 unit, e.g. "41" gives 'A'. Non-hex text throws
        // NumberFormatException, and values above 0xFFFF lose their high bits in the cast.
        return (char) Integer.parseInt(hex, 16);
    }

    public static String getCurrentLanguageCode() {
        // This is the three-letter ISO 639-2 code, e.g. "eng", so maps keyed by language must use
        // such keys.
        return Locale.getDefault().getISO3Language();
    }

    /**
     * The text for the current language, else the first one; null when there is none.
     */
    public static String getStringForCurrentLocale(ArrayMap<String, String> strings) {
        if (strings == null || strings.isEmpty()) {
            return null;
        }
        String text = strings.get(getCurrentLanguageCode());
        // The fallback is the entry at index 0 in the ArrayMap's own order, which follows key
        // hashes, not insertion.
        return text != null ? text : strings.valueAt(0);
    }

    public static ImageUsage getImageUsage(CommonInfo item, boolean horizontal) {
        if (item.getType() == ItvObjectType.TV_CHANNEL) {
            return ImageUsage.CH_LOGO;
        }
        return horizontal ? ImageUsage.POSTER_HORIZONTAL : ImageUsage.POSTER;
    }

    /**
     * The item's image for the usage that carries every mandatory tag, preferring the one with
     * the most optional tags. Without one, a default result when allowed, else an error.
     */
    public static ImagePromise makeImagePromise(CommonInfo item, ImageUsage usage, int width, int height,
                                                boolean allowDefault, Collection<String> mandatoryTags,
                                                Collection<String> optionalTags, boolean stackOfPosters) {
        JSONArray images = item instanceof ItvObject ? ((ItvObject) item).getImages() : null;
        String best = null;
        int bestScore = -1;
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            // Only images whose usage field equals the enum constant's name take part.
            if (!usage.name().equals(image.optString("usage"))) {
                continue;
            }
            JSONArray tags = image.optJSONArray("tags");
            Set<String> tagSet = new HashSet<>();
            for (int t = 0; tags != null && t < tags.length(); t++) {
                tagSet.add(tags.optString(t));
            }
            boolean matches = tagSet.containsAll(mandatoryTags);
            // One point for a stack tag when a poster stack is wanted, plus one for each optional
            // tag present.
            int score = stackOfPosters && tagSet.contains("stack") ? 1 : 0;
            for (String tag : optionalTags) {
                score += tagSet.contains(tag) ? 1 : 0;
            }
            // Images lacking a mandatory tag never win, and strict greater-than keeps the earliest
            // of equal scores. E.g. with mandatory {a} and optional {b, c}, tags {a, b} score 1
            // and {a, b, c} score 2, so the latter wins, while {b, c} is skipped.
            if (matches && score > bestScore) {
                best = image.optString("url");
                bestScore = score;
            }
        }
        // With no match the URL is null, and the promise then yields a default result or fails,
        // depending on allowDefault.
        return new ImagePromise(best, width, height, allowDefault);
    }

    public static int getChannelLogoSize(int posterDimension) {
        // Integer division rounds down, e.g. 100 gives 66.
        return posterDimension * 2 / 3;
    }

    public static void setLayoutParams(View view, int height, int width) {
        // The view must already have layout params. Height comes before width in the arguments.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void fullscreenAlphaAnimation(View view, float from, float to, int endVisibility) {
        animate(view, new AlphaAnimation(from, to), endVisibility);
    }

    public static void fullscreenTranslateAnimation(View view, float fromY, float toY, int endVisibility) {
        // The Y values are absolute pixel offsets from the view's laid-out place.
        animate(view, new TranslateAnimation(0, 0, fromY, toY), endVisibility);
    }

    private static void animate(final View view, Animation animation, final int endVisibility) {
        animation.setDuration(FULLSCREEN_ANIMATION_MILLIS);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                // The view is made visible first so that a gone view can fade or slide in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                view.setVisibility(endVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
