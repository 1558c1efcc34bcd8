/*
 * Binds a list of SaveVisitRequest records to the rows of a list view, one record per row, by
 * inflating collecting_visit_query_item and caching its child views in a Holder stored as the
 * row's tag. Clicks are routed back to the host activity: each row's RelativeLayout is tagged with
 * its position, and the edit button is tagged with the record itself. The edit button is shown
 * only when setIsCanMotifySumary has supplied "1" and setEmployeeId matches the record's employee
 * id, so both setters must be called before the list is drawn for the button to appear.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.request.SaveVisitRequest;

import java.util.List;

public class VisitQueryListViewAdapter extends BaseAdapter {

	private List<SaveVisitRequest> visitList;
	BaseActivity activity;
	LayoutInflater infalter;
	/**
	 * Stays null until setIsCanMotifySumary is called, and while it is null every row hides the
	 * edit button.
	 */
	String isCanMotifySumary;
	/**
	 * Starts as "" rather than null, so the equals call in getView cannot throw even if
	 * setEmployeeId is never called.
	 */
	String employeeId="";

	public VisitQueryListViewAdapter(BaseActivity activity,
			List<SaveVisitRequest> visitList) {
		super();
		this.activity = activity;
		this.infalter = LayoutInflater.from(activity);
		this.visitList = visitList;
	}

	@Override
	public int getCount() {
		return visitList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return visitList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SaveVisitRequest visit = visitList.get(position);
		Holder holder;
		// A null convertView means the list has no recycled row, so a new row is inflated and its
		// views are looked up once. A recycled row reuses the Holder stored in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = infalter.inflate(
					R.layout.collecting_visit_query_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_name);
			holder.tel = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_tel);
			holder.linkPerson = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_linkPerson);
			holder.clientname = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_clientname);
			holder.date = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_time);
			holder.info = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_info);
			holder.nextSchedule = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_nextSchedule);
			holder.address = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_address);
			holder.entertime = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_entertime);
			holder.leavetime = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_leavetime);
			holder.spantime = (TextView) convertView
					.findViewById(R.id.collecting_visit_query_item_spantime);
			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.collecting_visit_query_item_RelativeLayout);
			holder.motify = (Button) convertView
					.findViewById(R.id.collecting_visit_query_item_xg);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The tag is set again on every call because a recycled row may now show a different
		// position. The activity's onClick reads this tag to tell which record was tapped.
		holder.relativeLayout.setTag(position);
		holder.relativeLayout.setOnClickListener(activity);
		if (visit.getDocDate() != null) {
			holder.date.setText(visit.getDocDate());
		} else {
			holder.date.setText("");
		}
		// Info is shown when at least one of title or description is non-null and their joined
		// text is not empty. For example, two empty strings join to "" and the view is hidden.
		if ((visit.getTitle() != null || visit.getDescription() != null)
				&& !"".equals(visit.getTitle() + visit.getDescription())) {
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setText(visit.getTitle() + " " + visit.getDescription());
		} else {
			holder.info.setVisibility(View.GONE);
		}
		if (visit.getNextPlan() != null && !"".equals(visit.getNextPlan())) {
			holder.nextSchedule.setVisibility(View.VISIBLE);
			holder.nextSchedule.setText("待办-- " + visit.getNextPlan());
		} else {
			holder.nextSchedule.setVisibility(View.GONE);
		}

		if (visit.getAddress() != null && !"".equals(visit.getAddress())) {
			holder.address.setVisibility(View.VISIBLE);
			holder.address.setText(visit.getAddress());
		} else {
			holder.address.setVisibility(View.GONE);
		}
		// Besides the permission flag, the record must belong to the current employee. Because
		// employeeId is the receiver of equals, a null employee id on the record simply hides the
		// button.
		if (isCanMotifySumary != null && "1".equals(isCanMotifySumary)&&employeeId.equals(visit.getEmployeeId())) {
			holder.motify.setVisibility(View.VISIBLE);
			// The button carries the whole record, not the position, so the activity's click
			// handler gets the SaveVisitRequest directly.
			holder.motify.setTag(visit);
			holder.motify.setOnClickListener(activity);
		} else {
			holder.motify.setVisibility(View.GONE);
		}
		
		holder.clientname.setText(visit.getPoint());
		holder.tel.setText(visit.getTelePhone());
		holder.linkPerson.setText(visit.getLinkPerson());
		holder.name.setText(visit.getEmployee());
		// Keeps only the first five characters. For example, "09:30:15" becomes "09:30". Any
		// non-empty value must be at least five characters long, or substring throws.
		holder.entertime
				.setText(visit.getEnterDate() != null
						&& visit.getEnterDate().length() > 0 ? visit
						.getEnterDate().substring(0, 5) : "");
		holder.leavetime
				.setText(visit.getLeaveDate() != null
						&& visit.getLeaveDate().length() > 0 ? visit
						.getLeaveDate().substring(0, 5) : "");
		holder.spantime.setText(visit.getSpanTime());
		// The holder is stored on every call, so a row that was just inflated also carries it for
		// the next time it is recycled.
		convertView.setTag(holder);
		return convertView;
	}

	public List<SaveVisitRequest> getVisitList() {
		return visitList;
	}

	public void setVisitList(List<SaveVisitRequest> visitList) {
		this.visitList = visitList;
	}

	public String getIsCanMotifySumary() {
		return isCanMotifySumary;
	}

	public void setIsCanMotifySumary(String isCanMotifySumary) {
		this.isCanMotifySumary = isCanMotifySumary;
	}

	/**
	 * Holds the views of one row so that a recycled row skips the findViewById lookups.
	 */
	class Holder {
		//用户名
		TextView name;
		//电话号码
		TextView tel;
		// 联系人
		TextView linkPerson;
		TextView clientname;
		TextView date;
		TextView info;
		TextView nextSchedule;
		//地址
		TextView address;
		RelativeLayout relativeLayout; 
		TextView entertime;
		TextView leavetime;
		TextView spantime;
		Button motify;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

}
