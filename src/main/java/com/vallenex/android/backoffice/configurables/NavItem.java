/*
 * Turns navigation entries from configuration JSON into NavItem objects, each tied to an optional
 * NavigationPage of stripes, a content type and an icon character. parseNavItem wraps the throwing
 * parser so a malformed entry becomes null. The parser reuses a page from the shared page map or
 * builds one, creates a one-stripe page when only a stripe is given, lets itemType override the
 * content type, and takes a fallback title from SystemNavItem. isValid and isAvailable decide at
 * run time whether an item can be shown, and the static lookups find the home page's stripe
 * categories or an item by home flag, vod flag or content type.
 */
package com.vallenex.android.backoffice.configurables;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavItem {

    /**
     * Maps the JSON "type" string by exact, case-sensitive match; any other string, including
     * null, gives UNKNOWN.
     */
    public enum Type {
        SYSTEM("System"), CUSTOM("Custom"), UNKNOWN("unknown");

        String type;

        Type(String type) {
            this.type = type;
        }

        public static Type getType(String type) {
            for (Type t : Type.values()) {
                if (t.type.equals(type)) {
                    return t;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Returns the stripe categories of the page of the first item the predicate accepts. Until a
     * match is found it remembers the first non-null page it sees, so if nothing matches that page
     * is used. A match whose page is null breaks out with null and gives an empty list, as does a
     * missing manager.
     */
    public static List<ItvParentObject> getCategoriesList(Functions.F1<Boolean, NavItem> navItemPredicate, ItvSession session) {
        ConfigurationManager manager = session.getConfigurationsManager();
        if (manager != null) {
            NavigationPage homePage = null;
            for (NavItem n : manager.getNavigation()) {
                if (navItemPredicate.apply(n)) {
                    homePage = n.getPage();
                    break;
                }
                else if (homePage == null) {
                    homePage = n.getPage();
                }
            }

            if (homePage != null) {
                return Functions.map(stripe -> stripe.category, homePage.getStripes());
            }
        }
        return Collections.emptyList();
    }


    private static final String TAG = "NavItem";

    /**
     * Ids of the SystemNavItem entries: positive ids for page-backed sections, negative ids for
     * built-in menu entries.
     */
    private static final String HOME_ID = "1";
    private static final String LIVE_TV_ID = "2";
    private static final String ON_DEMAND_ID = "3";
    private static final String RECORDINGS_ID = "4";

    private static final String APPS_MENU_ID = "-1";
    private static final String CUSTOM_APP_ID = "-2";
    private static final String SEARCH_ID = "-3";
    private static final String DIVIDER_ID = "-4";
    private static final String SETTINGS_ID = "-5";
    private static final String PARENTAL_ID = "-6";
    private static final String FULLSCREEN_ID = "-7";

    /**
     * Hex code used when an item has no svgId or one that cannot be parsed; parseSvgId relies on
     * it being valid.
     */
    private static final String DEFAULT_SVG_ID = "e97f";
    public static final char DEFAULT_SVG_ID_CHAR = parseSvgId(DEFAULT_SVG_ID);

    public final String id;
    public final Stripe.ContentType contentType;
    public final boolean isHome;
    public final boolean isVod;
    /**
     * Per-locale names from the JSON "name" array; getTitle looks them up for the current locale.
     */
    private final ArrayMap<String, String> names;
    /**
     * Stays -1 unless a SYSTEM item has no names; getTitle reads it only when it is greater than
     * zero.
     */
    private final int titleResourceId;
    public final Type type;
    public final char svgId;
    private final NavigationPage page;
    private final boolean isGOP;
    private final boolean isAdvertisement;
    public final String appId;

    /* build custom nav item case; corrupted data is ignored
     * since the app can function without the corrupted nav item
     */
    static NavItem parseNavItem(JSONObject navItem, ArrayMap<String, NavigationPage> navigationPageMap, ItvSession session) {
        try {
            return parseNavItemExceptional(navItem, navigationPageMap, session);
        }
        catch (JSONException e) {
            ItvLog.w(TAG, "Ignore NavItem " + navItem.toString(), e);
            return null;
        }
    }

    //this should throw JSONException when parsing goes wrong
    private static NavItem parseNavItemExceptional(JSONObject navItem, ArrayMap<String, NavigationPage> navigationPageMap, ItvSession session) throws JSONException {
        // id, type and itemType are required: getString throws JSONException when one is absent,
        // and parseNavItem then drops the whole item.
        String id = navItem.getString("id");
        Type type = Type.getType(navItem.getString("type"));
        boolean isHome = navItem.optBoolean("isHome");
        boolean isVod = navItem.optBoolean("isVod");
        ArrayMap<String, String> names = ConfigurationManager.getStringsForLocales(navItem.optJSONArray("name"));
        boolean isGOP = navItem.optBoolean("gridOfPosters");
        Stripe.ContentType contentType = Stripe.ContentType.UNKNOWN;

        JSONObject jsonPage = navItem.optJSONObject("page");
        NavigationPage page = null;
        if (jsonPage != null) {
            String pageId = jsonPage.getString("id");
            // Pages are shared through the map. A known page is reused and its names are
            // overwritten by this item's names, so the last item that references a page sets its
            // title.
            if (navigationPageMap.containsKey(pageId)) {
                page = navigationPageMap.get(pageId);
                page.setNames(names);
            } else {
                // A page not in the map is built here but not added to it, so another item with
                // the same page id gets its own copy.
                page = new NavigationPage(jsonPage, names, session);
            }
        }

        JSONObject jsonStripe = navItem.optJSONObject("stripe");
        if (jsonStripe != null) {
            contentType = Stripe.ContentType.getContentType(jsonStripe.getString("contentType"));

            //if there's a stripe but no page, parse the stripe and create a page on its behalf
            if (page == null) {
                // Only these five content types get a page made for them; with any other stripe
                // type the page stays null and isValid falls back to the SystemNavItem check.
                switch (contentType) {
                case CONTINUE_WATCHING:
                case CHANNELS:
                case LIVE_TV:
                case VOD:
                case APPLICATION:
                    final Stripe stripe = Stripe.parseStripe(jsonStripe, session);
                    List<Stripe> stripes = null;
                    if (stripe != null) {
                        if (isGOP) {
                            stripe.setTitles(names); //propagates since there may not be a navigation page to get the title from
                        }
                        stripes = new ArrayList<>(1);
                        stripes.add(stripe);
                    }
                    // If the stripe failed to parse, stripes stays null and isValid rejects the
                    // item. The id is "gop-" plus the item id, for example "gop-12".
                    page = new NavigationPage("gop-" + id, names, -1, stripes);
                    break;
                }
            }
        }

        JSONObject jsonApp = navItem.optJSONObject("app");
        // An item without an "app" object gets an empty appId.
        String appId = jsonApp != null ? jsonApp.optString("id") : "";

        // A recognized itemType replaces any content type taken from the stripe; any other value
        // keeps the stripe's type, or UNKNOWN when there was no stripe.
        switch (navItem.getString("itemType")) {
        case "apps_menu":
            contentType = Stripe.ContentType.APPS_MENU;
            break;

        case "app":
            contentType = Stripe.ContentType.CUSTOM_APP;
            break;

        case "parental_builtin":
            contentType = Stripe.ContentType.PARENTAL;
            break;

        case "settings":
            contentType = Stripe.ContentType.SETTINGS;
            break;

        case "divider":
            contentType = Stripe.ContentType.DIVIDER;
            break;

        case "epg":
            contentType = Stripe.ContentType.EPG;
            break;

        case "fullscreen":
            contentType = Stripe.ContentType.FULLSCREEN;
            break;

        default:
            break;
        }

        // Home items always resolve to HOME; other items resolve to the first SystemNavItem with
        // the same content type, or null.
        SystemNavItem systemNavItem = SystemNavItem.getByNavItem(isHome, contentType);
        // A missing svgId uses the default, and a malformed one falls back to it inside
        // parseSvgId.
        char svgId = parseSvgId(navItem.optString("svgId", DEFAULT_SVG_ID));

        int title = -1;

        // for custom, it shouldn't be needed since it shouldn't be a system nav item
        // however check also nav item type, since a found system nav item could equal UNKNOWN only because the nav item is custom
        if (type == Type.SYSTEM && names.isEmpty() && systemNavItem != null) {
            title = systemNavItem.title;
        }

        boolean isAdvertisement = navItem.optBoolean("isAdvertisement");
        return new NavItem(id, contentType, isHome, isVod, names, title, type, svgId, page, isGOP, isAdvertisement, appId);
    }

    private NavItem(String id, Stripe.ContentType contentType, boolean isHome, boolean isVod, ArrayMap<String, String> names, int titleResourceId, Type type, char svgId, NavigationPage page, boolean isGOP, boolean isAdvertisement, String appId) {
        this.id = id;
        this.contentType = contentType;
        this.isHome = isHome;
        this.isVod = isVod;
        this.names = names;
        this.titleResourceId = titleResourceId;
        this.type = type;
        this.svgId = svgId;
        this.page = page;
        this.isGOP = isGOP;
        this.isAdvertisement = isAdvertisement;
        this.appId = appId;
    }

    /**
     * Converts the hex code into a single char through UIUtils.getCharFromHex.
     */
    private static char parseSvgId(String svgId) {
        try {
            return UIUtils.getCharFromHex(svgId);
        }
        catch (NumberFormatException ignore) {
            // falls back to the default; relies on DEFAULT_SVG_ID being valid, otherwise this recursion never ends
            return parseSvgId(DEFAULT_SVG_ID);
        }
    }

    public NavigationPage getPage() {
        return page;
    }

    /**
     * Tries three sources in order: the string resource, then the current-locale name, then the
     * title of the page's first stripe. It can still return null or empty when all three are
     * empty.
     */
    public String getTitle() {
        String title = null;
        if (titleResourceId > 0) {
            title = ItvFusionApp.getInstance().getString(titleResourceId);
        }

        if (TextUtils.isEmpty(title)) {
            title = UIUtils.getStringForCurrentLocale(names);
        }

        if (TextUtils.isEmpty(title) && page != null) {
            List<Stripe> stripes = page.getStripes();
            if (stripes != null && stripes.size() > 0) {
                title = stripes.get(0).getTitle();
            }
        }

        return title;
    }

    public boolean isGOP() {
        return isGOP;
    }

    /**
     * Availability is checked first. A page with null or empty stripes makes the item invalid,
     * even if a system item matches its content type.
     */
    boolean isValid(ItvSession session) {
        if (!isAvailable(session)) {
            return false;
        }

        if (page != null) {
            List<Stripe> stripes = page.getStripes();
            return stripes != null && stripes.size() > 0;
        }

        // without a page, the nav item is valid only if a supported system nav item matches its content type
        SystemNavItem systemItem = SystemNavItem.getByContentType(contentType);
        return systemItem != null && systemItem.contentType.isSupported(session);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Checked in priority order: the first home item when isHome is set, then the first vod item
     * when isVod is set, then the first item with the same content type. A flag with no matching
     * item falls through to the content-type search.
     */
    public static NavItem getByContentType(List<NavItem> navigation, boolean isHome, boolean isVod, Stripe.ContentType contentType) {
        if (isHome) {
            for (NavItem n : navigation) {
                if (n.isHome) {
                    return n;
                }
            }
        }

        if (isVod) {
            for (NavItem n : navigation) {
                if (n.isVod) {
                    return n;
                }
            }
        }

        for (NavItem n : navigation) {
            if (n.contentType == contentType) {
                return n;
            }
        }

        return null;
    }

    public boolean isAdvertisement() {

        return isAdvertisement;
    }

    /**
     * page is not compared, so two items that differ only in their page are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof NavItem) {
            NavItem i = (NavItem) o;
            return Functions.equals(i.id, this.id) &&
                    Functions.equals(i.contentType, this.contentType) &&
                    Functions.equals(i.isHome, this.isHome) &&
                    Functions.equals(i.isVod, this.isVod) &&
                    Functions.equals(i.names, this.names) &&
                    Functions.equals(i.titleResourceId, this.titleResourceId) &&
                    Functions.equals(i.type, this.type) &&
                    Functions.equals(i.svgId, this.svgId) &&
                    Functions.equals(i.isGOP, this.isGOP) &&
                    Functions.equals(i.isAdvertisement, this.isAdvertisement) &&
                    Functions.equals(i.appId, this.appId);
        }
        return false;
    }

    /**
     * Built-in items, each with an id, a fallback title resource, a content type and an icon hex
     * code.
     */
    public enum SystemNavItem {
        HOME(HOME_ID, R.string.landing_page_title, Stripe.ContentType.UNKNOWN, "e932"),
        LIVE_TV(LIVE_TV_ID, R.string.live_tv, Stripe.ContentType.EPG, "e924"),
        VOD(ON_DEMAND_ID, R.string.on_demand, Stripe.ContentType.VOD, "e977"),
        RECORDINGS(RECORDINGS_ID, R.string.recordings, Stripe.ContentType.RECORDINGS, "e954"),

        APPS_MENU(APPS_MENU_ID, R.string.apps, Stripe.ContentType.APPS_MENU, "e902"),
        CUSTOM_APP(CUSTOM_APP_ID, R.string.apps, Stripe.ContentType.CUSTOM_APP, "e902"),
        SEARCH(SEARCH_ID, R.string.search, Stripe.ContentType.SEARCH, "e961"),
        FULLSCREEN(FULLSCREEN_ID, R.string.empty_message, Stripe.ContentType.FULLSCREEN, DEFAULT_SVG_ID),
        PARENTAL(PARENTAL_ID, R.string.empty_message, Stripe.ContentType.PARENTAL, "e980"),
        SETTINGS(SETTINGS_ID, R.string.settings, Stripe.ContentType.SETTINGS, "e966"),
        DIVIDER(DIVIDER_ID, R.string.empty_message, Stripe.ContentType.DIVIDER, "");


        final String id;
        final int title;
        final Stripe.ContentType contentType;
        final String svgId;

        SystemNavItem(String id, int title, Stripe.ContentType contentType, String svgId) {
            this.id = id;
            this.title = title;
            this.contentType = contentType;
            this.svgId = svgId;
        }

        static SystemNavItem getByNavItem(boolean isHome, Stripe.ContentType contentType) {
            if (isHome) {
                return HOME;
            }

            return getByContentType(contentType);
        }

        /**
         * Returns the first match in declaration order. HOME is declared first with UNKNOWN, so
         * any item whose content type stays UNKNOWN also maps to HOME; for example, a custom item
         * with an unknown itemType and no stripe. The SYSTEM check in the parser stops such custom
         * items from taking HOME's title.
         */
        private static SystemNavItem getByContentType(Stripe.ContentType contentType) {
            for (SystemNavItem system : SystemNavItem.values()) {
                if (system.contentType == contentType) {
                    return system;
                }
            }
            return null;
        }

    }

    /**
     * APPLICATION items depend on a build-time resource flag. CUSTOM_APP items need their appId
     * among the external apps. Every other content type is always available.
     */
    private boolean isAvailable(ItvSession session) {
        switch (contentType) {
        case APPLICATION:
            boolean isEnabled = session.getContext().getResources().getBoolean(R.bool.session_enable_apps_nav_item);
            //is external apps feature enabled at build time?
            if (!isEnabled) {
                // Logs the first name in the map, or an empty string when there are no names.
                ItvLog.i(TAG, "Disable 'apps' nav item build time: %s", names.size() > 0 ? names.values().iterator().next() : "");
                return false;
            }
            break;
        //is NavItem.appId configured inside list of external apps?
        case CUSTOM_APP:
            try {
                // The apps list is fetched through SyncAdapter.valueForPromise. Any exception
                // while loading it disables the item instead of propagating.
                List<AppLibraryItem> apps = SyncAdapter.valueForPromise(session.getSessionData().getAppsRoot().getPagingPromise());
                boolean isConfigured = false;

                for (AppLibraryItem app : apps) {
                    // An item without an "app" object has an empty appId, so it matches only an
                    // app whose id is empty.
                    if (appId.equals(app.getId())) {
                        isConfigured = true;
                        break;
                    }
                }

                if (!isConfigured) {
                    ItvLog.i(TAG, "Disable 'application' nav item because there is no matching app id in external apps: " + appId);
                    return false;
                }
            }
            catch (Exception e) {
                ItvLog.i(TAG, "Disable 'application' nav item for appId '" + appId + "' because loading the list of external apps fails!", e);
                return false;
            }

            break;
        }

        return true;
    }
}
