/*
 * Binds the items of one stripe to a single asset layout, with a title under the poster and a
 * poster requested with the stripe style's mandatory and optional image tags. BaseViewHolder sends
 * every presentImage call through the stripe's style, so any holder built on it asks for images
 * with the same tags.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

/**
 * The items of one stripe, with posters chosen by the stripe's image tags.
 */
public class StripeItemAdapter extends RecyclerAdapter<CommonInfo> {
    protected final Stripe stripe;
    protected final ManagerHolder managers;

    StripeItemAdapter(Context context, Promise.Holder hopes, Stripe stripe, List<CommonInfo> data, ManagerHolder managerHolder) {
        super(context, hopes, data);
        this.stripe = stripe;
        this.managers = managerHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is the only view type, so createViewHolder ignores viewType.
        return R.layout.asset_item;
    }

    @Override
    public RecyclerVH createViewHolder(View v, int viewType) {
        return new ItemViewHolder(v);
    }

    public abstract class BaseViewHolder<V> extends RecyclerVH<V> {

        public BaseViewHolder(View v, int posterViewId) {
            super(v, posterViewId);
        }

        @Override
        public void presentImage(V obj, ImageUsage usage) {
            // As an inner class, the holder reads the enclosing adapter's stripe for the tags.
            presentImage(obj, usage, stripe.style.imageTagsMandatory, stripe.style.imageTagsOptional, false);
        }
    }

    private class ItemViewHolder extends BaseViewHolder<CommonInfo> {
        private final TextView title;

        ItemViewHolder(View v) {
            super(v, R.id.assets_item_poster);
            title = v.findViewById(R.id.assets_title_below_the_poster);
        }

        @Override
        public void presentItem(CommonInfo obj) {
            // A restricted item shows the mRestricted text in place of its title.
            title.setText(obj.isRestricted() ? mRestricted : obj.getTitle());
            // Visibility is set on every bind, so a recycled holder never keeps the state it had
            // for another item.
            title.setVisibility(stripe.style.isContentTitleVisibleNever() ? View.GONE : View.VISIBLE);
            // The image usage depends on the item and on whether the stripe is horizontal.
            presentImage(obj, UIUtils.getImageUsage(obj, stripe.style.isHorizontal()));
        }
    }
}
