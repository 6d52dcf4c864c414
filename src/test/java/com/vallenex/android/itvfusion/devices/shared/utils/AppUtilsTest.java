/*
 * Robolectric tests of AppUtils' static helpers on a 360dp by 640dp xxhdpi screen, with no back
 * office involved. Expected sizes are recomputed in the tests from the same dimension and integer
 * resources the helpers read, so the assertions follow resource changes. The tests also cover
 * placeholder substitution, the search provider string, the live progress drawable, links that no
 * app handles, and the marking of the selected filter chip.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.common.images.Size;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.backoffice.vod.VodFilterItem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sizesFollowOrientationAndStyle() {
        // 360dp times 3 for xxhdpi gives 1080 px, the screen width the helpers are expected to
        // use.
        int screen = 1080;
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.stripe_margin_left);
        int offset = context.getResources().getDimensionPixelOffset(R.dimen.stripe_items_offset);
        int columns = context.getResources().getInteger(R.integer.grid_row_horizontal_medium_items_count);
        // Each column gets the screen width minus the left margin and one item offset per column,
        // divided by columns times 21/20, which gives each column an extra 5% share. For example,
        // with margin 48, offset 24 and 3 columns: (1080 - 120) / 3.15 = 304 after truncation.
        int width = (int) ((screen - (margin + offset * columns)) / (columns * 21f / 20f));
        // The height divides the width by 320/180, so a 304 px width gives 171.
        assertEquals((int) (width / (320f / 180f)), AppUtils.getPosterHeight(context, StripeStyle.REGULAR, Configuration.ORIENTATION_PORTRAIT, StripeStyle.MEDIUM));

        // The superhero style spans the full width at 16:9 whatever the other arguments are: 1080
        // * 9 / 16 = 607.
        assertEquals((int) (screen * 9f / 16f), AppUtils.getPosterHeight(context, StripeStyle.SUPERHERO, 2, 16));
        Size superhero = AppUtils.getStripePosterWidthHeight(context, 512, 2, 16);
        assertEquals(screen, superhero.getWidth());

        // A small landscape poster's width follows from its height at 180:260, so a 260 px height
        // gives a 180 px width.
        int vertical = AppUtils.getPosterHeight(context, StripeStyle.REGULAR, Configuration.ORIENTATION_LANDSCAPE, StripeStyle.SMALL);
        assertEquals((int) (vertical * 180f / 260f), AppUtils.getStripePosterWidthHeight(context, 128, Configuration.ORIENTATION_LANDSCAPE, StripeStyle.SMALL).getWidth());

        int text = context.getResources().getDimensionPixelOffset(R.dimen.asset_item_info_area_text_size);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.asset_item_info_area_padding_bottom);
        int bar = context.getResources().getDimensionPixelOffset(R.dimen.stripe_progress_bar_height);
        int base = AppUtils.getPosterHeight(context, StripeStyle.REGULAR, 2, 16);
        // By default the stripe height is the poster height plus three text lines and the bottom
        // padding. METADATA_VISIBLE_NEVER drops the text area entirely, and PROGRESS_BAR_SHOWN
        // adds the bar height.
        assertEquals(base + 3 * text + padding, AppUtils.getStripeHeight(context, StripeStyle.REGULAR, 2, 16));
        assertEquals(base, AppUtils.getStripeHeight(context, StripeStyle.REGULAR | StripeStyle.METADATA_VISIBLE_NEVER, 2, 16));
        assertEquals(base + 3 * text + padding + bar, AppUtils.getStripeHeight(context, StripeStyle.REGULAR | StripeStyle.PROGRESS_BAR_SHOWN, 2, 16));
        int expanded = StripeStyle.REGULAR | StripeStyle.METADATA_VISIBLE_ALWAYS | StripeStyle.HORIZONTAL | StripeStyle.SHOW_EXPANDED_METADATA_ON;
        // Horizontal stripes with expanded metadata always shown reserve five text lines instead
        // of three, above a poster height computed with the same flags.
        assertEquals(AppUtils.getPosterHeight(context, expanded, 2, 16) + 5 * text + padding, AppUtils.getStripeHeight(context, expanded, 2, 16));

        // In portrait, size 32 uses the large item count for the number of grid columns.
        int gridColumns = AppUtils.getNumColumns(context, Configuration.ORIENTATION_PORTRAIT, 32);
        assertEquals(context.getResources().getInteger(R.integer.grid_row_horizontal_large_items_count), gridColumns);
        int side = context.getResources().getDimensionPixelSize(R.dimen.vod_filter_padding_top);
        int item = context.getResources().getDimensionPixelSize(R.dimen.vod_item_padding);
        Size grid = AppUtils.getGridPosterSize(context, 128, Configuration.ORIENTATION_PORTRAIT, 32);
        // Each grid column gets the screen width minus the side padding on both sides, split per
        // column, then minus the item padding on both sides. For example, (1080 - 48) / 3 - 16 =
        // 328 wide and 328 * 0.5625 = 184 high.
        int gridWidth = (screen - side * 2) / gridColumns - item * 2;
        assertEquals(gridWidth, grid.getWidth());
        assertEquals((int) (gridWidth * 0.5625f), grid.getHeight());
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; with size 8 and no poster, the
        // line limit comes from the vertical small no-poster resource.
        assertEquals(context.getResources().getInteger(R.integer.text_max_lines_vertical_small_no_poster), AppUtils.getMaxLinesIfNoPoster(context, 2, 8));
    }

    @Test
    public void placeholdersAreReplacedAndConsumed() {
        // A LinkedHashMap keeps the placeholders in insertion order. Each placeholder that is used
        // is removed from the map, so the map ends up empty.
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("{name}", "Anna");
        placeholders.put("{n}", "3");
        assertEquals("Hi Anna, 3 new", AppUtils.replacePlaceholders("Hi {name}, {n} new", placeholders));
        assertTrue(placeholders.isEmpty());

        Map<String, String> kept = new HashMap<>();
        kept.put("{x}", "y");
        // With empty text nothing is replaced and the map keeps its single entry.
        assertEquals("", AppUtils.replacePlaceholders("", kept));
        assertEquals(1, kept.size());
        // The query is wrapped in double quotes inside the search provider text.
        assertEquals("Search for \"cats\"", AppUtils.getSearchProviderString(context.getResources(), "cats"));
    }

    @Test
    public void liveColourIsTheLiveOneOrALighterProgressColour() {
        LayerDrawable drawable = (LayerDrawable) AppUtils.getLiveProgressColor(context);
        // The live drawable is a LayerDrawable whose progress layer is a ClipDrawable wrapping a
        // ShapeDrawable painted in the live colour.
        ShapeDrawable progress = (ShapeDrawable) ((ClipDrawable) drawable.findDrawableByLayerId(android.R.id.progress)).getDrawable();
        assertEquals(context.getResources().getColor(R.color.progressbar_live_color), progress.getPaint().getColor());
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(context.getResources().getColor(R.color.progressbar_live_color), hsl);
        // HSL lightness runs from 0 to 1, and the live colour's lightness must be below 1.
        assertTrue(hsl[2] < 1f);
    }

    @Test
    public void linksWithoutAnAppShowTheirError() {
        // With checkActivities on, Robolectric's startActivity throws when no activity resolves
        // the intent, so the http link takes the no-handler path.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A link that no app can open shows the unhandled-URL message, while an empty link shows
        // the wrong-link message instead.
        AppUtils.goToExternalUrl(activity, "http://example.invalid/page", activity);
        assertEquals(context.getString(R.string.unhandled_url_intent), message());
        AppUtils.goToExternalUrl(activity, "", activity);
        assertEquals(context.getString(R.string.error_wrong_link), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal posted by the button is processed only when the paused main looper runs.
        // The looper is idled here so isShowing reflects it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyTheSelectedFilterIsMarked() throws Exception {
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        AppUtils.generateFilterView(scroll, filter -> { }, List.of(
                new VodFilterItem(new JSONObject().put("id", "1").put("name", "Drama")),
                new VodFilterItem(new JSONObject().put("id", "2").put("name", "Comedy"))), 2);
        // The chips sit in a container that is the scroll view's only child. Only the second chip,
        // whose id is "2", shows its remove icon.
        ViewGroup chips = (ViewGroup) scroll.getChildAt(0);
        assertEquals(View.GONE, chips.getChildAt(0).findViewById(R.id.vod_filter_item_remove_iv).getVisibility());
        assertEquals(View.VISIBLE, chips.getChildAt(1).findViewById(R.id.vod_filter_item_remove_iv).getVisibility());
    }

    /**
     * android.R.id.message is the AlertDialog's message view, so this reads the latest dialog's
     * body text.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
