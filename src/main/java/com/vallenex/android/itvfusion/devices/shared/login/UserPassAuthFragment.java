/*
 * Runs the username/password login screen. onCreateView fills the server, username, password and
 * device fields from the fragment arguments, uses the last saved username and password when those
 * are missing, and wires the login button to onClick. onClick notes whether the username has
 * changed, saves the typed credentials and starts the inherited login. getLoginData() overrides
 * the base method and packs the current field text into an ItvSession.LoginData.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.itvfusion.R;

import java.util.List;

public class UserPassAuthFragment extends BOAuthFragment implements View.OnClickListener {

    private AppCompatEditText serverEdit;
    private AppCompatEditText usernameEdit;
    private AppCompatEditText passwordEdit;
    private AppCompatEditText deviceEdit;
    private TextView signUpText;
    private TextView forgotUsernamePasswordText;
    private SessionDataManager.UsernameType type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The username type comes from the default_username_type string resource. It sets the
        // keyboard style of the username field and how usernameMode is computed in getLoginData.
        type = SessionDataManager.UsernameType.getByValue(getString(R.string.default_username_type));
        View root = inflater.inflate(R.layout.login_backoffice, parent, false);

        serverEdit = root.findViewById(R.id.login_server);
        usernameEdit = root.findViewById(R.id.login_user);
        passwordEdit = root.findViewById(R.id.login_pass);
        deviceEdit = root.findViewById(R.id.login_device_name);
        TextView titleView = root.findViewById(R.id.login_text_title);

        String serverUrl = "";
        String username = "";
        String password = "";
        String deviceName = "";
        // The arguments are optional. Bundle.getString returns null for a missing key, and
        // TextUtils.isEmpty treats null as empty, so username and password fall back to the last
        // logged-in values. Server URL and device name have no such fallback.
        Bundle initialState = getArguments();
        if (initialState != null) {
            serverUrl = initialState.getString("server_url");
            username = initialState.getString("username");
            password = initialState.getString("password");
            deviceName = initialState.getString("device_name");
        }

        if (TextUtils.isEmpty(username)) {
            username = ItvSession.getInstance().getLastLoggedUsername();
        }

        if (TextUtils.isEmpty(password)) {
            password = ItvSession.getInstance().getLastLoggedPassword();
        }

        serverEdit.setText(serverUrl);
        usernameEdit.setText(username);
        // Only the CVA and ETI_TVID types switch the username field to an email-style keyboard.
        // Other types keep the input type set by the layout.
        if (type == SessionDataManager.UsernameType.CVA ||
                type == SessionDataManager.UsernameType.ETI_TVID) {
            usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        }

        signUpText = root.findViewById(R.id.html_txt_sign_up);
        forgotUsernamePasswordText = root.findViewById(R.id.html_txt_forgot_credentials);

        // Some layouts may not have these link views. Both must be present for either one to be
        // filled.
        if (signUpText != null && forgotUsernamePasswordText != null) {
            signUpText.setText(Html.fromHtml(getContext().getString(R.string.html_sign_up_new_account)));
            forgotUsernamePasswordText.setText(Html.fromHtml(getContext().getString(R.string.html_login_credentials_recover)));
        }

        passwordEdit.setText(password);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        deviceEdit.setText(deviceName);

        // A non-empty predefined server replaces any server URL from the arguments and hides the
        // field, so the user cannot edit it. Only in that case is the title shown, and only if the
        // layout gives it text.
        String predefinedServer = getResources().getString(R.string.predefined_server);
        if (!predefinedServer.isEmpty()) {
            serverEdit.setText(predefinedServer);
            serverEdit.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(titleView.getText())) {
                titleView.setVisibility(View.VISIBLE);
            }
        }

        root.findViewById(R.id.login_button).setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            // Hide virtual keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // This must run before saveLastLoggedCredentials, because it compares the typed name
            // with the previously saved one. Once the new name is saved, the two would always
            // match. Credentials are saved before the login starts, whatever its outcome.
            shouldCleanSmartHighlights(usernameEdit.getText().toString());
            ItvSession.getInstance().saveLastLoggedCredentials(usernameEdit.getText().toString(), passwordEdit.getText().toString());
            login(true, false);
        }
    }

    private void shouldCleanSmartHighlights(String username) {
        String lastUser = ItvSession.getInstance().getLastLoggedUsername();
        // With no earlier username, the inherited flag is left unchanged. For example, a saved
        // "user1" and a typed "user2" set the flag to true.
        if (lastUser == null) return;

        shouldCleanSmartHighlights = !ItvSession.getInstance().getLastLoggedUsername().equals(username);
    }

    @Override
    public void onLoginResult(List<UserAccountObject> usersList) {
        // Only a non-empty list opens the main login dialog, through a host activity cast to
        // SharedLogin. A null or empty list does nothing here.
        if (usersList != null && usersList.size() > 0) {
            ((SharedLogin) getActivity()).showMainLoginDialog();
        }
    }

    @Override
    public ItvSession.LoginData getLoginData() {
        String serverUrl = serverEdit.getText().toString();
        String username = usernameEdit.getText().toString();
        String pass = passwordEdit.getText().toString();
        String deviceName = deviceEdit.getText().toString();
        // usernameMode follows autoProvisionWithAccountId only for the ACCOUNT_ID type and is true
        // for every other type.
        boolean usernameMode = (type == SessionDataManager.UsernameType.ACCOUNT_ID
                ? autoProvisionWithAccountId : true);
        return new ItvSession.LoginData(serverUrl, username, pass, deviceName, type,
                true, usernameMode, subAccountsEnabled);
    }
}
