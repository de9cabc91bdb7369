/*
 * Inflates one schedule row layout and keeps references to its text views, its cluster layout and
 * two image buttons, so a caller can fill in the row and attach listeners.
 */
package com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavio.nemt_a_one_transit.R;

public class SchedualObjectViewModel {

    public View schedualRowView;

    public TextView callIdTV, patientNameTV, pickUpTimeTV, dateTv, addressTV, pickUpADTV,clusterTV;
    public ImageButton mapIB, callDetailesIM;
    LinearLayout layout_cluster;

    public SchedualObjectViewModel(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so it stays detached until the caller adds
        // schedualRowView to a container.
        schedualRowView = inflater.inflate(R.layout.infalte_call_roe_view_layout, null);
        // This must run after inflation because each lookup searches schedualRowView; an id
        // missing from the layout leaves its field null.
        initView();
    }

    private void initView() {
        callIdTV = schedualRowView.findViewById(R.id.callIdTV);
        patientNameTV = schedualRowView.findViewById(R.id.patientNameTV);
        pickUpTimeTV = schedualRowView.findViewById(R.id.pickUpTimeTV);
        dateTv = schedualRowView.findViewById(R.id.dateTv);
        addressTV = schedualRowView.findViewById(R.id.addressTV);
        pickUpADTV = schedualRowView.findViewById(R.id.pickUpADTV);
        clusterTV = schedualRowView.findViewById(R.id.clusterTV);
        layout_cluster = schedualRowView.findViewById(R.id.layout_cluster);
        mapIB = schedualRowView.findViewById(R.id.mapIB);
        callDetailesIM = schedualRowView.findViewById(R.id.callDetailesIM);
    }


}
