/*
 * A storefront filter parsed once from JSON into id, name and adult flag. Missing keys give "", ""
 * and false.
 */
package com.vallenex.android.backoffice.vod;

import java.util.List;

import org.json.JSONObject;

/**
 * A filter of the VOD storefront (a genre, a language...).
 */
public class VodFilterItem {
    private final String id;
    private final String name;
    private final boolean adult;

    public VodFilterItem(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        adult = json.optBoolean("adult");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns true at the first adult filter. An empty list gives false.
     */
    public static boolean containsAdultFilter(List<VodFilterItem> filters) {
        for (VodFilterItem filter : filters) {
            if (filter.adult) {
                return true;
            }
        }
        return false;
    }
}
