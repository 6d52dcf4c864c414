/*
 * Logs accounts into the back office and checks the navigation, pages, stripes and categories the
 * session builds from the response. One test walks from the navigation list into the home stripes.
 * It then reads one category's items synchronously, filters categories by a nav flag and rebuilds
 * stripes from them. Others check that a failed login leaves neither session data nor a
 * configuration manager, and that the second account's home page lacks the Smart highlights
 * stripe.
 */
package com.vallenex.android.backoffice.configurables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends BackOfficeTestBase {

    /**
     * Maps items to titles in order, so a whole list can be checked with one assertion.
     */
    private static List<String> titles(List<NavItem> items) {
        List<String> titles = new ArrayList<>();
        for (NavItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static List<String> stripeTitles(List<Stripe> stripes) {
        List<String> titles = new ArrayList<>();
        for (Stripe stripe : stripes) {
            titles.add(stripe.getTitle());
        }
        return titles;
    }

    @Test
    public void loginReadsNavigationPagesAndPagedItems() throws Exception {
        ItvSession session = login("anna", "secret1");

        List<NavItem> navigation = session.getConfigurationsManager().getNavigation();
        assertEquals(List.of("Home", "Live TV", "Movies & Series", "News app", "Settings"), titles(navigation));

        // The first nav item is Home; its page gives the stripes in response order.
        List<Stripe> home = navigation.get(0).getPage().getStripes();
        assertEquals(List.of("Movies", "Channels", "Featured", "Smart highlights", "Coming soon"), stripeTitles(home));
        Stripe movies = home.get(0);
        assertEquals(3, movies.maxItems);
        assertEquals(StripeButton.Visibility.CONDITIONAL, movies.button.visibility);
        // The header glyph is compared as a char, not as a string.
        assertEquals('\ue977', movies.header.svgId);
        assertTrue(home.get(2).style.isSuperhero());

        // The page size is set before the promise is read. Four titles coming back with a page
        // size of three shows that the synchronous read gathers more than one page.
        movies.category.getPagingPromise().setPageSize(3);
        List<CommonInfo> items = SyncAdapter.valueForPromise(movies.category.getPagingPromise());
        assertEquals(List.of("The Long Road", "Laugh Lines", "Quiet Water", "Midnight"), itemTitles(items));

        // Only categories whose nav item has isVod set are kept. Two remain, and the second one's
        // own promise yields two titles.
        List<ItvParentObject> categories = NavItem.getCategoriesList(n -> n.isVod, session);
        assertEquals(2, categories.size());
        assertEquals(List.of("Laugh Lines", "Quiet Water"), itemTitles(SyncAdapter.valueForPromise(categories.get(1).getPagingPromise())));

        // Changing only the second flag turns the SETTINGS lookup from item "8" to item "3".
        assertEquals("8", NavItem.getByContentType(navigation, false, false, Stripe.ContentType.SETTINGS).id);
        assertEquals("3", NavItem.getByContentType(navigation, false, true, Stripe.ContentType.SETTINGS).id);

        // Stripes built from categories take their list position as id, "0" and "1", take the
        // category name as title, and get a conditional "Show all" button.
        List<Stripe> built = Stripe.buildStripes(ItvFusionApp.getInstance(), categories, true, 5);
        assertEquals(List.of("0", "1"), List.of(built.get(0).id, built.get(1).id));
        assertEquals("Comedy", built.get(1).getTitle());
        assertEquals(StripeButton.Visibility.CONDITIONAL, built.get(1).button.visibility);
        assertEquals("Show all", built.get(1).button.getTitle());
    }

    private static List<String> itemTitles(List<CommonInfo> items) {
        List<String> titles = new ArrayList<>();
        for (CommonInfo item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void wrongPasswordKeepsNoSession() throws Exception {
        // The first login succeeds, so the null checks below show that the failed second login
        // also cleared the existing session.
        login("anna", "secret1");
        try {
            login("anna", "wrong");
            fail();
        } catch (java.io.IOException expected) {
            assertNull(ItvSession.getInstance().getSessionData());
            assertNull(ItvSession.getInstance().getConfigurationsManager());
        }
    }

    @Test
    public void smartHighlightStripeNeedsTheAccountFlag() throws Exception {
        ItvSession session = login("ben", "secret2");
        List<Stripe> home = session.getConfigurationsManager().getNavigation().get(0).getPage().getStripes();
        // For this account the home page keeps the other four stripes in their order.
        assertEquals(List.of("Movies", "Channels", "Featured", "Coming soon"), stripeTitles(home));
        assertFalse(stripeTitles(home).contains("Smart highlights"));
    }
}
