/*
 * Robolectric tests of the availability page against a local DispatchServer. Each test logs in
 * driver D200 so the third page exists, opens MainFragmentActivity and moves to page 2. It then
 * works the calendar, the time pickers and the day list. Checks read both what the server keeps
 * under "availability" and what the list and calendar show. All dates are offsets from today: the
 * one day listed at start is tomorrow, and the taps use today plus 2 to 6.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellavio.nemt_a_one_transit.Activities.MainFragmentActivity;
import com.ellavio.nemt_a_one_transit.Adapters.DateListAdapter;
import com.ellavio.nemt_a_one_transit.DataModels.DateListModel;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import dispatch.DispatchServer;

/** Maria sets the days she can drive on the main screen's availability page. */
@RunWith(RobolectricTestRunner.class)
public class DriverAvalaibilityFragmentTest {
    private DispatchServer server;
    private MainFragmentActivity main;
    private ListView list;
    private MaterialCalendarView calendar;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(0);
        // The trailing "driveravailability" "1" pair is the setting MainFragmentActivity needs
        // before it adds the availability page at index 2.
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), server, "D200", "102", "driveravailability", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Drains the main looper so the page's views exist, then waits because the list fills only
     * once the server's answer arrives.
     */
    private void open(int listed) {
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.date_list);
        calendar = main.findViewById(R.id.calendarView);
        waitUntil(() -> list.getAdapter().getCount() == listed);
    }

    private static String date(int days) {
        // ISO year-month-day form, which is how saved() matches the server's "date" field.
        return LocalDate.now().plusDays(days).toString();
    }

    private String row(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the calendar's day that is today plus the given days, as the driver would. */
    private void tap(int days) throws Exception {
        LocalDate day = LocalDate.now().plusDays(days);
        // CalendarDay takes a zero-based month here, so LocalDate month 3 becomes 2.
        CalendarDay target = CalendarDay.from(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Moving to the target's month first makes its day view exist and be shown, which find()
        // requires.
        calendar.setCurrentDate(target);
        shadowOf(Looper.getMainLooper()).idle();
        View dayView = find(calendar, target);
        // A disabled day would ignore the click, so the test fails here instead of later on a
        // missing save.
        assertTrue("day " + day + " is enabled", dayView.isEnabled());
        dayView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(View view, CalendarDay target) throws Exception {
        // Day views are matched by simple class name, and only shown ones, so a day of a month off
        // screen cannot match. Their date is read by reflection.
        if (view.getClass().getSimpleName().equals("DayView") && view.isShown()) {
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (target.equals(getDate.invoke(view))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        // Only the outermost call, on the calendar itself, turns no match into a failure; nested
        // calls return null so the search continues.
        return view == calendar ? fail(target) : null;
    }

    /**
     * Declared to return View so it fits the conditional above; it always throws.
     */
    private static View fail(CalendarDay target) {
        throw new AssertionError("no day view for " + target);
    }

    /** Answers the start and then the end time picker. */
    private void pickTimes(int startHour, int startMinute, int endHour, int endMinute) {
        // After the start time is confirmed, the newest dialog must be the end picker, so the
        // second pass reads that one.
        for (int[] time : new int[][]{{startHour, startMinute}, {endHour, endMinute}}) {
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(time[0], time[1]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The start and end the server keeps for that day, or null. */
    private String saved(String date) {
        // The records list is the one the server writes to, so this sees saves the app made.
        for (Map<String, String> day : server.records("availability")) {
            if (day.get("date").equals(date)) {
                return day.get("starttime") + "-" + day.get("endtime");
            }
        }
        return null;
    }

    @Test
    public void listsSavedDaysAndSavesASelectedDay() throws Exception {
        open(1);
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM-dd-yyyy")), row(0, R.id.date));
        // The row shows the start in 12-hour form, and the end as "--".
        assertEquals("09:00 AM", row(0, R.id.startdate));
        assertEquals("--", row(0, R.id.enddate));
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("EEE", Locale.US));
        // tv_week names the listed day's weekday, compared in US English, such as Thu.
        assertEquals(tomorrow, ((TextView) main.findViewById(R.id.tv_week)).getText().toString());
        assertTrue(calendar.getSelectedDates().toString(), calendar.getSelectedDates().size() == 1);
        View shown = list.getChildAt(0);
        // Checks the row is really laid out with height on the default screen, not only that the
        // adapter can build it.
        assertTrue("a listed day shows on the default screen", shown != null && shown.getHeight() > 0 && shown.isShown());

        tap(2);
        pickTimes(12, 30, 17, 0);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // 12:30 and 17:00 are stored as "12:30:00-17:0:00": minutes are not zero-padded and hours
        // stay in 24-hour form.
        assertEquals("12:30:00-17:0:00", saved(date(2)));
        assertEquals("12:30 PM", row(1, R.id.startdate));
        assertEquals("05:00 PM", row(1, R.id.enddate));
        // The new day is also marked on the calendar, beside tomorrow.
        assertEquals(2, calendar.getSelectedDates().size());
    }

    @Test
    public void aFailureAfterLeavingTheScreenIsDropped() throws Exception {
        // a peer that answers with no TLS, so each request fails at once
        try (ServerSocket noTls = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Each connection gets a plain-text line and is closed at once. The loop ends when
            // try-with-resources closes the listening socket, since accept then throws.
            new Thread(() -> {
                while (true) {
                    try (Socket socket = noTls.accept()) {
                        socket.getOutputStream().write("no tls\n".getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            // Points the driver's domain at the local non-TLS socket, so each https request fails
            // quickly.
            RuntimeEnvironment.getApplication().getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE)
                    .edit().putString("QST_DRIVER_DOMAIN", "127.0.0.1:" + noTls.getLocalPort()).commit();
            ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            ((ViewPager) screen.get().findViewById(R.id.viewPager)).setCurrentItem(2);
            // The screen is torn down right after the page shows, so the page's requests fail only
            // after it is gone. The test passes when nothing throws during the next second.
            screen.pause().stop().destroy();
            // the failures come in with no screen to show them on
            long answered = System.currentTimeMillis() + 1000;
            waitUntil(() -> System.currentTimeMillis() > answered);
        }
    }

    @Test
    public void aDayInAnotherFormShowsAsStored() {
        // A date not in ISO form, with "null" times, is shown exactly as given rather than
        // reformatted.
        DateListAdapter adapter = new DateListAdapter(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new DateListModel("12/20/2026", "null", "null")));
        View day = adapter.getView(0, null, null);
        assertEquals("12/20/2026", ((TextView) day.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void serverRefusesAnEndBeforeTheStart() throws Exception {
        open(1);
        tap(3);
        // A 15:00 start with a 09:00 end draws the refusal toast, and nothing is stored for
        // today+3.
        pickTimes(15, 0, 9, 0);
        waitUntil(() -> ShadowToast.showedToast("End time must be after start time"));
        assertNull(saved(date(3)));
    }

    @Test
    public void tappingAListedDayAsksItsTimesAgain() {
        open(1);
        // Clicking row 0 asks both times again for tomorrow; the save replaces its times rather
        // than adding a row, so the count stays 1.
        list.performItemClick(null, 0, 0);
        pickTimes(7, 15, 11, 45);
        waitUntil(() -> list.getAdapter().getCount() == 1 && row(0, R.id.enddate).equals("11:45 AM"));
        // Single-digit hours are not padded either: 7:15 is stored as "7:15:00".
        assertEquals("7:15:00-11:45:00", saved(date(1)));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void unselectingADayDeletesIt() throws Exception {
        open(1);
        // Tapping the day that is already selected unselects it, which deletes it on the server
        // and empties the list.
        tap(1);
        waitUntil(() -> ShadowToast.showedToast("Deleted Successfully"));
        assertNull(saved(date(1)));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aSixthDayIsRefused() throws Exception {
        // Adds today+2 to today+5 beside the listed tomorrow, making five days, which is the
        // limit.
        for (int days = 2; days <= 5; days++) {
            Map<String, String> day = new HashMap<>();
            day.put("driver", "D200");
            day.put("date", date(days));
            day.put("starttime", "8:0:0");
            day.put("endtime", "16:0:0");
            server.records("availability").add(day);
        }
        open(5);
        tap(6);
        // The refusal toast is checked with no wait, right after the tap, so it comes before any
        // server round trip.
        assertTrue(ShadowToast.showedToast("You can only select availability for 5 days Select Again"));
        // The sixth day's selection is undone, so the calendar again shows five days.
        waitUntil(() -> list.getAdapter().getCount() == 5 && calendar.getSelectedDates().size() == 5);
        assertNull(saved(date(6)));
    }
}
