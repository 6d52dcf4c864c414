/*
 * Binds one stripe row: a titled horizontal list with an optional leading header tile and a "show
 * all" control, built on StripeViewHolder, which handles loading and empty states. bind first
 * clears the show-all state, then lets the base class subscribe to the category's paging promise,
 * then sizes and fills the header and sets the list's start padding. When data arrives,
 * updateVisibility decides show-all visibility from the stripe's button setting and item count.
 * One click listener is shared by title, show-all and header, and the title color shows whether it
 * is clickable.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.images.Size;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.StripeAdapter;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.ItemOffsetDecoration;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.List;

public class RegularStripeViewHolder extends StripeViewHolder {

    public final AppCompatTextView title;
    private final View headerView;
    private final Group headerGroup;
    private final AppCompatImageView headerImage;
    private final AppCompatTextView headerText;
    private final AppCompatTextView showAll;
    /**
     * May be null; changeShowAllVisibility then leaves all click listeners as they are.
     */
    private StripeAdapter.OnSeeAllClickListener seeAllClickListener;
    private final int titleColorNonSelectable;
    private final ColorStateList titleColorSelector;
    private final int recyclerItemOffset;
    private final int recyclerViewOffset;
    /**
     * When true, bind never changes the recycler view's start padding.
     */
    private boolean disableViewOffset;

    public RegularStripeViewHolder(final View itemView, int type, String errorMessage, Promise.Holder hopes, StripeAdapter.OnSeeAllClickListener onSeeAllClickListener, boolean disableViewOffset) {
        super(itemView, type, errorMessage, hopes);

        title = itemView.findViewById(R.id.vod_expanded_single_gallery_title);
        headerView = itemView.findViewById(R.id.regular_stripe_header_view);
        headerGroup =  itemView.findViewById(R.id.regular_stripe_header_group);
        headerImage = itemView.findViewById(R.id.regular_stripe_header_image);
        headerText =  itemView.findViewById(R.id.regular_stripe_header_text);
        showAll = itemView.findViewById(R.id.show_all);

        this.seeAllClickListener = onSeeAllClickListener;

        final Resources resources = context.getResources();

        // Color used while the title has a click listener; titleColorNonSelectable is used
        // otherwise.
        titleColorSelector = ContextCompat.getColorStateList(context, R.color.stripes_title_color_selector);
        titleColorNonSelectable = resources.getColor(R.color.stripes_title_color);

        recyclerItemOffset = resources.getDimensionPixelSize(R.dimen.stripe_items_offset);
        recyclerViewOffset = resources.getDimensionPixelSize(R.dimen.stripe_margin_left);
        this.disableViewOffset = disableViewOffset;


        final int recyclerElevation = resources.getDimensionPixelSize(R.dimen.stripe_header_elevation);
        // Elevation is recomputed on every scroll event, so scrolling back to the start drops it
        // to zero again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //raise the header views while the list is scrolled away from its start
                if (recyclerView.canScrollHorizontally(-1)) {
                    setHeaderItemsElevation(recyclerElevation);
                } else {
                    setHeaderItemsElevation(0);
                }
            }
        });

        // Without this guard each new holder would stack another offset decoration on the list,
        // adding the spacing once more.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ItemOffsetDecoration(context, R.dimen.stripe_items_offset));
        }
    }

    /**
     * Header width always comes from the VERTICAL poster. Height comes from the HORIZONTAL poster
     * only when the type is HORIZONTAL, and from VERTICAL otherwise.
     */
    private void setHeaderSizes(int type, int posterScaling) {
        ViewGroup.LayoutParams viewParams = headerView.getLayoutParams();
        Size stripePoster = AppUtils.getStripePosterWidthHeight(context, StripeStyle.REGULAR, StripeStyle.VERTICAL, posterScaling);

        if (type == StripeStyle.HORIZONTAL) {
            viewParams.height = AppUtils.getStripePosterWidthHeight(context, StripeStyle.REGULAR, type, posterScaling).getHeight();
        } else {
            viewParams.height = stripePoster.getHeight();
        }
        viewParams.width = stripePoster.getWidth();
        headerView.setLayoutParams(viewParams);

        ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams) headerImage.getLayoutParams();
        // The image takes 30% of the header height with a 20% top margin, e.g. a 200 px header
        // gives a 60 px image 40 px from the top. The side margins come from the width already in
        // the layout params, which this method does not change.
        imageParams.height = (int) (viewParams.height * 0.3);
        int margins = imageParams.width / 2;
        imageParams.setMargins(margins, (int)(viewParams.height * 0.2), margins, 0);
        headerImage.setLayoutParams(imageParams);
    }

    private void setHeaderItemsElevation(int elevation) {
        ViewCompat.setElevation(headerImage, elevation);
        ViewCompat.setElevation(headerText, elevation);
        ViewCompat.setElevation(headerView, elevation);
    }

    /**
     * VISIBLE wires one listener that reports this stripe to seeAllClickListener onto the title,
     * show-all and header. Any other visibility sets those listeners to null.
     */
    private void changeShowAllVisibility(int visibility, final Stripe configurable) {
        showAll.setVisibility(visibility);
        if (seeAllClickListener != null) {
            View.OnClickListener onClickListener = null;
            if (visibility == View.VISIBLE) {
                onClickListener = (v) -> {
                    seeAllClickListener.onSeeAll(configurable);
                };
            }
            title.setOnClickListener(onClickListener);
            showAll.setOnClickListener(onClickListener);
            headerView.setOnClickListener(onClickListener);
        }
        // Checked after the listeners are set, so when seeAllClickListener is null the title color
        // follows whatever listener state it already had.
        if (title.hasOnClickListeners()) {
            title.setTextColor(titleColorSelector);
        } else {
            title.setTextColor(titleColorNonSelectable);
        }
    }

    @Override
    public void bind(final Stripe configurable, RecyclerAdapter<CommonInfo> adapter, int pos) {
        // Resets show-all and its listeners first, so a recycled holder does not keep a listener
        // pointing at the previous stripe while the new data loads.
        changeShowAllVisibility(View.GONE, configurable);

        super.bind(configurable, adapter, pos);
        // Sized from the new stripe's style after the base bind has set the container height.
        setHeaderSizes(configurable.style.itemStyle, configurable.style.posterScaling);

        // The error text's visibility is the state the base class left after subscribing.
        // INVISIBLE hides the title but keeps its space in the layout.
        title.setVisibility(configurable.isTitleShown() ||
                errorTextView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
        title.setText(configurable.getTitle());
        String buttonTitle = configurable.button.getTitle();
        // A null or empty button title falls back to the string resource. On tablets the typeface
        // is also reset to normal in that case.
        if (!TextUtils.isEmpty(buttonTitle)) {
            showAll.setText(buttonTitle);
        } else {
            if (LayoutUtils.isTablet()) {
                showAll.setTypeface(null, Typeface.NORMAL);
            }
            showAll.setText(R.string.show_all);
        }

        //recyclerView paddings according to header
        int offset;
        if (configurable.header.isHeaderItemPresented) {
            headerGroup.setVisibility(View.VISIBLE);
            headerText.setText(configurable.header.getTitle());
            // A HORIZONTAL item style with SMALL poster scaling limits the header text to one line.
            if (configurable.style.itemStyle == StripeStyle.HORIZONTAL && configurable.style.posterScaling == StripeStyle.SMALL) {
                headerText.setMaxLines(1);
            } else {
                headerText.setMaxLines(Integer.MAX_VALUE);
            }

            char svgId = configurable.header.svgId;
            // '\0' means no icon. Otherwise the character is drawn through TextDrawable; without
            // one the image is hidden.
            if (svgId != '\0') {
                headerImage.setImageDrawable(new TextDrawable(context, svgId));
            } else {
                headerImage.setVisibility(View.GONE);
            }
            // With a header the list starts at the item-offset dimension; without one it uses the
            // stripe left-margin dimension.
            offset = recyclerItemOffset;
        } else {
            headerGroup.setVisibility(View.GONE);
            offset = recyclerViewOffset;
        }
        if (!disableViewOffset) {
            // Relative padding, so the start side follows layout direction; top, end and bottom
            // keep their current values.
            ViewCompat.setPaddingRelative(recyclerView, offset, recyclerView.getPaddingTop(), ViewCompat.getPaddingEnd(recyclerView), recyclerView.getPaddingBottom());
        }
    }

    @Override
    void updateVisibility(List<CommonInfo> resources) {
        super.updateVisibility(resources);
        int showAllVisibility;
        // SHOWN is always visible, and CONDITIONAL only when more items arrived than maxItems:
        // with maxItems 10, 12 items gives VISIBLE and 10 gives GONE. Any other setting hides the
        // control.
        switch (super.stripe.button.visibility) {
            case SHOWN:
                showAllVisibility = View.VISIBLE;
                break;
            case CONDITIONAL:
                showAllVisibility = resources.size() > super.stripe.maxItems ? View.VISIBLE : View.GONE;
                break;
            default:
                showAllVisibility = View.GONE;
                break;
        }
        // An empty list, which is also what an error delivers, hides show-all and forces the title
        // visible so the error text still has a heading.
        if (resources.isEmpty()) {
            changeShowAllVisibility(View.GONE, stripe);
            title.setVisibility(View.VISIBLE);
        } else {
            changeShowAllVisibility(showAllVisibility, stripe);
        }
    }

    @Override
    public void unbind() {
        // Clears the listeners for the current stripe before the base class drops the promise
        // subscription.
        changeShowAllVisibility(View.GONE, stripe);
        super.unbind();
    }
}
