/*
 * Tests the questionnaire screen John sees after logging in with the questionnaire setting
 * switched on. Setup waits until the first questionnaire's three questions are listed. Each answer
 * is a click on a row's yes or no button, and the next button checks that every required question
 * is answered before sending. The answers are stored on the server, and the screen moves on to the
 * following questionnaire. After the last questionnaire the main screen opens and the driver
 * counts as logged in. Further tests cover a recycled row, a blank required answer and a failed
 * submit.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellavio.nemt_a_one_transit.Activities.MainFragmentActivity;
import com.ellavio.nemt_a_one_transit.Activities.QuestionAnswerActivity;
import com.ellavio.nemt_a_one_transit.DataModels.SingleQuestionHelper;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionAnswerActivityTest {
    private DispatchServer server;
    private QuestionAnswerActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(0);
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), server, "D100", "101", "questionnaire", "1");
        activity = Robolectric.buildActivity(QuestionAnswerActivity.class).setup().get();
        list = activity.findViewById(R.id.expandable_listview);
        // The first questionnaire has three questions. The tests rely on all three rows being laid
        // out.
        waitUntil(() -> list.getChildCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getChildAt counts visible rows, which equals the list position only while the list is not
     * scrolled. That holds here, since all rows fit.
     */
    private View row(int position) {
        return list.getChildAt(position);
    }

    private void answer(int position, int button) {
        row(position).findViewById(button).performClick();
    }

    @Test
    public void answersEachQuestionnaireThenOpensMainScreen() {
        assertEquals("Pre-trip inspection", ((TextView) activity.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("Are the tires in good condition?", ((TextView) row(0).findViewById(R.id.questionTv)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.requiredTv).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.requiredTv).getVisibility());
        answer(0, R.id.yesr);
        answer(1, R.id.nor);
        answer(2, R.id.yesr);
        activity.findViewById(R.id.nextBtnn).performClick();
        waitUntil(() -> "Vehicle cleanliness".equals(((TextView) activity.findViewById(R.id.titleTv)).getText().toString())
                && list.getChildCount() == 1);

        // The first questionnaire's answers arrive as one record, keyed by the driver code
        // followed by "/1", with each answer as "yes" or "no".
        Map<String, String> answers = server.records("answered").get(0);
        assertEquals("D100/1", answers.get("key"));
        assertEquals("yes", answers.get("11"));
        assertEquals("no", answers.get("12"));
        // The driver is not logged in until the last questionnaire is answered.
        assertFalse(UserDataSingleton.getInstance(activity).isLoggedIn);

        answer(0, R.id.yesr);
        activity.findViewById(R.id.nextBtnn).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserDataSingleton.getInstance(activity).isLoggedIn);
    }

    @Test
    public void aRecycledRowShowsItsOwnQuestionsAnswer() {
        answer(0, R.id.yesr);
        // Passing row 0's view as convertView makes the adapter reuse it for position 1. The
        // reused row must show no checked button, and item 1's answer must stay empty while item 0
        // keeps "yes".
        View recycled = list.getAdapter().getView(1, row(0), list);
        assertEquals(-1, ((RadioGroup) recycled.findViewById(R.id.rgroup)).getCheckedRadioButtonId());
        assertEquals("", ((SingleQuestionHelper) list.getAdapter().getItem(1)).getAnswer());
        assertEquals("yes", ((SingleQuestionHelper) list.getAdapter().getItem(0)).getAnswer());
    }

    @Test
    public void nextRefusesWhileARequiredQuestionIsBlank() {
        // Row 0, the required question, is left blank, so nothing is sent.
        answer(1, R.id.yesr);
        answer(2, R.id.yesr);
        activity.findViewById(R.id.nextBtnn).performClick();

        assertEquals("it must be given answers for required questions.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("answered").isEmpty());
    }

    @Test
    public void aFailedSubmitClosesTheWaitDialog() {
        answer(0, R.id.yesr);
        answer(2, R.id.yesr);
        // Stopping the server makes the submit fail. The error toast must appear and the progress
        // dialog must be dismissed.
        server.stop();
        activity.findViewById(R.id.nextBtnn).performClick();
        waitUntil(() -> ShadowToast.showedToast("Internet/Domain Issue.Try Again! "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
