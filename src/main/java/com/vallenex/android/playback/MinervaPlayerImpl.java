/*
 * Adapts the VOCommonPlayer engine to the SharedPlayer playback contract and doubles as the
 * engine's event listener. The engine is built lazily: setVideoSurface, once it has both a surface
 * and a URL, rebuilds the engine after certain errors or a decoder-mode change, then runs
 * initPlayer, setupParameters and initPlayerFeatures in that order before calling start(). doStart
 * either creates the engine or opens the requested URL through playVideo, which issues an
 * asynchronous open. onVOEvent then drives playback: open-finished seeks and starts, render start
 * emits start notifications, buffering events toggle two flags, and failures go through onError's
 * retry logic. Thumbnail objects, analytics export and DRM setup all share the engine reference
 * and are torn down with it in uninitPlayer.
 */
package com.vallenex.android.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.TrackingDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.itvfusion.devices.CasIdProvider;
import com.vallenex.android.itvfusion.devices.PlayerFeatures;
import com.vallenex.android.models.VideoSizingOption;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.CommonFunc;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PlaybackUtils;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPChunkInfo;
import com.visualon.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPPlaylistData;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo;
import com.visualon.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.visualon.OSMPUtils.voOSChunkInfo;
import com.visualon.OSMPUtils.voOSChunkSample;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * onVOEvent is registered on the engine in setVideoSurface and unregistered in onError, while
 * mEnablePlayerListener gates handling without unregistering.
 */
public class MinervaPlayerImpl extends SharedPlayer implements MinervaPlayer, VOCommonPlayerListener {

    private final static String TAG = MinervaPlayerImpl.class.getSimpleName();


    /**
     * Default SharedPreferences key for the last bitrate reported by an adaptive bitrate-change
     * event; setupOpenParameters reads it back as the initial bitrate when no configured initial
     * bitrate is positive.
     */
    public final static String KEY_LAST_BITRATE = "PLAYER_LAST_USED_BITRATE";

    /**
     * Property key passed to the engine's asset property getValue to read a track's language
     * string in the subtitle and audio listings.
     */
    public static final int KEY_LANGUAGE = 1;

    /**
     * Holds the zoom mode constant name written by setZoomMode; initPlayer restores it with
     * valueOf, so the stored text must stay an exact constant name.
     */
    private static final String ZOOM_PREF_KEY = "pref_zoom_mode";

    /**
     * Null means no engine, and nearly every method checks it first; created by initPlayer through
     * setVideoSurface and set back to null by uninitPlayer.
     */
    protected VOCommonPlayer mMediaPlayer = null;
    /**
     * Separate flags for video and audio, set by start-buffer events and cleared by stop-buffer
     * events; isBuffering is true while either is set. setVideoUrlInternal resets both so a new
     * URL never inherits a stale buffering state.
     */
    protected boolean mVideoBufferStart, mAudioBufferStart;

    /**
     * Set by onError for codes 1 through 67; the next setVideoSurface call that has a URL destroys
     * and rebuilds the engine and clears this flag.
     */
    protected boolean isLastErrorRequiringRecreationOfPlayer = false;
    /**
     * Decoder mode the current engine was built for; setVideoSurface rebuilds the engine whenever
     * shouldUseSoftwareDecoder no longer matches it.
     */
    protected boolean lastPlaybackUsedSWDecoder = false;

    private EmbeddedThumbnailHandler mThumbnailHandler;
    private BatchRangedThumbnailRequester mThumbnailRequester;
    private ThumbnailDisplayController mThumbnailDisplayController;
    /**
     * Read once from resources; when true, setupParameters passes a pre-agreed license string to
     * the engine.
     */
    private final boolean mSetPreagreedLicense;
    /**
     * When true, a codec-unsupported retry switches to software decoding for that retry only,
     * without persisting the session's software decoder setting.
     */
    private boolean mResetHWDecoder;
    private AnalyticsEntriesContainer analyticsEntriesContainer;
    private AppAnalyticsExport appAnalyticsExport;
    private String mAnalyticsAgentId;
    /**
     * mIsSuspended is true between suspend and the resume in setVideoSurface and keeps the engine
     * from being suspended twice; mSuspendOccurred is set at suspend and cleared only by
     * uninitPlayer.
     */
    private boolean mIsSuspended;
    private boolean mSuspendOccurred;

    /**
     * Makes initDRM run once per engine; uninitPlayer clears it so a rebuilt engine receives the
     * verification info again.
     */
    private boolean mIsDrmSet = false;

    /**
     * Started at video render start for restart TV and recordings with a callback that sends
     * notification 3; the seek-complete event marks the seek done and calls checkStart.
     */
    private DelayedStartEventTimer delayedStartEventTimer = new DelayedStartEventTimer();

    /**
     * Engine configuration JSON that setupParameters adds to every configured engine, turning on
     * the http302redirect option.
     */
    private static final String HTTP302REDIRECT_CONFIG_STRING = "{\"http302redirect\": \"true\"}";

    /**
     * Reads two resource flags, loads the DRM native library only when its .so file exists, copies
     * cap.xml through CommonFunc.copyFile for setupParameters to read later, and builds the
     * analytics container and exporter when player analytics are supported. No engine is created
     * here.
     */
    public MinervaPlayerImpl(Context ctx) {
        super(ctx);

        mSetPreagreedLicense = ctx.getResources().getBoolean(R.bool.visualon_set_preagreed_license);
        mResetHWDecoder = ctx.getResources().getBoolean(R.bool.reset_decoder_on_every_playback);

        final String libName = CasIdProvider.getDRMLibrarySOName();
        // System.loadLibrary takes the bare name and resolves lib<name>.so, so the existence check
        // builds that same file name by hand.
        String libPath = CommonFunc.getUserNativeLibPath(ctx) + "/lib" + libName + ".so";

        if (new File(libPath).exists()) {
            ItvLog.d(TAG, "Before loadLibrary, lib" + libName);
            System.loadLibrary(libName);
            ItvLog.d(TAG, "After loadLibrary, lib" + libName);
        } else {
            ItvLog.d(TAG, "File " + libPath + " does not exist. Can't loadLibrary.");
        }

        CommonFunc.copyFile(ctx, "cap.xml", "cap.xml");

        // Both analytics objects exist only when player analytics are supported; later code tests
        // them for null instead of the flag.
        if (playerAnalyticsSupported) {
            analyticsEntriesContainer = new AnalyticsEntriesContainer(ctx, null);
            appAnalyticsExport = new AppAnalyticsExport(analyticsEntriesContainer);
        }
    }

    /**
     * Position relative to the start of the stream window. Example: engine position 125000 with
     * minimum 100000 gives 25000. Returns -1 without an engine.
     */
    @Override
    protected long getPlayerCurrentPosition() {
        return (mMediaPlayer == null) ? -1 : (mMediaPlayer.getPosition() - mMediaPlayer.getMinPosition());
    }

    /**
     * Raw engine window bounds, truncated to int; 0 without an engine.
     */
    public int getMinPosition() {
        return (mMediaPlayer == null) ? 0 : (int) mMediaPlayer.getMinPosition();
    }

    public int getMaxPosition() {
        return (mMediaPlayer == null) ? 0 : (int) mMediaPlayer.getMaxPosition();
    }

    /**
     * True whenever an engine exists and the paused flag is clear, even before playback has really
     * begun.
     */
    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && !paused;
    }

    @Override
    public boolean isPaused() {
        return mMediaPlayer != null && paused;
    }

    /**
     * Stores the current position as the bookmark. The listener gets notification 5 even when
     * there is no engine.
     */
    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            setPaused(true);
            setBookmark(getCurrentPosition());
        }
        notifyListener(5);
    }


    /**
     * Needs a surface. Without an engine it goes through setVideoSurface, which builds one; with
     * an engine it opens the pending requested URL directly.
     */
    @Override
    protected void doStart() {
        if (mSurface != null) {
            //for the first time
            if (mMediaPlayer == null) {
                setVideoSurface(mSurface);
            } else {
                if (!TextUtils.isEmpty(mRequestedVideoUrl)) {
                    playVideo(mRequestedVideoUrl);
                }
            }
        }
    }

    /**
     * Thumbnails are requested on every resume; requestThumbnails returns early when a requester
     * already exists. The engine restarts only from the paused state, and notification 6 is sent
     * before the paused flag is cleared.
     */
    @Override
    protected void doResume() {
        if (mMediaPlayer != null) {
            requestThumbnails();
            if (isPaused()) {
                mMediaPlayer.start();
                notifyListener(6);
                setPaused(false);
            }
        }
    }

    /**
     * Stops and closes the stream but keeps the engine. The thumbnail requester, handler and
     * display controller are dropped together so the next stream builds them anew; the controller
     * is torn down only when a requester existed.
     */
    @Override
    protected void closePlayerStream() {
        if (mMediaPlayer != null) {
            ItvLog.d(TAG, "closePlayerStream()");
            mMediaPlayer.stop();
            mMediaPlayer.close();
        }

        if (mThumbnailRequester != null) {
            mThumbnailRequester.cancel();
            mThumbnailRequester = null;
            mThumbnailHandler = null;
            if (mThumbnailDisplayController != null) {
                mThumbnailDisplayController.resignActive();
                mThumbnailDisplayController = null;
            }
        }

        super.closePlayerStream();
    }

    /**
     * mIsMuted changes only when an engine exists, and uninitPlayer clears it again.
     */
    @Override
    public void mute() {
        if (mMediaPlayer != null) {
            mIsMuted = true;
            mMediaPlayer.mute();
        }
    }

    @Override
    public void unmute() {
        if (mMediaPlayer != null) {
            mIsMuted = false;
            mMediaPlayer.unmute();
        }
    }

    @Override
    public void zoomIn() {
        setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_PANSCAN);
    }

    @Override
    public void zoomOut() {
        setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX);
    }

    /**
     * Applies the mode to the engine if there is one and always persists its constant name, so a
     * zoom chosen before the engine exists is applied by the next initPlayer.
     */
    private void setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE zoomMode) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setZoomMode(zoomMode, null);
        }

        final SharedPreferences.Editor edit = ItvSession.getInstance().getPreferences().edit();
        edit.putString(ZOOM_PREF_KEY, zoomMode.toString());
        edit.apply();
    }

    /**
     * Unlike setZoomMode this does not persist; initPlayer reads the saved sizing id back through
     * VideoSizingOption.getSavedVideoSizingId.
     */
    private void setVideoSizingInternal(VOOSMPType.VO_OSMP_ZOOM_MODE mode) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setZoomMode(mode, null);
        }
    }

    /**
     * Id 1 maps to letterbox and 2 to fit-window; any other id leaves the zoom mode as it was.
     */
    @Override
    public void setVideoSizing(int videoSizingId) {
        if (1 == videoSizingId) {
            setVideoSizingInternal(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX);
        } else if (2 == videoSizingId) {
            setVideoSizingInternal(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW);
        }
    }

    /**
     * Takes a position relative to the window start, clamps it to 0..duration and converts it back
     * to an absolute engine position. Example: whereto 5000000 with duration 3000000 and minimum
     * 600000 becomes 3000000, then 3600000; a negative value ends at the minimum.
     */
    @Override
    protected void doSeekTo(long whereto) {
        if (mMediaPlayer != null) {
            whereto = Math.max(0, Math.min(whereto, getPlayerDuration()));
            whereto += mMediaPlayer.getMinPosition();
            mMediaPlayer.setPosition(whereto);
        }
    }

    /**
     * Window length is max minus min; when that is zero or negative it falls back to the engine's
     * getDuration. Example: max 3600000 and min 600000 give 3000000, while max equal to min gives
     * getDuration(). Returns -1 without an engine.
     */
    @Override
    public long getPlayerDuration() {
        long dur = mMediaPlayer == null ? -1 : mMediaPlayer.getMinPosition();
        dur = mMediaPlayer == null ? -1 : mMediaPlayer.getMaxPosition() - dur;
        return dur <= 0 ? (mMediaPlayer == null ? -1 : mMediaPlayer.getDuration()) : dur;
    }

    /**
     * Counts as unterminated when the engine reports no maximum position or a window starting
     * below 1.
     */
    @Override
    protected boolean isUnterminatedStream() {
        return mMediaPlayer != null && (mMediaPlayer.getMaxPosition() == 0 || mMediaPlayer.getMinPosition() < 1);
    }

    @Override
    public boolean hasSubtitleTracks() {
        return mMediaPlayer != null && mMediaPlayer.getSubtitleCount() > 0;
    }

    /**
     * Also requires a selected audio index of at least 0, so a stream that has audio tracks but no
     * selection reports false.
     */
    @Override
    public boolean hasAudioTracks() {
        return mMediaPlayer != null && mMediaPlayer.getAudioCount() > 0 && getSelectedAudioTrack() > -1;
    }

    /**
     * One slot per engine subtitle track; a slot stays null when that track has no properties, and
     * a negative count yields an empty array.
     */
    @Override
    public String[] getSubtitleTracks() {
        if (mMediaPlayer == null)
            return new String[0];

        int countSubtitles = Math.max(0, mMediaPlayer.getSubtitleCount());
        String[] array = new String[countSubtitles];

        for (int i = 0; i < array.length; i++) {
            VOCommonPlayerAssetSelection.VOOSMPAssetProperty subtitleProperty = mMediaPlayer.getSubtitleProperty(i);
            if (subtitleProperty.getPropertyCount() != 0)
                array[i] = (String) subtitleProperty.getValue(KEY_LANGUAGE);
        }
        return array;
    }

    /**
     * The UI index is the engine index plus one, reserving 0 for subtitles off; example: engine
     * subtitle index 2 returns 3. Returns 0 while captions are disabled or there is no engine.
     */
    @Override
    public int getSelectedSubtitleTrack() {
        if (mCcEnabled && mMediaPlayer != null) {
            return mMediaPlayer.getPlayingAsset().getSubtitleIndex() + 1;
        }
        return 0;
    }

    /**
     * Inverse of getSelectedSubtitleTrack: 0 or less disables captions, and i selects engine index
     * i-1. The selection is changed and committed only when it differs, because selectSubtitle
     * takes effect through commitSelection. Expects an engine for positive i.
     */
    @Override
    protected void onSelectedSubtitleTrack(int i) {
        if (i <= 0) {
            setCcEnabled(false);
        } else {
            int index = i - 1;
            setCcEnabled(true);
            if (mMediaPlayer.getPlayingAsset().getSubtitleIndex() != index) {
                mMediaPlayer.selectSubtitle(index);
                mMediaPlayer.commitSelection();
            }
        }
    }

    /**
     * Languages come in engine order; if any track lacks a language string, the whole result
     * becomes an empty array instead of a partial list.
     */
    @Override
    public String[] getAudioTracks() {
        int countAudios = Math.max(0, mMediaPlayer == null ? 0 : mMediaPlayer.getAudioCount());
        String[] array = new String[countAudios];

        for (int i = 0; i < array.length; i++) {
            array[i] = (String) mMediaPlayer.getAudioProperty(i).getValue(KEY_LANGUAGE);
            if (array[i] == null) {
                return new String[0];
            }
        }
        return array;
    }

    /**
     * Engine audio index is used directly, with no offset unlike subtitles; expects an engine.
     */
    @Override
    public int getSelectedAudioTrack() {
        return mMediaPlayer.getPlayingAsset().getAudioIndex();
    }

    /**
     * Selects and commits only when the index differs from the playing one; expects an engine.
     */
    @Override
    protected void onSelectedAudioTrack(int i) {
        if (mMediaPlayer.getPlayingAsset().getAudioIndex() != i) {
            mMediaPlayer.selectAudio(i);
            mMediaPlayer.commitSelection();
        }
    }

    /**
     * Buffer flags are cleared before super records the new resource. setVideoSurface with the
     * current surface then builds the engine if needed and calls start(); setOk reflects only
     * super's result.
     */
    @Override
    protected boolean setVideoUrlInternal(CommonInfo contentObj, PlayableResource videoUrl, PlayMode mode, long position, boolean isChromeCast) {
        mVideoBufferStart = false;
        mAudioBufferStart = false;
        final boolean setOk = super.setVideoUrlInternal(contentObj, videoUrl, mode, position, isChromeCast);

        setVideoSurface(mSurface);

        return setOk;
    }

    /**
     * Creates and initialises the engine with the app's native library directory, then configures
     * aspect ratio, zoom, sizing, captions, analytics and the user agent. Called only from
     * setVideoSurface, where setupParameters and initPlayerFeatures always follow it.
     */
    private void initPlayer() {
        mMediaPlayer = new VOCommonPlayerImpl();

        String userPath = CommonFunc.getUserNativeLibPath(mContext) + "/";
        ItvLog.d(TAG, "APK path:" + userPath);

        VOOSMPType.VO_OSMP_PLAYER_ENGINE playerType = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;

        VOOSMPInitParam initParam = new VOOSMPInitParam();
        initParam.setContext(mContext);
        initParam.setLibraryPath(userPath);

        // On any code other than success, the failure goes to onError with its numeric value and
        // the remaining configuration is skipped.
        VOOSMPType.VO_OSMP_RETURN_CODE playerInitReturn = mMediaPlayer.init(playerType, initParam);

        Log.i(TAG, String.format("init() completed with code (name: %s) (value: %d)", playerInitReturn.name(), playerInitReturn.getValue()));
        if (playerInitReturn != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            onError(playerInitReturn.getValue(), 0);
            return;
        }

        // raw player parameter 292, set when forced OpenGL is disabled
        if (mContext.getResources().getBoolean(R.bool.disable_force_opengl)) {
            mMediaPlayer.setParameter(292, 1);
        }

        mMediaPlayer.setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO);

        // Restores the zoom persisted by setZoomMode; setVideoSizing runs afterwards, so a saved
        // sizing id of 1 or 2 overrides the restored zoom.
        final String zoomMode = ItvSession.getInstance().getPreferences().getString(ZOOM_PREF_KEY, "");
        if (!TextUtils.isEmpty(zoomMode)) {
            mMediaPlayer.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.valueOf(zoomMode), null);
        }
        setVideoSizing(VideoSizingOption.getSavedVideoSizingId(mContext));

        // Pushes the current caption flag into the new engine through displayCC.
        setCcEnabled(mCcEnabled);

        if (playerAnalyticsSupported) {
            mMediaPlayer.enableAnalyticsAgent(true);
            mMediaPlayer.setAnalyticsAgentAppID(mContext.getPackageName());

            // The customer/device CUID is built once per player object and reused for every later
            // engine.
            if (mAnalyticsAgentId == null) {
                mAnalyticsAgentId = String.format(Locale.ROOT, "customer:%s:device:%s", mManagers.sessionData.getCustomerId(), mManagers.sessionData.getDeviceId());
                ItvLog.i(TAG, "Enable Analytics agent with CUID: " + mAnalyticsAgentId);
            }
            mMediaPlayer.setAnalyticsAgentCUID(mAnalyticsAgentId);
        }

        //setting custom user agent
        String userAgent = mContext.getResources().getString(R.string.player_custom_user_agent_string);
        if (!TextUtils.isEmpty(userAgent)) {
            mMediaPlayer.setHTTPHeader("User-Agent", userAgent);
        }
    }

    /**
     * Configures DRM, device capabilities, licensing, captions, languages and analytics on a
     * freshly initialised engine, and records the DRM library name in selectedDRMLibrary for
     * requestDRMLibraryChange. A setDRMFilePath failure or a pre-agreed license failure returns
     * early and skips every later step, including language preferences and the redirect
     * configuration; a capability file failure is only logged.
     */
    private void setupParameters() {
        Log.d(TAG, "setupParameters()");
        // HLS gets the HLS DRM library; every other protocol gets the DASH one.
        if (mProtocol.equals(PlayableResource.Protocol.HLS)) {
            selectedDRMLibrary = CasIdProvider.getHLSDRMLibraryName();
            mMediaPlayer.setDRMLibrary(selectedDRMLibrary, CasIdProvider.getHLSDRMLibraryAPIName());
        } else {
            selectedDRMLibrary = CasIdProvider.getDASHDRMLibraryName();
            mMediaPlayer.setDRMLibrary(selectedDRMLibrary, CasIdProvider.getDASHDRMLibraryAPIName());
        }

        String userPath = CommonFunc.getUserPath(mContext);
        String capFilePath = userPath + "/cap.xml";
        VOOSMPType.VO_OSMP_RETURN_CODE ret1 = mMediaPlayer.setDeviceCapabilityByFile(capFilePath);
        if (ret1 != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            ItvLog.e(TAG, "Ignoring setDeviceCapabilityByFile() failed with code " + ret1);
        }

        String drmPath = CommonFunc.getUserPath(mContext);
        VOOSMPType.VO_OSMP_RETURN_CODE ret2 = mMediaPlayer.setDRMFilePath(drmPath);
        if (ret2 != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            ItvLog.e(TAG, String.format(Locale.US, "setDRMFilePath(%s) failed with code %s", CommonFunc.getUserPath(mContext), ret2));
            return;
        }

        // The voVidDec.dat asset is read into a 32 KiB buffer that is handed to the engine; an
        // IOException is only printed.
        byte bufLicenseData[] = new byte[32 * 1024];
        try {
            InputStream inStream = mContext.getAssets().open("voVidDec.dat");
            inStream.read(bufLicenseData);
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setLicenseContent(bufLicenseData);

        if (mSetPreagreedLicense) {
            // Two raw resources are each read through getLicenseKey and joined in this order to
            // form the license string.
            String licensekey1 = getLicenseKey(R.drawable.mse_pull_64_64) + getLicenseKey(R.drawable.mse_pull_32_32);

            VOOSMPType.VO_OSMP_RETURN_CODE ret3 = mMediaPlayer.setPreAgreedLicense(licensekey1);
            if (ret3 != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                ItvLog.e(TAG, String.format(Locale.US, "setPreAgreedLicense() failed with code %s", ret3));
                return;
            }
        }
        mMediaPlayer.enableSubtitle(mCcEnabled);

        // Preferred languages combine the session data with the last language the user chose.
        final String[] audioTracks = TrackUtils.getPreferredAudioLanguages(mManagers.sessionData, getLastSelectedAudioLanguage());

        final String[] subtitleTracks = TrackUtils.getPreferredSubtitleLanguages(mManagers.sessionData, getLastSelectedSubtitleLanguage());

        mMediaPlayer.setPreferredAudioLanguage(audioTracks);
        mMediaPlayer.setPreferredSubtitleLanguage(subtitleTracks);

        mMediaPlayer.addConfiguration(HTTP302REDIRECT_CONFIG_STRING);

        // The exporter is attached only when analytics are supported. It is registered as its own
        // export listener only when an analytics listener is already set, the same rule
        // setAnalyticsListener applies.
        if (appAnalyticsExport != null) {
            appAnalyticsExport.setPlayer(mMediaPlayer);
            appAnalyticsExport.enableAnalyticsExport(true);
            if (analyticsListener != null) {
                appAnalyticsExport.setAnalyticsExportListener(appAnalyticsExport);
            } else {
                appAnalyticsExport.setAnalyticsExportListener(null);
            }
        }
    }

    /**
     * Applies bitrate limits, initial bitrate, buffering times and the DSP clock before each open.
     * Preference values of 0 or below count as unset and are not applied.
     */
    private void setupOpenParameters() {
        //Setup bitrate threshold
        int minBitrate = PreferenceSetting.PLAYER_MINIMUM_BITRATE.getValueAsInt(mContext);
        int maxBitrate = PreferenceSetting.PLAYER_MAXIMUM_BITRATE.getValueAsInt(mContext);
        // The threshold is set when either bound is positive; the other bound is passed as it is.
        if (minBitrate > 0 || maxBitrate > 0) {
            mMediaPlayer.setBitrateThreshold(minBitrate, maxBitrate);
        }

        //Setup initial bitrate
        int initialBitrate = PreferenceSetting.PLAYER_INITIAL_BITRATE.getValueAsInt(mContext);
        // Falls back to the last bitrate saved by the bitrate-change event, or -1 when none was
        // saved.
        if (initialBitrate <= 0) {
            initialBitrate = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(KEY_LAST_BITRATE, -1);
        }

        if (initialBitrate > 0) {
            // The value is raised by one and rejected if it reaches either bound. Example: saved
            // 800000 becomes 800001, and with max 800000 the test 800000 <= 800001 logs and skips
            // it; with min 500000, a saved 499999 becomes 500000 and min >= 500000 rejects it.
            initialBitrate++;
            if ((maxBitrate > 0 && maxBitrate <= initialBitrate) || (minBitrate > 0 && minBitrate >= initialBitrate)) {
                ItvLog.w(TAG, String.format(Locale.ROOT, "setPlayerSetting setInitialBitrate() ignored because %d bps is out of bitrate threshold range(%d - %d)", initialBitrate, minBitrate, maxBitrate));
            } else {
                mMediaPlayer.setInitialBitrate(initialBitrate);
            }
        }


        //buffering
        setPlayerSetting(PreferenceSetting.PLAYER_INITIAL_BUFFERING_TIME, mMediaPlayer::setInitialBufferingTime, "setInitialBufferingTime()");
        // Each buffering setting goes through setPlayerSetting, which calls the engine setter only
        // for a positive value.
        setPlayerSetting(PreferenceSetting.PLAYER_PLAYBACK_BUFFERING_TIME, mMediaPlayer::setPlaybackBufferingTime, "setPlaybackBufferingTime()");
        setPlayerSetting(PreferenceSetting.PLAYER_MAX_BUFFER_TIME, mMediaPlayer::setMaxBufferingTime, "setMaxBufferingTime()");

        if (mContext.getResources().getBoolean(R.bool.setting_player_enable_dsp_clock)) {
            mMediaPlayer.enableDSPClock(true);
        }
    }

    /**
     * Reads the setting as an int and calls the setter only when it is positive, so 0 or a
     * negative value leaves the engine as it was.
     */
    private void setPlayerSetting(PreferenceSetting setting, Functions.Consumer<Integer> setFunction, String settingInfo) {
        int settingValue = setting.getValueAsInt(mContext);
        if (settingValue > 0) {
            setFunction.accept(settingValue);
        }
    }

    /**
     * Builds PlayerFeatures only when mPlayerFeatures is not already set, then reports the
     * streaming asset; an ExecutionException is logged and mPlayerFeatures stays unset.
     */
    protected void initPlayerFeatures() {
        if (mPlayerFeatures == null) {
            try {
                mPlayerFeatures = new PlayerFeatures(mMediaPlayer, mManagers);
                reportStreamingAsset();
            } catch (ExecutionException e) {
                ItvLog.e(TAG, "Unable to start player analytics!", e);
            }
        }
    }

    /**
     * mEnablePlayerListener gates onVOEvent, and while it is false events are only logged.
     * playVideo enables it and stopVideo disables it.
     */
    private void setPlayerListenerEnabled(boolean enable) {
        ItvLog.d(TAG, "setPlayerListenerEnabled: " + enable);
        mEnablePlayerListener = enable;
    }

    /**
     * A URL equal to the one already playing only re-sends notification 3. If the protocol now
     * needs a different DRM library, the engine is destroyed and rebuilt through setVideoSurface
     * first. The method then sets the view, decoders, DRM and open parameters, issues the
     * asynchronous open, and moves the URL from requested to playing; the actual start waits for
     * the open-finished event.
     */
    private void playVideo(String videoUrl) {
        if (videoUrl.equals(mPlayerVideoUrl)) {
            ItvLog.d(TAG, "Already playing : " + videoUrl);
            notifyListener(3);
            return;
        }
        if (requestDRMLibraryChange()) {
            destroyPlayer();
            setVideoSurface(mSurface);
        }
        if (mSurfaceView != null) {
            mMediaPlayer.setView(mSurfaceView);
        }
        setPlayerListenerEnabled(true);
        ItvLog.d(TAG, "Play video: " + videoUrl);

        VOOSMPType.VO_OSMP_SRC_FORMAT sourceFormat = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
        VOOSMPType.VO_OSMP_SRC_FLAG mode = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
        VOOSMPOpenParam openParam = new VOOSMPOpenParam();

        // Defaults to software decoders; hardware auto-selection with MediaCodec audio is used
        // unless shouldUseSoftwareDecoder says otherwise.
        int videoDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
        int audioDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
        String decoderType = "software";

        if (!shouldUseSoftwareDecoder()) {
            videoDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
            audioDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue();
            decoderType = "hardware auto selected";
        } else {
            // Clearing retryWithSWDecoder makes a software retry last for this one open. The next
            // playback returns to hardware unless the session setting forces software, and
            // setVideoSurface then rebuilds the engine for the changed mode.
            retryWithSWDecoder = false;
        }

        final String versionInfo = String.format("Use VisualOn v%s (%s). Selected decoder: %s ", mMediaPlayer.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK), mMediaPlayer.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_DRM_VENDOR_A), decoderType);
        ItvLog.i(TAG, versionInfo);

        // The video and audio decoder type values are combined by bitwise OR into one value for
        // the open parameters.
        final int selectedDecoderType = videoDecoderType | audioDecoderType;
        openParam.setDecoderType(selectedDecoderType);

        // Runs only for encrypted content with a CAS server. HLS sets verification info on the
        // engine once through initDRM; other protocols attach a license manager, built from the
        // resource's license URL, to the open parameters.
        if (mIsEncrypted && (ItvEdgeManager.CAS_SERVER != null)) {
            if (mProtocol.equals(PlayableResource.Protocol.HLS)) {
                initDRM();
            } else {
                VOOSMPDrmLicenseManager drmLicenseManager = getDrmLicenseManager((String) mPlayableResource.getProtocolData("PROTOCOL_DATA_LICENSE_URL"));

                openParam.setDrmLicenseManager(drmLicenseManager);
            }
        }
        setupOpenParameters();

        mMediaPlayer.open(videoUrl, mode, sourceFormat, openParam);

        // Set after the open is issued. playVideo's equality check and isActive rely on it, and
        // clearing mRequestedVideoUrl keeps doStart from opening the same URL again.
        mPlayerVideoUrl = videoUrl;
        mRequestedVideoUrl = null;
        if (analyticsEntriesContainer != null) {
            setAnalyticsEntryContentURl();
            analyticsEntriesContainer.setDeviceIP(StbManager.getIpAddress(mContext));
        }
    }

    /**
     * Builds one preference with DRM type 2, the given URL as LA_URL (an empty string becomes
     * null, and null stays null), and no custom data or retriever.
     */
    private VOOSMPDrmLicenseManager getDrmLicenseManager(String licenseServiceURL) {
        HashMap<String, Object> drmLicenseConfig = new HashMap<>();
        drmLicenseConfig.put("DRM_TYPE", 2);
        if ("".equals(licenseServiceURL)) {
            drmLicenseConfig.put("LA_URL", null);
        } else {
            drmLicenseConfig.put("LA_URL", licenseServiceURL);
        }
        drmLicenseConfig.put("CUSTOM_DATA", null);
        drmLicenseConfig.put("LICENSE_RETRIEVER", null);

        VOOSMPDrmLicenseManager drmLicenseManager = VOOSMPLicenseManager.newLicenseManager();
        drmLicenseManager.addPreference(drmLicenseConfig);

        return drmLicenseManager;
    }

    /**
     * DRM library name last set on the engine by setupParameters; null until the first setup.
     */
    private String selectedDRMLibrary;

    /**
     * True when the library for the current protocol differs from the one set, including while
     * selectedDRMLibrary is still null. DASH picks the DASH name and any other protocol picks the
     * HLS name.
     */
    private boolean requestDRMLibraryChange() {
        return !(PlayableResource.Protocol.DASH.equals(mProtocol) ? CasIdProvider.getDASHDRMLibraryName() : CasIdProvider.getHLSDRMLibraryName()).equals(selectedDRMLibrary);
    }

    /**
     * The content URL is formatted as the playing URL followed by the content id in parentheses.
     * It is skipped until both the container and the details exist, and runs after each open and
     * whenever the details change.
     */
    private void setAnalyticsEntryContentURl() {
        if (analyticsEntriesContainer != null && videoDetails != null) {
            final String content = String.format("%s (%s)", mPlayerVideoUrl, videoDetails.getContentId());
            analyticsEntriesContainer.setContentUrl(content);
        }
    }

    /**
     * Event handling is disabled first, so callbacks arriving during the stop are only logged.
     */
    @Override
    protected void stopVideo() {
        setPlayerListenerEnabled(false);
        super.stopVideo();
    }

    /**
     * True only on API level 27 and above.
     */
    @Override
    public boolean canStopVideoOnActivityStop() {
        return Build.VERSION.SDK_INT > 26;
    }

    /**
     * Active when an engine exists and a URL is either playing or pending.
     */
    @Override
    public boolean isActive() {
        return mMediaPlayer != null && (mPlayerVideoUrl != null || mRequestedVideoUrl != null);
    }

    @Override
    public boolean isBuffering() {
        return mAudioBufferStart || mVideoBufferStart;
    }

    /**
     * Closes the stream and drops the engine reference without calling the engine's destroy.
     */
    @Override
    public void uninitPlayer() {
        uninitPlayer(true, false);
    }

    @Override
    public void setPlaybackSpeed(float value) {
        if (Float.compare(currentPlaybackSpeed, value) != 0) {
            mMediaPlayer.setAudioPlaybackSpeed(value);
            currentPlaybackSpeed = value;
        }
    }

    @Override
    public boolean supportsPlaybackSpeed() {
        return allowPlaybackSpeed;
    }

    /**
     * Closes the stream and also destroys the native engine before dropping the reference.
     */
    @Override
    public void destroyPlayer() {
        uninitPlayer(true, true);
    }

    /**
     * Does nothing without an engine. The stream closes while the engine is still referenced,
     * analytics export and player features are torn down, and the engine is optionally destroyed.
     * Then the reference and every per-engine flag are reset, so the next setVideoSurface starts
     * from a fresh initPlayer.
     */
    protected void uninitPlayer(boolean stopStream, boolean destroy) {
        if (mMediaPlayer != null) {
            if (stopStream) {
                closePlayerStream();
            }

            if (appAnalyticsExport != null) {
                appAnalyticsExport.destroy();
            }
            destroyPlayerFeatures();
            if (destroy) {
                mMediaPlayer.destroy();
            }

            mMediaPlayer = null;
            mIsSuspended = mSuspendOccurred = mErrorOccurred = mIsSurfaceSet = mIsMuted = mIsDrmSet = false;
        }

    }

    /**
     * Software decoding applies during a codec retry or when the session setting enables it;
     * setVideoSurface compares this with lastPlaybackUsedSWDecoder to decide on a rebuild.
     */
    private boolean shouldUseSoftwareDecoder() {
        return retryWithSWDecoder || ItvSession.getInstance().isSoftwareDecoderEnabled();
    }

    /**
     * Set by onError for a codec-unsupported retry and cleared in playVideo once that retry opens
     * with software decoders.
     */
    private boolean retryWithSWDecoder;

    /**
     * Detaches the event listener, marks the error, and chooses between a delayed retry and
     * reporting upward. Code 99990 retries once with the software decoder when the session allows
     * a decoder change and nothing has been retried yet. Download failures retry every time. Any
     * other non-zero code retries while fewer than 3 retries have been made, and 0 never retries.
     */
    @Override
    protected void onError(int errorCode, int what) {
        ItvLog.d(TAG, "onError()", new RuntimeException());
        if (mMediaPlayer != null)
            mMediaPlayer.setOnEventListener(null);

        mErrorOccurred = true;
        // Codes 1 to 67 mark that the engine must be rebuilt before the next playback; example: 45
        // sets the flag, while 0 and 68 clear it.
        isLastErrorRequiringRecreationOfPlayer = errorCode > 0 && errorCode < 68;

        boolean shouldRetryPlayback = false;

        // 99990 is reported for an unsupported codec
        if (errorCode == 99990
                && ItvSession.getInstance().canChangePlayerDecoder()
                && retryPlaybackCounter == 0 && !retryWithSWDecoder) {

            shouldRetryPlayback = true;
            retryPlaybackCounter++;

            // With mResetHWDecoder false, software decoding becomes the persisted session choice.
            // With it true, only retryWithSWDecoder forces software, and playVideo clears that
            // after one open.
            if (!mResetHWDecoder) {
                ItvSession.getInstance().setSoftwareDecoderEnabled(true, true);
            }

            retryWithSWDecoder = true;

            ItvLog.d(TAG, "Retry playback with software decoder.");
        } else if (errorCode == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.getValue()) {
            shouldRetryPlayback = true;
            retryPlaybackCounter++;
            ItvLog.d(TAG, "Retry playback on download fail.");
        } else if (errorCode != 0 && retryPlaybackCounter < 3) {
            shouldRetryPlayback = true;
            retryPlaybackCounter++;
            ItvLog.d(TAG, "Retry playback - " + retryPlaybackCounter + ".");
        }

        if (shouldRetryPlayback) {
            // The delay grows by one second per retry, capped at mRetryDelayMaxMillis; example:
            // the second retry waits 2000 ms unless the cap is lower.
            retryPlayback(Math.min(retryPlaybackCounter * 1000, mRetryDelayMaxMillis));
        } else {
            retryPlaybackCounter = 0;
            super.onError(errorCode, what);
        }
    }

    /**
     * Maps a width/height ratio to a supported engine ratio through narrow open bands, after super
     * stores it; 0 or no engine stops there. Example: 1.777 gives 16:9 and 1.333 gives 4:3. Values
     * outside every band, such as 1.5, 1.85 or any negative value, throw
     * UnsupportedOperationException.
     */
    @Override
    public void setVideoAspectRatio(float videoAspectRatio) {
        super.setVideoAspectRatio(videoAspectRatio);

        if (mMediaPlayer == null || videoAspectRatio == 0) {
            return;
        }

        if (videoAspectRatio > 0.9f && videoAspectRatio < 1.1f) {
            mMediaPlayer.setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_11);
        } else if (videoAspectRatio > 1.3f && videoAspectRatio < 1.4f) {
            mMediaPlayer.setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_43);
        } else if (videoAspectRatio > 1.7f && videoAspectRatio < 1.8f) {
            mMediaPlayer.setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169);
        } else if (videoAspectRatio > 1.9f && videoAspectRatio < 2.1f) {
            mMediaPlayer.setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_21);
        } else if (videoAspectRatio > 2.3f && videoAspectRatio < 2.4f) {
            mMediaPlayer.setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_2331);
        } else {
            throw new UnsupportedOperationException("Unsupported video aspect ratio by VisualOn player: " + videoAspectRatio);
        }
    }

    /**
     * With a surface and a URL, it rebuilds the engine if required, creates and configures a
     * missing one, registers the listener and applies the aspect ratio. On a new surface, or one
     * not yet set, it then attaches the surface, resumes a suspended engine, calls start() and
     * sends notification 0. Without a surface it clears the set flag and detaches. A surface with
     * no URL only updates mSurface.
     */
    @Override
    public void setVideoSurface(Surface surface) {
        boolean surfaceChanged = surface != mSurface;

        mSurface = surface;

        if (mSurface != null && (!TextUtils.isEmpty(mRequestedVideoUrl) || !TextUtils.isEmpty(mPlayerVideoUrl))) {
            if (isLastErrorRequiringRecreationOfPlayer || lastPlaybackUsedSWDecoder != shouldUseSoftwareDecoder()) {
                isLastErrorRequiringRecreationOfPlayer = false;

                // Destroying the engine resets playback state, so that state is saved before the
                // rebuild and restored after it.
                savePlaybackData();
                destroyPlayer();
                restoreSavedPlaybackData();

                lastPlaybackUsedSWDecoder = shouldUseSoftwareDecoder();
            }

            if (mMediaPlayer == null) {
                ItvLog.d(TAG, String.format(Locale.ROOT, "setVideoSurface(): DO INIT PLAYER", mSurface));
                // These three must run in this order: parameters need an initialised engine, and
                // the features object receives the configured engine.
                initPlayer();
                setupParameters();
                initPlayerFeatures();
            }

            mMediaPlayer.setOnEventListener(this);

            ItvLog.d(TAG, String.format(Locale.ROOT, "setVideoSurface() do set surface (surface: %s)", mSurface));
            mSurfaceView = getSurfaceView();

            // The stored ratio is re-applied on every call, so a ratio outside the supported bands
            // throws here as well.
            setVideoAspectRatio(mVideoAspectRatio);

            if (surfaceChanged || !mIsSurfaceSet) {
                if (mSurfaceView != null) {
                    // A suspended engine is resumed on the view. If it only reached the opened
                    // state, start() is called again, and setSurfaceChangeFinished completes the
                    // switch before the suspended flag is cleared.
                    if (mIsSuspended) {
                        mMediaPlayer.resume(mSurfaceView);

                        if (mMediaPlayer.getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                            ItvLog.d(TAG, "Call start() again due to VO_OSMP_STATE_OPENED state");
                            mMediaPlayer.start();
                        }

                        mMediaPlayer.setSurfaceChangeFinished();
                        mIsSuspended = false;
                    } else {
                        // A non-suspended engine is resumed on the view only when the surface
                        // object actually changed.
                        if (surfaceChanged) {
                            mMediaPlayer.resume(mSurfaceView);
                        }
                    }
                } else {
                    // Without a surface view, the raw Surface is handed to the engine.
                    mMediaPlayer.setSurface(mSurface);
                }

                mIsSurfaceSet = true;
                start();
                notifyListener(0);
            }
        } else if (mSurface == null) {
            // Only one of the two is detached: a view reference is dropped if present; otherwise
            // the engine's surface is set to null.
            mIsSurfaceSet = false;

            if (mSurfaceView != null) {
                mSurfaceView = null;
            } else {
                if (mMediaPlayer != null)
                    mMediaPlayer.setSurface(null);
            }
        }
    }

    /**
     * Saves a non-zero position as the bookmark and forgets both surfaces. Type 3 stops the video
     * and releases tracking, with playback data saved and restored around that. Any other type
     * suspends the engine once, guarded by mIsSuspended, and setVideoSurface resumes it later.
     */
    @Override
    public void suspend(int playbackType) {
        if (mMediaPlayer == null)
            return;

        if (isActive()) {
            long bookmark = getCurrentPosition();
            mSurface = null;
            mSurfaceView = null;
            // keep the existing bookmark when the position reads 0
            if (bookmark != 0) {
                mPosition = bookmark;
                setBookmark(bookmark);
            }
        }

        if (playbackType != 3) {
            if (!mIsSuspended) {
                mIsSuspended = true;
                mMediaPlayer.suspend(false);
                mSuspendOccurred = true;
            }
        } else {
            savePlaybackData();
            stopVideo();
            releaseStream();
            restoreSavedPlaybackData();
        }
    }

    @Override
    public void setVolume(float volnorm) {
        if (mMediaPlayer != null)
            mMediaPlayer.setVolume(volnorm);
    }


    /**
     * Releases the tracking stream only if the manager already exists; an InstantiationException
     * is logged.
     */
    private void releaseStream() {
        if (TrackingDataManager.isInstantiated()) {
            try {
                TrackingDataManager.getInstance().releaseStream();
            } catch (InstantiationException e) {
                ItvLog.d(TAG, "Unable to releaseStream", e);
            }
        }
    }

    /**
     * Every event is logged first, even when ignored. With handling disabled nothing else happens,
     * and the engine always receives success.
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID id, int nParam1, int nParam2, Object obj) {
        logEvent(id, nParam1, nParam2, obj);
        if (!mEnablePlayerListener) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        switch (id) {
            case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
            case VO_OSMP_CB_LICENSE_FAIL:
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
            case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
            case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
            case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
            case VO_OSMP_SRC_CB_DRM_FAIL:
            case VO_OSMP_SRC_CB_CONNECTION_FAIL:
            case VO_OSMP_CB_ERROR:
                // Every failure callback shares onError with the engine's two parameters, so the
                // retry logic sees the engine's own code.
                onError(nParam1, nParam2);
                break;

            // Size updates with a zero or negative dimension are dropped.
            case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
                if (nParam1 > 0 && nParam2 > 0)
                    onVideoSizeChanged(nParam1, nParam2);
                break;

            case VO_OSMP_CB_PLAYSTATE_CHANGED:
                notifyListener(9, nParam1, nParam2);
                break;

            // For restart TV and recordings, the pending position is cleared after the seek so it
            // is not reused, and the timer is told the seek has finished; checkStart runs after
            // every seek.
            case VO_OSMP_CB_SEEK_COMPLETE:
                notifyListener(10);
                if (isResumingRestartTV() || isRecordingOrCUTV()) {
                    mPosition = 0;
                    delayedStartEventTimer.setSeekCompleted(true);
                }
                delayedStartEventTimer.checkStart();
                stopPlayWatch();
                break;

            // A download failure is treated as an error only when the engine is not playing; while
            // playing it is ignored here.
            case VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL:
                if (mMediaPlayer.getPlayerState() != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
                    onError(nParam1, nParam2);
                }
                break;


            // Proceeds only after a successful open that left the engine in the opened state.
            // Restart TV and recordings skip the seek here, with restart TV raising a 0 position
            // to 1; live TV never seeks; other content seeks to a positive saved position before
            // start. Captions are applied after start, and a failed start goes to onError with its
            // code.
            case VO_OSMP_SRC_CB_OPEN_FINISHED:
                if (
                        nParam1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue() &&
                                mMediaPlayer.getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                    playWatch("OPEN_FINISHED: ");
                    if (isRestartTvStream() || isRecordingOrCUTV()) {
                        if (isRestartTvStream() && mPosition == 0) {
                            mPosition = 1;
                        }
                    } else if (!isLiveTv()) {
                        if (mPosition > 0)
                            seekTo(mPosition);
                    }

                    final VOOSMPType.VO_OSMP_RETURN_CODE startResult = mMediaPlayer.start();
                    displayCC();
                    if (startResult == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                        notifyListener(8);
                    } else {
                        ItvLog.e(TAG, "VOCommonPlayer.start() failed with error: " + startResult);
                        onError(startResult.getValue(), 0);
                    }
                }
                break;

            // Clears the bookmark so finished content starts from 0 next time, informs the
            // listener, then stops.
            case VO_OSMP_CB_PLAY_COMPLETE:
                setBookmark(0);
                mListener.onPlayComplete();
                stopVideo();
                break;
            case VO_OSMP_SRC_CB_PROGRAM_CHANGED:
                notifyListener(2);
                break;

            // For resuming restart TV and recordings, the seek target is the pending position, or
            // the content's position times 1000 when the pending one is negative (example: 90
            // gives 90000), and the timer sends notification 3 later. Other content sends 3
            // immediately.
            case VO_OSMP_CB_VIDEO_RENDER_START:
                notifyListener(2);

                if (isResumingRestartTV() || isRecordingOrCUTV()) {
                    long startPosition = mPosition >= 0 ? mPosition : ((Playable) getCurrentContent()).getPosition() * 1000;

                    delayedStartEventTimer.start(
                            PlaybackUtils.isOngoingRecording(getCurrentContent()),
                            () -> notifyListener(3)
                    );

                    seekTo(startPosition);
                } else {
                    notifyListener(3);
                }
                break;
            case VO_OSMP_CB_AUDIO_RENDER_START:
                notifyListener(11);
                break;

            // Each start-buffer event sets its own flag and sends notification 0.
            case VO_OSMP_CB_VIDEO_START_BUFFER:
            case VO_OSMP_CB_AUDIO_START_BUFFER:
                if (id == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER) {
                    mVideoBufferStart = true;
                } else {
                    mAudioBufferStart = true;
                }
                notifyListener(0);
                break;

            case VO_OSMP_CB_VIDEO_STOP_BUFFER:
            case VO_OSMP_CB_AUDIO_STOP_BUFFER:
                if (id == VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER) {
                    mVideoBufferStart = false;
                } else {
                    mAudioBufferStart = false;
                }
                // Notification 1 goes out only when both flags are clear. Example: video stops
                // buffering while audio is still buffering, so nothing is sent until audio stops
                // too.
                if (!isBuffering()) {
                    notifyListener(1);
                }
                break;
            // Maps codec-unsupported events onto code 99990, which onError retries with software
            // decoding.
            case VO_OSMP_CB_CODEC_NOT_SUPPORT:
                onError(99990, nParam2);
                break;
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
                // Only bitrate-change info is stored, with the new bitrate taken from nParam2, as
                // the fallback initial bitrate for later opens.
                if (VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(nParam1) == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE) {
                    ItvLog.d(TAG, "Set last known bitrate to " + nParam2);
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(KEY_LAST_BITRATE, nParam2).apply();
                }
                break;
            case VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE:
            case VO_OSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE:
                if (mThumbnailHandler != null) {
                    mThumbnailHandler.onUpdated(obj);
                }
                break;
            // Any result other than FAILED counts as success, and nParam1 is passed along with it.
            case VO_OSMP_CB_THUMBNAILS_REQUEST_FINISH:
                if (mThumbnailHandler != null) {
                    boolean success = VOCommonPlayerListener.VO_OSMP_THUMBNAILS_REQUEST_RESULT.valueOf(nParam2) != VOCommonPlayerListener.VO_OSMP_THUMBNAILS_REQUEST_RESULT.VO_OSMP_THUMBNAILS_REQUEST_FAILED;
                    if (!success) {
                        ItvLog.e(TAG, "Failed to download video thumbnails!");
                    }
                    mThumbnailHandler.onThumbnailRequestFinished(success, nParam1);
                }
                break;
        }

        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Synchronous events are not handled and always return success.
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID id, int nParam1, int nParam2, Object obj) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Sends the CAS server string as verification data once per engine; mIsDrmSet blocks repeats
     * until uninitPlayer clears it.
     */
    private void initDRM() {
        if (mIsDrmSet)
            return;
        VOOSMPVerificationInfo verificationInfo = new VOOSMPVerificationInfo();
        verificationInfo.setDataFlag(1);
        verificationInfo.setVerificationString(ItvEdgeManager.CAS_SERVER);

        mMediaPlayer.setDRMVerificationInfo(verificationInfo);
        mIsDrmSet = true;
    }

    /**
     * Updates the base-class flag, then pushes it to the engine at once if there is one.
     */
    @Override
    public void setCcEnabled(boolean enabled) {
        super.setCcEnabled(enabled);
        displayCC();
    }

    private void displayCC() {
        if (mMediaPlayer != null) {
            ItvLog.d(TAG, "enableSubtitle: " + mCcEnabled);
            mMediaPlayer.enableSubtitle(mCcEnabled);
        }
    }

    /**
     * Event handling switch; see setPlayerListenerEnabled.
     */
    private boolean mEnablePlayerListener;

    /**
     * Writes a summary line for the event and, when the object is one of four known payload types,
     * a second line with its fields at the same severity. The IGNORED marker shows events that
     * arrived while handling was disabled.
     */
    private void logEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID id, int nParam1, int nParam2, Object obj) {
        final int severity = getEventSeverity(id);
        // only events with a severity below 3 are logged
        if (severity < 3) {
            String nativePlayerEventFormat = String.format(Locale.ROOT, "VO_Event %s (name: %s) (value: %d) (param1: %s) (param2: %d), (object: %s)", mEnablePlayerListener ? "" : "IGNORED", id.name(), id.getValue(), paramToString(id, nParam1), nParam2, String.valueOf(obj));


            ItvLog.log(severity, TAG, nativePlayerEventFormat, null);

            final String payloadFormat =
                    obj instanceof VOOSMPChunkInfo ?
                            String.format(Locale.ROOT, "VO_Event %s (info.errorCode: %d) (info.url: %s)", id.name(), ((VOOSMPChunkInfo) obj).getErrorCode(), ((VOOSMPChunkInfo) obj).getURL()) :
                            obj instanceof voOSChunkInfo ?
                                    String.format(Locale.ROOT, "VO_Event %s (info.PeriodSequenceNumber: %d) (info.url: %s) (info.startTime: %d) (info.duration: %d)", id.name(), ((voOSChunkInfo) obj).PeriodSequenceNumber(), ((voOSChunkInfo) obj).Url(), ((voOSChunkInfo) obj).StartTime(), ((voOSChunkInfo) obj).Duration()) :
                                    obj instanceof VOOSMPPlaylistData ?
                                            String.format(Locale.ROOT, "VO_Event %s (playList.errorType: %s) (playList.errorCode: %d) (playlistType: %s) (url: %s) (newUrl: %s)", id.name(), ((VOOSMPPlaylistData) obj).getErrorType(), ((VOOSMPPlaylistData) obj).getErrorCode(), ((VOOSMPPlaylistData) obj).getPlaylistType(), ((VOOSMPPlaylistData) obj).getUrl(), ((VOOSMPPlaylistData) obj).getNewUrl()) :
                                            obj instanceof voOSChunkSample ?
                                                    String.format(Locale.ROOT, "VO_Event %s (chunk.periodSequenceNumber: %d) (chunk.startTime: %d) (chunk.sampleTime: %d)", id.name(), ((voOSChunkSample) obj).getPeriodSequenceNumber(), ((voOSChunkSample) obj).getChunkStartTime(), ((voOSChunkSample) obj).getSampleTime()) :
                                                    null;

            if (payloadFormat != null)
                ItvLog.log(severity, TAG, payloadFormat, null);
        }
    }

    /**
     * Only the three adaptive streaming events have their parameter converted to the matching
     * enum, formatted as the enum followed by the raw value in parentheses. Every other event
     * returns the plain number, so 7 gives "7".
     */
    private static String paramToString(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID id, int param) {
        Object event;
        switch (id) {
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
                event = VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.valueOf(param);
                break;
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING:
                event = VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(param);
                break;
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
                event = VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(param);
                break;
            default:
                return String.valueOf(param);
        }

        return String.format(Locale.ROOT, "%s(%d)", event, param);

    }

    // severity by event ordinal
    private static int getEventSeverity(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID id) {
        // Ordinal 77 maps to 1, the listed ordinals to 0, and all others to 4, which fails
        // logEvent's threshold, so only these twelve ordinals are ever logged. Ordinals follow the
        // enum's declaration order.
        switch (id.ordinal()) {
            case 77:
                return 1;
            case 0:
            case 11:
            case 21:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 69:
            case 70:
            case 76:
                return 0;
            default:
                return 4;
        }
    }

    /**
     * Reads a raw resource through LayoutUtils.getFromStream and trims it; a null result becomes
     * an empty string.
     */
    private String getLicenseKey(int resource_id) {
        InputStream input = mContext.getResources().openRawResource(resource_id);
        String encodedString = LayoutUtils.getFromStream(mContext, input, 31);
        return encodedString == null ? "" : encodedString.trim();
    }


    /**
     * Null without an engine; otherwise the SDK version prefixed with VO.
     */
    @Override
    public String getPlayerVersion() {
        if (mMediaPlayer == null) return null;
        return "VO " + mMediaPlayer.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK);
    }

    @Override
    public String getDrmVersion() {
        if (mMediaPlayer == null) return null;
        return mMediaPlayer.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_DRM_VENDOR_A);
    }

    private boolean isThumbnailsAvailable() {
        return (mMediaPlayer != null && mMediaPlayer.isThumbnailAvailable());
    }

    /**
     * After the base handling, notification 3 starts thumbnail requests and falls through, so both
     * 3 and 10 make the display controller resign active.
     */
    @Override
    protected void notifyListenerOnMainThread(final int what, final int param1, final int param2) {
        super.notifyListenerOnMainThread(what, param1, param2);

        switch (what) {
            case 3:
                requestThumbnails();
                // falls through
            case 10:
                if (mThumbnailDisplayController != null) {
                    mThumbnailDisplayController.resignActive(); // needs to be done after super and after thumbnail coordinator has been initialized
                }
                break;
        }
    }

    /**
     * Requires a thumbnail handler, which exists only between a successful requestThumbnails and
     * the next stream close or seek data change.
     */
    @Override
    public byte[][] getThumbnailsData() {
        return mThumbnailHandler.getThumbnailsData();
    }

    /**
     * Any existing thumbnail pipeline belongs to the old seek data, so it is cancelled and dropped
     * before a new one is requested for non-null data.
     */
    @Override
    public void setSeekData(SeekData seekData) {
        super.setSeekData(seekData);
        if (mThumbnailRequester != null) {
            mThumbnailRequester.cancel();
            mThumbnailRequester = null;
            mThumbnailHandler = null;
            if (mThumbnailDisplayController != null) {
                mThumbnailDisplayController.resignActive();
                mThumbnailDisplayController = null;
            }
        }
        if (seekData != null) {
            requestThumbnails();
        }
    }

    /**
     * Builds the thumbnail pipeline once per stream, when thumbnails are configured, seek data
     * exists and the engine reports thumbnails. The handler fans finished results out to the
     * requester, to a listener that forwards parts to mThumbnailListener and, for an ImageView
     * thumbnail view, to the display controller. The request starts last, after every listener is
     * attached.
     */
    private void requestThumbnails() {
        if (!configUseThumbs) {
            return;
        }
        if (mThumbnailRequester == null && getSeekData() != null && isThumbnailsAvailable()) {
            ItvLog.d(TAG, "requestThumbnails() started.");
            mThumbnailRequester = new BatchRangedThumbnailRequester(mMediaPlayer, this, 1, mSeekData);
            mThumbnailHandler = new EmbeddedThumbnailHandler(mContext, mSeekData, mMediaPlayer, this);
            mThumbnailHandler.addRequestFinishListener(mThumbnailRequester);
            mThumbnailHandler.addRequestFinishListener(new ThumbnailRequestResultListener() {
                @Override
                public void onThumbnailRequestResultUpdated(int part, byte[] data) {
                    if (mThumbnailListener != null) {
                        mThumbnailListener.thumbnailReceived(part, data);
                    }
                }

                @Override
                public void onThumbnailRequestResultFinished(boolean success, long total) {

                }
            });

            View thumbnailView = getThumbnailView();
            if (thumbnailView instanceof ImageView) {
                mThumbnailDisplayController = new ThumbnailDisplayController(thumbnailView.getContext(), mSeekData, mThumbnailHandler.getThumbnailsData(), mThumbnailRequester);
                mThumbnailHandler.addRequestFinishListener(mThumbnailDisplayController);
                mThumbnailDisplayController.setThumbnailView((ImageView) thumbnailView);
                // If the user is already dragging when the pipeline is built, the controller
                // enters tracking mode straight away.
                if (mIsTrackingUserSeek) {
                    mThumbnailDisplayController.onStartTrackingTouch();
                }
            }
            mThumbnailRequester.request();
        }
    }

    @Override
    public void onUserSeekStarted() {
        super.onUserSeekStarted();

        if (mThumbnailDisplayController != null) {
            mThumbnailDisplayController.onStartTrackingTouch();
        }
    }

    /**
     * Progress reaches the requester only when a controller exists and reports that it did not
     * handle the position; with no controller, nothing is forwarded.
     */
    @Override
    public void onUserSeekPositionChanged(long progressMillis) {
        if (mThumbnailDisplayController != null && !mThumbnailDisplayController.onUserSeekPositionChanged(progressMillis) && (mThumbnailRequester != null)) {
            mThumbnailRequester.onProgressChanged(progressMillis);
        }
    }

    @Override
    public void onUserSeekFinished(boolean seekTo) {
        super.onUserSeekFinished(seekTo);
        if (mThumbnailDisplayController != null) {
            mThumbnailDisplayController.onStopTrackingTouch();
        }
    }

    /**
     * Whether the listener changed is worked out before super replaces it. The container always
     * gets the new listener; the exporter's export listener is reset only on a change, to itself
     * for a non-null listener or to null otherwise.
     */
    @Override
    public void setAnalyticsListener(AnalyticsListener listener) {
        boolean analyticsListenerSet = analyticsListener != listener;
        super.setAnalyticsListener(listener);

        if (analyticsEntriesContainer != null) {
            analyticsEntriesContainer.setAnalyticsListener(listener);
        }
        if (analyticsListenerSet && appAnalyticsExport != null) {
            appAnalyticsExport.setAnalyticsExportListener(listener != null ? appAnalyticsExport : null);
        }
    }

    @Override
    public void setDetailsObject(CommonInfo detailsObject) {
        super.setDetailsObject(detailsObject);
        setAnalyticsEntryContentURl();
    }

    /**
     * Also resets the analytics container when analytics are supported.
     */
    @Override
    public void resetAnalytics() {
        super.resetAnalytics();
        if (analyticsEntriesContainer != null) {
            analyticsEntriesContainer.reset();
        }
    }
}
