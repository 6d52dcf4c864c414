/*
 * A live channel whose number and call sign are read from the inherited JSON. Each returns "" when
 * its key is absent.
 */
package com.vallenex.android.backoffice.tv;

import com.vallenex.android.ItvObject;
import com.vallenex.android.interfaces.TvChannel;

import org.json.JSONObject;

/**
 * A live TV channel.
 */
public class ItvChannelObject extends ItvObject implements TvChannel {

    public ItvChannelObject(JSONObject json) {
        super(json);
    }

    @Override
    public String getChannelNumber() {
        return json.optString("channelNumber");
    }

    @Override
    public String getCallSign() {
        return json.optString("callSign");
    }
}
