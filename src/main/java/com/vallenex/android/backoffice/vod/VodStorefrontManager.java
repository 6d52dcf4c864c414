/*
 * Holds the storefront's filter list and defines two stripe kinds. A category stripe loads a
 * back-office URI. A filter stripe pages through the items that match its comma-separated filter
 * ids, through the session's edge manager. The static helpers check a stripe's category type to
 * pick the progress-bar style and to spot smart-highlight live stripes. Titles come from a string
 * resource, or from a given fallback when the resource id is -1.
 */
package com.vallenex.android.backoffice.vod;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The VOD storefront: its filters and the categories that stripes show.
 */
public class VodStorefrontManager {

    public enum StripeType {
        FILTER, ALL_FILTERS, BOOKMARK, FIXED_VOD, RECOMMENDATIONS, CHANNELS, FIXED_LIVE_TV,
        FIXED_LIVE_TV_SMARTHIGHLIGHTS, MINERVA_POPULAR_CATCHUP, CATCHUP_TV, PPV
    }

    private final List<VodFilterItem> filters;

    public VodStorefrontManager(List<VodFilterItem> filters) {
        this.filters = filters;
    }

    public List<VodFilterItem> getFilters() {
        return filters;
    }

    /**
     * A linear search that returns the first filter whose id matches, or null.
     */
    public VodFilterItem findFilter(String id) {
        for (VodFilterItem filter : filters) {
            if (filter.getId().equals(id)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Continue-watching stripes show how far each item was watched.
     */
    public static int getProgressBarState(ItvParentObject category) {
        // Only a category stripe of type BOOKMARK gets PROGRESS_BAR_SHOWN. A filter stripe is
        // always hidden, even one typed BOOKMARK.
        return category instanceof VodStorefrontCategoryStripe && ((VodStorefrontCategoryStripe) category).stripeType == StripeType.BOOKMARK
                ? StripeStyle.PROGRESS_BAR_SHOWN : StripeStyle.PROGRESS_BAR_HIDDEN;
    }

    public static boolean isSmartHighlightLiveStripe(Stripe stripe) {
        // instanceof is false for a null category, so that case returns false.
        return stripe.category instanceof VodStorefrontCategoryStripe
                && ((VodStorefrontCategoryStripe) stripe.category).stripeType == StripeType.FIXED_LIVE_TV_SMARTHIGHLIGHTS;
    }

    private static String title(int titleStringRes, String fallback) {
        // -1 marks "no resource", so the fallback is used instead of a resource lookup.
        return titleStringRes != -1 ? ItvFusionApp.getInstance().getString(titleStringRes) : fallback;
    }

    /**
     * The items of a back-office URI.
     */
    public static class VodStorefrontCategoryStripe extends ItvParentObject {
        public final String uri;
        public final StripeType stripeType;

        public VodStorefrontCategoryStripe(String uri, int titleStringRes, StripeType stripeType) {
            // The fallback passed here is null, so a category stripe built with -1 has a null
            // title.
            super(uri, title(titleStringRes, null));
            this.uri = uri;
            this.stripeType = stripeType;
        }
    }

    /**
     * The items that match all of its filters ("" stands for all items).
     */
    public static class VodStorefrontFilterStripe extends ItvParentObject {
        public final String filterIds;
        public final StripeType stripeType;

        public VodStorefrontFilterStripe(final String filters, int titleStringRes, String categoryTitle, StripeType stripeType) {
            super(title(titleStringRes, categoryTitle),
                    (offset, limit) -> ItvSession.getInstance().getEdgeManager().getFilteredItems(filters, offset, limit));
            this.filterIds = filters;
            this.stripeType = stripeType;
        }

        public static List<String> getFilterIds(String filters) {
            // The -1 limit keeps trailing empty ids, so "a,,b," gives ["a", "", "b", ""] and ""
            // gives [""]. Arrays.asList returns a fixed-size list.
            return Arrays.asList(filters.split(",", -1));
        }

        public List<VodFilterItem> getFilters() {
            List<VodFilterItem> result = new ArrayList<>();
            VodStorefrontManager manager = ItvSession.getInstance().getVodStorefrontManager();
            for (String id : getFilterIds(filterIds)) {
                // Ids with no matching filter, including "", are dropped. A null storefront
                // manager gives an empty list.
                VodFilterItem filter = manager == null ? null : manager.findFilter(id);
                if (filter != null) {
                    result.add(filter);
                }
            }
            return result;
        }
    }
}
