/*
 * Bridges the player's analytics export callback to an AnalyticsEntriesContainer. setPlayer must
 * come first, because setAnalyticsExportListener registers the listener with the player only when
 * one is set and export is enabled. destroy unregisters and drops the player. Each export copies
 * the resolution and the two decoder types into the container.
 */
package com.vallenex.android.playback;

import com.visualon.OSMPPlayer.VOCommonPlayer;

import java.util.Map;

/**
 * Passes the player's analytics export on to the analytics rows.
 */
public class AppAnalyticsExport implements VOCommonPlayer.AnalyticsExportListener {
    private final AnalyticsEntriesContainer container;
    private VOCommonPlayer player;
    private boolean enabled;

    public AppAnalyticsExport(AnalyticsEntriesContainer container) {
        this.container = container;
    }

    public void setPlayer(VOCommonPlayer player) {
        this.player = player;
    }

    /**
     * Takes effect only at the next setAnalyticsExportListener call; a listener that is already
     * registered stays.
     */
    public void enableAnalyticsExport(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAnalyticsExportListener(VOCommonPlayer.AnalyticsExportListener listener) {
        // Before setPlayer, and after destroy, this does nothing.
        if (player != null) {
            // When export is disabled, null is passed so that any earlier listener is removed.
            player.setAnalyticsExportListener(enabled ? listener : null);
        }
    }

    public void destroy() {
        setAnalyticsExportListener(null);
        player = null;
    }

    @Override
    public void onAnalyticsExport(Map<String, String> values) {
        // A missing key gives null, which is passed to the container as is.
        container.setResolution(values.get("resolution"));
        container.setVideoDecoderType(values.get("videoDecoder"));
        container.setAudioDecoderType(values.get("audioDecoder"));
    }
}
