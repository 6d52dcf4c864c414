/*
 * Binds single stripe rows and superhero adapters by hand, without the main activity, to check the
 * rules for show all, load failure and wrapping. bindRow builds a stripe from one category, binds
 * it to a RegularStripeViewHolder and waits until a chosen view becomes visible, which marks that
 * the posted result was applied. Each show all click adds its stripe to seeAll, so tests can check
 * which stripe the button passed on.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.RegularStripeViewHolder;
import com.vallenex.android.utils.async.Promise;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StripeRowRulesTest extends BackOfficeTestBase {

    /**
     * Makes count items with distinct URIs and titles "Item 0" onward.
     */
    private static List<CommonInfo> items(int count) throws Exception {
        List<CommonInfo> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(ItvObject.parse(new JSONObject().put("uri", "vod/x" + i).put("title", "Item " + i)));
        }
        return items;
    }

    /**
     * Collects each stripe passed to the holder's show all callback, in click order.
     */
    private final List<Stripe> seeAll = new ArrayList<>();

    private View bindRow(AppCompatActivity activity, ItvParentObject category, int maxItems, int shownId) throws Exception {
        // Inflating against a throwaway parent without attaching gives the row the layout params
        // from its root.
        View row = LayoutInflater.from(activity).inflate(R.layout.stripe_row, new FrameLayout(activity), false);
        RegularStripeViewHolder holder = new RegularStripeViewHolder(row, 128, "No results", new Promise.Holder(activity), seeAll::add, false);
        // The category becomes a single stripe capped at maxItems.
        Stripe stripe = Stripe.buildStripes(activity, Collections.singletonList(category), true, maxItems).get(0);
        holder.bind(stripe, new StripeItemAdapter(activity, new Promise.Holder(activity), stripe, new ArrayList<>(), null), 0);
        // The list is hidden while loading; the view shows once the posted result is applied.
        waitUntil(() -> row.findViewById(shownId).getVisibility() == View.VISIBLE);
        return row;
    }

    @Test
    public void showAllAndEmptyResults() throws Exception {
        login("anna", "secret1");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<CommonInfo> four = items(4);

        // The loader returns items from o to o plus l, capped at 4. With exactly four items and
        // maxItems 4, show all stays hidden.
        View exact = bindRow(activity, new ItvParentObject("Exact", (o, l) -> four.subList(o, Math.min(4, o + l))), 4, R.id.stripe_recycler_view);
        assertEquals(View.GONE, exact.findViewById(R.id.show_all).getVisibility());

        // With maxItems 3, the same four items exceed the cap, so the button shows, and clicking
        // it passes this stripe to the callback.
        View more = bindRow(activity, new ItvParentObject("More", (o, l) -> four.subList(o, Math.min(4, o + l))), 3, R.id.show_all);
        assertEquals(View.VISIBLE, more.findViewById(R.id.show_all).getVisibility());
        more.findViewById(R.id.show_all).performClick();
        assertEquals("More", seeAll.get(0).getTitle());

        // A loader that throws ends in the no-results view.
        View failed = bindRow(activity, new ItvParentObject("Broken", (o, l) -> {
            throw new IOException("down");
        }), 3, R.id.stripe_no_results);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.stripe_no_results).getVisibility());
        // The failed list is INVISIBLE, not GONE, so it keeps its space; the title stays visible
        // while the button is hidden.
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.stripe_recycler_view).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.show_all).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.vod_expanded_single_gallery_title).getVisibility());
    }

    @Test
    public void superheroWrapsItsItems() throws Exception {
        login("anna", "secret1");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An empty loader is enough here, because the items are supplied through replaceAll.
        ItvParentObject category = new ItvParentObject("Heroes", (o, l) -> Collections.emptyList());
        ManagerHolder managers = new ManagerHolder(ItvSession.getInstance());
        Stripe wrapped = new Stripe.Builder(category, "w").wrap(true).build();
        SuperheroItemAdapter adapter = new SuperheroItemAdapter(activity, new Promise.Holder(activity), wrapped, new ArrayList<>(), managers);

        List<CommonInfo> five = items(5);
        // With wrapping, five items report Integer.MAX_VALUE positions and map back by remainder:
        // position 12 gives 12 mod 5 = 2.
        adapter.replaceAll(five);
        assertEquals(Integer.MAX_VALUE, adapter.getItemCount());
        assertEquals(5, adapter.getRealCount());
        assertSame(five.get(2), adapter.getItem(12));

        // A single item is not wrapped, so the count is just 1.
        adapter.replaceAll(items(1));
        assertEquals(1, adapter.getItemCount());

        // Without wrap, the count and positions are the real ones.
        SuperheroItemAdapter plain = new SuperheroItemAdapter(activity, new Promise.Holder(activity), new Stripe.Builder(category, "p").build(), new ArrayList<>(), managers);
        plain.replaceAll(five);
        assertEquals(5, plain.getItemCount());
        assertSame(five.get(4), plain.getItem(4));
    }
}
