/*
 * Shows the billing details of the current trip, passed in through the launching Intent, and lets
 * the driver submit a wait-time option, an amount collected and a picked time to the server.
 * onCreate reads and maps the extras, then initViews binds the views, sets which rows are visible
 * for the billing type, and wires up the spinner and the Done button. Done posts the "paymentinfo"
 * action, and only a "true" status from the server opens startDialog. That dialog asks for the end
 * mileage, and its Update button posts "updateCurrentTrip_Status" and closes the screen on
 * success. Both requests take the trip id from the shared CallDetailSingleton model and the domain
 * and driver code from UserDataSingleton.
 */
package com.ellavio.nemt_a_one_transit.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class PaymentScreen extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Shared by both requests: each onStart replaces it with the dialog returned by
     * ProgressDialog.show, so onFinish dismisses whichever instance is current.
     */
    private ProgressDialog progress;
    String payment_mod,billingtype;
    String waittime,tobecollectedamoun,precollectedamount;
    TextView btype,tv_precollectedamount,tv_amount_tobe_collected,tv_modofpayment;
    String Str_waittime;
    Button doneBtn;
    LinearLayout tv_btypel,tv_modofpaymentl,tv_precollectedamountl,tv_amount_tobe_collectedl;
    String biltype;
    EditText endMilage;
    EditText ed_tip;
    EditText amount;
    String Str_tip="";
    String Str_Amount="";
    /**
     * Filled from spinner selections in onItemSelected and sent as wait_time_option; it stays
     * empty until the spinner reports a selection.
     */
    private String selectedWaitTimeOption = "";
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    /**
     * Read once when the activity is constructed, so the trip id sent is whatever the singleton
     * held at that moment.
     */
    private SchedualObjectDataModel schedualObjectDataModel=callDetailSingleton.getSchedualObjectDataModel();
    /**
     * Display label for the payment mode; it stays empty when payment_mod contains none of the
     * three keywords checked in onCreate.
     */
    String  paym = "";
    Button update, cancel;
    Dialog Dropdialog;
    EditText checkNo;
    private String milage="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment_screen);
        Intent intent=getIntent();
        billingtype=intent.getStringExtra("billingtype");
        // This is a substring test, and only the Privatepay case gets a display label; for any
        // other billing type biltype remains null.
        if(billingtype.contains("Privatepay")){
            biltype="Private Pay";
        }
        payment_mod=intent.getStringExtra("payment_mod");
        // The three checks run in order and do not exclude each other, so the last match wins; for
        // example, an extra of "Check/Cash" ends up as "Cash".
        if(payment_mod.contains("Creditcard")){
            paym= "Credit Card";
        }
        if(payment_mod.contains("Check")){
            paym="Check";
        }
        if(payment_mod.contains("Cash")){
            paym="Cash";
        }
        // The wait time may be absent; initViews only preselects the spinner when this is
        // non-null.
        waittime=intent.getStringExtra("waittime");
        tobecollectedamoun=intent.getStringExtra("tobecollectedamount");
        precollectedamount=intent.getStringExtra("precollectedamount");
        initViews();
    }

    private void initViews() {
        progress=new ProgressDialog(this);
        Spinner spinner = findViewById(R.id.spinner);
        tv_btypel=findViewById(R.id.tv_btypel);
        tv_modofpaymentl=findViewById(R.id.tv_modofpaymentl);
        tv_precollectedamountl=findViewById(R.id.tv_precollectedamountl);
        tv_amount_tobe_collectedl=findViewById(R.id.tv_amount_tobe_collectedl);
        btype=findViewById(R.id.tv_btype);
        tv_precollectedamount=findViewById(R.id.tv_precollectedamount);
        tv_amount_tobe_collected=findViewById(R.id.tv_amount_tobe_collected);
        tv_modofpayment=findViewById(R.id.tv_modofpayment);
        amount=findViewById(R.id.ammountET);
        ed_tip=findViewById(R.id.ed_tip);
        doneBtn=findViewById(R.id.loginBtn);
        doneBtn.setEnabled(true);
        tv_precollectedamount.setText("$"+precollectedamount);
        tv_amount_tobe_collected.setText("$"+tobecollectedamoun);
        tv_modofpayment.setText(""+paym);
        btype.setText(""+biltype);
        // This field works as a time entry. Tapping it opens a 24-hour TimePickerDialog set to the
        // current time, and the chosen time is written zero-padded, so 9 and 5 become "09:05".
        // doCallPaymentDone later sends this text as wait_time_by_driver.
        ed_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");

                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(PaymentScreen.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        ed_tip.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });


            // The two billing checks are independent substring tests. A value containing both
            // keywords gets both sets of changes, with the Account block applied last.
            if(billingtype.contains("Privatepay"))
            {
                spinner.setVisibility(View.VISIBLE);
                tv_amount_tobe_collectedl.setVisibility(View.VISIBLE);
                ed_tip.setVisibility(View.VISIBLE);
            }
        // For account billing, the billing rows and the amount field are hidden with INVISIBLE, so
        // they keep their layout space and the spinner and time field stay where they are.
        if(billingtype.contains("Account"))
        {
            spinner.setVisibility(View.VISIBLE);
            tv_btypel.setVisibility(View.INVISIBLE);
            tv_modofpaymentl.setVisibility(View.INVISIBLE);
            tv_precollectedamountl.setVisibility(View.INVISIBLE);
            tv_amount_tobe_collectedl.setVisibility(View.INVISIBLE);
            ed_tip.setVisibility(View.VISIBLE);
            amount.setVisibility(View.INVISIBLE);
        }
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    doCallPaymentDone();

                }
            });
        spinner.setOnItemSelectedListener(this);
        // The spinner's items come from the R.array.states resource. Android reports the initial
        // selection to onItemSelected, so selectedWaitTimeOption normally holds the shown item
        // even if the driver never touches the spinner.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.states, R.layout.spinner_gray);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if(waittime != null)
        {
            // When the waittime extra matches an item's text, the spinner starts on that item.
            spinner.setSelection(adapter.getPosition(waittime));
        }



    }


    /**
     * Reads the amount and time fields at the moment Done is tapped and posts them with the
     * selected wait-time option. Both requests in this class go to the same driver_schedule.php
     * endpoint and differ only in action and fields.
     */
    private void doCallPaymentDone() {
        Str_Amount=amount.getText().toString();
        Str_waittime=ed_tip.getText().toString();
        UserDataSingleton userData= UserDataSingleton.getInstance(this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params=new RequestParams();
        params.put("action","paymentinfo");
        params.put("driverID",userData.drv_code);
        params.put("tripID",schedualObjectDataModel.tdid);
        params.put("wait_time_option",selectedWaitTimeOption);
        params.put("amount_collected_by_driver",Str_Amount);
        params.put("wait_time_by_driver",Str_waittime);

        this.asHclient.post("https://" + userData.domain + "/android/driver_schedule.php?",
                params, new AsyncHttpResponseHandler() {
                    public void onStart() {
                        // A new dialog is shown only if none is already showing, so repeated taps
                        // do not stack progress dialogs.
                        if (PaymentScreen.this.progress != null && !PaymentScreen.this.progress.isShowing()) {
                            PaymentScreen.this.progress = ProgressDialog.show(PaymentScreen.this, "Updating", "Please wait...", true, false);
                        }
                    }

                    public void onRetry(int retryNo) {
                    }

                    public void onProgress(int bytesWritten, int totalSize) {
                    }

                    public void onFinish() {
                        if (PaymentScreen.this.progress.isShowing()) {
                            PaymentScreen.this.progress.dismiss();
                        }
                    }

                    // The body must be JSON with a "status" key. A parse error or a missing key
                    // falls into the catch and shows the same message as a non-"true" status. Only
                    // a case-insensitive "true" leads on to the mileage dialog.
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String str = new String(responseBody, "UTF-8");
                            Log.d("Webservices", str);
                            JSONObject jsonObject = new JSONObject(str);
                            String status = jsonObject.getString("status");


                            if (status.equalsIgnoreCase("true")) {

                                Toast.makeText(PaymentScreen.this, "Payment Updated", Toast.LENGTH_LONG).show();

                              startDialog();

                            } else {

                                Toast.makeText(PaymentScreen.this, "something went wrong please try again or contact support", Toast.LENGTH_LONG).show();

                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(PaymentScreen.this, "something went wrong please try again or contact support", Toast.LENGTH_LONG).show();
                        }
                    }

                    // A network or HTTP failure only shows a toast and nothing is retried; the
                    // driver can tap Done again.
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(PaymentScreen.this.getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                        error.printStackTrace(System.out);
                    }
                });

    }
    /**
     * Each call builds a new Dialog and replaces the Dropdialog, cancel, update and endMilage
     * fields, so doGetUpdateCallStatus reads the mileage from the newest dialog. Cancel only
     * closes the dialog, and the payment already posted stays recorded.
     */
    public void startDialog() {


        Dropdialog = new Dialog(PaymentScreen.this);
        Dropdialog.setContentView(R.layout.drop_dialog);
        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);
        endMilage = Dropdialog.findViewById(R.id.endmilage);



        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Dropdialog.dismiss();

            }
        });

        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                doGetUpdateCallStatus();
            }
        });
        Dropdialog.show();
    }

    private boolean validateData(EditText milage, EditText checkNo) {
        boolean condition;
        if(selectedWaitTimeOption.equals("check")){

            if(milage.getText().length()==0){
                if(checkNo.getText().length()==0)
                    condition = true;
                else
                    condition = false;
            }else{
                condition = false;
            }

        }else{
            if(milage.getText().length()!=0){
                condition = false;
            }else{
                condition = true;
            }
        }
        return condition;
    }



    /**
     * Stores the text of the chosen item. The checks below assign that same text for "Yes", "No"
     * and "Maybe", so the value sent is always the item text exactly as shown.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The selected wait time option
        String item = parent.getItemAtPosition(pos).toString();
        selectedWaitTimeOption=item;



        if(item.equals("Yes")){
            selectedWaitTimeOption = "Yes";
        }if(item.equals("No")){
            selectedWaitTimeOption = "No";
        }if(item.equals("Maybe")){
            selectedWaitTimeOption = "Maybe";
        }

    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
    /**
     * Posts the trip status as the fixed code "4" together with the end mileage exactly as typed,
     * which may be empty. It runs only from the Update button, after the payment post has
     * succeeded.
     */
    public void doGetUpdateCallStatus()
    {
        UserDataSingleton userData=UserDataSingleton.getInstance(this);

        asHclient.setURLEncodingEnabled(false);
        RequestParams params=new RequestParams();
        params.put("action","updateCurrentTrip_Status");
        params.put("driverID",userData.drv_code);
        params.put("tripID",schedualObjectDataModel.tdid);
        params.put("tripstatus", "4");
        params.put("endMilage",endMilage.getText().toString());
        this.asHclient.post("https://"+userData.domain+"/android/driver_schedule.php?",params,new AsyncHttpResponseHandler()
        {
            public void onStart() {
                if( progress!= null && !progress .isShowing() )
                {
                    progress = ProgressDialog.show(PaymentScreen.this, "Updating List", "Please wait...", true, false);
                }

            }
            public void onRetry(int retryNo) {
            }

            public void onProgress(int bytesWritten, int totalSize) {
            }

            public void onFinish() {
                if(progress.isShowing())
                {
                    progress.dismiss();
                }
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String str = new String(responseBody, "UTF-8");
                    Log.d("Webservices",str);
                    JSONObject jsonObject=new JSONObject(str);
                    String status=jsonObject.getString("status");
                    // The dialog is dismissed before finish() so the activity does not close with
                    // a window still attached. On a false status or a parse error the dialog stays
                    // open, so the driver can press Update again.
                    if (status.equalsIgnoreCase("true"))
                    {
                        Dropdialog.dismiss();
                        finish();

                    }
                    else
                    {
                        Toast.makeText(PaymentScreen.this, "Call status not updated.Kindly go back and refresh call schedule list" , Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(PaymentScreen.this, "Call status not updated.Kindly go back and refresh call schedule list" , Toast.LENGTH_LONG).show();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Toast.makeText(PaymentScreen.this.getApplicationContext(),"Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }
        });
    }
}
