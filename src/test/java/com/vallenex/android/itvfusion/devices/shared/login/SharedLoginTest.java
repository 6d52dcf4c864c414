/*
 * Robolectric tests of the login activity against the back-office test server supplied by the base
 * class. A helper fills in the server URL, user, password and device name, then presses the login
 * button. The tests then wait for one of three outcomes: the account chooser dialog, a failure
 * toast, or a session change. They check the chosen account, the device id, the hand-off to the
 * main activity, the credentials prefilled on the next start, and how the smart highlight setting
 * behaves across users.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.ItvSession;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedLoginTest extends BackOfficeTestBase {

    /**
     * The activity is returned without waiting, because login completes asynchronously and each
     * caller waits for its own outcome.
     */
    private SharedLogin fillAndLogin(String user, String password) {
        SharedLogin login = Robolectric.buildActivity(SharedLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_server)).setText(backOffice.url());
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_pass)).setText(password);
        ((EditText) login.findViewById(R.id.login_device_name)).setText("Tablet");
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void loginChoosesAccountAndOpensMain() throws Exception {
        SharedLogin login = fillAndLogin("anna", "secret1");
        // Masking with TYPE_MASK_CLASS keeps only the input class, so the user field passes as
        // plain text whatever variation flags it carries.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) login.findViewById(R.id.login_user)).getInputType() & InputType.TYPE_MASK_CLASS);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ListView accounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser lists two accounts. Clicking position 1 selects the second account, which is
        // why the session ends up holding "acc-2".
        assertEquals(2, accounts.getAdapter().getCount());
        accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1);

        assertEquals("acc-2", ItvSession.getInstance().getAccount().id);
        // The device id is the typed user name and the typed device name joined by a colon.
        assertEquals("anna:Tablet", ItvSession.getInstance().getSessionData().getDeviceId());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SharedMain.class.getName(), next.getComponent().getClassName());
        // After starting the main activity, the login activity must finish itself so it is not
        // left on the back stack.
        assertTrue(login.isFinishing());

        // A freshly built login activity shows the last successful user and password in its
        // fields.
        SharedLogin again = Robolectric.buildActivity(SharedLogin.class).setup().get();
        assertEquals("anna", ((EditText) again.findViewById(R.id.login_user)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.login_pass)).getText().toString());
    }

    @Test
    public void failedLoginKeepsTheForm() throws Exception {
        SharedLogin login = fillAndLogin("anna", "nope");
        // Both conditions are needed: the session stays logged out and a toast has appeared. The
        // toast alone could be left over from earlier work.
        waitUntil(() -> !ItvSession.getInstance().isLoggedIn() && org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        // Only an AlertDialog counts as the account chooser here. Any other latest dialog is
        // mapped to null, so the assertion still passes.
        assertNull(ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anotherUserClearsTheSmartHighlightSetting() throws Exception {
        ItvSession session = ItvSession.getInstance();
        // Storing this same user as the last logged-in user, with highlights switched off, sets up
        // the same-user case. Logging in again as that user keeps the setting off.
        session.saveLastLoggedCredentials("ben", "secret2");
        session.toggleSmartHighlight(false);
        fillAndLogin("ben", "secret2");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(session.isSmartHighlightEnabled());

        // Logging in as a different user must end with highlights enabled again, so a change of
        // user resets the setting.
        fillAndLogin("anna", "secret1");
        waitUntil(() -> session.isLoggedIn() && "anna".equals(session.getLastLoggedUsername()) && session.isSmartHighlightEnabled());
    }
}
