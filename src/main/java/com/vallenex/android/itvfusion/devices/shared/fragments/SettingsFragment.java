/*
 * Builds the settings screen and sends the user's choices on to the session, the TokTv wrapper or
 * the host activity. onCreate captures the session singleton, then onCreateView inflates the
 * layout, records the activity if it is a SharedMain, wires listeners in setupViews and fills the
 * rows in setupUI. Row visibility and switch states come from session and TokTv state read at view
 * creation. Row clicks open the about screen or a decoder dialog, and switch changes are forwarded
 * to TokTv or smart-highlight setters.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ItvSession;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.toktv.TokTvWrapper;

public class SettingsFragment extends SharedFragment<Pair<String, String>> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView aboutSummary;
    private View aboutRow;
    private View decoderRow;
    private View tokTvRow;
    private Switch tokTvToggle;
    private Switch smartHighlightsToggle;
    private FrameLayout smartHighlightsRow;

    private ItvSession session;
    /**
     * Stays null when the hosting activity is not a SharedMain, in which case tapping the about
     * row does nothing.
     */
    private SharedMain sharedMain = null;

    public static final String KEY_CAST_APP_ID = "pref_cast_app_id";
    public static final String KEY_PLAYER_MAX_BUFFER_TIME_MILLIS = "pref_player_max_buffer_time_millis";
    public static final String KEY_DEBUG_FORCE_LOGIN_SERVER = "pref_force_login_server";


    public SettingsFragment() {

    }

    /**
     * The decoder row is shown only when the session reports the decoder preference as enabled.
     */
    private static boolean hasDecoderOption(ItvSession session) {
        return session.isDecoderPreferenceEnabled();
    }

    /**
     * Reports the settings screen as available for every session; the argument is never read.
     */
    public static boolean isEnabled(ItvSession session) {
        return true;
    }

    /**
     * Must run before setupUI, which dereferences the fields assigned here; the fragment itself
     * handles row clicks and switch changes.
     */
    private void setupViews(View v){
        aboutRow = v.findViewById(R.id.about_row);
        aboutSummary = v.findViewById(R.id.about_summary);
        decoderRow = v.findViewById(R.id.decoder_row);
        tokTvRow = v.findViewById(R.id.toktv_row);
        smartHighlightsRow = v.findViewById(R.id.smart_highlights_row);
        tokTvToggle = v.findViewById(R.id.toktv_switch);
        smartHighlightsToggle = v.findViewById(R.id.smart_highlights_switch);

        aboutRow.setOnClickListener(this);
        decoderRow.setOnClickListener(this);
        tokTvToggle.setOnCheckedChangeListener(this);
        smartHighlightsToggle.setOnCheckedChangeListener(this);
    }

    private void setupUI(){

        // Populate the about version UI section

        aboutSummary.setText(String.format("%s %s", getString(R.string.app_version), AppUtils.getAppVersion() != null ? AppUtils.getAppVersion() : ""));

        // configure decoder row
        if(hasDecoderOption(session)) {
            decoderRow.setVisibility(View.VISIBLE);
        } else {
            decoderRow.setVisibility(View.GONE);
        }

        if (TokTvWrapper.isServiceEnabled()) {
            tokTvRow.setVisibility(View.VISIBLE);
            tokTvToggle.setChecked(TokTvWrapper.getUserEnabled());
        }else{
            tokTvRow.setVisibility(View.GONE);

        }

        // The row is only ever made visible here and is never hidden, so when smart highlights are
        // unavailable it keeps whatever visibility the layout gives it.
        if(ItvSession.getInstance().getSessionData().hasSmartHighlights()) {
            smartHighlightsRow.setVisibility(View.VISIBLE);
            smartHighlightsToggle.setChecked(ItvSession.getInstance().isSmartHighlightEnabled());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreateView runs after onCreate and setupUI reads this field through
        // hasDecoderOption.
        session = ItvSession.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);
        FragmentActivity activity = getActivity();
        // Host-specific navigation is only possible through SharedMain, so other activities leave
        // sharedMain null.
        if (activity instanceof SharedMain) {
            sharedMain = (SharedMain) activity;
        }
        setupViews(view);
        setupUI();
        return view;
    }

    @Override
    public void refresh() {
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.SETTINGS;
    }

    /**
     * The whole view is built in onCreateView, so neither hook supplies a view and both return
     * null.
     */
    @Override
    protected View getContentView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View getTitleView(ViewGroup parent) {
        return null;
    }

    /**
     * Opens a hardware/software radio dialog whose initial choice comes from the default shared
     * preferences, while the confirmed choice is handed to the session rather than written back
     * here.
     */
    private void initSelectionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.pref_player_decoder_type_title));

        RadioGroup radioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.decoder_type_dialog_layout, null);

        final RadioButton hardwareDecoder = radioGroup.findViewById(R.id.radio_hardware);
        final RadioButton softwareDecoder = radioGroup.findViewById(R.id.radio_software);

        final String checkedTag = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_player_decoder_type", "");
        // Any stored value other than "decoder_type_hardware" checks software; for example, a
        // missing preference yields the default "" and so selects the software button.
        if (checkedTag.equals("decoder_type_hardware")) {
            hardwareDecoder.setChecked(true);
        } else {
            softwareDecoder.setChecked(true);
        }

        builder.setView(radioGroup);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tag is turned straight into a boolean: hardware checked gives false for the
                // software-decoder flag, otherwise true.
                String prefName = hardwareDecoder.isChecked() ? "decoder_type_hardware" : "decoder_type_software";
                ItvSession.getInstance().setSoftwareDecoderEnabled("decoder_type_software".equals(prefName), true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Passes the hosting activity along with the user's choice to TokTvWrapper.
     */
    private void setTokTvEnabled(boolean enabled) {
        TokTvWrapper.setUserEnabled(getActivity(), enabled);
    }

    private void setSmartHighlightEnabled(boolean enabled) {
        ItvSession.getInstance().toggleSmartHighlight(enabled);
    }

    @Override
    public void onClick(View view) {
        // Only the about and decoder rows register this listener; any other id falls through
        // without effect.
        switch (view.getId()) {
            case R.id.about_row:
                if (sharedMain != null) {
                    sharedMain.presentAboutFragment();
                }
                break;
            case R.id.decoder_row:
                initSelectionDialog(getContext());
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Called with the new checked state; each switch forwards it unchanged to its setter.
        switch (compoundButton.getId()) {
            case R.id.toktv_switch:
                setTokTvEnabled(checked);
                break;
            case R.id.smart_highlights_switch:
                setSmartHighlightEnabled(checked);
                break;
        }
    }

}
