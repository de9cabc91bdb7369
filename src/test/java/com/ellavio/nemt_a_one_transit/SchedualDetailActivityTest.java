/*
 * Drives the trip detail screen against the dispatch server and checks five things: the shown trip
 * fields, the navigation and dial intents, when the status buttons show, what each status action
 * writes to the server and to the local trip table, and the connection label. Each test opens the
 * schedule first, because openDetail needs the listed row's detail button. Actions that talk to
 * the server are followed by waitUntil on the detail's finishing, so the answer has been handled
 * before the assertions read server.trip or localTrip. Offline cases switch the shadow
 * connectivity with setOnline.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.localTrip;
import static com.ellavio.nemt_a_one_transit.TestSupport.openDetail;
import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavio.nemt_a_one_transit.Activities.MainFragmentActivity;
import com.ellavio.nemt_a_one_transit.Activities.PaymentScreen;
import com.ellavio.nemt_a_one_transit.Activities.SchedualDetailActivity;
import com.ellavio.nemt_a_one_transit.Activities.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchedualDetailActivityTest extends JohnClockedInTestBase {

    /**
     * Casts the found view to TextView, so the id must name a TextView in the detail layout or the
     * cast throws.
     */
    private static String text(SchedualDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTripAndOpensNavigationAndDialer() {
        // Trip 5002 shows the update button and hides the acknowledge button, the reverse of trip
        // 5001 in acknowledgesANewTrip.
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5002");
        assertEquals("5002", text(detail, R.id.sd_callIdTV));
        assertEquals("Robert King", text(detail, R.id.sd_clientNameTV));
        assertEquals("09:45 AM", text(detail, R.id.sd_pickupTimeTV));
        assertEquals("88 Pine Road", text(detail, R.id.sd_clientAddressTV));
        assertEquals("General Hospital", text(detail, R.id.sd_dropLocationTV));
        // The label shows the network state when the screen starts;
        // connectionLabelFollowsTheNetwork checks that it changes later.
        assertEquals("Connected to Internet", text(detail, R.id.tv_internet));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.callUpdateButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.callAcknowledgeButton).getVisibility());

        // getNextStartedActivity removes the intent it returns, so each click below is matched
        // against only the intent that click started.
        detail.findViewById(R.id.sd_clientAddressTV).performClick();
        assertEquals("google.navigation:q=88 Pine Road", shadowOf(detail).getNextStartedActivity().getData().toString());
        // The drop address view leads to the drop-off street, while sd_dropLocationTV above shows
        // the place name.
        detail.findViewById(R.id.sd_dropAddressTV).performClick();
        assertEquals("google.navigation:q=900 Hospital Drive", shadowOf(detail).getNextStartedActivity().getData().toString());
        detail.findViewById(R.id.sd_clientPhoneTV).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0102", dial.getData().toString());
    }

    @Test
    public void statusButtonsStayHiddenUntilClockedIn() {
        // Clock-out is set both on the server's driver record and in the UserClockIn preference,
        // and both are set before the schedule loads, so the screen starts with the driver out.
        server.records("driver").get(0).put("clockstatus", "out");
        context.getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit()
                .putBoolean("UserClockIn", false).commit();
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5001");
        // All three status buttons stay hidden, and the toast tells the driver why.
        for (int id : new int[]{R.id.callAcknowledgeButton, R.id.callCancelButton, R.id.callUpdateButton}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
        assertTrue(ShadowToast.showedToast("You have to ClockIn First, For update call status."));
    }

    @Test
    public void acknowledgesANewTrip() {
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5001");
        assertEquals(View.GONE, detail.findViewById(R.id.callUpdateButton).getVisibility());
        detail.findViewById(R.id.callAcknowledgeButton).performClick();
        // The detail finishes only after the server's answer has been handled on the main looper,
        // so the checks below run after the update.
        waitUntil(detail::isFinishing);

        // Acknowledging writes status 5 to the server and marks the local row's AccFStatus as
        // online.
        assertEquals("5", server.trip("5001").get("status"));
        assertTrue(ShadowToast.showedToast("Call status updated."));
        assertEquals("online", localTrip(context, "5001").get("AccFStatus"));
    }

    @Test
    public void deniesANewTrip() {
        MainFragmentActivity main = TestSupport.openSchedule();
        SchedualDetailActivity detail = openDetail(main, "5001");
        detail.findViewById(R.id.callCancelButton).performClick();
        waitUntil(detail::isFinishing);

        // Denying records the denying driver's code, empties drv_id on the server and deletes the
        // local row.
        assertEquals("D100", server.trip("5001").get("denied_by"));
        assertEquals("", server.trip("5001").get("drv_id"));
        assertNull("the denied trip leaves the local store", localTrip(context, "5001"));
    }

    @Test
    public void dropsWithEndMileageThenAsksForTheSignature() {
        // Trip 5003 is moved to status 6 on the server before the schedule loads, so the update
        // button opens the drop dialog with its end-mileage field instead of the pick-up dialog.
        server.trip("5003").put("status", "6");
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5003");
        detail.findViewById(R.id.callUpdateButton).performClick();
        Dialog drop = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, drop.findViewById(R.id.endmilage).getVisibility());
        ((EditText) drop.findViewById(R.id.endmilage)).setText("1600");
        drop.findViewById(R.id.upadte).performClick();
        waitUntil(detail::isFinishing);

        assertEquals("4", server.trip("5003").get("status"));
        assertEquals("1600", server.trip("5003").get("endMilage"));
        // After the drop is sent, the signature screen gets Status "Drop", the trip id and the
        // entered mileage as extras.
        Intent signature = shadowOf(detail).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), signature.getComponent().getClassName());
        assertEquals("Drop", signature.getStringExtra("Status"));
        assertEquals("5003", signature.getStringExtra("TripId"));
        assertEquals("1600", signature.getStringExtra("milage"));
    }

    @Test
    public void pickedPrivatePayTripOpensPaymentOnlineAndTheDropOffline() {
        // Trip 5004 is private pay. Online, the update button goes straight to PaymentScreen with
        // billing, payment mode, wait-time and amount extras, and the detail finishes without
        // waitUntil.
        MainFragmentActivity main = TestSupport.openSchedule();
        SchedualDetailActivity detail = openDetail(main, "5004");
        detail.findViewById(R.id.callUpdateButton).performClick();
        Intent payment = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentScreen.class.getName(), payment.getComponent().getClassName());
        assertEquals("Privatepay", payment.getStringExtra("billingtype"));
        assertEquals("Cash", payment.getStringExtra("payment_mod"));
        assertEquals("Yes", payment.getStringExtra("waittime"));
        assertEquals("45.00", payment.getStringExtra("tobecollectedamount"));
        assertEquals("10.00", payment.getStringExtra("precollectedamount"));
        assertTrue(detail.isFinishing());

        // Offline, the same trip starts no activity, and the update button opens the mileage
        // dialog instead.
        TestSupport.setOnline(context, false);
        SchedualDetailActivity offline = openDetail(main, "5004");
        offline.findViewById(R.id.callUpdateButton).performClick();
        assertEquals(null, shadowOf(offline).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.endmilage) != null);
    }

    @Test
    public void connectionLabelFollowsTheNetwork() {
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5002");
        TestSupport.setOnline(context, false);
        // setOnline only changes the shadow's state, so the connectivity broadcast is sent by hand
        // for the screen's receiver to react to.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> text(detail, R.id.tv_internet).equals("Not connected to internet (OffLine)"));
    }
}
