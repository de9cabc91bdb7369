/*
 * Drives the login screen end to end against a local DispatchServer. typeAndLoadVehicles fills in
 * the form and makes the first press of the login button, which loads the vehicle list.
 * pickVehicle then chooses a vehicle from the dialog that list opens, and a second press actually
 * logs in. The tests then check where the app goes next: the main screen, the questionnaire, or
 * staying put with a toast. They also check what was stored in UserDataSingleton and the session
 * settings, and what reached the server's driver and registration records.
 */
package com.ellavio.nemt_a_one_transit;

import static com.ellavio.nemt_a_one_transit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import com.ellavio.nemt_a_one_transit.Activities.LoginActivity;
import com.ellavio.nemt_a_one_transit.Activities.MainFragmentActivity;
import com.ellavio.nemt_a_one_transit.Activities.QuestionAnswerActivity;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

/** Logging in goes through the domain the driver types, so these tests use the stand-in on port 443. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        // The server's records start fresh for each test, and tearDown stops it so the next test
        // can bind the same fixed port.
        server = TestSupport.startServer(443);
        // the driver accepts the permissions the login screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.FOREGROUND_SERVICE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.CHANGE_NETWORK_STATE", "android.permission.GET_ACCOUNTS");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherOpensLoginScreenWithItsFields() throws Exception {
        // The first activity the launcher intent resolves to must be LoginActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        Activity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        for (int id : new int[]{R.id.userDomainET, R.id.userNameET, R.id.userPasswordET, R.id.loginButton}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // The vehicle field stays hidden until a first login press has loaded the vehicles.
        assertEquals(View.GONE, activity.findViewById(R.id.userVehicalET).getVisibility());
    }

    private LoginActivity typeAndLoadVehicles(String user, String password, boolean remember) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.userDomainET)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.userNameET)).setText(user);
        ((EditText) activity.findViewById(R.id.userPasswordET)).setText(password);
        // The box is clicked once to check it, and a second click unchecks it again. So
        // remember=false relies on the box starting unchecked.
        activity.findViewById(R.id.rememberMeCheckButton).performClick();
        if (!remember) {
            activity.findViewById(R.id.rememberMeCheckButton).performClick();
        }
        // This first press fetches the vehicles for the typed credentials rather than logging in.
        // The wait blocks until the vehicle field becomes visible.
        activity.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> activity.findViewById(R.id.userVehicalET).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Opens the vehicle chooser and clicks the item at index which, counted from 0 in the order
     * the dialog lists them.
     */
    private void pickVehicle(LoginActivity activity, int which) {
        activity.findViewById(R.id.userVehicalET).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(which);
    }

    /**
     * Maria is given no questionnaire, so her login goes straight to the main screen.
     */
    @Test
    public void loginWithVehicleStoresDriverAndOpensMainScreen() {
        LoginActivity activity = typeAndLoadVehicles("maria", "maria123", false);
        // The item at index 1 is the vehicle the server later reports as "Toyota Sienna" for this
        // driver.
        pickVehicle(activity, 1);
        // This second press is the real login, now that a vehicle is chosen.
        activity.findViewById(R.id.loginButton).performClick();
        // peekNextStartedActivity leaves the started intent in place, so getNextStartedActivity
        // below can still take it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserDataSingleton driver = UserDataSingleton.getInstance(activity);
        assertTrue(driver.isLoggedIn);
        assertEquals("D200", driver.drv_code);
        assertEquals("102", driver.Drvid);
        assertEquals("Maria", driver.fname);
        assertEquals("1", new UserSessionManager().getmsg(activity, "driveravailability"));
        // The vehicle choice is written back to the server, in the second driver record.
        assertEquals("Toyota Sienna", server.records("driver").get(1).get("assignvehicle"));
        // the token registration reached the server; Firebase gives no token here
        waitUntil(() -> !server.records("registration").isEmpty());
        assertEquals("", server.records("registration").get(0).get("reg_id"));
    }

    /**
     * John's login leads to QuestionAnswerActivity instead of the main screen. The driver code is
     * stored even before the questions are answered.
     */
    @Test
    public void loginWithQuestionnaireOpensQuestions() {
        LoginActivity activity = typeAndLoadVehicles("john", "john123", false);
        pickVehicle(activity, 0);
        activity.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(QuestionAnswerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("D100", UserDataSingleton.getInstance(activity).drv_code);
    }

    /**
     * The wrong password is only caught on the second press, after a vehicle is picked. The toast
     * shows the server's message, no activity is started, and isLoggedIn stays false.
     */
    @Test
    public void wrongPasswordShowsServerErrorAndStays() {
        LoginActivity activity = typeAndLoadVehicles("john", "wrong", false);
        pickVehicle(activity, 0);
        activity.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> ShadowToast.showedToast("Invalid username or password"));

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!UserDataSingleton.getInstance(activity).isLoggedIn);
    }

    @Test
    public void loginWithoutVehicleIsRefused() {
        LoginActivity activity = typeAndLoadVehicles("john", "john123", false);
        // The refusal happens at once on this press, so the toast can be checked without waiting.
        activity.findViewById(R.id.loginButton).performClick();

        assertTrue(ShadowToast.showedToast("Select a Vehicle First !"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginWithGpsOffAsksToEnableIt() {
        // The form is left empty. The GPS check fires before any request, so no registration
        // record reaches the server.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf((android.location.LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.loginButton).performClick();

        assertEquals("Enable GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(server.records("registration").isEmpty());
    }

    /**
     * The first login with remember-me checked stores the session. A new LoginActivity then
     * forwards at once to the main screen and finishes itself, with the fields refilled from the
     * remembered values.
     */
    @Test
    public void rememberMeFillsFieldsAndLoggedInDriverSkipsLogin() {
        LoginActivity first = typeAndLoadVehicles("maria", "maria123", true);
        pickVehicle(first, 0);
        first.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> shadowOf(first).peekNextStartedActivity() != null);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals("maria", ((EditText) again.findViewById(R.id.userNameET)).getText().toString());
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.userDomainET)).getText().toString());
    }
}
