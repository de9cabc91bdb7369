/*
 * Fetches a driver questionnaire from the server, shows its questions in an expandable list, and
 * posts the answers back. onCreate hides the title and the Next button and calls getQuestions. A
 * "true" status fills a QustionAnswer_CustomAdapter and reveals them, while any other status
 * records in shared preferences that nothing is pending and moves on to MainFragmentActivity. Next
 * reads answers from the adapter's static list, blocks submission while a required question is
 * blank, and calls sendQuestions. A successful send clears that list and calls getQuestions again,
 * so the cycle repeats until the server stops returning a questionnaire.
 */
package com.ellavio.nemt_a_one_transit.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.ellavio.nemt_a_one_transit.Adapters.QustionAnswer_CustomAdapter;
import com.ellavio.nemt_a_one_transit.DataModels.QuestionAnswerHelper;
import com.ellavio.nemt_a_one_transit.DataModels.SingleQuestionHelper;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_a_one_transit.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_a_one_transit.WebserviceManger.RequestParams;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAnswerActivity extends Activity {

    ExpandableHeightListView listView;
    TextView title;
    Button nextBtn;
    QuestionAnswerHelper details;
    QustionAnswer_CustomAdapter adap;
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    ProgressDialog progressdialog;
    /**
     * Supplies the fallback domain when the singleton has none.
     */
    UserSessionManager um;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_question_answer);
        um=new UserSessionManager();
        // The editor is opened on the same preferences file name, so its writes land where the
        // QST_ keys are read back.
        sharedpreferences = getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE);
        editor = getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE).edit();
        listView=findViewById(R.id.expandable_listview) ;
        title=findViewById(R.id.titleTv);
        nextBtn=findViewById(R.id.nextBtnn);
        progressdialog=new ProgressDialog(this);
        progressdialog.setMessage("Please Wait....");
        // Both stay hidden until a questionnaire has been received and bound.
        title.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);

        getQuestions();

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's static list holds each question with the answer typed for it. When
                // that list is empty, tapping Next does nothing.
                if(QustionAnswer_CustomAdapter.list.size()>0){
                    int count=0;
                    for(int x=0; x<QustionAnswer_CustomAdapter.list.size(); x++){

                        // A question is required when is_required is "1", and it counts as
                        // unanswered only when its answer is exactly "". For example, three
                        // questions with two required and one of those blank give count 1, which
                        // shows the toast instead of sending.
                        if(QustionAnswer_CustomAdapter.list.get(x).getIs_required().equals("1")){
                            if(QustionAnswer_CustomAdapter.list.get(x).getAnswer().equals("")){
                                count = count+1;
                            }
                        }
                    }
                    if(count==0){

                        // These three arrays are filled in parallel by index, so position i in
                        // each holds the name, id and answer of the same question.
                        String[] question = new String[QustionAnswer_CustomAdapter.list.size()];
                        String[] question_id  = new String[QustionAnswer_CustomAdapter.list.size()];
                        String[] answer = new String[QustionAnswer_CustomAdapter.list.size()];

                        for(int i=0; i<QustionAnswer_CustomAdapter.list.size();i++){
                            question[i] =  QustionAnswer_CustomAdapter.list.get(i).getQuestionnaire_name();
                            question_id[i] =  QustionAnswer_CustomAdapter.list.get(i).getId();
                            answer[i] =  QustionAnswer_CustomAdapter.list.get(i).getAnswer();
                        }



                            // The questionnaire type id comes from the adapter's static object and
                            // is sent as qtype_id.
                            sendQuestions(QustionAnswer_CustomAdapter.object.getId(),question, question_id, answer);
                    }else{
                        Toast.makeText(QuestionAnswerActivity.this, "it must be given answers for required questions.", Toast.LENGTH_SHORT).show();

                    }
                }

            }
        });
    }

    /**
     * The driver id comes from the singleton's Drvid, with the stored QST_DRIVER_CODE as a
     * fallback when it is empty. The domain comes from the singleton, with the session manager's
     * "userDomainStr" as a fallback. The request has a 30-second timeout.
     */
    public  void getQuestions(){
        progressdialog.show();
        UserDataSingleton userDataSingleton=UserDataSingleton.getInstance(this);
        asHclient.setTimeout(30000);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params=new RequestParams();
        params.put("action", "send_drv_qdetail");
        String drv_cod = userDataSingleton.Drvid;

        if(drv_cod.isEmpty()){
            drv_cod = sharedpreferences.getString("QST_DRIVER_CODE", "");
        }
        params.put("driverID", drv_cod);

        String drv_domain = userDataSingleton.domain;
        if(drv_domain.isEmpty()){
            drv_domain = um.getmsg(getApplicationContext(),"userDomainStr");
        }
        String url = "https://"+drv_domain+"/android/driver_login.php?";
        asHclient.post(url, params, new AsyncHttpResponseHandler() {
            public void onStart() {
            }
            public void onRetry(int retryNo) {
            }

            public void onProgress(int bytesWritten, int totalSize) {
            }

            public void onFinish() {
            }

            public void onSuccess(int responseCode, Header[] headers, byte[] payload) {
                try {
                    String str = new String(payload, "UTF-8");
                    Log.i("checkDetails",str);
                    final JSONObject jsonObject = new JSONObject(str);
                    String response=jsonObject.getString("status");
                    // A "true" status means a questionnaire is pending, so the flag is stored as
                    // false. The else branch stores true. commit writes the change synchronously
                    // before the screen changes.
                    if(response.equalsIgnoreCase("true")) {
                        ArrayList<SingleQuestionHelper> sqList = new ArrayList<>();
                        editor.putBoolean("QST_DRIVER_LOGGEDIN_STATUS", false);

                        editor.commit();
                        progressdialog.dismiss();
                        title.setVisibility(View.VISIBLE);
                        nextBtn.setVisibility(View.VISIBLE);
                        JSONArray data_arr = jsonObject.getJSONArray("data");
                        // Only the first element of "data" is used; any later questionnaire
                        // arrives in the next round after a submit.
                        JSONObject data_obj=data_arr.getJSONObject(0);
                        String id=data_obj.getString("id");
                        String questionnairetype=data_obj.getString("questionnairetype");
                        String sort_order=data_obj.getString("sort_order");
                        //arraylist data
                        JSONArray first_subarray=data_obj.getJSONArray("questions");
                        // Every question object must carry all four keys; a missing key throws,
                        // which the catch below handles by only dismissing the progress dialog and
                        // logging.
                        for(int j=0;j<first_subarray.length();j++){
                            JSONObject first_subarray_obj=first_subarray.getJSONObject(j);
                            String id_qst=first_subarray_obj.getString("id");
                            String questionnaire_name=first_subarray_obj.getString("questionnaire_name");
                            String questionnaire_type_id=first_subarray_obj.getString("questionnaire_type_id");
                            String is_required=first_subarray_obj.getString("is_required");
                            sqList.add(new SingleQuestionHelper(id_qst,questionnaire_name,questionnaire_type_id,is_required));
                        }
                      details= new QuestionAnswerHelper(id,questionnairetype,sort_order,sqList);
                        // Each fetch builds a new adapter from the parsed helper. setExpanded
                        // makes the list take the full height of its rows instead of scrolling on
                        // its own.
                        adap=new QustionAnswer_CustomAdapter(QuestionAnswerActivity.this,details);
                        title.setText(details.getQuestionnairetype());
                        listView.setAdapter(adap);
                        listView.setExpanded(true);
                        adap.notifyDataSetChanged();


                    }
                    else {
                        // When no questionnaire is pending, the screen goes to the main activity
                        // and finishes, so Back does not return here.
                        progressdialog.dismiss();
                        editor.putBoolean("QST_DRIVER_LOGGEDIN_STATUS", true);

                        editor.commit();

                        Intent intent=new Intent(QuestionAnswerActivity.this,MainFragmentActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (Exception ex) {
                    // Parse errors only dismiss the progress dialog and log; no message is shown
                    // to the driver.
                    progressdialog.dismiss();
                    ex.printStackTrace();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] payload, Throwable throwable) {
                progressdialog.dismiss();
                throwable.printStackTrace(System.out);
            }


        });

    }

    /**
     * Sends the answers to the same driver_login.php endpoint as getQuestions, using the
     * "get_drv_qdetail" action. The driver id and domain come from the same sources and fallbacks
     * as in getQuestions.
     */
    public void sendQuestions(String que_type, String[] qs, String[] qs_id, String[] an){
        progressdialog.show();
        UserDataSingleton userDataSingleton=UserDataSingleton.getInstance(this);
        asHclient.setTimeout(30000);
        asHclient.setURLEncodingEnabled(false);

        String drv_cod = userDataSingleton.Drvid;

        if(drv_cod.isEmpty()){
            drv_cod = sharedpreferences.getString("QST_DRIVER_CODE", "");
        }
        RequestParams params=new RequestParams();
        params.put("action", "get_drv_qdetail");
        params.put("driverID", drv_cod);
        params.put("qtype_id", que_type);
        params.put("question", qs);
        params.put("questionIds", qs_id);
        params.put("answer", an);

        String drv_domain = userDataSingleton.domain;
        if(drv_domain.isEmpty()){
            drv_domain = um.getmsg(getApplicationContext(),"userDomainStr");
        }
        String url = "https://"+drv_domain+"/android/driver_login.php?";
        asHclient.post(url, params, new AsyncHttpResponseHandler() {
            public void onStart() {
            }
            public void onRetry(int retryNo) {
            }

            public void onProgress(int bytesWritten, int totalSize) {
            }

            public void onFinish() {

            }

            public void onSuccess(int responseCode, Header[] headers, byte[] payload) {
                try {
                    // The dialog is dismissed first because every path below ends this request; on
                    // success getQuestions shows it again for the next fetch.
                    progressdialog.dismiss();
                    String str = new String(payload, "UTF-8");
                    Log.i("sendDatadetails",str);
                    final JSONObject jsonObject = new JSONObject(str);
                    String response=jsonObject.getString("status");
                    if(response.equalsIgnoreCase("true")) {
                        // Empties the shared list of the questionnaire just submitted before
                        // fetching the next one.
                        QustionAnswer_CustomAdapter.list.clear();
                        getQuestions();

                    }
                    else {
                        Toast.makeText(QuestionAnswerActivity.this, "Status False", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    // Errors here are only logged and the screen is left as it is.
                    ex.printStackTrace();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] payload, Throwable throwable) {
                // A network or HTTP failure closes the progress dialog and shows a toast; the
                // answers stay in the list, so Next can be pressed again.
                progressdialog.dismiss();
                Toast.makeText(QuestionAnswerActivity.this, "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                throwable.printStackTrace(System.out);
            }


        });

    }
}
