/*
 * Shows a dialog where the driver sets the status of the trip held by CallDetailSingleton, then
 * records that status on the server, in the local database, or through SignatureActivity. The
 * constructor reads the session flags once: offline mode, pickup signature and pick/drop odometer.
 * showDialog inflates the layout, then initView finds the views and sets which options show, then
 * initActions attaches the listeners. The radio listener and initView write callUpdateStatus, and
 * the acknowledge button reads it to choose a path. A successful pick update also posts the wait
 * time and finishes the activity. The no-show button posts its own fixed status and ends with a
 * popup whose OK finishes the activity.
 */
package com.ellavio.nemt_a_one_transit.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ellavio.nemt_a_one_transit.Activities.SignatureActivity;
import com.ellavio.nemt_a_one_transit.DataBase.NEMTCloudDBHandler;
import com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShowCallUpdateInfo {
    /**
     * Stays null until showDialog creates it. The cancel and no-show buttons dismiss it, and so do
     * both success callbacks, so none of these may run before showDialog.
     */
    public AlertDialog alert;
    private AlertDialog.Builder alerView;
    private Activity activity;
    private Context context;
    /**
     * The inflated dialog layout. Every view field below is looked up from it in initView, so
     * initView must run after showDialog inflates it.
     */
    private View CallStatusView = null;
    private LinearLayout pickedStatusOptionsLinearLayout;
    private RadioGroup callStatusRadioGroup;
    private RadioButton radio_arrived, radio_picked, radio_notAtHome, radio_notGoing, radio_tripCancle;
    private EditText commentsBoxET;
    private EditText etStartmilage;
    private TextView startMilage;
    private TextView commentsTX;
    private TextView wait_option;
    private CheckBox paperWorkCheckBox, personalBelongingsCheckBox, medicationCheckBox;
    private Button callCancelButton;
    private Button callAcknowledgeButton;
    /**
     * showDialog sets this to a blank ProgressDialog that is never shown. That passes the null
     * check in the request onStart callbacks, which replace it with a visible one that onFinish
     * then dismisses.
     */
    private ProgressDialog progress;
    private Button callNoshowButton;
    /**
     * One client serves the status, no-show and wait-time requests. Each request turns URL
     * encoding off on it before posting.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    UserSessionManager um;
    /**
     * Session flag. The value "1" shows the start-mileage input and makes the pick path read it.
     * Any other value sends an empty mileage.
     */
    String pickdropodometer = "";
    /**
     * These hold "yes" or "no" and start as "no". They are refreshed only when acknowledge is
     * pressed with status 6, and they go into the request only for status 6.
     */
    private String paperWorkStr = "no", personalBelonggingsStr = "no", mediacationStr = "no";
    String StartMileageValue = "";

    /**
     * Both are read from the session in the constructor and compared case-insensitively with "1".
     * A change to the session after the dialog is built is not seen here.
     */
    String OFFLINE, pickupsignature;
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    /**
     * The model reference is taken once, when the instance is created. The dialog therefore reads
     * and updates whichever trip the singleton held at that moment.
     */
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();
    /**
     * Status code sent to the server or written locally. The radio mapping is: arrived 10, picked
     * 6, not at home 7, not going 8, trip cancel 3. It defaults to 10, initView sets it to 6 for
     * trips at status "10", and the radio listener overwrites it after that.
     */
    private int callUpdateStatus = 10;

    public ShowCallUpdateInfo(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;

        // Flags are cached here, so every later branch uses the values from construction time.
        um = new UserSessionManager();
        OFFLINE = um.getmsg(context, "offlinemode");
        pickupsignature = um.getmsg(context, "pickupsignature");
        pickdropodometer = um.getmsg(context, "pickdropodometer");
    }

    public void showDialog() {
        // The layout is inflated with no parent because AlertDialog.Builder.setView attaches it to
        // the dialog.
        LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.CallStatusView = li.inflate(R.layout.call_status_update_alert, null);
        this.progress = new ProgressDialog(this.activity);

        // initView must come before initActions. Setting the picked radio in initView then fires
        // no listener, which is why initView assigns callUpdateStatus itself.
        initView();
        initActions();

        // The builder uses the activity rather than the plain context because a dialog needs a
        // window token from an activity.
        this.alerView = new AlertDialog.Builder(this.activity);
        this.alerView.setView(this.CallStatusView);
        this.alert = this.alerView.create();
        this.alert.show();
    }

    private void initView() {
        // This panel holds the paperwork, belongings and medication checkboxes and the mileage
        // input. It is visible only while the picked option applies.
        this.pickedStatusOptionsLinearLayout = this.CallStatusView.findViewById(R.id.pickedStatusOptionsLinearLayout);

        this.callStatusRadioGroup = this.CallStatusView.findViewById(R.id.callStatusRadioGroup);
        this.radio_arrived = this.CallStatusView.findViewById(R.id.radio_arrived);
        this.radio_picked = this.CallStatusView.findViewById(R.id.radio_picked);
        this.radio_notAtHome = this.CallStatusView.findViewById(R.id.radio_notAtHome);
        this.radio_notGoing = this.CallStatusView.findViewById(R.id.radio_notGoing);
        this.radio_tripCancle = this.CallStatusView.findViewById(R.id.radio_tripCancle);

        this.commentsBoxET = this.CallStatusView.findViewById(R.id.commentsBoxET);

        this.etStartmilage = this.CallStatusView.findViewById(R.id.startmilage);

        this.startMilage = this.CallStatusView.findViewById(R.id.startmilageHeading);
        this.commentsTX = this.CallStatusView.findViewById(R.id.commentsTX);

        this.wait_option = this.CallStatusView.findViewById(R.id.wait_option);
        // Shows the trip's WaitTime from the model after a fixed label. A null WaitTime prints as
        // "null".
        wait_option.setText(" Wait Time Option    " + schedualObjectDataModel.WaitTime);

        this.paperWorkCheckBox = this.CallStatusView.findViewById(R.id.paperWorkCheckBox);
        this.personalBelongingsCheckBox = this.CallStatusView.findViewById(R.id.personalBelongingsCheckBox);
        this.medicationCheckBox = this.CallStatusView.findViewById(R.id.medicationCheckBox);

        this.callAcknowledgeButton = this.CallStatusView.findViewById(R.id.callAcknowledgeButton);
        this.callCancelButton = this.CallStatusView.findViewById(R.id.callCancelButton);
        this.callNoshowButton = this.CallStatusView.findViewById(R.id.callNoshowButton);

        // A tap opens a time picker instead of free typing. The chosen time becomes the box text,
        // and that text is sent as comments and as wait_time_by_driver.
        commentsBoxET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");

                final Calendar calendar = Calendar.getInstance();

                // HOUR_OF_DAY gives 0–23, which matches the 24-hour mode passed to the picker, so
                // the picker opens at the current time.
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);

                // time picker dialog
                TimePickerDialog tpd = new TimePickerDialog(context,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int sHour, int sMinute) {
                                // Zero-padded 24-hour format. For example, picking 9 and 5 writes
                                // "09:05", and picking 14 and 30 writes "14:30".
                                commentsBoxET.setText(String.format("%02d:%02d", sHour, sMinute));


                            }
                        }, hour, minutes, true);
                tpd.setTitle("Select Time");
                tpd.show();
            }
        });

        // A trip at status "5" is offered arrival only. The picked option, mileage, time box and
        // wait label are hidden, and callUpdateStatus keeps its default of 10 unless another radio
        // is chosen.
        if (schedualObjectDataModel.status.equalsIgnoreCase("5")) {

            radio_arrived.setVisibility(View.VISIBLE);
            radio_picked.setVisibility(View.GONE);

            etStartmilage.setVisibility(View.GONE);
            startMilage.setVisibility(View.GONE);
            commentsTX.setVisibility(View.GONE);
            commentsBoxET.setVisibility(View.GONE);
            wait_option.setVisibility(View.GONE);
        } else {

            // For any status other than "5", arrival is hidden and the picked option and time box
            // show. Mileage visibility is settled by the block below only when the status is "10".
            radio_arrived.setVisibility(View.GONE);
            radio_picked.setVisibility(View.VISIBLE);
            commentsBoxET.setVisibility(View.VISIBLE);
        }

        // For a trip at status "10", picked is preselected and arrived is disabled.
        // callUpdateStatus is set to 6 here because no listener is attached yet. For example,
        // status "10" with odometer flag "1" shows the mileage input and sends the typed mileage
        // later.
        if (schedualObjectDataModel.status.equalsIgnoreCase("10")) {
            if (pickdropodometer.equalsIgnoreCase("1")) {
                etStartmilage.setVisibility(View.VISIBLE);
                startMilage.setVisibility(View.VISIBLE);
            } else {
                etStartmilage.setVisibility(View.GONE);
                startMilage.setVisibility(View.GONE);
            }

            radio_arrived.setEnabled(false);
            radio_picked.setChecked(true);
            callUpdateStatus = 6;
            // The no-show button is shown only if a network is up when the dialog opens. Its
            // request needs the server, and it has no offline path.
            if (isInternetAvailable(context)) {
                callNoshowButton.setVisibility(View.VISIBLE);
            }

        } else {
            // The checkbox panel is hidden for any other status. Choosing the picked radio later
            // shows it again through the listener.
            pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
        }

    }

    private void initActions() {
        // Each choice sets the status code and shows the checkbox panel only for picked. An id
        // that is not listed leaves both unchanged.
        this.callStatusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_arrived:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 10;
                        break;
                    case R.id.radio_picked:
                        pickedStatusOptionsLinearLayout.setVisibility(View.VISIBLE);
                        callUpdateStatus = 6;
                        break;
                    case R.id.radio_notAtHome:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 7;
                        break;
                    case R.id.radio_notGoing:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 8;
                        break;
                    case R.id.radio_tripCancle:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 3;
                        break;
                }
            }
        });
        this.callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status 6 first copies the mileage and checkbox states into fields, because
                // doGetUpdateCallStatus and the offline branches read those fields and not the
                // views.
                if (callUpdateStatus == 6) {
                    // radio_picked
                    if (pickdropodometer.equalsIgnoreCase("1")) {
                        // The mileage text is sent as typed. An empty box sends an empty string,
                        // and no number check is made here.
                        StartMileageValue = etStartmilage.getText().toString();
                    } else {
                        StartMileageValue = "";
                    }
                    if (paperWorkCheckBox.isChecked()) {
                        paperWorkStr = "yes";
                    } else {
                        paperWorkStr = "no";
                    }
                    if (personalBelongingsCheckBox.isChecked()) {
                        personalBelonggingsStr = "yes";
                    } else {
                        personalBelonggingsStr = "no";
                    }
                    if (medicationCheckBox.isChecked()) {
                        mediacationStr = "yes";
                    } else {
                        mediacationStr = "no";
                    }
                    // With a connection, the server call decides what follows. Its success
                    // callback opens the signature screen or writes the local pick record, so
                    // nothing else happens here.
                    if (isInternetAvailable(context)) {
                        doGetUpdateCallStatus();
                    } else if (OFFLINE.equalsIgnoreCase("1")) {// if Offline =1
                        if (pickupsignature.equalsIgnoreCase("1")) {

                            // The signature screen gets everything it needs to record the pick
                            // itself: mileage, time box text, driver code, domain and trip
                            // details, with Status fixed to "Pick".
                            UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(context);
                            Intent i = new Intent(context, SignatureActivity.class);
                            i.putExtra("milage", StartMileageValue);
                            i.putExtra("Comments", commentsBoxET.getText().toString());
                            i.putExtra("DriverId", userDataSingleton.drv_code);
                            i.putExtra("DomainUrl", userDataSingleton.domain);
                            i.putExtra("TripId", schedualObjectDataModel.tdid);
                            i.putExtra("Status", "Pick");
                            i.putExtra("trip_user", schedualObjectDataModel.trip_user);
                            i.putExtra("picklocation", schedualObjectDataModel.picklocation);
                            i.putExtra("pck_time", schedualObjectDataModel.pck_time);

                            activity.startActivity(i);
                            // The current activity is closed after the signature screen starts, so
                            // back navigation does not return to this dialog.
                            activity.finish();
                        } else {

                            // Local timestamp in 24-hour form, for example "2024-01-31 14:05:09",
                            // stored with the pick record.
                            String str = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss").format(new Date());
                            NEMTCloudDBHandler dbh = new NEMTCloudDBHandler(
                                    context);
                            dbh.getWritableDatabase();
                            // The pick record is written with status "6" and the mode "offline".
                            // The trailing empty string is passed as is.
                            dbh.UpdateDBTripPickStatus("6", schedualObjectDataModel.tdid, schedualObjectDataModel.cluster_id, schedualObjectDataModel.drp_add, StartMileageValue, "offline", str, commentsBoxET.getText().toString(), schedualObjectDataModel.pck_add, "");
                            activity.finish();
                        }
                    } else {
                        // With no connection and offline mode off, the signature screen still
                        // opens when signatures are required, and this activity stays open.
                        // Without signatures, the driver gets a toast and the activity closes with
                        // nothing recorded.
                        if (pickupsignature.equalsIgnoreCase("1")) {

                            UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(context);
                            Intent i = new Intent(context, SignatureActivity.class);
                            i.putExtra("milage", StartMileageValue);
                            i.putExtra("Comments", commentsBoxET.getText().toString());
                            i.putExtra("DriverId", userDataSingleton.drv_code);
                            i.putExtra("DomainUrl", userDataSingleton.domain);
                            i.putExtra("TripId", schedualObjectDataModel.tdid);
                            i.putExtra("Status", "Pick");
                            i.putExtra("trip_user", schedualObjectDataModel.trip_user);
                            i.putExtra("picklocation", schedualObjectDataModel.picklocation);
                            i.putExtra("pck_time", schedualObjectDataModel.pck_time);

                            activity.startActivity(i);
                        } else {
                            Toast.makeText(activity, "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                            activity.finish();
                        }
                    }
                } else {
                    // For statuses other than 6 the order is: server if online, else the local
                    // database if offline mode is on. If both are unavailable nothing happens and
                    // the dialog stays open.
                    if (isInternetAvailable(context)) {
                        doGetUpdateCallStatus();
                    } else if (OFFLINE.equalsIgnoreCase("1")) {

                        String str = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss").format(new Date());
                        NEMTCloudDBHandler dbh = new NEMTCloudDBHandler(context);
                        dbh.getWritableDatabase();
                        // Each value is prefixed with "" to turn it into a String. A null field
                        // becomes the text "null" instead of throwing.
                        dbh.UpdateDBTripStatusArr("" + callUpdateStatus, "" + schedualObjectDataModel.tdid,
                                ""
                                        + schedualObjectDataModel.cluster_id,
                                ""
                                        + schedualObjectDataModel.drp_add,
                                "offline",
                                "" + str, schedualObjectDataModel.pck_add);

                        activity.finish();
                    }
                }

            }
        });
        this.callCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. callUpdateStatus and the other fields keep their
                // values, so a later showDialog call on the same instance starts from them.
                alert.dismiss();
            }
        });
        this.callNoshowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed before the request starts. Progress and the result
                // therefore appear over the activity, not inside the dialog.
                alert.dismiss();
                doGetUpdateCallStatusNoShow();
            }
        });
    }

    /**
     * Posts the chosen status for the current trip to the domain's driver_schedule.php. The
     * outcome is handled in the callbacks below, and a successful status 6 then triggers the local
     * record or signature screen and the wait-time post.
     */
    public void doGetUpdateCallStatus() {
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(this.activity);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", this.schedualObjectDataModel.tdid);
        // callUpdateStatus is read at send time. It is whatever the radio listener or initView
        // last set.
        params.put("tripstatus", this.callUpdateStatus);

        // Checkbox answers and mileage are added only for a pick, so other statuses never send
        // stale checkbox values.
        if (callUpdateStatus == 6) {
            params.put("paperwork", this.paperWorkStr);
            params.put("personal_belonging", this.personalBelonggingsStr);
            params.put("medication", this.mediacationStr);
            params.put("startMilage", this.StartMileageValue);
        }


        final String callStatusWebserviceUrl = "http://" + userDataSingleton.domain + "/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID=" + userDataSingleton.drv_code + "&tripID=" + this.schedualObjectDataModel.tdid + "&tripstatus=" + callUpdateStatus + "&comments=" + commentsBoxET.getText().toString() + "&paperwork=" + paperWorkStr + "&personal_belonging=" + personalBelonggingsStr + "&medication=" + mediacationStr + "&startMilage=" + StartMileageValue;

        String safeUrl = Uri.encode(callStatusWebserviceUrl, "@#&=*+-_.,:!?()/~'%");
        // The action travels in the parameters, so the endpoint is the bare script URL over https.
        String CallListUrl = "https://" + userDataSingleton.domain + "/android/driver_schedule.php?";

        this.asHclient.post(CallListUrl, params, new AsyncHttpResponseHandler() {
            // progress is non-null after showDialog, so this shows a non-cancelable progress
            // dialog for the request.
            public void onStart() {
                if (progress != null
                        && !progress.isShowing()) {
                    progress = ProgressDialog.show(activity,
                            "Updating List",
                            "Please wait...", true, false);
                }
            }

            // The body is decoded as UTF-8 and parsed as JSON. A body that is not JSON, or one
            // with no "status" key, throws into the catch and gets the same toast as a "false"
            // status.
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject mainJson = new JSONObject(response);
                    if (mainJson.getString("status").equalsIgnoreCase("true")) {
                        Toast.makeText(activity, "Call status updated.", Toast.LENGTH_LONG).show();
                        alert.dismiss();

                        // Both branches of the offline check do the same work. They open the
                        // signature screen when signatures are required, and otherwise write the
                        // pick locally tagged "online".
                        if (callUpdateStatus == 6) {
                            // radio_picked
                            if (OFFLINE.equalsIgnoreCase("1")) {

                                if (pickupsignature.equalsIgnoreCase("1")) {
                                    UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(context);
                                    Intent i = new Intent(context, SignatureActivity.class);
                                    i.putExtra("milage", StartMileageValue);
                                    i.putExtra("Comments", commentsBoxET.getText().toString());
                                    i.putExtra("DriverId", userDataSingleton.drv_code);
                                    i.putExtra("DomainUrl", userDataSingleton.domain);
                                    i.putExtra("TripId", schedualObjectDataModel.tdid);
                                    i.putExtra("Status", "Pick");
                                    i.putExtra("trip_user", schedualObjectDataModel.trip_user);
                                    i.putExtra("picklocation", schedualObjectDataModel.picklocation);
                                    i.putExtra("pck_time", schedualObjectDataModel.pck_time);
                                    activity.startActivity(i);
                                } else {
                                    String str = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss").format(new Date());

                                    NEMTCloudDBHandler dbh = new NEMTCloudDBHandler(context);
                                    dbh.getWritableDatabase();
                                    dbh.UpdateDBTripPickStatus("6", schedualObjectDataModel.tdid, schedualObjectDataModel.cluster_id, 
									schedualObjectDataModel.drp_add, StartMileageValue, "online", str, commentsBoxET.getText().toString(), schedualObjectDataModel.pck_add, "");
                                }
                            } else {
                                if (pickupsignature.equalsIgnoreCase("1")) {
                                    UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(context);
                                    Intent i = new Intent(context, SignatureActivity.class);
                                    i.putExtra("milage", StartMileageValue);
                                    i.putExtra("Comments", commentsBoxET.getText().toString());
                                    i.putExtra("DriverId", userDataSingleton.drv_code);
                                    i.putExtra("DomainUrl", userDataSingleton.domain);
                                    i.putExtra("TripId", schedualObjectDataModel.tdid);
                                    i.putExtra("Status", "Pick");
                                    i.putExtra("trip_user", schedualObjectDataModel.trip_user);
                                    i.putExtra("picklocation", schedualObjectDataModel.picklocation);
                                    i.putExtra("pck_time", schedualObjectDataModel.pck_time);
                                    activity.startActivity(i);
                                } else {
                                    String str = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss").format(new Date());

                                    NEMTCloudDBHandler dbh = new NEMTCloudDBHandler(context);
                                    dbh.getWritableDatabase();
                                    dbh.UpdateDBTripPickStatus("6", schedualObjectDataModel.tdid, schedualObjectDataModel.cluster_id,
                                            schedualObjectDataModel.drp_add, StartMileageValue, "online", str, commentsBoxET.getText().toString(), schedualObjectDataModel.pck_add, "");

                                }
                            }
                            // The wait-time post runs without waiting for its result, and the
                            // activity is finished straight after it. Its callbacks only toast on
                            // failure and use the stored context.
                            WaitTime();
                            activity.finish();
                        }
                        else {
                            // For other statuses the local status row is written only when offline
                            // mode is on. With it off, the server update alone is kept.
                            if (OFFLINE.equalsIgnoreCase("1")) {
                                String str = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss").format(new Date());
                                NEMTCloudDBHandler dbh = new NEMTCloudDBHandler(
                                        context);
                                dbh.getWritableDatabase();
                                dbh.UpdateDBTripStatusArr("" + callUpdateStatus, "" + schedualObjectDataModel.tdid,
                                        ""
                                                + schedualObjectDataModel.cluster_id,
                                        ""
                                                + schedualObjectDataModel.drp_add,
                                        "online",
                                        "" + str, schedualObjectDataModel.pck_add);
                            }

                            activity.finish();

                        }
                    } else {
                        // On a "false" status the dialog and activity stay open, so the driver can
                        // retry or go back.
                        Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                }
            }

            // A network or HTTP failure only shows a toast. The dialog stays open for another try,
            // and no retry is made here.
            public void onFailure(int arg0, Header[] arg1,
                                  byte[] errResponse, Throwable e) {
                e.printStackTrace(System.out);
                e.printStackTrace(System.out);
                Toast.makeText(activity
                                .getApplicationContext(),
                        "Internet/Domain Issue.Try Again! ",
                        Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                // This dismisses whichever progress dialog onStart last assigned. It runs after
                // success or failure.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    // Wait time API
    private void WaitTime() {
        // Sends the time box text as wait_time_by_driver with action "paymentinfo". If no time was
        // picked, an empty string is sent.
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(context);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "paymentinfo");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", this.schedualObjectDataModel.tdid);
        params.put("wait_time_by_driver", commentsBoxET.getText().toString());
        String CallListUrl = "https://" + userDataSingleton.domain + "/android/driver_schedule.php?";

        // No progress dialog is shown for this post because the activity is being finished right
        // after it starts.
        this.asHclient.post(CallListUrl, params, new AsyncHttpResponseHandler() {
            public void onStart() {

            }

            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject mainJson = new JSONObject(response);
                    // A "true" status needs no action. Only a "false" status or a parse error
                    // tells the driver.
                    if (mainJson.getString("status").equalsIgnoreCase("true")) {

                    } else {
                        Toast.makeText(context, "something went wrong please try again or contact support", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "something went wrong please try again or contact support", Toast.LENGTH_LONG).show();
                }
            }

            public void onFailure(int arg0, Header[] arg1,
                                  byte[] errResponse, Throwable e) {
                // The application context is used for the toast because the activity may already
                // be finishing when this runs.
                Toast.makeText(context
                                .getApplicationContext(),
                        "Internet/Domain Issue.Try Again! ",
                        Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            public void onFinish() {
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }


    // checking internet connection
    public static boolean isInternetAvailable(Context context) {
        // A null NetworkInfo means no active network and returns false. isConnectedOrConnecting
        // also counts a network that is still connecting, so a request can still end in onFailure.
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return info.isConnectedOrConnecting();
        }
    }

    /**
     * Always sends status "7", the same code as the not-at-home radio, whatever callUpdateStatus
     * holds. The result is shown in a popup instead of a toast.
     */
    public void doGetUpdateCallStatusNoShow() {
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(this.activity);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", this.schedualObjectDataModel.tdid);
        params.put("tripstatus", "7");

        // Same endpoint as the status update, with the action passed in the parameters.
        final String callStatusWebserviceUrl = "https://" + userDataSingleton.domain + "/android/driver_schedule.php?";

        this.asHclient.post(callStatusWebserviceUrl, params, new AsyncHttpResponseHandler() {
            public void onStart() {
                if (progress != null
                        && !progress.isShowing()) {
                    progress = ProgressDialog.show(activity,
                            "Updating List",
                            "Please wait...", true, false);
                }
            }

            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject mainJson = new JSONObject(response);
                    if (mainJson.getString("status").equalsIgnoreCase("true")) {
                        // The dialog was already dismissed by the no-show click. This second
                        // dismiss has no visible effect.
                        alert.dismiss();
                        // The activity is finished only through this popup's OK button, not here.
                        NoUpComingTrip_POPUP("We have notified the dispatcher please wait for a while");
                    } else {
                        Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                }
            }

            // On failure the activity stays open with the dialog closed. The driver has to reopen
            // the dialog to try again.
            public void onFailure(int arg0, Header[] arg1,
                                  byte[] errResponse, Throwable e) {
                Toast.makeText(activity
                                .getApplicationContext(),
                        "Internet/Domain Issue.Try Again! ",
                        Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Builds a message popup that can't be cancelled, so tapping OK is the only way out, and it
     * finishes the activity.
     */
    public void NoUpComingTrip_POPUP(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        TextView tv = new TextView(activity);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Adds 5 pixels of top padding so the centred text does not touch the dialog's top edge.
        tv.setPadding(0, 5, 0, 0);
        builder.setView(tv);
        builder.setPositiveButton(" OK ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        AlertDialog popup = builder.create();
        popup.show();
        // BUTTON1 is the positive button, so this is the OK button. getButton works only after
        // show(), so the width change has to come after popup.show().
        final Button ok = popup
                .getButton(DialogInterface.BUTTON1);
        // The cast depends on the button's parent laying it out with LinearLayout parameters.
        // Setting the width to MATCH_PARENT makes OK fill the dialog's button row.
        LinearLayout.LayoutParams okButtonLL = (LinearLayout.LayoutParams) ok
                .getLayoutParams();
        okButtonLL.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        ok.setLayoutParams(okButtonLL);

    }
}
