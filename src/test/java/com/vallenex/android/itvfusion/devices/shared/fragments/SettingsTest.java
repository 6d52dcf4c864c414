/*
 * Robolectric tests of the settings screen, which is reached from the main activity's navigation
 * bar. Each test logs in through the base class, builds the main activity and clicks the last
 * navigation entry. It then drives the settings rows and checks the widgets, the session singleton
 * and the default shared preferences those rows write to. The two test accounts see different
 * rows, so whether a row is shown depends on which account logged in.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.SharedMainTest;
import com.vallenex.android.toktv.TokTvWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends BackOfficeTestBase {

    /**
     * The login comes first because the main activity is built afterwards and reads the session
     * during setup. The click goes to the last child of the navigation container, so the settings
     * entry must stay last in that bar or the instanceof check fails.
     */
    private SharedMain openSettings(String user, String password) throws Exception {
        login(user, password);
        SharedMain main = Robolectric.buildActivity(SharedMain.class).setup().get();
        ViewGroup navigation = main.findViewById(R.id.navigation);
        navigation.getChildAt(navigation.getChildCount() - 1).performClick();
        assertTrue(SharedMainTest.current(main) instanceof SettingsFragment);
        return main;
    }

    @Test
    public void settingsRowsDoTheirJobs() throws Exception {
        SharedMain main = openSettings("anna", "secret1");
        ItvSession session = ItvSession.getInstance();
        // The summary row shows only the short version text. The about screen opened below adds
        // the build and two status lines, which read "not started yet" because nothing has played
        // in this test.
        assertEquals("Version 2.6.3", ((TextView) main.findViewById(R.id.about_summary)).getText().toString());

        main.findViewById(R.id.about_row).performClick();
        waitUntil(() -> SharedMainTest.current(main) instanceof AboutFragment);
        assertEquals("Version 2.6.3 (build 11283_4d9c195a2)\nPlayer: not started yet\nDRM: not started yet",
                ((TextView) main.findViewById(R.id.about_text)).getText().toString());
        // Popping the about fragment puts the settings rows back in the view hierarchy before the
        // decoder row is looked up again.
        main.getSupportFragmentManager().popBackStackImmediate();

        main.findViewById(R.id.decoder_row).performClick();
        // The decoder dialog is not part of the activity's view tree, so Robolectric's
        // latest-dialog shadow is used to reach its radio buttons and buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_software)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is always true, so this wait only gives the base helper one pass before
        // the saved decoder choice is read.
        waitUntil(() -> true);
        assertTrue(session.isSoftwareDecoderEnabled());
        // The choice is checked in two places, the session getter and the string stored under the
        // decoder preference key, so the positive button must write both.
        assertEquals("decoder_type_software", PreferenceManager.getDefaultSharedPreferences(ItvFusionApp.getInstance()).getString("pref_player_decoder_type", ""));

        // The TokTv row is visible for this account, and nothing waits after the switch flips, so
        // the switch must update the wrapper's user flag synchronously.
        assertEquals(View.VISIBLE, main.findViewById(R.id.toktv_row).getVisibility());
        ((Switch) main.findViewById(R.id.toktv_switch)).setChecked(true);
        assertTrue(TokTvWrapper.getUserEnabled());

        Switch highlights = main.findViewById(R.id.smart_highlights_switch);
        assertEquals(View.VISIBLE, main.findViewById(R.id.smart_highlights_row).getVisibility());
        // Smart highlights start enabled here, and each switch change is read back from the
        // session immediately, with no wait in between.
        assertTrue(highlights.isChecked());
        highlights.setChecked(false);
        assertFalse(session.isSmartHighlightEnabled());
        highlights.setChecked(true);
        assertTrue(session.isSmartHighlightEnabled());
    }

    @Test
    public void rowsFollowSessionAndService() throws Exception {
        // The hardware decoder is stored before login and before the activity is built, so the
        // radio preselected in the dialog must come from this stored preference.
        PreferenceManager.getDefaultSharedPreferences(ItvFusionApp.getInstance()).edit().putString("pref_player_decoder_type", "decoder_type_hardware").commit();
        SharedMain main = openSettings("ben", "secret2");
        // For this account both optional service rows are GONE, not merely INVISIBLE.
        assertEquals(View.GONE, main.findViewById(R.id.toktv_row).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.smart_highlights_row).getVisibility());

        main.findViewById(R.id.decoder_row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_hardware)).isChecked());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling with the negative button must leave the session on hardware decoding, as
        // stored before the test.
        assertFalse(ItvSession.getInstance().isSoftwareDecoderEnabled());
    }
}
