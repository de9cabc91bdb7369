/*
 * Tests the payment step John meets when updating a trip that needs payment. For the private-pay
 * trip 5004 it checks the billing details shown, enters the amount and wait time, and submits
 * them. It then fills the drop dialog that follows and checks the fields the server stored. For an
 * account trip, set up on the server before the schedule loads, only the wait-time field may be
 * shown.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.openDetail;
import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellavio.nemt_a_one_transit.Activities.PaymentScreen;
import com.ellavio.nemt_a_one_transit.Activities.SchedualDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest extends JohnClockedInTestBase {

    /**
     * Opens a fresh schedule and the trip's detail screen. The update press there starts the
     * PaymentScreen, which is returned.
     */
    private PaymentScreen openPayment(String tdid) {
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), tdid);
        detail.findViewById(R.id.callUpdateButton).performClick();
        return TestSupport.next(detail, PaymentScreen.class);
    }

    private static String text(PaymentScreen payment, int id) {
        return ((TextView) payment.findViewById(id)).getText().toString();
    }

    @Test
    public void privatePayIsRecordedThenTheTripDropped() {
        PaymentScreen payment = openPayment("5004");
        assertEquals("Private Pay", text(payment, R.id.tv_btype));
        assertEquals("Cash", text(payment, R.id.tv_modofpayment));
        assertEquals("$10.00", text(payment, R.id.tv_precollectedamount));
        assertEquals("$45.00", text(payment, R.id.tv_amount_tobe_collected));
        assertEquals("Yes", ((Spinner) payment.findViewById(R.id.spinner)).getSelectedItem());
        ((EditText) payment.findViewById(R.id.ammountET)).setText("45");
        ((EditText) payment.findViewById(R.id.ed_tip)).setText("00:20");
        payment.findViewById(R.id.loginBtn).performClick();
        waitUntil(() -> ShadowToast.showedToast("Payment Updated"));

        // After "Payment Updated" the drop dialog opens over the payment screen. Pressing its
        // button ends the trip at status 4 and closes the screen.
        Dialog drop = ShadowDialog.getLatestDialog();
        ((EditText) drop.findViewById(R.id.endmilage)).setText("1700");
        drop.findViewById(R.id.upadte).performClick();
        waitUntil(payment::isFinishing);
        Map<String, String> trip = server.trip("5004");
        assertEquals("Yes", trip.get("wait_time_option"));
        assertEquals("45", trip.get("amount_collected_by_driver"));
        assertEquals("00:20", trip.get("wait_time_by_driver"));
        assertEquals("4", trip.get("status"));
        assertEquals("1700", trip.get("endMilage"));
    }

    @Test
    public void accountTripAsksOnlyTheWaitTime() {
        // These server changes must come before openPayment, which loads the schedule. They make
        // 5002 an account trip at status 6.
        server.trip("5002").put("status", "6");
        server.trip("5002").put("billingtype", "Account");
        server.trip("5002").put("wait_time", "No");
        PaymentScreen payment = openPayment("5002");
        for (int id : new int[]{R.id.tv_btypel, R.id.tv_modofpaymentl, R.id.tv_amount_tobe_collectedl, R.id.ammountET}) {
            assertEquals(View.INVISIBLE, payment.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, payment.findViewById(R.id.ed_tip).getVisibility());
    }
}
