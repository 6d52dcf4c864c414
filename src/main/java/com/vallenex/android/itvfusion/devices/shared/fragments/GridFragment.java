/*
 * Shows every item of one stripe in a grid whose column count comes from the stripe's style. When
 * the stripe is VOD and a storefront manager exists, a row of filter chips sits above the grid.
 * The stripe travels as navigation and stripe indices, and onCreate looks it up again from the
 * configuration. Clicking a chip applies that filter and reloads the grid with a filter stripe
 * behind a progress dialog. Clicking the applied chip restores the stripe's own category. Clicking
 * an item starts playback from position 0.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.NavItem;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.adapters.VodFilteredListAdapter;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.interfaces.OnFilterClickListener;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.views.FlowLayout;
import com.vallenex.android.utils.async.Promise;

import java.util.Collections;
import java.util.List;

/**
 * All the items of a stripe in a grid; a VOD stripe shows the storefront's filters above it, and
 * a chosen filter reloads the grid with the items that match it.
 */
public class GridFragment extends SharedFragment<CommonInfo> implements OnFilterClickListener {
    private static final String ARG_NAV_INDEX = "nav_index";
    private static final String ARG_STRIPE_INDEX = "stripe_index";

    private Stripe stripe;
    private VodFilteredListAdapter adapter;
    private FlowLayout filtersView;
    private VodFilterItem appliedFilter;
    private ProgressDialog progressDialog;

    /**
     * If the stripe is on no page, no indices are stored and onCreate reads 0 for both. If it is
     * on several pages, the last match wins, because the loop never breaks.
     */
    public static GridFragment newInstance(Stripe stripe) {
        List<NavItem> navigation = ItvSession.getInstance().getConfigurationsManager().getNavigation();
        Bundle args = new Bundle();
        for (int i = 0; i < navigation.size(); i++) {
            List<Stripe> stripes = navigation.get(i).getPage() != null ? navigation.get(i).getPage().getStripes() : null;
            if (stripes != null && stripes.contains(stripe)) {
                args.putInt(ARG_NAV_INDEX, i);
                args.putInt(ARG_STRIPE_INDEX, stripes.indexOf(stripe));
            }
        }
        GridFragment fragment = new GridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the navigation still has the same layout as when newInstance ran; the indices
        // let the stripe be found again after the fragment is re-created.
        stripe = ItvSession.getInstance().getConfigurationsManager().getNavigation().get(getArguments().getInt(ARG_NAV_INDEX))
                .getPage().getStripes().get(getArguments().getInt(ARG_STRIPE_INDEX));
    }

    @Override
    protected View getTitleView(ViewGroup parent) {
        // Returning null makes SharedFragment leave out the title row.
        if (stripe.contentType != Stripe.ContentType.VOD || ItvSession.getInstance().getVodStorefrontManager() == null) {
            return null;
        }
        filtersView = new FlowLayout(parent.getContext(), null);
        filtersView.setId(R.id.vod_filters);
        showFilters();
        return filtersView;
    }

    @Override
    protected View getContentView(ViewGroup parent) {
        RecyclerView grid = new RecyclerView(parent.getContext());
        grid.setId(R.id.grid_list);
        grid.setLayoutManager(new GridLayoutManager(parent.getContext(),
                AppUtils.getNumColumns(parent.getContext(), stripe.style.itemStyle, stripe.style.posterScaling)));
        // The adapter must exist before load, whose callbacks fill it.
        adapter = new VodFilteredListAdapter(parent.getContext(), new Promise.Holder(this), stripe, new ManagerHolder(ItvSession.getInstance()));
        adapter.setOnItemClickListener(this::onItemClicked);
        grid.setAdapter(adapter);
        // The first load shows no progress dialog; only filter clicks do.
        load(stripe.category);
        return grid;
    }

    private void showFilters() {
        if (appliedFilter == null) {
            AppUtils.generateFilterView(filtersView, this, ItvSession.getInstance().getVodStorefrontManager().getFilters(), 0);
        } else {
            // Once a filter is applied, only its chip is shown, and clicking that chip is the way
            // to remove it.
            AppUtils.generateFilterView(filtersView, this, Collections.singletonList(appliedFilter), Long.MIN_VALUE);
        }
    }

    /**
     * A plain chip applies its filter; the applied chip removes it.
     */
    @Override
    public void onFilterClicked(VodFilterItem filter) {
        ItvParentObject source;
        if (appliedFilter == null) {
            appliedFilter = filter;
            // Ids join with commas: a category already filtered by "12,34" plus filter 56 gives
            // "12,34,56"; any other category gives just the filter's id.
            String ids = stripe.category instanceof VodStorefrontManager.VodStorefrontFilterStripe
                    ? ((VodStorefrontManager.VodStorefrontFilterStripe) stripe.category).filterIds + "," + filter.getId() : filter.getId();
            source = new VodStorefrontManager.VodStorefrontFilterStripe(ids, -1, filter.getName(), VodStorefrontManager.StripeType.FILTER);
        } else {
            appliedFilter = null;
            source = stripe.category;
        }
        // Chips are redrawn before the load, so they show the new state while the items load.
        showFilters();
        // Kept in a field so loaded() can dismiss it when the load ends either way.
        progressDialog = AppUtils.getFiltersProgressDialog(getContext());
        progressDialog.show();
        load(source);
    }

    private void load(ItvParentObject source) {
        source.getPagingPromise().subscribe(new Promise.UICallback<List<CommonInfo>>(this) {
            @Override
            protected void onArrival(List<CommonInfo> items) {
                loaded();
                adapter.replaceAll(items);
            }

            @Override
            protected void onError(Exception e) {
                loaded();
                adapter.replaceAll(Collections.emptyList());
            }
        });
    }

    /**
     * The initial load has no dialog, so the null check skips it.
     */
    private void loaded() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Assumes the host activity is SharedMain; playback starts from position 0.
     */
    private void onItemClicked(CommonInfo item) {
        ((SharedMain) getActivity()).startPlayback(item, 0);
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.VOD_STOREFRONT;
    }
}
