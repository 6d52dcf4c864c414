/*
 * Builds playback texts from an item, and checks against the device clock whether a recording is
 * still on air.
 */
package com.vallenex.android.utils;

import android.text.format.DateFormat;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;

import java.util.Date;

public class PlaybackUtils {

    public static String getTitle(CommonInfo item) {
        return item.getTitle();
    }

    /**
     * A programme's air time ("10:00 - 11:00"), with its channel's call sign on horizontal stripes.
     */
    public static String getRegularStripeSubtitle(CommonInfo item, boolean horizontal) {
        if (!(item instanceof ItvTvAssetObject)) {
            return "";
        }
        ItvTvAssetObject programme = (ItvTvAssetObject) item;
        // The time format follows the device's 12- or 24-hour setting.
        java.text.DateFormat format = DateFormat.getTimeFormat(ItvFusionApp.getInstance());
        String time = format.format(new Date(programme.getStartTime())) + " - " + format.format(new Date(programme.getEndTime()));
        // Without a channel the call sign is left out, even on horizontal stripes.
        return horizontal && programme.getChannel() != null ? programme.getChannel().getCallSign() + " " + time : time;
    }

    /**
     * A recording whose programme is still on air.
     */
    public static boolean isOngoingRecording(CommonInfo item) {
        // Null and non-recording items are never ongoing.
        if (item == null || item.getType() != ItvObjectType.SINGLE_RECORDING) {
            return false;
        }
        // Items of the single-recording type are taken to be ItvObject, and their end time is
        // compared with the current epoch milliseconds.
        long end = ((com.vallenex.android.ItvObject) item).getEndTime();
        return end > System.currentTimeMillis();
    }
}
