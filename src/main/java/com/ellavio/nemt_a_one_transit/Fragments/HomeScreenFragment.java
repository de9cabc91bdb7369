/*
 * Drives a driver's home screen: it shows the driver's name, a running clock-in timer, a chat with
 * the admin, and buttons for clock in/out, break, maintenance status and maintenance reports.
 * Shift state lives in two places: the shared preferences keys UserClockIn, UserClockInTime and
 * Maintenance, and the in-memory fields driverbreakstatus and drivermaintenancestatus, which the
 * periodic poll in doGetReciveMsg resets from the server. Two Handler loops run on the main
 * thread, one polling every two seconds and one redrawing the timer every second, and both only do
 * work while handelrCheck is true between onResume and onPause. Each button checks connectivity,
 * may open a confirmation or mileage dialog, and then posts an action to a script under the domain
 * held by UserDataSingleton. Success handlers update preferences and views and sometimes chain
 * further requests, such as clocking out before maintenance starts or clocking back in after a
 * break ends.
 */
package com.ellavio.nemt_a_one_transit.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.Services.GetLocationService;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment holding all home-screen state; many request callbacks touch its views, so they assume
 * the fragment's views still exist when a response arrives.
 */
public class HomeScreenFragment extends Fragment {
    private TextView userFullNameTV, checkInTimeTV, currentCheckInTimeTV;
    private EditText userEnterdMessageTV;
    private ImageButton messageSendButton, checkInCheckOutButton;
    private LinearLayout chatMessagesLinearLayout;
    /**
     * Inflated in onCreateView before initView runs, because initView adds it to the chat list as
     * the first row.
     */
    private View adminChatView;
    UserSessionManager us;
    /**
     * Shared by every request that shows a spinner: each onStart replaces it, and each onFinish
     * dismisses whichever dialog the field holds at that moment, which may belong to a later
     * request.
     */
    private ProgressDialog progress;
    /**
     * One field for every popup the fragment builds; each builder method replaces it, and cancel
     * and update listeners dismiss the dialog the field holds when they are clicked.
     */
    Dialog Dropdialog;
    /**
     * Formats an elapsed span as hours, minutes and seconds; only the timer loop on the main
     * thread uses it, so the formatter is never shared across threads.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm:ss");
    /**
     * Set to null in onDestroy; the timer runnable re-posts itself only while this field is
     * non-null, so nulling it ends the loop after at most one more tick.
     */
    Handler handlerForCheckInTimer = new Handler();

    /**
     * Drives the two-second poll; nulled in onDestroy for the same reason as the timer handler.
     */
    Handler handlerForAdminMessages = new Handler();
    /**
     * Shared HTTP client; doGetReciveMsg replaces it with a new instance on every poll, so any
     * other request uses whichever instance is current when it is sent.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    Button maintinanceBtn, maintinanceBtn1, breakBtn;
    /**
     * Vehicle name taken from the poll response and shown in the maintenance report dialog; it
     * stays empty until the first poll succeeds.
     */
    String AssignVehicleName = "";
    /**
     * 1 while the server reports the driver on break, 0 otherwise; the break button uses it to
     * choose between break_end and break_start.
     */
    private int driverbreakstatus = 0;
    /**
     * 1 while maintenance is active, 0 otherwise; the maintenance button toggles on it when the
     * driver is not clocked in.
     */
    private int drivermaintenancestatus = 0;
    /**
     * Parallel to Opt_type: the id at index i belongs to the label at the same index, and both are
     * rebuilt on each getMaintenanceList call.
     */
    ArrayList<String> Opt_ID;
    ArrayList<String> Opt_type;
    GetLocationService locationService;
    /**
     * Set once in initView from a freshly built GetLocationService, at the moment the view is
     * created.
     */
    String lati = "";
    String lngi;
    /**
     * Rebound by each dialog builder to that dialog's two buttons, so they always refer to the
     * most recently built dialog.
     */
    Button cancel, update;
    /**
     * ed_ord points at the mileage box of the latest clock-in or clock-out dialog; doGetClockIn
     * and doGetClockOut read it, so one of those dialogs must have been built before either
     * request runs.
     */
    EditText des, ed_nmileage, ed_cmileage, ed_cost, ed_ord;
    /**
     * Filled with AssignVehicleName each time the maintenance report dialog opens.
     */
    private TextView tv_vehicleV;
    /**
     * Id of the maintenance type picked in the spinner; an empty string means nothing is picked,
     * and the report dialog refuses to submit until it holds a value.
     */
    String mentype_id = "";

    /**
     * The order matters: the admin view must exist before initView adds it, initActions needs the
     * views that initView binds, and the loops start last.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_home_screen, container, false);
        adminChatView = inflater.inflate(R.layout.infalte_send_message_admin_layout, container, false);
        FirebaseInstanceId.getInstance().getToken();


        // Created before any listener or response handler can run, because break and poll handlers
        // read and write values through it.
        us = new UserSessionManager();
        this.initView(RootView);
        this.initActions();


        // Starts both loops right away; their first ticks fall two seconds and one second later,
        // and they stay idle until onResume sets handelrCheck.
        loopForUpdateMessages();


        // Fetches once immediately, so messages and status appear without waiting for the first
        // poll tick.
        doGetReciveMsg();
        return RootView;

    }

    /**
     * Binds the screen's widgets, puts the admin chat row in place, sets the clock button from the
     * stored clock-in flag, and loads the timer font.
     */
    private void initView(final View view) {

        // The coordinates are read straight after the service is built, so they are whatever
        // values the service holds at construction.
        locationService = new GetLocationService(getActivity());
        lati = String.valueOf(locationService.latitude);
        lngi = String.valueOf(locationService.longitude);

        breakBtn = view.findViewById(R.id.breakBtn);
        maintinanceBtn = view.findViewById(R.id.maintinanceBtn);
        maintinanceBtn1 = view.findViewById(R.id.maintinanceBtn1);
        userFullNameTV = view.findViewById(R.id.userFullNameTV);
        checkInTimeTV = view.findViewById(R.id.checkInTimeTV);
        currentCheckInTimeTV = view.findViewById(R.id.currentCheckInTimeTV);
        userEnterdMessageTV = view.findViewById(R.id.userEnterdMessageTV);
        messageSendButton = view.findViewById(R.id.messageSendButton);
        checkInCheckOutButton = view.findViewById(R.id.checkInCheckOutButton);
        chatMessagesLinearLayout = view.findViewById(R.id.chatMessagesLinearLayout);

        // The pre-inflated admin row becomes the first child of the chat list; later bubbles are
        // appended after it.
        chatMessagesLinearLayout.addView(adminChatView);


        // The clock button shows the next action: when the stored flag is false it shows the
        // clock_out image with the label Clock In, and when true the clock_in image with Clock
        // Out. Every clock-in and clock-out handler below sets the same pairs.
        SharedPreferences spf = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        boolean isUserClockedIn = spf.getBoolean("UserClockIn", false);
        if (!isUserClockedIn) {
            checkInCheckOutButton.setImageResource(R.drawable.clock_out);
            checkInTimeTV.setText("Clock In");
        } else {
            checkInCheckOutButton.setImageResource(R.drawable.clock_in);
            checkInTimeTV.setText("Clock Out");
        }

        // Loads a font from the app's assets folder for the timer display; a missing asset file
        // would make this call throw.
        Typeface custom_fontnew = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TickingTimebombBB_ital.ttf");
        currentCheckInTimeTV.setTypeface(custom_fontnew);

    }

    /**
     * Refreshes the driver's name from the singleton each time the fragment starts, so a change to
     * the stored name shows after returning to the screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        userFullNameTV.setText(userDataSingleton.fname + " " + userDataSingleton.lname);


    }

    /**
     * Fetches status at once on return to the screen and re-enables both loops, which have been
     * skipping work while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        doGetReciveMsg();
        handelrCheck = true;

    }

    /**
     * Gate read by both loops on each tick: true only between onResume and onPause. Ticks while
     * paused skip their work but still reschedule, so the loops resume without a restart.
     */
    private boolean handelrCheck = false;

    /**
     * Clearing the gate stops polling and timer redraws while the screen is hidden, without
     * cancelling the posted runnables.
     */
    @Override
    public void onPause() {
        super.onPause();
        handelrCheck = false;
    }

    /**
     * Nulling both handlers stops rescheduling: a runnable already queued still runs once, finds
     * its handler null and does not post again, and since onPause has already cleared the gate,
     * that last run does no work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handlerForAdminMessages = null;
        handlerForCheckInTimer = null;
    }

    /**
     * Only defers to the base class; there is no extra behavior for menu visibility.
     */
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Starts two self-rescheduling runnables on separate handlers. Calling this a second time
     * would start a second pair, doubling the poll and timer rate.
     */
    public void loopForUpdateMessages() {

        try {
            // Poll loop: each run may fire doGetReciveMsg and then re-posts itself two seconds
            // later. The request is asynchronous, so a tick does not wait for the previous
            // response, and replies slower than two seconds can overlap.
            Runnable runnable = new Runnable() {
                public void run() {
                    if (handelrCheck) {
                        doGetReciveMsg();
                    }
                    if (handlerForAdminMessages != null) {
                        handlerForAdminMessages.postDelayed(this, 2 * 1000);
                    }
                }
            };
            handlerForAdminMessages.postDelayed(runnable, 2 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Timer loop: redraws the elapsed clock-in time once a second while the screen is
            // active.
            Runnable runnable = new Runnable() {
                public void run() {
                    if (handelrCheck) {
                        updateCheckInTime();
                    }
                    if (handlerForCheckInTimer != null) {
                        handlerForCheckInTimer.postDelayed(this, 1 * 1000);
                    }
                }
            };
            handlerForCheckInTimer.postDelayed(runnable, 1 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Computes time since clock-in from the stored start millis and writes it to the timer label,
     * but only when the stored flag says the driver is clocked in.
     */
    private void updateCheckInTime() {
        try {


            SharedPreferences spf = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
            boolean isUserClockedIn = spf.getBoolean("UserClockIn", false);
            // Defaults to 0 when no start time was ever stored; the display is gated on the
            // clock-in flag, which is set together with the time in every handler that sets it.
            long userClockedInTime = spf.getLong("UserClockInTime", 0);


            Date dat = new Date();
            long millisCurrent = dat.getTime();
            // Raw elapsed milliseconds; e.g. a start 90 minutes ago gives 5,400,000.
            long timediff = millisCurrent - userClockedInTime;

            // The formatter prints a Date in the device's zone, which would add the zone offset to
            // the span. Subtracting the raw offset first cancels that: in UTC+1, 5,400,000 minus
            // 3,600,000 gives 1,800,000, which is 00:30 UTC, and printing it in UTC+1 shows
            // 01:30:00.
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            int difference = timeZone.getRawOffset();
            timediff = timediff - difference;

            // When not clocked in the label is left untouched, so it keeps the last value written.
            if (isUserClockedIn) {
                String userTile = _sdfWatchTime.format(new Date(timediff));
                currentCheckInTimeTV.setText(userTile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires each button; every handler checks connectivity first and opens the offline dialog
     * instead of sending when no network is active.
     */
    private void initActions() {
        // Sends the typed text only when the device reports an active or connecting network.
        messageSendButton.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {

                if (isInternetAvailable(getActivity())) {
                    sendMessage();
                } else {
                    OffLineDialogbox();
                }
            }
        });

        // The button turns unclickable before anything else to block repeated taps; the offline
        // dialog and each response path in getMaintenanceList turn it clickable again.
        maintinanceBtn1.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                maintinanceBtn1.setClickable(false);
                if (isInternetAvailable(getActivity())) {
                    getMaintenanceList();
                } else {
                    OffLineDialogbox();
                }
            }
        });


        // Decision order: an active maintenance flag takes priority and offers to end maintenance
        // and clock in; otherwise the stored clock flag picks the clock-in or clock-out mileage
        // dialog.
        checkInCheckOutButton.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {

                SharedPreferences spf = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                boolean isUserClockedIn = spf.getBoolean("UserClockIn", false);
                boolean isUsermaintenance = spf.getBoolean("Maintenance", false);

                if (isInternetAvailable(getActivity())) {
                    if (isUsermaintenance) {

                        clockinmaintenance();

                    } else {
                        if (!isUserClockedIn) {

                            startDialogClockin();
                        } else {

                            startDialogClockout();
                        }
                    }
                } else {
                    OffLineDialogbox();
                }

            }
        });

        // Uses the in-memory break status, which the poll and changeBreakStatus keep current, to
        // choose whether to end or start a break.
        breakBtn.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {


                if (isInternetAvailable(getActivity())) {
                    if (driverbreakstatus == 1) {
                        changeBreakStatus("break_end");
                    } else {
                        changeBreakStatus("break_start");
                    }
                } else {
                    OffLineDialogbox();
                }
            }
        });

        // When clocked in, the driver is first asked to clock out, and maintenance starts only
        // after that clock-out succeeds; when clocked out, the current maintenance status is
        // simply toggled.
        maintinanceBtn.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {


                SharedPreferences spf = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                boolean isUserClockedIn = spf.getBoolean("UserClockIn", false);

                if (isInternetAvailable(getActivity())) {
                    if (isUserClockedIn) {


                        startmaintenancewithclockin();


                    } else {
                        if (drivermaintenancestatus == 1) {
                            toggleMaintenanceStatus("maintenance_end");
                        } else {
                            toggleMaintenanceStatus("maintenance_start");
                        }


                    }
                } else {
                    OffLineDialogbox();
                }
            }
        });


    }


    /**
     * Reads both preference flags before sending and captures them as finals, so the success
     * handler acts on the state at tap time rather than at response time.
     */
    private void changeBreakStatus(String value) {

        SharedPreferences spf = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        final boolean isUserClockedIn = spf.getBoolean("UserClockIn", false);
        final boolean isUsermaintenance = spf.getBoolean("Maintenance", false);


        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", value);
        params.put("driverID", userDataSingleton.drv_code);

        // The success handler does not read the response body, so any response the client treats
        // as successful flips the local break state.
        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(getActivity(),
                        "Break Status", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                // Break starting: marks break on, turns the button yellow, clocks out if the
                // driver was clocked in at tap time, and ends maintenance if its flag was set.
                if (driverbreakstatus == 0) {
                    driverbreakstatus = 1;
                    us.setmsg(getActivity(), "Breakstatus", "1");
                    breakBtn.setText("Break End");
                    breakBtn.setBackgroundColor(getResources().getColor(R.color.yellowhead));

                    if (isUserClockedIn) {
                        doGetClockOutForBreak();

                    }
                    if (isUsermaintenance) {

                        endMaintenanceStatus("maintenance_end");
                    }
                } else {
                    us.setmsg(getActivity(), "Breakstatus", "0");
                    breakBtn.setText("Break Start");
                    breakBtn.setBackgroundColor(getResources().getColor(R.color.green));
                    driverbreakstatus = 0;
                    doGetClockInAfterBreak();
                }


            }

            // On failure nothing changes, so the button keeps its previous label and the driver
            // can tap again.
            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            // Dismisses whatever dialog the shared progress field holds; if a chained request has
            // already replaced it, that newer dialog is closed instead.
            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }

    /**
     * Ends a break that was still open when the driver clocked in through doGetClockIn. It shows
     * no spinner and chains no clock request, since the clock-in has already happened.
     */
    private void changeBreakStatusDirectLogin(String value) {

        SharedPreferences spf = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        boolean isUserClockedIn = spf.getBoolean("UserClockIn", false);
        final boolean isUsermaintenance = spf.getBoolean("Maintenance", false);


        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", value);
        params.put("driverID", userDataSingleton.drv_code);

        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {


            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                // Flips the break state from the in-memory field, the same way changeBreakStatus
                // does, without the clock-in that changeBreakStatus chains on break end.
                if (driverbreakstatus == 0) {
                    driverbreakstatus = 1;
                    us.setmsg(getActivity(), "Breakstatus", "1");
                    breakBtn.setText("Break End");
                    breakBtn.setBackgroundColor(getResources().getColor(R.color.yellowhead));


                    // Ending the break also ends maintenance when the maintenance flag was set at
                    // call time.
                    if (isUsermaintenance) {

                        endMaintenanceStatus("maintenance_end");
                    }
                } else {
                    us.setmsg(getActivity(), "Breakstatus", "0");
                    breakBtn.setText("Break Start");
                    breakBtn.setBackgroundColor(getResources().getColor(R.color.green));
                    driverbreakstatus = 0;
                }


            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            // No spinner was opened here, so this closes the dialog left in the progress field,
            // typically the clock-in spinner that started this chain.
            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }

    /**
     * Starts maintenance unconditionally; it is called after a successful clock-out for
     * maintenance and sets both the in-memory status and the stored flag, so the clock button then
     * offers to end maintenance.
     */
    private void changeMaintenanceStatus(String value) {


        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", value);
        params.put("driverID", userDataSingleton.drv_code);

        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(getActivity(),
                        "Maintenance Status", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {


                drivermaintenancestatus = 1;
                maintinanceBtn.setText("Maintenance End");
                maintinanceBtn.setBackgroundColor(getResources().getColor(R.color.yellowhead));


                // Persisting the flag matters: the clock button reads it to decide whether to
                // offer clocking in with maintenance ended.
                SharedPreferences maintenancePrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = maintenancePrefs.edit();
                editor.putBoolean("Maintenance", true);
                editor.commit();


            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }

    /**
     * Ends maintenance and then opens the clock-in mileage dialog, so the driver clocks in only
     * after the server has accepted the maintenance end.
     */
    private void endMaintenanceStatusAndClockIn(String value) {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", value);
        params.put("driverID", userDataSingleton.drv_code);

        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(getActivity(),
                        "Maintenance Status", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                // The stored flag is cleared before the dialog opens; a later tap on the clock
                // button then takes the normal clock-in path even if the driver cancels the
                // dialog.
                SharedPreferences maintenancePrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = maintenancePrefs.edit();
                editor.putBoolean("Maintenance", false);
                editor.commit();

                maintinanceBtn.setText("Maintenance Start");
                maintinanceBtn.setBackgroundColor(getResources().getColor(R.color.green));


                startDialogClockin();

            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }

    /**
     * Ends maintenance without clocking in; called when a break starts while maintenance is
     * active.
     */
    private void endMaintenanceStatus(String value) {


        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", value);
        params.put("driverID", userDataSingleton.drv_code);

        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(getActivity(),
                        "Maintenance Status", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                SharedPreferences maintenancePrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = maintenancePrefs.edit();
                editor.putBoolean("Maintenance", false);
                editor.commit();

                maintinanceBtn.setText("Maintenance Start");
                maintinanceBtn.setBackgroundColor(getResources().getColor(R.color.green));

            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }

    /**
     * Toggles maintenance for a driver who is not clocked in, choosing the direction from the
     * in-memory status when the response arrives, not from the action that was sent.
     */
    private void toggleMaintenanceStatus(String value) {


        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", value);
        params.put("driverID", userDataSingleton.drv_code);

        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(getActivity(),
                        "Maintenance Status", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {


                // Both branches keep the in-memory status, the stored flag and the button label in
                // step.
                if (drivermaintenancestatus == 0) {
                    drivermaintenancestatus = 1;
                    maintinanceBtn.setText("Maintenance End");
                    maintinanceBtn.setBackgroundColor(getResources().getColor(R.color.yellowhead));

                    SharedPreferences maintenancePrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = maintenancePrefs.edit();
                    editor.putBoolean("Maintenance", true);
                    editor.commit();

                } else {

                    SharedPreferences maintenancePrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = maintenancePrefs.edit();
                    editor.putBoolean("Maintenance", false);
                    editor.commit();

                    maintinanceBtn.setText("Maintenance Start");
                    maintinanceBtn.setBackgroundColor(getResources().getColor(R.color.green));
                    drivermaintenancestatus = 0;
                }


            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }


    /**
     * Sends the text only when it is non-empty; text made of spaces is not empty and is sent.
     */
    private void sendMessage() {
        // find the message string

        String userEnterdMessageString = userEnterdMessageTV.getText().toString();
        // if the message string is not empty, send it

        if (!userEnterdMessageString.isEmpty()) {

            doGetSendSms(userEnterdMessageString);

        }

    }

    /**
     * Called only after the server confirms the message: the bubble shows the input box's text at
     * that moment, and then the box is cleared.
     */
    public void updateSendSms() {

        String userEnterdMessageString = userEnterdMessageTV.getText().toString();
        // Inflating with a null parent drops the layout's root parameters; the view gets default
        // layout parameters when added to the list.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View messageView = inflater.inflate(R.layout.infalte_send_message_user_layout, null);
        TextView tv_userEnterdMessage = messageView.findViewById(R.id.userMessageTV);
        tv_userEnterdMessage.setText(userEnterdMessageString);
        chatMessagesLinearLayout.addView(messageView);
        userEnterdMessageTV.setText("");

    }


    /**
     * Appends one admin bubble to the bottom of the chat list; the poll calls it with the pending
     * pushed message.
     */
    public void updateRecivedMsg(String adminMessage) {


        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View messageView = inflater.inflate(R.layout.infalte_send_message_admin_layout, null);
        TextView tv_adminMessage = messageView.findViewById(R.id.adminMessageTV);
        tv_adminMessage.setText(adminMessage);
        chatMessagesLinearLayout.addView(messageView);


    }

    /**
     * Posts the driver's message and, when the reply's status is true, moves the typed text into a
     * chat bubble; any other status shows a retry toast.
     */
    public void doGetSendSms(final String driverMessage) {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("driverMessage", driverMessage);
        params.put("driverID", userDataSingleton.drv_code);
        String url = "http://" + userDataSingleton.domain + "/android/driver_message.php?" + "driverID=" + userDataSingleton.drv_code + "&driverMessage=" + driverMessage;
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_message.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(final int bytes, final int total) {
            }

            @Override
            public void onStart() {
                // The freshly built dialog is never showing, so the check passes and show replaces
                // it with a visible spinner that cannot be cancelled, unlike the cancellable
                // spinners elsewhere.
                progress = new ProgressDialog(getActivity());
                if (progress != null) {
                    if (!(progress.isShowing())) {
                        progress = ProgressDialog.show(getActivity(),
                                "Updating List", "Please wait...", true, false);
                    }
                }
            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                try {
                    // The reply must be JSON with a status key; a missing key or bad JSON throws,
                    // is printed, and leaves the typed text in the box.
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);

                    JSONObject responsefinal = new JSONObject(response);
                    String status_flag = responsefinal.getString("status");

                    if (status_flag.equalsIgnoreCase("true")) {
                        updateSendSms();
                    } else {
                        Toast.makeText(getActivity(), "Message not sent.Try again!", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

        });
    }

    /**
     * Polls the server for clock, break and maintenance state and the assigned vehicle, reconciles
     * the stored clock flag with the server, and shows any pending pushed message.
     */
    public void doGetReciveMsg() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        // A new client for every poll replaces the shared field, so the other requests in this
        // fragment then go through this instance.
        asHclient = new AsyncHttpClient();
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("action", "GetMessages");
        params.put("driverID", userDataSingleton.drv_code);
        String url = "http://" + userDataSingleton.domain + "/android/driver_schedule.php?" + "action=GetMessages" + "&driverID=" + userDataSingleton.drv_code;
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");


        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");

                    SharedPreferences spf = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                    boolean isUserClockedIn = spf.getBoolean("UserClockIn", false);


                    Log.d("Webservices", response);

                    // Fields are read in order, so a missing key or a non-numeric status throws
                    // partway through: the fields assigned before it keep their new values, and
                    // the button updates after it are skipped for that poll.
                    JSONObject responsefinal = new JSONObject(response);
                    String status_flag = responsefinal.getString("status");
                    String clockstatus_flag = responsefinal.getString("clockstatus");
                    AssignVehicleName = responsefinal.getString("assignvehicle");
                    driverbreakstatus = Integer.parseInt(responsefinal.getString("driverbreakstatus"));
                    drivermaintenancestatus = Integer.parseInt(responsefinal.getString("drivermaintenancestatus"));

                    // The break button mirrors the server state on every successful poll, undoing
                    // any local flip the server did not record.
                    if (driverbreakstatus == 1) {
                        breakBtn.setText("Break End");
                        breakBtn.setBackgroundColor(getResources().getColor(R.color.yellowhead));
                    } else {
                        breakBtn.setText("Break Start");
                        breakBtn.setBackgroundColor(getResources().getColor(R.color.green));
                    }


                    // A non-empty value under gcmmsg is shown as an admin bubble and then reset to
                    // an empty string, so the next poll does not show it again.
                    String gcmmsg = us.getmsg(getActivity(), "gcmmsg");
                    if (!gcmmsg.isEmpty()) {
                        updateRecivedMsg(gcmmsg);
                        us.setmsg(getActivity(), "gcmmsg", "");
                    }

                    if (status_flag.equalsIgnoreCase("NoMessage")) {
                    }
                    // When the server says in and the device thinks out, the start time is set to
                    // now, so the timer counts from when the poll noticed, not from the server's
                    // clock-in time.
                    if (clockstatus_flag.equalsIgnoreCase("in")) {

                        if (!isUserClockedIn) {

                            SharedPreferences clockPrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                            SharedPreferences.Editor clockEditor = clockPrefs.edit();
                            clockEditor.putBoolean("UserClockIn", true);
                            clockEditor.putLong("UserClockInTime", new Date().getTime());
                            clockEditor.commit();

                            checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                            checkInTimeTV.setText("Clock Out");

                        }

                    } else if (clockstatus_flag.equalsIgnoreCase("out")) {


                        SharedPreferences clockPrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor clockEditor = clockPrefs.edit();
                        clockEditor.putBoolean("UserClockIn", false);
                        clockEditor.commit();

                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText("Clock In");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int bytes, int total) {

            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {

            }
        };


        // Lets the underlying HTTP client follow redirects that revisit an address, instead of
        // stopping with a circular-redirect error.
        asHclient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_schedule.php?", params, asyncHttpResponseHandler);

    }

    /**
     * Clocks in with location and the mileage typed into the latest clock-in dialog. Breakstatus
     * is read before sending, so a break open at that moment is ended after a successful clock-in.
     */
    public void doGetClockIn() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        String breakstatus = us.getmsg(getActivity(), "Breakstatus");
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("action", "clockin");
        params.put("driverID", userDataSingleton.drv_code);
        // A new location service is built per request, and its coordinates are read at once and
        // sent as strings.
        locationService = new GetLocationService(getActivity());
        params.put("latitude", String.valueOf(locationService.latitude));
        params.put("longitude", String.valueOf(locationService.longitude));
        params.put("mileage", ed_ord.getText().toString());


        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(final int bytes, final int total) {
            }

            @Override
            public void onStart() {

                progress = ProgressDialog.show(getActivity(),
                        "Clock In", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");

                    Log.d("Webservices", response);

                    JSONObject responsefinal = new JSONObject(response);

                    String status_flag = responsefinal.getString("status");

                    // Only a status of true, in any letter case, changes local state; any other
                    // status leaves the driver clocked out locally with no message.
                    if (status_flag.equalsIgnoreCase("true")) {

                        if (breakstatus.equalsIgnoreCase("1")) {
                            changeBreakStatusDirectLogin("break_end");

                        }
                        // Clears the mileage box and stores the flag together with the current
                        // time, which the timer loop uses as the start of the shift.
                        ed_ord.setText("");
                        SharedPreferences clockPrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor clockEditor = clockPrefs.edit();
                        clockEditor.putBoolean("UserClockIn", true);
                        clockEditor.putLong("UserClockInTime", new Date().getTime());
                        clockEditor.commit();

                        checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                        checkInTimeTV.setText("Clock Out");
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            // Unlike the plain clock-out, a failed clock-in shows a toast so the driver knows to
            // retry.
            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
                Toast.makeText(getActivity(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();

                }
            }
        });

    }

    /**
     * Clocks out with location and the mileage typed into the clock-out dialog; on a true status
     * it clears the stored flag and flips the button back to Clock In.
     */
    public void doGetClockOut() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("action", "clockout");
        params.put("driverID", userDataSingleton.drv_code);
        locationService = new GetLocationService(getActivity());
        params.put("latitude", String.valueOf(locationService.latitude));
        params.put("longitude", String.valueOf(locationService.longitude));
        params.put("mileage", ed_ord.getText().toString());


        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {


            @Override
            public void onProgress(final int bytes, final int total) {

            }

            @Override
            public void onStart() {

                progress = ProgressDialog.show(getActivity(),
                        "Clock Out", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");

                    Log.d("Webservices", response);

                    JSONObject responsefinal = new JSONObject(response);

                    String status_flag = responsefinal.getString("status");

                    if (status_flag.equalsIgnoreCase("true")) {

                        ed_ord.setText("");
                        SharedPreferences clockPrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor clockEditor = clockPrefs.edit();
                        clockEditor.putBoolean("UserClockIn", false);
                        clockEditor.commit();


                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText("Clock In");


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {
                // Closes the clock-out spinner, or whichever dialog now sits in the shared
                // progress field.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }

    /**
     * Clocks out without mileage or a spinner, then starts maintenance only if the server returned
     * status true, so maintenance never starts after a refused clock-out.
     */
    public void doGetClockOutForMaintenance() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("action", "clockout");
        params.put("driverID", userDataSingleton.drv_code);
        locationService = new GetLocationService(getActivity());
        params.put("latitude", String.valueOf(locationService.latitude));
        params.put("longitude", String.valueOf(locationService.longitude));


        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {


            @Override
            public void onProgress(final int bytes, final int total) {

            }

            @Override
            public void onStart() {


            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");

                    Log.d("Webservices", response);

                    JSONObject responsefinal = new JSONObject(response);

                    String status_flag = responsefinal.getString("status");

                    if (status_flag.equalsIgnoreCase("true")) {


                        SharedPreferences clockPrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor clockEditor = clockPrefs.edit();
                        clockEditor.putBoolean("UserClockIn", false);
                        clockEditor.commit();


                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText("Clock In");

                        changeMaintenanceStatus("maintenance_start");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Clocks out without mileage or a spinner when a break starts; it changes only the clock state
     * and chains nothing.
     */
    public void doGetClockOutForBreak() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("action", "clockout");
        params.put("driverID", userDataSingleton.drv_code);
        locationService = new GetLocationService(getActivity());
        params.put("latitude", String.valueOf(locationService.latitude));
        params.put("longitude", String.valueOf(locationService.longitude));


        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {


            @Override
            public void onProgress(final int bytes, final int total) {

            }

            @Override
            public void onStart() {


            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");

                    Log.d("Webservices", response);

                    JSONObject responsefinal = new JSONObject(response);

                    String status_flag = responsefinal.getString("status");

                    if (status_flag.equalsIgnoreCase("true")) {


                        SharedPreferences clockPrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor clockEditor = clockPrefs.edit();
                        clockEditor.putBoolean("UserClockIn", false);
                        clockEditor.commit();


                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText("Clock In");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Same clock-in as the after-break variant, but sent as a GET, so the parameters travel in the
     * query string.
     */
    public void doGetClockInB() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("action", "clockin");
        params.put("driverID", userDataSingleton.drv_code);
        locationService = new GetLocationService(getActivity());
        params.put("latitude", String.valueOf(locationService.latitude));
        params.put("longitude", String.valueOf(locationService.longitude));

        asHclient.get("https://" + userDataSingleton.domain + "/android/driver_login.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(final int bytes, final int total) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");

                    Log.d("Webservices", response);

                    JSONObject responsefinal = new JSONObject(response);

                    String status_flag = responsefinal.getString("status");

                    // On a true status the start time is reset to now, so the timer restarts from
                    // zero.
                    if (status_flag.equalsIgnoreCase("true")) {


                        SharedPreferences clockPrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor clockEditor = clockPrefs.edit();
                        clockEditor.putBoolean("UserClockIn", true);
                        clockEditor.putLong("UserClockInTime", new Date().getTime());
                        clockEditor.commit();

                        checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                        checkInTimeTV.setText("Clock Out");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
                Toast.makeText(getActivity(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Clocks in without mileage after a break ends; a true status restarts the timer from now, and
     * a failure shows the retry toast.
     */
    public void doGetClockInAfterBreak() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("action", "clockin");
        params.put("driverID", userDataSingleton.drv_code);
        locationService = new GetLocationService(getActivity());
        params.put("latitude", String.valueOf(locationService.latitude));
        params.put("longitude", String.valueOf(locationService.longitude));

        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_login.php?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(final int bytes, final int total) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");

                    Log.d("Webservices", response);

                    JSONObject responsefinal = new JSONObject(response);

                    String status_flag = responsefinal.getString("status");

                    if (status_flag.equalsIgnoreCase("true")) {


                        SharedPreferences clockPrefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor clockEditor = clockPrefs.edit();
                        clockEditor.putBoolean("UserClockIn", true);
                        clockEditor.putLong("UserClockInTime", new Date().getTime());
                        clockEditor.commit();

                        checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                        checkInTimeTV.setText("Clock Out");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
                Toast.makeText(getActivity(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {

            }
        });

    }


    /**
     * Fetches the list of maintenance types and, when the list is non-empty, opens the report
     * dialog with them; each exit path turns the report button clickable again.
     */
    public void getMaintenanceList() {


        // Fresh lists on every call, so options from an earlier fetch never remain in the spinner.
        Opt_type = new ArrayList<>();
        Opt_ID = new ArrayList<>();

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());

        Opt_ID.clear();
        Opt_type.clear();


        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("action", "getmaintenancetype");
        params.put("driverID", userDataSingleton.drv_code);


        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");

                    Log.d("Webservices", response);

                    JSONObject responsefinal = new JSONObject(response);

                    String status_flag = responsefinal.getString("status");

                    if (status_flag.equalsIgnoreCase("true")) {

                        // Each array entry must carry id and mentype; one missing key throws,
                        // skips the dialog and re-enables the button.
                        JSONArray propertyDetails = responsefinal.getJSONArray("data");
                        if (propertyDetails != null && propertyDetails.length() > 0) {
                            for (int i = 0; i < propertyDetails.length(); i++) {
                                JSONObject unique_property = propertyDetails.getJSONObject(i);
                                String idd = unique_property.getString("id");
                                String typee = unique_property.getString("mentype");

                                Opt_ID.add(idd);
                                Opt_type.add(typee);
                            }

                            // A newly built dialog is never showing, so startDialog runs whenever
                            // options were found; startDialog builds and shows its own dialog and
                            // replaces this one.
                            Dropdialog = new Dialog(getActivity());
                            if (!Dropdialog.isShowing()) {

                                startDialog();

                                maintinanceBtn1.setClickable(true);
                            }
                        } else {
                            maintinanceBtn1.setClickable(true);
                            Toast.makeText(getActivity(), "No Maintenance Option Available", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        maintinanceBtn1.setClickable(true);
                        Toast.makeText(getActivity(), "No Maintenance Option Available", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    maintinanceBtn1.setClickable(true);
                    e.printStackTrace();
                }

            }

            @Override
            public void onProgress(final int bytes, final int total) {
            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                maintinanceBtn1.setClickable(true);
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Builds the maintenance report dialog: a spinner of types with a placeholder first row, a
     * description box, the vehicle name, and cancel and update buttons.
     */
    public void startDialog() {


        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setContentView(R.layout.maintenancedropdown);

        ArrayList<String> spinnerArray = new ArrayList<String>();
        final ArrayList<String> spinnerArrayvalue = new ArrayList<String>();

        // Index 0 of both lists is the placeholder, so spinner position p maps to Opt_ID[p - 1];
        // with ids 4 and 9, picking position 2 sets mentype_id to 9.
        spinnerArrayvalue.add("");
        spinnerArrayvalue.addAll(Opt_ID);
        spinnerArray.add("Select option");
        spinnerArray.addAll(Opt_type);
        final String[] ss = spinnerArray.toArray(new String[spinnerArray.size()]);

        Spinner spinner = Dropdialog.findViewById(R.id.dynamic_spinner);
        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);
        des = Dropdialog.findViewById(R.id.ed_des);
        tv_vehicleV = Dropdialog.findViewById(R.id.tv_vehicleV);
        tv_vehicleV.setText(AssignVehicleName);


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Dropdialog.dismiss();
            }
        });

        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard before checking input, so a validation toast is not hidden
                // behind it.
                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(des.getWindowToken(), 0);


                // Submits only when a type is picked and the description is non-empty; otherwise
                // the dialog stays open and a toast asks for an option.
                if ((!(mentype_id.isEmpty())) && (!(mentype_id.equalsIgnoreCase("")))
                        && (des.getText().toString().length() > 0)) {

                    // Dismissed before sending, so the report request runs without the dialog; its
                    // result is reported only by toast.
                    Dropdialog.dismiss();
                    //Close Keyboard
                    Dropdialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    SendMaintenanceOption();


                } else {
                    Toast.makeText(getActivity(), "Please select the maintenance option  ", Toast.LENGTH_LONG).show();
                }
            }
        });


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, ss);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {

                // Position 0 is the placeholder; any other position stores the matching id from
                // the parallel value list.
                if (position > 0) {
                    // The selected maintenance type label
                    String mentype = (String) parent.getItemAtPosition(position);

                    Log.v("item", mentype);

                    mentype_id = spinnerArrayvalue.get(position);

                    // You get the first TextView of the clicked item
                    TextView tvName = (TextView) parent.getChildAt(0);

                    // Set the text color of first textview of the selected item
                    tvName.setTextColor(Color.BLACK);
                } else {
                    // Choosing the placeholder again clears the id, so update refuses to submit.
                    mentype_id = "";

                    // You get the first TextView of the clicked item
                    TextView tvName = (TextView) parent.getChildAt(0);

                    // Set the text color of first textview of the selected item
                    tvName.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // You get the first TextView of the clicked item
                TextView tvName = (TextView) parent.getChildAt(0);

                // Set the text color of first textview of the selected item
                tvName.setTextColor(Color.BLACK);
            }

        });


        // Shown last, after the adapter and listeners are set, so the first selection event
        // already has its listener.
        Dropdialog.show();


    }


    /**
     * Asks for mileage before clocking in; touches outside do not close it, and doGetClockIn reads
     * the mileage from this dialog's box.
     */
    public void startDialogClockin() {


        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setCanceledOnTouchOutside(false);
        Dropdialog.setContentView(R.layout.clockindropdown);


        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);
        ed_ord = Dropdialog.findViewById(R.id.edin_or);


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Dropdialog.dismiss();
            }
        });

        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty mileage keeps the dialog open with a toast; any non-empty text is
                // accepted and sent as typed.
                if (ed_ord.getText().toString().length() > 0) {
                    Dropdialog.dismiss();

                    doGetClockIn();

                } else {
                    Toast.makeText(getActivity(), "Please enter the  mileage  ", Toast.LENGTH_LONG).show();
                }
            }
        });

        Dropdialog.show();


    }


    /**
     * Uses the same layout and mileage check as clock-in but sends a clock-out; it rebinds ed_ord,
     * which doGetClockOut reads.
     */
    public void startDialogClockout() {


        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setCanceledOnTouchOutside(false);
        Dropdialog.setContentView(R.layout.clockindropdown);


        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);
        ed_ord = Dropdialog.findViewById(R.id.edin_or);


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Dropdialog.dismiss();
            }
        });

        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ed_ord.getText().toString().length() > 0) {

                    Dropdialog.dismiss();

                    doGetClockOut();

                } else {
                    Toast.makeText(getActivity(), "Please enter the  mileage  ", Toast.LENGTH_LONG).show();
                }
            }
        });

        Dropdialog.show();


    }

    /**
     * Confirms clocking out before maintenance; confirming runs the clock-out, whose success then
     * starts maintenance.
     */
    public void startmaintenancewithclockin() {

        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setCanceledOnTouchOutside(true);
        Dropdialog.setContentView(R.layout.maintenanceclockindailogbox);


        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Dropdialog.dismiss();
            }
        });

        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Dropdialog.dismiss();
                doGetClockOutForMaintenance();
            }
        });

        Dropdialog.show();
    }


    /**
     * Shown when maintenance is active and the clock button is tapped: confirming ends
     * maintenance, and its success opens the clock-in mileage dialog.
     */
    public void clockinmaintenance() {

        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setCanceledOnTouchOutside(true);
        Dropdialog.setContentView(R.layout.clockinwithmaintenance);


        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Dropdialog.dismiss();
            }
        });

        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Dropdialog.dismiss();
                endMaintenanceStatusAndClockIn("maintenance_end");
            }
        });

        Dropdialog.show();
    }

    /**
     * Posts the picked maintenance type id and description; a true status clears the picked id and
     * a toast reports the outcome.
     */
    public void SendMaintenanceOption() {


        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());

        String description = des.getText().toString();
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("action", "addmaintenance");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("mentype_id", mentype_id);
        params.put("mentype_description", des.getText().toString());

        String url = "http://" + userDataSingleton.domain + "/android/driver_schedule.php?" + "action=addmaintenance" + "driverID=" + userDataSingleton.drv_code + "&mentype_description=" + description + "&mentype_id=" + mentype_id;
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(final int bytes, final int total) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final int statusCode,
                                  final Header[] headers, final byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");

                    Log.d("Webservicesoptionres", response);

                    JSONObject responsefinal = new JSONObject(response);

                    String status_flag = responsefinal.getString("status");

                    if (status_flag.equalsIgnoreCase("true")) {
                        // Only the id is cleared; the description box belongs to the dismissed
                        // dialog, and the next report dialog starts with a new box.
                        mentype_id = "";
                        Toast.makeText(getActivity(), "Report submitted ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Server End Error ", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // A parse error is shown to the driver as its own message text in a short
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(final int statusCode,
                                  final Header[] headers, final byte[] responseBody,
                                  final Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(final int retryNo) {
            }

            @Override
            public void onFinish() {

            }

        });
    }


    /**
     * Shown for any action tried without a network; it re-enables the report button, which
     * disables itself before the connectivity check, and both dialog buttons only close the
     * dialog.
     */
    public void OffLineDialogbox() {

        maintinanceBtn1.setClickable(true);
        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setCanceledOnTouchOutside(true);
        Dropdialog.setContentView(R.layout.offlineclockin);


        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Dropdialog.dismiss();
            }
        });

        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Dropdialog.dismiss();
            }
        });

        Dropdialog.show();
    }

    /**
     * Returns false when there is no active network, and true for one that is connected or still
     * connecting, so a request can pass this check and fail later.
     */
    public static boolean isInternetAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (info == null) {
            return false;
        } else {
            return info.isConnectedOrConnecting();
        }
    }

}
