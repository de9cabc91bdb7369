/*
 * Lets a driver mark availability on a multi-select calendar limited to today plus the next six
 * days, give each chosen day a start and end time, and keep those entries in sync with a remote
 * driver_schedule.php endpoint. onCreateView builds the views, calls SetDateDailogBox to install
 * the list and calendar listeners, then GetScheduleData to load what the server already holds.
 * Selecting a day sets FValue and opens TimePickerFirst, which chains into SecondPicker and then
 * SendtoSeverdateNew; a successful save calls GetScheduleData again, which rebuilds the list and
 * the calendar selection from the reply. Deselecting a day calls Deletedate and drops the matching
 * row locally without a reload. The pickers and request builders share the fields FValue,
 * StartTime and EndTime, and every loader clears and refills dateListModels, selectedDates and
 * dateselectShow together.
 */
package com.ellavio.nemt_a_one_transit.Fragments;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ellavio.nemt_a_one_transit.Adapters.DateListAdapter;
import com.ellavio.nemt_a_one_transit.DataModels.Calender_Helper;
import com.ellavio.nemt_a_one_transit.DataModels.DateListModel;
import com.ellavio.nemt_a_one_transit.DataModels.GetDate_Helper;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;
import com.ellavio.nemt_a_one_transit.fcm.MySingleton;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sun.bob.mcalendarview.vo.DateData;

public class DriverAvalaibilityFragment extends Fragment  {
    /**
     * Start-time dialog; a cancel replaces this field with a fresh dialog built from the same
     * listener.
     */
    TimePickerDialog mTimePicker;
    /**
     * End-time dialog, handled the same way as mTimePicker.
     */
    TimePickerDialog mTimePicker1;

    MaterialCalendarView calendarView;
    private ProgressDialog progress;
    /**
     * One client instance for every request sent through asHclient; each caller turns URL encoding
     * off before it posts.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * onCreateView declares a local list with the same name, so the decorator it builds does not
     * read this field.
     */
    private ArrayList<DateData> dates1 = new ArrayList<>();
    ListView datelistview;
   private Date date = new Date();
    /**
     * onCreateView and both calendar listener branches declare their own local cal, which hides
     * this field inside them.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Day being edited, in yyyy-MM-dd form. A calendar selection or a list tap sets it, the
     * pickers prefix it to StartTime and EndTime, and SendtoSeverdateNew sends it as
     * schedule_date, so it must be set before the time-set callback runs.
     */
    String FValue;
    TextView tv_week, crew_h, btn_drivertimer;
    Button dialogButton, btn_driver, btn_logout;
    int checkcouont = 0;
    /**
     * SetDateDailogBox adds today's entry only while this list is empty, so its weekday fallback
     * runs once per fragment instance, even if the view is created again.
     */
    ArrayList<Calender_Helper> cusdate = new ArrayList<>();
    /**
     * StartTime and EndTime have the form FValue, a space, then H:m:00 with no zero padding; 9:05
     * gives 9:5:00 after the date.
     */
    String DayName = "", StartTime, EndTime;
    /**
     * GetScheduleData1 sets getAccess_token to "Bearer " plus access_token, and
     * SendtoSeverdateNew1 sends it as the Authorization header.
     */
    String access_token, getAccess_token = null;
    boolean StateClockinOut = false;
    LinearLayout lin;
    /**
     * One row per day the server holds, with date, start and end clock times. It backs
     * dateListAdapter, and its size drives the five-day limit in the selection listener.
     */
    List<DateListModel> dateListModels;
    DateListAdapter dateListAdapter;
    /**
     * Days marked on the calendar, kept index-aligned with dateselectShow; the deselect branch
     * relies on that alignment to remove the matching label.
     */
    List<Date> selectedDates;
    /**
     * Short weekday labels, one per entry in selectedDates, joined into the tv_week text.
     */
    List<String> dateselectShow;
    /**
     * Cleared at the start of each schedule load; no shown code adds to it.
     */
    ArrayList<GetDate_Helper> GetDateList = new ArrayList<>();
    UserSessionManager us;
    Handler handlerForcalls = new Handler();
    Handler handlerForcallsTimer = new Handler();
    private boolean handelrCheck = false;
    /**
     * Opened in onCreateView. The request builders read QST_DRIVER_CODE from it whenever the
     * singleton's drv_code is empty.
     */
    SharedPreferences sharedpreferences;
    /**
     * Builds the screen and restricts the calendar to today through six days ahead. It preselects
     * today, installs the listeners and starts the schedule load. GetScheduleData clears the
     * calendar selection, the three lists and tv_week as soon as it is called, so the today
     * preselection made here does not last. Only the days in a successful server reply end up
     * selected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customdatepicker_layout, container, false);
        // Must run before GetScheduleData, which may read the driver code from these preferences.
        sharedpreferences =getActivity(). getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE);
        dateListModels = new ArrayList<>();
        dateListAdapter = new DateListAdapter(getActivity(), dateListModels);
        lin = view.findViewById(R.id.lin);
        tv_week = view.findViewById(R.id.tv_week);
        datelistview = view.findViewById(R.id.date_list);
        datelistview.setAdapter(dateListAdapter);
        dialogButton = view.findViewById(R.id.Btnsave);
        // This local shadows the field. It starts at the current date and is then moved to the
        // first day of the week for the device locale.
        Calendar cal = Calendar.getInstance();                      //returns current date of the system
        // On a Wednesday in a locale whose week starts on Sunday, this moves back to that Sunday
        // of the same week.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        SimpleDateFormat format = new SimpleDateFormat("EEEE dd.MM.yyyy");
        // Loop only logs the seven day names of the current week. It leaves cal on the first day
        // of next week, which the decorator further down uses.
        for (int i = 0; i < 7; i++) {
            Log.i("dateTag", format.format(cal.getTime()));
            cal.add(Calendar.DAY_OF_WEEK, 1);
        }
        SimpleDateFormat formatter1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        // c starts at the current time and is moved six days ahead to become the last selectable
        // day.
        Calendar c = Calendar.getInstance();
        Date date1 = c.getTime();
        String stt = formatter1.format(date1);
        // Today plus six gives a seven-day window; on a Monday the last selectable day is the
        // following Sunday.
        c.add(Calendar.DATE, 6);
        calendarView = view.findViewById(R.id.calendarView);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);  //selection mode to multiple

        // The calendar disables days before setMinimumDate and after setMaximumDate, so only the
        // seven-day window can be tapped.
        calendarView.state().edit()
                .setMinimumDate(new Date())
                .setMaximumDate(c)
                .commit();
        selectedDates = new ArrayList<>();
        dateselectShow = new ArrayList<>();
        calendarView.setDateSelected(CalendarDay.today().getDate(), true);
        final List<CalendarDay> dates1 = new ArrayList<>();
        // cal now holds the first day of next week, moved there by the logging loop.
        // DayEnableDecorator keeps that one day from being drawn as disabled.
        dates1.add(new CalendarDay(cal));
        calendarView.addDecorator(new DayEnableDecorator(dates1));
        // Keeps only the first whitespace-separated token of the CalendarDay text as the label for
        // today.
        String[] temp = String.valueOf(CalendarDay.today()).split("\\s+");
        dateselectShow.add(temp[0]);
        selectedDates.add(CalendarDay.today().getDate());
        // List.toString gives "[Mon, Tue]", and stripping the brackets leaves "Mon, Tue" for
        // tv_week.
        String dayText = dateselectShow.toString().replace("[", "")
                .replace("]", "");
        setDayText(dayText);
        // Installs the listeners before the load starts, so a reply arriving later rebuilds state
        // that the listeners then change.
        SetDateDailogBox();
        try {
            // Any exception thrown while starting the request is printed here and does not stop
            // the view from being returned.
            GetScheduleData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Resets the selection lists to today only and registers the list-row and calendar listeners.
     * When cusdate is empty it also writes today's short weekday to tv_week, replacing the text
     * set just before. Every later change to the chosen days goes through the two listeners
     * registered here.
     */
    public void SetDateDailogBox() {
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);  //selection mode to multiple
        selectedDates = new ArrayList<>();
        dateselectShow = new ArrayList<>();
        calendarView.setDateSelected(CalendarDay.today().getDate(), true);
        String[] temp = String.valueOf(CalendarDay.today()).split("\\s+");
        dateselectShow.add(temp[0]);
        selectedDates.add(CalendarDay.today().getDate());
        String dayText = dateselectShow.toString().replace("[", "")
                .replace("]", "");
        setDayText(dayText);
        // Tapping a saved row makes its date current and reopens the pickers. The chain then posts
        // new times for that same date, so the server updates that day rather than adding a new
        // one.
        datelistview.setOnItemClickListener(new
                                                    AdapterView.OnItemClickListener () {
                                                        @Override
                                                        public void onItemClick (AdapterView <?>view, View arg1,int position, long argId){
                                                            FValue = dateListModels.get(position).getDate();
                                                            TimePickerFirst();
                                                        }
                                                    });
        // A selected day adds a day and asks for its times. A deselected day deletes it on the
        // server and locally.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                if (selected) {
                    // The limit counts rows loaded from the server, not calendar marks. With five
                    // days saved, tapping a sixth clears everything, reloads from the server and
                    // shows a warning instead of adding the day.
                    if (dateListModels.size() == 5) {
                        calendarView.clearSelection();
                        dateListModels.clear();
                         dateListModels.clear();
                       dateListAdapter.notifyDataSetChanged();
                         try {
                             GetScheduleData();
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                        tv_week.setText("");
                        Toast.makeText(getActivity(), "You can only select availability for 5 days Select Again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The picker opens before FValue is computed below. FValue is only read in
                    // onTimeSet, which runs after the user confirms, and by then the lines below
                    // have already set it.
                    TimePickerFirst();
                    // Date.toString text, which the formatter below parses back so it can be
                    // reformatted as yyyy-MM-dd.
                    String dateString = String.valueOf(date.getDate());
                    Date iDate = null;
                    try {
                        iDate = new Date("Mon Dec 15 00:00:00 CST 2014");
                        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
                        iDate = formatter.parse(dateString);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(iDate);
                        String ttt = "yyyy-MM-dd";
                        // FValue becomes the selected day in yyyy-MM-dd, the form the server uses
                        // for schedule_date.
                        FValue = (String) android.text.format.DateFormat.format(ttt, iDate);
                        // Both lists grow by one together, so they stay aligned. If parsing fails,
                        // neither is updated and FValue keeps its previous value.
                        selectedDates.add(date.getDate());
                        String[] temp = dateString.split("\\s+");
                        dateselectShow.add(temp[0]);
                        String dayText = dateselectShow.toString().replace("[", "")
                                .replace("]", "");
                        setDayText(dayText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The index is taken before removal so the same position can be removed from
                    // dateselectShow.
                    int pl = selectedDates.indexOf(date.getDate());
                    selectedDates.remove(date.getDate());
                    dateselectShow.remove(pl);

                    // The deselected day is converted to yyyy-MM-dd so it matches both the
                    // server's schedule_date and the dates stored in the rows.
                    String dateString = String.valueOf(date.getDate());
                    Date iDate = null;
                    String scheduleDate = null;
                    SimpleDateFormat formatter1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                    try {
                        iDate = formatter1.parse(dateString);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(iDate);
                        String ttt = "yyyy-MM-dd";
                        scheduleDate = (String) android.text.format.DateFormat.format(ttt, iDate);
                        // The delete request is sent before the local row is removed, and the
                        // removal below does not wait for the server's answer.
                        Deletedate(scheduleDate);
                        // Removes only the first row whose date matches, ignoring case. The break
                        // stops the loop, so a duplicate date would keep its other rows.
                        for(int i=0;i<dateListModels.size();i++){
                            String temp = dateListModels.get(i).getDate();
                            if(temp.equalsIgnoreCase(scheduleDate)){
                                dateListModels.remove(i);
                                break;
                            }
                        }
                        dateListAdapter.notifyDataSetChanged();
                        String dayText = dateselectShow.toString().replace("[", "")
                                .replace("]", "");
                        setDayText(dayText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Fallback label for when no day has been recorded yet: today's short weekday with a
        // trailing comma, which setDayText strips.
        if (cusdate.size() == 0) {
            Calendar c1 = Calendar.getInstance();
            DayName = "";
            int mYear = c1.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March reads 2 and becomes 3.
            int mMonth = c1.get(Calendar.MONTH) + 1;
            int mDay = c1.get(Calendar.DAY_OF_MONTH);
            Calender_Helper ch = new Calender_Helper(String.valueOf(mDay), String.valueOf(mMonth), String.valueOf(mYear));
            cusdate.add(ch);
            // Parts are not zero-padded. Month 3 and day 7 give a string ending in -3-7, which the
            // yyyy-M-dd pattern still parses because parsing ignores the pattern's digit count
            // here.
            String Date = mYear + "-" + mMonth + "-" + mDay;
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-M-dd");
            Date iDate = null;
            try {
                iDate = dateFormatter.parse(Date);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(iDate);
            String tempDayName = "EEE";
            // EEE gives the short weekday, such as Tue, for the parsed day.
            String day = (String) android.text.format.DateFormat.format(tempDayName, iDate);
            DayName = DayName + day + ",";
            setDayText(DayName);
        }
    }

    /**
     * Removes at most one trailing comma before display, so "Tue," shows as "Tue". An empty string
     * is shown unchanged.
     */
    public void setDayText(String str) {
        tv_week.setText("");
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        tv_week.setText(str);
    }

    /**
     * Decorator the calendar applies to each day it draws. Days in the given set are drawn as
     * enabled even when min/max limits would disable them.
     */
    public class DayEnableDecorator implements DayViewDecorator {

        private HashSet<CalendarDay> dates;

        public DayEnableDecorator(Collection<CalendarDay> dates) {
            // Copying into a HashSet makes each per-day lookup in shouldDecorate a hash check, and
            // later changes to the caller's collection do not affect it.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(false); // keep these days enabled
        }
    }

    /**
     * Opens a start-time dialog preset to the current time in 12-hour mode. On confirm it stores
     * StartTime and moves straight on to SecondPicker, so a day always gets both times before
     * anything is sent.
     */
    public void TimePickerFirst() {
        Calendar mcurrentTime = Calendar.getInstance();
        final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute1) {
                // Reads the time from the TimePicker itself; getHour and getMinute need API 23,
                // hence the annotation. 14:30 becomes FValue plus " 14:30:00".
                StartTime = FValue +" "+ String.valueOf(view.getHour()) + ":" + String.valueOf(view.getMinute())+":00";
                SecondPicker();
            }
        };
        mTimePicker = new TimePickerDialog(getActivity(), myTimeListener, hour, minute, false);
        // a cancelled start time picker is shown again
        mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The replacement reuses the listener and the hour and minute captured when the
                // picker first opened. It has no cancel listener of its own, so cancelling it
                // again closes it without another reopen.
                mTimePicker = new TimePickerDialog(getActivity(), myTimeListener, hour, minute, false);
                mTimePicker.setMessage("Select start time");
                mTimePicker.show();
            }
        });
        mTimePicker.setMessage("Select start time");
        mTimePicker.show();
    }

    /**
     * Same flow as TimePickerFirst for the end time. Confirming it stores EndTime and sends the
     * day to the server.
     */
    public void SecondPicker() {
        Calendar mcurrentTime = Calendar.getInstance();
        final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute1) {
                // SendtoSeverdateNew reads FValue, StartTime and EndTime from the fields, so all
                // three must be set before the call below.
                EndTime = FValue + " "+String.valueOf(view.getHour()) + ":" + String.valueOf(view.getMinute())+":00";
                try {
                    SendtoSeverdateNew();
                }catch (Exception e){e.printStackTrace();}
            }
        };
        // The final false argument selects 12-hour display, matching the start picker.
        mTimePicker1 = new TimePickerDialog(getActivity(), myTimeListener, hour, minute, false);
        // a cancelled end time picker is shown again
        mTimePicker1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Like the start picker's replacement, this one reuses the original preset time
                // and has no cancel listener.
                mTimePicker1 = new TimePickerDialog(getActivity(), myTimeListener, hour, minute, false);
                mTimePicker1.setMessage("Select end time");
                mTimePicker1.show();
            }
        });
        mTimePicker1.setMessage("Select end time");
        mTimePicker1.show();
    }
    /**
     * GET variant of the schedule load, keyed by the singleton's Drvid. It clears state first and
     * rebuilds the rows, labels and selection the same way GetScheduleData does. When the status
     * is not true, it shows the server's error field if one is present.
     */
    public void getSchedule() {
        final UserDataSingleton instance = UserDataSingleton.getInstance(getActivity());
        calendarView.clearSelection();
        dateListModels.clear();
        selectedDates.clear();
        dateselectShow.clear();
        tv_week.setText("");
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "getdriveravailability");
        params.put("driverID", instance.Drvid);
        asHclient.get("https://" + instance.domain + "/android/driver_schedule.php?action=getdriveravailability&driverID=1", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String resstring = new String(binaryData, "UTF-8");
                    Log.d("Webservices", resstring);
                    JSONObject jen = new JSONObject(resstring);
                    String Estatus = jen.getString("status");
                    if (Estatus.equalsIgnoreCase("true")) {
                        JSONArray schedule = jen.getJSONArray("schedule");
                        for (int m = 0; m < schedule.length(); m++) {
                            JSONObject DData = schedule.getJSONObject(m);
                            String sDate = DData.getString("date");
                            String startTime = DData.getString("starttime");
                            String endTime=DData.getString("endtime");
                            // starttime and endtime are split on a space and only the second part,
                            // the clock time, is kept for the row.
                            String[] parts = startTime.split(" ");
                            String[] parts1 = endTime.split(" ");
                            String firstD=parts[1];
                            String secondT=parts1[1];
                            dateListModels.add(new DateListModel(sDate,firstD,secondT));
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-M-dd");
                            Date iDate = null;
                            try {
                                iDate = dateFormatter.parse(sDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(iDate);
                            // Formats the day in the Date.toString layout, takes its first token
                            // as the weekday label, and parses the same text back into the Date
                            // that is marked on the calendar.
                            String tempDayName = "EEE MMM dd HH:mm:ss zzz yyyy";
                            String day = (String) android.text.format.DateFormat.format(tempDayName, iDate);
                            SimpleDateFormat formatter1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
                            Date date1 = null;
                            try {
                                String[] temp = day.split("\\s+");
                                date1 = formatter1.parse(day);
                                dateselectShow.add(temp[0]);
                                selectedDates.add(date1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        dateListAdapter.notifyDataSetChanged();
                        // Marks every loaded day on the calendar after the loop, so the selection
                        // matches the rebuilt lists.
                        if (selectedDates != null && selectedDates.size() > 0) {
                            for (Date date : selectedDates) {
                                calendarView.setDateSelected(date, true);
                            }
                        }
                        String dayText = dateselectShow.toString().replace("[", "")
                                .replace("]", "");
                        setDayText(dayText);
                    } else {
                        // The error field is optional here; without it, a failed status shows
                        // nothing.
                        if (jen.has("error")) {
                            String msg = jen.getString("error");
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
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
     * Volley version of the schedule load. It sends action and Drvid as form fields through
     * getParams with empty headers and a 15-second timeout. The reply is parsed like
     * GetScheduleData. The error listener shows a message only when Volley has a network response.
     */
    public void GetScheduleData1() throws JSONException, ParseException {
        final UserDataSingleton instance = UserDataSingleton.getInstance(getActivity());
        calendarView.clearSelection();
        dateListModels.clear();
        selectedDates.clear();
        dateselectShow.clear();
        tv_week.setText("");
        // Computed here, though the getHeaders below returns an empty map and does not send it.
        getAccess_token = "Bearer " + access_token;
        final String[] getID = {""};
        RequestQueue queue = MySingleton.getInstance(getActivity()).getRequestQueue();
        // Volley delivers the listener callbacks on the main thread, so the list and calendar
        // updates inside them are safe to run there.
        StringRequest stateReq = new StringRequest(Request.Method.POST, "https://"+instance.domain+"/android/driver_schedule.php?", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetDateList.clear();
                try {
                    JSONObject jen=new JSONObject(response);
                String status = jen.getString("status");
                if (status.equalsIgnoreCase("true")) {
                    if(jen.has("schedule")) {
                        JSONArray schedule = jen.getJSONArray("schedule");
                        for (int m = 0; m < schedule.length(); m++) {
                            JSONObject DData = schedule.getJSONObject(m);
                            String sDate = DData.getString("date");
                            String startTime = DData.getString("starttime");
                            String endTime=DData.getString("endtime");
                            String[] parts = startTime.split(" ");
                            String[] parts1 = endTime.split(" ");
                            String firstD=parts[1];
                            String secondT=parts1[1];
                            dateListModels.add(new DateListModel(sDate,firstD,secondT));
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-M-dd");
                            Date iDate = null;
                            try {
                                iDate = dateFormatter.parse(sDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (java.text.ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(iDate);
                            String tempDayName = "EEE MMM dd HH:mm:ss zzz yyyy";
                            String day = (String) android.text.format.DateFormat.format(tempDayName, iDate);
                            SimpleDateFormat formatter1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
                            Date date1 = null;
                            try {
                                String[] temp = day.split("\\s+");
                                date1 = formatter1.parse(day);
                                dateselectShow.add(temp[0]);
                                selectedDates.add(date1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (java.text.ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        dateListAdapter.notifyDataSetChanged();
                        if (selectedDates != null && selectedDates.size() > 0) {
                            for (Date date : selectedDates) {
                                calendarView.setDateSelected(date, true);
                            }
                        }
                        String dayText = dateselectShow.toString().replace("[", "")
                                .replace("]", "");
                        setDayText(dayText);
                    }
                } else {
                    Toast.makeText(getActivity(), "No Schedule Data", Toast.LENGTH_SHORT).show();
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("Res", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Res", error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) {
                        Toast.makeText(getActivity(), " Error 401 - Unauthorized: Access is denied due to invalid credentials", Toast.LENGTH_SHORT).show();
                    } else if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                        Toast.makeText(getActivity(), " Error 401 - Unauthorized: Access is denied due to invalid credentials", Toast.LENGTH_SHORT).show();
                    } else if (networkResponse.statusCode == 401) {
                        Toast.makeText(getActivity(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getdriveravailability");
                params.put("driverID", instance.Drvid);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // 15000 ms socket timeout, with Volley's default retry count and backoff multiplier.
        stateReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stateReq);
    }

    /**
     * Main schedule loader, called at start-up, after a save and when the five-day limit resets.
     * It empties the calendar, lists and label at once, before the request goes out, so the screen
     * stays blank until a reply arrives. Only a true status that includes a schedule array refills
     * it. A reply without the array leaves everything empty.
     */
    public void GetScheduleData() {
        calendarView.clearSelection();
        dateListModels.clear();
        selectedDates.clear();
        dateselectShow.clear();
        tv_week.setText("");
        GetDateList.clear();
        final UserDataSingleton instance = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "getdriveravailability");
        // The driver is identified by the singleton's drv_code, or by QST_DRIVER_CODE from
        // preferences when that is empty; a missing preference sends an empty string.
        params.put("driverID", (instance.drv_code.isEmpty())?sharedpreferences.getString("QST_DRIVER_CODE", ""):instance.drv_code);
        // The params map is sent as the POST body. The trailing "?" adds no query string.
        asHclient.post("https://" + instance.domain + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String resstring = new String(binaryData, "UTF-8");
                    Log.d("Webservices", resstring);
                    JSONObject jen = new JSONObject(resstring);
                    String Estatus = jen.getString("status");
                    // The status is compared as text, so a JSON boolean true also passes, because
                    // getString turns it into "true".
                    if (Estatus.equalsIgnoreCase("true")) {
                       if(jen.has("schedule")) {
                           JSONArray schedule = jen.getJSONArray("schedule");
                           for (int m = 0; m < schedule.length(); m++) {
                               JSONObject DData = schedule.getJSONObject(m);
                               String sDate = DData.getString("date");
                               String startTime = DData.getString("starttime");
                               String endTime = DData.getString("endtime");
                               String[] parts = startTime.split(" ");
                               String[] parts1 = endTime.split(" ");
                               // A starttime of "<date> 08:00:00" yields 08:00:00. A value with no
                               // space throws an index error, which the outer catch reports, and
                               // the remaining rows are skipped.
                               String firstD = parts[1];
                               String secondT = parts1[1];
                               dateListModels.add(new DateListModel(sDate, firstD, secondT));
                               // If sDate does not parse, iDate stays null and cal.setTime throws.
                               // The outer catch then ends the loop and leaves the earlier rows in
                               // place.
                               SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-M-dd");
                               Date iDate = null;
                               try {
                                   iDate = dateFormatter.parse(sDate);
                               } catch (ParseException e) {
                                   e.printStackTrace();
                               } catch (java.text.ParseException e) {
                                   e.printStackTrace();
                               }
                               Calendar cal = Calendar.getInstance();
                               cal.setTime(iDate);
                               String tempDayName = "EEE MMM dd HH:mm:ss zzz yyyy";
                               String day = (String) android.text.format.DateFormat.format(tempDayName, iDate);
                               SimpleDateFormat formatter1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
                               Date date1 = null;
                               try {
                                   // The label and the Date are added only after the parse
                                   // succeeds, so selectedDates and dateselectShow stay aligned
                                   // even when a day is skipped.
                                   String[] temp = day.split("\\s+");
                                   date1 = formatter1.parse(day);
                                   dateselectShow.add(temp[0]);
                                   selectedDates.add(date1);
                               } catch (ParseException e) {
                                   e.printStackTrace();
                               } catch (java.text.ParseException e) {
                                   e.printStackTrace();
                               }
                           }
                           // The adapter is notified once, after all rows are in place.
                           dateListAdapter.notifyDataSetChanged();
                           if (selectedDates != null && selectedDates.size() > 0) {
                               for (Date date : selectedDates) {
                                   calendarView.setDateSelected(date, true);
                               }
                           }
                           // Rebuilds the label from the reloaded days, such as "Mon, Wed, Fri".
                           String dayText = dateselectShow.toString().replace("[", "")
                                   .replace("]", "");
                           setDayText(dayText);
                       }

                    } else {
                           // Shown whenever the status is not true. The lists stay empty because
                           // they were cleared before the request.
                           Toast.makeText(getActivity(), "No Schedule Data", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // The fragment may be detached by the time the callback runs, so the toast is
                // skipped when there is no activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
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
     * Volley version of the delete, sending schedule_date, the delete action and Drvid as form
     * fields. When Volley has no network response, it shows the unauthorized message.
     */
    public void Deletedate1(final String SDate) throws JSONException {
        final UserDataSingleton instance = UserDataSingleton.getInstance(getActivity());
        final String[] getID = {""};
        RequestQueue queue = MySingleton.getInstance(getActivity()).getRequestQueue();
        StringRequest stateReq = new StringRequest(Request.Method.POST, "https://"+instance.domain+"/android/driver_schedule.php?", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jen=new JSONObject(response);
                    String status = jen.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        Toast.makeText(getActivity(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Something Wrong.", Toast.LENGTH_SHORT).show();
                    }
               } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("Res", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Res", error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    Toast.makeText(getActivity(), " Error 401 - Unauthorized: Access is denied due to invalid credentials", Toast.LENGTH_SHORT).show();
                } else {
                    if (error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) {
                        Toast.makeText(getActivity(), " Error 401 - Unauthorized: Access is denied due to invalid credentials", Toast.LENGTH_SHORT).show();
                    } else if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                        Toast.makeText(getActivity(), " Error 401 - Unauthorized: Access is denied due to invalid credentials", Toast.LENGTH_SHORT).show();
                    } else if (networkResponse.statusCode == 401) {
                        Toast.makeText(getActivity(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("schedule_date", SDate);
                params.put("action", "deletedriveravailability");
                params.put("driverID", instance.Drvid);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        stateReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stateReq);
    }
    /**
     * Asks the server to delete one yyyy-MM-dd day for the current driver and only reports the
     * result. It does not reload, because the deselect branch has already removed the row locally.
     */
    public void Deletedate(String SDate){
        final UserDataSingleton instance = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("schedule_date", SDate);
        params.put("action", "deletedriveravailability");
        // The driver id is chosen the same way as in GetScheduleData, so all three requests
        // address the same driver.
        params.put("driverID", (instance.drv_code.isEmpty())?sharedpreferences.getString("QST_DRIVER_CODE", ""):instance.drv_code);
        asHclient.post("https://" + instance.domain + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String resstring = new String(binaryData, "UTF-8");
                    Log.d("Webservices", resstring);
                    JSONObject jen = new JSONObject(resstring);
                    String Estatus = jen.getString("status");
                    // The answer is reported with a toast only. A false status does not restore
                    // the row or the calendar mark.
                    if (Estatus.equalsIgnoreCase("true")) {
                        Toast.makeText(getActivity(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Something Wrong.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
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
     * Volley version of the update. It sends FValue, StartTime, EndTime and Drvid, adds the
     * Authorization header built in GetScheduleData1, and uses the same 15-second timeout.
     */
    public void SendtoSeverdateNew1() throws JSONException {
        final UserDataSingleton instance = UserDataSingleton.getInstance(getActivity());
        final String[] getID = {""};
        RequestQueue queue = MySingleton.getInstance(getActivity()).getRequestQueue();
        StringRequest stateReq = new StringRequest(Request.Method.POST, "https://"+instance.domain+"/android/driver_schedule.php?", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jen=new JSONObject(response);
                    String status = jen.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Something Wrong.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("Res", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Res", error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    Toast.makeText(getActivity(), " Error 401 - Unauthorized: Access is denied due to invalid credentials", Toast.LENGTH_SHORT).show();
                } else {
                    if (error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) {
                        Toast.makeText(getActivity(), " Error 401 - Unauthorized: Access is denied due to invalid credentials", Toast.LENGTH_SHORT).show();
                    } else if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                        Toast.makeText(getActivity(), " Error 401 - Unauthorized: Access is denied due to invalid credentials", Toast.LENGTH_SHORT).show();
                    } else if (networkResponse.statusCode == 401) {
                        Toast.makeText(getActivity(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("schedule_date", FValue);
                params.put("starttime", StartTime);
                params.put("endtime", EndTime);
                params.put("action", "updatedriveravailability");
                params.put("driverID", instance.Drvid);
                return params;
            }
            // The header holds whatever getAccess_token contains when the request is built, which
            // is null unless GetScheduleData1 ran first.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", getAccess_token);
                return params;
            }
        };
        stateReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stateReq);
    }
    /**
     * Posts the edited day and its two times as an update for the current driver. A true status
     * triggers a full reload, so the list and calendar show what the server stored.
     */
    public void SendtoSeverdateNew(){
        final UserDataSingleton instance = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // These three fields come from the selection listener or list tap and the two pickers,
        // which must all have finished before this runs.
        params.put("schedule_date", FValue);
        params.put("starttime", StartTime);
        params.put("endtime", EndTime);
        params.put("action", "updatedriveravailability");
        params.put("driverID", (instance.drv_code.isEmpty())?sharedpreferences.getString("QST_DRIVER_CODE", ""):instance.drv_code);
        asHclient.post("https://" + instance.domain + "/android/driver_schedule.php?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String resstring = new String(binaryData, "UTF-8");
                    Log.d("Webservices", resstring);
                    JSONObject jen = new JSONObject(resstring);
                    String Estatus = jen.getString("status");
                    // Text comparison, as in GetScheduleData, so both "true" and a JSON true count
                    // as success.
                    if (Estatus.equalsIgnoreCase("true")) {
                        Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_SHORT).show();
                        // Reloading clears and rebuilds the list, labels and calendar selection
                        // from the server, replacing the local state set during selection.
                        GetScheduleData();
                    } else {
                         // getString throws when error is absent, and the outer catch then
                         // swallows it, so a failed save can end with no message shown.
                         String msg = jen.getString("error");
                        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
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
}
