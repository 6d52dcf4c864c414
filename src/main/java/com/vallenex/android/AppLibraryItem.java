package com.vallenex.android;

import org.json.JSONObject;

/**
 * An external app of the account's app library.
 */
public class AppLibraryItem extends ItvObject {

    public AppLibraryItem(JSONObject json) {
        super(json);
    }

    public String getId() {
        return json.optString("id");
    }

    public Image getImage() {
        return new Image(getImageUrl());
    }

    /**
     * The name in the given language, else the title.
     */
    public String getName(String languageCode) {
        JSONObject names = json.optJSONObject("names");
        return names != null && names.has(languageCode) ? names.optString(languageCode) : getTitle();
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
