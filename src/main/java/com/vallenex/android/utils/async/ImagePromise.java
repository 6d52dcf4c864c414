/*
 * Loads an image in the background for the promise machinery. Relative URLs get the back-office
 * base URL, and the full response is read into memory and decoded. The image is stretched to the
 * requested size when both sides are positive.
 */
package com.vallenex.android.utils.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.vallenex.android.ItvSession;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

/**
 * An image loaded from its URL (relative ones from the back office) and decoded to the size
 * asked for.
 */
public class ImagePromise extends Promise<ImagePromise.Result> {

    public ImagePromise(String url, int width, int height, boolean allowDefault) {
        super(() -> load(url, width, height, allowDefault));
    }

    public static ImagePromise forURL(String url) {
        return new ImagePromise(url, 0, 0, true);
    }

    private static Result load(String url, int width, int height, boolean allowDefault) throws Exception {
        // A null or empty URL gives an empty default result when allowed. Otherwise it gives a
        // FileNotFoundException, which subscribers receive as the error.
        if (url == null || url.isEmpty()) {
            if (allowDefault) {
                return new Result(null, null, true);
            }
            throw new FileNotFoundException("no image");
        }
        // The prefix test lets both http and https URLs through unchanged.
        if (!url.startsWith("http")) {
            url = ItvSession.getInstance().getEdgeManager().getBaseUrl() + url;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        if (bitmap != null && width > 0 && height > 0) {
            // Scaling sets the exact width and height, so the aspect ratio is not kept.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // Bytes that fail to decode give a null bitmap marked as default, instead of an error.
        return new Result(null, bitmap, bitmap == null);
    }

    public static class Result {
        public final Drawable drawable;
        public final Bitmap bitmap;
        public final boolean isDefault;

        public Result(Drawable drawable, Bitmap bitmap, boolean isDefault) {
            this.drawable = drawable;
            this.bitmap = bitmap;
            this.isDefault = isDefault;
        }
    }
}
