package com.vallenex.android.backoffice;

import org.json.JSONObject;

/**
 * An account or sub-account that a login returns.
 */
public class UserAccountObject {
    public final String id;
    public final String name;
    public final String avatar;

    public UserAccountObject(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        avatar = json.optString("avatar");
    }
}
