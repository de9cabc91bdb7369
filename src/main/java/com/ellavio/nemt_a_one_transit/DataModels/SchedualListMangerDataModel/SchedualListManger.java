/*
 * Builds two collections of schedule entries, each entry both keyed by tdid in a HashMap and kept
 * in arrival order in a List. Entries come either from the remaining rows of a database Cursor, or
 * from a server JSON object whose "userdata" array fills the first pair and whose "userdata2"
 * array fills the two-man pair.
 */
package com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedualListManger {
    /**
     * If two entries share a tdid, the map keeps the later one while the list keeps both.
     */
    public HashMap<String, SchedualObjectDataModel> schedualObjectDataModelHashMap = new HashMap();
    public List<SchedualObjectDataModel> schedualObjectDataModelList = new ArrayList<SchedualObjectDataModel>();

    public HashMap<String, SchedualObjectDataModel> schedualObjectTwoManDataModelHashMap = new HashMap();
    public List<SchedualObjectDataModel> schedualObjectTwoManDataModelList = new ArrayList<SchedualObjectDataModel>();
    private Context context;

    public SchedualListManger() {

    }

    //to get schedualCallListManger from DataBase Table
    public SchedualListManger(Cursor cursor, Context context, boolean isOwnList) {
        // moveToNext continues from the cursor's current position, so earlier rows are skipped; an
        // empty cursor leaves both collections empty, and the two-man pair always stays empty
        // here.
        while (cursor.moveToNext()) {
            SchedualObjectDataModel schedualObjectDataModel = new SchedualObjectDataModel(cursor,context,isOwnList);
            schedualObjectDataModelHashMap.put(schedualObjectDataModel.tdid, schedualObjectDataModel);
            schedualObjectDataModelList.add(schedualObjectDataModel);
        }
        // The constructor consumes and closes the cursor, so the caller must not use it again.
        cursor.close();
    }


    //To get Generated Object from server String
    public SchedualListManger(JSONObject allSchedualJsonObject, Context context, boolean isOwnList) {
        this.context = context;
        try {
            // Any status other than "true", in any letter case, skips that array; a missing key
            // makes getString throw, which also skips the second array.
            if (allSchedualJsonObject.getString("status").equalsIgnoreCase("true")) {

                JSONArray allSchedualJsonArray = allSchedualJsonObject.getJSONArray("userdata");
                for (int i = 0; i < allSchedualJsonArray.length(); i++) {
                    SchedualObjectDataModel schedualObjectDataModel = new SchedualObjectDataModel(allSchedualJsonArray.getJSONObject(i), this.context,isOwnList);
                    schedualObjectDataModelHashMap.put(schedualObjectDataModel.tdid, schedualObjectDataModel);
                    schedualObjectDataModelList.add(schedualObjectDataModel);
                }

            }

            if (allSchedualJsonObject.getString("status2").equalsIgnoreCase("true")) {
                JSONArray allSchedualJsonArray = allSchedualJsonObject.getJSONArray("userdata2");
                for (int i = 0; i < allSchedualJsonArray.length(); i++) {
                    // Two-man entries are always built with isOwnList set to true, whatever the
                    // caller passed.
                    SchedualObjectDataModel schedualObjectDataModel = new SchedualObjectDataModel(allSchedualJsonArray.getJSONObject(i), this.context,true);
                    schedualObjectTwoManDataModelHashMap.put(schedualObjectDataModel.tdid, schedualObjectDataModel);
                    schedualObjectTwoManDataModelList.add(schedualObjectDataModel);
                }

            }

        } catch (JSONException e) {
            // A parse failure only prints the stack trace, and any entries added before it stay in
            // the collections.
            e.printStackTrace();
        }
    }


}
