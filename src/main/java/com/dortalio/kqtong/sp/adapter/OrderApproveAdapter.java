/*
 * Adapts a list of SoHeader order headers for the order-approval list. Each header gets an
 * sp_order_approve_list_item row showing point, employee, date, organisation and total. Each row
 * keeps its Holder in its tag. setList only swaps the reference, so the caller must notify the
 * adapter afterwards.
 */
package com.dortalio.kqtong.sp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.SoHeader;

import java.util.List;

public class OrderApproveAdapter extends BaseAdapter {
	List<SoHeader> list;
	LayoutInflater infalter;
	BaseActivity activity;

	public OrderApproveAdapter(BaseActivity activity, List<SoHeader> list) {
		super();
		this.list = list;
		this.activity = activity;
		infalter = LayoutInflater.from(activity);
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
	 * Views are looked up only for a newly inflated row. All five fields are set on every call, so
	 * a recycled row shows only the current header's values.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		SoHeader so = list.get(position);
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = infalter.inflate(R.layout.sp_order_approve_list_item, null);
			holder.point = (TextView) view
					.findViewById(R.id.sp_order_approve_item_point);
			holder.name = (TextView) view
					.findViewById(R.id.sp_order_approve_item_name);
			holder.date = (TextView) view
					.findViewById(R.id.sp_order_approve_item_date);
			holder.money = (TextView) view
					.findViewById(R.id.sp_order_approve_item_money);
			holder.org = (TextView) view
					.findViewById(R.id.sp_order_approve_item_org);
		} else
			holder = (Holder) view.getTag();
		view.setTag(holder);
		// 业务员
		holder.name.setText(so.getEmployee());
		holder.point.setText(so.getPointName());
		holder.date.setText(so.getDocDate());
		holder.org.setText(so.getOrg());
		holder.money.setText(so.getTotalMoney());
		return view;

	}

	public List<SoHeader> getList() {
		return list;
	}

	public void setList(List<SoHeader> list) {
		this.list = list;
	}

	class Holder {
		TextView point, name, org, date, money;
	}

}
