/*
 * Uses John's clocked-in session, with offline mode, signatures and mileage switched on, to test
 * offline trip handling. Before each test the schedule is opened, the app waits until the trips
 * are stored locally, and then the network is turned off. While offline, updates are written only
 * to the local rows and marked "offline" in fields such as AccFStatus. After the network returns,
 * a pull-to-refresh sends them, and each sent trip's local row is removed. Each test then compares
 * localTrip rows with server.trip values before and after going back online.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.localTrip;
import static com.ellavio.nemt_a_one_transit.TestSupport.openDetail;
import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.ellavio.nemt_a_one_transit.Activities.MainFragmentActivity;
import com.ellavio.nemt_a_one_transit.Activities.SchedualDetailActivity;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Offline mode: trips kept in SQLite, updates made without network stored there and sent when it is back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest extends JohnClockedInTestBase {
    private MainFragmentActivity main;

    @Before
    public void openSchedule() {
        main = TestSupport.openSchedule();
        // Trip 5006 being stored locally shows the list was saved before the network is cut.
        // Without this wait the offline updates would find no local rows.
        waitUntil(() -> localTrip(context, "5006") != null);
        TestSupport.setOnline(context, false);
    }

    /**
     * setRefreshing(false) starts a pull-to-refresh without the scroll animation. Idling the main
     * looper then runs the work that refresh posted.
     */
    private void refresh() {
        ((PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview)).setRefreshing(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses update on the trip's detail screen and acknowledges the dialog, which applies the
     * trip's next status step. The detail screen must close, and the list is refreshed afterwards.
     */
    private void update(String tdid) {
        SchedualDetailActivity detail = openDetail(main, tdid);
        detail.findViewById(R.id.callUpdateButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.callAcknowledgeButton).performClick();
        assertTrue(detail.isFinishing());
        refresh();
    }

    @Test
    public void offlineUpdatesAreSentWhenTheNetworkIsBack() {
        SchedualDetailActivity detail = openDetail(main, "5001");
        detail.findViewById(R.id.callAcknowledgeButton).performClick();
        // The "offline" mark records that this acknowledgement has not been sent yet.
        assertEquals("offline", localTrip(context, "5001").get("AccFStatus"));
        update("5002");
        assertEquals("offline", localTrip(context, "5002").get("ArrFStatus"));
        // The server still has 5001 at status 9, showing nothing was sent while offline.
        assertEquals("9", server.trip("5001").get("status"));

        TestSupport.setOnline(context, true);
        ((PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview)).setRefreshing(false);
        // Each pass advances the clock by one second so that delayed sync work runs. The loop ends
        // once both pending rows have been removed locally.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return localTrip(context, "5001") == null && localTrip(context, "5002") == null;
        });
        assertEquals("5", server.trip("5001").get("status"));
        // Trip 5003 had no pending update, so its local row stays.
        assertTrue(localTrip(context, "5003") != null);
        assertEquals("10", server.trip("5002").get("status"));
        assertTrue(server.trip("5002").get("ar_time").startsWith(java.time.LocalDate.now().toString()));
    }

    /**
     * Choosing "not going" offline stores status 8 locally. That same status reaches the server
     * once the network is back.
     */
    @Test
    public void aTripMarkedNotGoingOfflineIsSentSo() {
        SchedualDetailActivity detail = openDetail(main, "5002");
        detail.findViewById(R.id.callUpdateButton).performClick();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        update.findViewById(R.id.radio_notGoing).performClick();
        update.findViewById(R.id.callAcknowledgeButton).performClick();
        assertEquals("8", localTrip(context, "5002").get("status"));

        TestSupport.setOnline(context, true);
        refresh();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return localTrip(context, "5002") == null;
        });
        assertEquals("8", server.trip("5002").get("status"));
    }

    /**
     * Signatures are turned off for this test, so the pick-up update asks only for the start
     * mileage. The mileage is saved online.
     */
    @Test
    public void aStartMileageGivenOnlineStaysAfterTheNextList() {
        TestSupport.setOnline(context, true);
        new UserSessionManager().setmsg(context, "pickupsignature", "0");
        SchedualDetailActivity detail = openDetail(main, "5003");
        detail.findViewById(R.id.callUpdateButton).performClick();
        AlertDialog pickUp = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pickUp.findViewById(R.id.startmilage)).setText("1500");
        pickUp.findViewById(R.id.callAcknowledgeButton).performClick();
        waitUntil(() -> "1500".equals(localTrip(context, "5003").get("startmilage")));

        // Changing the server's remarks lets the test see when the refreshed list has been applied
        // locally. The local start mileage must survive that refresh.
        server.trip("5003").put("trip_remarks", "Listed again");
        refresh();
        waitUntil(() -> "Listed again".equals(localTrip(context, "5003").get("trip_remarks")));
        assertEquals("1500", localTrip(context, "5003").get("startmilage"));
    }

    /**
     * Signatures are turned off, so each update is a single dialog. The assertions show that
     * updates to 5005 are copied to 5006, except the drop.
     */
    @Test
    public void clusterUpdatesFollowTheSharedAddresses() {
        UserSessionManager settings = new UserSessionManager();
        settings.setmsg(context, "pickupsignature", "0");
        settings.setmsg(context, "dropsignature", "0");

        // The first update takes both trips to status 10.
        update("5005");
        assertEquals("10", localTrip(context, "5005").get("status"));
        assertEquals("10", localTrip(context, "5006").get("status"));
        // The second update takes both trips to status 6, and 5006 is marked "offline" as a
        // pick-up still to be sent.
        update("5005");
        assertEquals("6", localTrip(context, "5005").get("status"));
        assertEquals("6", localTrip(context, "5006").get("status"));
        assertEquals("offline", localTrip(context, "5006").get("PickFStatus"));

        SchedualDetailActivity detail = openDetail(main, "5005");
        detail.findViewById(R.id.callUpdateButton).performClick();
        Dialog drop = ShadowDialog.getLatestDialog();
        // Dropping 5005 sets it to status 4 but leaves 5006 at status 6.
        drop.findViewById(R.id.upadte).performClick();
        assertEquals("4", localTrip(context, "5005").get("status"));
        assertEquals("6", localTrip(context, "5006").get("status"));
    }
}
