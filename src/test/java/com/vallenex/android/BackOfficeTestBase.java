/*
 * Gives each test a back-office server started from a JSON data file before the test and stopped
 * after it. It also has helpers that log the shared session into that server and that wait for
 * work posted to the main looper. Login data carries the server's URL, so a session's requests go
 * to the server of the test that made it.
 */
package com.vallenex.android;

import com.vallenex.android.backoffice.session.SessionDataManager;

import java.io.File;

import backoffice.BackOffice;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the back-office stand-in on a free port for each test.
 */
public abstract class BackOfficeTestBase {
    protected BackOffice backOffice;

    @Before
    public void startBackOffice() throws Exception {
        // Port 0 lets the server pick a free port; the data path is resolved against the working
        // directory.
        backOffice = BackOffice.start(0, new File("stubs/backoffice/data.json"));
    }

    @After
    public void stopBackOffice() {
        backOffice.stop();
    }

    /**
     * Runs the UI thread's tasks until the condition holds: promises load off that thread.
     */
    protected static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds after the first call; after that an AssertionError is
        // thrown.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs any results background work has posted, before the
            // condition is read.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    protected ItvSession.LoginData loginData(String user, String password) {
        return new ItvSession.LoginData(backOffice.url(), user, password, "Phone",
                SessionDataManager.UsernameType.CVA, true, true, false);
    }

    protected ItvSession login(String user, String password) throws Exception {
        // This is the process-wide session, so the code under test sees the same login through
        // getInstance.
        ItvSession session = ItvSession.getInstance();
        session.login(loginData(user, password));
        return session;
    }
}
