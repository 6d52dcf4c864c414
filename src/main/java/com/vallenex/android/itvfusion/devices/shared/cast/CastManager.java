/*
 * Starts a parental check when a cast session starts or resumes. It reads the session's media
 * content id and source type and queues the check on one background thread. The check's outcome
 * comes back through receivedData, which stores the restriction, hide flag and time in volatile
 * fields for the getters. If the current item is restricted, it also stops the remote media. All
 * other session events are ignored.
 */
package com.vallenex.android.itvfusion.devices.shared.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerDataListener;
import com.vallenex.android.itvfusion.devices.shared.runnables.CastParentalCheckRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Works out the parental restriction of what a cast session plays, and stops the session's
 * media when it is restricted now.
 */
public class CastManager implements CastManagerDataListener, SessionManagerListener<CastSession> {
    private final Context context;
    /**
     * One thread runs the checks one at a time, in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * volatile so a value written on another thread is seen by callers of the getters.
     */
    private volatile boolean restrictedNow;
    private volatile boolean hidden;
    private volatile long restrictedUntil;

    public CastManager(Context context) {
        // The application context is kept, so the manager does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Checks the item of the media URI off the UI thread.
     */
    public void checkParentalRestriction(String mediaUri, ExternalSourceType sourceType, CastSession session) {
        executor.execute(new CastParentalCheckRunnable(context, sourceType, mediaUri, this, session));
    }

    @Override
    public void receivedData(CommonInfo info, boolean hideItem, long epgTimestamp, boolean isCurrentItemRestricted, String deviceId, CastSession session) {
        // State is stored before any stop, so the getters reflect the latest check even when the
        // session is gone.
        restrictedNow = isCurrentItemRestricted;
        hidden = hideItem;
        restrictedUntil = epgTimestamp;
        // With no session or no remote client, the result is still recorded, but nothing is
        // stopped.
        RemoteMediaClient media = session != null ? session.getRemoteMediaClient() : null;
        if (isCurrentItemRestricted && media != null) {
            media.stop();
        }
    }

    public boolean isRestrictedNow() {
        return restrictedNow;
    }

    public boolean isHidden() {
        return hidden;
    }

    public long getRestrictedUntil() {
        return restrictedUntil;
    }

    /**
     * The media's content id is its URI; its custom data may name the source (back office by
     * default).
     */
    private void onSessionMedia(CastSession session) {
        RemoteMediaClient media = session.getRemoteMediaClient();
        MediaInfo info = media != null ? media.getMediaInfo() : null;
        // No media info means no check, and the last stored result stays.
        if (info != null) {
            // No custom data, or no sourceType key, gives BACKOFFICE. A name that is not an
            // ExternalSourceType constant makes valueOf throw IllegalArgumentException.
            String source = info.getCustomData() != null ? info.getCustomData().optString("sourceType", "BACKOFFICE") : "BACKOFFICE";
            checkParentalRestriction(info.getContentId(), ExternalSourceType.valueOf(source), session);
        }
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        // Both start and resume run the check, so rejoining media that is already playing is
        // checked too.
        onSessionMedia(session);
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        onSessionMedia(session);
    }

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
    }
}
