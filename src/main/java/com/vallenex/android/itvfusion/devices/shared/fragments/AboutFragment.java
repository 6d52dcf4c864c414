/*
 * Shows one padded text built from the app's version and build plus the player and DRM strings
 * passed in as arguments, with no title row. Create it with newInstance, so getArguments is set
 * when getContentView reads it.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;

/**
 * The app's version and build, and the player's name, version and DRM version.
 */
public class AboutFragment extends SharedFragment<String> {

    /**
     * Either value may be null; a null one is shown as the about_unknown string.
     */
    public static AboutFragment newInstance(String playerNameAndVersion, String drmVersion) {
        Bundle args = new Bundle();
        args.putString(AppUtils.ABOUT_PLAYER_NAME_AND_VERSION, playerNameAndVersion);
        args.putString(AppUtils.ABOUT_DRM_VERSION, drmVersion);
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView(ViewGroup parent) {
        String unknown = getString(R.string.about_unknown);
        String player = getArguments().getString(AppUtils.ABOUT_PLAYER_NAME_AND_VERSION);
        String drm = getArguments().getString(AppUtils.ABOUT_DRM_VERSION);
        TextView text = new TextView(parent.getContext());
        text.setId(R.id.about_text);
        // setPadding takes pixels, so the padding does not scale with screen density.
        text.setPadding(32, 32, 32, 32);
        // The about_text format gets four values in this order: version, build, player, DRM.
        text.setText(getString(R.string.about_text, AppUtils.getAppVersion(), AppUtils.getAppBuild(),
                player != null ? player : unknown, drm != null ? drm : unknown));
        return text;
    }

    @Override
    protected View getTitleView(ViewGroup parent) {
        return null;
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.ABOUT;
    }
}
