package com.vallenex.android.toktv;

import android.content.Context;
import android.preference.PreferenceManager;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;

/**
 * The TokTV social service: enabled for the account by its session data; the user's choice is
 * kept in the preferences.
 */
public class TokTvWrapper {
    private static final String KEY_USER_ENABLED = "pref_toktv_user_enabled";

    public static boolean isServiceEnabled() {
        ItvSession session = ItvSession.getInstance();
        return session.getSessionData() != null && session.getSessionData().isTokTvEnabled();
    }

    public static boolean getUserEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(ItvFusionApp.getInstance()).getBoolean(KEY_USER_ENABLED, false);
    }

    public static void setUserEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context != null ? context : ItvFusionApp.getInstance())
                .edit().putBoolean(KEY_USER_ENABLED, enabled).apply();
    }
}
