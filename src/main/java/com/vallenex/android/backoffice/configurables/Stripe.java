/*
 * Turns the JSON configuration of one screen row (a "stripe") into an immutable Stripe, or builds
 * plain stripes straight from a list of categories. parseStripe calls parseStripeExceptional,
 * which first resolves the row's data source through getParentObject and then reads the style
 * options into a Builder; build() packs them into style, button, title and header objects. A null
 * result at any step means the row is dropped. Once built, a Stripe hands expiry, invalidation and
 * paging to the category it wraps, and its constructor tags that category's paging promise with
 * the resolved title.
 */
package com.vallenex.android.backoffice.configurables;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.Cacheable;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the cache parent contract only by delegating to the wrapped category, so a stripe has
 * no cache state of its own.
 */
public class Stripe implements Cacheable.Parent<List<?>> {
    private static final String TAG = "Stripe";

    /**
     * Kept private so callers read it through getTitle, which falls back to the category title
     * when this one resolves empty.
     */
    private final StripeTitle title;

    /**
     * Collects the optional settings with defaults (no item limit, medium posters, regular type,
     * title shown, header hidden, no button) so that parseStripeExceptional and buildStripes each
     * set only what they know before calling build().
     */
    public static class Builder {
        private ItvParentObject category;
        final private String id;
        private int rotationFrequency;
        private boolean wrap;
        private boolean autoAdvance;
        /**
         * Integer.MAX_VALUE means no limit, the same value as SHOW_ALL; build() overrides it for
         * superhero stripes.
         */
        private int maxItems = Integer.MAX_VALUE;
        private int posterScaling = StripeStyle.MEDIUM;
        private int stripeType = StripeStyle.REGULAR;
        private int metadataVisibility = StripeStyle.METADATA_VISIBLE_NEVER;
        private int progressBarVisibility = StripeStyle.PROGRESS_BAR_HIDDEN;
        private int stripeItemStyle = StripeStyle.VERTICAL;
        private StripeButton.Visibility buttonVisibility = StripeButton.Visibility.HIDDEN;
        private ArrayMap<String, String> buttonTitles = new ArrayMap<>();
        private int navigationTarget = StripeButton.TARGET_NONE;
        private String targetPageId;
        private boolean showTitle = true;
        private int contentTitleVisibility = StripeStyle.CONTENT_TITLE_VISIBLE_NEVER;
        private ArrayMap<String, String> titles = new ArrayMap<>();
        private boolean showHeader = false;
        /**
         * Stays 0 when the configured hex value is empty or cannot be parsed; see
         * stripeHeaderIcon.
         */
        private char headerSvgId;
        private ArrayMap<String, String> headerTitles = new ArrayMap<>();
        private ContentType contentType = ContentType.UNKNOWN;
        /**
         * Starts as the immutable empty set; the tag setters swap in a HashSet on first use,
         * because addAll on Collections.emptySet() throws UnsupportedOperationException.
         */
        private Set<String> imageTagsMandatory = Collections.emptySet();
        private Set<String> imageTagsOptional = Collections.emptySet();
        private int showExpandedMetaDataFlag;

        public Builder(ItvParentObject category, String id) {
            this.category = category;
            this.id = id;
        }

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        Builder stripeType(int stripeType) {
            this.stripeType = stripeType;
            return this;
        }

        Builder posterScaling(int posterScaling) {
            this.posterScaling = posterScaling;
            return this;
        }

        Builder metadataVisibility(int metadataVisibility) {
            this.metadataVisibility = metadataVisibility;
            return this;
        }

        public Builder progressBarVisibility(int progressBarVisibility) {
            this.progressBarVisibility = progressBarVisibility;
            return this;
        }

        Builder itemStyle(int stripeItemStyle) {
            this.stripeItemStyle = stripeItemStyle;
            return this;
        }

        public Builder buttonVisibility(StripeButton.Visibility buttonVisibility) {
            this.buttonVisibility = buttonVisibility;
            return this;
        }

        public Builder addButtonTitle(String languageCode, String title) {
            this.buttonTitles.put(languageCode, title);
            return this;
        }

        public Builder addButtonTitles(Map<String, String> buttonTitles) {
            this.buttonTitles.putAll(buttonTitles);
            return this;
        }

        public Builder navigationTarget(int target) {
            this.navigationTarget = target;
            return this;
        }

        Builder targetPageId(String pageId) {
            this.targetPageId = pageId;
            return this;
        }

        Builder showStripeTitle(boolean showStripeTitle) {
            this.showTitle = showStripeTitle;
            return this;
        }

        Builder contentTitleVisibility(int contentTitleVisibility) {
            this.contentTitleVisibility = contentTitleVisibility;
            return this;
        }

        Builder showStripeHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public Builder addStripeTitle(String languageCode, String title) {
            this.titles.put(languageCode, title);
            return this;
        }

        Builder addStripeTitles(Map<String, String> titles) {
            this.titles.putAll(titles);
            return this;
        }

        Builder maxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder wrap(boolean wrap) {
            this.wrap = wrap;
            return this;
        }

        Builder autoAdvance(boolean autoAdvance) {
            this.autoAdvance = autoAdvance;
            return this;
        }

        Builder rotationFrequency(int frequency) {
            rotationFrequency = frequency;
            return this;
        }

        /**
         * Splits a comma-separated list and merges it into the set, e.g. "a,b" followed by "b,c"
         * gives {a, b, c}. Null or empty input leaves the set unchanged.
         */
        Builder imageTagsMandatory(String mandatory) {
            if (!TextUtils.isEmpty(mandatory)) {
                List<String> list = Arrays.asList(mandatory.split(","));
                // An empty set may still be the immutable default, so it is replaced rather than
                // added to.
                if (imageTagsMandatory.isEmpty()) {
                    imageTagsMandatory = new HashSet<>(list);
                } else {
                    imageTagsMandatory.addAll(list);
                }
            }
            return this;
        }

        /**
         * Works like imageTagsMandatory. parseStripeExceptional can call it twice, once with the
         * configured otags and once with the device orientation name, so the two sources are
         * merged.
         */
        Builder imageTagsOptional(String optional) {
            if (!TextUtils.isEmpty(optional)) {
                List<String> list = Arrays.asList(optional.split(","));
                if (imageTagsOptional.isEmpty()) {
                    imageTagsOptional = new HashSet<>(list);
                } else {
                    imageTagsOptional.addAll(list);
                }
            }
            return this;
        }

        /**
         * Converts the hex code to a char through UIUtils.getCharFromHex; an empty string or a
         * NumberFormatException gives 0, so a bad icon value never fails the whole stripe.
         */
        Builder stripeHeaderIcon(String hexValue) {
            try {
                headerSvgId = TextUtils.isEmpty(hexValue) ? 0 : UIUtils.getCharFromHex(hexValue);
            } catch (NumberFormatException e) {
                headerSvgId = 0;
            }
            return this;
        }

        Builder addStripeHeaderTitles(Map<String, String> titles) {
            headerTitles.putAll(titles);
            return this;
        }

        Builder setShowExpandedMetadataFlag(int showExpandedMetaDataFlag) {
            this.showExpandedMetaDataFlag = showExpandedMetaDataFlag;
            return this;
        }

        /**
         * Superhero stripes are always capped at SUPERHERO_STRIPE_MAX_ITEMS, whatever maxItems was
         * set, and never get a header, so header can be null on a built Stripe.
         */
        public Stripe build() {
            if (StripeStyle.isSuperhero(stripeType)) {
                maxItems = SUPERHERO_STRIPE_MAX_ITEMS;
            }
            StripeHeader header = StripeStyle.isSuperhero(stripeType) ? null :
                    new StripeHeader(showHeader, headerTitles, headerSvgId);
            // The style values are passed positionally, so their order must match the StripeStyle
            // constructor.
            return new Stripe(id, category, contentType, maxItems, new StripeStyle(stripeType, metadataVisibility,
                    progressBarVisibility, stripeItemStyle, posterScaling, contentTitleVisibility, wrap,
                    autoAdvance, rotationFrequency, imageTagsMandatory, imageTagsOptional, showExpandedMetaDataFlag),
                    new StripeButton(buttonVisibility, buttonTitles, navigationTarget, targetPageId),
                    new StripeTitle(showTitle, titles), header);
        }
    }

    public final String id;
    public final int maxItems;
    public final ContentType contentType;
    public final ItvParentObject category;
    public final StripeStyle style;
    public final StripeButton button;
    public final StripeHeader header;
    /**
     * A named item limit that callers can pass to buildStripes; the class itself uses SHOW_ALL and
     * SUPERHERO_STRIPE_MAX_ITEMS.
     */
    public static final int MAX_DEFAULT_STRIPE_ITEMS = 20;
    public static final String NAVIGATE_TO_HOME = "content/home";
    public static final String NAVIGATE_TO_VOD = "content/vod";
    public static final String NAVIGATE_TO_LIVETV = "content/livetv";
    public static final String NAVIGATE_TO_SETTINGS = "content/settings";
    public static final String NAVIGATE_TO_RECORDINGS = "content/recordings";
    public static final int SHOW_ALL = Integer.MAX_VALUE;
    public static final int SUPERHERO_STRIPE_MAX_ITEMS = 9;
    /**
     * Used only when a superhero configuration has no rotationFrequency.
     */
    private static final int DEFAULT_ROTATION_FREQUENCY = 5;
    /**
     * The only sourceInfo "dynamic" value that isDynamic treats as dynamic.
     */
    private static final String IS_DYNAMIC_STRIPE = "Y";

    private Stripe(String id, ItvParentObject categoryObject, ContentType contentType, int maxItems,
                   StripeStyle style, StripeButton button, StripeTitle title, StripeHeader header) {
        this.id = id;
        this.maxItems = maxItems;
        this.contentType = contentType;
        this.category = categoryObject;
        this.style = style;
        this.button = button;
        this.title = title;
        this.header = header;
        // getTitle reads both title and category, so both must be assigned above this call; the
        // paging promise is tagged with the stripe title, or with the category title when the
        // stripe title is empty.
        categoryObject.getPagingPromise().setTag(getTitle());
    }

    /**
     * Any JSONException, such as a missing required key ("style", "configuration", "contentType",
     * "id", "stripeTarget", "sourceInfo" or "sourceType"), is logged and turned into null, the
     * same result as an unsupported stripe, so callers must skip null entries.
     */
    static Stripe parseStripe(JSONObject stripeConfig, ItvSession session) {
        try {
            return parseStripeExceptional(stripeConfig, session);
        } catch (JSONException ex) {
            ItvLog.w(TAG, "Ignore Stripe " + stripeConfig.toString(), ex);
            return null;
        }
    }

    /**
     * Parse JSONObject to stripe item.
     *
     * @param stripeConfig - JSONObject of the stripe
     */
    static private Stripe parseStripeExceptional(JSONObject stripeConfig, ItvSession session)
            throws JSONException {

        // Handle styleType. Skip the stripe for unknown styleType or unsupported by current layout.
        JSONObject style = stripeConfig.getJSONObject("style");
        // The type is read before the parent is resolved, and is then checked by
        // isStripeStyleSupported below.
        int stripeType = StripeStyle.getStripeType(style.getString("styleType"));
        // Only the first configuration entry is used; an empty array throws here, and parseStripe
        // then drops the stripe.
        JSONObject styleConfig = style.getJSONArray("configuration").getJSONObject(0);

        // Parse the content type
        ContentType contentType = ContentType.getContentType(stripeConfig.getString("contentType"));

        // Resolve the parent object for the Stripe
        ItvParentObject category = getParentObject(stripeConfig, contentType, session);
        // The parent is resolved before the style check, so any work getParentObject does, such as
        // loading the apps list, runs even for a style the session cannot show.
        if (category == null || !StripeStyle.isStripeStyleSupported(stripeType, session)) {
            return null;
        }

        // Special handling for superhero Apps and Channels
        if (StripeStyle.isSuperhero(stripeType) && (contentType.equals(ContentType.CHANNELS) || contentType.equals(ContentType.APPLICATION))) {
            // Channels and applications cannot use the superhero style; downgrading here also
            // makes the later check on builder.stripeType skip the carousel options and configure
            // a header instead.
            stripeType = StripeStyle.REGULAR;
        }

        // Title may be provided as part of the configuration or may be absent in which case
        // use the category title
        final ArrayMap<String, String> titles = ConfigurationManager.getStringsForLocales(stripeConfig.optJSONArray("titles"));
        // Without configured titles, the category title is stored under the current language; with
        // them, the localized title is written back into the category, which changes what getTitle
        // falls back to and what the paging promise is tagged with.
        if (titles.isEmpty()) {
            titles.put(UIUtils.getCurrentLanguageCode(), category.getTitle());
        } else {
            category.setTitle(UIUtils.getStringForCurrentLocale(titles));
        }

        // Prepare the Stripe Builder
        final Stripe.Builder builder = new Stripe.Builder(category, stripeConfig.getString("id"))
                .contentType(contentType)
                .stripeType(stripeType)
                .posterScaling(StripeStyle.getPosterScaling(styleConfig.optString("posterScaling", "")))
                .navigationTarget(StripeButton.getTargetType(stripeConfig.getString("stripeTarget")))
                .targetPageId(stripeConfig.optString("pageId", "-1"))
                .addStripeTitles(titles)
                .addButtonTitles(ConfigurationManager.getStringsForLocales(stripeConfig.optJSONArray("showAllText")))
                .metadataVisibility(StripeStyle.getMetadataVisibility(styleConfig.optString("contentInfo")))
                .maxItems(styleConfig.optInt("maxItems", Integer.MAX_VALUE))
                .itemStyle(StripeStyle.getItemStyle(styleConfig.optString("orientation", "")))
                .progressBarVisibility(StripeStyle.getProgressBarVisibility(styleConfig.optString("progressBar", "")))
                .buttonVisibility(StripeButton.Visibility.getVisibility(styleConfig.optString("showAll")))
                .showStripeTitle(StripeStyle.isOn(styleConfig.optString("stripeTitle")))
                .contentTitleVisibility(StripeStyle.getContentTitleVisibility(styleConfig.optString("contentTitle")))
                .setShowExpandedMetadataFlag(StripeStyle.getShowExpandedMetadataFlag(styleConfig.optBoolean("showExpandedMetadata", false)));

        // Image tags sit on the style object itself, not on its first configuration entry.
        JSONObject imageTags = style.optJSONObject("imageTags");
        if (imageTags != null) {
            builder.imageTagsMandatory(imageTags.optString("mtags"));
            builder.imageTagsOptional(imageTags.optString("otags"));
        }

        // For superhero add carousel options and ignore header configuration
        if (StripeStyle.isSuperhero(builder.stripeType)) {
            builder.wrap(StripeStyle.isOn(styleConfig.optString("wrap")))
                    .autoAdvance(StripeStyle.isOn(styleConfig.optString("autoAdvance")))
                    .rotationFrequency(styleConfig.optInt("rotationFrequency", DEFAULT_ROTATION_FREQUENCY));
        } else {
            builder.showStripeHeader(StripeStyle.isOn(styleConfig.optString("rowHeader")))
                    .stripeHeaderIcon(stripeConfig.optString("svgId"))
                    .addStripeHeaderTitles(builder.titles);
        }

        // If resource orientation is explicitly defined, add it as optional image tag
        if(ImageRequest.getDefaultOrientation() != ImageRequest.DeviceOrientation.Unknown) {
            builder.imageTagsOptional(ImageRequest.getDefaultOrientation().name());
        }

        return builder.build();
    }

    /**
     * Resolve the category object for the stripe
     */
    private static ItvParentObject getParentObject(JSONObject stripeConfig, ContentType contentType, ItvSession session)
                    throws JSONException {
        // Both objects are required; a missing one throws, and parseStripe drops the stripe.
        JSONObject sourceInfo = stripeConfig.getJSONObject("sourceInfo");
        JSONObject style = stripeConfig.getJSONObject("style");

        ItvParentObject category = null;
        String sourceType;

        // Dynamic stripes are not supported - ignore them
        VodStorefrontManager vodStorefrontManager = session.getVodStorefrontManager();
        // The VOD storefront manager is required by the filters, continue_watching and fixed_vod
        // sources; the EPG is required by operator_defined_channels.
        boolean hasVodStorefrontManager = vodStorefrontManager != null;
        boolean hasEpgManager = session.getEpg() != null;
        // Unsupported content types and dynamic sources are rejected before sourceType is read, so
        // such entries may lack it.
        if (!contentType.isSupported(session) || isDynamic(sourceInfo)) {
            ItvLog.d(TAG,"Throw away Stripe with unsupported content type: " + stripeConfig.optString("contentType"));
            return null;
        }

        sourceType = sourceInfo.getString("sourceType");

        // An unknown sourceType, or a known one whose precondition fails, leaves category null,
        // and the stripe is dropped.
        switch (sourceType) {
            case "filters":
                if (hasVodStorefrontManager) {
                    String filters = sourceInfo.optString("filters");
                    VodStorefrontManager.StripeType stripeType = VodStorefrontManager.StripeType.FILTER;
                    int titleStringId = -1;
                    String categoryTitle = "";
                    // An empty id marks the stripe as showing all filters with the shared title
                    // resource; any other id must exist or the whole stripe is dropped.
                    // categoryTitle keeps the name of the last filter found, e.g. ids ["", "x"]
                    // give ALL_FILTERS titled with the name of filter x.
                    for (String filter : VodStorefrontManager.VodStorefrontFilterStripe.getFilterIds(filters)) {
                        if ("".equals(filter)) {
                            stripeType = VodStorefrontManager.StripeType.ALL_FILTERS;
                            titleStringId = R.string.filters_all_titles;
                        } else {
                            VodFilterItem existingFilter = vodStorefrontManager.findFilter(filter);
                            if (existingFilter == null) {
                                ItvLog.d(TAG, "Throw away Stripe with unavailable filter: " + filter);
                                return null;
                            }
                            categoryTitle = existingFilter.getName();
                        }
                    }
                    category = new VodStorefrontManager.VodStorefrontFilterStripe(filters, titleStringId, categoryTitle, stripeType);
                }
                break;
            case "continue_watching":
                if (hasVodStorefrontManager) {
                    category = new VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.getString("uri"), R.string.stripe_vod_continue_watch, VodStorefrontManager.StripeType.BOOKMARK);
                }
                break;
            case "fixed_vod":
                if (hasVodStorefrontManager) {
                    category = new VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.getString("uri"), -1, VodStorefrontManager.StripeType.FIXED_VOD);
                }
                break;
            case "minerva_trending":
            // Both recommendation sources share one stripe type and depend only on the session
            // reporting recommendations.
            case "recom_partner":
                if (session.getSessionData().hasRecommendations()) {
                    category = new VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.getString("uri"), -1, VodStorefrontManager.StripeType.RECOMMENDATIONS);
                }
                break;
            case "operator_defined_channels":
                if (hasEpgManager) {
                    category = new VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.getString("uri"), -1, VodStorefrontManager.StripeType.CHANNELS);
                    // Expand the default page size to 2000 items

                    category.getPagingPromise().setPageSize(2000);
                }
                break;
            case "application":
                // The apps root comes from session data, with no storefront or EPG check.
                category = session.getSessionData().getAppsStripeRoot();
                try {
                    // The apps list is read from the paging promise through SyncAdapter before the
                    // stripe is accepted; an empty list or any exception while loading it drops
                    // the stripe.
                    int appsSize = SyncAdapter.valueForPromise(category.getPagingPromise()).size();
                    // Prevent displaying Stripe with size==0
                    if (appsSize==0) {
                        ItvLog.i(TAG, "Disable 'application' Stripe because the list of external apps is empty!");
                        category = null;
                    }
                } catch (Exception e) {
                    category = null;
                    ItvLog.i(TAG, "Disable 'application' Stripe because loading the list of external apps fails!", e);
                }
                break;
            case "fixed_live_tv":
                VodStorefrontManager.StripeType liveStripeType = VodStorefrontManager.StripeType.FIXED_LIVE_TV;
                try {
                    // A missing imageTags object or otags key throws here and lands in the catch,
                    // which falls back to a plain FIXED_LIVE_TV stripe.
                    JSONObject imageTags = style.getJSONObject("imageTags");
                    if (isSmartHighlight(imageTags.getString("otags"))) {
                        liveStripeType = VodStorefrontManager.StripeType.FIXED_LIVE_TV_SMARTHIGHLIGHTS;
                        ItvLog.d(TAG, "SmartHighlight Live: FIXED_LIVE_TV identified with otags SMARTHIGHLIGHTS");
                        // A smart-highlights row is created only when both the resource flag and
                        // the session allow it; otherwise category stays null and the row is
                        // dropped rather than shown as plain live TV.
                        if (session.getContext().getResources().getBoolean(R.bool.enable_smart_highlights_feature) && session.getSessionData().hasSmartHighlights()) {
                            category = new VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.getString("uri"), -1, liveStripeType);
                        }
                    } else {
                        category = new VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.getString("uri"), -1, liveStripeType);
                    }
                } catch (JSONException e) {
                    // A missing "uri" throws again from inside the catch, and parseStripe then
                    // drops the stripe.
                    category = new VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.getString("uri"), -1, liveStripeType);
                }
                break;
            case "minerva_popular_catchup":
                // Catch-up sources have no session check here beyond the content type check above.
                category = new VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.getString("uri"), -1, VodStorefrontManager.StripeType.MINERVA_POPULAR_CATCHUP);
                break;
            case "catchup_tv":
                category = new VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.getString("uri"), -1, VodStorefrontManager.StripeType.CATCHUP_TV);
                break;
            case "ppv":
                if (session.getSessionData().isPpvEnabled()) {
                    //uri is stored in "stripeUri" in ppv case
                    String stripeUri = stripeConfig.getString("stripeUri");
                    // Unlike the other sources, the uri is read from the stripe object, not from
                    // sourceInfo.
                    category = new VodStorefrontManager.VodStorefrontCategoryStripe(stripeUri, -1, VodStorefrontManager.StripeType.PPV);
                }
                break;
            default:
                ItvLog.w(TAG,"Ignore sourceType: " + sourceType);
        }
        return category;
    }

    /**
     * Returns true when any comma-separated tag equals SMARTHIGHLIGHTS ignoring case, e.g.
     * "POSTER,SmartHighlights" matches; tags are not trimmed, so " SMARTHIGHLIGHTS" does not
     * match.
     */
    public static boolean isSmartHighlight(String otags) {
        String matchString = "SMARTHIGHLIGHTS";
        String[] tags = otags.split(",");
        boolean smartHighlights = false;

        for (String tag : tags) {
            if (tag.compareToIgnoreCase(matchString) == 0) {
                smartHighlights = true;
                break;
            }
        }
        return smartHighlights;
    }

    /**
     * Checks if the provide Stripe is dynamic or not
     *
     * @param sourceInfo - Source JSONObject in the configuration
     * @return <code>true</code> if the stripe is dynamic, otherwise <code>false</code>
     */
    private static boolean isDynamic(JSONObject sourceInfo) {
        // optString gives "" for a missing key, so only an explicit "Y" counts as dynamic.
        return IS_DYNAMIC_STRIPE.equals(sourceInfo.optString("dynamic"));
    }

    /**
     * Replaces the titles used by getTitle; the tag already set on the paging promise is not
     * updated here.
     */
    public void setTitles(ArrayMap<String, String> titles) {
        title.setTitles(titles);
    }

    /**
     * A null or empty stripe title falls back to the category title.
     */
    public String getTitle() {
        final String title = this.title.getTitle();
        return TextUtils.isEmpty(title) ? category.getTitle() : title;
    }

    public boolean isTitleShown() {
        return title.isShown;
    }

    /**
     * Only filter-based stripes can be adult, and only when their filter list contains an adult
     * filter.
     */
    public boolean isAdult() {
        return category instanceof VodStorefrontManager.VodStorefrontFilterStripe &&
                VodFilterItem.containsAdultFilter(((VodStorefrontManager.VodStorefrontFilterStripe)category).getFilters());
    }

    @Override
    public boolean isExpired(long seconds) {
        return category.isExpired(seconds);
    }

    @Override
    public void invalidateChildren() {
        category.invalidateChildren();
    }

    @Override
    public PagerPromise<List<?>> getPagingPromise() {
        // The raw cast adapts the category's promise to the List<?> type that Cacheable.Parent
        // requires, with no runtime check of the element type.
        return (PagerPromise)category.getPagingPromise();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Same as the full overload with showStripeTitle false, so the metadata is never shown.
     */
    static public List<Stripe> buildStripes(Context context, List<ItvParentObject> categories, boolean showButton, int maxItems) {
        return buildStripes(context, categories, showButton, false, maxItems);
    }

    /**
     * Builds one stripe per category with its list index as id ("0", "1", ...), a show-all button
     * that is conditional only when showButton is set, and the category title as stripe title;
     * showStripeTitle controls only metadata visibility, always shown on mobile and on focus
     * elsewhere.
     */
    static public List<Stripe> buildStripes(Context context, List<ItvParentObject> categories, boolean showButton, boolean showStripeTitle, int maxItems) {
        final List<Stripe> stripes = new ArrayList<>(categories.size());
        final String showAll = context.getResources().getString(R.string.show_all);

        for (int i = 0; i < categories.size(); i++) {
            ItvParentObject category = categories.get(i);
            // The current language is read on each pass, so the titles of one stripe use one
            // language code.
            String languageCode = UIUtils.getCurrentLanguageCode();
            stripes.add(new Stripe.Builder(category, String.valueOf(i))
                    .progressBarVisibility(VodStorefrontManager.getProgressBarState(category))
                    .buttonVisibility(showButton ? StripeButton.Visibility.CONDITIONAL : StripeButton.Visibility.HIDDEN)
                    .addButtonTitle(languageCode, showAll)
                    .navigationTarget(StripeButton.TARGET_SHOW_ALL)
                    .addStripeTitle(languageCode, category.getTitle())
                    .metadataVisibility(showStripeTitle ? (LayoutUtils.isMobile() ? StripeStyle.METADATA_VISIBLE_ALWAYS : StripeStyle.METADATA_VISIBLE_ON_FOCUS) : StripeStyle.METADATA_VISIBLE_NEVER)
                    .maxItems(maxItems)
                    .build());
        }
        return stripes;
    }

    /**
     * Each constant matches the configuration's "contentType" text; constants without an explicit
     * string match their own name, e.g. VOD matches "VOD" and PPV matches "PPV".
     */
    public enum ContentType {
        RECORDINGS("Recordings"), CONTINUE_WATCHING("Continue Watching"), LIVE_TV("LiveTV"), VOD,
        EPG, CHANNELS("Channels"), SEARCH("Search"), APPLICATION("Application"), APPS_MENU, CUSTOM_APP,
        DIVIDER("Divider"), SETTINGS("Settings"), PARENTAL("Parental"), FULLSCREEN("Fullscreen"),
        PPV, UNKNOWN;

        String type;
        ContentType() {
            type = name();
        }

        ContentType(String contentType) {
            type = contentType;
        }

        /**
         * Exact, case-sensitive match; unmatched text gives UNKNOWN, which isSupported rejects, so
         * the stripe is dropped.
         */
        static ContentType getContentType(String type) {
            for (ContentType contentType : ContentType.values()) {
                if(contentType.type.equals(type)) {
                    return contentType;
                }
            }
            return ContentType.UNKNOWN;
        }

        /**
         * Tells whether the session can show this content type; getParentObject drops the stripe
         * when it returns false.
         */
        boolean isSupported(ItvSession session) {
            boolean isEpgAvailable = session.getEpg() != null;
            boolean isVodStorefrontAvailable = session.getVodStorefrontManager() != null;
            boolean mobileLayoutNoFilters = session.isMobileDevice();
            boolean ppvAvailable = session.getSessionData().isPpvEnabled();

            switch (this) {
                case CHANNELS:
                case EPG:
                case LIVE_TV:
                    return isEpgAvailable;
                case CONTINUE_WATCHING:
                    // Continue watching is allowed when either the EPG or the VOD storefront is
                    // present.
                    return isEpgAvailable || isVodStorefrontAvailable;
                case VOD:
                    return isVodStorefrontAvailable;
                case SEARCH:
                    // Search rows are hidden on mobile devices.
                    return !mobileLayoutNoFilters;
                case RECORDINGS:
                    return session.getRecordings_v3() != null;
                case PPV:
                    return ppvAvailable;
                case UNKNOWN:
                    return false;
                default:
                    // Types not listed above, such as APPLICATION, DIVIDER and SETTINGS, are
                    // always supported.
                    return true;
            }
        }
    }
}
