/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPPlayer;

import android.graphics.Rect;
import android.view.Surface;
import android.view.View;

import java.util.Map;

public interface VOCommonPlayer {

    /**
     * Receives the player's export of its analytics (resolution, bitrates, decoders...).
     */
    interface AnalyticsExportListener {
        void onAnalyticsExport(Map<String, String> values);
    }

    VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);

    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);

    VOOSMPType.VO_OSMP_RETURN_CODE start();

    VOOSMPType.VO_OSMP_RETURN_CODE pause();

    VOOSMPType.VO_OSMP_RETURN_CODE stop();

    VOOSMPType.VO_OSMP_RETURN_CODE close();

    VOOSMPType.VO_OSMP_RETURN_CODE destroy();

    VOOSMPType.VO_OSMP_RETURN_CODE suspend(boolean keepAudio);

    VOOSMPType.VO_OSMP_RETURN_CODE resume(View view);

    VOOSMPType.VO_OSMP_STATE getPlayerState();

    long getPosition();

    long getMinPosition();

    long getMaxPosition();

    long getDuration();

    long setPosition(long position);

    VOOSMPType.VO_OSMP_RETURN_CODE mute();

    VOOSMPType.VO_OSMP_RETURN_CODE unmute();

    VOOSMPType.VO_OSMP_RETURN_CODE setVolume(float volume);

    VOOSMPType.VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float speed);

    VOOSMPType.VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect);

    VOOSMPType.VO_OSMP_RETURN_CODE setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio);

    VOOSMPType.VO_OSMP_RETURN_CODE setView(View view);

    VOOSMPType.VO_OSMP_RETURN_CODE setSurface(Surface surface);

    VOOSMPType.VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    int getSubtitleCount();

    int getAudioCount();

    VOCommonPlayerAssetSelection.VOOSMPAssetProperty getSubtitleProperty(int index);

    VOCommonPlayerAssetSelection.VOOSMPAssetProperty getAudioProperty(int index);

    VOCommonPlayerAssetSelection.VOOSMPAssetIndex getPlayingAsset();

    VOOSMPType.VO_OSMP_RETURN_CODE selectSubtitle(int index);

    VOOSMPType.VO_OSMP_RETURN_CODE selectAudio(int index);

    VOOSMPType.VO_OSMP_RETURN_CODE commitSelection();

    VOOSMPType.VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);

    VOOSMPType.VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages);

    VOOSMPType.VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages);

    VOOSMPType.VO_OSMP_RETURN_CODE setParameter(int id, Object value);

    VOOSMPType.VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value);

    VOOSMPType.VO_OSMP_RETURN_CODE addConfiguration(String configuration);

    String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE module);

    VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    VOOSMPType.VO_OSMP_RETURN_CODE enableDSPClock(boolean enable);

    VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable);

    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appId);

    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid);

    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsExportListener(AnalyticsExportListener listener);

    VOOSMPType.VO_OSMP_RETURN_CODE setDRMLibrary(String library, String api);

    VOOSMPType.VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path);

    VOOSMPType.VO_OSMP_RETURN_CODE setDRMFilePath(String path);

    VOOSMPType.VO_OSMP_RETURN_CODE setLicenseContent(byte[] data);

    VOOSMPType.VO_OSMP_RETURN_CODE setPreAgreedLicense(String key);

    VOOSMPType.VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);

    VOOSMPType.VO_OSMP_RETURN_CODE setBitrateThreshold(int lower, int upper);

    VOOSMPType.VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate);

    VOOSMPType.VO_OSMP_RETURN_CODE setInitialBufferingTime(int millis);

    VOOSMPType.VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int millis);

    VOOSMPType.VO_OSMP_RETURN_CODE setMaxBufferingTime(int millis);

    boolean isThumbnailAvailable();

    /**
     * Asks for the thumbnails from the first index on; each arrives as a
     * VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE event, then VO_OSMP_CB_THUMBNAILS_REQUEST_FINISH.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE requestThumbnails(int firstIndex, int count);
}
