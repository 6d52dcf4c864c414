/*
 * A schedule programme backed by the inherited JSON. getChannel wraps the nested channel object in
 * a new channel instance on each call. The schedule type comes from the "series" flag and the
 * start from "start".
 */
package com.vallenex.android.backoffice.tv;

import com.vallenex.android.ItvObject;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;

import org.json.JSONObject;

/**
 * A programme of a channel's schedule.
 */
public class ItvTvAssetObject extends ItvObject implements TvProgram {

    public ItvTvAssetObject(JSONObject json) {
        super(json);
    }

    @Override
    public TvChannel getChannel() {
        JSONObject channel = json.optJSONObject("channel");
        // Null when the programme carries no "channel" object.
        return channel == null ? null : new ItvChannelObject(channel);
    }

    public ScheduleType getScheduleType() {
        // A missing or false "series" flag counts as SINGLE.
        return json.optBoolean("series") ? ScheduleType.SERIES : ScheduleType.SINGLE;
    }

    /**
     * Start and end of the programme, in milliseconds.
     */
    public long getStartTime() {
        // optLong gives 0 when "start" is absent.
        return json.optLong("start");
    }

    public enum ScheduleType {
        SINGLE, SERIES;

        public boolean isSeries() {
            return this == SERIES;
        }
    }
}
