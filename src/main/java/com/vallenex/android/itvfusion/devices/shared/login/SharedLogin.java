/*
 * The launcher activity. On first creation it shows UserPassAuthFragment in the login container.
 * showMainLoginDialog then lists the session's accounts by name and avatar. Picking one makes it
 * the session's account, opens SharedMain and finishes this activity.
 */
package com.vallenex.android.itvfusion.devices.shared.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;

import java.util.List;

/**
 * The launcher: the login form, then the choice of the account, then the main screen.
 */
public class SharedLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Skipped on re-creation, because the fragment manager restores the form itself; commitNow
        // adds it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.login_container, new UserPassAuthFragment()).commitNow();
        }
    }

    /**
     * The accounts that the login returned, each with its avatar; the chosen one becomes the
     * session's account and the main screen opens.
     */
    public void showMainLoginDialog() {
        final List<UserAccountObject> accounts = ItvSession.getInstance().getAccounts();
        ArrayAdapter<UserAccountObject> adapter = new ArrayAdapter<UserAccountObject>(this, R.layout.login_account_item, accounts) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses the recycled view; the login_account_item layout's root must be a
                // TextView for the cast to hold.
                TextView name = (TextView) (view != null ? view : LayoutInflater.from(getContext()).inflate(R.layout.login_account_item, parent, false));
                UserAccountObject account = getItem(position);
                name.setText(account.name);
                // An avatar key with no drawable gives 0, which shows no start drawable.
                Integer avatar = AppUtils.AVATARS.get(account.avatar);
                name.setCompoundDrawablesRelativeWithIntrinsicBounds(avatar != null ? avatar : 0, 0, 0, 0);
                return name;
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_account)
                .setAdapter(adapter, (dialog, which) -> {
                    // which indexes the same list the adapter shows, so the picked row's account
                    // is the one set.
                    ItvSession.getInstance().setAccount(accounts.get(which));
                    startActivity(new Intent(this, SharedMain.class));
                    // Finishing removes the login screen, so going back from SharedMain does not
                    // return to it.
                    finish();
                })
                .show();
    }
}
