/*
 * Shows the details of one scheduled trip and lets the driver acknowledge, deny or advance it; the
 * trip comes from the model held by CallDetailSingleton. onCreate binds the views, wires the click
 * handlers, fills the views from that model, hides buttons by trip status and clock-in state, then
 * shows the connectivity text. Acknowledge and deny go to the server through
 * doGetUpdateCallAckDeny. The update button opens an update dialog, the payment screen, or the
 * drop dialog built by startDialog. That dialog posts through doGetUpdateCallStatus, or, when
 * offline mode is "1" and there is no network, writes to the local database or hands off to
 * SignatureActivity. Local records change and the screen closes only after a JSON reply whose
 * "status" equals "true", or directly on the offline paths.
 */
package com.ellavio.nemt_a_one_transit.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_a_one_transit.Adapters.ShowCallUpdateInfo;
import com.ellavio.nemt_a_one_transit.DataBase.NEMTCloudDBHandler;
import com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.Receiver.ConnectivityReceiver;
import com.ellavio.nemt_a_one_transit.Receiver.MyApplication;
import com.ellavio.nemt_a_one_transit.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so it can be handed to MyApplication in onResume, which
 * routes network changes to onNetworkConnectionChanged.
 */
public class SchedualDetailActivity extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private TextView calbacknov, callernamev, waittimev,onv, wcnv, swcv, itemsv, precollectedamountv, teamv, bev, billingtypev, patient_heightv, payment_modv, precollectedamountvv, tripnumberv, crew_teamv;
    private TextView sd_callIdTV, sd_loadedMilesTV, sd_tripTypeTV, sd_tripDateTV, sd_clientNameTV, sd_pickupTimeTV, sd_clientLocationTV, sd_clientAddressTV, sd_clientPhoneTV, relationshipv;
    private TextView sd_pickupPhoneTV, pickupInstrTV, sd_dropTimeTV, sd_dropLocationTV, sd_dropAddressTV, sd_destinationPhoneTV, sd_dropInstrTV, sd_weightTV, sd_vehiclePrefTV, sd_tripremarksTV;
    private TextView sd_clientAddressTValternatepic;
    private TextView sd_dropAddressTValternative;


    /**
     * Both fields are set when the activity object is constructed, so the singleton must already
     * hold the chosen trip model before this screen starts; the model is read once and every
     * handler below uses that same instance.
     */
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();


    private Button callAcknowledgeButton, callCancelButton, callUpdateButton;
    private ProgressDialog progress;

    UserSessionManager um;

    /**
     * One client is shared by both requests; each request method turns off URL encoding on it
     * before posting.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private String milage, Comments = "";
    TextView smsv,appointmenttimev,journeyv ,passengersv,tv_internet, appointmentdatev, officelocatonv, legidv, clusterv, waittimevv;
    Dialog Dropdialog;
    Context context;
    /**
     * Flags from UserSessionManager, filled in initView and compared against "1" in the handlers;
     * any other value, including empty, counts as off.
     */
    String dropsignature , OFFLINE , pickdropodometer;
    EditText endMilage;
    /**
     * Filled by the drop dialog's update button just before doGetUpdateCallStatus or the offline
     * paths read it, so its value always comes from the latest dialog use.
     */
    String EndMileageValue ="";
    Button update, cancel;
    BroadcastReceiver networkChangeReceiver;

    LinearLayout layout_waittime,layout_tripnum,layout_sms,layout_passengers,layout_journey,layout_cluster,patient_heightv_layout,sd_clientAddressTValternatepic_layout,sd_dropAddressTValternative_layout,sd_weightTV_layout;
    LinearLayout layout_payment_modv,layout_precollectedamountv,layout_precollectedamountvv,layout_swcv;

    TextView startmilageHeading;
    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network it returns false. It is static so the anonymous click listeners can call it
     * with the stored context.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedual_detail_screen1);

        context = this;
        um = new UserSessionManager();

        // initView must run first because initActions, updateView and checkCallStatus all use the
        // view fields and flags it fills; checkConnection writes into tv_internet, which initView
        // also finds.
        initView();
        initActions();
        updateView();
        checkCallStatus();
        checkConnection();
        // An unshown dialog is created here so the null check in each request's onStart passes;
        // onStart then replaces it with a dialog that is actually showing.
        progress = new ProgressDialog(SchedualDetailActivity.this);

    }
    @Override
    protected void onResume() {
        super.onResume();

        //Listen for connectivity changes to update the connection status
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION broadcasts reach the receiver while the activity is between onResume
        // and onPause.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new ConnectivityReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
        // Points the application-wide listener at this activity so connectivity changes update
        // tv_internet.
        MyApplication.getInstance().setConnectivityListener(this);

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; each resume registers a new receiver, and this
        // call removes it again.
        unregisterReceiver(networkChangeReceiver);
    }

    private void initView() {


        // These three flags are read once here, so a change in the session store while the screen
        // is open takes effect only on the next launch.
        OFFLINE = um.getmsg(context, "offlinemode");
        dropsignature = um.getmsg(context, "dropsignature");
        pickdropodometer = um.getmsg(context, "pickdropodometer");
        sd_dropAddressTValternative = findViewById(R.id.sd_dropAddressTValternative);
        sd_clientAddressTValternatepic = findViewById(R.id.sd_clientAddressTValternatepic);
        precollectedamountvv = findViewById(R.id.precollectedamountvv);
        bev = findViewById(R.id.bev);
        tripnumberv = findViewById(R.id.tripnumberv);
        itemsv = findViewById(R.id.itemsv);
        payment_modv = findViewById(R.id.payment_modv);
        precollectedamountv = findViewById(R.id.precollectedamountv);
        billingtypev = findViewById(R.id.billingtypev);
        patient_heightv = findViewById(R.id.patient_heightv);
        teamv = findViewById(R.id.teamv);
        waittimev = findViewById(R.id.waittimev);
        waittimevv = findViewById(R.id.waittimevv);
        crew_teamv = findViewById(R.id.crew_teamv);
        journeyv=findViewById(R.id.journeyv);
        passengersv=findViewById(R.id.passengersv);
        tv_internet=findViewById(R.id.tv_internet);
        smsv=findViewById(R.id.smsv);
        appointmenttimev=findViewById(R.id.appointmenttimev);

        officelocatonv = findViewById(R.id.officelocatonv);
        legidv = findViewById(R.id.legidv);
        clusterv = findViewById(R.id.clusterv);
        sd_callIdTV = findViewById(R.id.sd_callIdTV);
        sd_loadedMilesTV = findViewById(R.id.sd_loadedMilesTV);
        sd_tripTypeTV = findViewById(R.id.sd_tripTypeTV);
        sd_tripDateTV = findViewById(R.id.sd_tripDateTV);
        appointmentdatev = findViewById(R.id.appointmentdatev);
        sd_clientNameTV = findViewById(R.id.sd_clientNameTV);
        sd_pickupTimeTV = findViewById(R.id.sd_pickupTimeTV);
        sd_clientLocationTV = findViewById(R.id.sd_clientLocationTV);
        sd_clientAddressTV = findViewById(R.id.sd_clientAddressTV);
        sd_clientPhoneTV = findViewById(R.id.sd_clientPhoneTV);
        sd_pickupPhoneTV = findViewById(R.id.sd_pickupPhoneTV);
        pickupInstrTV = findViewById(R.id.pickupInstrTV);
        sd_dropTimeTV = findViewById(R.id.sd_dropTimeTV);
        sd_dropLocationTV = findViewById(R.id.sd_dropLocationTV);
        sd_dropAddressTV = findViewById(R.id.sd_dropAddressTV);
        sd_destinationPhoneTV = findViewById(R.id.sd_destinationPhoneTV);
        sd_dropInstrTV = findViewById(R.id.sd_dropInstrTV);
        sd_weightTV = findViewById(R.id.sd_weightTV);
        sd_vehiclePrefTV = findViewById(R.id.sd_vehiclePrefTV);
        sd_tripremarksTV = findViewById(R.id.sd_tripremarksTV);

        swcv = findViewById(R.id.swcv);
        onv = findViewById(R.id.onv);
        wcnv = findViewById(R.id.wcnv);

        callAcknowledgeButton = findViewById(R.id.callAcknowledgeButton);
        callCancelButton = findViewById(R.id.callCancelButton);
        callUpdateButton = findViewById(R.id.callUpdateButton);


        sd_clientAddressTValternatepic_layout =findViewById(R.id.sd_clientAddressTValternatepic_layout);
        sd_dropAddressTValternative_layout=findViewById(R.id.sd_dropAddressTValternative_layout);
        patient_heightv_layout=findViewById(R.id.patient_heightv_layout);
        sd_weightTV_layout=findViewById(R.id.sd_weightTV_layout);
        layout_payment_modv=findViewById(R.id.layout_payment_modv);
        layout_precollectedamountv=findViewById(R.id.layout_precollectedamountv);
        layout_precollectedamountvv=findViewById(R.id.layout_precollectedamountvv);
        layout_swcv=findViewById(R.id.layout_swcv);
        layout_waittime=findViewById(R.id.layout_waittime);
        layout_tripnum=findViewById(R.id.layout_tripnum);
        layout_sms=findViewById(R.id.layout_sms);
        layout_passengers=findViewById(R.id.layout_passengers);
        layout_journey=findViewById(R.id.layout_journey);
        layout_cluster=findViewById(R.id.layout_cluster);



    }
    private void initActions() {
        // Online, the acknowledge is sent to the server. Offline with offline mode "1", the local
        // trip is set to status "5", tagged "offline" with the current time, and the screen
        // closes. Offline with offline mode off, the tap does nothing.
        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isInternetAvailable(context)) {
                    doGetUpdateCallAckDeny("updateAcknowledge_status");
                } else {
                    if (OFFLINE.equalsIgnoreCase("1")) {
                        // The timestamp uses the pattern yyyy-MM-dd HH:mm:ss in the device's
                        // default time zone and locale, the same pattern as the other local
                        // updates.
                        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        NEMTCloudDBHandler dbcrm = new NEMTCloudDBHandler(SchedualDetailActivity.this);
                        dbcrm.getWritableDatabase();
                        dbcrm.UpdateDBTripStatusAcc("5", schedualObjectDataModel.tdid, schedualObjectDataModel.cluster_id, schedualObjectDataModel.droplocation, "offline", currentDateandTime);
                        finish();
                    }
                }
            }

        });

        callCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Deny has no connectivity check; without a network the request fails and
                // onFailure shows the error message.
                doGetUpdateCallAckDeny("denytrip_status");
            }

        });

        callUpdateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Statuses "5", "2" and "10" open the ShowCallUpdateInfo dialog, and "6" leads to
                // payment or drop. Any other status makes the button do nothing, and
                // checkCallStatus may already have hidden it.
                if (schedualObjectDataModel.status.equalsIgnoreCase("5")
                        || schedualObjectDataModel.status.equalsIgnoreCase("2")
                        || schedualObjectDataModel.status.equalsIgnoreCase("10")){
                    ShowCallUpdateInfo showCallUpdateInfo = new ShowCallUpdateInfo(SchedualDetailActivity.this, SchedualDetailActivity.this);
                    showCallUpdateInfo.showDialog();
                }
                else if(schedualObjectDataModel.status.equalsIgnoreCase("6")){
                    // The payment screen needs a network and a billing type containing
                    // "Privatepay" or "Account" (case-sensitive substring match). Every other
                    // case, including no network, opens the drop dialog instead.
                    if (isInternetAvailable(context) && (schedualObjectDataModel.billingtype.contains("Privatepay")
                            || schedualObjectDataModel.billingtype.contains("Account"))) {
                        Intent payment = new Intent(context, PaymentScreen.class);
                        payment.putExtra("billingtype", schedualObjectDataModel.billingtype);
                        payment.putExtra("payment_mod", schedualObjectDataModel.payment_mod);
                        payment.putExtra("waittime", schedualObjectDataModel.WaitTime);
                        payment.putExtra("tobecollectedamount", schedualObjectDataModel.Tobecollectedamount);
                        payment.putExtra("precollectedamount", schedualObjectDataModel.precollectedamount);
                        startActivity(payment);
                        // The detail screen closes once payment starts, so going back from payment
                        // skips it.
                        finish();
                    } else {
                        startDialog();
                    }
                }
            }

        });



        sd_clientAddressTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {

                    // Navigation uses the address without the room part. If no app can handle the
                    // URI, startActivity throws, and the exception is only logged.
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + schedualObjectDataModel.pck_add_withoutroom));
                    startActivity(navigation);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        sd_dropAddressTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // Same navigation handling as the pickup address, using the drop address
                    // without the room part.
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + schedualObjectDataModel.drp_add_withoutroom));
                    startActivity(navigation);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });


        sd_clientPhoneTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call; any exception from startActivity is ignored without logging.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + schedualObjectDataModel.trip_tel));
                    startActivity(callIntent);
                } catch (Exception e) {

                }

            }

        });

        sd_pickupPhoneTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // Same dial handling for the pickup phone number.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + schedualObjectDataModel.pickup_tel));
                    startActivity(callIntent);
                } catch (Exception e) {

                }

            }

        });

    }

    /**
     * Copies the trip model into the views and shows or hides optional rows. The fields are called
     * with isEmpty and contains, so each string used here must be non-null.
     */
    private void updateView() {
        // The alternate drop address row stays visible only when the value is non-empty; otherwise
        // the whole row is hidden.
        if (!schedualObjectDataModel.ALdrp_add.isEmpty() && !schedualObjectDataModel.ALdrp_add.equalsIgnoreCase("")) {
            if (schedualObjectDataModel.ALdrp_add != null) {
                sd_dropAddressTValternative.setText(schedualObjectDataModel.ALdrp_add);

            }
        } else {
            sd_dropAddressTValternative_layout.setVisibility(View.GONE);

        }

        // The alternate pickup row is hidden when empty, but its text is still set on the next
        // lines either way.
        if (schedualObjectDataModel.ALpck_add.isEmpty()) {
            sd_clientAddressTValternatepic_layout.setVisibility(View.GONE);

        }
        precollectedamountvv.setText(schedualObjectDataModel.precollectedamount);
        sd_clientAddressTValternatepic.setText(schedualObjectDataModel.ALpck_add);
        bev.setText(schedualObjectDataModel.bev);
        // Set again further down with a " cm" suffix, so the suffixed value is what ends up on
        // screen.
        patient_heightv.setText(schedualObjectDataModel.patient_height);
        billingtypev.setText(schedualObjectDataModel.account_name);

        wcnv.setText(schedualObjectDataModel.wchair);
        onv.setText(schedualObjectDataModel.oxygen);
        swcv.setText(schedualObjectDataModel.dwchair);

        // A wheelchair value containing "Yes" hides both the weight and height rows. An empty
        // value is shown as "No" instead of blank; any other value is shown as received.
        if (schedualObjectDataModel.wchair.contains("Yes")) {
           sd_weightTV_layout.setVisibility(View.GONE);
            patient_heightv_layout.setVisibility(View.GONE);

        } else if (schedualObjectDataModel.wchair.isEmpty()) {
           wcnv.setText("No");
        }
        // Oxygen containing "Yes" reveals the layout_swcv row. An empty value is shown as "No".
        if (schedualObjectDataModel.oxygen.contains("Yes")) {
            layout_swcv.setVisibility(View.VISIBLE);

        } else if (schedualObjectDataModel.oxygen.isEmpty()) {
            onv.setText("No");
        }
        // Billing types containing "Account" hide both collected-amount rows and the payment-mode
        // row.
        if (schedualObjectDataModel.billingtype.contains("Account")) {
            layout_precollectedamountvv.setVisibility(View.GONE);
            layout_precollectedamountv.setVisibility(View.GONE);
            layout_payment_modv.setVisibility(View.GONE);

        }
        precollectedamountv.setText(schedualObjectDataModel.Tobecollectedamount);

        String paymentmode = schedualObjectDataModel.payment_mod;

        // Only a mode containing "Creditcard" is reworded, for example "Creditcard" becomes
        // "Credit Card"; other modes are shown as stored.
        if (paymentmode.contains("Creditcard")) {
            paymentmode = "Credit Card";

        }

        payment_modv.setText("" + paymentmode);

        itemsv.setText(schedualObjectDataModel.items);
        patient_heightv.setText(schedualObjectDataModel.patient_height +" "+"cm");
        tripnumberv.setText(schedualObjectDataModel.tripnumber);
        crew_teamv.setText(schedualObjectDataModel.Crew_team);

        waittimev.setText(schedualObjectDataModel.WaitTime);
        waittimevv.setText(schedualObjectDataModel.WaitTime);
        smsv.setText(schedualObjectDataModel.smsauthorization);
        passengersv.setText(schedualObjectDataModel.passenger);
        journeyv.setText(schedualObjectDataModel.journynumber);
        String accountlable= schedualObjectDataModel.account_lable;
        // Label substrings reveal extra rows; both checks can match one label, and the rows they
        // reveal add up. A label matching neither keeps these rows as the layout defines them.
        if(accountlable.contains("veyo")){
            layout_passengers.setVisibility(View.VISIBLE);
            layout_journey.setVisibility(View.VISIBLE);
            layout_waittime.setVisibility(View.VISIBLE);
            layout_tripnum.setVisibility(View.VISIBLE);
        }
        if(accountlable.contains("sms")){

            layout_sms.setVisibility(View.VISIBLE);
            layout_passengers.setVisibility(View.VISIBLE);

            layout_waittime.setVisibility(View.VISIBLE);
        }
        // The cluster row appears only for a non-empty id other than "0"; its text gets a "C"
        // prefix further down, so id "12" shows as "C12".
        if(!schedualObjectDataModel.cluster_id.isEmpty() && !schedualObjectDataModel.cluster_id.equalsIgnoreCase("0"))
        {
            layout_cluster.setVisibility(View.VISIBLE);

        }
        // Later checks overwrite earlier ones, so "0" gives "No team" and "23" gives "Three men
        // team". A value containing none of "0", "2" or "3" leaves the text empty.
        String Team = schedualObjectDataModel.Team;
        String teamdata = "";
        if (Team.contains("0")) {
            teamdata = "No team";
        }
        if (Team.contains("2")) {
            teamdata = "Two men team";
        }
        if (Team.contains("3")) {
            teamdata = "Three men team";
        }
        teamv.setText("" + teamdata);

        sd_callIdTV.setText(schedualObjectDataModel.tdid);
        sd_loadedMilesTV.setText(schedualObjectDataModel.trip_miles);
        sd_tripTypeTV.setText(schedualObjectDataModel.type);
        sd_tripDateTV.setText(schedualObjectDataModel.date);
        officelocatonv.setText(schedualObjectDataModel.abrivation + " - " + schedualObjectDataModel.location);
        legidv.setText(schedualObjectDataModel.legid);
        clusterv.setText("C"+schedualObjectDataModel.cluster_id);
        appointmentdatev.setText(schedualObjectDataModel.date);
        sd_clientNameTV.setText(schedualObjectDataModel.trip_user);
        // A pickup time of "11:59 PM", compared ignoring case, is shown as "WC" instead of the
        // time.
        if (schedualObjectDataModel.pck_time.equalsIgnoreCase("11:59 PM")) {
            sd_pickupTimeTV.setText("WC");
        } else {
            sd_pickupTimeTV.setText(schedualObjectDataModel.pck_time);

        }
        sd_clientLocationTV.setText(schedualObjectDataModel.picklocation);
        sd_clientAddressTV.setText(schedualObjectDataModel.pck_add);

        sd_pickupPhoneTV.setText(schedualObjectDataModel.pickup_tel);
        sd_clientPhoneTV.setText(schedualObjectDataModel.trip_tel);


        pickupInstrTV.setText(schedualObjectDataModel.pickup_instruction);

        // A drop time of "11:59 PM" is shown as "--".
        if (schedualObjectDataModel.drp_time.equalsIgnoreCase("11:59 PM")) {
            sd_dropTimeTV.setText("--");
        } else {
            sd_dropTimeTV.setText(schedualObjectDataModel.drp_time);
        }
        sd_dropLocationTV.setText(schedualObjectDataModel.droplocation);
        sd_dropAddressTV.setText(schedualObjectDataModel.drp_add);
        sd_destinationPhoneTV.setText(schedualObjectDataModel.d_phnum);
        sd_dropInstrTV.setText(schedualObjectDataModel.destination_instruction);
        // Weight is shown with an " lbs" suffix; an empty weight shows just " lbs".
        sd_weightTV.setText(schedualObjectDataModel.patient_weight + " lbs");
        sd_vehiclePrefTV.setText(schedualObjectDataModel.v_pref);
        sd_tripremarksTV.setText(schedualObjectDataModel.trip_remarks);

        appointmenttimev.setText(schedualObjectDataModel.org_apptime);


    }


    /**
     * Runs after updateView and decides which buttons stay visible. Status "9" hides update, and
     * statuses "5", "10", "6" and "2" hide acknowledge and deny. A next-day trip, or a driver who
     * is not clocked in, hides all three buttons.
     */
    private void checkCallStatus() {
        if(schedualObjectDataModel.status.equalsIgnoreCase("9")){
            callUpdateButton.setVisibility(View.GONE);
        }
        if (schedualObjectDataModel.status.equalsIgnoreCase("5")
                || schedualObjectDataModel.status.equalsIgnoreCase("10")
                || schedualObjectDataModel.status.equalsIgnoreCase("6")
                || schedualObjectDataModel.status.equalsIgnoreCase("2")){
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }
        // The clock-in flag defaults to false when it has never been stored, so the buttons stay
        // hidden until it is written as true.
        SharedPreferences prefs1 = getSharedPreferences("com.ellavio.nemt_disptach_hospic",Context.MODE_PRIVATE);
        boolean clockedIn = prefs1.getBoolean("UserClockIn", false);
        if(schedualObjectDataModel.nextDayTrip || !clockedIn){
            callUpdateButton.setVisibility(View.GONE);
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }
        // The clock-in reminder is shown only for same-day trips; next-day trips hide the buttons
        // without a message.
        if(!clockedIn && !schedualObjectDataModel.nextDayTrip){
            Toast.makeText(this,"You have to ClockIn First, For update call status.",Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Posts the given action with the driver code and trip id to the schedule endpoint on the
     * user's domain. The reply decides whether the local database changes and the screen closes.
     */
    public void doGetUpdateCallAckDeny(String operation) {
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action",operation);
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        asHclient.post("https://" +userDataSingleton.domain + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // A new progress dialog is shown only when none is already showing, so a second
                // request does not stack dialogs.
                if (progress != null) {
                    if (!progress.isShowing()) {
                        progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...", true, false);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The reply bytes are decoded as UTF-8 and parsed as a JSON object. A missing
                    // "status" field or invalid JSON throws, and the catch block shows the
                    // exception message.
                    String res = new String(response, "UTF-8");
                    Log.d("Webservices", res);

                    JSONObject mainObj = new JSONObject(res);

                    if (mainObj.getString("status").equalsIgnoreCase("true")) {
                        // The local database is touched only when offline mode is "1"; otherwise a
                        // successful reply just shows the toast and closes the screen.
                        if(OFFLINE.equalsIgnoreCase("1")) {
                            String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            NEMTCloudDBHandler dbcrm = new NEMTCloudDBHandler(SchedualDetailActivity.this);
                            dbcrm.getWritableDatabase();
                            // A deny removes the local trip. Any other operation here, the
                            // acknowledge, sets it to "5" tagged "online" with the current time.
                            if (operation.equalsIgnoreCase("denytrip_status")) {
                                dbcrm.DeleteDBTrip(schedualObjectDataModel.tdid);
                            } else {
                                dbcrm.UpdateDBTripStatusAcc("5",schedualObjectDataModel.tdid,schedualObjectDataModel.cluster_id,schedualObjectDataModel.droplocation,"online",currentDateandTime);
                            }
                        }
                        Toast.makeText(SchedualDetailActivity.this, "Call status updated.", Toast.LENGTH_LONG).show();
                        finish();

                    } else {
                        // On a "status" other than "true", the screen stays open so the driver can
                        // go back and refresh.
                        Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SchedualDetailActivity.this, " " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

                // Network or HTTP failure only shows the error message; no local record changes
                // and the screen stays open.
                Toast.makeText(SchedualDetailActivity.this, " " + error.getMessage(), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onFinish() {
                // onFinish dismisses the progress dialog after both success and failure.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }




    /**
     * Builds the drop dialog each time it is called. The odometer field and its heading appear
     * only when pickdropodometer is "1", and the update button sends the drop either online or
     * through the offline paths.
     */
    public void startDialog() {

        // custom dialog
        Dropdialog = new Dialog(SchedualDetailActivity.this);
        Dropdialog.setContentView(R.layout.drop_dialog);
        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);
        endMilage = Dropdialog.findViewById(R.id.endmilage);
        startmilageHeading=Dropdialog.findViewById(R.id.startmilageHeading);



        if(pickdropodometer.equalsIgnoreCase("1"))
        {
            endMilage.setVisibility(View.VISIBLE);
            startmilageHeading.setVisibility(View.VISIBLE);

        }else
        {
            endMilage.setVisibility(View.GONE);
            startmilageHeading.setVisibility(View.GONE);
        }

        // if button is clicked, close the custom dialog
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dropdialog.dismiss();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end mileage is read as raw text at click time with no validation. With
                // odometer capture off, an empty string is used.
                if(pickdropodometer.equalsIgnoreCase("1"))
                {

                     EndMileageValue = endMilage.getText().toString();

                }else
                {
                     EndMileageValue ="";
                }
                // The dialog is dismissed before any request or hand-off, so it never stays over
                // the next screen.
                Dropdialog.dismiss();
                // Online, the drop goes to the server. Offline with offline mode "1", either
                // SignatureActivity takes over or the local trip is set to "4" directly. Offline
                // with offline mode off, the tap only closes the dialog.
                if (isInternetAvailable(context)) {
                    doGetUpdateCallStatus();
                } else {

                    if(OFFLINE.equalsIgnoreCase("1")) {

                        if (dropsignature.equalsIgnoreCase("1")) {

                            // These extras match the ones the online path sends to
                            // SignatureActivity after a successful reply, so the signature screen
                            // gets the same data either way.
                            UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
                            Intent signatureIntent = new Intent(SchedualDetailActivity.this, SignatureActivity.class);
                            signatureIntent.putExtra("milage", EndMileageValue);
                            signatureIntent.putExtra("Comments", "");
                            signatureIntent.putExtra("DriverId", userDataSingleton.drv_code);
                            signatureIntent.putExtra("DomainUrl", userDataSingleton.domain);
                            signatureIntent.putExtra("TripId", schedualObjectDataModel.tdid);
                            signatureIntent.putExtra("Status", "Drop");
                            signatureIntent.putExtra("trip_user", schedualObjectDataModel.trip_user);
                            signatureIntent.putExtra("picklocation", schedualObjectDataModel.picklocation);
                            signatureIntent.putExtra("pck_time", schedualObjectDataModel.pck_time);
                            startActivity(signatureIntent);
                            finish();

                        } else {
                            // Without a signature, the offline drop is stored locally as status
                            // "4" tagged "offline", with the time, end mileage, drop and pickup
                            // addresses, and an empty last argument.
                            String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            NEMTCloudDBHandler dbcrm = new NEMTCloudDBHandler(SchedualDetailActivity.this);
                            dbcrm.getWritableDatabase();
                            dbcrm.UpdateDBTripDropStatus("4",schedualObjectDataModel.tdid,schedualObjectDataModel.cluster_id,schedualObjectDataModel.drp_add,"offline",currentDateandTime,EndMileageValue,schedualObjectDataModel.pck_add,"");
                            finish();


                        }
                    }
                }
            }
        });
        Dropdialog.show();

    }

    /**
     * Posts status "4" and the end mileage from the drop dialog. It relies on startDialog having
     * set EndMileageValue first.
     */
    public void doGetUpdateCallStatus() {
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(this);

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action","updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("tripstatus", "4");
        params.put("endMilage", EndMileageValue);

        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_schedule.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (progress != null) {
                    if (!progress.isShowing()) {
                        progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...", true, false);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response, "UTF-8");
                    Log.d("Webservices", res);

                    JSONObject mainObj = new JSONObject(res);

                    if (mainObj.getString("status").equalsIgnoreCase("true")) {

                        // When a drop signature is required, the flow moves on to
                        // SignatureActivity and this method leaves the local database unchanged.
                        if (dropsignature.equalsIgnoreCase("1")) {

                            Intent signatureIntent = new Intent(SchedualDetailActivity.this, SignatureActivity.class);
                            signatureIntent.putExtra("milage", EndMileageValue);
                            signatureIntent.putExtra("Comments", "");
                            signatureIntent.putExtra("DriverId", userDataSingleton.drv_code);
                            signatureIntent.putExtra("DomainUrl", userDataSingleton.domain);
                            signatureIntent.putExtra("TripId", schedualObjectDataModel.tdid);
                            signatureIntent.putExtra("Status", "Drop");
                            signatureIntent.putExtra("trip_user", schedualObjectDataModel.trip_user);
                            signatureIntent.putExtra("picklocation", schedualObjectDataModel.picklocation);
                            signatureIntent.putExtra("pck_time", schedualObjectDataModel.pck_time);
                            startActivity(signatureIntent);
                            finish();

                        } else {

                            // Without a signature and in offline mode, the completed trip is
                            // removed from the local database. With offline mode off, the screen
                            // just closes.
                            if (OFFLINE.equalsIgnoreCase("1")) {
                                NEMTCloudDBHandler dbcrm = new NEMTCloudDBHandler(SchedualDetailActivity.this);
                                dbcrm.getReadableDatabase();
                                // a trip without a cluster is deleted on its own
                                if (schedualObjectDataModel.cluster_id.isEmpty() || schedualObjectDataModel.cluster_id.equalsIgnoreCase("0")) {

                                    dbcrm.DeleteDBTrip(schedualObjectDataModel.tdid);
                                } else {

                                    // Trips that share a cluster id are removed together by that
                                    // id.
                                    dbcrm.DeleteDBClusterTrip(schedualObjectDataModel.cluster_id);
                                }

                            }
                            finish();

                        }


                    } else {
                        Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors show the same message as a "status" reply other than "true", so
                    // the driver sees one instruction for both.
                    Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

                // The application context is used for this toast, so it does not depend on this
                // activity's window.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();


                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onFinish() {
                // Dismisses the dialog shown in onStart, whatever the request outcome.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        //showing internet connection status
        showSnack(isConnected);
    }

    //show internet connection status text
    private void showSnack(boolean isConnected) {
        // Only the text of tv_internet changes; no other view is touched.
        if (isConnected) {
            tv_internet.setText("Connected to Internet");

        } else {
            tv_internet.setText("Not connected to internet (OffLine)");
        }
    }
    private void checkConnection() {
        // Sets the connection label once when the screen is created; later changes arrive through
        // onNetworkConnectionChanged while the receiver is registered.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }


}
