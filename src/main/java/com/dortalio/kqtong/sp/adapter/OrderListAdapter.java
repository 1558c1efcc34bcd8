/*
 * Shows order headers as rows in a client order query list, with point name, date, employee plus
 * org, status, description and total. Clicks are handed to the hosting BaseActivity. Both the row
 * container and the edit icon get the row position as their tag and the activity as their
 * OnClickListener. The activity tells the two apart by view id and uses the tag to find the
 * SoHeader in getList. The edit icon is visible only when the status equals the string 开立.
 */
package com.dortalio.kqtong.sp.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.SoHeader;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	List<SoHeader> list;
	LayoutInflater inflater;
	BaseActivity activity;

	public List<SoHeader> getList() {
		return list;
	}

	public OrderListAdapter(BaseActivity activity, List<SoHeader> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	public void setList(List<SoHeader> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflating with a null parent ignores the root layout params from the XML. The annotation
	 * only silences the lint warning about that.
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View view, ViewGroup parent) {
		final SoHeader soHeader = list.get(position);
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(
					R.layout.collecting_client_so_query_item_group, null);
			holder.pointName = (TextView) view
					.findViewById(R.id.collecting_client_so_query_item_group_pointName);
			holder.date = (TextView) view
					.findViewById(R.id.collecting_client_so_query_item_group_date);
			holder.emyloyeName = (TextView) view
					.findViewById(R.id.collecting_client_so_query_item_group_emyloyeName);
			holder.status = (TextView) view
					.findViewById(R.id.collecting_client_so_query_item_group_status);
			holder.description = (TextView) view
					.findViewById(R.id.collecting_client_so_query_item_group_description);
			holder.enter = (ImageView) view
					.findViewById(R.id.collecting_client_so_query_item_group_enter);
			holder.edit = (ImageView) view
					.findViewById(R.id.collecting_client_so_query_item_group_edit);
			holder.total = (TextView) view
					.findViewById(R.id.collecting_client_so_query_item_group_total);
			holder.relativeLayout = (RelativeLayout) view
					.findViewById(R.id.collecting_client_so_query_item_group_RelativeLayout);
		} else {
			holder = (Holder) view.getTag();
		}
		// equals is called on getStatus(), so a header with a null status would throw here.
		// Visibility is set in both branches because a recycled row may still show the previous
		// order's edit icon.
		if (soHeader.getStatus().equals("开立")) {
			holder.edit.setVisibility(View.VISIBLE);
		} else {
			holder.edit.setVisibility(View.GONE);
		}
		holder.pointName.setText(soHeader.getPointName());
		holder.date.setText(soHeader.getDocDate());
		holder.status.setText(soHeader.getStatus());
		holder.description.setText(soHeader.getDescription());
		holder.total.setText(soHeader.getTotalMoney());
		// Employee and organisation share one TextView, joined by a single space.
		holder.emyloyeName.setText(soHeader.getEmployee() + " " + soHeader.getOrg());
		// Tags and listeners are set again on every bind so a recycled row reports its current
		// position, not the one it was inflated for.
		holder.relativeLayout.setTag(position);
		holder.relativeLayout.setOnClickListener(activity);
		holder.edit.setTag(position);
		holder.edit.setOnClickListener(activity);
		view.setTag(holder);
		return view;
	}

	class Holder {
		TextView pointName, emyloyeName, date, status, description, total;
		ImageView enter, edit;
		RelativeLayout relativeLayout;
	}
}
