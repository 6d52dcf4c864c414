/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener on the main thread.
 * It decodes nothing. What a stream holds comes from its URL's query: duration (seconds; none
 * for live), audio and subs (language lists), thumbs (thumbnail count), codec=hevc (which only
 * the software decoder takes) and error (a connection error code on every open).
 * The licence check stays: it refuses the pre-agreed key and any licence content.
 */
package com.visualon.OSMPPlayerImpl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPThumbnail;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VOCommonPlayerImpl implements VOCommonPlayer {
    private static final VO_OSMP_RETURN_CODE OK = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    private static final int LANGUAGE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VOCommonPlayerListener listener;
    private AnalyticsExportListener exportListener;
    private VO_OSMP_STATE state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
    private Uri stream;
    private int decoderType;
    private long duration;
    private long position;
    private long playingSince;
    private List<String> audio = Collections.emptyList();
    private List<String> subtitles = Collections.emptyList();
    private int audioIndex;
    private int subtitleIndex;
    private int pendingAudio = -1;
    private int pendingSubtitle = -1;
    private final Runnable complete = () -> {
        position = duration;
        state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0, null);
    };

    private void post(final VO_OSMP_CB_EVENT_ID id, final int param1, final int param2, final Object obj) {
        handler.post(() -> {
            if (listener != null) {
                listener.onVOEvent(id, param1, param2, obj);
            }
        });
    }

    @Override
    public VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        return param.getContext() != null ? OK : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
    }

    @Override
    public VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        close();
        stream = Uri.parse(url);
        decoderType = param.getDecoderType();
        String seconds = stream.getQueryParameter("duration");
        duration = seconds != null ? Long.parseLong(seconds) * 1000 : 0;
        audio = list("audio");
        subtitles = list("subs");
        String error = stream.getQueryParameter("error");
        if (error != null) {
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL, Integer.parseInt(error), 0, null);
        } else if ("hevc".equals(stream.getQueryParameter("codec"))
                && (decoderType & VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()) == 0) {
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT, 0, 0, null);
        } else {
            state = VO_OSMP_STATE.VO_OSMP_STATE_OPENED;
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, OK.getValue(), 0, null);
        }
        return OK;
    }

    private List<String> list(String name) {
        String value = stream.getQueryParameter(name);
        return TextUtils.isEmpty(value) ? Collections.emptyList() : Arrays.asList(value.split(","));
    }

    @Override
    public VO_OSMP_RETURN_CODE start() {
        if (state != VO_OSMP_STATE.VO_OSMP_STATE_OPENED && state != VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        boolean first = state == VO_OSMP_STATE.VO_OSMP_STATE_OPENED;
        state = VO_OSMP_STATE.VO_OSMP_STATE_PLAYING;
        playingSince = SystemClock.uptimeMillis();
        if (first) {
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED, 1920, 1080, null);
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, 0, 0, null);
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_RENDER_START, 0, 0, null);
            export();
        }
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, state.ordinal(), 0, null);
        scheduleCompletion();
        return OK;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(complete);
        if (duration > 0 && state == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            handler.postDelayed(complete, duration - position);
        }
    }

    private void export() {
        if (exportListener != null) {
            Map<String, String> values = new HashMap<>();
            values.put("resolution", "1920x1080");
            boolean software = (decoderType & VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()) != 0;
            values.put("videoDecoder", software ? "software" : "hardware");
            values.put("audioDecoder", (decoderType & VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue()) != 0 ? "software" : "hardware");
            exportListener.onAnalyticsExport(values);
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        position = getPosition();
        state = VO_OSMP_STATE.VO_OSMP_STATE_PAUSED;
        handler.removeCallbacks(complete);
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED, state.ordinal(), 0, null);
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        position = getPosition();
        state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        handler.removeCallbacks(complete);
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        stop();
        stream = null;
        position = 0;
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        close();
        listener = null;
        handler.removeCallbacksAndMessages(null);
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE suspend(boolean keepAudio) {
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            pause();
        }
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE resume(View view) {
        return OK;
    }

    @Override
    public VO_OSMP_STATE getPlayerState() {
        return state;
    }

    /**
     * Advances with the clock while playing; a live stream's position is the time it has played.
     */
    @Override
    public long getPosition() {
        long now = position;
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            now += SystemClock.uptimeMillis() - playingSince;
        }
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getMinPosition() {
        return 0;
    }

    @Override
    public long getMaxPosition() {
        return duration > 0 ? duration : getPosition();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long setPosition(long target) {
        position = Math.max(0, duration > 0 ? Math.min(target, duration) : target);
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, (int) position, 0, null);
        return position;
    }

    @Override
    public int getSubtitleCount() {
        return subtitles.size();
    }

    @Override
    public int getAudioCount() {
        return audio.size();
    }

    private static VOCommonPlayerAssetSelection.VOOSMPAssetProperty property(final String language) {
        return new VOCommonPlayerAssetSelection.VOOSMPAssetProperty() {
            @Override
            public int getPropertyCount() {
                return 1;
            }

            @Override
            public Object getValue(int key) {
                return key == LANGUAGE ? language : null;
            }
        };
    }

    @Override
    public VOCommonPlayerAssetSelection.VOOSMPAssetProperty getSubtitleProperty(int index) {
        return property(subtitles.get(index));
    }

    @Override
    public VOCommonPlayerAssetSelection.VOOSMPAssetProperty getAudioProperty(int index) {
        return property(audio.get(index));
    }

    @Override
    public VOCommonPlayerAssetSelection.VOOSMPAssetIndex getPlayingAsset() {
        final int audioNow = audio.isEmpty() ? -1 : audioIndex;
        final int subtitleNow = subtitleIndex;
        return new VOCommonPlayerAssetSelection.VOOSMPAssetIndex() {
            @Override
            public int getAudioIndex() {
                return audioNow;
            }

            @Override
            public int getSubtitleIndex() {
                return subtitleNow;
            }
        };
    }

    @Override
    public VO_OSMP_RETURN_CODE selectSubtitle(int index) {
        pendingSubtitle = index;
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectAudio(int index) {
        pendingAudio = index;
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE commitSelection() {
        if (pendingAudio >= 0 && pendingAudio < audio.size()) {
            audioIndex = pendingAudio;
        }
        if (pendingSubtitle >= 0 && pendingSubtitle < subtitles.size()) {
            subtitleIndex = pendingSubtitle;
        }
        pendingAudio = pendingSubtitle = -1;
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages) {
        for (String language : languages) {
            if (audio.contains(language)) {
                audioIndex = audio.indexOf(language);
                break;
            }
        }
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages) {
        for (String language : languages) {
            if (subtitles.contains(language)) {
                subtitleIndex = subtitles.indexOf(language);
                break;
            }
        }
        return OK;
    }

    @Override
    public String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE module) {
        return module == VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK ? "0.0-stand-in" : "none";
    }

    @Override
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        this.listener = listener;
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsExportListener(AnalyticsExportListener listener) {
        this.exportListener = listener;
        return OK;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path) {
        return new File(path).isFile() ? OK : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMFilePath(String path) {
        return new File(path).isDirectory() ? OK : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
    }

    /**
     * No licence content is accepted by the stand-in.
     */
    @Override
    public VO_OSMP_RETURN_CODE setLicenseContent(byte[] data) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE;
    }

    /**
     * No pre-agreed key is accepted by the stand-in.
     */
    @Override
    public VO_OSMP_RETURN_CODE setPreAgreedLicense(String key) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE;
    }

    @Override
    public boolean isThumbnailAvailable() {
        return stream != null && stream.getQueryParameter("thumbs") != null;
    }

    /**
     * Answers with plain grey images, one shade per index.
     */
    @Override
    public VO_OSMP_RETURN_CODE requestThumbnails(int firstIndex, int count) {
        int total = isThumbnailAvailable() ? Integer.parseInt(stream.getQueryParameter("thumbs")) : 0;
        int last = Math.min(total, firstIndex + count);
        for (int i = firstIndex; i < last; i++) {
            Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            int shade = 40 + (i * 37) % 200;
            bitmap.eraseColor(Color.rgb(shade, shade, shade));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE, i, 0, new VOOSMPThumbnail(i, png.toByteArray()));
        }
        VOCommonPlayerListener.VO_OSMP_THUMBNAILS_REQUEST_RESULT result = last > firstIndex
                ? VOCommonPlayerListener.VO_OSMP_THUMBNAILS_REQUEST_RESULT.VO_OSMP_THUMBNAILS_REQUEST_SUCCESS
                : VOCommonPlayerListener.VO_OSMP_THUMBNAILS_REQUEST_RESULT.VO_OSMP_THUMBNAILS_REQUEST_FAILED;
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_THUMBNAILS_REQUEST_FINISH, Math.max(0, last - firstIndex), result.getValue(), null);
        return OK;
    }

    // What follows changes nothing that the stand-in models: it renders, buffers and fetches
    // nothing, so these settings are taken and not used.

    @Override public VO_OSMP_RETURN_CODE mute() { return OK; }
    @Override public VO_OSMP_RETURN_CODE unmute() { return OK; }
    @Override public VO_OSMP_RETURN_CODE setVolume(float volume) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float speed) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setView(View view) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setSurface(Surface surface) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() { return OK; }
    @Override public VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setParameter(int id, Object value) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value) { return OK; }
    @Override public VO_OSMP_RETURN_CODE addConfiguration(String configuration) { return OK; }
    @Override public VO_OSMP_RETURN_CODE enableDSPClock(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appId) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setDRMLibrary(String library, String api) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setBitrateThreshold(int lower, int upper) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setInitialBufferingTime(int millis) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int millis) { return OK; }
    @Override public VO_OSMP_RETURN_CODE setMaxBufferingTime(int millis) { return OK; }
}
