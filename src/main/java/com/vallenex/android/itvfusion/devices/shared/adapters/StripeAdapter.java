/*
 * Builds a vertical list with one row per stripe. Each row holds a horizontal list whose item
 * adapter is created the first time its position is bound and then kept in a sparse array keyed by
 * position. The row's view type picks the holder kind: superhero rows get a bare holder, and other
 * rows get a holder with the see-all listener. When a row adapter is created, it subscribes to its
 * category's paging promise, so rows fill in as items arrive.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.RegularStripeViewHolder;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.StripeViewHolder;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a page: one per stripe, each with the adapter of its items, fed from its
 * category's paging promise. The view type is the stripe's style mask.
 */
public class StripeAdapter extends RecyclerView.Adapter<StripeViewHolder> {

    public interface OnSeeAllClickListener {
        void onSeeAll(Stripe stripe);
    }

    public interface OnItemClickListener {
        void onItemClick(Stripe stripe, CommonInfo item);
    }

    private final Context context;
    private final Promise.Holder hopes;
    private final List<Stripe> stripes;
    private final OnSeeAllClickListener seeAllListener;
    private final OnItemClickListener itemClickListener;
    private final SparseArray<StripeItemAdapter> itemAdapters = new SparseArray<>();

    public StripeAdapter(Context context, Promise.Holder hopes, List<Stripe> stripes, OnSeeAllClickListener seeAllListener, OnItemClickListener itemClickListener) {
        this.context = context;
        this.hopes = hopes;
        this.stripes = stripes;
        this.seeAllListener = seeAllListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows with the same mask share recycled holders, so onCreateViewHolder can choose the
        // holder kind from viewType alone.
        return stripes.get(position).style.getStripeMask();
    }

    @Override
    public StripeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stripe_row, parent, false);
        String noResults = parent.getContext().getString(R.string.stripe_no_results);
        // Superhero rows get an anonymous StripeViewHolder with no see-all listener; every other
        // mask gets a RegularStripeViewHolder.
        StripeViewHolder holder = StripeStyle.isSuperhero(viewType)
                ? new StripeViewHolder(view, viewType, noResults, hopes) {
                }
                : new RegularStripeViewHolder(view, viewType, noResults, hopes, seeAllListener, false);
        // Every row's inner list scrolls sideways, whatever its holder kind.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), RecyclerView.HORIZONTAL, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(StripeViewHolder holder, int position) {
        // A row scrolled away and back is bound to the adapter cached for its position, so it
        // keeps its loaded items and does not subscribe again.
        holder.bind(stripes.get(position), getItemAdapter(position), position);
    }

    @Override
    public void onViewRecycled(StripeViewHolder holder) {
        // Lets the holder let go of its stripe before it is reused for another position.
        holder.unbind();
    }

    @Override
    public int getItemCount() {
        return stripes.size();
    }

    /**
     * The cache is keyed by position, so a cached adapter matches its stripe only while the
     * stripes list keeps its order.
     */
    private StripeItemAdapter getItemAdapter(int position) {
        StripeItemAdapter adapter = itemAdapters.get(position);
        if (adapter == null) {
            final Stripe stripe = stripes.get(position);
            ManagerHolder managers = new ManagerHolder(ItvSession.getInstance());
            adapter = stripe.style.isSuperhero()
                    ? new SuperheroItemAdapter(context, hopes, stripe, new ArrayList<>(), managers)
                    : new StripeItemAdapter(context, hopes, stripe, new ArrayList<>(), managers);
            adapter.setOnItemClickListener(item -> itemClickListener.onItemClick(stripe, item));
            final StripeItemAdapter target = adapter;
            // Every arrival passed to this callback replaces the row's whole item list.
            stripe.category.getPagingPromise().subscribeRecurring(new Promise.UICallback<List<CommonInfo>>(hopes.getFragile()) {
                @Override
                protected void onArrival(List<CommonInfo> items) {
                    // Caps the row at the stripe's maxItems: 30 items with maxItems 10 keep the
                    // first 10, and 4 items keep all 4, because the min stops subList from going
                    // past the list's end.
                    target.replaceAll(items.subList(0, Math.min(items.size(), stripe.maxItems)));
                }
            });
            // Stored after subscribing, so each position creates and subscribes its adapter once.
            itemAdapters.put(position, adapter);
        }
        return adapter;
    }
}
