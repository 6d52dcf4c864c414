package com.vallenex.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.backoffice.configurables.StripeStyle;

public class LayoutUtils {

    private static DisplayMetrics metrics() {
        return ItvFusionApp.getInstance().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getFullscreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isTablet() {
        return ItvFusionApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isMobile() {
        return !isTablet();
    }

    public static float pixelsToSp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Text and image sizes of the default TV view, in pixels, scaled with the posters.
     */
    public static float getDefaultTvContentTitleTextSize(int posterScaling, Context context) {
        return scaled(14, posterScaling, context.getResources());
    }

    public static float getDefaultTvContentSubTitleTextSize(int posterScaling, Context context) {
        return scaled(12, posterScaling, context.getResources());
    }

    public static int getDefaultTvContentImageSize(int posterScaling, Context context) {
        return Math.round(scaled(40, posterScaling, context.getResources()));
    }

    private static float scaled(float dp, int posterScaling, Resources resources) {
        float factor = posterScaling == StripeStyle.SMALL ? 0.8f : posterScaling == StripeStyle.LARGE ? 1.25f : 1f;
        return dp * factor * resources.getDisplayMetrics().density;
    }
}
