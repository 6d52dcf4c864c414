/*
 * Reads a game's smart-highlight response from the wrapped JSON on each call; nothing is cached.
 * The three row getters feed the shared items helper, which turns a row's "items" array into a
 * list. getTeams turns the "teams" array into Team values. Each list getter builds a new list on
 * every call.
 */
package com.vallenex.android.backoffice.tv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game's smart highlights, as the smart-highlight service answers them: the game recap, the
 * top plays and the top players rows, and the teams.
 */
public class ItvSmartHighlightData {
    private final JSONObject json;

    public ItvSmartHighlightData(JSONObject json) {
        this.json = json;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getPosterHorizontal() {
        return json.optString("posterHorizontal");
    }

    public String getSportWatermark() {
        return json.optString("sportWatermark");
    }

    public JSONObject getGameRecapObject() {
        return json.optJSONObject("gameRecap");
    }

    public List<JSONObject> getGameRecapItems() {
        return items(getGameRecapObject());
    }

    public JSONObject getPlaysObject() {
        return json.optJSONObject("plays");
    }

    public List<JSONObject> getPlaysItems() {
        return items(getPlaysObject());
    }

    public JSONObject getPlayersObject() {
        return json.optJSONObject("players");
    }

    public List<JSONObject> getPlayersItems() {
        return items(getPlayersObject());
    }

    /**
     * A row's items, or null when it has none.
     */
    private static List<JSONObject> items(JSONObject row) {
        // Both a missing row and a row without an "items" array give null, not an empty list. An
        // empty array gives an empty list.
        JSONArray array = row != null ? row.optJSONArray("items") : null;
        if (array == null) {
            return null;
        }
        List<JSONObject> items = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, so the list keeps a
            // null in that slot.
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    public List<Team> getTeams() {
        // A missing "teams" key gives null rather than an empty list.
        JSONArray array = json.optJSONArray("teams");
        if (array == null) {
            return null;
        }
        List<Team> teams = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            teams.add(new Team(array.optJSONObject(i)));
        }
        return teams;
    }

    @Override
    public String toString() {
        // Only the title goes into the text, read at call time.
        return "ItvSmartHighlightData{" + getTitle() + "}";
    }

    public static class Team {
        private final String id;
        private final String logo;
        private final String name;

        Team(JSONObject json) {
            id = json.optString("id");
            // logo and name fall back to null when absent, while id falls back to "".
            logo = json.optString("logo", null);
            name = json.optString("name", null);
        }

        public String getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }
    }
}
