/*
 * Wraps the login response JSON and reads each account field on demand with org.json opt
 * accessors. An absent key gives "" for strings and false for booleans, or null where a null
 * fallback is passed. Only the apps root is built up front, once in the constructor. That root is
 * shared by getAppsStripeRoot and by the typed view that getAppsRoot returns.
 */
package com.vallenex.android.backoffice.session;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.Cacheable;
import com.vallenex.android.backoffice.UserAddress;

import java.util.List;

import org.json.JSONObject;

/**
 * The logged-in account's data, as the back office answers it at login.
 */
public class SessionDataManager {

    public enum UsernameType {
        CVA("cva"), ETI_TVID("eti_tvid"), ACCOUNT_ID("account_id");

        public final String value;

        UsernameType(String value) {
            this.value = value;
        }

        /**
         * A linear scan over the three constants. Any unmatched or null value falls back to CVA;
         * for example, "email" gives CVA.
         */
        public static UsernameType getByValue(String value) {
            for (UsernameType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return CVA;
        }
    }

    private final JSONObject json;
    private final ItvParentObject appsRoot;

    public SessionDataManager(JSONObject json) {
        this.json = json;
        // optString yields "" for missing keys, so the apps root is always built, even when the
        // response carries no apps data.
        this.appsRoot = new ItvParentObject(json.optString("appsUri"), json.optString("appsTitle"));
    }

    public String getDeviceId() {
        return json.optString("deviceId");
    }

    public String getAccountId() {
        return json.optString("accountId");
    }

    public String getRegionId() {
        return json.optString("regionId");
    }

    public String getCustomerId() {
        return json.optString("customerId");
    }

    public UserAddress getUserAddress() {
        JSONObject address = json.optJSONObject("address");
        // Null when the response has no "address" object.
        return address == null ? null : new UserAddress(address);
    }

    public boolean hasSmartHighlights() {
        return json.optBoolean("smartHighlights");
    }

    public boolean hasRecommendations() {
        return json.optBoolean("recommendations");
    }

    public boolean isPpvEnabled() {
        return json.optBoolean("ppv");
    }

    public String getAudioLanguage() {
        // The null fallback makes a missing key return null rather than ""; getSubtitleLanguage
        // below does the same.
        return json.optString("audioLanguage", null);
    }

    public String getSubtitleLanguage() {
        return json.optString("subtitleLanguage", null);
    }

    public boolean isTokTvEnabled() {
        return json.optBoolean("tokTv");
    }

    public boolean isParentalLocked() {
        return json.optBoolean("parentalLock");
    }

    public ItvParentObject getAppsStripeRoot() {
        return appsRoot;
    }

    /**
     * The same apps as {@link #getAppsStripeRoot()}, typed as app library items.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Cacheable.Parent<List<AppLibraryItem>> getAppsRoot() {
        // Each call builds a new adapter. All three methods forward to the one appsRoot, so expiry
        // and invalidation are shared with getAppsStripeRoot.
        return new Cacheable.Parent<List<AppLibraryItem>>() {
            @Override
            public boolean isExpired(long seconds) {
                return appsRoot.isExpired(seconds);
            }

            @Override
            public void invalidateChildren() {
                appsRoot.invalidateChildren();
            }

            @Override
            public PagerPromise<List<AppLibraryItem>> getPagingPromise() {
                // The raw cast retypes the root's paging promise without checking the elements it
                // delivers.
                return (PagerPromise) appsRoot.getPagingPromise();
            }
        };
    }
}
