package com.vallenex.android.backoffice.tv;

import org.json.JSONObject;

/**
 * A live channel item that plays a smart-highlight clip; the setters feed the playback of the
 * chosen clip.
 */
public class ItvSmartHighlightObject extends ItvTvAssetObject {

    public ItvSmartHighlightObject(JSONObject json) {
        super(json);
    }

    public String getPlaybackUrl() {
        return json.optString("playbackUrl", null);
    }

    public void setPlaybackUrl(String url) {
        put("playbackUrl", url);
    }

    public boolean isEncrypted() {
        return json.optBoolean("encrypted");
    }

    public void setEncrypted(boolean encrypted) {
        put("encrypted", encrypted);
    }

    public void setStripeName(String name) {
        put("stripeName", name);
    }

    public void setSelectedHighlightName(String name) {
        put("selectedHighlightName", name);
    }

    public void setStripeSelectedData(JSONObject data) {
        put("stripeSelectedData", data);
    }
}
