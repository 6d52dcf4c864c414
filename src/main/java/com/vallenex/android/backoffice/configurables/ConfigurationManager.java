/*
 * Parses the configuration answer's navigation array into nav items, collecting each item's page
 * in a map by page id that is passed to the parsing of the items after it. Items that parse to
 * null are skipped, and items that fail their session check are left out of the navigation, though
 * a failing item's page still enters the map.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.ItvSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back office's UI configuration: the navigation with its pages and stripes.
 */
public class ConfigurationManager {

    private final List<NavItem> navigation = new ArrayList<>();

    public ConfigurationManager(JSONObject configuration, ItvSession session) throws JSONException {
        ArrayMap<String, NavigationPage> pages = new ArrayMap<>();
        JSONArray items = configuration.getJSONArray("navigation");
        for (int i = 0; i < items.length(); i++) {
            NavItem item = NavItem.parseNavItem(items.getJSONObject(i), pages, session);
            if (item == null) {
                continue;
            }
            if (item.getPage() != null) {
                pages.put(item.getPage().id, item.getPage());
            }
            if (item.isValid(session)) {
                navigation.add(item);
            }
        }
    }

    public List<NavItem> getNavigation() {
        // Read-only view; the list is filled only in the constructor.
        return Collections.unmodifiableList(navigation);
    }

    /**
     * [{"lang": "eng", "text": "Home"}, ...] as language code to text; null gives an empty map.
     */
    public static ArrayMap<String, String> getStringsForLocales(JSONArray array) {
        ArrayMap<String, String> strings = new ArrayMap<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                // A later entry with the same lang overwrites an earlier one; missing keys become
                // empty strings.
                strings.put(entry.optString("lang"), entry.optString("text"));
            }
        }
        return strings;
    }
}
