package com.ellavio.nemt_a_one_transit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;

/** Starts the dispatch stand-in and waits for the app's answers from it. */
final class TestSupport {
    private TestSupport() {
    }

    static DispatchServer startServer(int port) throws IOException {
        return DispatchServer.start(port, DispatchServer.DATA_FILE);
    }

    /** Runs the main looper, where the app's server answers arrive, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The state a login leaves: the driver in the ".user" preferences and the login's settings. */
    static void loggedIn(Context context, DispatchServer server, String drvCode, String drvid, String... settings) {
        // on a device the manifest's FirebaseInitProvider does this when the process starts
        FirebaseApp.initializeApp(context);
        context.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE).edit()
                .putString("QST_DRIVER_DOMAIN", "127.0.0.1:" + server.port())
                .putString("QST_DRIVER_CODE", drvCode).putString("Drvid", drvid)
                .putString("QST_DRIVER_F_NAME", "John").putString("QST_DRIVER_L_NAME", "Carter")
                .putBoolean("QST_DRIVER_LOGGEDIN_STATUS", true).commit();
        for (int i = 0; i < settings.length; i += 2) {
            new com.ellavio.nemt_a_one_transit.fcm.UserSessionManager().setmsg(context, settings[i], settings[i + 1]);
        }
    }
}
