/*
 * Holds the state every concrete player shares and leaves the engine calls for start, resume,
 * seek, position and track selection to subclasses. setVideoUrl records the content, resource and
 * mode and picks a start position, falling back to a saved bookmark for VOD, and stopVideo saves
 * the current position as that bookmark. Listener events are posted to the main looper whatever
 * thread raises them. Audio and subtitle choices are remembered by track name in the session's
 * preferences, and retryPlayback and the save and restore pair reopen the same URL.
 */
package com.vallenex.android.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.R;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.itvfusion.devices.PlayerFeatures;
import com.vallenex.android.utils.ItvLog;

/**
 * The player-independent part of a player: what plays and how, its state, the listener's
 * events (on the UI thread), bookmarks and retries.
 */
public abstract class SharedPlayer implements MinervaPlayer {
    private static final String TAG = "SharedPlayer";
    private static final String KEY_AUDIO_LANGUAGE = "pref_last_audio_language";
    private static final String KEY_SUBTITLE_LANGUAGE = "pref_last_subtitle_language";
    /**
     * Prefix of the per-content bookmark keys; the content's URI is appended, so each item keeps
     * its own position.
     */
    private static final String KEY_BOOKMARK = "bookmark_";

    protected final Context mContext;
    protected Surface mSurface;
    protected SurfaceView mSurfaceView;
    protected String mRequestedVideoUrl;
    /**
     * mRequestedVideoUrl is what was asked to play; mPlayerVideoUrl is only ever cleared in this
     * class, and the code that needs the current URL prefers it and falls back to the requested
     * one.
     */
    protected String mPlayerVideoUrl;
    protected boolean paused;
    protected boolean mIsMuted;
    protected boolean mCcEnabled;
    protected boolean mIsEncrypted;
    protected boolean mErrorOccurred;
    protected boolean mIsSurfaceSet;
    protected boolean mIsTrackingUserSeek;
    protected boolean configUseThumbs = true;
    protected boolean allowPlaybackSpeed;
    protected boolean playerAnalyticsSupported;
    protected PlayableResource.Protocol mProtocol;
    protected PlayableResource mPlayableResource;
    protected ManagerHolder mManagers;
    protected AnalyticsListener analyticsListener;
    protected CommonInfo videoDetails;
    protected float currentPlaybackSpeed = 1f;
    protected int retryPlaybackCounter;
    protected long mRetryDelayMaxMillis = 5000;
    protected float mVideoAspectRatio;
    /**
     * Start position in milliseconds for the next open, set by setVideoUrlInternal and
     * restoreSavedPlaybackData.
     */
    protected long mPosition;
    protected PlayerListener mListener;
    protected PlayerFeatures mPlayerFeatures;
    protected ThumbnailListener mThumbnailListener;
    protected SeekData mSeekData;

    /**
     * Main-looper handler shared by listener delivery and retries, so both run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CommonInfo currentContent;
    private PlayMode playMode;
    private SurfaceView surfaceView;
    private View thumbnailView;
    /**
     * 0 means no watch is running.
     */
    private long playWatchStart;
    private String savedUrl;
    private long savedPosition;

    protected SharedPlayer(Context context) {
        mContext = context;
        mManagers = new ManagerHolder(ItvSession.getInstance());
        playerAnalyticsSupported = context.getResources().getBoolean(R.bool.player_analytics_supported);
    }

    public void setListener(PlayerListener listener) {
        mListener = listener;
    }

    public void setSurfaceView(SurfaceView view) {
        surfaceView = view;
    }

    protected SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setThumbnailView(View view) {
        thumbnailView = view;
    }

    protected View getThumbnailView() {
        return thumbnailView;
    }

    /**
     * Plays the resource of the content from the position (milliseconds).
     */
    public boolean setVideoUrl(CommonInfo content, PlayableResource resource, PlayMode mode, long positionMillis) {
        return setVideoUrlInternal(content, resource, mode, positionMillis, false);
    }

    protected boolean setVideoUrlInternal(CommonInfo contentObj, PlayableResource videoUrl, PlayMode mode, long position, boolean isChromeCast) {
        // With no resource, returns false and changes no state.
        if (videoUrl == null) {
            return false;
        }
        // Moving to a different URL first stops the old stream, which bookmarks its position under
        // the old content; this has to happen before currentContent is replaced.
        if (mPlayerVideoUrl != null && !mPlayerVideoUrl.equals(videoUrl.getUrl())) {
            stopVideo();
        }
        currentContent = contentObj;
        playMode = mode;
        mPlayableResource = videoUrl;
        mProtocol = videoUrl.getProtocol();
        mIsEncrypted = videoUrl.isEncrypted();
        mRequestedVideoUrl = videoUrl.getUrl();
        // A positive position always wins; otherwise non-VOD modes use the given value and VOD
        // resumes from the bookmark. For example, VOD with 0 and a stored 120000 starts at 120000,
        // while LIVE with 0 starts at 0. contentObj must be non-null on the bookmark path.
        mPosition = position > 0 || mode != PlayMode.VOD ? position
                : ItvSession.getInstance().getPreferences().getLong(KEY_BOOKMARK + contentObj.getUri(), 0);
        // A new stream resets the retry count and the error flag.
        retryPlaybackCounter = 0;
        mErrorOccurred = false;
        // Speed changes are allowed only for VOD.
        allowPlaybackSpeed = mode == PlayMode.VOD;
        return true;
    }

    public CommonInfo getCurrentContent() {
        return currentContent;
    }

    public void start() {
        setPaused(false);
        doStart();
    }

    public void resume() {
        doResume();
    }

    public void seekTo(long positionMillis) {
        doSeekTo(positionMillis);
    }

    public long getCurrentPosition() {
        return getPlayerCurrentPosition();
    }

    /**
     * Keeps where the content was left, so that its next playback starts there.
     */
    protected void setBookmark(long positionMillis) {
        // Without current content nothing is saved.
        if (currentContent != null) {
            ItvSession.getInstance().getPreferences().edit().putLong(KEY_BOOKMARK + currentContent.getUri(), positionMillis).apply();
        }
    }

    protected void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void selectAudioTrack(int index) {
        String[] tracks = getAudioTracks();
        // An out-of-range index is not saved but is still passed to onSelectedAudioTrack.
        if (index >= 0 && index < tracks.length) {
            ItvSession.getInstance().getPreferences().edit().putString(KEY_AUDIO_LANGUAGE, tracks[index]).apply();
        }
        onSelectedAudioTrack(index);
    }

    /**
     * 0 turns subtitles off; track i is 1 + its index.
     */
    public void selectSubtitleTrack(int track) {
        String[] tracks = getSubtitleTracks();
        // For example, with tracks {en, fr}, track 2 saves fr; 0 saves nothing and is still passed
        // on as off.
        if (track > 0 && track <= tracks.length) {
            ItvSession.getInstance().getPreferences().edit().putString(KEY_SUBTITLE_LANGUAGE, tracks[track - 1]).apply();
        }
        onSelectedSubtitleTrack(track);
    }

    protected String getLastSelectedAudioLanguage() {
        // Null when no language has been chosen before.
        return ItvSession.getInstance().getPreferences().getString(KEY_AUDIO_LANGUAGE, null);
    }

    protected String getLastSelectedSubtitleLanguage() {
        return ItvSession.getInstance().getPreferences().getString(KEY_SUBTITLE_LANGUAGE, null);
    }

    protected void notifyListener(int what) {
        notifyListener(what, 0, 0);
    }

    protected void notifyListener(final int what, final int param1, final int param2) {
        // Posted even when called on the main thread, so the listener never runs inside the caller
        // and events arrive in the order they were raised.
        handler.post(() -> notifyListenerOnMainThread(what, param1, param2));
    }

    protected void notifyListenerOnMainThread(int what, int param1, int param2) {
        // Whether there is a listener is checked when the post runs, not when the event was
        // raised.
        if (mListener != null) {
            mListener.onPlayerEvent(what, param1, param2);
        }
    }

    protected void reportStreamingAsset() {
        if (mPlayerFeatures != null) {
            mPlayerFeatures.reportStreamingAsset(currentContent);
        }
    }

    protected void destroyPlayerFeatures() {
        if (mPlayerFeatures != null) {
            mPlayerFeatures.release();
            // Clearing the field makes a second call do nothing.
            mPlayerFeatures = null;
        }
    }

    /**
     * Opens the same stream again after the delay.
     */
    protected void retryPlayback(long delayMillis) {
        // Captured now because closePlayerStream, inside the delayed task, clears mPlayerVideoUrl.
        final String url = mPlayerVideoUrl != null ? mPlayerVideoUrl : mRequestedVideoUrl;
        handler.postDelayed(() -> {
            // Closes the stream, restores the URL, re-attaches the last surface and then starts,
            // so start runs against the restored mRequestedVideoUrl.
            closePlayerStream();
            mRequestedVideoUrl = url;
            setVideoSurface(mSurface);
            start();
        }, delayMillis);
    }

    protected void closePlayerStream() {
        mPlayerVideoUrl = null;
        stopPlayWatch();
    }

    protected void stopVideo() {
        // Bookmarks before the stream is closed, while its position can still be read.
        setBookmark(getCurrentPosition());
        closePlayerStream();
        // With both URLs cleared, a later savePlaybackData or retryPlayback finds no URL to
        // reopen.
        mRequestedVideoUrl = null;
    }

    protected void onError(int errorCode, int what) {
        ItvLog.e(TAG, "playback error " + errorCode + " (" + what + ")");
        // Reaches the listener as event 12, with errorCode as param1 and what as param2.
        notifyListener(EVENT_ERROR, errorCode, what);
    }

    /**
     * Keeps what plays and where across a re-creation of the player.
     */
    protected void savePlaybackData() {
        savedUrl = mPlayerVideoUrl != null ? mPlayerVideoUrl : mRequestedVideoUrl;
        long position = getCurrentPosition();
        // A position of 0 or less keeps the start position that was asked for.
        savedPosition = position > 0 ? position : mPosition;
    }

    protected void restoreSavedPlaybackData() {
        mRequestedVideoUrl = savedUrl;
        // Clearing mPlayerVideoUrl marks the restored URL as requested but not yet open.
        mPlayerVideoUrl = null;
        mPosition = savedPosition;
    }

    protected boolean isLiveTv() {
        return playMode == PlayMode.LIVE;
    }

    protected boolean isRestartTvStream() {
        return playMode == PlayMode.RESTART;
    }

    protected boolean isResumingRestartTV() {
        // Restart TV counts as resuming only when a start position greater than 0 was given.
        return isRestartTvStream() && mPosition > 0;
    }

    protected boolean isRecordingOrCUTV() {
        return playMode == PlayMode.RECORDING || playMode == PlayMode.CATCHUP;
    }

    /**
     * Times how long a step of the playback takes, until {@link #stopPlayWatch()}.
     */
    protected void playWatch(String step) {
        // A second call restarts the timer, so only one step is timed at a time.
        playWatchStart = SystemClock.uptimeMillis();
        ItvLog.d(TAG, step + "watch started");
    }

    protected void stopPlayWatch() {
        // Does nothing when no watch is running, so closePlayerStream can call it at any time.
        if (playWatchStart > 0) {
            ItvLog.d(TAG, "watch: " + (SystemClock.uptimeMillis() - playWatchStart) + " ms");
            playWatchStart = 0;
        }
    }

    protected void onVideoSizeChanged(int width, int height) {
        notifyListener(EVENT_VIDEO_SIZE, width, height);
    }

    @Override
    public void setVideoAspectRatio(float videoAspectRatio) {
        mVideoAspectRatio = videoAspectRatio;
    }

    @Override
    public void setCcEnabled(boolean enabled) {
        mCcEnabled = enabled;
    }

    protected SeekData getSeekData() {
        return mSeekData;
    }

    @Override
    public void setSeekData(SeekData seekData) {
        mSeekData = seekData;
    }

    @Override
    public void onUserSeekStarted() {
        mIsTrackingUserSeek = true;
    }

    @Override
    public void onUserSeekFinished(boolean seekTo) {
        mIsTrackingUserSeek = false;
    }

    @Override
    public void setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
    }

    @Override
    public void setDetailsObject(CommonInfo detailsObject) {
        videoDetails = detailsObject;
    }

    @Override
    public void resetAnalytics() {
        // the rows are kept by the player that has them
    }

    /**
     * Engine-specific hooks behind getCurrentPosition, start, resume and seekTo.
     */
    protected abstract long getPlayerCurrentPosition();

    protected abstract void doStart();

    protected abstract void doResume();

    protected abstract void doSeekTo(long whereto);

    protected abstract boolean isUnterminatedStream();

    /**
     * Receives the raw selection after any preference save, including out-of-range values and 0
     * for subtitles off.
     */
    protected abstract void onSelectedSubtitleTrack(int track);

    protected abstract void onSelectedAudioTrack(int track);
}
