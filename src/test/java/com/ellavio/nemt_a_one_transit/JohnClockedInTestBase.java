package com.ellavio.nemt_a_one_transit;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import dispatch.DispatchServer;

/** John, who works offline and takes signatures and mileage, logged in and clocked in, with the stand-in on a port of its own. */
abstract class JohnClockedInTestBase {
    DispatchServer server;
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServerAndClockIn() throws Exception {
        // Port 0 asks for any free port, so these tests never collide with the login tests, which
        // hold 443.
        server = TestSupport.startServer(0);
        TestSupport.loggedIn(context, server, "D100", "101", "offlinemode", "1", "pickupsignature", "1", "dropsignature", "1",
                "pickdropodometer", "1");
        // The server's driver record and the app's stored flag are both set, so the server and the
        // app agree that John is clocked in.
        server.records("driver").get(0).put("clockstatus", "in");
        context.getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit()
                .putBoolean("UserClockIn", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
