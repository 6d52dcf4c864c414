/*
 * Shows one navigation page's stripes as a vertical list through StripeAdapter, with the page
 * title above when it is not empty. The page is looked up again from the navigation index argument
 * on every access. See-all hands the stripe to the host's showAll. An item click on a
 * smart-highlight live stripe opens that menu on top; any other item click starts playback from 0,
 * and nothing starts if the fragment is detached. refresh invalidates the page's children.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.configurables.NavigationPage;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.adapters.StripeAdapter;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.smarthighlight.SmartHighlightMenuFragment;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.async.Promise;

/**
 * The stripes of one navigation page.
 */
public class StripeFragment extends SharedFragment<Stripe> implements StripeAdapter.OnSeeAllClickListener {
    private static final String ARG_NAV_INDEX = "nav_index";

    private StripeAdapter adapter;

    public static StripeFragment newInstance(int navIndex) {
        StripeFragment fragment = new StripeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NAV_INDEX, navIndex);
        fragment.setArguments(args);
        return fragment;
    }

    private NavigationPage getPage() {
        // The index is stored by newInstance; a missing argument reads as 0.
        int index = getArguments().getInt(ARG_NAV_INDEX);
        return ItvSession.getInstance().getConfigurationsManager().getNavigation().get(index).getPage();
    }

    public SharedMain getMainActivity() {
        return (SharedMain) getActivity();
    }

    @Override
    protected View getContentView(ViewGroup parent) {
        RecyclerView list = new RecyclerView(parent.getContext());
        list.setId(R.id.stripes_list);
        list.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        // The adapter gets the page's own stripe list, and its per-position cache depends on that
        // list's order.
        adapter = new StripeAdapter(parent.getContext(), new Promise.Holder(this), getPage().getStripes(), this, this::onItemClicked);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    protected View getTitleView(ViewGroup parent) {
        String title = getPage().getTitle();
        // A null or empty title gives no title row.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        android.widget.TextView view = AppUtils.makeTitleView(getLayoutInflater(), parent, ContextCompat.getColor(parent.getContext(), R.color.stripes_title_color));
        view.setText(title);
        return view;
    }

    @Override
    public void refresh() {
        // Only the page is invalidated here; the adapter and its cached row adapters are not
        // touched.
        getPage().invalidateChildren();
    }

    @Override
    public ItvFragmentType getType() {
        // Reports the same type as GridFragment.
        return ItvFragmentType.VOD_STOREFRONT;
    }

    @Override
    public void onSeeAll(Stripe stripe) {
        getMainActivity().showAll(stripe);
    }

    void onItemClicked(Stripe stripe, CommonInfo item) {
        // Items of a smart-highlight live stripe open the menu and never start playback.
        if (VodStorefrontManager.isSmartHighlightLiveStripe(stripe)) {
            getMainActivity().showOnTop(SmartHighlightMenuFragment.newInstance(item));
            return;
        }
        try {
            startPlaybackOf(item);
        } catch (FragmentDetachedException ignore) {
            // the screen is gone; nothing to start
        }
    }

    public void startPlaybackOf(CommonInfo item) throws FragmentDetachedException {
        // Starts from position 0.
        startPlaybackOf(item, 0);
    }

    public void startPlaybackOf(CommonInfo item, int positionMillis) throws FragmentDetachedException {
        SharedMain main = getMainActivity();
        // getActivity is null once detached, and isAdded is false once removed; either case
        // throws, so the caller decides what to do.
        if (main == null || !isAdded()) {
            throw new FragmentDetachedException("startPlaybackOf: " + getClass().getSimpleName() + " is detached");
        }
        main.startPlayback(item, positionMillis);
    }
}
