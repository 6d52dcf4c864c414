/*
 * Reads the zip code and city from an address JSON object; missing keys become empty strings.
 */
package com.vallenex.android.backoffice;

import org.json.JSONObject;

public class UserAddress {
    public final String zip;
    public final String city;

    public UserAddress(JSONObject json) {
        zip = json.optString("zip");
        city = json.optString("city");
    }
}
