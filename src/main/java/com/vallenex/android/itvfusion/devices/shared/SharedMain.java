/*
 * The main activity. A logged-out user is sent to the login screen and this one closes. Otherwise
 * it builds one navigation entry per configured item and opens the home entry on a fresh start.
 * Opening an entry clears the back stack and replaces the main container. Screens shown on top
 * (grids, playback, about) are pushed on the back stack, so back returns. The player and DRM
 * versions from the last opened player are kept for the about screen.
 */
package com.vallenex.android.itvfusion.devices.shared;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.configurables.NavItem;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.fragments.AboutFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.GridFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.SettingsFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.StripeFragment;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;
import com.vallenex.android.itvfusion.devices.shared.players.PlayerFragment;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.utils.ItvLog;

import java.util.List;

/**
 * The main screen: the configuration's navigation above the screen of the chosen entry.
 */
public class SharedMain extends AppCompatActivity {
    private static final String TAG = "SharedMain";
    private String playerVersion;
    private String drmVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is set before the login check, so it also applies when the activity
        // redirects.
        AppUtils.setOrientation(getContentResolver(), this);
        if (!ItvSession.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, SharedLogin.class));
            // finish keeps this screen out of the back history, and return stops the rest of the
            // setup.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Cast registration failures are caught as RuntimeException and logged, so the screen
        // still opens without Cast.
        try {
            CastContext.getSharedInstance(this).getSessionManager()
                    .addSessionManagerListener(((ItvFusionApp) getApplication()).getCastManager(), CastSession.class);
        } catch (RuntimeException e) {
            ItvLog.w(TAG, "Cast is not available on this device", e);
        }

        List<NavItem> navigation = ItvSession.getInstance().getConfigurationsManager().getNavigation();
        ViewGroup entries = findViewById(R.id.navigation);
        // home is the first entry flagged isHome after entry 0, or 0 when none is. For example,
        // flags false, true, true give home 1.
        int home = 0;
        for (int i = 0; i < navigation.size(); i++) {
            // A final copy of the loop index, captured by the click lambda.
            final int index = i;
            TextView entry = (TextView) LayoutInflater.from(this).inflate(R.layout.nav_entry, entries, false);
            entry.setText(navigation.get(i).getTitle());
            entry.setOnClickListener(v -> openNavItem(index));
            entries.addView(entry);
            if (navigation.get(i).isHome && home == 0) {
                home = i;
            }
        }
        // Only on a fresh start: after recreation the fragment manager restores the shown screen.
        // An empty navigation opens nothing.
        if (savedInstanceState == null && !navigation.isEmpty()) {
            openNavItem(home);
        }
    }

    /**
     * Shows the entry's page, or the settings for the settings entry; entries without either
     * have no screen here.
     */
    public void openNavItem(int index) {
        // index must be within the navigation list, or get throws IndexOutOfBoundsException.
        NavItem item = ItvSession.getInstance().getConfigurationsManager().getNavigation().get(index);
        Fragment fragment;
        // Settings is checked first, so a settings entry that also has a page shows the settings.
        if (item.contentType == Stripe.ContentType.SETTINGS) {
            fragment = new SettingsFragment();
        } else if (item.getPage() != null) {
            fragment = StripeFragment.newInstance(index);
        } else {
            return;
        }
        // Clearing the whole back stack first drops any screens shown on top. commitNow applies
        // the change synchronously, before the title is set.
        getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
        setActionBarTitle(item.getTitle());
    }

    /**
     * Shows a screen over the current one; back returns to it.
     */
    public void showOnTop(Fragment fragment) {
        // Unlike openNavItem, this uses commit, which is asynchronous, and adds the change to the
        // back stack so back undoes it.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).addToBackStack(null).commit();
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The versions of the player that opened last.
     */
    public void onPlayerOpened(MinervaPlayer player) {
        // Kept until the next player opens. Before any player opens, the about screen receives
        // nulls.
        playerVersion = player.getPlayerVersion();
        drmVersion = player.getDrmVersion();
    }

    public void presentAboutFragment() {
        showOnTop(AboutFragment.newInstance(playerVersion, drmVersion));
    }

    public void showAll(Stripe stripe) {
        showOnTop(GridFragment.newInstance(stripe));
        // The title is set while the grid's transaction is still pending.
        setActionBarTitle(stripe.getTitle());
    }

    public void startPlayback(CommonInfo item, int positionMillis) {
        showOnTop(PlayerFragment.newInstance(item, positionMillis));
    }
}
