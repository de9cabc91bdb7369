/*
 * Tests the signature screen that a pick-up or a drop leads to. Online, a signed pad is sent as a
 * Base64 PNG and also kept with the local trip. An empty or cleared pad is refused. Offline, a
 * drop's signature and end mileage are stored locally while the server keeps the old status.
 * pickUp drives the update dialog from the detail screen, and next then builds the
 * SignatureActivity it started. sign draws one stroke by sending touch events to the pad's first
 * child view.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.localTrip;
import static com.ellavio.nemt_a_one_transit.TestSupport.openDetail;
import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellavio.nemt_a_one_transit.Activities.MainFragmentActivity;
import com.ellavio.nemt_a_one_transit.Activities.SchedualDetailActivity;
import com.ellavio.nemt_a_one_transit.Activities.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest extends JohnClockedInTestBase {

    /**
     * Submits whatever choice the dialog preselects, which is the pick-up for trip 5003. It waits
     * for the detail to finish and then builds the signature screen from the intent the detail
     * started.
     */
    private SignatureActivity pickUp(SchedualDetailActivity detail) {
        detail.findViewById(R.id.callUpdateButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.callAcknowledgeButton).performClick();
        waitUntil(detail::isFinishing);
        return TestSupport.next(detail, SignatureActivity.class);
    }

    private static void sign(SignatureActivity signature) {
        // Touch events go to the first child of the signaturePad FrameLayout, the view that takes
        // the drawing.
        View pad = ((FrameLayout) signature.findViewById(R.id.signaturePad)).getChildAt(0);
        // All three events share one down time and are spaced 50 ms apart, drawing a single line
        // from (10,10) to (120,60).
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 120, 60, 0));
    }

    @Test
    public void signedPickUpIsSentAndKeptWithTheLocalTrip() {
        SignatureActivity signature = pickUp(openDetail(TestSupport.openSchedule(), "5003"));
        assertEquals("Linda Scott", ((TextView) signature.findViewById(R.id.tv_trip_user)).getText().toString());
        sign(signature);
        signature.findViewById(R.id.btn_save).performClick();
        waitUntil(signature::isFinishing);

        // The sent signature1 is Base64. Decoding it and reading bytes 1 to 3 gives "PNG", the
        // text inside the PNG file signature.
        String sent = server.trip("5003").get("signature1");
        byte[] png = Base64.decode(sent, Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3));
        Map<String, String> local = localTrip(context, "5003");
        // The local row keeps the pick-up status 6, PickFStatus online and the same Base64 string
        // that was sent.
        assertEquals("6", local.get("status"));
        assertEquals("online", local.get("PickFStatus"));
        assertEquals(sent, local.get("pickbase64string"));
    }

    @Test
    public void emptyOrClearedPadIsRefused() {
        SignatureActivity signature = pickUp(openDetail(TestSupport.openSchedule(), "5003"));
        // Saving before any stroke gives the toast. After a stroke and a clear, saving again
        // neither finishes the screen nor sends signature1.
        signature.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.showedToast("Please sign first"));
        sign(signature);
        signature.findViewById(R.id.btn_clear).performClick();
        signature.findViewById(R.id.btn_save).performClick();

        assertFalse(signature.isFinishing());
        assertEquals(null, server.trip("5003").get("signature1"));
    }

    @Test
    public void offlineDropSignatureIsStoredForTheNextSync() {
        // At status 6 the update button opens the drop dialog. The local row has to exist before
        // going offline, because the offline drop is written to it.
        server.trip("5003").put("status", "6");
        MainFragmentActivity main = TestSupport.openSchedule();
        waitUntil(() -> localTrip(context, "5003") != null);
        TestSupport.setOnline(context, false);
        SchedualDetailActivity detail = openDetail(main, "5003");
        detail.findViewById(R.id.callUpdateButton).performClick();
        Dialog drop = ShadowDialog.getLatestDialog();
        ((EditText) drop.findViewById(R.id.endmilage)).setText("1600");
        drop.findViewById(R.id.upadte).performClick();
        // Offline, the signature screen starts at once, with no server answer to wait for.
        SignatureActivity signature = TestSupport.next(detail, SignatureActivity.class);
        sign(signature);
        signature.findViewById(R.id.btn_save).performClick();

        // isFinishing is checked straight after the click with no waitUntil, so the offline save
        // finishes without a server round trip.
        assertTrue(signature.isFinishing());
        Map<String, String> local = localTrip(context, "5003");
        assertEquals("4", local.get("status"));
        assertEquals("offline", local.get("DropFStatus"));
        assertEquals("1600", local.get("endtmilage"));
        // The stored drop signature is a long Base64 string, while the server still shows the
        // pick-up status 6.
        assertTrue(local.get("base64string").length() > 100);
        assertEquals("6", server.trip("5003").get("status"));
    }
}
