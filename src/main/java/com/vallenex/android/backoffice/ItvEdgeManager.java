/*
 * Sends JSON requests to the back office over HttpURLConnection and parses the answers into items,
 * filters and highlight data. login stores the bearer token from the answer, which every later
 * request on the same instance sends, and publishes the CAS server in a static field. Query
 * strings are built with Uri.Builder and the path is appended to the base URL; fetch does the I/O
 * and turns HTTP error codes into an IOException that carries the body text.
 */
package com.vallenex.android.backoffice;

import android.net.Uri;

import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightData;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.interfaces.CommonInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back office's HTTP/JSON client. Its base URL is the server of the login.
 */
public class ItvEdgeManager {

    /**
     * The CAS server that the login names for encrypted HLS streams, or null.
     */
    public static String CAS_SERVER;

    /**
     * Stored without a trailing slash, so that joining it with a path that starts with a slash
     * never gives a double slash.
     */
    private final String baseUrl;
    /**
     * Null until login succeeds; from then on it is sent with each request.
     */
    private String token;

    public ItvEdgeManager(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Checks the credentials; the answer holds the accounts and the session data.
     */
    public JSONObject login(ItvSession.LoginData data) throws IOException, JSONException {
        JSONObject body = new JSONObject()
                .put("username", data.username)
                .put("password", data.password)
                .put("deviceName", data.deviceName)
                .put("usernameType", data.usernameType.value)
                .put("usernameMode", data.usernameMode)
                .put("subAccounts", data.subAccountsEnabled);
        JSONObject response = request("POST", "/login", body);
        // getString throws when the answer has no token, so login fails before CAS_SERVER changes.
        token = response.getString("token");
        // A missing casServer key sets the field to null, so each login overwrites the value of
        // any earlier one.
        CAS_SERVER = response.optString("casServer", null);
        return response;
    }

    public JSONObject getConfiguration() throws IOException, JSONException {
        return request("GET", "/configuration", null);
    }

    public List<CommonInfo> getItems(String uri, int offset, int limit) throws IOException, JSONException {
        // Offset and limit are the paging arguments that PagerPromise supplies; the answer must
        // hold an items array.
        return ItvObject.parseList(request("GET", "/items?" + query("uri", uri, "offset", offset, "limit", limit), null).getJSONArray("items"));
    }

    public CommonInfo getItem(String uri) throws IOException, JSONException {
        return ItvObject.parse(request("GET", "/item?" + query("uri", uri), null));
    }

    public List<VodFilterItem> getFilters() throws IOException, JSONException {
        JSONArray array = request("GET", "/filters", null).getJSONArray("filters");
        List<VodFilterItem> filters = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            filters.add(new VodFilterItem(array.getJSONObject(i)));
        }
        return filters;
    }

    /**
     * The items that match every one of the filter ids (comma-separated; empty for all).
     */
    public List<CommonInfo> getFilteredItems(String filterIds, int offset, int limit) throws IOException, JSONException {
        return ItvObject.parseList(request("GET", "/filtered?" + query("ids", filterIds, "offset", offset, "limit", limit), null).getJSONArray("items"));
    }

    /**
     * A channel's programmes that end after {@code from} and start before {@code to}, in order.
     */
    public List<CommonInfo> getSchedule(String channelUri, long from, long to) throws IOException, JSONException {
        return ItvObject.parseList(request("GET", "/schedule?" + query("channel", channelUri, "from", from, "to", to), null).getJSONArray("items"));
    }

    /**
     * A game's highlights from the smart-highlight service, whose address is resolved against
     * the back office's; the app id and key go with the request.
     */
    public ItvSmartHighlightData getSmartHighlightData(String server, String appId, String appKey, String contentId) throws IOException, JSONException {
        if (server == null) {
            throw new IOException("no smart-highlight server");
        }
        // The service address is resolved against the base plus a slash, so a relative server path
        // lands under the base and an absolute one replaces it; "games/" is appended to server
        // directly, so server must end in a slash.
        URL url = new URL(new URL(baseUrl + "/"), server + "games/" + Uri.encode(contentId) + "?" + query("appId", appId, "appKey", appKey));
        // The answer body is decoded as UTF-8 before parsing.
        return new ItvSmartHighlightData(new JSONObject(new String(fetch("GET", url.toString(), null), StandardCharsets.UTF_8)));
    }

    private static String query(Object... pairs) {
        Uri.Builder builder = new Uri.Builder();
        // Arguments alternate name and value, and an odd count makes pairs[i + 1] throw;
        // query("uri", "a b", "offset", 0) gives "uri=a%20b&offset=0".
        for (int i = 0; i < pairs.length; i += 2) {
            builder.appendQueryParameter(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        return builder.build().getEncodedQuery();
    }

    JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
        // A path that already starts with http is used as a full URL, any other is appended to the
        // base; the whole answer must be one JSON object.
        return new JSONObject(new String(fetch(method, path.startsWith("http") ? path : baseUrl + path, body), StandardCharsets.UTF_8));
    }

    byte[] fetch(String method, String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Connecting waits up to 10 s and each read up to 20 s; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                // Only requests with a body switch to output mode and send a JSON content type;
                // GET calls pass null.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and up are read from the error stream, which may be null when the
            // server sent no body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    // Copies the stream in 8 KB chunks until read reports the end.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            if (code >= 400) {
                // The message holds the method, the URL, the status and the error body text.
                throw new IOException(method + " " + url + ": " + code + " " + bytes.toString("UTF-8"));
            }
            return bytes.toByteArray();
        } finally {
            // Runs on success and on any exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
