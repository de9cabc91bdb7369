/*
 * Shows yes/no questions in a list, with one RadioGroup per row, and writes each choice back into
 * the question objects as "yes" or "no". The list and its holder object sit in static fields, so
 * the adapter built last supplies the data for every instance and for listeners already attached.
 * getView fills a row from its question and sets the radio state from the stored answer while the
 * listener is detached. It then attaches a listener bound to that row's position.
 */
package com.ellavio.nemt_a_one_transit.Adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ellavio.nemt_a_one_transit.DataModels.QuestionAnswerHelper;
import com.ellavio.nemt_a_one_transit.DataModels.SingleQuestionHelper;
import com.ellavio.nemt_a_one_transit.R;

import java.util.ArrayList;

public class QustionAnswer_CustomAdapter extends BaseAdapter {
	Context context;
	/**
	 * Static, so constructing another adapter replaces this list for all instances and for the
	 * listeners that read it.
	 */
	public static ArrayList<SingleQuestionHelper>list;
	public static QuestionAnswerHelper object;

	public QustionAnswer_CustomAdapter(Context context, QuestionAnswerHelper object) {
		this.context = context;
		this.object = object;
		this.list = object.getList();
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService
				(Activity.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.qustionanswers_customdesign, null);
			holder = new ViewHolder();
			holder.question =  convertView
					.findViewById(R.id.questionTv);
			holder.requiredTv = convertView.findViewById(R.id.requiredTv);
			holder.mainGroup = convertView.findViewById(R.id.rgroup);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();


			// is_required must be exactly "1" to show the required marker. INVISIBLE keeps the
			// marker's space, so the row layout doesn't shift between rows.
			if (list.get(position).getIs_required().equals("1")) {
				holder.requiredTv.setVisibility(View.VISIBLE);
			} else {
				holder.requiredTv.setVisibility(View.INVISIBLE);
			}

			holder.question.setText(list.get(position).getQuestionnaire_name());
			// A recycled RadioGroup shows this item's answer, not the one it showed before.
			holder.mainGroup.setOnCheckedChangeListener(null);
			// Answers other than exactly "yes" or "no", such as empty text, leave no button
			// checked.
			if (list.get(position).getAnswer().equals("yes")) {
				holder.mainGroup.check(R.id.yesr);
			} else if (list.get(position).getAnswer().equals("no")) {
				holder.mainGroup.check(R.id.nor);
			} else {
				holder.mainGroup.clearCheck();
			}
			// Attached only after the check state is set, so the programmatic check above doesn't
			// fire it. Each rebind swaps in a listener for the new position, so a recycled row
			// never writes into its previous question.
			holder.mainGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					View rb = group.findViewById(group.getCheckedRadioButtonId());// This will return checked radiobutton
					int index = rb.getId();
					if (index == R.id.yesr) {
						list.get(position).setAnswer("yes");
					} else if (index == R.id.nor) {
						list.get(position).setAnswer("no");
					}
				}
			});


			return convertView;
	}

	private class ViewHolder {
		TextView question,requiredTv;
		RadioGroup mainGroup;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

}
