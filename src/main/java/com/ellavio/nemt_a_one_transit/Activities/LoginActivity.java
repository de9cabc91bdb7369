/*
 * Runs the driver sign-in screen. It gathers a user name, password and domain, asks that domain's
 * driver_login.php for a vehicle list, has the user pick a vehicle, and then posts the login. A
 * login click moves through stages kept in vehicalListUpdated and selectVehical: the first click
 * (with GPS on) loads vehicles, picking one sets selectVehical, and a later click calls LogINPost.
 * Picking a vehicle also calls LogINPost at once when um.getmsg returned a saved name and password
 * in onCreate. The working strings userNameStr, userPasswordStr and userDomainStr are shared by
 * every request and must be filled before a URL is built. After a successful login,
 * updateUserLogin decides whether the questionnaire screen or the main screen opens next.
 */
package com.ellavio.nemt_a_one_transit.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.ellavio.nemt_a_one_transit.DataBase.NEMTCloudDBHandler;
import com.ellavio.nemt_a_one_transit.DataModels.VehicleObjectDataModel;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.aflak.libraries.callback.FingerprintDialogCallback;
import me.aflak.libraries.dialog.FingerprintDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Request code handed to requestPermissions in getPermissions and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST = 100;
    /**
     * Becomes true only after updateVehicleList has parsed every vehicle. doGetUserLogint1 resets
     * it to false when the vehicle lookup throws. Together with selectVehical it decides which
     * stage a login click runs.
     */
    private Boolean vehicalListUpdated = false;
    private EditText userNameET, userPasswordET, userDomainET;
    /**
     * Holds the dialog built by showAlertDialog so that both of its buttons can dismiss it. It is
     * static, so it always refers to the last such dialog created by any instance.
     */
    static AlertDialog alert;
    /**
     * Labels for the vehicle picker, kept in the same order as vehicleObjectDataModelList. It
     * stays null until the first list loads. For example, vname "Van" and vnumber "12" give the
     * label "Van ( 12 )".
     */
    private CharSequence[] vehicleStringList;
    private List<VehicleObjectDataModel> vehicleObjectDataModelList = new ArrayList<>();
    /**
     * A value of -1 means no vehicle is chosen. Any other value is an index into both vehicle
     * lists, set by the picker. LogINPost calls get() with it, so it must be a valid index before
     * that call.
     */
    private int selectVehical = -1;
    private Button loginButton, hybridWebLinkButton, userVehicalET;
    private ProgressDialog progress;
    private CheckBox rememberMeCheckButton;
    private String userNameStr = "", userPasswordStr = "", userDomainStr = "";
    /**
     * Sent as the "imei" parameter. It stays "" unless onResume fills it.
     */
    private String phoneIMINum = "";
    LocationManager manager;
    UserSessionManager um;

    private AsyncHttpClient asHclient = new AsyncHttpClient();
    Button btn_finger;
    /**
     * Read in onCreate through um.getmsg, using the same keys that LogINPost's success handler
     * passes to um.setmsg. They feed updateStringsFromSaved and the immediate login after a
     * vehicle is picked.
     */
    String SaveUserName,SaveUserPass;
    String SaveUserURL = "";
    /**
     * Filled later by instance-id listeners, so it can still be null when a login click reaches
     * SendToken.
     */
    String FCMToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firebase is initialised before FirebaseInstanceId is used a few lines below.
        FirebaseApp.initializeApp(LoginActivity.this);
        // requestWindowFeature has to be called before setContentView; Android throws if it comes
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_screen);

        // The token arrives later through this listener, and until then FCMToken stays null. If
        // the task fails, the user only sees a toast with the exception text.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(LoginActivity.this, "" + task.getException(), Toast.LENGTH_SHORT).show();
                } else {
                    InstanceIdResult token = task.getResult();
                    FCMToken = token.getToken();

                }
            }
        });
        um = new UserSessionManager();
        // Its GPS-provider check gates onResume's auto-forward, every login click and the
        // fingerprint callback.
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // initView must run before initActions, because the listeners are attached to the views it
        // looks up.
        initView();
        initActions();
        // Runtime permission prompts exist only from API 23, which matches the @RequiresApi on
        // getPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissions();
        }

        NEMTCloudDBHandler db = new NEMTCloudDBHandler(this);
        // These calls use the same three keys that LogINPost stores after a successful login.
        // Their values are used with isEmpty below and in the vehicle picker.
        SaveUserName = um.getmsg(getApplicationContext(),"userNameStr");
        SaveUserPass = um.getmsg(getApplicationContext(),"userPasswordStr");
        SaveUserURL = um.getmsg(getApplicationContext(),"userDomainStr");
        // On API 23 and later, both outcomes of the saved-credential test set the fingerprint
        // button to GONE. Below API 23 the button keeps whatever visibility the layout gives it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!SaveUserName.isEmpty() && !SaveUserPass.isEmpty()){
                btn_finger.setVisibility(View.GONE);
            }
            else{
                btn_finger.setVisibility(View.GONE);
            }
        }

    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onResume() {
        super.onResume();

        try {
            // When GPS is on and the singleton reports a logged-in user, the screen hands over to
            // MainFragmentActivity and finishes itself. There is no return here, so the rest of
            // onResume still runs afterwards.
            if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && UserDataSingleton.getInstance(LoginActivity.this).isLoggedIn) {
                Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        } catch (Exception e) {
            // Any exception from this check is printed and ignored, so the login screen stays in
            // use.
            e.printStackTrace();
        }
// FETCH IMEI NUMBER HERE
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE, phoneIMINum keeps its previous value. Only the remembered
            // fields are restored before the early return.
            if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                updateTextFeildsRememberMe();
                return;
            } else {

                // From API 26 a fresh random UUID string is used, so the value changes on every
                // resume. Older releases read it from TelephonyManager.getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    phoneIMINum = UUID.randomUUID().toString();
                } else {
                    phoneIMINum = telephonyManager.getDeviceId().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both paths through the id step end by restoring the remembered fields.
        updateTextFeildsRememberMe();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // Creating a ProgressDialog here means progress is never null when a request callback
        // calls isShowing or cancel. Each request's onStart replaces it with the dialog that is
        // actually shown.
        progress = new ProgressDialog(LoginActivity.this);

        userNameET = findViewById(R.id.userNameET);
        userPasswordET = findViewById(R.id.userPasswordET);
        userDomainET = findViewById(R.id.userDomainET);

        rememberMeCheckButton = findViewById(R.id.rememberMeCheckButton);
        loginButton = findViewById(R.id.loginButton);
        hybridWebLinkButton = findViewById(R.id.hybridWebLinkButton);
        userVehicalET = findViewById(R.id.userVehicalET);
        btn_finger = findViewById(R.id.btn_finger);
    }


    private void initActions() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stage order matters: GPS is checked first, then whether vehicles still need
                // loading, then whether one has been picked. Only after all three checks pass does
                // the click post the login.
                if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                    showAlertDialog();


                } else if (!vehicalListUpdated && selectVehical == -1) {
                    // First stage: the fields are copied and encoded before doGetVehicalList
                    // builds its URL from userDomainStr. The remember-me choice is saved at this
                    // point too.
                    updateStrings();//UPDATE STRINGS
                    rememberMeAction();
                    doGetVehicalList();

                } else if (selectVehical == -1) {
                    // This branch is reached once the vehicle list has loaded but no vehicle has
                    // been picked yet.
                    Toast.makeText(LoginActivity.this, "Select a Vehicle First !", Toast.LENGTH_LONG).show();

                } else {



                    // When no token has arrived yet, a new request is started. It completes
                    // asynchronously, though, so SendToken on the next line gets whatever FCMToken
                    // holds right now.
                    if(FCMToken == null || FCMToken.isEmpty() ){
                        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    Toast.makeText(LoginActivity.this, "" + task.getException(), Toast.LENGTH_SHORT).show();
                                } else {
                                    InstanceIdResult token = task.getResult();
                                    FCMToken = token.getToken();
                                }
                            }
                        });
                    }
                    // SendToken builds its URL from userDomainStr as it was set during the earlier
                    // stage. updateStrings then refreshes all three strings from the fields before
                    // LogINPost runs.
                    SendToken(FCMToken);
                    updateStrings();//UPDATE STRINGS
                    rememberMeAction();

                    try {
                        // Any exception thrown while LogINPost builds its request, such as an
                        // index error from the vehicle list, is printed and swallowed.
                        LogINPost();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
        });

        userVehicalET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The picker's item index matches vehicleObjectDataModelList, because
                // updateVehicleList fills both lists in the same loop.
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("Pick a Vehicle");
                builder.setItems(vehicleStringList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userVehicalET.setText(vehicleStringList[which]);
                        selectVehical = which;

                        // If onCreate found a saved name and password, picking a vehicle logs in
                        // straight away with the current working strings, so no second login click
                        // is needed.
                        if(!SaveUserName.isEmpty() && !SaveUserPass.isEmpty()){


                            try {
                                LogINPost();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                builder.show();


            }
        });

        btn_finger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the fingerprint dialog, whose success callback runs the staged login
                // logic.
                FingerPrint();
            }
        });

    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the window of the given view.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Copies the three fields into the working strings. Only the domain is trimmed and
     * URL-encoded; the name and password are kept exactly as typed. For example, " a b " is
     * trimmed to "a b" and then encoded to "a+b".
     */
    private void updateStrings() {

        userNameStr = userNameET.getText().toString();
        userPasswordStr = userPasswordET.getText().toString();
        userDomainStr = userDomainET.getText().toString().trim();
        try {
            userDomainStr = URLEncoder.encode(userDomainStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same job as updateStrings, but it takes the values read in onCreate instead of the text
     * fields. It is used by the first stage of the fingerprint path.
     */
    private void updateStringsFromSaved() {

        userNameStr = SaveUserName;
        userPasswordStr = SaveUserPass;

        try {
            userDomainStr = URLEncoder.encode(SaveUserURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the checkbox state to the same preferences file that updateTextFeildsRememberMe
     * reads. When the box is checked it stores the current working strings; otherwise it blanks
     * them. The stored domain is the encoded form, and commit writes synchronously before the
     * caller goes on.
     */
    private void rememberMeAction() {


        SharedPreferences sPreferences = getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();

        if (rememberMeCheckButton.isChecked()) {
            editor.putBoolean("rememberMeAction", true);
            editor.putString("userNameStr", userNameStr);
            editor.putString("userPasswordStr", userPasswordStr);
            editor.putString("userDomainStr", userDomainStr);
            editor.commit();
        } else {
            editor.putBoolean("rememberMeAction", false);
            editor.putString("userNameStr", "");
            editor.putString("userPasswordStr", "");
            editor.putString("userDomainStr", "");
            editor.commit();

        }


    }

    /**
     * Restores the fields only when the remember-me flag was saved as true. The domain shown is
     * the stored, already encoded text.
     */
    private void updateTextFeildsRememberMe() {

        SharedPreferences sPreferences = getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);

        if (sPreferences.getBoolean("rememberMeAction", false)) {
            userNameStr = sPreferences.getString("userNameStr", "");
            userPasswordStr = sPreferences.getString("userPasswordStr", "");
            userDomainStr = sPreferences.getString("userDomainStr", "");

            userNameET.setText(userNameStr);
            userPasswordET.setText(userPasswordStr);
            userDomainET.setText(userDomainStr);
            rememberMeCheckButton.setChecked(true);

        }


    }

    /**
     * Reads the first element of the "userdata" array. getString throws JSONException when a key
     * is missing; the catch then stops everything after that point, so nothing further is stored
     * and the screen does not change.
     */
    private void updateUserLogin(JSONObject object) {
        try {
            JSONArray arr = object.getJSONArray("userdata");
            JSONObject obj = arr.getJSONObject(0);
            String driverpayroll = obj.getString("driverpayroll");
            String pickupsignature = obj.getString("pickupsignature");
            String dropsignature = obj.getString("dropsignature");
            String gasreceipt = obj.getString("gasreceipt");
            String offlinemode = obj.getString("offlinemode");
            String pickdropodometer = obj.getString("pickdropodometer");
            String questionnaire = obj.getString("questionnaire");
            // The feature flags are passed to um.setmsg as the strings the server returned.
            um.setmsg(getApplicationContext(), "pickdropodometer", pickdropodometer);
            um.setmsg(getApplicationContext(), "gasreceipt", gasreceipt);
            um.setmsg(getApplicationContext(), "dropsignature", dropsignature);
            um.setmsg(getApplicationContext(), "pickupsignature", pickupsignature);
            um.setmsg(getApplicationContext(), "driverpayroll", driverpayroll);
            um.setmsg(getApplicationContext(), "offlinemode", offlinemode);
            String driveravailability = obj.getString("driveravailability");
            um.setmsg(getApplicationContext(), "driveravailability", driveravailability);

            String drv_code = obj.getString("drv_code");
            String driver_ID = obj.getString("Drvid");
            String fname = obj.getString("fname");
            String lname = obj.getString("lname");


            // questionnaire "1" stores the driver details and lets getQuestions pick the next
            // screen. "0" stores them together with the logged-in flag and opens the main screen.
            // Any other value stores nothing in this file and leaves the user on the login screen.
            if(questionnaire.equals("1")){
                SharedPreferences settings = getSharedPreferences("com.ellavio.nemt_disptach_hospic.user",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("QST_DRIVER_CODE", drv_code);
                editor.putString("QST_DRIVER_F_NAME", fname);
                editor.putString("Drvid",driver_ID);
                editor.putString("QST_DRIVER_L_NAME", lname);
                // userDomainStr is stored here in its URL-encoded form.
                editor.putString("QST_DRIVER_DOMAIN", userDomainStr);
                editor.commit();



                // In this branch, the logged-in flag is set by getQuestions once its response has
                // parsed.
                getQuestions();
            }else if (questionnaire.equals("0")){

                SharedPreferences settings = getSharedPreferences("com.ellavio.nemt_disptach_hospic.user",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("QST_DRIVER_CODE", drv_code);
                editor.putString("QST_DRIVER_F_NAME", fname);
                editor.putString("Drvid",driver_ID);
                editor.putString("QST_DRIVER_L_NAME", lname);
                editor.putString("QST_DRIVER_DOMAIN", userDomainStr);
                editor.putBoolean("QST_DRIVER_LOGGEDIN_STATUS",true);
                editor.commit();



                // The activity finishes after starting the main screen, so pressing back does not
                // return to login.
                Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A GET form of the login. The credentials go both in params and in the query string. On
     * success it only stores the raw response under "UserLoginData"; it does not call
     * updateUserLogin, so it never changes screens.
     */
    public void doGetUserLogint1() {
        String androidID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "login");
        params.put("username", userNameStr);
        params.put("password", userPasswordStr);
        params.put("imei", phoneIMINum);
        params.put("udid", androidID);
        try {
            // ArrayList.get(-1) throws when no vehicle is picked. In that case the vehicle params
            // are left out and both stage fields are reset, so the next click loads the list
            // again.
            VehicleObjectDataModel vehicleObjectDataModel = vehicleObjectDataModelList.get(selectVehical);
            params.put("vnumber", vehicleObjectDataModel.vnumber);
            params.put("vname",vehicleObjectDataModel.vname);
            params.put("id",vehicleObjectDataModel.id);
        } catch (Exception e) {
            e.printStackTrace();
            vehicalListUpdated = false;
            selectVehical = -1;
        }
        String url = "https://" + this.userDomainStr + "/android/driver_login.php?action=login&username="+userNameStr+"&password="+userPasswordStr+"&imei="+phoneIMINum+"&udid="+androidID;
        asHclient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The last argument makes the dialog cancelable. Assigning progress here means
                // onFinish and onFailure act on this dialog.
                progress = ProgressDialog.show(LoginActivity.this, "Requesting for login", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String content = new String(responseBody, "UTF-8");
                    Log.i("loginRes", content);
                    JSONObject myObjText = new JSONObject(content);
                    String status = myObjText.getString("status");
                    // The status comparison ignores case, so "TRUE" also counts as success.
                    if (status.equalsIgnoreCase("true")) {
                        SharedPreferences userLoginDataPrefs = LoginActivity.this.getSharedPreferences("com.ellavio.nemt_disptach_hospic",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor userLoginDataEditor = userLoginDataPrefs.edit();
                        userLoginDataEditor.putString("UserLoginData", content);
                        userLoginDataEditor.commit();

                    } else {
                        // When the server gives no "error" key, getString throws and the catch
                        // below only prints the exception.
                        String error = myObjText.getString("error");
                        Toast.makeText(LoginActivity.this, "" + error, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

                // On failure the dialog is cancelled and a generic network or domain message is
                // shown.
                progress.cancel();
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onFinish() {

                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }

    public void LogINPost() {


        // With selectVehical at -1, get() throws IndexOutOfBoundsException before any request is
        // sent. Both callers catch it.
        VehicleObjectDataModel vehicleObjectDataModel = vehicleObjectDataModelList.get(selectVehical);
        String     androidID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("action", "login");
        params.put("username", userNameStr);
        params.put("password", userPasswordStr);
        params.put("imei", phoneIMINum);
        params.put("vname", vehicleObjectDataModel.vname);
        params.put("vnumber", vehicleObjectDataModel.vnumber);
        params.put("id",vehicleObjectDataModel.id);
        params.put("udid", androidID);


        // This is the same script the vehicle list comes from. All login fields are sent as POST
        // params.
        String url1 = "https://" + this.userDomainStr + "/android/driver_login.php?";

        asHclient.post(url1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(LoginActivity.this, "Requesting for login", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String content = new String(responseBody, "UTF-8");
                    Log.d("loginChecks", content);
                    JSONObject myObjText = new JSONObject(content);
                    String status = myObjText.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        // updateUserLogin runs first and may already start the next activity. The
                        // raw response and the credentials are then stored later in this same
                        // callback.
                        updateUserLogin(myObjText);
                        SharedPreferences userLoginDataPrefs = LoginActivity.this.getSharedPreferences("com.ellavio.nemt_disptach_hospic",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor userLoginDataEditor = userLoginDataPrefs.edit();
                        userLoginDataEditor.putString("UserLoginData", content);
                        userLoginDataEditor.commit();

                        // These keys match the ones onCreate reads back through um.getmsg for the
                        // saved-credential paths.
                        um.setmsg(getApplicationContext(),"userNameStr",LoginActivity.this.userNameStr);
                        um.setmsg(getApplicationContext(),"userPasswordStr",LoginActivity.this.userPasswordStr);
                        um.setmsg(getApplicationContext(),"userDomainStr",LoginActivity.this.userDomainStr);


                    } else {
                        // The server's "error" text is shown as it is. If the key is missing,
                        // getString throws and the catch shows the exception message instead.
                        String error = myObjText.getString("error");
                        Toast.makeText(LoginActivity.this, "" + error, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any parse failure, including a body that is not JSON, ends up here and is
                    // shown as a toast.
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, " " + e.getMessage(), Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                progress.cancel();
                Toast.makeText(LoginActivity.this, " " + error.getMessage(), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);


            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }


        });

    }


    /**
     * Gson maps each "data" element to a VehicleObjectDataModel. The label array is sized to the
     * data length and the model list is cleared first, so indices line up; for example, with two
     * entries, picker index 1 selects the second model. If parsing fails partway, the lists are
     * left partly filled and vehicalListUpdated stays unchanged.
     */
    private void updateVehicleList(JSONObject object) {

        Gson gson = new Gson();
        try {
            JSONArray vehicleArr = object.getJSONArray("data");
            vehicleStringList = new CharSequence[vehicleArr.length()];
            vehicleObjectDataModelList.clear();
            for (int i = 0; i < vehicleArr.length(); i++) {


                VehicleObjectDataModel vehile = gson.fromJson(vehicleArr.getJSONObject(i).toString(), VehicleObjectDataModel.class);
                vehicleObjectDataModelList.add(vehile);
                vehicleStringList[i] = vehile.vname + " ( " + vehile.vnumber + " )";

            }


            // The vehicle picker button becomes visible only here, after a successful parse.
            userVehicalET.setVisibility(View.VISIBLE);
            vehicalListUpdated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the "getvehicles" action to the entered domain. If the status is anything other than
     * "true", a toast is shown and vehicalListUpdated stays false, so the next login click tries
     * again.
     */
    public void doGetVehicalList() {

        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("action", "getvehicles");


        String url = "https://" + this.userDomainStr + "/android/driver_login.php?";

        asHclient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(LoginActivity.this, "Checking Vehicle List", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String content = new String(responseBody, "UTF-8");
                    Log.d("Webservices", content);
                    JSONObject myObjText = new JSONObject(content);
                    String status = myObjText.getString("status");
                    if (status.equalsIgnoreCase("true")) {

                        // Only a "true" status fills the lists and moves the login click on to the
                        // pick-a-vehicle stage.
                        updateVehicleList(myObjText);
                    } else {
                        Toast.makeText(LoginActivity.this,"Vehicle List Not Available",Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Shows the library's error message instead of the generic text used in
                // doGetUserLogint1.
                progress.cancel();
                Toast.makeText(LoginActivity.this, " " + error.getMessage(), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);


            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();

                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }


        });


    }

    /**
     * Set by a first back press and cleared by a Handler 2000 ms later. A second press inside that
     * window sends the user to the home screen and finishes this activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // There is no return after the exit branch, so on a second press the flag, toast and timer
        // below still run.
        if (doubleBackToExitPressedOnce) {

            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler uses the looper of the thread that creates it. Here that is the UI thread,
        // so the reset runs on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * setCancelable(false) stops the back key from closing the dialog. Settings opens the system
     * location settings screen. Both buttons dismiss the dialog through the static alert, which is
     * assigned just before show.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You need to activate location service to use this feature. Please turn on network or GPS mode in location settings")
                .setTitle("Enable GPS")
                .setCancelable(false)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                                startActivity(intent);
                                alert.dismiss();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alert.dismiss();
                            }
                        });
        alert = builder.create();
        alert.show();
    }




    /**
     * Posts the token together with ANDROID_ID to userRegistration.php on the current domain. On
     * success the body is only logged and parsed.
     */
    public void SendToken(String getToken) {
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        String androidID = Settings.Secure.getString(this.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("action","add_reg_id");
        params.put("reg_id", getToken);
        params.put("udid", androidID);
        String url1 = "https://" + this.userDomainStr + "/android/userRegistration.php?";

        asHclient.post(url1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody, "UTF-8");
                    Log.d("Webservices", content);
                    JSONObject myObjText = new JSONObject(content);
                    String status = myObjText.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // progress is never null here because initView creates it, even though this
                // request never shows a dialog of its own.
                progress.cancel();
                Toast.makeText(LoginActivity.this.getApplicationContext(), " " + error.getMessage(), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onFinish() {

            }


        });
    }

    /**
     * Checks each permission, collects the ones not yet granted and asks for all of them in a
     * single system prompt. If everything is already granted, no prompt appears.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissions() {
        //OBTAIN PERMISSION LIST AND IF SOME PERMISSIONS ARE NOT GRANTED, PROMPT A DIALOG FOR REQUESTING PERMISSIONS
        int permforeground = checkCallingOrSelfPermission("android.permission.FOREGROUND_SERVICE");
        int permFineLocation = checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
        int permCoarseLocation = checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
        int permNetworkState = checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");
        int permInternet = checkCallingOrSelfPermission("android.permission.INTERNET");
        int permWifiState = checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE");
        int permChangeWifiState = checkCallingOrSelfPermission("android.permission.CHANGE_WIFI_STATE");
        int permWriteStorage = checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        int permCamera = checkCallingOrSelfPermission("android.permission.CAMERA");
        int permChangeNetworkState = checkCallingOrSelfPermission("android.permission.CHANGE_NETWORK_STATE");
        int permAccounts = checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS");
        int permPhoneState = checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        int permBootCompleted = checkCallingOrSelfPermission("android.permission.RECEIVE_BOOT_COMPLETED");
        int permReadStorage = checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
////////CHECK WHTHER EVERY PERMISSION IS GRANTED OR NOT////////////

        List<String> permList = new ArrayList<String>();

        // The order of these checks sets the order of names in the request array, and the results
        // come back in that order.
        if (permforeground != PackageManager.PERMISSION_GRANTED) {
            permList.add("android.permission.FOREGROUND_SERVICE");
        }
        if (permFineLocation != PackageManager.PERMISSION_GRANTED) {

            permList.add("android.permission.ACCESS_FINE_LOCATION");

        }
        if (permPhoneState != PackageManager.PERMISSION_GRANTED) {

            permList.add("android.permission.READ_PHONE_STATE");

        }

        if (permCoarseLocation != PackageManager.PERMISSION_GRANTED) {

            permList.add("android.permission.ACCESS_COARSE_LOCATION");
        }

        if (permNetworkState != PackageManager.PERMISSION_GRANTED) {

            permList.add("android.permission.ACCESS_NETWORK_STATE");
        }

        if (permInternet != PackageManager.PERMISSION_GRANTED) {

            permList.add("android.permission.INTERNET");
        }

        if (permWifiState != PackageManager.PERMISSION_GRANTED) {

            permList.add("android.permission.ACCESS_WIFI_STATE");
        }

        if (permChangeWifiState != PackageManager.PERMISSION_GRANTED) {
            permList.add("android.permission.CHANGE_WIFI_STATE");

        }

        if (permWriteStorage != PackageManager.PERMISSION_GRANTED) {
            permList.add("android.permission.WRITE_EXTERNAL_STORAGE");

        }
        if (permBootCompleted != PackageManager.PERMISSION_GRANTED) {
            permList.add("android.permission.WRITE_EXTERNAL_STORAGE");

        }
        if (permReadStorage != PackageManager.PERMISSION_GRANTED) {
            permList.add("android.permission.READ_EXTERNAL_STORAGE");

        }
        if (permCamera != PackageManager.PERMISSION_GRANTED) {

            permList.add("android.permission.CAMERA");
        }

        if (permChangeNetworkState != PackageManager.PERMISSION_GRANTED) {

            permList.add("android.permission.CHANGE_NETWORK_STATE");
        }

        if (permAccounts != PackageManager.PERMISSION_GRANTED) {

            permList.add("android.permission.GET_ACCOUNTS");
        }
//////////IF THERE ARE SOME UNGRANTED PERMISSION"S STRINGS JUST PROMPT USER FOR THESE PERMISSIONS///////////////////////
        if (!permList.isEmpty()) {

            // requestPermissions returns at once. The answers arrive later in
            // onRequestPermissionsResult under PERMISSIONS_REQUEST.
            requestPermissions(permList.toArray(new String[permList.size()]), PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {

                // grantResults[i] is the outcome for permissions[i]. The outcomes are only logged;
                // phoneIMINum gets filled on the next onResume.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }
            }
            break;
            default: {
                // Results for any other request code are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Shows a fingerprint prompt. On success it runs the same stage checks as the login button,
     * except that the first stage takes its credentials from the values saved in onCreate through
     * updateStringsFromSaved. The final stage sends the token and refreshes the working strings
     * from the text fields.
     */
    public void FingerPrint(){
        FingerprintDialog.initialize(this)
                .title("Signin")
                .message("Please Put Your Finger on FingerSensor.")
                .callback(new FingerprintDialogCallback() {
                    @Override public void onAuthenticationSucceeded() {

                        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                            showAlertDialog();


                        } else if (!vehicalListUpdated && selectVehical == -1) {
                            updateStringsFromSaved();//UPDATE STRINGS
                            rememberMeAction();
                            doGetVehicalList();

                        } else if (selectVehical == -1) {
                            Toast.makeText(LoginActivity.this, "Select a Vehicle First !", Toast.LENGTH_LONG).show();

                        } else {



                            if(FCMToken == null || FCMToken.isEmpty() ){
                                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                        if (!task.isSuccessful()) {
                                            Toast.makeText(LoginActivity.this, "" + task.getException(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            InstanceIdResult token = task.getResult();
                                            FCMToken = token.getToken();
                                        }
                                    }
                                });
                            }
                            SendToken(FCMToken);
                            updateStrings();//UPDATE STRINGS
                            rememberMeAction();

                        }


                    }

                    @Override public void onAuthenticationCancel() {
                        // Cancelling the prompt only shows a toast and changes no login state.
                        Toast.makeText(LoginActivity.this,"Failed Auth",Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Asks the server for the driver's questionnaire details, using the singleton's Drvid and
     * domain. When the singleton's domain is empty, it falls back to userDomainStr.
     */
    public void getQuestions(){

        UserDataSingleton drvSin = UserDataSingleton.getInstance(this);
        String driver_ID = drvSin.Drvid;

        asHclient.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("action","send_drv_qdetail");
        params.put("driverID", driver_ID);
        String domain = drvSin.domain;
        if(domain.isEmpty()){
            domain = userDomainStr;
        }


        String url1 = "https://" + domain + "/android/driver_login.php?";

        asHclient.post(url1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody, "UTF-8");
                    Log.i("checkDetails", content);
                    JSONObject myObjText = new JSONObject(content);
                    // Every response that parses sets the logged-in flag before any screen opens.
                    // A "true" status then opens QuestionAnswerActivity, and any other status
                    // opens MainFragmentActivity.
                    String status = myObjText.getString("status");
                    SharedPreferences settings = LoginActivity.this.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("QST_DRIVER_LOGGEDIN_STATUS",true);
                    editor.commit();
                    if(status.equalsIgnoreCase("true")){

                        Intent i = new Intent(LoginActivity.this, QuestionAnswerActivity.class);
                        LoginActivity.this.startActivity(i);
                        LoginActivity.this.finish();
                    }else {
                        Intent i = new Intent(LoginActivity.this, MainFragmentActivity.class);
                        LoginActivity.this.startActivity(i);
                        LoginActivity.this.finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure nothing is stored and the user stays on the login screen with a
                // toast.
                error.printStackTrace(System.out);
                Toast.makeText(LoginActivity.this, "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {



            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onFinish() {

            }
        });
    }




}
