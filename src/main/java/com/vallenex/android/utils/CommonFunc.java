/*
 * Gives the app's private paths and copies a bundled asset into the files directory.
 */
package com.vallenex.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonFunc {
    private static final String TAG = "CommonFunc";

    public static String getUserNativeLibPath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    public static String getUserPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Copies an asset into the user path.
     */
    public static void copyFile(Context context, String asset, String name) {
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(new File(getUserPath(context), name))) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read reports the end; FileOutputStream creates the
            // target file or truncates an existing one.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Failures are only logged, so callers get no signal that the copy did not happen.
            ItvLog.e(TAG, "copyFile(" + asset + ") failed", e);
        }
    }
}
