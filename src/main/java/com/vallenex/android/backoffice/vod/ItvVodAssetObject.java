/*
 * A VOD asset whose series URI and title come from the inherited JSON. Each returns null, not "",
 * when its key is absent.
 */
package com.vallenex.android.backoffice.vod;

import com.vallenex.android.ItvObject;

import org.json.JSONObject;

/**
 * A VOD asset.
 */
public class ItvVodAssetObject extends ItvObject {

    public ItvVodAssetObject(JSONObject json) {
        super(json);
    }

    public String getSeriesUri() {
        return json.optString("seriesUri", null);
    }

    public String getSeriesTitle() {
        return json.optString("seriesTitle", null);
    }
}
