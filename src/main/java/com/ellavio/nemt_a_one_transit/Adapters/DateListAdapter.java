/*
 * Binds a list of date rows to adapter views, and each row shows a date, a start time and an end
 * time. getView reuses a recycled row through a ViewHolder stored as the view's tag. It then
 * reformats the date from year-month-day to MM-dd-yyyy and each time from 24-hour to 12-hour with
 * AM/PM, and shows the raw text when parsing fails. getCount, getItem and getItemId all read
 * rowItems, the list passed in.
 */
package com.ellavio.nemt_a_one_transit.Adapters;

import android.app.Activity;
import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ellavio.nemt_a_one_transit.DataModels.DateListModel;
import com.ellavio.nemt_a_one_transit.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateListAdapter extends BaseAdapter {
	Context context;
	List<DateListModel> rowItems;
	/**
	 * Filled in the constructor as a separate list holding the same item objects, so adding to or
	 * removing from rowItems later leaves it unchanged.
	 */
	private List<DateListModel> originalRowItems = null;

	public DateListAdapter(Context context, List<DateListModel> rowItems) {
		this.context = context;
		this.rowItems = rowItems;
		originalRowItems = new ArrayList<DateListModel>();
		originalRowItems.addAll(rowItems);
	}

	/**
	 * The android.icu SimpleDateFormat used below is available only from API 24, which this
	 * annotation declares.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// Inflated without a parent, so the row root gets default layout params; the three
			// TextViews are looked up once per new row and cached in the holder.
			convertView = mInflater.inflate(R.layout.date_list_item, null);
			holder = new ViewHolder();

			holder.Date = convertView.findViewById(R.id.date);
			holder.StartTime = convertView.findViewById(R.id.startdate);
			holder.EndTime = convertView.findViewById(R.id.enddate);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Rows are bound from rowItems by position, so position must be below getCount().
		DateListModel rowItem = (DateListModel) getItem(position);

		String strDate = String.valueOf(rowItem.getDate());

		// M accepts a one- or two-digit month. Text that doesn't match leaves newDate null, and
		// the raw string is shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
		Date newDate = null;
		try {
			newDate = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String date = newDate == null ? strDate : (String) DateFormat.format("MM-dd-yyyy", newDate);

		holder.Date.setText(date);

		// getStartDate() must be non-null; the literal text "null", in any letter case, shows
		// "--".
		if(rowItem.getStartDate().equalsIgnoreCase("null")){
			holder.StartTime.setText("--");
		}else{
			// Times arrive as 24-hour "HH:mm:ss" and are shown as "hh:mm" with an AM/PM marker.
			// For example, "15:15:00" is shown as "03:15 PM".
			try {
				String inputPattern = "HH:mm:ss";
				String outputPattern = "hh:mm a";
				SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

				Date date1 = inputFormat.parse(rowItem.getStartDate());
				java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat(outputPattern);
				String date2 = sdf1.format(date1);
				holder.StartTime.setText(date2);

			} catch (ParseException e) {
				// On a parse failure the unformatted start value is shown as it is.
				holder.StartTime.setText(rowItem.getStartDate());
				e.printStackTrace();
			}

		}

		// The end time follows the same rules as the start time: "null" shows "--", and other
		// values go from HH:mm:ss to hh:mm a.
		if(rowItem.getEndDate().equalsIgnoreCase("null")){
			holder.EndTime.setText("--");
		}else{
			try {
				String inputPattern1 = "HH:mm:ss";
				String outputPattern1 = "hh:mm a";
				SimpleDateFormat inputFormat2 = new SimpleDateFormat(inputPattern1);

				Date date3 = inputFormat2.parse(rowItem.getEndDate());
				java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat(outputPattern1);
				String date4 = sdf2.format(date3);
				holder.EndTime.setText(date4);

			} catch (ParseException e) {
				holder.EndTime.setText(rowItem.getEndDate());
				e.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * Holds a row's three TextViews so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView Date,StartTime,EndTime;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first item equal to the one at this position, which equals
		// position unless an earlier item is equal.
		return rowItems.indexOf(getItem(position));
	}

}
