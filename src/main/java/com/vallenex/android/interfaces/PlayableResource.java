/*
 * Parses one stream description once from JSON. The protocol is DASH only for the exact value
 * "DASH", and HLS otherwise. The license URL is reachable only through getProtocolData.
 */
package com.vallenex.android.interfaces;

import org.json.JSONObject;

/**
 * One stream of an item: its address, protocol and DRM data.
 */
public class PlayableResource {
    public static final String PROTOCOL_DATA_LICENSE_URL = "PROTOCOL_DATA_LICENSE_URL";

    public enum Protocol {
        HLS, DASH
    }

    private final String url;
    private final Protocol protocol;
    private final boolean encrypted;
    private final String licenseUrl;

    public PlayableResource(JSONObject json) {
        url = json.optString("url");
        // Any other value, including a missing one, becomes HLS; for example, "dash" gives HLS.
        protocol = "DASH".equals(json.optString("protocol")) ? Protocol.DASH : Protocol.HLS;
        encrypted = json.optBoolean("encrypted");
        // Null when the stream has no "licenseUrl".
        licenseUrl = json.optString("licenseUrl", null);
    }

    public String getUrl() {
        return url;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public Object getProtocolData(String key) {
        // Any other key, such as "foo", gives null.
        return PROTOCOL_DATA_LICENSE_URL.equals(key) ? licenseUrl : null;
    }
}
