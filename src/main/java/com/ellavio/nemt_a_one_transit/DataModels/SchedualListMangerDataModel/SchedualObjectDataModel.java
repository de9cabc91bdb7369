/*
 * Builds one schedule-list entry, either from a row of the local TABLETRIP table or from a server
 * JSON object. It copies the values into public string fields, fills a SchedualObjectViewModel
 * with them and wires its click actions. Both constructors end with the same three steps: create
 * the view model, run updateRowView, then run addActionView. When the session's offlinemode value
 * is "1", the JSON path also matches TABLETRIP rows by tdid. It inserts a new row, updates a row
 * with the same status, or loads the stored row and uploads it through OffLineAPI. OffLineAPI
 * deletes the local row once the server answers with status true.
 */
package com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ellavio.nemt_a_one_transit.Activities.SchedualDetailActivity;
import com.ellavio.nemt_a_one_transit.DataBase.NEMTCloudDBHandler;
import com.ellavio.nemt_a_one_transit.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedualObjectDataModel {

    boolean isRunExist =true;
    private String paperWorkStr = "no";
    private String personalBelonggingsStr = "no";
    private String mediacationStr = "no";
    /**
     * Shared by every OffLineAPI call made from this instance; the timeout and URL encoding are
     * set again on each call.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Passed in by the caller and written to the nextDayTrip column by both database writes;
     * neither constructor derives it.
     */
    public boolean nextDayTrip=false;
    public String trip_user = "";
    public String trip_clinic = "";
    public String trip_tel = "";
    public String tdid = "";
    public String drv_id = "";
    /**
     * Holds the date as read; the JSON constructor rewrites a dash-separated value into slash
     * order before it is stored or shown.
     */
    public String date = "";
    public String pck_add = "";
    public String pck_time = "";
    public String pickStatus = "";
    public String dropStatus = "";
    public String trip_remarks = "";
    public String startmilage = "";
    public String endmilage = "";
    public String reqid = "";
    public String pickup_instruction = "";
    public String destination_instruction = "";
    public String d_phnum = "";
    public String p_phnum = "";
    public String picklocation = "";
    public String droplocation = "";
    public String drp_add = "";
    public String drp_time = "";
    public String trip_miles = "";
    public String wc = "";
    public String type = "";
    public String status = "";
    public String acknowledge_status = "";
    public String add_current = "";
    public String v_pref = "";
    public String clinic_tel = "";
    public String pickup_tel = "";
    public String patient_weight = "";
    public String stretcher = "";
    public String dstretcher = "";
    public String bar_stretcher = "";
    public String escort = "";
    public String wchair = "";
    public String dwchair = "";
    public String oxygen = "";
    /**
     * Used as the navigation query by the map button; drp_add_withoutroom plays the same role when
     * the drop-off address is tapped.
     */
    public String pck_add_withoutroom = "";
    public String drp_add_withoutroom = "";
    public String mod = "";
    public String tripnumber = "";
    public String items = "";
    public String payment_mod = "";
    public String precollectedamount = "";
    public String billingtype = "";
    public String bev = "";
    public String securedwc = "";
    public String patient_height = "";
    public String samecaller = "";
    public String callername = "";
    public String relationship = "";
    public String calbackno = "";
    public String Team = "";
    public String WaitTime = "";
    public String Tobecollectedamount = "";
    public String Crew_team = "";
    public String account_name = "";
    public String passenger = "";
    public String smsauthorization = "";
    public String journynumber = "";
    public String account_lable = "";
    public String org_apptime = "";
    public String legid = "";
    public String abrivation = "";
    public String location = "";
    public String cluster_id = "";

    /**
     * The fields ending in db are a snapshot of the stored TABLETRIP row. Only
     * getRecordExistWithDifferenStaus fills them, and OffLineAPI sends them. They stay empty
     * strings otherwise.
     */
    public String cluster_iddb = "";
    public String tdiddb = "";
    public String drv_iddb = "";
    public String startmilagedb = "";
    public String endmilagedb = "";
    public String AccFstatusdb = "";
    public String ArrFstatusdb = "";
    public String PickFstatusdb = "";
    public String DropFstatusdb = "";
    public String AccFstatusdbT = "";
    public String ArrFstatusdbT = "";
    public String PickFstatusdbT = "";
    public String DropFstatusdbT = "";
    public String statusdb = "";
    public String WaitTimedb = "";
    public String droplocationdb = "";
    public String picklocationdb = "";
    public String base64stringdb = "";
    public String pickbase64stringdb = "";
    /**
     * ALpck_add and ALdrp_add fall back to an empty string when the JSON object lacks them, so on
     * that path they are never missing.
     */
    public String ALpck_add = "";
    public String ALdrp_add = "";

    /**
     * Stays null until a constructor reaches its view-model step; updateRowView and addActionView
     * dereference it, so they must only run after it is assigned.
     */
    public SchedualObjectViewModel schedualObjectViewModel;
    private Context context;
    private SchedualListManger schedualListManger;
   /**
    * Result of the last insert; SQLiteDatabase.insert returns -1 when the row could not be
    * written.
    */
   long newRowId;
   /**
    * Running total kept across calls to getCountRecordExistWithDifferenStaus, which adds to it
    * without resetting it first.
    */
   int countcheck =0;
    private ProgressDialog progress;
    /**
     * Static, so one flag is shared by every instance; while it is true, a JSON construction with
     * a differing stored status skips the stored-row upload and only builds its view.
     */
    private static  boolean isMethodCalled;
    boolean bydchek = false;
    /**
     * Created only on the JSON path, to read the offlinemode setting.
     */
    UserSessionManager um;
    /**
     * Reads every column by name from the cursor's current row, so the caller must position the
     * cursor first. A missing column makes getColumnIndexOrThrow throw, which is caught. The
     * fields not yet read keep their defaults and the view model stays null. Unlike the JSON
     * constructor, it keeps times and dates exactly as stored and writes nothing to the database.
     */
    public SchedualObjectDataModel(Cursor cursorVal,Context context,boolean nextDayTrip) {

        this.context = context;
        this.nextDayTrip=nextDayTrip;
        try {
            trip_user = cursorVal.getString(cursorVal.getColumnIndexOrThrow( "trip_user"));
            trip_clinic = cursorVal.getString(cursorVal.getColumnIndexOrThrow( "trip_clinic"));
            trip_tel = cursorVal.getString(cursorVal.getColumnIndexOrThrow( "trip_tel"));
            tdid = cursorVal.getString(cursorVal.getColumnIndexOrThrow( "tdid"));
            drv_id =cursorVal.getString(cursorVal.getColumnIndexOrThrow( "drv_id"));
            date = cursorVal.getString(cursorVal.getColumnIndexOrThrow( "date"));
            pck_add = cursorVal.getString(cursorVal.getColumnIndexOrThrow( "pck_add"));
            pck_time = cursorVal.getString(cursorVal.getColumnIndexOrThrow( "pck_time"));
            pickStatus = cursorVal.getString(cursorVal.getColumnIndexOrThrow( "pickStatus"));
            dropStatus = cursorVal.getString(cursorVal.getColumnIndexOrThrow("dropStatus"));
            trip_remarks = cursorVal.getString(cursorVal.getColumnIndexOrThrow("trip_remarks"));
            startmilage = cursorVal.getString(cursorVal.getColumnIndexOrThrow("startmilage"));
            // The field endmilage maps to the column named endtmilage, the same name both database
            // writers use.
            endmilage =  cursorVal.getString(cursorVal.getColumnIndexOrThrow("endtmilage"));
            reqid =  cursorVal.getString(cursorVal.getColumnIndexOrThrow("reqid"));
            pickup_instruction = cursorVal.getString(cursorVal.getColumnIndexOrThrow("pickup_instruction"));
            destination_instruction = cursorVal.getString(cursorVal.getColumnIndexOrThrow("destination_instruction"));
            d_phnum = cursorVal.getString(cursorVal.getColumnIndexOrThrow("d_phnum"));
            p_phnum = cursorVal.getString(cursorVal.getColumnIndexOrThrow("p_phnum"));
            picklocation = cursorVal.getString(cursorVal.getColumnIndexOrThrow("picklocation"));
            droplocation =cursorVal.getString(cursorVal.getColumnIndexOrThrow("droplocation"));
            drp_add = cursorVal.getString(cursorVal.getColumnIndexOrThrow("drp_add"));
            drp_time = cursorVal.getString(cursorVal.getColumnIndexOrThrow("drp_time"));
            trip_miles = cursorVal.getString(cursorVal.getColumnIndexOrThrow("trip_miles"));
            wc = cursorVal.getString(cursorVal.getColumnIndexOrThrow("wc"));
            type =cursorVal.getString(cursorVal.getColumnIndexOrThrow("type"));
            status = cursorVal.getString(cursorVal.getColumnIndexOrThrow("status"));
            acknowledge_status = cursorVal.getString(cursorVal.getColumnIndexOrThrow("acknowledge_status"));
            add_current = cursorVal.getString(cursorVal.getColumnIndexOrThrow("add_current"));
            v_pref=cursorVal.getString(cursorVal.getColumnIndexOrThrow("v_pref"));
            clinic_tel = cursorVal.getString(cursorVal.getColumnIndexOrThrow("clinic_tel"));
            patient_weight = cursorVal.getString(cursorVal.getColumnIndexOrThrow("patient_weight"));
            stretcher = cursorVal.getString(cursorVal.getColumnIndexOrThrow("stretcher"));
            dstretcher = cursorVal.getString(cursorVal.getColumnIndexOrThrow("dstretcher"));
            bar_stretcher = cursorVal.getString(cursorVal.getColumnIndexOrThrow("bar_stretcher"));
            escort = cursorVal.getString(cursorVal.getColumnIndexOrThrow("escort"));
            wchair = cursorVal.getString(cursorVal.getColumnIndexOrThrow("wchair"));
            dwchair = cursorVal.getString(cursorVal.getColumnIndexOrThrow("dwchair"));
            oxygen = cursorVal.getString(cursorVal.getColumnIndexOrThrow("oxygen"));
           pck_add_withoutroom = cursorVal.getString(cursorVal.getColumnIndexOrThrow("pck_add_withoutroom"));
            drp_add_withoutroom = cursorVal.getString(cursorVal.getColumnIndexOrThrow("drp_add_withoutroom"));
            payment_mod =cursorVal.getString(cursorVal.getColumnIndexOrThrow("payment_mod"));
            tripnumber = cursorVal.getString(cursorVal.getColumnIndexOrThrow("tripnumber"));
            items = cursorVal.getString(cursorVal.getColumnIndexOrThrow("items"));
            precollectedamount = cursorVal.getString(cursorVal.getColumnIndexOrThrow("precollectedamount"));
            billingtype = cursorVal.getString(cursorVal.getColumnIndexOrThrow("billingtype"));
            securedwc = cursorVal.getString(cursorVal.getColumnIndexOrThrow("securedwc"));
            patient_height =cursorVal.getString(cursorVal.getColumnIndexOrThrow("patient_height"));
            samecaller = cursorVal.getString(cursorVal.getColumnIndexOrThrow("samecaller"));
            Team = cursorVal.getString(cursorVal.getColumnIndexOrThrow("Team"));
            WaitTime = cursorVal.getString(cursorVal.getColumnIndexOrThrow("WaitTime"));
            Tobecollectedamount =cursorVal.getString(cursorVal.getColumnIndexOrThrow("Tobecollectedamount"));
            Crew_team = cursorVal.getString(cursorVal.getColumnIndexOrThrow("Crew_team"));
            account_name = cursorVal.getString(cursorVal.getColumnIndexOrThrow("account_name"));
            passenger = cursorVal.getString(cursorVal.getColumnIndexOrThrow("passenger"));
            smsauthorization =cursorVal.getString(cursorVal.getColumnIndexOrThrow("smsauthorization"));
            journynumber = cursorVal.getString(cursorVal.getColumnIndexOrThrow("journynumber"));
            account_lable = cursorVal.getString(cursorVal.getColumnIndexOrThrow("account_lable"));
            org_apptime = cursorVal.getString(cursorVal.getColumnIndexOrThrow("org_apptime"));
            legid = cursorVal.getString(cursorVal.getColumnIndexOrThrow("legid"));
            abrivation = cursorVal.getString(cursorVal.getColumnIndexOrThrow("abrivation"));
            location = cursorVal.getString(cursorVal.getColumnIndexOrThrow("location"));
            cluster_id = cursorVal.getString(cursorVal.getColumnIndexOrThrow("cluster_id"));
            ALpck_add  = cursorVal.getString(cursorVal.getColumnIndexOrThrow("ALpck_add"));
            ALdrp_add  = cursorVal.getString(cursorVal.getColumnIndexOrThrow("ALdrp_add"));
            // The view model is built only after every column is read, so updateRowView shows the
            // final values.
            schedualObjectViewModel = new SchedualObjectViewModel(context);
            updateRowView();
            addActionView();
        } catch (Exception e) {
            // Any failure, including one inside updateRowView or addActionView, is only printed;
            // the object still exists but may lack a view model or click actions.
            e.printStackTrace();
        }
    }

    /**
     * Reads each key with getString, which throws JSONException for an absent key. That exception
     * ends the constructor early and leaves the view model null. Only ALpck_add and ALdrp_add are
     * optional. endmilage and trip_miles are not read here and keep their empty defaults.
     * pickup_tel copies p_phnum, and dwchair copies securedwc.
     */
    public SchedualObjectDataModel(JSONObject jsonObject, Context context,boolean nextDayTrip) {
        this.context = context;
        this.nextDayTrip=nextDayTrip;
        try {
            trip_user = jsonObject.getString("trip_user");
            trip_clinic = jsonObject.getString("trip_clinic");
            trip_tel = jsonObject.getString("trip_tel");
            tdid = jsonObject.getString("tdid");
            drv_id =jsonObject.getString("drv_id");
            date = jsonObject.getString("date");
            // Reorders a dash-separated date by taking parts 1, 2 and 0, so "YYYY-MM-DD" becomes
            // "MM/DD/YYYY". An empty date is left as is. A non-empty value must have at least
            // three dash-separated parts.
            if (!date.equalsIgnoreCase("") && !date.isEmpty())
            {
                String [] dateStr = date.split("-");
                date = dateStr[1]+"/"+dateStr[2]+"/"+dateStr[0];
            }
            pck_add = jsonObject.getString("pck_add");
            pck_time = jsonObject.getString("pck_time");
            // Turns a 24-hour time into 12-hour text, for example "14:05:00" becomes "02:05 PM".
            // If parsing fails, the raw value is kept. The AM/PM text follows the default locale,
            // and the "11:59 PM" check in updateRowView compares against this output.
            try {
                SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss");
                Date d = dt.parse(pck_time);

                SimpleDateFormat dt1 = new SimpleDateFormat("hh:mm a");
                pck_time = dt1.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            pickStatus = jsonObject.getString("pickStatus");
            dropStatus = jsonObject.getString("dropStatus");
            trip_remarks = jsonObject.getString("trip_remarks");
            startmilage = jsonObject.getString("startmilage");
            reqid = jsonObject.getString("reqid");
            pickup_instruction = jsonObject.getString("pickup_instruction");
            destination_instruction = jsonObject.getString("destination_instruction");
            d_phnum = jsonObject.getString("d_phnum");
            p_phnum = jsonObject.getString("p_phnum");
            picklocation = jsonObject.getString("picklocation");
            droplocation = jsonObject.getString("droplocation");
            drp_add = jsonObject.getString("drp_add");
            drp_time = jsonObject.getString("drp_time");
            // Same 24-hour to 12-hour conversion as the pickup time, applied to the drop-off time.
            try {
                SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss");
                Date d = dt.parse(drp_time);

                SimpleDateFormat dt1 = new SimpleDateFormat("hh:mm a");
                drp_time = dt1.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            wc = jsonObject.getString("wc");
            type = jsonObject.getString("type");
            status = jsonObject.getString("status");
            acknowledge_status = jsonObject.getString("acknowledge_status");
            add_current = jsonObject.getString("add_current");
            v_pref = jsonObject.getString("v_pref");
            clinic_tel = jsonObject.getString("clinic_tel");
            pickup_tel = jsonObject.getString("p_phnum");
            patient_weight = jsonObject.getString("patient_weight");
            stretcher = jsonObject.getString("stretcher");
            dstretcher = jsonObject.getString("dstretcher");
            bar_stretcher = jsonObject.getString("bar_stretcher");
            escort = jsonObject.getString("escort");
            wchair = jsonObject.getString("wchair");
            dwchair = jsonObject.getString("securedwc");
            oxygen = jsonObject.getString("oxygen");
            pck_add_withoutroom = jsonObject.getString("pck_add_withoutroom");
            drp_add_withoutroom = jsonObject.getString("drp_add_withoutroom");
            tripnumber = jsonObject.getString("tripnumber");
            items = jsonObject.getString("items");
            payment_mod = jsonObject.getString("payment_mod");
            precollectedamount = jsonObject.getString("precollectedamount");
            billingtype = jsonObject.getString("billingtype");
            securedwc = jsonObject.getString("securedwc");
            patient_height = jsonObject.getString("patient_height");
            samecaller = jsonObject.getString("samecaller");
            callername = jsonObject.getString("callername");
            // Several server keys differ from the field names (team, wait_time,
            // tobecollectedamount, crew_team); the table columns use the field spelling.
            Team = jsonObject.getString("team");
            WaitTime = jsonObject.getString("wait_time");
            Tobecollectedamount =jsonObject.getString("tobecollectedamount");
            Crew_team = jsonObject.getString("crew_team");
            account_name = jsonObject.getString("account_name");
            passenger = jsonObject.getString("passenger");
            smsauthorization =jsonObject.getString("smsauthorization");
            journynumber = jsonObject.getString("journynumber");
            account_lable = jsonObject.getString("account_lable");
            org_apptime = jsonObject.getString("org_apptime");
            // Same conversion for org_apptime, which updateRowView shows in the date slot of the
            // row.
            try {
                SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss");
                Date d = dt.parse(org_apptime);

                SimpleDateFormat dt1 = new SimpleDateFormat("hh:mm a");
                org_apptime = dt1.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            legid = jsonObject.getString("legid");
            abrivation = jsonObject.getString("abrivation");
            location = jsonObject.getString("location");
            cluster_id = jsonObject.getString("cluster_id");
            if (jsonObject.has("ALpck_add"))
            {
                ALpck_add  = jsonObject.getString("ALpck_add");
            }
            else
            {
                ALpck_add  = "";
            }

            if (jsonObject.has("ALdrp_add"))
            {
                ALdrp_add  = jsonObject.getString("ALdrp_add");
            }
            else
            {
                ALdrp_add  = "";
            }
            // Each branch ends with the same three view steps. If offlinemode is not "1", there is
            // no database work. If no row has this tdid, a row is inserted. If a row has the same
            // tdid and status, it is updated in place. Otherwise the stored row is loaded and its
            // upload scheduled, unless the static flag is already set.
            um = new UserSessionManager();
            if (um.getmsg(context,"offlinemode").equalsIgnoreCase("1")) {
                if (isRecordExist()) {
                    // A row with this tdid and the same status is overwritten with the server
                    // values. The step flag, time and signature columns are not part of the
                    // update, so they keep what was stored.
                    if (isRecordExistWithSameStaus()) {
                        updateRecordInDb();
                        schedualObjectViewModel = new SchedualObjectViewModel(context);
                        updateRowView();
                        addActionView();
                    } else {
                        // When the static flag is set, the stored row is neither updated nor
                        // uploaded; only the view is built.
                        if (!isMethodCalled) {
                            getRecordExistWithDifferenStaus();
                            schedualObjectViewModel = new SchedualObjectViewModel(context);
                            updateRowView();
                            addActionView();
                        } else
                        {
                            schedualObjectViewModel = new SchedualObjectViewModel(context);
                            updateRowView();
                            addActionView();
                        }
                    }
                } else {
                    // No stored row yet: insert one whose step flag, time and signature columns
                    // start as empty strings.
                    saveInDatabase();
                    schedualObjectViewModel = new SchedualObjectViewModel(context);
                    updateRowView();
                    addActionView();
                }
            }
            else {
                schedualObjectViewModel = new SchedualObjectViewModel(context);
                updateRowView();
                addActionView();
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. Other exceptions reach the caller, such as an
            // index error from a date with fewer than three dash parts, or a database error.
            e.printStackTrace();
        }
    }


    /**
     * Returns whether at least one TABLETRIP row has this tdid. A failure while stepping the
     * cursor counts as existing, which keeps the constructor from inserting a second row.
     */
    private boolean isRecordExist() {
        // Each lookup opens its own handler and closes both the cursor and the database before
        // returning.
        SQLiteDatabase db = new NEMTCloudDBHandler(context).getReadableDatabase();
        String selectQuery = "SELECT * FROM TABLETRIP" + " WHERE " + "tdid" + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tdid});
        boolean exists;
        try {
            exists = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
            exists = true;
        }
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * True when a row matches both tdid and the current status text. A failure while stepping the
     * cursor counts as a match, as in isRecordExist.
     */
    private boolean isRecordExistWithSameStaus() {
        SQLiteDatabase db = new NEMTCloudDBHandler(context).getReadableDatabase();
        String selectQuery = "SELECT * FROM TABLETRIP" + " WHERE " + "tdid" + " = ?" + " AND " + "status" + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tdid, status});
        boolean exists;
        try {
            exists = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
            exists = true;
        }
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * Counterpart using != on status: true when a row with this tdid holds a different status.
     * Under SQL rules, a row whose status is NULL does not satisfy !=.
     */
    private boolean isRecordExistWithDiffStaus() {
        SQLiteDatabase db = new NEMTCloudDBHandler(context).getReadableDatabase();
        String selectQuery = "SELECT * FROM TABLETRIP" + " WHERE " + "tdid" + " = ?" + " AND " + "status" + " != ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tdid, status});
        boolean exists;
        try {
            exists = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
            exists = true;
        }
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * Walks every row for tdid and adjusts countcheck: +1 when any of the four step flags is
     * "offline", -1 when all four are "online", and no change otherwise. A fresh row from
     * saveInDatabase has all flags empty and leaves the total unchanged. A null flag throws inside
     * the loop; the catch ends the walk and returns the count so far.
     */
    private int getCountRecordExistWithDifferenStaus() {

        SQLiteDatabase db = new NEMTCloudDBHandler(context).getReadableDatabase();
        String selectQuery = "SELECT * FROM TABLETRIP" + " WHERE " + "tdid" + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tdid});
        try {

            while (cursor.moveToNext()) {
                    String AccFstatusdbFit = cursor.getString(cursor.getColumnIndexOrThrow("AccFStatus"));
                    String ArrFstatusdbFit = cursor.getString(cursor.getColumnIndexOrThrow("ArrFStatus"));
                    String PickFstatusdbFit = cursor.getString(cursor.getColumnIndexOrThrow("PickFStatus"));
                    String DropFstatusdbFit = cursor.getString(cursor.getColumnIndexOrThrow("DropFStatus"));
                    // The offline test runs first, so a row with three flags "online" and one
                    // "offline" still adds 1. Both comparisons ignore case.
                    if ((AccFstatusdbFit.equalsIgnoreCase("offline")) || (ArrFstatusdbFit.equalsIgnoreCase("offline")) || (PickFstatusdbFit.equalsIgnoreCase("offline")) || (DropFstatusdbFit.equalsIgnoreCase("offline"))) {
                        countcheck ++;
                    }
                    else if ((AccFstatusdbFit.equalsIgnoreCase("online")) && (ArrFstatusdbFit.equalsIgnoreCase("online")) && (PickFstatusdbFit.equalsIgnoreCase("online")) && (DropFstatusdbFit.equalsIgnoreCase("online"))){
                        countcheck--;
                    }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countcheck;
    }

    /**
     * Copies the stored row's ids, status, mileage, wait time, step flags and times, addresses,
     * cluster and both signature strings into the db fields. For each row read, it posts a task
     * that calls OffLineAPI one second later. The task reads the fields only when it runs, so with
     * several rows every upload carries the last row's values. The static flag is cleared before
     * this returns, before any posted task fires.
     */
    private void getRecordExistWithDifferenStaus() {

        isMethodCalled = true;
        SQLiteDatabase db = new NEMTCloudDBHandler(context).getReadableDatabase();
        String selectQuery = "SELECT * FROM TABLETRIP" + " WHERE " + "tdid" + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tdid});
        try {
            while (cursor.moveToNext()) {
                tdiddb = cursor.getString(cursor.getColumnIndexOrThrow("tdid"));
                drv_iddb = cursor.getString(cursor.getColumnIndexOrThrow("drv_id"));
                statusdb = cursor.getString(cursor.getColumnIndexOrThrow("status"));
                WaitTimedb = cursor.getString(cursor.getColumnIndexOrThrow("WaitTime"));
                startmilagedb  = cursor.getString(cursor.getColumnIndexOrThrow("startmilage"));
                endmilagedb = cursor.getString(cursor.getColumnIndexOrThrow("endtmilage"));
                AccFstatusdb = cursor.getString(cursor.getColumnIndexOrThrow("AccFStatus"));
                ArrFstatusdb = cursor.getString(cursor.getColumnIndexOrThrow("ArrFStatus"));
                PickFstatusdb = cursor.getString(cursor.getColumnIndexOrThrow("PickFStatus"));
                DropFstatusdb = cursor.getString(cursor.getColumnIndexOrThrow("DropFStatus"));
                AccFstatusdbT = cursor.getString(cursor.getColumnIndexOrThrow("AccFStatusT"));
                ArrFstatusdbT = cursor.getString(cursor.getColumnIndexOrThrow("ArrFStatusT"));
                PickFstatusdbT = cursor.getString(cursor.getColumnIndexOrThrow("PickFStatusT"));
                DropFstatusdbT = cursor.getString(cursor.getColumnIndexOrThrow("DropFStatusT"));
                // droplocationdb and picklocationdb take the drp_add and pck_add columns, not the
                // droplocation and picklocation columns.
                droplocationdb= cursor.getString(cursor.getColumnIndexOrThrow("drp_add"));
                picklocationdb= cursor.getString(cursor.getColumnIndexOrThrow("pck_add"));
                cluster_iddb= cursor.getString(cursor.getColumnIndexOrThrow("cluster_id"));
                base64stringdb= cursor.getString(cursor.getColumnIndexOrThrow("base64string"));
                pickbase64stringdb= cursor.getString(cursor.getColumnIndexOrThrow("pickbase64string"));
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. Otherwise the Handler constructor throws, the catch prints the
                // error and the loop ends.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Connectivity is checked when the task fires, not when it is posted; with
                        // no network, no upload is attempted from this task.
                        if (isInternetAvailable(context)) {
                            OffLineAPI();
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        isMethodCalled = false;
    }

    /**
     * True only when an active network exists and reports connected or connecting; with no active
     * network the result is false.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Writes every server-side field into the row matched by tdid; tdid itself is only used in the
     * where clause.
     */
    private void updateRecordInDb() {
        SQLiteDatabase db = new NEMTCloudDBHandler(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("trip_user",trip_user);
                values.put("trip_clinic",trip_clinic);
                values.put("trip_tel",trip_tel);
                values.put("drv_id",drv_id);
                values.put("date",date);
                values.put("pck_add",pck_add);
                values.put("pck_time",pck_time);
                values.put("pickStatus",pickStatus);
                values.put("dropStatus",dropStatus);
                values.put("trip_remarks",trip_remarks);
                values.put("startmilage",startmilage);
                values.put("endtmilage",endmilage);
                values.put("reqid",reqid);
                values.put("pickup_instruction",pickup_instruction);
                values.put("destination_instruction",destination_instruction);
                values.put("d_phnum",d_phnum);
                values.put("p_phnum",p_phnum);
                values.put("picklocation",picklocation);
                values.put("droplocation",droplocation);
                values.put("drp_add",drp_add);
                values.put("drp_time",drp_time);
                values.put("trip_miles",trip_miles);
                values.put("wc",wc);
                values.put("type",type);
                values.put("status",status);
                values.put("acknowledge_status",acknowledge_status);
                values.put("add_current",add_current);
                values.put("v_pref",v_pref);
                values.put("clinic_tel",clinic_tel);
                values.put("patient_weight",patient_weight);
                values.put("stretcher",stretcher);
                values.put("dstretcher",dstretcher);
                values.put("bar_stretcher",bar_stretcher);
                values.put("escort",escort);
                values.put("wchair",wchair);
                values.put("dwchair",dwchair);
                values.put("oxygen",oxygen);
                values.put("pck_add_withoutroom",pck_add_withoutroom);
                values.put("drp_add_withoutroom",drp_add_withoutroom);
                values.put("tripnumber",tripnumber);
                values.put("items",items);
                values.put("payment_mod",payment_mod);
                values.put("precollectedamount",precollectedamount);
                values.put("billingtype",billingtype);
                values.put("securedwc",securedwc);
                values.put("patient_height",patient_height);
                values.put("samecaller",samecaller);
                values.put("Team",Team);
                values.put("WaitTime",WaitTime);
                values.put("Tobecollectedamount",Tobecollectedamount);
                values.put("Crew_team",Crew_team);
                values.put("account_name",account_name);
                values.put("passenger",passenger);
                values.put("smsauthorization",smsauthorization);
                values.put("journynumber",journynumber);
                values.put("account_lable",account_lable);
                values.put("org_apptime",org_apptime);
                values.put("legid",legid);
                values.put("abrivation",abrivation);
                values.put("location",location);
                values.put("cluster_id",cluster_id);
                values.put("nextDayTrip",nextDayTrip);
                values.put("ALpck_add",ALpck_add);
                values.put("ALdrp_add",ALdrp_add);

        try
        {
            // Every row with this tdid is rewritten. If no row matches, nothing is written and
            // nothing reports it. Errors are printed and swallowed.
            db.update("TABLETRIP", values, "tdid" + " = ?",new String[] {tdid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a row with tdid and every server field. It seeds the four step flags, their four
     * time columns and both signature columns with empty strings. Later readers that call
     * equalsIgnoreCase on those columns then get a value rather than null.
     */
    private void saveInDatabase() {
        SQLiteDatabase db = new NEMTCloudDBHandler(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("trip_user",trip_user);
                values.put("trip_clinic",trip_clinic);
                values.put("trip_tel",trip_tel);
                values.put("tdid",tdid);
                values.put("drv_id",drv_id);
                values.put("date",date);
                values.put("pck_add",pck_add);
                values.put("pck_time",pck_time);
                values.put("pickStatus",pickStatus);
                values.put("dropStatus",dropStatus);
                values.put("trip_remarks",trip_remarks);
                values.put("startmilage",startmilage);
                values.put("endtmilage",endmilage);
                values.put("reqid",reqid);
                values.put("pickup_instruction",pickup_instruction);
                values.put("destination_instruction",destination_instruction);
                values.put("d_phnum",d_phnum);
                values.put("p_phnum",p_phnum);
                values.put("picklocation",picklocation);
                values.put("droplocation",droplocation);
                values.put("drp_add",drp_add);
                values.put("drp_time",drp_time);
                values.put("trip_miles",trip_miles);
                values.put("wc",wc);
                values.put("type",type);
                values.put("status",status);
                values.put("acknowledge_status",acknowledge_status);
                values.put("add_current",add_current);
                values.put("v_pref",v_pref);
                values.put("clinic_tel",clinic_tel);
                values.put("patient_weight",patient_weight);
                values.put("stretcher",stretcher);
                values.put("dstretcher",dstretcher);
                values.put("bar_stretcher",bar_stretcher);
                values.put("escort",escort);
                values.put("wchair",wchair);
                values.put("dwchair",dwchair);
                values.put("oxygen",oxygen);
                values.put("pck_add_withoutroom",pck_add_withoutroom);
                values.put("drp_add_withoutroom",drp_add_withoutroom);
                values.put("tripnumber",tripnumber);
                values.put("items",items);
                values.put("payment_mod",payment_mod);
                values.put("precollectedamount",precollectedamount);
                values.put("billingtype",billingtype);
                values.put("securedwc",securedwc);
                values.put("patient_height",patient_height);
                values.put("samecaller",samecaller);
                values.put("Team",Team);
                values.put("WaitTime",WaitTime);
                values.put("Tobecollectedamount",Tobecollectedamount);
                values.put("Crew_team",Crew_team);
                values.put("account_name",account_name);
                values.put("passenger",passenger);
                values.put("smsauthorization",smsauthorization);
                values.put("journynumber",journynumber);
                values.put("account_lable",account_lable);
                values.put("org_apptime",org_apptime);
                values.put("legid",legid);
                values.put("abrivation",abrivation);
                values.put("location",location);
                values.put("cluster_id",cluster_id);
                values.put("nextDayTrip",nextDayTrip);
                values.put("pickbase64string","");
                values.put("base64string","");
                values.put("AccFStatus","");
                values.put("ArrFStatus","");
                values.put("PickFStatus","");
                values.put("DropFStatus","");
                values.put("AccFStatusT","");
                values.put("ArrFStatusT","");
                values.put("PickFStatusT","");
                values.put("DropFStatusT","");
                values.put("ALpck_add",ALpck_add);
                values.put("ALdrp_add",ALdrp_add);
        try
        {
           // SQLiteDatabase.insert normally reports errors by returning -1 rather than throwing;
           // the catch handles exceptions that do get thrown.
           newRowId = db.insert("TABLETRIP", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the detail and map buttons. Both listeners capture this instance, so they read its
     * field values at click time.
     */
    private void addActionView() {
        schedualObjectViewModel.callDetailesIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the trip through CallDetailSingleton, not through the
                // Intent, so the singleton is set before startActivity.
                CallDetailSingleton.getInstance().setSchedualObjectDataModel(SchedualObjectDataModel.this);
                Intent intent = new Intent();
                intent.setClass(context, SchedualDetailActivity.class);
                context.startActivity(intent);
            }
        });
        schedualObjectViewModel.mapIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Starts a navigation intent for the pickup address without room. If no app
                    // handles the URI, startActivity throws and the catch only prints it.
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pck_add_withoutroom));
                    context.startActivity(navigation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Fills the row views from the fields: id, patient, pickup time, org_apptime in the date slot,
     * both addresses and the cluster. It also makes the drop address tappable for navigation to
     * drp_add_withoutroom.
     */
    private void updateRowView() {
        schedualObjectViewModel.callIdTV.setText(tdid);
        schedualObjectViewModel.patientNameTV.setText(trip_user);
        // A pickup time equal to "11:59 PM", ignoring case, is shown as the text "WC" instead of
        // the time.
        if (pck_time.equalsIgnoreCase("11:59 PM"))
        {
            schedualObjectViewModel.pickUpTimeTV.setText("WC");
        }else
            {
                schedualObjectViewModel.pickUpTimeTV.setText(pck_time);
            }
        schedualObjectViewModel.dateTv.setText(org_apptime);
        schedualObjectViewModel.pickUpADTV.setText(pck_add);
        schedualObjectViewModel.addressTV.setText(drp_add);
        // A non-empty cluster other than "0" is shown as "C " plus the id, so "7" gives "C 7"; any
        // other value hides the cluster layout. cluster_id must not be null here.
        if (!cluster_id.isEmpty() &&  !cluster_id.equalsIgnoreCase("0")) {
            schedualObjectViewModel.clusterTV.setText("C " + cluster_id);
        }else
        {
            schedualObjectViewModel.layout_cluster.setVisibility(View.GONE);
        }
        schedualObjectViewModel.addressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + drp_add_withoutroom));
                    context.startActivity(navigation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Posts the db snapshot with action offline_update. Only the four step times are sent
     * (ac_time, ar_time, pick_time, drop_time), not the flag columns. pickbase64string goes as
     * signature1 and base64string as signature2. It must run after getRecordExistWithDifferenStaus
     * has filled those fields, or every value sent is empty.
     */
    public void OffLineAPI() {
        //--called to get data of driver
        UserDataSingleton user = UserDataSingleton.getInstance(context);
        // 10 * 3000 gives a 30000 ms timeout.
        asHclient.setTimeout(10 * 3000);
        asHclient.setURLEncodingEnabled(false);
        RequestParams param = new RequestParams();
        param.put("action", "offline_update");
        param.put("driverID", drv_iddb);
        param.put("tripID", tdiddb);
        param.put("trip_status",statusdb );
        param.put("ac_time", AccFstatusdbT);
        param.put("ar_time", ArrFstatusdbT);
        param.put("startmilage", startmilagedb);
        param.put("endmilage", endmilagedb);
        param.put("wait_time_by_driver", WaitTimedb);
        param.put("pick_time",PickFstatusdbT );
        param.put("drop_time", DropFstatusdbT);
        param.put("signature2", base64stringdb);
        param.put("signature1", pickbase64stringdb);
        // user.domain supplies the host; the https scheme and the driver_schedule.php path are
        // fixed.
        asHclient.post("https://" + user.domain + "/android/driver_schedule.php", param, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded as UTF-8 and must be a JSON object with a status key. A
                // case-insensitive "true" deletes the local TABLETRIP row for tdiddb. Any other
                // answer or a parse error leaves the row in place.
                try {
                    String str = new String(responseBody, "UTF-8");
                    Log.d("Webservices", str);
                    final JSONObject obj = new JSONObject(str);

                    // This local status shadows the instance field of the same name, which is not
                    // changed.
                    String status = obj.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        NEMTCloudDBHandler dbHndler = new NEMTCloudDBHandler(context);
                        dbHndler.getReadableDatabase();
                        dbHndler.DeleteDBTrip(tdiddb);
                    }

                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is only logged; the local row stays in TABLETRIP.
                error.printStackTrace(System.out);
                Log.i("ErrorOfflineAPI", String.valueOf(error.getMessage()));
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        });
    }
}
