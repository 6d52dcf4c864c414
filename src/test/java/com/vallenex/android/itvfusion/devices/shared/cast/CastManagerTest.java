/*
 * Checks the cast manager's parental restriction results for several back-office items and both
 * accounts. check calls checkParentalRestriction and waits until restrictedUntil changes, so a
 * check that leaves that value unchanged fails after ten seconds. Each test reads the manager from
 * the app object, so within a test one manager carries its state from check to check.
 */
package com.vallenex.android.itvfusion.devices.shared.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.constants.ExternalSourceType;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastManagerTest extends BackOfficeTestBase {
    private static final long FOUR_HOURS = TimeUnit.HOURS.toMillis(4);

    private CastManager check(String uri) throws Exception {
        CastManager cast = ItvFusionApp.getInstance().getCastManager();
        // Read before the call, because the change in this value is the only sign that the result
        // has arrived.
        long before = cast.getRestrictedUntil();
        cast.checkParentalRestriction(uri, ExternalSourceType.BACKOFFICE, null);
        waitUntil(() -> cast.getRestrictedUntil() != before);
        return cast;
    }

    @Test
    public void adultChannelIsRestrictedForTheWindow() throws Exception {
        login("anna", "secret1");
        long start = System.currentTimeMillis();
        CastManager cast = check("ch/2");
        assertTrue(cast.isRestrictedNow());
        assertTrue(cast.isHidden());
        // ch/2 is restricted and hidden, with the end time four hours after the check, give or
        // take five seconds.
        assertTrue(Math.abs(cast.getRestrictedUntil() - (start + FOUR_HOURS)) < 5000);
    }

    @Test
    public void channelScheduleDecides() throws Exception {
        login("anna", "secret1");
        CastManager cast = check("ch/3");
        assertTrue(cast.isRestrictedNow());
        // ch/3 is restricted now, yet its end time is already past.
        assertTrue(cast.getRestrictedUntil() < System.currentTimeMillis());

        check("ch/1");
        // ch/1 is not restricted but is hidden, with the end time about thirty minutes ahead.
        assertFalse(cast.isRestrictedNow());
        assertTrue(cast.isHidden());
        long inThirtyMinutes = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30);
        assertTrue(Math.abs(cast.getRestrictedUntil() - inThirtyMinutes) < TimeUnit.MINUTES.toMillis(2));

        check("vod/4");
        assertTrue(cast.isRestrictedNow());
        // vod/4 is restricted, with -1 as its end time.
        assertEquals(-1L, cast.getRestrictedUntil());
    }

    @Test
    public void unlockedAccountRestrictsNothing() throws Exception {
        login("ben", "secret2");
        long start = System.currentTimeMillis();
        CastManager cast = check("ch/2");
        // For the second account ch/2 is neither restricted nor hidden, though the four-hour end
        // time is still set.
        assertFalse(cast.isRestrictedNow());
        assertFalse(cast.isHidden());
        assertTrue(Math.abs(cast.getRestrictedUntil() - (start + FOUR_HOURS)) < 5000);
    }

    @Test
    public void unknownItemReportsNothing() throws Exception {
        login("anna", "secret1");
        CastManager cast = check("ch/2");
        long until = cast.getRestrictedUntil();
        // check cannot be used here, because an unknown item should leave the value unchanged and
        // the wait would time out. Instead, the sleep gives background work time, and one
        // waitUntil pass runs what it posted.
        cast.checkParentalRestriction("nowhere/1", ExternalSourceType.BACKOFFICE, null);
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals(until, cast.getRestrictedUntil());
    }
}
