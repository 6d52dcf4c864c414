/*
 * Paints one string with a single anti-aliased Paint, centred horizontally and vertically in
 * whatever bounds the drawable is given. The text size is recomputed from the bounds height on
 * every draw. The constructors set the text and colours once, and the alpha and colour filter
 * calls only change that same Paint.
 */
package com.vallenex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Draws a text, such as an icon-font glyph, centred in its bounds.
 */
public class TextDrawable extends Drawable {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(Context context, char glyph) {
        // A single glyph is drawn in white with a black shadow.
        this(context, String.valueOf(glyph), android.R.color.white, android.R.color.black);
    }

    /**
     * @param colorRes the text colour
     * @param shadowColorRes the colour of the text's shadow
     */
    public TextDrawable(Context context, String text, int colorRes, int shadowColorRes) {
        this.text = text;
        paint.setTextAlign(Paint.Align.CENTER);
        // With a null context the colour and shadow are never set, so the Paint keeps its
        // defaults.
        if (context != null) {
            paint.setColor(ContextCompat.getColor(context, colorRes));
            paint.setShadowLayer(1f, 0f, 1f, ContextCompat.getColor(context, shadowColorRes));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Text size follows the bounds: bounds 50 px tall give 40 px text.
        paint.setTextSize(bounds.height() * 0.8f);
        // Ascent is negative and descent positive, so subtracting their mean centres the glyph box
        // vertically. For example, ascent -30 and descent 10 put the baseline 10 px below the
        // centre.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
