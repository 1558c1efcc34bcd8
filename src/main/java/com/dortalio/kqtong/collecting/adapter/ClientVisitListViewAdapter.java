/*
 * Lists visit records (SaveVisitRequest) for a visit history screen. Each row shows the
 * description, next plan, employee, point, document date, and the in/out date with span time. Rows
 * are recycled through a Holder kept in the view tag. Tapping a row hands its position, stored as
 * the container's tag, to the ClientVisitHistoryActivity click handler, which can fetch the record
 * through getVisitList.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientVisitHistoryActivity;
import com.dortalio.request.SaveVisitRequest;

import java.util.List;

public class ClientVisitListViewAdapter extends BaseAdapter {
	
	LayoutInflater infalter;
	ClientVisitHistoryActivity activity;
	private List<SaveVisitRequest> visitList;
	
	public ClientVisitListViewAdapter(ClientVisitHistoryActivity activity,List<SaveVisitRequest> visitList){
		this.activity = activity;
		infalter = LayoutInflater.from(activity);
		this.visitList = visitList;
	}

	@Override
	public int getCount() {
		return visitList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view;
		SaveVisitRequest client = visitList.get(position);
		// Child views are inflated and cached only for a new row; recycled rows reuse the Holder
		// from their tag, and view ends up as the row in both branches.
		if (convertView == null) {
			holder = new Holder();
			convertView = infalter.inflate(R.layout.collecting_clientvisithistory_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.collecting_clientvisithistory_item_title);
			holder.daiban = (TextView) convertView.findViewById(R.id.collecting_clientvisithistory_item_daiban);
			holder.employee = (TextView) convertView.findViewById(R.id.visit_history_employee);
			holder.point = (TextView) convertView.findViewById(R.id.visit_history_point);
			holder.docDate = (TextView) convertView.findViewById(R.id.visit_history_docDate);
			holder.date = (TextView) convertView.findViewById(R.id.collecting_clientvisithistory_item_date);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.collecting_clientvisithistory_item_RelativeLayout);
			view = convertView;
			convertView.setTag(holder);
		}else{
			view = convertView;
			holder = (Holder) convertView.getTag();
		}
		// The tag and listener are set on each bind so a recycled row reports its current position
		// rather than an earlier one.
		holder.relativeLayout.setTag(position);
		holder.relativeLayout.setOnClickListener(activity);
		// The in/out date and span time are joined by one space, so values "A" and "B" give "A B".
		holder.date.setText(client.getInOutDate()+" "+client.getSpanTime());
		holder.title.setText(client.getDescription());
		holder.daiban.setText(client.getNextPlan());
		holder.employee.setText(client.getEmployee());
		holder.point.setText(client.getPoint());
		holder.docDate.setText(client.getDocDate());
		return view;
	}
	
	class Holder{
		TextView title,daiban,date,employee,point,docDate;
		TextView  nextDate,nextSchedule;
		RelativeLayout relativeLayout;
	}

	public List<SaveVisitRequest> getVisitList() {
		return visitList;
	}

	/**
	 * Only replaces the list reference; getCount and getView read the new list on the next layout
	 * pass after the adapter is notified.
	 */
	public void setVisitList(List<SaveVisitRequest> visitList) {
		this.visitList = visitList;
	}

}
