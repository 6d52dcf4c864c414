/*
 * Looks up one cast media item and decides its parental state, reading the EPG, the recordings
 * manager, the parental lock and the device id from the ItvSession singleton. The item comes from
 * the back office when the source type is BACKOFFICE and from the memorized recordings otherwise.
 * The result is a (timestamp, hide flag) pair plus a separate restricted flag. Only the final
 * listener call is posted to the UI thread. Any failure before that post is logged and swallowed,
 * so the listener then hears nothing.
 */
package com.vallenex.android.itvfusion.devices.shared.runnables;

import android.content.Context;
import android.net.TrafficStats;

import androidx.core.util.Pair;

import com.google.android.gms.cast.framework.CastSession;
import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerDataListener;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.RecordingsUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Looks up the item for the cast media from the back office or the recordings,
 * works out until when it is parentally restricted and whether it is restricted now,
 * and reports the result to the listener on the UI thread.
 */

public class CastParentalCheckRunnable implements Runnable {
    private static final String TAG = CastParentalCheckRunnable.class.getSimpleName();

    private final Context mContext;
    private final ExternalSourceType externalSourceType;
    private final CastManagerDataListener mListener;
    private final String mMediaUri;
    private final CastSession castSession;

    /**
     * Keeps the application context rather than the passed one, so this runnable does not hold a
     * reference to an activity while it is queued or running.
     */
    public CastParentalCheckRunnable(Context context, ExternalSourceType externalSourceType, String mediaUri, CastManagerDataListener listener, CastSession castSession) {
        mContext = context.getApplicationContext();
        this.externalSourceType = externalSourceType;
        mListener = listener;
        mMediaUri = mediaUri;
        this.castSession = castSession;
    }

    @Override
    public void run() {
        try {
            // Tags socket traffic from this thread with 1, so network statistics count it under
            // that tag.
            TrafficStats.setThreadStatsTag(1);
            ItvSession itvSession = ItvSession.getInstance();
            EpgDataManager epg = itvSession.getEpg();
            RecordingsDataManager_v3 recordings_v3 = itvSession.getRecordings_v3();

            long epgTimestamp = new Date().getTime();
            boolean restricted = false;
            Pair<Long, Boolean> parentalRestrictedUntil;
            final CommonInfo commonInfo;
            if (externalSourceType == ExternalSourceType.BACKOFFICE) {
                commonInfo = AbsDataManager.get(mMediaUri, itvSession.getEdgeManager());
            } else {
                // A non-back-office source with no recordings manager ends the run silently, with
                // no listener call.
                if (recordings_v3 == null) {
                    return;
                }
                commonInfo = RecordingsUtils.getMemorizedObject(mMediaUri, externalSourceType.name(), recordings_v3);
            }
            if (itvSession.getParental().isLocked()) {
                // The hour count comes from a resource; for example, a value of 4 gives 14,400,000
                // ms, and the default pair ends that far after now with hide false.
                long extendTime = TimeUnit.HOURS.toMillis(mContext.getResources().getInteger(R.integer.cast_session_timeout_when_restricted_hours));
                long extendedEpgTimestamp = epgTimestamp + extendTime;
                parentalRestrictedUntil = new Pair<>(extendedEpgTimestamp, false);
                // A null item makes this line throw, and the catch below then only logs it.
                if (commonInfo.getType() == ItvObjectType.TV_CHANNEL) {
                    if (commonInfo.getAdult() == 1) {
                        restricted = true;
                        parentalRestrictedUntil = new Pair<>(extendedEpgTimestamp, true);
                    } else if (epg != null){
                        // The EPG decides the end time. The item counts as restricted only when
                        // that time is positive and already in the past. Without an EPG, the
                        // default pair and restricted false are kept.
                        parentalRestrictedUntil = epg.getParentalRestrictedUntil(extendTime, (TvChannel) commonInfo);
                        restricted = parentalRestrictedUntil.first > 0 && parentalRestrictedUntil.first < System.currentTimeMillis();
                    }
                } else {
                    restricted = commonInfo.isRestricted();
                    // Non-channel items get -1 as the end time, and their hide flag equals their
                    // own restricted flag.
                    parentalRestrictedUntil = new Pair<>(-1L, restricted);
                }
            } else {
                // With the lock off, the result is never restricted or hidden, and the end time is
                // still now plus the configured hours.
                parentalRestrictedUntil = new Pair<>(epgTimestamp + TimeUnit.HOURS.toMillis(mContext.getResources().getInteger(R.integer.cast_session_timeout_when_restricted_hours)), false);
            }
            // Final copies let the anonymous UI-thread runnable capture these values.
            final Pair<Long, Boolean> restrictedUntil = parentalRestrictedUntil;
            final boolean isCurrentItemRestricted = restricted;

            ItvSession.getInstance().postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    boolean hideItem = restrictedUntil.second;
                    long epgTimestamp = restrictedUntil.first;
                    // Runs later on the UI thread, outside the try block above, so an exception
                    // thrown by the listener is not caught here.
                    mListener.receivedData(commonInfo, hideItem, epgTimestamp, isCurrentItemRestricted, itvSession.getSessionData().getDeviceId(), castSession);
                }
            });
        } catch (Exception e){
            ItvLog.e(TAG, e.toString());
        }
    }

}
