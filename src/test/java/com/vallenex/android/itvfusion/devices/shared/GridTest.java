/*
 * Drives the home screen's show all buttons into the grid screen and checks its items, filter
 * chips and per-item views. Each test logs in, opens the main activity and waits until the home
 * rows are laid out. showAll then waits for a row's button, clicks it, and waits until the grid
 * fragment holds laid-out items. The grid is looked up on every use, because the screen holding it
 * changes between home and grid.
 */
package com.vallenex.android.itvfusion.devices.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.fragments.GridFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A tall, wide screen keeps the rows and grid items on screen, so findViewHolderForAdapterPosition
 * returns holders instead of null for positions that would not otherwise be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2000dp")
public class GridTest extends BackOfficeTestBase {

    private SharedMain main;

    private SharedMain openHome() throws Exception {
        login("anna", "secret1");
        main = Robolectric.buildActivity(SharedMain.class).setup().get();
        // Waits for row 3 to exist and for the first row's button to be shown.
        waitUntil(() -> SharedMainTest.row(main, 3) != null
                && SharedMainTest.row(main, 0).itemView.findViewById(R.id.show_all).getVisibility() == View.VISIBLE);
        return main;
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.grid_list);
    }

    /**
     * Reads one TextView per grid position; each position must have a laid-out holder, or reading
     * it fails on a null holder.
     */
    private List<String> gridTexts(int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid().findViewHolderForAdapterPosition(i);
            texts.add(((TextView) holder.itemView.findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private void showAll(int row) throws Exception {
        // Each row's button shows once that row's own result has been applied.
        waitUntil(() -> SharedMainTest.row(main, row) != null
                && SharedMainTest.row(main, row).itemView.findViewById(R.id.show_all).getVisibility() == View.VISIBLE);
        SharedMainTest.row(main, row).itemView.findViewById(R.id.show_all).performClick();
        // Checking the first holder waits for layout as well as data, because the adapter count
        // can be set before views are bound.
        waitUntil(() -> SharedMainTest.current(main) instanceof GridFragment && grid() != null
                && grid().getAdapter().getItemCount() > 0 && grid().findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void showAllListsEveryItemAndFiltersThem() throws Exception {
        openHome();
        showAll(0);
        // Row 0's grid lists four items, and the fourth is titled "Restricted".
        assertEquals(4, grid().getAdapter().getItemCount());
        assertEquals("Restricted", gridTexts(R.id.assets_subcat_title).get(3));

        ViewGroup filters = main.findViewById(R.id.vod_filters);
        // Three filter chips are shown; clicking the second opens a dialog.
        assertEquals(3, filters.getChildCount());
        filters.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Once the dialog closes, the grid holds two items and only one chip remains, showing its
        // remove icon.
        waitUntil(() -> grid().getAdapter().getItemCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, filters.getChildCount());
        assertEquals(View.VISIBLE, filters.getChildAt(0).findViewById(R.id.vod_filter_item_remove_iv).getVisibility());

        // Clicking that chip brings back four items and three chips.
        filters.getChildAt(0).performClick();
        waitUntil(() -> grid().getAdapter().getItemCount() == 4);
        assertEquals(3, filters.getChildCount());
    }

    @Test
    public void channelAndProgrammeItems() throws Exception {
        openHome();
        showAll(1);
        // Channel items show their numbers in position order.
        assertEquals(List.of("101", "102", "103"), gridTexts(R.id.channel_number));
        // The tint is hidden on the first channel and shown on the second.
        assertEquals(View.GONE, grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.assets_item_tint).getVisibility());
        assertEquals(View.VISIBLE, grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.assets_item_tint).getVisibility());
        // The channel grid has no filter bar view.
        assertFalse(main.findViewById(R.id.vod_filters) != null);

        // Going back restores the home rows, and the test waits for them before the next button is
        // used.
        main.getSupportFragmentManager().popBackStackImmediate();
        waitUntil(() -> SharedMainTest.row(main, 3) != null);
        showAll(3);
        // These views settle after binding, so the test waits until item 1 shows its default TV
        // layout and item 0 its channel image.
        waitUntil(() -> grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content_default_layout).getVisibility() == View.VISIBLE
                && grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content_default_channel_image).getVisibility() == View.VISIBLE);
        View withoutLogo = grid().findViewHolderForAdapterPosition(1).itemView;
        // The item without a logo shows its callsign; the first item hides it.
        assertEquals("THREE", ((TextView) withoutLogo.findViewById(R.id.tv_content_default_callsign)).getText().toString());
        assertEquals(View.VISIBLE, withoutLogo.findViewById(R.id.tv_content_default_callsign).getVisibility());
        assertEquals(View.GONE, grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content_default_callsign).getVisibility());

        ((RecyclerAdapter<CommonInfo>) grid().getAdapter()).replaceAll(List.of(plainAsset("vod/8"), plainAsset("vod/9")));
        // The titles are set at once; the image result that hides the default TV view comes later.
        waitUntil(() -> gridTexts(R.id.assets_subcat_title).equals(List.of("Plain", "Plain"))
                && grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content_default_layout).getVisibility() == View.GONE
                && grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content_default_layout).getVisibility() == View.GONE);
        // Both replaced items end with the default TV layout hidden.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, grid().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_content_default_layout).getVisibility());
        }
    }

    /**
     * Builds a bare VOD asset with only a URI, type and title; every such asset is titled "Plain".
     */
    private static CommonInfo plainAsset(String uri) throws Exception {
        return new ItvVodAssetObject(new JSONObject().put("uri", uri).put("type", "ASSET").put("title", "Plain"));
    }
}
