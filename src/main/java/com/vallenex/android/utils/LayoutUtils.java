/*
 * Screen-size queries read the application's display metrics. The TV view sizes turn a dp base
 * into pixels through a poster-scaling factor and the screen density.
 */
package com.vallenex.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
        // A smallest width of 600 dp or more counts as a tablet, in either orientation.
        return ItvFusionApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isMobile() {
        return !isTablet();
    }

    /**
     * The stream's text, or null when it cannot be read.
     */
    public static String getFromStream(Context context, InputStream stream, int key) {
        // The stream passed in is closed here, on success and on failure.
        try (InputStream in = stream) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // The whole stream is buffered in memory and then decoded as UTF-8.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static float pixelsToSp(float px, Context context) {
        // E.g. 42 px at a scaled density of 3 gives 14 sp.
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
        // Small posters shrink sizes to 0.8, large ones grow them to 1.25, and any other value
        // keeps 1. E.g. the 14 dp title at large scaling and density 2 is 14 × 1.25 × 2 = 35 px.
        float factor = posterScaling == StripeStyle.SMALL ? 0.8f : posterScaling == StripeStyle.LARGE ? 1.25f : 1f;
        return dp * factor * resources.getDisplayMetrics().density;
    }
}
