/*
 * Gathers static helpers for the app's screens: opening external links with an error dialog,
 * version strings, filter chip rows, orientation locking, OneSignal tagging, poster and stripe
 * sizing, placeholder replacement and a live progress drawable. The sizing methods form one chain.
 * getNumColumns picks a resource count from orientation and size, getPosterHeight and
 * getGridPosterSize divide the screen width by it, and getStripePosterWidthHeight and
 * getStripeHeight build on getPosterHeight. Both generateFilterView overloads clear their
 * container and delegate to generateFilterList. The only shared state is the public, mutable
 * AVATARS map.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.common.images.Size;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAddress;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.interfaces.OnFilterClickListener;
import com.vallenex.android.itvfusion.devices.shared.views.FlowLayout;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    public static final String ABOUT_DRM_VERSION= "drmVersion";
    public static final String ABOUT_PLAYER_NAME_AND_VERSION= "player";

    /**
     * Height is 260/180 ≈ 1.444 times the width. It is used for landscape posters in
     * getPosterHeight and getGridPosterSize.
     */
    private static final float REGULAR_STRIPE_HEIGHT_TO_WIDTH_COEFFICIENT = (float) 260/(float) 180;
    private static final float REGULAR_STRIPE_VERTICAL_WIDTH_TO_HEIGHT_COEFFICIENT = (float) 180/(float) 260;
    /**
     * Width is 320/180 ≈ 1.778 times the height. getPosterHeight divides by it and
     * getStripePosterWidthHeight multiplies by it for portrait stripes.
     */
    private static final float REGULAR_STRIPE_HORIZONTAL_WIDTH_TO_HEIGHT_COEFFICIENT = (float) 320/(float) 180;
    /**
     * 9/16 = 0.5625. It is applied to the width for superhero posters on phones and also for
     * portrait grid posters.
     */
    private static final float SUPERHERO_PHONE_HEIGHT_TO_WIDTH_COEFFICIENT = (float) 9/(float) 16;
    /**
     * 9/26 ≈ 0.346. It gives tablet superhero posters a flatter shape than the phone ratio does.
     */
    private static final float SUPERHERO_TABLET_HEIGHT_TO_WIDTH_COEFFICIENT = (float) 9/(float) 26;
    /**
     * 1.05. getPosterHeight divides the free width by columns times this, so 3 columns divide by
     * 3.15 and each poster comes out slightly narrower than an exact fit.
     */
    private static final float VISIBILITY_COEF = 21f / 20f;

    private static final String PREFERRED_DVR_ID = "preferredDvrId";

    /**
     * Double-brace initialisation creates an anonymous HashMap subclass. Keys are string ids, and
     * get returns null for any id other than the four listed.
     */
    public static final Map<String, Integer> AVATARS = new HashMap<String, Integer>() {{
        put("6", R.drawable.log_in_avatar_01);
        put("2", R.drawable.log_in_avatar_02);
        put("8", R.drawable.log_in_avatar_03);
        put("4", R.drawable.log_in_avatar_04);
    }};

    /**
     * Opens the URL with ACTION_VIEW. Only when no activity can handle it does it build an error
     * dialog on the given context, using text from the activity's resources.
     */
    public static void goToExternalUrl(Activity activity, String url, Context context){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e){
            Resources resources = activity.getResources();
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(resources.getString(R.string.error));
            // For example, a link starting with "http" that nothing handles shows the
            // unhandled-URL message, while an empty link or one with a custom scheme shows the
            // wrong-link message.
            if(!TextUtils.isEmpty(url) && url.startsWith("http"))
                alertDialog.setMessage(resources.getString(R.string.unhandled_url_intent));
            else
                alertDialog.setMessage(resources.getString(R.string.error_wrong_link));
            // The click handler is empty; the dialog closes through the button's default dismiss.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }

    public static String getAppVersion(){
        // Splitting this literal on "-" yields two parts, so the version part "2.6.3" is returned.
        String appVersionAndBuild = "2.6.3-11283_4d9c195a2";
        String[] appVersionAndBuildArray = appVersionAndBuild.split("-");
        //return the version part if present, otherwise null
        if (appVersionAndBuildArray.length >= 1)
            return appVersionAndBuildArray[0];
        else
            return null;
    }

    public static String getAppBuild(){
        // Splitting the same literal yields "11283_4d9c195a2" as the build part.
        String appVersionAndBuild = "2.6.3-11283_4d9c195a2";
        String[] appVersionAndBuildArray = appVersionAndBuild.split("-");
        //return the build part if present, otherwise null
        if (appVersionAndBuildArray.length >= 2)
            return appVersionAndBuildArray[1];
        else
            return null;
    }

    /**
     * Returns the dialog without showing it, so the caller must show and dismiss it.
     * setCancelable(false) means back presses and outside taps cannot close it.
     */
    public static ProgressDialog getFiltersProgressDialog(Context context) {
        Resources resources = context.getResources();
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(resources.getString(R.string.ccl_loading));
        progressDialog.setMessage(resources.getString(R.string.updating_content));
        return progressDialog;
    }

    public static boolean isUsingNewDetailsInfo(SharedFragment fragment) {
        return fragment.getType() == ItvFragmentType.MX_DETAILS_INFO;
    }

    public static TextView makeTitleView(LayoutInflater layoutInflater, ViewGroup viewGroup, int textColor) {
        // The epg_day layout's root must be a TextView or the cast throws. attachToRoot is false,
        // so the caller adds the view.
        TextView tv = (TextView) layoutInflater.inflate(R.layout.epg_day, viewGroup, false);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setTextColor(textColor);
        return tv;
    }

    public static String getSearchProviderString(Resources r, String query) {
        // Every "##QUERY##" token in the resource string is replaced literally. A null query makes
        // String.replace throw.
        return r.getString(R.string.phone_search_title).replace("##QUERY##", query);
    }

    public static void generateFilterView(FlowLayout parentView, OnFilterClickListener filterClickListener, List<VodFilterItem> vodFilterItemList, long selectedFilterId) {
        parentView.removeAllViews();
        generateFilterList(parentView, filterClickListener, vodFilterItemList, selectedFilterId);
    }

    /**
     * A HorizontalScrollView accepts only one direct child, so the chips go into a new
     * LinearLayout that is added as its single child. That layout uses the default horizontal
     * orientation.
     */
    public static void generateFilterView(HorizontalScrollView parentView, OnFilterClickListener filterClickListener, List<VodFilterItem> vodFilterItemList, long selectedFilterId) {
        parentView.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(parentView.getContext());
        linearLayout.setLayoutParams(layoutParams);
        generateFilterList(linearLayout, filterClickListener, vodFilterItemList, selectedFilterId);
        parentView.addView(linearLayout);
    }

    private static void generateFilterList(ViewGroup parentView, OnFilterClickListener filterClickListener, List<VodFilterItem> vodFilterItemList, long selectedFilterId) {
        // An empty list leaves the container empty; each item inflates its own chip without
        // attaching it.
        for (final VodFilterItem vodFilterItem : vodFilterItemList) {
            LinearLayout vodFilterItemLayout = (LinearLayout) LayoutInflater.from(parentView.getContext()).inflate(R.layout.vod_filter_item, parentView, false);
            TextView filterTV = vodFilterItemLayout.findViewById(R.id.vod_filter_name);
            ImageView removeIV = vodFilterItemLayout.findViewById(R.id.vod_filter_item_remove_iv);

            final int textColor = ContextCompat.getColor(parentView.getContext(), android.R.color.white);
            final int textColorHighlighted = ContextCompat.getColor(parentView.getContext(), android.R.color.black);

            filterTV.setText(vodFilterItem.getName());
            // The listener clears itself before notifying, so further taps on the same chip are
            // ignored until the chips are regenerated.
            vodFilterItemLayout.setOnClickListener(v -> {
                vodFilterItemLayout.setOnClickListener(null);
                filterClickListener.onFilterClicked(vodFilterItem);
            });
            // Long.MIN_VALUE marks every item as applied with its remove icon; any other id marks
            // the item with that id.
            if (selectedFilterId == Long.MIN_VALUE || String.valueOf(selectedFilterId).equals(vodFilterItem.getId())) {
                filterTV.setTextColor(textColorHighlighted);
                vodFilterItemLayout.setBackgroundResource(R.drawable.vod_filter_background_applied);
                removeIV.setVisibility(View.VISIBLE);
            } else {
                filterTV.setTextColor(textColor);
                vodFilterItemLayout.setBackgroundResource(R.drawable.vod_filter_background);
                removeIV.setVisibility(View.GONE);
            }
            parentView.addView(vodFilterItemLayout);
        }
    }


    /*************************** Orientation specific functions ***************************/
    public static boolean isSystemRotationAllowed(ContentResolver contentResolver){
        // Reads the auto-rotate setting; when the setting is missing, the default of 0 counts as
        // rotation not allowed.
        return Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setTabletOrientation(ContentResolver contentResolver, Activity activity) {
        // With auto-rotate on, either landscape direction follows the sensor; with it off, the
        // screen is fixed to landscape.
        activity.setRequestedOrientation(isSystemRotationAllowed(contentResolver) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void setOrientation(ContentResolver contentResolver, Activity activity) {
        // Phones are locked to portrait whatever the rotation setting is.
        if (LayoutUtils.isTablet()){
            setTabletOrientation(contentResolver, activity);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Builds the tag object from session data, adding zip and city only when an address exists.
     * Results are only logged.
     */
    public static void sendOneSignalTags() {
        try {
            final SessionDataManager sessionData = ItvSession.getInstance().getSessionData();
            UserAddress userAddress = sessionData.getUserAddress();

            JSONObject obj = new JSONObject();
            obj.put("account_id", sessionData.getAccountId());
            obj.put("device_id", sessionData.getDeviceId());
            if (userAddress != null) {
                obj.put("zip_code", userAddress.zip);
                obj.put("city", userAddress.city);
            }
            obj.put("region_id", sessionData.getRegionId());

            // Runs only after the JSON is built, so a JSONException leaves both the subscription
            // and the tags unchanged.
            OneSignal.setSubscription(true);
            OneSignal.sendTags(obj, new OneSignal.ChangeTagsUpdateHandler() {
                @Override
                public void onSuccess(JSONObject tags) {
                    ItvLog.d(TAG, "sendOneSignalTags() successfully set: tags = [" + tags + "]");
                }

                @Override
                public void onFailure(OneSignal.SendTagsError error) {
                    ItvLog.w(TAG, "sendOneSignalTags() failed with: error = [" + error.getMessage() + "]");
                }
            });

        } catch (JSONException e) {
            ItvLog.w(TAG, "sendOneSignalTags() failed to create JSON!", e);
        }
    }

    public static Size getStripePosterWidthHeight(Context context, int style, int orientation, int size){
        Size posterWidthHeight;

        int screenWidth = LayoutUtils.getScreenWidth();

        // The full-width branch below needs style to equal SUPERHERO exactly, whereas
        // getPosterHeight tests StripeStyle.isSuperhero(style).
        int posterHeight = getPosterHeight(context, style, orientation, size);

        // A superhero poster spans the whole screen width.
        if (style == StripeStyle.SUPERHERO){
            posterWidthHeight = new Size(screenWidth, posterHeight);
        } else {
            // Any orientation other than portrait or landscape keeps coef 1, giving a square
            // poster. For example, portrait height 185 gives width 328, and landscape height 476
            // gives width 329.
            float coef = 1f;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                coef = REGULAR_STRIPE_HORIZONTAL_WIDTH_TO_HEIGHT_COEFFICIENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                coef = REGULAR_STRIPE_VERTICAL_WIDTH_TO_HEIGHT_COEFFICIENT;
            }
            posterWidthHeight = new Size((int) (posterHeight * coef), posterHeight);
        }
        return posterWidthHeight;
    }

    /**
     * LARGE selects the large counts, SMALL the small ones, and any other value the medium ones.
     */
    public static int getNumColumns(Context context, int orientation, int size){
        int numColumns;
        // Portrait reads the horizontal counts. Landscape and any other orientation read the
        // vertical ones.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (size) {
                case StripeStyle.LARGE:
                    numColumns = context.getResources().getInteger(R.integer.grid_row_horizontal_large_items_count);
                    break;
                case StripeStyle.SMALL:
                    numColumns = context.getResources().getInteger(R.integer.grid_row_horizontal_small_items_count);
                    break;
                default:
                    numColumns = context.getResources().getInteger(R.integer.grid_row_horizontal_medium_items_count);
                    break;
            }
        } else {
            switch (size) {
                case StripeStyle.LARGE:
                    numColumns = context.getResources().getInteger(R.integer.grid_row_vertical_large_items_count);
                    break;
                case StripeStyle.SMALL:
                    numColumns = context.getResources().getInteger(R.integer.grid_row_vertical_small_items_count);
                    break;
                default:
                    numColumns = context.getResources().getInteger(R.integer.grid_row_vertical_medium_items_count);
                    break;
            }
        }
        return numColumns;
    }

    /**
     * Each orientation shares the width formula (screen − 2·padding) / columns − 2·itemPadding,
     * using integer division. A column count of 0 from resources throws ArithmeticException.
     */
    public static Size getGridPosterSize(Context context, int style, int orientation, int size){
        Size posterSize;

        Resources resources = context.getResources();
        int itemPadding = resources.getDimensionPixelSize(R.dimen.vod_item_padding);
        int horizontalPadding = resources.getDimensionPixelSize(R.dimen.vod_filter_padding_top);

        int numColumns = getNumColumns(context, orientation, size);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // For example, with screen 1080, padding 16, 3 columns and item padding 8: 1048 / 3 =
            // 349, minus 16 gives width 333. Portrait height is then 333 × 0.5625 → 187, and
            // landscape height is 333 × 1.444 → 481.
            int posterWidth = ((LayoutUtils.getScreenWidth() - horizontalPadding*2) / numColumns) - itemPadding*2;
            posterSize = new Size(posterWidth, (int) (posterWidth * SUPERHERO_PHONE_HEIGHT_TO_WIDTH_COEFFICIENT));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int posterWidth = ((LayoutUtils.getScreenWidth() - horizontalPadding*2) / numColumns) - itemPadding*2;
            posterSize = new Size(posterWidth, (int) (posterWidth * REGULAR_STRIPE_HEIGHT_TO_WIDTH_COEFFICIENT));
        } else {
            int posterWidth = ((LayoutUtils.getScreenWidth() - horizontalPadding*2) / numColumns) - itemPadding*2;
            posterSize = new Size(posterWidth, posterWidth);
        }

        return posterSize;
    }

    public static int getPosterHeight(Context context, int style, int orientation, int size){
        int posterHeight, posterWidth;
        int screenWidth = LayoutUtils.getScreenWidth();

        // Superhero height depends only on screen width. For example, a 1080 phone gives 607 and a
        // 2560 tablet gives 886.
        if (StripeStyle.isSuperhero(style)){
            if (LayoutUtils.isTablet()) {
                posterHeight = (int) (screenWidth * SUPERHERO_TABLET_HEIGHT_TO_WIDTH_COEFFICIENT);
            } else {
                posterHeight = (int) (screenWidth * SUPERHERO_PHONE_HEIGHT_TO_WIDTH_COEFFICIENT);
            }
        } else {
            Resources resources = context.getResources();
            int numColumns = getNumColumns(context, orientation, size);

            // Subtracts the left margin plus one item offset per column from the screen width. For
            // example, 1080 − (16 + 8 × 3) = 1040.
            int width = screenWidth - (resources.getDimensionPixelOffset(R.dimen.stripe_margin_left) + resources.getDimensionPixelOffset(R.dimen.stripe_items_offset) * numColumns);

            // Continuing the example, 1040 / 3.15 gives poster width 330 after truncation.
            posterWidth = (int) (width / (numColumns * VISIBILITY_COEF));
            // Portrait gives 330 / 1.778 → 185. Any other orientation gives 330 × 1.444 → 476.
            if (orientation == Configuration.ORIENTATION_PORTRAIT){
                posterHeight = (int)(posterWidth / REGULAR_STRIPE_HORIZONTAL_WIDTH_TO_HEIGHT_COEFFICIENT);
            } else {
                posterHeight = (int)(posterWidth * REGULAR_STRIPE_HEIGHT_TO_WIDTH_COEFFICIENT);
            }
        }

        return posterHeight;
    }

    public static int getStripeHeight(Context context, int style, int orientation, int size){
        // Superhero stripes are exactly the poster height. Other stripes add text rows and
        // padding, then the progress bar if its style bit is set.
        int stripeHeight = AppUtils.getPosterHeight(context, style, orientation, size);
        if (!StripeStyle.isSuperhero(style)) {
            Resources resources = context.getResources();
            if (StripeStyle.shouldShowExpandedMetadata(style)){
                // Expanded metadata reserves five text-size units plus bottom padding. For
                // example, 185 + 5 × 14 + 8 = 263.
                stripeHeight += 5 * resources.getDimensionPixelOffset(R.dimen.asset_item_info_area_text_size)
                        + resources.getDimensionPixelOffset(R.dimen.asset_item_info_area_padding_bottom);
            } else {
                // METADATA_VISIBLE_NEVER suppresses the regular metadata area
                if ((style & StripeStyle.METADATA_VISIBLE_NEVER) == 0) {
                    // Regular metadata reserves three units. For example, 185 + 3 × 14 + 8 = 235;
                    // a 4 px progress bar then makes 239.
                    stripeHeight += 3 * resources.getDimensionPixelOffset(R.dimen.asset_item_info_area_text_size) + resources.getDimensionPixelOffset(R.dimen.asset_item_info_area_padding_bottom);
                }
            }

            // PROGRESS_BAR_SHOWN adds a progress bar below the item
            if ((style & StripeStyle.PROGRESS_BAR_SHOWN) != 0){
                stripeHeight += resources.getDimensionPixelOffset(R.dimen.stripe_progress_bar_height);
            }
        }
        return stripeHeight;
    }

    /**
     * This uses the same size mapping as getNumColumns: LARGE, SMALL, anything else medium.
     */
    public static int getMaxLinesIfNoPoster(Context context, int orientation, int size){
        int maxLines;
        Resources resources = context.getResources();
        // Portrait reads the horizontal line limits. Every other orientation reads the vertical
        // ones.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (size) {
                case StripeStyle.LARGE:
                    maxLines = resources.getInteger(R.integer.text_max_lines_horizontal_large_no_poster);
                    break;
                case StripeStyle.SMALL:
                    maxLines = resources.getInteger(R.integer.text_max_lines_horizontal_small_no_poster);
                    break;
                default:
                    maxLines = resources.getInteger(R.integer.text_max_lines_horizontal_medium_no_poster);
                    break;
            }
        } else {
            switch (size) {
                case StripeStyle.LARGE:
                    maxLines = resources.getInteger(R.integer.text_max_lines_vertical_large_no_poster);
                    break;
                case StripeStyle.SMALL:
                    maxLines = resources.getInteger(R.integer.text_max_lines_vertical_small_no_poster);
                    break;
                default:
                    maxLines = resources.getInteger(R.integer.text_max_lines_vertical_medium_no_poster);
                    break;
            }
        }
        return maxLines;
    }

    public static String replacePlaceholders(String text, Map<String, String> placeholdersToReplace){
        // Null or empty text is returned as is, and the map is left untouched.
        if (!TextUtils.isEmpty(text) && placeholdersToReplace != null) {
            for (Iterator<Map.Entry<String, String>> iterator = placeholdersToReplace.entrySet().iterator(); iterator.hasNext(); ){
                Map.Entry<String, String> entry = iterator.next();
                // Keys are matched literally, not as regular expressions, in the map's iteration
                // order. A key that appears in an earlier replacement's output is therefore
                // replaced too. A null value makes replace throw.
                text = text.replace(entry.getKey(), entry.getValue());
                // Removes each entry from the caller's map, so the map is empty afterwards and
                // must support iterator removal; an unmodifiable map throws here.
                iterator.remove();
            }
        }
        return text;
    }

    public static Drawable getLiveProgressColor(Context context) {
        final int bg = context.getResources().getColor(R.color.progressbar_background_color);
        final int progress = context.getResources().getColor(R.color.progressbar_color);
        final int live = context.getResources().getColor(R.color.progressbar_live_color);

        // When a distinct live colour is configured, it is used as is. Otherwise the live colour
        // is lightened so that it differs from normal progress.
        if (live != progress) {
            return createLiveProgressBarDrawable(live, bg);
        }

        final float[] hsl = new float[3];
        ColorUtils.colorToHSL(live, hsl);

        // Adds 0.2 to lightness, capped at 1.0. For example, 0.5 becomes 0.7, while 0.9 becomes
        // 1.0, which is white.
        if (hsl[2] + 0.2f < 1) {
            hsl[2] = hsl[2] + 0.2f;
        } else {
            hsl[2] = 1.0f;
        }

        return createLiveProgressBarDrawable(ColorUtils.HSLToColor(hsl), bg);
    }

    private static Drawable createLiveProgressBarDrawable(int color, int bg) {
        // Both states map to the same colour, so the default colour read below is color itself.
        final int[][] stateSections = new int[][]{new int[]{}, new int[]{android.R.attr.state_selected}};
        final int[] progressStateAttributes = new int[]{color, color};
        final ColorStateList progressAndSecondaryStateColor = new ColorStateList(stateSections, progressStateAttributes);

        final ShapeDrawable progress = new ShapeDrawable();
        progress.getPaint().setColor(progressAndSecondaryStateColor.getDefaultColor());

        // Clips horizontally from the start edge. The drawable level, 0 to 10000, sets the visible
        // fraction of the bar.
        final ClipDrawable progressClip = new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL);
        final Drawable bgDrawable = new ColorDrawable(bg);

        final Drawable[] layers = new Drawable[]{bgDrawable, progressClip};
        LayerDrawable progressDrawable = new LayerDrawable(layers);
        // The background and progress ids let a ProgressBar find these layers and drive the clip
        // level from its progress.
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.progress);

        return progressDrawable;
    }
}
