package com.vallenex.android.itvfusion.devices.shared.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

/**
 * Base of the back-office login forms: logs in with the form's data off the UI thread and hands
 * the accounts to {@link #onLoginResult} on it.
 */
public abstract class BOAuthFragment extends Fragment {

    /**
     * Set when another user than the last one logs in: the smart-highlight setting that user
     * left is then cleared.
     */
    protected boolean shouldCleanSmartHighlights;
    protected boolean autoProvisionWithAccountId;
    protected boolean subAccountsEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoProvisionWithAccountId = getResources().getBoolean(R.bool.auto_provision_with_account_id);
        subAccountsEnabled = getResources().getBoolean(R.bool.sub_accounts_enabled);
    }

    /**
     * @param showProgress shows a progress dialog while the login runs
     * @param silent       a failure is not reported to the user
     */
    void login(boolean showProgress, final boolean silent) {
        final ItvSession session = ItvSession.getInstance();
        final ItvSession.LoginData data = getLoginData();
        final ProgressDialog progress = showProgress ? ProgressDialog.show(getContext(), null, getString(R.string.ccl_loading), true) : null;
        new Promise<List<UserAccountObject>>(() -> session.login(data)).subscribe(new Promise.UICallback<List<UserAccountObject>>(this) {
            @Override
            protected void onArrival(List<UserAccountObject> accounts) {
                dismiss(progress);
                if (shouldCleanSmartHighlights) {
                    session.toggleSmartHighlight(true);
                }
                AppUtils.sendOneSignalTags();
                onLoginResult(accounts);
            }

            @Override
            protected void onError(Exception e) {
                dismiss(progress);
                if (!silent) {
                    Toast.makeText(getContext(), getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                }
                onLoginResult(null);
            }
        });
    }

    private static void dismiss(ProgressDialog progress) {
        if (progress != null) {
            progress.dismiss();
        }
    }

    public abstract void onLoginResult(List<UserAccountObject> users);

    public abstract ItvSession.LoginData getLoginData();
}
