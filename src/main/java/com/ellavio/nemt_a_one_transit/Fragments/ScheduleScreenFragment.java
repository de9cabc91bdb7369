/*
 * Shows a driver's trip schedule in five panels (current, next, two-person team, remaining,
 * pending) and keeps it refreshed from a web service or, in offline mode, from the local trip
 * table. Every load path ends the same way: a SchedualListManger is built from a JSON response or
 * a cursor, reInitLinearLayouts resets each panel to its placeholder text, and addCallsInViews
 * places the row views by status, pickup time and cluster id. Loads start from onCreateView,
 * onResume, a pull-to-refresh gesture and a Handler loop that ticks every 30 seconds but fetches
 * only between onResume and onPause. Alongside the list, cancel and reassign lists from the same
 * endpoint delete matching rows from the local database, and each reassigned id is reported back
 * with its own request.
 */
package com.ellavio.nemt_a_one_transit.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ellavio.nemt_a_one_transit.DataBase.NEMTCloudDBHandler;
import com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel.SchedualListManger;
import com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleScreenFragment extends Fragment {

    /**
     * Containers for the five panels; each holds its placeholder TextView from the field group
     * below plus any trip row views added by addCallsInViews.
     */
    private LinearLayout currentScheduleLinearLayout;
    private LinearLayout nextScheduleLinearLayout;
    private LinearLayout twoManTeamScheduleLinearLayout;
    private LinearLayout remainingScheduleLinearLayout;
    private LinearLayout pendingScheduleLinearLayout;

    private TextView currentNoSchedualTV;
    private TextView nextNoSchedualTV;
    private TextView twoManTeamNoSchedualTV;
    private TextView remainingNoSchedualTV;
    private TextView pendingNoSchedualTV;

    /**
     * Rebuilt on every load from either a server JSON object or a local cursor; addCallsInViews
     * reads its two lists, so it must be assigned before that method runs.
     */
    private SchedualListManger schedualListManger;
    private ProgressDialog progress;
    public Context context;


    /**
     * True only while the fragment is resumed; the periodic runnable checks it, so ticks while
     * paused keep rescheduling without fetching anything.
     */
    private boolean handelrCheck = false;

    /**
     * Bound to the thread that creates the fragment, normally the main thread, so the posted
     * runnable may touch views directly. Set to null in onDestroy to end the self-rescheduling
     * loop.
     */
    Handler handlerForScheduleUpdates = new Handler();

    private String paperWorkStr = "no" ;
    private String personalBelonggingsStr = "no" ;
    private String mediacationStr = "no" ;
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView ;
    UserSessionManager um;
    /**
     * One client instance used by all four requests made in this class.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Slot flags, reset to 0 on each redraw: current_check becomes 1 once an unclustered trip
     * fills the current panel and next_check once one fills the next panel; later unclustered
     * trips go to the remaining panel.
     */
    int current_check =0;
    int next_check = 0;

    /**
     * Offline-mode flag; the value "1" makes every load path fall back to the local database when
     * no network is available.
     */
    String OFFLINE="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedual_screen, container, false);
        // Stored once here and reused by the network check and by request callbacks that run
        // later.
        context = getActivity();
        um =new UserSessionManager();
        // Read only when the view is created, so a change to the offline setting takes effect only
        // when the view is recreated.
        OFFLINE = um.getmsg(context, "offlinemode");
        currentScheduleLinearLayout = view.findViewById(R.id.currentScheduleLinearLayout);
        nextScheduleLinearLayout = view.findViewById(R.id.nextScheduleLinearLayout);
        twoManTeamScheduleLinearLayout = view.findViewById(R.id.twoManTeamScheduleLinearLayout);
        remainingScheduleLinearLayout = view.findViewById(R.id.remainingScheduleLinearLayout);
        pendingScheduleLinearLayout = view.findViewById(R.id.pendingScheduleLinearLayout);

        currentNoSchedualTV = view.findViewById(R.id.currentNoSchedualTV);
        nextNoSchedualTV = view.findViewById(R.id.nextNoSchedualTV);
        twoManTeamNoSchedualTV = view.findViewById(R.id.twoManTeamNoSchedualTV);
        remainingNoSchedualTV = view.findViewById(R.id.remainingNoSchedualTV);
        pendingNoSchedualTV = view.findViewById(R.id.pendingNoSchedualTV);

        progress = new ProgressDialog(getActivity());

        // The first tick runs 30 seconds after this call, so mPullRefreshScrollView is assigned
        // below before the runnable can reach it through doGetCallList's onFinish.
        loopForUpdateSchedule();

        mPullRefreshScrollView = view.findViewById(R.id.pull_refresh_scrollview);

        // With a network, the schedule list and the cancel and reassign lists are requested at
        // once; the three requests complete independently and in no fixed order. With no network
        // and offline mode not "1", nothing is loaded and the panels keep whatever the layout
        // defines.
        if (isInternetAvailable(context)) {
            doGetCallList();
            GetCancleTripList();
            GetResignTripList();
        }
        else if(OFFLINE.equalsIgnoreCase("1")){
            mScrollView = mPullRefreshScrollView.getRefreshableView();
            getDataFromDB();
            // No request is in flight on the offline path, so the refresh indicator is completed
            // here instead of in doGetCallList's onFinish.
            mPullRefreshScrollView.onRefreshComplete();
        }

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Same branching as at creation; on the online path the spinner is stopped by
                // doGetCallList's onFinish callback once the schedule request ends.
                if (isInternetAvailable(context)) {
                    doGetCallList();
                    GetCancleTripList();
                    GetResignTripList();
                    mScrollView = mPullRefreshScrollView.getRefreshableView();
                }
                else if(OFFLINE.equalsIgnoreCase("1")){
                    mScrollView = mPullRefreshScrollView.getRefreshableView();
                    getDataFromDB();
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after onCreateView, so the schedule list is requested
        // twice; only the list is refreshed here, not the cancel or reassign lists.
        if (isInternetAvailable(context)) {
            doGetCallList();
        }
        else if(OFFLINE.equalsIgnoreCase("1")){
            getDataFromDB();
        }
        // Set after the load so that the periodic runnable starts fetching again.
        handelrCheck = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        handelrCheck = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the handler does not remove the runnable already posted; when that runnable next
        // runs it sees null and stops reposting itself.
        handlerForScheduleUpdates = null;

    }

    @Override
    public void setMenuVisibility(boolean visible) {

        super.setMenuVisibility(visible);
    }

    /**
     * Builds the manager from the response whatever its status flag, then redraws all panels from
     * scratch.
     */
    private void updateCallList(JSONObject obj, boolean status) {

        if (status) {
            schedualListManger = new SchedualListManger(obj, getActivity(), false);
        } else {
            schedualListManger = new SchedualListManger(obj, getActivity(), false);
        }
        reInitLinearLayouts();
        addCallsInViews();

    }

    /**
     * removeAllViewsInLayout also detaches the placeholder TextViews, which is why each is added
     * back; a View can have only one parent, and adding one that is still attached would throw
     * IllegalStateException. Placeholders go in first and start visible, so a panel that receives
     * no rows shows its message.
     */
    private void reInitLinearLayouts() {
        current_check =0;
        next_check = 0;
        currentScheduleLinearLayout.removeAllViewsInLayout();
        nextScheduleLinearLayout.removeAllViewsInLayout();
        twoManTeamScheduleLinearLayout.removeAllViewsInLayout();
        remainingScheduleLinearLayout.removeAllViewsInLayout();
        pendingScheduleLinearLayout.removeAllViewsInLayout();

        currentScheduleLinearLayout.addView(currentNoSchedualTV);
        nextScheduleLinearLayout.addView(nextNoSchedualTV);
        twoManTeamScheduleLinearLayout.addView(twoManTeamNoSchedualTV);
        remainingScheduleLinearLayout.addView(remainingNoSchedualTV);
        pendingScheduleLinearLayout.addView(pendingNoSchedualTV);


        currentNoSchedualTV.setVisibility(View.VISIBLE);
        nextNoSchedualTV.setVisibility(View.VISIBLE);
        twoManTeamNoSchedualTV.setVisibility(View.VISIBLE);
        remainingNoSchedualTV.setVisibility(View.VISIBLE);
        pendingNoSchedualTV.setVisibility(View.VISIBLE);
    }

    /**
     * Places each trip row view in one panel. Status "9" trips go to the pending panel in list
     * order. Trips with status 5, 6, 2 or 10 are copied into activeTripList, sorted by pickup
     * time, then placed in three passes over statuses 10, 6 and 5 in that order, so status
     * outranks time when the current and next slots are handed out. Team trips come from a
     * separate list and all go to their own panel. Any exception, such as a null status or an
     * unparsable time, stops placement where it occurred; rows already added stay.
     */
    private void addCallsInViews() {
        try {

            //Start : Add Pending Trips View
            for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
                String cluster_id = schedualListManger.schedualObjectDataModelList.get(i).cluster_id;
                String status = schedualListManger.schedualObjectDataModelList.get(i).status;
                Log.i("runing","status : "+status);
                // Status "9" rows land in the pending panel whether or not they carry a cluster
                // id.
                if (status.equalsIgnoreCase("9")) {
                    if (!cluster_id.isEmpty() && !cluster_id.equalsIgnoreCase("0") && !cluster_id.equalsIgnoreCase("")) {
                        pendingScheduleLinearLayout.addView(schedualListManger.schedualObjectDataModelList.get(i).schedualObjectViewModel.schedualRowView);
                        pendingNoSchedualTV.setVisibility(View.GONE);
                    } else {

                        pendingScheduleLinearLayout.addView(schedualListManger.schedualObjectDataModelList.get(i).schedualObjectViewModel.schedualRowView);
                        pendingNoSchedualTV.setVisibility(View.GONE);

                    }
                }
            }
            //End : Add Pending Trips View

            for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {

                String status = schedualListManger.schedualObjectDataModelList.get(i).status;
                if(status.equalsIgnoreCase("5") || status.equalsIgnoreCase("6") || status.equalsIgnoreCase("2") || status.equalsIgnoreCase("10")){
                }
            }
            // Collects the trips with status 5, 6, 2 or 10; size tracks its length.
            List<SchedualObjectDataModel> activeTripList = new ArrayList<SchedualObjectDataModel>();

            int size=0;
            for (int j = 0; j < schedualListManger.schedualObjectDataModelList.size(); j++) {
                String status = schedualListManger.schedualObjectDataModelList.get(j).status;
                if (status.equalsIgnoreCase("5") || status.equalsIgnoreCase("6") || status.equalsIgnoreCase("2") || status.equalsIgnoreCase("10")) {
                    activeTripList.add(schedualListManger.schedualObjectDataModelList.get(j));
                    size++;
                }
            }

            // Exchange sort by pickup time: position i is compared with every later j and swapped
            // when i's time is later, so after pass i the earliest remaining trip sits at i.
            // Example: 09:15 AM, 08:30 AM, 01:00 PM; at i=0, 09:15 vs 08:30 swaps, then 08:30 vs
            // 13:00 stays; at i=1, 09:15 vs 13:00 stays, giving 08:30 AM, 09:15 AM, 01:00 PM.
            // Times parse on one default date with the default locale's AM/PM marker, so 12:10 AM
            // sorts before 01:00 AM.
            if(size>0) {
                SimpleDateFormat pickUpTime = new SimpleDateFormat("hh:mm a");
                for (int i = 0; i < size; i++) {
                    for (int j = i + 1; j < size; j++) {
                        String time1 = activeTripList.get(i).pck_time;
                        String time2 = activeTripList.get(j).pck_time;
                        long value1 = pickUpTime.parse(time1).getTime();
                        long value2 = pickUpTime.parse(time2).getTime();
                        if (value1 > value2) {
                            SchedualObjectDataModel temp = activeTripList.get(i);
                            activeTripList.set(i, activeTripList.get(j));
                            activeTripList.set(j, temp);
                        }
                    }
                }
            }

            // The status "10" pass runs first, so these trips claim the current and next slots
            // before status 6 and 5 trips. A trip whose cluster_id is neither empty nor "0" always
            // goes to the current panel without setting current_check, so clustered trips can
            // share that panel with the first unclustered one.
            for (int i = 0; i < activeTripList.size(); i++) {
                String cluster_id = activeTripList.get(i).cluster_id;
                String status = activeTripList.get(i).status;
                if(status.equalsIgnoreCase("10")){
                    if (!cluster_id.isEmpty() && !cluster_id.equalsIgnoreCase("0") && !cluster_id.equalsIgnoreCase("")) {
                        currentScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                        currentNoSchedualTV.setVisibility(View.GONE);
                    } else {

                        // Worked example with unclustered trips sorted as C (07:00, status 5), A
                        // (08:00, status 6), B (09:00, status 10): this pass puts B in current,
                        // the status 6 pass puts A in next, and the status 5 pass sends C to
                        // remaining despite its earlier time.
                        if(current_check==0){
                            currentScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                            currentNoSchedualTV.setVisibility(View.GONE);
                            current_check=1;
                        }
                        else if(next_check==0){
                            nextScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                            nextNoSchedualTV.setVisibility(View.GONE);
                            next_check=1;
                        }
                        else{
                            remainingScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                            remainingNoSchedualTV.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Status "6" pass, using the slot flags left by the status 10 pass, so these trips
            // reach current or next only if those slots are still free.
            for (int i = 0; i < activeTripList.size(); i++) {
                String cluster_id = activeTripList.get(i).cluster_id;
                String status = activeTripList.get(i).status;
                if(status.equalsIgnoreCase("6")){
                    if (!cluster_id.isEmpty() && !cluster_id.equalsIgnoreCase("0") && !cluster_id.equalsIgnoreCase("")) {
                        currentScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                        currentNoSchedualTV.setVisibility(View.GONE);
                    } else {

                        if(current_check==0){
                            currentScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                            currentNoSchedualTV.setVisibility(View.GONE);
                            current_check=1;
                        }
                        else if(next_check==0){
                            nextScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                            nextNoSchedualTV.setVisibility(View.GONE);
                            next_check=1;
                        }
                        else{
                            remainingScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                            remainingNoSchedualTV.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Last pass, for status "5"; it uses case-sensitive equals, which matches the same
            // digit strings as equalsIgnoreCase.
            for (int i = 0; i < activeTripList.size(); i++) {
                String cluster_id = activeTripList.get(i).cluster_id;
                if (activeTripList.get(i).status.equals("5")) {
                    if (!cluster_id.isEmpty() && !cluster_id.equalsIgnoreCase("0") && !cluster_id.equalsIgnoreCase("")) {
                        currentScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                        currentNoSchedualTV.setVisibility(View.GONE);
                    } else {
                        if(current_check==0){
                            currentScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                            currentNoSchedualTV.setVisibility(View.GONE);
                            current_check=1;
                        }
                        else if(next_check==0){
                            nextScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                            nextNoSchedualTV.setVisibility(View.GONE);
                            next_check=1;
                        }
                        else{
                            remainingScheduleLinearLayout.addView(activeTripList.get(i).schedualObjectViewModel.schedualRowView);
                            remainingNoSchedualTV.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Add two Team Trip
            for (int i = 0; i < schedualListManger.schedualObjectTwoManDataModelList.size(); i++) {

                // Team trips skip the status and time logic entirely and keep the order of the
                // manager's list.
                twoManTeamScheduleLinearLayout.addView(schedualListManger.schedualObjectTwoManDataModelList.get(i).schedualObjectViewModel.schedualRowView);
                twoManTeamNoSchedualTV.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Errors are only printed; the panels keep whatever was added before the exception.
            ex.printStackTrace();
        }
    }

    /**
     * Starts a self-rescheduling 30-second loop. Each tick loads only if handelrCheck is true (the
     * three requests when online, the database in offline mode), then reposts itself while the
     * handler is non-null. Each call posts a new runnable, so calling this more than once runs
     * parallel loops.
     */
    public void loopForUpdateSchedule() {
        try {
            Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (handelrCheck == true) {
                        if (isInternetAvailable(context)) {
                            doGetCallList();
                            GetCancleTripList();
                            GetResignTripList();
                        }
                        else if(OFFLINE.equalsIgnoreCase("1")){
                            getDataFromDB();
                        }
                    }
                    // This null check is what ends the loop after onDestroy.
                    if (handlerForScheduleUpdates != null) {
                        handlerForScheduleUpdates.postDelayed(this, 30000);
                    }
                }
            };
            handlerForScheduleUpdates.postDelayed(updateRunnable, 30000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Webservice methods
     */
    public void doGetCallList() {
        // Requests the pending schedule for the stored driver code from the domain held in
        // UserDataSingleton.
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        // The 30-second timeout is set on the client instance that the other requests also use,
        // not on this request alone.
        asHclient.setTimeout(30000);
        String action = "getPendingSchedule_List";
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action",action);
        params.put("driverID",userDataSingleton.drv_code);
        asHclient.post("https://"+userDataSingleton.domain+"/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject resp = new JSONObject(response);
                    // A missing "status" key throws JSONException, which the catch swallows,
                    // leaving the previous panels on screen.
                    String status = resp.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        updateCallList(resp, true);
                    } else {
                        updateCallList(resp, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace(System.out);
                // A failed request clears every panel back to its placeholder text, so trips from
                // an earlier load are not left on screen after a network error.
                reInitLinearLayouts();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
            @Override
            public void onProgress(int written, int totalSize) {
                // called when request is progressing
            }
            @Override
            public void onFinish() {
                // Ends the pull-to-refresh indicator whether this load came from a gesture,
                // onResume or the timer.
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Check to see if network is available
     * @return boolean
     */
    public static boolean isInternetAvailable(Context context) {
        // Returns false when there is no active network and true while a connection is still being
        // set up, so a request may start before the link is usable.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Offline load path: reads every local trip row except those with status 4, builds the manager
     * from the cursor and redraws the same way as the online path. Any error, such as a missing
     * table, is printed and the panels keep their previous content.
     */
    private void getDataFromDB() {
        try {
            NEMTCloudDBHandler mDBHandler = new NEMTCloudDBHandler(getActivity());
            SQLiteDatabase mSqLiteDatabase = mDBHandler.getReadableDatabase();
            String query = "SELECT * FROM TABLETRIP"
                    + " WHERE status != 4";
            Cursor tripCursor = mSqLiteDatabase.rawQuery(query, null);

            schedualListManger = new SchedualListManger(tripCursor, getActivity(), false);
            reInitLinearLayouts();
            addCallsInViews();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches trips cancelled for this driver and deletes each one from the local trip table by
     * its "tdid". Panels are not redrawn here; the deletions show up at the next offline database
     * read, while online loads draw from the server's list.
     */
    public void GetCancleTripList() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(context);
        String action = "getcancell_List";
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("driverID", userDataSingleton.drv_code);
        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject resp = new JSONObject(response);
                    String status = resp.getString("status");
                    if (status.equalsIgnoreCase("true")) {

                        // A "true" status with no "userdata" array throws and is swallowed; an
                        // empty array deletes nothing.
                        JSONArray jsonArray = resp.getJSONArray("userdata");
                        for (int k = 0; k < jsonArray.length(); k++) {

                            JSONObject j_obj = jsonArray.getJSONObject(k);
                            String transactionId = j_obj.getString("tdid");

                            // A new database handler is created for every id.
                            NEMTCloudDBHandler dbHandler = new NEMTCloudDBHandler(context);
                            dbHandler.getReadableDatabase();
                            dbHandler.DeleteDBTrip(transactionId);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int written, int totalSize) {
                // called when request is progressing
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Works like the cancel list, but after deleting each reassigned trip locally it reports the
     * id to the server through SendResignTripList, one request per id. Because the local delete
     * comes first, an exception there stops the loop, and that id and all later ones are neither
     * deleted nor reported.
     */
    public void GetResignTripList() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(context);
        String action = "getreassign_List";
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("driverID", userDataSingleton.drv_code);
        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject resp = new JSONObject(response);
                    String status = resp.getString("status");
                    if (status.equalsIgnoreCase("true")) {

                        JSONArray jsonArray = resp.getJSONArray("userdata");
                        for (int k = 0; k < jsonArray.length(); k++) {

                            JSONObject j_obj = jsonArray.getJSONObject(k);
                            String transactionId = j_obj.getString("tdid");

                            NEMTCloudDBHandler dbHandler = new NEMTCloudDBHandler(context);
                            dbHandler.getReadableDatabase();
                            dbHandler.DeleteDBTrip(transactionId);
                            // Sent without waiting for earlier acknowledgements, so several
                            // deletereassign requests can be in flight at once.
                            SendResignTripList(transactionId);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int written, int totalSize) {
                // called when request is progressing
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Posts a "deletereassign" request carrying the driver code and the trip id. The response is
     * logged and its status read, but no local state or view changes, so a failed acknowledgement
     * is only printed.
     */
    public void SendResignTripList(String tid) {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(context);

        String action = "deletereassign";
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tdid",tid);
        asHclient.post("https://" + userDataSingleton.domain + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);

                    JSONObject resp = new JSONObject(response);
                    String status = resp.getString("status");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int written, int totalSize) {
                // called when request is progressing
            }

            @Override
            public void onFinish() {
            }
        });
    }

}
