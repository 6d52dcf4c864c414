/*
 * Shows a stripe of items as full-width "superhero" cards, optionally as an endless carousel. When
 * the stripe style wraps and there are at least two items, the adapter reports Integer.MAX_VALUE
 * positions and getItem folds each position back onto the real list by modulo, so scrolling never
 * reaches an end. Each card's poster spans the screen width at a computed stripe height.
 * presentItem fills the title and metadata according to the stripe style's visibility flags.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

public class SuperheroItemAdapter extends StripeItemAdapter {

    /**
     * Count reported for a wrapping stripe; with this value the list can, in practice, be scrolled
     * without end.
     */
    private static final int SUPERHERO_STRIPE_WRAPPED_SIZE = Integer.MAX_VALUE;


    SuperheroItemAdapter(Context context, Promise.Holder hopes, Stripe stripe, List<CommonInfo> data, ManagerHolder managerHolder) {
        super(context, hopes, stripe, data, managerHolder);
    }

    @Override
    public int getItemCount() {
        // Zero or one item never wraps, so a single card is not repeated and an empty list reports
        // no positions. For example, three items give Integer.MAX_VALUE with wrap on and three
        // without it.
        int realCount = getRealCount();
        if (realCount <= 1) {
            return realCount;
        }
        return stripe.style.wrap ? SUPERHERO_STRIPE_WRAPPED_SIZE : realCount;
    }

    /**
     * Number of items actually held, as counted by the base adapter, regardless of the virtual
     * wrapped count.
     */
    public int getRealCount() {
        return super.getItemCount();
    }

    @Override
    protected CommonInfo getItem(int position) {
        // Virtual positions map back onto real ones: with three items, position 7 gives 7 % 3 = 1,
        // the second item.
        return super.getItem(stripe.style.wrap ? position % getRealCount() : position);
    }

    @Override
    public RecyclerAdapter.RecyclerVH createViewHolder(View v, int ignored) {
        return new SuperheroViewHolder(v);
    }

    @Override
    public void replaceAll(List<CommonInfo> data) {
        if (!stripe.style.wrap) {
            super.replaceAll(data);
        } else {
            // With wrapping on, any virtual position may map to a different item after the list
            // changes, so the data is swapped in place and the whole adapter is refreshed.
            getData().clear();
            getData().addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same card layout.
        return R.layout.superhero_item;
    }

    private class SuperheroViewHolder extends BaseViewHolder<CommonInfo> {
        private View hd;
        private TextView title;
        private TextView subtitle;
        private TextView description;
        private TextView rating;

        SuperheroViewHolder(View v) {
            super(v, R.id.superhero_poster);
            title = v.findViewById(R.id.superhero_item_title);
            subtitle = v.findViewById(R.id.superhero_item_subtitle);
            description = v.findViewById(R.id.superhero_item_description);
            rating = v.findViewById(R.id.superhero_item_rating);
            hd = v.findViewById(R.id.superhero_item_is_hd);
            // The poster spans the full screen width, with its height taken from the superhero
            // vertical medium stripe height.
            ViewGroup.LayoutParams layoutParams = poster.getLayoutParams();
            int height = AppUtils.getStripeHeight(v.getContext(),
                    StripeStyle.SUPERHERO, StripeStyle.VERTICAL, StripeStyle.MEDIUM);

            layoutParams.width = LayoutUtils.getScreenWidth();
            layoutParams.height = height;
            poster.setLayoutParams(layoutParams);
        }

        @Override
        public void presentItem(CommonInfo obj) {

            presentImage(obj, ImageUsage.S_DESC);
            // A hidden title is set INVISIBLE, so the card keeps its layout space.
            if(stripe.style.isContentTitleVisible()) {
                title.setVisibility(View.VISIBLE);
                title.setText(mInfoProvider.getTitleAndYear(obj));
            } else {
                title.setVisibility(View.INVISIBLE);
            }
            if (stripe.style.isMetadataVisible()) {
                String subtitle = mInfoProvider.getSuperheroSubtitle(obj);
                this.subtitle.setText(subtitle);
                // An empty subtitle is hidden but still holds its space, whereas an empty rating
                // below is removed with GONE.
                if (TextUtils.isEmpty(subtitle)) {
                    this.subtitle.setVisibility(View.INVISIBLE);
                } else {
                    this.subtitle.setVisibility(View.VISIBLE);
                }
                description.setText(obj.getDescription());
                String ratingText = obj.getRating();
                if (TextUtils.isEmpty(ratingText)) {
                    rating.setVisibility(View.GONE);
                } else {
                    rating.setVisibility(View.VISIBLE);
                    rating.setText(ratingText);
                }
                // The HD badge appears only when the info provider reports the item as HD.
                hd.setVisibility(mInfoProvider.isHd(obj) ? View.VISIBLE : View.GONE);
            } else {
                // With metadata turned off, these views become invisible but keep their space.
                subtitle.setVisibility(View.INVISIBLE);
                description.setVisibility(View.INVISIBLE);
                rating.setVisibility(View.INVISIBLE);
                hd.setVisibility(View.INVISIBLE);
            }
        }
    }
}
