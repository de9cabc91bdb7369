/*
 * Holds the static helpers the Robolectric tests share. They start the dispatch server, drive
 * activities, read screen contents and the local trip table, and set up login and network state.
 * waitUntil alternates between idling the main looper and short sleeps so that work finishing on
 * other threads can post its result. openSchedule, and through it most tests, rely on it. An
 * intent started by one activity is read with getNextStartedActivity, which removes it from the
 * queue, and the target activity is then built from that intent, so it sees the app's own extras.
 */
package com.ellavio.nemt_a_one_transit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavio.nemt_a_one_transit.Activities.MainFragmentActivity;
import com.ellavio.nemt_a_one_transit.Activities.SchedualDetailActivity;
import com.ellavio.nemt_a_one_transit.DataBase.NEMTCloudDBHandler;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;

/** Starts the dispatch stand-in and waits for the app's answers from it. */
final class TestSupport {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Every server is started from DispatchServer.DATA_FILE, so trip ids such as 5001 refer to
     * that data.
     */
    static DispatchServer startServer(int port) throws IOException {
        return DispatchServer.start(port, DispatchServer.DATA_FILE);
    }

    /** Runs the main looper, where the app's server answers arrive, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        // The limit is 15 seconds of wall time. The condition is checked before each idle, so a
        // condition that is already true returns after a single final idle.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives threads outside the main looper time to finish before the
                // next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs anything posted by the step that made the condition true, such as the
        // follow-up work after a finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen once the schedule's first list has come in. */
    static MainFragmentActivity openSchedule() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // The pending section must hold more than one child before the screen counts as loaded, so
        // every caller needs data that puts at least one trip there, or it times out.
        waitUntil(() -> ((LinearLayout) main.findViewById(R.id.pendingScheduleLinearLayout)).getChildCount() > 1);
        return main;
    }

    /** The trip ids a schedule section lists, top to bottom. */
    static List<String> tripsIn(Activity main, int section) {
        List<String> ids = new ArrayList<>();
        LinearLayout layout = main.findViewById(section);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Children without a callIdTV are skipped, so only trip rows add ids, in layout order.
            TextView id = layout.getChildAt(i).findViewById(R.id.callIdTV);
            if (id != null) {
                ids.add(id.getText().toString());
            }
        }
        return ids;
    }

    static View row(Activity main, String tdid) {
        // Sections are searched in this fixed order and the first row with a matching id is
        // returned; if no section lists the id, it throws.
        for (int section : new int[]{R.id.pendingScheduleLinearLayout, R.id.currentScheduleLinearLayout, R.id.nextScheduleLinearLayout,
                R.id.remainingScheduleLinearLayout, R.id.twoManTeamScheduleLinearLayout}) {
            LinearLayout layout = main.findViewById(section);
            for (int i = 0; i < layout.getChildCount(); i++) {
                TextView id = layout.getChildAt(i).findViewById(R.id.callIdTV);
                if (id != null && id.getText().toString().equals(tdid)) {
                    return layout.getChildAt(i);
                }
            }
        }
        throw new AssertionError("trip " + tdid + " is not listed");
    }

    /** Opens a listed trip's detail screen with its detail button. */
    static SchedualDetailActivity openDetail(Activity main, String tdid) {
        row(main, tdid).findViewById(R.id.callDetailesIM).performClick();
        // The intent is the one the app built for the row, so the detail starts with the app's own
        // extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SchedualDetailActivity.class, intent).setup().get();
    }

    /** Starts the activity that this one started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent or a different target class fails the test with the intent in the message,
        // instead of building the wrong screen.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void setOnline(Context context, boolean online) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network is how the shadow reports offline; online is a connected Wi-Fi
        // network.
        connectivity.setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The local store's row of a trip, or null. */
    static Map<String, String> localTrip(Context context, String tdid) {
        // A new database handler is opened on each call, and try-with-resources closes the cursor.
        try (Cursor cursor = new NEMTCloudDBHandler(context).getReadableDatabase()
                .rawQuery("SELECT * FROM TABLETRIP WHERE tdid = ?", new String[]{tdid})) {
            // Only the first matching row is read; a missing trip gives null rather than an empty
            // map.
            if (!cursor.moveToNext()) {
                return null;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            return row;
        }
    }

    /** The state a login leaves: the driver in the ".user" preferences and the login's settings. */
    static void loggedIn(Context context, DispatchServer server, String drvCode, String drvid, String... settings) {
        // on a device the manifest's FirebaseInitProvider does this when the process starts
        FirebaseApp.initializeApp(context);
        // The domain points the app at the local server's port on the loopback address, and the
        // logged-in flag is set along with the driver's code and id.
        context.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE).edit()
                .putString("QST_DRIVER_DOMAIN", "127.0.0.1:" + server.port())
                .putString("QST_DRIVER_CODE", drvCode).putString("Drvid", drvid)
                .putString("QST_DRIVER_F_NAME", "John").putString("QST_DRIVER_L_NAME", "Carter")
                .putBoolean("QST_DRIVER_LOGGEDIN_STATUS", true).commit();
        // settings is read as key and value pairs; an odd count makes settings[i + 1] run past the
        // end of the array.
        for (int i = 0; i < settings.length; i += 2) {
            new com.ellavio.nemt_a_one_transit.fcm.UserSessionManager().setmsg(context, settings[i], settings[i + 1]);
        }
    }
}
