/*
 * Names the shared-preference keys for the player's bitrate and buffering limits and reads each of
 * them as an int from the default preferences.
 */
package com.vallenex.android;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Player tuning kept in the preferences; 0 (unset) leaves the player's default.
 */
public enum PreferenceSetting {
    PLAYER_MINIMUM_BITRATE("pref_player_min_bitrate"),
    PLAYER_MAXIMUM_BITRATE("pref_player_max_bitrate"),
    PLAYER_INITIAL_BITRATE("pref_player_initial_bitrate"),
    PLAYER_INITIAL_BUFFERING_TIME("pref_player_initial_buffering_time_millis"),
    PLAYER_PLAYBACK_BUFFERING_TIME("pref_player_playback_buffering_time_millis"),
    PLAYER_MAX_BUFFER_TIME("pref_player_max_buffer_time_millis");

    public final String key;

    PreferenceSetting(String key) {
        this.key = key;
    }

    public int getValueAsInt(Context context) {
        // A missing key and a stored 0 both read as 0; a value stored under the key as another
        // type makes getInt throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }
}
