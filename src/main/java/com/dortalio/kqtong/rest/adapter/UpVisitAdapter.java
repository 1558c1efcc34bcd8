/*
 * Lists Step records in rows that show point, step name, date and an upload-status text, recycling
 * rows through a Holder stored in each view's tag. Status code "1" shows 未上传 (not uploaded), "3"
 * shows 上传失败 (upload failed), and null or any other code shows "--". setStepList only replaces the
 * list, so notifyDataSetChanged is still needed afterwards.
 */
package com.dortalio.kqtong.rest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.Step;

import java.util.List;

public class UpVisitAdapter extends BaseAdapter {

	LayoutInflater infalter;
	List<Step> stepList;
	BaseActivity activity;

	public UpVisitAdapter(BaseActivity activity, List<Step> commList) {
		infalter = LayoutInflater.from(activity);
		this.stepList = commList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return stepList.size();
	}

	@Override
	public Object getItem(int position) {
		return stepList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		Step s = stepList.get(position);

		if (convertView == null) {
			holder = new Holder();
			convertView = infalter.inflate(R.layout.upvisitdata_listview_item, null);
			holder.point = (TextView) convertView
					.findViewById(R.id.upvisitdata_listviewitem_pointname);
			holder.step = (TextView) convertView
					.findViewById(R.id.upvisitdata_listviewitem_stepname);
			holder.date = (TextView) convertView
					.findViewById(R.id.upvisitdata_listviewitem_stepdate);
			holder.status = (TextView) convertView
					.findViewById(R.id.upvisitdata_listviewitem_stepstatus);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.point.setText(s.getPoint());
		holder.step.setText(s.getStep());
		holder.date.setText(s.getStepDate());
		// Null is tested first because the later branches call equals on the code itself.
		if (null == s.getStatusCode()) {
			holder.status.setText("--");
		} else if (s.getStatusCode().equals("1")) {
			holder.status.setText("未上传");
		} else if (s.getStatusCode().equals("3")) {
			holder.status.setText("上传失败");
		} else {
			holder.status.setText("--");
		}
		return convertView;
	}

	class Holder {
		TextView point, date, status, step;
	}

	public List<Step> getStepList() {
		return stepList;
	}

	public void setStepList(List<Step> stepList) {
		this.stepList = stepList;
	}
}
