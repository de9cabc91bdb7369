/*
 * Robolectric tests of the home page against a local DispatchServer. Each test logs in driver D100
 * and grants fine location with a GPS fix at 40.75,-73.99. It then opens MainFragmentActivity and
 * lets the first GetMessages poll answer. Buttons are clicked as the driver would. Checks read
 * both the driver's server record (clock status, mileage, position, break and maintenance flags)
 * and the screen's labels, colours and clock picture. prefs is the preferences file whose clock-in
 * flag and time the tests preset and read back.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellavio.nemt_a_one_transit.Activities.MainFragmentActivity;
import com.ellavio.nemt_a_one_transit.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenFragmentTest {
    private DispatchServer server;
    private Map<String, String> john;
    private MainFragmentActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(0);
        // The first driver record is the map the server answers from. Putting values into it
        // changes what the next poll returns, and assertions on it see what the app sent.
        john = server.records("driver").get(0);
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.loggedIn(context, server, "D100", "101");
        prefs = context.getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        // The granted permission and the last known GPS fix give the app 40.75,-73.99 as the
        // position sent with a clock action.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.75);
        location.setLongitude(-73.99);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        poll();
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private int clockPicture() {
        return shadowOf(((ImageButton) activity.findViewById(R.id.checkInCheckOutButton)).getDrawable()).getCreatedFromResId();
    }

    /** Lets the 2 s GetMessages poll run and waits for its answer, which names the break state on its button. */
    private void poll() {
        // The break label is blanked first so the wait below only passes on a fresh answer, since
        // the poll writes that label back.
        button(R.id.breakBtn).setText("");
        // Advances the main looper clock by 2 s so the scheduled poll fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> text(R.id.breakBtn).length() > 0);
    }

    private Dialog clockDialog(String mileage) {
        activity.findViewById(R.id.checkInCheckOutButton).performClick();
        // Returns the dialog so a caller can check that it stayed open when the mileage was
        // refused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edin_or)).setText(mileage);
        dialog.findViewById(R.id.upadte).performClick();
        return dialog;
    }

    @Test
    public void showsDriverAndTicksTheClockInTime() {
        john.put("clockstatus", "in");
        // A clock-in 65 s ago, plus the one extra second idled, makes the timer read 00:01:05 or
        // 00:01:06. The pattern also allows 00:02 for slow runs.
        prefs.edit().putBoolean("UserClockIn", true).putLong("UserClockInTime", System.currentTimeMillis() - 65000).commit();
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("John Carter", text(R.id.userFullNameTV));
        assertTrue(text(R.id.currentCheckInTimeTV), text(R.id.currentCheckInTimeTV).matches("00:0[12]:\\d\\d"));
        assertNotNull(((TextView) activity.findViewById(R.id.currentCheckInTimeTV)).getTypeface());
    }

    @Test
    public void clockInAndOutWithMileageAndPosition() {
        open();
        // A driver with no clockstatus starts clocked out: the label reads "Clock In" and the
        // clock_out picture shows.
        assertEquals("Clock In", text(R.id.checkInTimeTV));
        assertEquals(R.drawable.clock_out, clockPicture());

        Dialog refused = clockDialog("");
        assertTrue(ShadowToast.showedToast("Please enter the  mileage  "));
        assertTrue(refused.isShowing());
        refused.dismiss();

        clockDialog("1200");
        waitUntil(() -> text(R.id.checkInTimeTV).equals("Clock Out"));
        assertEquals("in", john.get("clockstatus"));
        assertEquals("1200", john.get("clockin_mileage"));
        // The position is sent as "lat,lng" from the fix set in setUp.
        assertEquals("40.75,-73.99", john.get("clockin_position"));
        assertEquals(R.drawable.clock_in, clockPicture());
        assertTrue(prefs.getBoolean("UserClockIn", false));

        // the driver has moved since the screen opened
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(40.7);
        moved.setLongitude(-74.0);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
        clockDialog("1250");
        waitUntil(() -> text(R.id.checkInTimeTV).equals("Clock In"));
        assertEquals("out", john.get("clockstatus"));
        assertEquals("1250", john.get("clockout_mileage"));
        assertEquals("40.7,-74.0", john.get("clockout_position"));
        assertEquals(R.drawable.clock_out, clockPicture());
    }

    @Test
    public void breakClocksOutAndBackIn() {
        john.put("clockstatus", "in");
        prefs.edit().putBoolean("UserClockIn", true).commit();
        open();
        // Break colours: green while working, yellowhead while on break.
        int green = activity.getResources().getColor(R.color.green);
        int yellow = activity.getResources().getColor(R.color.yellowhead);
        assertEquals(green, color(R.id.breakBtn));

        // Starting a break clocks the driver out on the server and sets driverbreakstatus "1";
        // ending it reverses both.
        button(R.id.breakBtn).performClick();
        waitUntil(() -> "out".equals(john.get("clockstatus")) && text(R.id.checkInTimeTV).equals("Clock In"));
        assertEquals("1", john.get("driverbreakstatus"));
        assertEquals("Break End", text(R.id.breakBtn));
        assertEquals(yellow, color(R.id.breakBtn));

        button(R.id.breakBtn).performClick();
        waitUntil(() -> "in".equals(john.get("clockstatus")) && text(R.id.checkInTimeTV).equals("Clock Out"));
        assertEquals("0", john.get("driverbreakstatus"));
        assertEquals("Break Start", text(R.id.breakBtn));
        assertEquals(green, color(R.id.breakBtn));
    }

    @Test
    public void maintenanceClocksOutFirstAndEndsBeforeClockIn() {
        john.put("clockstatus", "in");
        prefs.edit().putBoolean("UserClockIn", true).commit();
        open();

        // Maintenance while clocked in first shows a confirm dialog. Confirming it clocks out and
        // starts maintenance.
        button(R.id.maintinanceBtn).performClick();
        Dialog clockOutFirst = ShadowDialog.getLatestDialog();
        assertNotNull(clockOutFirst.findViewById(R.id.upadte));
        clockOutFirst.findViewById(R.id.upadte).performClick();
        waitUntil(() -> text(R.id.maintinanceBtn).equals("Maintenance End"));
        assertEquals("out", john.get("clockstatus"));
        assertEquals("1", john.get("drivermaintenancestatus"));
        assertEquals(activity.getResources().getColor(R.color.yellowhead), color(R.id.maintinanceBtn));

        // Clocking in during maintenance ends maintenance first, and only then shows the mileage
        // dialog.
        activity.findViewById(R.id.checkInCheckOutButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upadte).performClick();
        waitUntil(() -> text(R.id.maintinanceBtn).equals("Maintenance Start"));
        assertEquals("0", john.get("drivermaintenancestatus"));
        assertNotNull("the clock-in dialog follows", ShadowDialog.getLatestDialog().findViewById(R.id.edin_or));
    }

    @Test
    public void maintenanceStartsAndEndsWhenClockedOut() {
        // While clocked out, maintenance toggles at once with no dialog.
        open();
        button(R.id.maintinanceBtn).performClick();
        waitUntil(() -> "1".equals(john.get("drivermaintenancestatus")) && text(R.id.maintinanceBtn).equals("Maintenance End"));
        button(R.id.maintinanceBtn).performClick();
        waitUntil(() -> "0".equals(john.get("drivermaintenancestatus")) && text(R.id.maintinanceBtn).equals("Maintenance Start"));
    }

    @Test
    public void maintenanceReportNeedsTypeAndDescription() {
        open();
        button(R.id.maintinanceBtn1).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dynamic_spinner) != null);
        Dialog report = ShadowDialog.getLatestDialog();
        Spinner types = report.findViewById(R.id.dynamic_spinner);
        // The type spinner holds four entries. Submitting with no type chosen yet draws the select
        // toast.
        assertEquals(4, types.getCount());

        report.findViewById(R.id.upadte).performClick();
        assertTrue(ShadowToast.showedToast("Please select the maintenance option  "));
        types.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // With a type but no description, the report is neither sent nor closed.
        report.findViewById(R.id.upadte).performClick();
        assertTrue(report.isShowing());

        ((EditText) report.findViewById(R.id.ed_des)).setText("Check light stays on");
        report.findViewById(R.id.upadte).performClick();
        waitUntil(() -> ShadowToast.showedToast("Report submitted "));
        Map<String, String> stored = server.records("maintenance").get(0);
        // The stored type id equals the chosen spinner position, 2.
        assertEquals("2", stored.get("mentype_id"));
        assertEquals("Check light stays on", stored.get("mentype_description"));
    }

    @Test
    public void sendsMessageAndShowsItsBubble() {
        open();
        LinearLayout chat = activity.findViewById(R.id.chatMessagesLinearLayout);
        // An empty message is not sent, so the chat keeps only its one existing child.
        activity.findViewById(R.id.messageSendButton).performClick();
        assertEquals(1, chat.getChildCount());

        ((EditText) activity.findViewById(R.id.userEnterdMessageTV)).setText("Running 5 minutes late");
        activity.findViewById(R.id.messageSendButton).performClick();
        waitUntil(() -> chat.getChildCount() == 2);
        assertEquals("Running 5 minutes late", ((TextView) chat.getChildAt(1).findViewById(R.id.userMessageTV)).getText().toString());
        assertEquals(1, server.records("message").size());
        assertEquals("Running 5 minutes late", server.records("message").get(0).get("text"));
        assertEquals("", text(R.id.userEnterdMessageTV));
    }

    @Test
    public void pushedDispatcherMessageShowsOnceOnNextPoll() {
        open();
        LinearLayout chat = activity.findViewById(R.id.chatMessagesLinearLayout);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A data-only push under "message" is what the service keeps under gcmmsg. The next poll
        // shows it as an admin bubble.
        service.onMessageReceived(new RemoteMessage.Builder("dispatch@fcm").addData("message", "Go to gate 3").build());

        poll();
        assertEquals(2, chat.getChildCount());
        assertEquals("Go to gate 3", ((TextView) chat.getChildAt(1).findViewById(R.id.adminMessageTV)).getText().toString());
        // The first poll takes the stored message, so the second adds no bubble.
        poll();
        assertEquals(2, chat.getChildCount());
    }

    @Test
    public void pollShowsClockAndBreakStateSetOnServer() {
        open();
        // The server record is changed after the screen opens, which shows the screen follows each
        // poll, not only the first.
        john.put("clockstatus", "in");
        john.put("driverbreakstatus", "1");
        poll();
        assertEquals("Clock Out", text(R.id.checkInTimeTV));
        assertEquals("Break End", text(R.id.breakBtn));
        assertEquals(R.drawable.clock_in, clockPicture());
        assertTrue(prefs.getBoolean("UserClockIn", false));

        // a driver the server has in maintenance ends it with the next tap
        john.put("clockstatus", "out");
        john.put("drivermaintenancestatus", "1");
        poll();
        button(R.id.maintinanceBtn).performClick();
        waitUntil(() -> "0".equals(john.get("drivermaintenancestatus")));
    }

    @Test
    public void everyButtonShowsOfflineDialogWithoutNetwork() {
        open();
        // A null active network makes the app's online check fail for every button that follows.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.checkInCheckOutButton, R.id.breakBtn, R.id.maintinanceBtn, R.id.maintinanceBtn1, R.id.messageSendButton}) {
            activity.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each button opens a dialog with a cancel button and no mileage field, which is the
            // offline notice rather than the clock dialog.
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.findViewById(R.id.cancel));
            assertEquals(null, dialog.findViewById(R.id.edin_or));
            dialog.dismiss();
        }
        // Nothing reached the server: no message is stored, and the driver is still clocked out,
        // since a missing clockstatus counts as out.
        assertEquals(0, server.records("message").size());
        assertEquals("out", john.getOrDefault("clockstatus", "out"));
    }
}
