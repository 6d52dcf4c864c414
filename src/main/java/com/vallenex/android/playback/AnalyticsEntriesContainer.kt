/*
 * Holds a fixed set of labelled player statistics and pushes them to one optional listener
 * whenever a value changes. Each setter stores its value in its entry and notifies only if the
 * value differs from the stored one. Most changes go through a 3000 ms throttle. Errors, reset and
 * listener replacement notify at once. Decoder types and the dropped-frame count are kept as
 * private state and turned into display strings before being stored in their entries.
 */
package com.vallenex.android.playback

import android.content.Context
import com.vallenex.android.R
import com.vallenex.android.models.PlayerAnalyticsEntry
import com.vallenex.android.utils.ItvLog

/**
 * The listener may be null, in which case values are still recorded and only the notifications are
 * skipped.
 */
class AnalyticsEntriesContainer(val context: Context, private var analyticsListener: MinervaPlayer.AnalyticsListener?) {
    private val entryContentUrl = PlayerAnalyticsEntry(context.getString(R.string.analytics_content_url), "")
    private val entryDeviceIP = PlayerAnalyticsEntry(context.getString(R.string.analytics_device_ip), "")
    private val entryResolution = PlayerAnalyticsEntry(context.getString(R.string.analytics_resolution), "")
    private val entryVideoBitrate = PlayerAnalyticsEntry(context.getString(R.string.analytics_video_bitrate), "")
    private val entryAudioBitrate = PlayerAnalyticsEntry(context.getString(R.string.analytics_audio_bitrate), "")
    private val entryFPS = PlayerAnalyticsEntry(context.getString(R.string.analytics_fps), "")
    private val entryLatency = PlayerAnalyticsEntry(context.getString(R.string.analytics_latency), "")
    private val entryFrameCount = PlayerAnalyticsEntry(context.getString(R.string.analytics_frame_count), "")
    private val entryFramesDropped = PlayerAnalyticsEntry(context.getString(R.string.analytics_frames_dropped), "")
    private val entryCodecInfo = PlayerAnalyticsEntry(context.getString(R.string.analytics_codec_info), "")
    private val entryPlayingBitrate = PlayerAnalyticsEntry(context.getString(R.string.analytics_playing_bitrate), "")
    private val entryStreamError = PlayerAnalyticsEntry(context.getString(R.string.analytics_stream_error), "")
    private val entryCodecError = PlayerAnalyticsEntry(context.getString(R.string.analytics_codec_error), "")
    /**
     * This label takes its text from another module's resources and gets a trailing colon added
     * here.
     */
    private val entryDecoderType = PlayerAnalyticsEntry(context.getString(com.vallenex.android.m10.R.string.pref_player_decoder_type_title)+":", "")
    private val allEntries: MutableList<PlayerAnalyticsEntry> = mutableListOf()

    /**
     * The order of additions is the order in which the listener receives the entries.
     */
    init {
        allEntries.add(entryContentUrl)
        allEntries.add(entryDeviceIP)
        allEntries.add(entryDecoderType)
        allEntries.add(entryCodecInfo)
        allEntries.add(entryResolution)
        allEntries.add(entryPlayingBitrate)
        allEntries.add(entryVideoBitrate)
        allEntries.add(entryAudioBitrate)
        allEntries.add(entryFPS)
        allEntries.add(entryLatency)
        allEntries.add(entryFrameCount)
        allEntries.add(entryFramesDropped)
        allEntries.add(entryCodecError)
        allEntries.add(entryStreamError)
    }

    /**
     * Clears every value and notifies immediately, bypassing the throttle. It also sets the
     * dropped-frame counter to -1 so that the next setFrameCount call starts it at "0".
     */
    fun reset() {
        allEntries.forEach {
            it.value = ""
        }
        mFramesDropped = -1
        mAudioDecoderType = null
        mVideoDecoderType = null

        notifyListener()
    }

    /**
     * Equal values are ignored, so repeated identical updates never notify. When debounce is
     * false, the listener is called on every real change.
     */
    private fun setValueConditional(entry: PlayerAnalyticsEntry, value: String?, debounce: Boolean = true) {
        if (entry.value != value) {
            entry.value = value
            if (debounce)
                notifyListenerDebounce()
            else
                notifyListener()
        }
    }

    /**
     * Notifies right away so that a newly attached listener gets the current values without
     * waiting for the next change.
     */
    fun setAnalyticsListener(analyticsListener: MinervaPlayer.AnalyticsListener?) {
        this.analyticsListener = analyticsListener
        notifyListener()
    }

    fun setResolution(value: String?) {
        setValueConditional(entryResolution, value)
    }

    fun setFPS(value: String?) {
        setValueConditional(entryFPS, value)
    }

    fun setContentUrl(value: String?) {
        setValueConditional(entryContentUrl, value)
    }

    fun setVideoBitrate(value: String?) {
        setValueConditional(entryVideoBitrate, value)
    }

    fun setAudioBitrate(value: String?) {
        setValueConditional(entryAudioBitrate, value)
    }

    fun setLatency(value: String?) {
        setValueConditional(entryLatency, value)
    }

    fun setDeviceIP(value: String?) {
        setValueConditional(entryDeviceIP, value)
    }

    /**
     * A value of -1 means the counter has not yet been started since the last reset. It starts at
     * 0, so before any reset the dropped-frame entry stays empty until countFrameDropped is
     * called.
     */
    private var mFramesDropped: Int = 0
    /**
     * After a reset the first frame count bumps the counter from -1 to 0, so the dropped-frame
     * entry shows "0" instead of staying empty.
     */
    fun setFrameCount(frameCount: Int) {
        if (mFramesDropped == -1)
            countFrameDropped()

        setValueConditional(entryFrameCount, frameCount.toString())
    }

    /**
     * This count is written straight into the entry and sent through the throttled path, even if
     * the text has not changed.
     */
    fun countFrameDropped() {
        entryFramesDropped.value = (++mFramesDropped).toString()
        notifyListenerDebounce()
    }

    fun setCodecInfo(codec: String?) {
        setValueConditional(entryCodecInfo, codec)
    }

    fun setPlayingBitrate(playingBitrate: String?) {
        setValueConditional(entryPlayingBitrate, playingBitrate)
    }

    private var mAudioDecoderType: String? = null
    fun setAudioDecoderType(value: String?) {
        if (value != mAudioDecoderType) {
            mAudioDecoderType = value
            decoderChanged()
        }
    }

    private var mVideoDecoderType: String? = null
    fun setVideoDecoderType(value: String?) {
        if (value != mVideoDecoderType) {
            mVideoDecoderType = value
            decoderChanged()
        }
    }

    /**
     * Errors pass debounce = false so that they reach the listener immediately, not just when the
     * throttle window has elapsed.
     */
    fun setStreamError(error: String?) {
        setValueConditional(entryStreamError, error, false)
    }

    fun setCodecError(error: String?) {
        setValueConditional(entryCodecError, error, false)
    }

    /**
     * This timestamp starts at 0, so the first throttled notification always goes through.
     */
    private var lastNotifyTS = 0L
    private fun notifyListenerDebounce() {
        val currentTimeMillis = System.currentTimeMillis()
        // Calls within 3000 ms of the last throttled notification are dropped. The value is still
        // stored and goes out with the next notification that does fire.
        if (currentTimeMillis >= lastNotifyTS + 3000) {
            lastNotifyTS = currentTimeMillis
            notifyListener()
        }
    }

    /**
     * The listener receives the internal list itself rather than a copy, and its entries keep
     * changing after this call returns.
     */
    private fun notifyListener() {
        analyticsListener?.onAnalyticsEvent(allEntries)
    }

    /**
     * Builds the decoder text from both types. For example, audio "hw" and video "sw" give
     * "audio/hw, video/sw". Two equal values give just "hw", video "sw" alone gives "video/sw",
     * and two null or blank values give an empty string.
     */
    fun decoderChanged() {
        val sb = StringBuilder()
        if (!mAudioDecoderType.isNullOrBlank() || !mVideoDecoderType.isNullOrBlank()) {
            // This check is reached only if at least one type is non-blank, so equality here means
            // both hold the same non-blank value.
            if (mAudioDecoderType == mVideoDecoderType) {
                sb.append(mVideoDecoderType)
            } else {
                if (!mAudioDecoderType.isNullOrBlank()) {
                    sb.append("audio/")
                    sb.append(mAudioDecoderType)
                }
                if (!mVideoDecoderType.isNullOrBlank()) {
                    // The separator is added only when an audio part was written first.
                    if (sb.isNotEmpty())
                        sb.append(", ")
                    sb.append("video/")
                    sb.append(mVideoDecoderType)
                }
            }
        }
        ItvLog.d(TAG, "decoderChanged: $sb")
        setValueConditional(entryDecoderType, sb.toString())
    }

    companion object {
        private const val TAG = "AnalyticsEntriesContainer"
    }
}
