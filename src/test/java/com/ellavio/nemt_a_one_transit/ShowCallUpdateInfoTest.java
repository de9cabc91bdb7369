/*
 * Exercises the status update dialog that the update button opens on a trip's detail screen. It
 * covers which radio is preselected for the trip, the pick-up options with mileage and wait time,
 * no-show, not going, and a pick-up that fails offline. Each test opens the dialog with openUpdate
 * and submits through the dialog's own buttons. It then waits on the main looper for the detail to
 * finish or for the server to record the change before reading server.trip and the local TABLETRIP
 * row.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.localTrip;
import static com.ellavio.nemt_a_one_transit.TestSupport.openDetail;
import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellavio.nemt_a_one_transit.Activities.SchedualDetailActivity;
import com.ellavio.nemt_a_one_transit.Activities.SignatureActivity;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The status update dialog that a trip's detail screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ShowCallUpdateInfoTest extends JohnClockedInTestBase {

    /**
     * The dialog is taken as Robolectric's latest AlertDialog, so the update click must be the
     * last thing that showed one.
     */
    private AlertDialog openUpdate(SchedualDetailActivity detail) {
        detail.findViewById(R.id.callUpdateButton).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void marksAnAcknowledgedTripArrived() {
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5002");
        AlertDialog update = openUpdate(detail);
        // For trip 5002 the arrived choice is preselected and picked is hidden; submitting writes
        // status 10 both on the server and locally, and sets ArrFStatus to online.
        assertTrue(((RadioButton) update.findViewById(R.id.radio_arrived)).isChecked());
        assertEquals(View.GONE, update.findViewById(R.id.radio_picked).getVisibility());
        update.findViewById(R.id.callAcknowledgeButton).performClick();
        waitUntil(detail::isFinishing);

        assertEquals("10", server.trip("5002").get("status"));
        assertEquals("10", localTrip(context, "5002").get("status"));
        assertEquals("online", localTrip(context, "5002").get("ArrFStatus"));
    }

    @Test
    public void picksUpWithOptionsMileageAndWaitTimeThenAsksForTheSignature() {
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5003");
        AlertDialog update = openUpdate(detail);
        // For trip 5003 the picked choice is preselected and the start-mileage field shows.
        assertTrue(((RadioButton) update.findViewById(R.id.radio_picked)).isChecked());
        assertEquals(View.VISIBLE, update.findViewById(R.id.startmilage).getVisibility());
        // Only paperwork and medication are ticked, so personal_belonging is sent as "no" while
        // the other two are sent as "yes".
        update.findViewById(R.id.paperWorkCheckBox).performClick();
        update.findViewById(R.id.medicationCheckBox).performClick();
        ((EditText) update.findViewById(R.id.startmilage)).setText("1500");
        ((EditText) update.findViewById(R.id.commentsBoxET)).setText("00:15");
        update.findViewById(R.id.callAcknowledgeButton).performClick();
        // The wait is on the wait_time_by_driver field, which carries the text typed into the
        // comments box.
        waitUntil(() -> "00:15".equals(server.trip("5003").get("wait_time_by_driver")));

        Map<String, String> trip = server.trip("5003");
        assertEquals("6", trip.get("status"));
        assertEquals("yes", trip.get("paperwork"));
        assertEquals("no", trip.get("personal_belonging"));
        assertEquals("yes", trip.get("medication"));
        assertEquals("1500", trip.get("startmilage"));
        // The signature screen gets Status "Pick", and the mileage and the comments text are
        // passed on as extras.
        Intent signature = shadowOf(detail).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), signature.getComponent().getClassName());
        assertEquals("Pick", signature.getStringExtra("Status"));
        assertEquals("1500", signature.getStringExtra("milage"));
        assertEquals("00:15", signature.getStringExtra("Comments"));
    }

    @Test
    public void noShowTellsTheDispatcher() {
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5003");
        AlertDialog update = openUpdate(detail);
        update.findViewById(R.id.callNoshowButton).performClick();
        // the progress dialog shows first, while the request is on its way
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != update && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        // No-show writes status 7 to the server, and a notice popup replaces the progress dialog.
        assertEquals("7", server.trip("5003").get("status"));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We have notified the dispatcher please wait for a while",
                ((TextView) shadowOf(popup).getView()).getText().toString());
        // Only confirming the notice finishes the detail screen.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
    }

    @Test
    public void notGoingClosesTheTrip() {
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5002");
        AlertDialog update = openUpdate(detail);
        // Choosing not going before submitting writes status 8 both on the server and locally.
        update.findViewById(R.id.radio_notGoing).performClick();
        update.findViewById(R.id.callAcknowledgeButton).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("8", server.trip("5002").get("status"));
        assertEquals("8", localTrip(context, "5002").get("status"));
    }

    @Test
    public void aPickUpThatCanBeNeitherSentNorKeptIsTold() {
        // Both settings are switched off before the detail opens, so the pick-up can neither be
        // sent nor kept for later.
        UserSessionManager settings = new UserSessionManager();
        settings.setmsg(context, "offlinemode", "0");
        settings.setmsg(context, "pickupsignature", "0");
        SchedualDetailActivity detail = openDetail(TestSupport.openSchedule(), "5003");
        // The network is dropped after the detail has loaded online, so only the submit runs
        // offline.
        TestSupport.setOnline(context, false);
        openUpdate(detail).findViewById(R.id.callAcknowledgeButton).performClick();
        assertTrue(ShadowToast.showedToast("Internet/Domain Issue.Try Again! "));
        // The server still holds trip 5003's earlier status 10, which shows that no pick-up was
        // written.
        assertEquals("10", server.trip("5003").get("status"));
    }
}
