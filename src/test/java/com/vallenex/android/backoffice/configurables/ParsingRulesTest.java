/*
 * Feeds hand-built JSON to the nav item and stripe parsers and checks which entries are dropped,
 * which get defaults and which are capped or downgraded. The parsers take a logged-in session, so
 * the parsing tests log in first. The style test builds StripeStyle objects directly and needs no
 * session. The stripe helper wraps the given id, content type, source, style type and
 * configuration in a fixed show_all target.
 */
package com.vallenex.android.backoffice.configurables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.ItvSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsingRulesTest extends BackOfficeTestBase {

    /**
     * The config string is placed inside the configuration array, so "{}" gives a one-element
     * array holding an empty object.
     */
    private static String stripe(String id, String contentType, String source, String styleType, String config) {
        return "{\"id\":\"" + id + "\",\"contentType\":\"" + contentType + "\",\"stripeTarget\":\"show_all\","
                + "\"sourceInfo\":" + source + ",\"style\":{\"styleType\":\"" + styleType + "\",\"configuration\":[" + config + "]}}";
    }

    /**
     * A fixed VOD source pointing at a category URI, used wherever the source should not be the
     * reason a stripe is rejected.
     */
    private static final String MOVIES = "{\"sourceType\":\"fixed_vod\",\"uri\":\"cat/movies\"}";

    @Test
    public void navItemsAreDroppedOrGivenDefaults() throws Exception {
        ItvSession session = login("anna", "secret1");
        // One empty page map is shared by every parse call below.
        ArrayMap<String, NavigationPage> pages = new ArrayMap<>();

        // A System item with no itemType parses to null.
        assertNull(NavItem.parseNavItem(new JSONObject("{\"id\":\"9\",\"type\":\"System\"}"), pages, session));

        // A System settings item gets the built-in title "Settings", and its unrecognised svgId is
        // replaced by the default glyph.
        NavItem settings = NavItem.parseNavItem(new JSONObject("{\"id\":\"9\",\"type\":\"System\",\"itemType\":\"settings\",\"svgId\":\"xyz\"}"), pages, session);
        assertEquals("Settings", settings.getTitle());
        assertEquals(NavItem.DEFAULT_SVG_ID_CHAR, settings.svgId);
        assertTrue(settings.isValid(session));

        // The same item type under Custom gets no built-in title, and with no name list its title
        // stays null.
        NavItem custom = NavItem.parseNavItem(new JSONObject("{\"id\":\"9\",\"type\":\"Custom\",\"itemType\":\"settings\"}"), pages, session);
        assertNull(custom.getTitle());

        // A grid-of-posters page is named "gop-" plus the item id, here "gop-7". Its single stripe
        // takes its title from the item's name list.
        NavItem gop = NavItem.parseNavItem(new JSONObject("{\"id\":\"7\",\"type\":\"Custom\",\"itemType\":\"page\",\"gridOfPosters\":true,"
                + "\"name\":[{\"lang\":\"eng\",\"text\":\"All movies\"}],\"stripe\":" + stripe("g", "VOD", MOVIES, "default", "{}") + "}"), pages, session);
        assertEquals("gop-7", gop.getPage().id);
        assertEquals("All movies", gop.getPage().getStripes().get(0).getTitle());
        assertTrue(gop.isValid(session));

        // An unknown source type leaves the page with null stripes, which makes the item invalid
        // instead of null.
        NavItem broken = NavItem.parseNavItem(new JSONObject("{\"id\":\"8\",\"type\":\"Custom\",\"itemType\":\"page\","
                + "\"stripe\":" + stripe("g", "VOD", "{\"sourceType\":\"nowhere\"}", "default", "{}") + "}"), pages, session);
        assertNull(broken.getPage().getStripes());
        assertFalse(broken.isValid(session));
    }

    @Test
    public void stripesAreDroppedCappedOrDowngraded() throws Exception {
        ItvSession session = login("anna", "secret1");

        // One unknown name in the filter list, "nope", rejects the whole stripe.
        assertNull(Stripe.parseStripe(new JSONObject(stripe("a", "VOD", "{\"sourceType\":\"filters\",\"filters\":\"drama,nope\"}", "default", "{}")), session));
        // A fixed source marked dynamic, an unknown content type and an unknown style type each
        // make the parser return null.
        assertNull(Stripe.parseStripe(new JSONObject(stripe("b", "VOD", "{\"sourceType\":\"fixed_vod\",\"uri\":\"x\",\"dynamic\":\"Y\"}", "default", "{}")), session));
        assertNull(Stripe.parseStripe(new JSONObject(stripe("c", "Unknown", MOVIES, "default", "{}")), session));
        assertNull(Stripe.parseStripe(new JSONObject(stripe("d", "VOD", MOVIES, "hero", "{}")), session));

        // A superhero VOD stripe asking for 40 items is cut to the superhero maximum and has no
        // header.
        Stripe superhero = Stripe.parseStripe(new JSONObject(stripe("e", "VOD", MOVIES, "superhero", "{\"maxItems\":40}")), session);
        assertEquals(Stripe.SUPERHERO_STRIPE_MAX_ITEMS, superhero.maxItems);
        assertNull(superhero.header);

        // A Channels stripe asking for the superhero style is downgraded instead of dropped. It is
        // not superhero, keeps its 40 items and gets a header.
        Stripe channels = Stripe.parseStripe(new JSONObject(stripe("f", "Channels", "{\"sourceType\":\"operator_defined_channels\",\"uri\":\"cat/channels\"}", "superhero", "{\"maxItems\":40}")), session);
        assertFalse(channels.style.isSuperhero());
        assertEquals(40, channels.maxItems);
        assertNotNull(channels.header);

        // An empty filter list gives the "All titles" stripe, and showAll "On" makes its button
        // SHOWN instead of conditional.
        Stripe all = Stripe.parseStripe(new JSONObject(stripe("g", "VOD", "{\"sourceType\":\"filters\",\"filters\":\"\"}", "default", "{\"showAll\":\"On\"}")), session);
        assertEquals("All titles", all.getTitle());
        assertEquals(StripeButton.Visibility.SHOWN, all.button.visibility);
        // A filter list containing adult marks the stripe adult and gives it the "Late night"
        // title; the unfiltered stripe above is not adult.
        Stripe adult = Stripe.parseStripe(new JSONObject(stripe("h", "VOD", "{\"sourceType\":\"filters\",\"filters\":\"comedy,adult\"}", "default", "{}")), session);
        assertTrue(adult.isAdult());
        assertEquals("Late night", adult.getTitle());
        assertFalse(all.isAdult());
    }

    @Test
    public void styleMasksAndScaling() {
        StripeStyle expanded = new StripeStyle(StripeStyle.REGULAR, StripeStyle.METADATA_VISIBLE_ALWAYS, StripeStyle.PROGRESS_BAR_HIDDEN,
                StripeStyle.HORIZONTAL, StripeStyle.LARGE, 0, false, false, 0, java.util.Collections.emptySet(), java.util.Collections.emptySet(),
                StripeStyle.SHOW_EXPANDED_METADATA_ON);
        // The style's options are combined into one int mask, and the static check reads the
        // expanded metadata flag back from that mask alone.
        assertEquals(0x44481, expanded.getStripeMask());
        assertTrue(expanded.shouldShowExpandedMetadata());
        assertTrue(StripeStyle.shouldShowExpandedMetadata(expanded.getStripeMask()));
        // A size of 100 scales to 169 for this large regular style.
        assertEquals(169f, expanded.getScaledSize(100f), 0.01f);

        StripeStyle superhero = new StripeStyle(StripeStyle.SUPERHERO, StripeStyle.METADATA_VISIBLE_ALWAYS, StripeStyle.PROGRESS_BAR_HIDDEN,
                StripeStyle.VERTICAL, StripeStyle.SMALL, 0, true, false, 0, java.util.Collections.emptySet(), java.util.Collections.emptySet(),
                StripeStyle.SHOW_EXPANDED_METADATA_ON);
        // For superhero the stripe mask holds only SUPERHERO, while the item mask adds VERTICAL.
        // The mask check reports no expanded metadata even though it was passed as on.
        assertEquals(StripeStyle.SUPERHERO, superhero.getStripeMask());
        assertEquals(StripeStyle.SUPERHERO | StripeStyle.VERTICAL, superhero.getItemMask());
        assertFalse(StripeStyle.shouldShowExpandedMetadata(superhero.getStripeMask()));
        // The same size of 100 scales to 78 for this small superhero style.
        assertEquals(78f, superhero.getScaledSize(100f), 0.01f);
        // Vertical large tiles give five columns.
        assertEquals(5, StripeStyle.getNumColumns(StripeStyle.VERTICAL, StripeStyle.LARGE));
    }
}
