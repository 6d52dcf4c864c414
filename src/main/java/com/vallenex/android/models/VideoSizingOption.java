package com.vallenex.android.models;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The saved video sizing: 1 letterbox, 2 fit to window, 0 none.
 */
public class VideoSizingOption {
    public static final String KEY_VIDEO_SIZING = "pref_video_sizing";

    public static int getSavedVideoSizingId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_VIDEO_SIZING, 0);
    }
}
