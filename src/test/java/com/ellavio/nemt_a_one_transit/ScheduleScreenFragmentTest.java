/*
 * Checks the main screen's schedule list against the dispatch server and the local store. It
 * covers which section each trip lands in, pickup-time ordering and formatting, cluster labels,
 * reloads by pull and by the periodic poll, removal of local trips that are cleared out, the row
 * buttons, and the offline fallback to TABLETRIP rows. Server data is changed through server.trip
 * before openSchedule, so the first load already sees the change. tripsIn turns a section into a
 * list of ids so the expected order can be compared directly.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.localTrip;
import static com.ellavio.nemt_a_one_transit.TestSupport.tripsIn;
import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ellavio.nemt_a_one_transit.Activities.MainFragmentActivity;
import com.ellavio.nemt_a_one_transit.DataBase.NEMTCloudDBHandler;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreenFragmentTest extends JohnClockedInTestBase {

    @Test
    public void listsOpenTripsInTheirSectionsByPickUpTime() {
        // two more acknowledged trips without a cluster, listed out of time order
        server.trip("5005").put("cluster_id", "0");
        // Trip 5005 gets a 12:30 pickup and trip 5006 a 10:15 pickup, so with 5002 at 09:45 the
        // remaining section must sort them as 5002, 5006, 5005 rather than by id.
        server.trip("5005").put("pck_time", "12:30:00");
        server.trip("5006").put("cluster_id", "0");
        server.trip("5006").put("pck_time", "10:15:00");
        MainFragmentActivity main = TestSupport.openSchedule();

        // With cluster 0, trips 5005 and 5006 leave the current section, where
        // clusteredTripsJoinTheCurrentSection finds them, and go to remaining instead.
        assertEquals(Collections.singletonList("5001"), tripsIn(main, R.id.pendingScheduleLinearLayout));
        assertEquals(Collections.singletonList("5003"), tripsIn(main, R.id.currentScheduleLinearLayout));
        assertEquals(Collections.singletonList("5004"), tripsIn(main, R.id.nextScheduleLinearLayout));
        assertEquals(Arrays.asList("5002", "5006", "5005"), tripsIn(main, R.id.remainingScheduleLinearLayout));
        assertEquals(Collections.singletonList("5007"), tripsIn(main, R.id.twoManTeamScheduleLinearLayout));
        // The server's 24-hour value 12:30:00 is shown as 12:30 PM.
        TextView pickUp = TestSupport.row(main, "5005").findViewById(R.id.pickUpTimeTV);
        assertEquals("12:30 PM", pickUp.getText().toString());
    }

    @Test
    public void clusteredTripsJoinTheCurrentSection() {
        MainFragmentActivity main = TestSupport.openSchedule();

        // With the unchanged data, 5005 and 5006 carry a cluster and are listed with 5003 in the
        // current section, after it.
        assertEquals(Arrays.asList("5003", "5005", "5006"), tripsIn(main, R.id.currentScheduleLinearLayout));
        assertEquals(Collections.singletonList("5002"), tripsIn(main, R.id.remainingScheduleLinearLayout));
        TextView cluster = TestSupport.row(main, "5005").findViewById(R.id.clusterTV);
        assertEquals("C 77", cluster.getText().toString());
    }

    @Test
    public void pullToRefreshAndThePollReloadTheList() {
        MainFragmentActivity main = TestSupport.openSchedule();
        // The status change comes after the first load, so only a reload can move trip 5001 out of
        // pending and into remaining.
        server.trip("5001").put("status", "5");
        ((PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview)).setRefreshing(false);
        waitUntil(() -> tripsIn(main, R.id.pendingScheduleLinearLayout).isEmpty());
        assertTrue(tripsIn(main, R.id.remainingScheduleLinearLayout).contains("5001"));

        server.trip("5002").put("status", "4");
        // Advancing the main looper's clock 30 seconds with no pull relies on the periodic poll
        // firing within that time; only then does trip 5002, now at status 4, drop out of
        // remaining.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> !tripsIn(main, R.id.remainingScheduleLinearLayout).contains("5002"));
    }

    @Test
    public void tripsTheDispatcherTookBackLeaveTheLocalStore() {
        // The two rows are written straight into TABLETRIP with status 5, so only the app's own
        // load can remove them.
        for (String tdid : new String[]{"5008", "5009"}) {
            ContentValues values = new ContentValues();
            values.put("tdid", tdid);
            values.put("status", "5");
            new NEMTCloudDBHandler(context).getWritableDatabase().insert("TABLETRIP", null, values);
        }
        TestSupport.openSchedule();
        // The wait ends only when both inserted rows are gone and the server's reassigned records
        // are empty. The check on trip 5001 then shows that a trip the server still lists is kept.
        waitUntil(() -> localTrip(context, "5008") == null && localTrip(context, "5009") == null
                && server.records("reassigned").isEmpty());
        assertNotNull(localTrip(context, "5001"));
    }

    @Test
    public void rowButtonsOpenDetailAndNavigation() {
        MainFragmentActivity main = TestSupport.openSchedule();
        TestSupport.row(main, "5002").findViewById(R.id.mapIB).performClick();
        Intent navigation = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("google.navigation:q=88 Pine Road", navigation.getData().toString());
        TestSupport.row(main, "5002").findViewById(R.id.addressTV).performClick();
        assertEquals("the drop-off address leads to the drop-off", "google.navigation:q=900 Hospital Drive",
                shadowOf(main).getNextStartedActivity().getData().toString());

        TestSupport.row(main, "5002").findViewById(R.id.callDetailesIM).performClick();
        assertEquals("com.ellavio.nemt_a_one_transit.Activities.SchedualDetailActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheListComesFromTheLocalStore() {
        TestSupport.openSchedule();
        // The first, online load fills the local store; the wait makes sure that store holds 5004
        // before the server is stopped and the network is dropped.
        waitUntil(() -> localTrip(context, "5004") != null);
        server.stop();
        TestSupport.setOnline(context, false);

        // With no server, this second load can only come from the local rows, yet it gives the
        // same pending and clustered current sections as the online list.
        MainFragmentActivity offline = TestSupport.openSchedule();
        assertEquals(Collections.singletonList("5001"), tripsIn(offline, R.id.pendingScheduleLinearLayout));
        assertEquals(Arrays.asList("5003", "5005", "5006"), tripsIn(offline, R.id.currentScheduleLinearLayout));
    }
}
