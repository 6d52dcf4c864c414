/*
 * Holds the one app-wide session, created by the application, which supplies the context, the
 * preferences and a main-thread handler, and, after a login, the back-office client and the data
 * managers built from its answer. login first clears any earlier state, calls the server, then
 * builds the session data, the account list, the storefront, the EPG, the recordings and the
 * configuration, in that order, from the same client; logout sets them all back to null.
 * isLoggedIn depends only on the session data being set. The decoder choice, the smart-highlight
 * switch and the remembered credentials are read from and written to the default shared
 * preferences.
 */
package com.vallenex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.configurables.ConfigurationManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app-wide session: the login, the managers it hands out and the app's preferences.
 */
public class ItvSession {
    private static final String TAG = "ItvSession";
    private static final String KEY_LAST_USERNAME = "last_logged_username";
    private static final String KEY_LAST_PASSWORD = "last_logged_password";
    private static final String KEY_DECODER_TYPE = "pref_player_decoder_type";
    private static final String KEY_SMART_HIGHLIGHTS = "pref_smart_highlights_enabled";

    /**
     * Set by the constructor, so it is null until the application has created the session; a
     * second construction replaces it.
     */
    private static ItvSession instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Bound to the main looper, so postOnUIThread runs work on the UI thread whichever thread
     * calls it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once and kept across logins; each login refreshes its locked flag from the new
     * session data.
     */
    private final Parental parental = new Parental();

    private ItvEdgeManager edgeManager;
    private SessionDataManager sessionData;
    private ConfigurationManager configurationManager;
    private VodStorefrontManager vodStorefrontManager;
    private EpgDataManager epg;
    private RecordingsDataManager_v3 recordings;
    private boolean softwareDecoder;
    /**
     * Empty, never null, while logged out, so callers can iterate it without a check.
     */
    private List<UserAccountObject> accounts = Collections.emptyList();
    private UserAccountObject account;

    ItvSession(Context context) {
        // Keeps the application context, which lives as long as the process.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // An unset preference reads as the empty string, so the hardware decoder is the default.
        this.softwareDecoder = "decoder_type_software".equals(preferences.getString(KEY_DECODER_TYPE, ""));
        instance = this;
    }

    public static ItvSession getInstance() {
        return instance;
    }

    /**
     * Logs in to the back office of the login data; on success keeps the accounts, the session
     * data and the configuration. A failed login keeps no session and throws.
     */
    public synchronized List<UserAccountObject> login(LoginData data) throws Exception {
        // Drops any earlier session first, so a failing login leaves the app logged out instead of
        // on the previous account.
        logout();
        try {
            ItvEdgeManager edge = new ItvEdgeManager(data.serverUrl);
            JSONObject response = edge.login(data);
            // The client is stored as soon as its login call succeeds; if a later step throws, the
            // catch block clears it again.
            edgeManager = edge;
            sessionData = new SessionDataManager(response.getJSONObject("session"));
            JSONArray array = response.getJSONArray("accounts");
            List<UserAccountObject> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(new UserAccountObject(array.getJSONObject(i)));
            }
            accounts = list;
            // The parental lock follows the session data of each login.
            parental.locked = sessionData.isParentalLocked();
            vodStorefrontManager = new VodStorefrontManager(edge.getFilters());
            epg = new EpgDataManager(edge);
            recordings = new RecordingsDataManager_v3(edge);
            // Built last and given this session, which it hands to each navigation item while
            // parsing and validating it.
            configurationManager = new ConfigurationManager(edge.getConfiguration(), this);
            return accounts;
        } catch (Exception e) {
            ItvLog.w(TAG, "login failed", e);
            logout();
            throw e;
        }
    }

    /**
     * Clears only the state a login builds; the preferences, the parental object and the decoder
     * choice stay. Synchronized like login, so the two never interleave.
     */
    public synchronized void logout() {
        edgeManager = null;
        sessionData = null;
        configurationManager = null;
        vodStorefrontManager = null;
        epg = null;
        recordings = null;
        accounts = Collections.emptyList();
        account = null;
    }

    public boolean isLoggedIn() {
        // True only after login has built the session data; logout and a failed login make it
        // false.
        return sessionData != null;
    }

    public List<UserAccountObject> getAccounts() {
        return accounts;
    }

    public UserAccountObject getAccount() {
        return account;
    }

    public void setAccount(UserAccountObject account) {
        this.account = account;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public ItvEdgeManager getEdgeManager() {
        return edgeManager;
    }

    public SessionDataManager getSessionData() {
        return sessionData;
    }

    public ConfigurationManager getConfigurationsManager() {
        return configurationManager;
    }

    public VodStorefrontManager getVodStorefrontManager() {
        return vodStorefrontManager;
    }

    public EpgDataManager getEpg() {
        return epg;
    }

    public RecordingsDataManager_v3 getRecordings_v3() {
        return recordings;
    }

    public Parental getParental() {
        return parental;
    }

    public boolean isMobileDevice() {
        return LayoutUtils.isMobile();
    }

    /**
     * This app has no hero row, so hero stripes are left out.
     */
    public boolean isHeroStripeSupported() {
        return false;
    }

    public void postOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /**
     * A promise of the value of the promise that the body makes, run off the UI thread.
     */
    public <T> Promise<T> makePromise(String tag, Callable<Promise<T>> body) {
        // The body runs inside the new promise's computation, and SyncAdapter waits there for the
        // inner promise's value, which becomes the outer promise's value; the tag only labels the
        // debug log.
        return new Promise<>(() -> {
            ItvLog.d(TAG, "makePromise: " + tag);
            return SyncAdapter.valueForPromise(body.call());
        });
    }

    /**
     * Whether this build lets the user and the player choose the video decoder.
     */
    public boolean isDecoderPreferenceEnabled() {
        // A resource flag fixed in the build, not a user setting.
        return context.getResources().getBoolean(R.bool.enable_player_decoder_choice);
    }

    public boolean canChangePlayerDecoder() {
        return isDecoderPreferenceEnabled();
    }

    public boolean isSoftwareDecoderEnabled() {
        return softwareDecoder;
    }

    /**
     * Switches the decoder of the next playbacks; persisted, it also outlives the app.
     */
    public void setSoftwareDecoderEnabled(boolean enabled, boolean persist) {
        // Without persist the change lasts only for this process; the stored preference, which the
        // constructor reads, stays as it was.
        softwareDecoder = enabled;
        if (persist) {
            preferences.edit().putString(KEY_DECODER_TYPE, enabled ? "decoder_type_software" : "decoder_type_hardware").apply();
        }
    }

    public boolean isSmartHighlightEnabled() {
        // Enabled by default until the user first toggles it.
        return preferences.getBoolean(KEY_SMART_HIGHLIGHTS, true);
    }

    public void toggleSmartHighlight(boolean enabled) {
        preferences.edit().putBoolean(KEY_SMART_HIGHLIGHTS, enabled).apply();
    }

    public String getLastLoggedUsername() {
        // Null when no credentials have been saved.
        return preferences.getString(KEY_LAST_USERNAME, null);
    }

    public String getLastLoggedPassword() {
        return preferences.getString(KEY_LAST_PASSWORD, null);
    }

    public void saveLastLoggedCredentials(String username, String password) {
        // Both values go into one edit so they are stored together; apply writes them
        // asynchronously.
        preferences.edit().putString(KEY_LAST_USERNAME, username).putString(KEY_LAST_PASSWORD, password).apply();
    }

    public static class Parental {
        /**
         * Written by login and read without a lock, hence volatile.
         */
        private volatile boolean locked;

        public boolean isLocked() {
            return locked;
        }
    }

    /**
     * Everything login needs: serverUrl picks the back office and the other fields, except
     * rememberCredentials, go into the login request body.
     */
    public static class LoginData {
        public final String serverUrl;
        public final String username;
        public final String password;
        public final String deviceName;
        public final SessionDataManager.UsernameType usernameType;
        public final boolean rememberCredentials;
        public final boolean usernameMode;
        public final boolean subAccountsEnabled;

        public LoginData(String serverUrl, String username, String password, String deviceName,
                         SessionDataManager.UsernameType usernameType, boolean rememberCredentials,
                         boolean usernameMode, boolean subAccountsEnabled) {
            this.serverUrl = serverUrl;
            this.username = username;
            this.password = password;
            this.deviceName = deviceName;
            this.usernameType = usernameType;
            this.rememberCredentials = rememberCredentials;
            this.usernameMode = usernameMode;
            this.subAccountsEnabled = subAccountsEnabled;
        }
    }
}
