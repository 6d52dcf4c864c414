/*
 * Base holder for stripe rows: it sizes the stripe container, attaches the item adapter and
 * subscribes to the category's paging promise to switch between the list, the no-results text and
 * a loading indicator. bind always calls unbind first, so the previous subscription and any
 * pending indicator are dropped before a new one starts. While the promise is running the list is
 * hidden, and the indicator appears only if it is still running after a one-second delay; the
 * holder itself is posted as the Runnable. Results and errors both end in updateVisibility, which
 * subclasses extend.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class StripeViewHolder extends RecyclerView.ViewHolder implements Runnable {

    @SuppressWarnings("unused")
    private static final String TAG = StripeViewHolder.class.getSimpleName();
    public final RecyclerView recyclerView;
    final TextView errorTextView;
    private final View loading;
    final Context context;
    /**
     * Set by bind; unbind does not clear it, so it remains the last bound stripe.
     */
    Stripe stripe;
    /**
     * Passed to getStripeHeight to choose the container height.
     */
    private final int viewType;
    private final Promise.Holder hopes;
    private static final long LOADING_INDICATOR_DELAY = TimeUnit.SECONDS.toMillis(1);
    /**
     * Null when not subscribed; run and unbind both check it.
     */
    private Promise<List<CommonInfo>> visibilityPromise;
    /**
     * Created once and reused, so unsubscribe removes the same instance that subscribe added.
     */
    private final Promise.Callback<List<CommonInfo>> visibilityCallback;

    public StripeViewHolder(final View itemView, int type, String errorMessage, Promise.Holder hopes) {
        super(itemView);
        this.hopes = hopes;
        this.context = itemView.getContext();
        this.viewType = type;

        recyclerView = itemView.findViewById(R.id.stripe_recycler_view);
        errorTextView = itemView.findViewById(R.id.stripe_no_results);
        errorTextView.setText(errorMessage);
        loading = itemView.findViewById(R.id.stripe_loading_indicator);
        visibilityCallback = makeCallback();
    }

    public void bind(final Stripe stripe, RecyclerAdapter<CommonInfo> adapter, int pos) {
        unbind();

        final ItvParentObject category = stripe.category;
        this.stripe = stripe;

        FrameLayout stripeContainer = itemView.findViewById(R.id.stripe_container);
        ViewGroup.LayoutParams params = stripeContainer.getLayoutParams();
        params.height = AppUtils.getStripeHeight(context, viewType, stripe.style.itemStyle, stripe.style.posterScaling);
        stripeContainer.setLayoutParams(params);

        PagerPromise<List<CommonInfo>> promise = category.getPagingPromise();

        subscribe(promise);

        // Tags, adapter and top margin are set only when the adapter changes. A holder rebound
        // with the same adapter keeps its previous tags and margin.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setTag(R.id.vod_subcategory, category);
            recyclerView.setTag(R.id.index, pos);
            recyclerView.setAdapter(adapter);

            //make room for show all button with margin
            int margin;
            // Superhero-style stripes below the first position get extra top margin; all others
            // get none.
            if (stripe.style.isSuperhero() && pos > 0) {
                margin = (int)recyclerView.getResources().getDimension(R.dimen.stripe_see_all_margin_top);
            } else {
                margin = 0;
            }

            FrameLayout.LayoutParams recyclerViewParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerViewParams.setMargins(0, margin, 0, 0);

        }
    }

    public void unbind() {
        if (visibilityPromise != null) {
            visibilityPromise.unsubscribe(visibilityCallback);
            visibilityPromise = null;
        }
        stopLoading();
    }

    private void subscribe(PagerPromise<List<CommonInfo>> promise) {
        visibilityPromise = promise;
        visibilityPromise.subscribeRecurring(visibilityCallback);
        // A promise that is not running leaves the views as they are here.
        if (visibilityPromise.isRunning()) {
            loading.setVisibility(View.GONE);
            errorTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.INVISIBLE);
            loading.postDelayed(this, LOADING_INDICATOR_DELAY);
        }
    }

    private void stopLoading() {
        // Cancels a pending delayed run, so the indicator cannot appear after data has arrived or
        // after unbind.
        loading.removeCallbacks(this);
        loading.setVisibility(View.GONE);
    }

    @Override
    public void run() {
        // Checked again because the promise may have finished or the holder been unbound during
        // the delay.
        if (visibilityPromise != null && visibilityPromise.isRunning()) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    private Promise.Callback<List<CommonInfo>> makeCallback() {
        return new Promise.UICallback<List<CommonInfo>>(hopes.getFragile()) {

            protected void onArrival(List<CommonInfo> resources) {
                updateVisibility(resources);
            }

            // Errors are treated as an empty result, which shows the no-results text.
            protected void onError(Exception ex) {
                updateVisibility(Collections.emptyList());
            }

            private void updateVisibility(List<CommonInfo> resources) {
                StripeViewHolder.this.updateVisibility(resources);
            }
        };
    }

    void updateVisibility(List<CommonInfo> resources) {
        stopLoading();
        // INVISIBLE keeps the list's space, so the row height does not change while the no-results
        // text shows.
        if (resources.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
        }
    }
}
