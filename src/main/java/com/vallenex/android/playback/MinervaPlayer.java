/*
 * Declares the player operations that the app's screens use, plus three callback interfaces
 * through which a player reports events, analytics rows and thumbnails. Each event is an integer
 * code with two integer parameters whose meaning depends on the code. Only two codes have
 * constants here, so other codes appear as literals where they are checked, such as 8 in
 * PlayerFragment.
 */
package com.vallenex.android.playback;

import android.view.Surface;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.models.PlayerAnalyticsEntry;

import java.util.List;

/**
 * The app-facing player. Listener events: 0 buffering, 1 buffering ended, 2 rendering or
 * programme changed, 3 started, 4 video size (width, height), 5 paused, 6 resumed, 8 opened and
 * started, 9 play state, 10 seek complete, 11 audio rendering, 12 error (code, what).
 */
public interface MinervaPlayer {
    /**
     * param1 and param2 carry the width and height, as SharedPlayer.onVideoSizeChanged sends them.
     */
    int EVENT_VIDEO_SIZE = 4;
    /**
     * param1 is the error code and param2 the extra value, as SharedPlayer.onError sends them.
     */
    int EVENT_ERROR = 12;

    interface AnalyticsListener {
        void onAnalyticsEvent(List<PlayerAnalyticsEntry> entries);
    }

    interface PlayerListener {
        /**
         * SharedPlayer posts these calls to the main thread.
         */
        void onPlayerEvent(int what, int param1, int param2);

        void onPlayComplete();
    }

    interface ThumbnailListener {
        void thumbnailReceived(int part, byte[] data);
    }

    boolean isPlaying();

    boolean isPaused();

    void pause();

    void mute();

    void unmute();

    void zoomIn();

    void zoomOut();

    void setVideoSizing(int videoSizingId);

    long getPlayerDuration();

    boolean hasSubtitleTracks();

    boolean hasAudioTracks();

    String[] getSubtitleTracks();

    int getSelectedSubtitleTrack();

    String[] getAudioTracks();

    int getSelectedAudioTrack();

    boolean canStopVideoOnActivityStop();

    boolean isActive();

    boolean isBuffering();

    void uninitPlayer();

    void setPlaybackSpeed(float value);

    boolean supportsPlaybackSpeed();

    void destroyPlayer();

    void setVideoAspectRatio(float videoAspectRatio);

    void setVideoSurface(Surface surface);

    void suspend(int playbackType);

    void setVolume(float volume);

    void setCcEnabled(boolean enabled);

    String getPlayerVersion();

    String getDrmVersion();

    byte[][] getThumbnailsData();

    /**
     * Gives the stream's length and thumbnail spacing; PlayerFragment calls it once the stream has
     * opened.
     */
    void setSeekData(SeekData seekData);

    /**
     * The three seek calls bracket a user drag: started, any number of position changes, then
     * finished with a flag; SharedPlayer keeps mIsTrackingUserSeek true between start and finish.
     */
    void onUserSeekStarted();

    void onUserSeekPositionChanged(long progressMillis);

    void onUserSeekFinished(boolean seekTo);

    void setAnalyticsListener(AnalyticsListener listener);

    void setDetailsObject(CommonInfo detailsObject);

    void resetAnalytics();
}
