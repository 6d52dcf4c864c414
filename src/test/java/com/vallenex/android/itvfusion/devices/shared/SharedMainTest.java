/*
 * Opens the main activity after login and checks the navigation bar, the home rows and the moves
 * between screens. Its static helpers read navigation titles, the view holder at a row position
 * and the fragment in the main container, and GridTest reuses them. Rows bind asynchronously, so
 * checks on their contents go through waitUntil first.
 */
package com.vallenex.android.itvfusion.devices.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.fragments.SettingsFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.StripeFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2000dp")
public class SharedMainTest extends BackOfficeTestBase {

    /**
     * Assumes every navigation child is a TextView, read in display order.
     */
    public static List<String> navigationTitles(SharedMain main) {
        ViewGroup entries = main.findViewById(R.id.navigation);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            titles.add(((TextView) entries.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns null until the given position is laid out.
     */
    public static RecyclerView.ViewHolder row(SharedMain main, int position) {
        RecyclerView list = main.findViewById(R.id.stripes_list);
        return list.findViewHolderForAdapterPosition(position);
    }

    public static Fragment current(SharedMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void showsNavigationAndHomeStripes() throws Exception {
        login("anna", "secret1");
        SharedMain main = Robolectric.buildActivity(SharedMain.class).setup().get();

        assertEquals(List.of("Home", "Live TV", "Movies & Series", "News app", "Settings"), navigationTitles(main));
        assertTrue(current(main) instanceof StripeFragment);

        // Waits until row 4 is laid out, the Movies row holds three items and the empty row shows
        // its no-results view.
        waitUntil(() -> row(main, 4) != null && ((RecyclerView) row(main, 0).itemView.findViewById(R.id.stripe_recycler_view)).getAdapter().getItemCount() == 3
                && row(main, 4).itemView.findViewById(R.id.stripe_no_results).getVisibility() == View.VISIBLE);
        View movies = row(main, 0).itemView;
        assertEquals("Movies", ((TextView) movies.findViewById(R.id.vod_expanded_single_gallery_title)).getText().toString());
        assertEquals(View.VISIBLE, movies.findViewById(R.id.show_all).getVisibility());
        assertEquals(View.VISIBLE, movies.findViewById(R.id.regular_stripe_header_image).getVisibility());
        // The first movie must start at or beyond the header tile's right edge, so the header sits
        // beside the items, not over them.
        View firstMovie = ((RecyclerView) movies.findViewById(R.id.stripe_recycler_view)).getChildAt(0);
        int[] tile = new int[2];
        int[] item = new int[2];
        movies.findViewById(R.id.regular_stripe_header_view).getLocationOnScreen(tile);
        firstMovie.getLocationOnScreen(item);
        assertTrue(item[0] >= tile[0] + movies.findViewById(R.id.regular_stripe_header_view).getWidth());
        View empty = row(main, 4).itemView;
        // A row with no results hides its show all button.
        assertEquals(View.GONE, empty.findViewById(R.id.show_all).getVisibility());

        RecyclerView heroes = row(main, 2).itemView.findViewById(R.id.stripe_recycler_view);
        // The superhero row reports Integer.MAX_VALUE items and hides the regular header.
        assertEquals(Integer.MAX_VALUE, heroes.getAdapter().getItemCount());
        assertEquals(View.GONE, row(main, 2).itemView.findViewById(R.id.regular_stripe_header_view).getVisibility());
        View hero = heroes.getChildAt(0);
        View poster = hero.findViewById(R.id.superhero_poster);
        TextView heroTitle = hero.findViewById(R.id.superhero_item_title);
        assertEquals(View.VISIBLE, heroTitle.getVisibility());
        // The hero title spans the poster width less its parent's start and end padding.
        int padding = ((View) heroTitle.getParent()).getPaddingStart() + ((View) heroTitle.getParent()).getPaddingEnd();
        assertEquals(poster.getWidth() - padding, heroTitle.getWidth());

        // Clicking the fifth entry, Settings, puts the settings screen in the main container.
        main.findViewById(R.id.navigation).performClick();
        ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(4).performClick();
        assertTrue(current(main) instanceof SettingsFragment);
        ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(2).performClick();
        // After the third entry is clicked, its page's first row is "All titles".
        waitUntil(() -> row(main, 0) != null);
        assertEquals("All titles", ((TextView) row(main, 0).itemView.findViewById(R.id.vod_expanded_single_gallery_title)).getText().toString());
    }
}
