package com.vallenex.android.remotescheduler;

import com.vallenex.android.ItvObject;

import org.json.JSONObject;

/**
 * A recorded programme.
 */
public class SingleRecording extends ItvObject {

    public SingleRecording(JSONObject json) {
        super(json);
    }

    /**
     * The season recording this one belongs to, or null.
     */
    public ItvObject getParentSeason() {
        JSONObject season = json.optJSONObject("parentSeason");
        return season == null ? null : ItvObject.parse(season);
    }
}
