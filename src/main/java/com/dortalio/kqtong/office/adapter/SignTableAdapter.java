/*
 * Builds one row per SignTableHeader, showing the employee and full org name plus seven cells
 * filled from the first SignTableInfo in that header's sign list. Each of the seven cells is
 * tagged with the employee and passes clicks to the SignTableActivity. Rows reuse a Holder that is
 * stored in the view tag only when the row is first inflated.
 */
package com.dortalio.kqtong.office.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.office.SignTableActivity;
import com.dortalio.pojo.SignTableHeader;
import com.dortalio.pojo.SignTableInfo;

import java.util.List;

public class SignTableAdapter extends BaseAdapter {
	LayoutInflater infalter;
	List<SignTableHeader> tableList;
	SignTableActivity activity;

	public SignTableAdapter(SignTableActivity activity,
			List<SignTableHeader> signList) {
		infalter = LayoutInflater.from(activity);
		this.tableList = signList;
		this.activity = activity;

	}

	@Override
	public int getCount() {

		return tableList.size();
	}

	@Override
	public Object getItem(int position) {

		return tableList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		SignTableHeader sign = tableList.get(position);
		// Only index 0 is read, so every header's sign list must be non-null and hold at least one
		// SignTableInfo; an empty list throws IndexOutOfBoundsException here, before any view
		// work.
		SignTableInfo am = sign.getSignList().get(0);
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = infalter.inflate(R.layout.activity_signtable_item, null);
			holder.name = (TextView) view
					.findViewById(R.id.sign_table_item_name);
			holder.amDay1 = (TextView) view
					.findViewById(R.id.sign_table_item_amday1);
			holder.amDay2 = (TextView) view
					.findViewById(R.id.sign_table_item_amday2);
			holder.amDay3 = (TextView) view
					.findViewById(R.id.sign_table_item_amday3);
			holder.amDay4 = (TextView) view
					.findViewById(R.id.sign_table_item_amday4);
			holder.amDay5 = (TextView) view
					.findViewById(R.id.sign_table_item_amday5);
			holder.amDay6 = (TextView) view
					.findViewById(R.id.sign_table_item_amday6);
			holder.amDay7 = (TextView) view
					.findViewById(R.id.sign_table_item_amday7);

			// This is the only setTag for the holder; the reuse branch below reads it back.
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// Employee and org are joined by one space. For example, "E01" and "HQ/Sales" give "E01
		// HQ/Sales".
		holder.name.setText(sign.getEmployee() + " " + sign.getOrgFullName());
		// The seven cells map one to one onto getD1 through getD7 of that first entry.
		holder.amDay1.setText(am.getD1());
		holder.amDay2.setText(am.getD2());
		holder.amDay3.setText(am.getD3());
		holder.amDay4.setText(am.getD4());
		holder.amDay5.setText(am.getD5());
		holder.amDay6.setText(am.getD6());
		holder.amDay7.setText(am.getD7());
		// All seven cells carry the same employee tag. The click handler therefore learns the
		// employee from the tag but must use the clicked View itself to tell the cells apart.
		holder.amDay1.setTag(sign.getEmployee());
		holder.amDay2.setTag(sign.getEmployee());
		holder.amDay3.setTag(sign.getEmployee());
		holder.amDay4.setTag(sign.getEmployee());
		holder.amDay5.setTag(sign.getEmployee());
		holder.amDay6.setTag(sign.getEmployee());
		holder.amDay7.setTag(sign.getEmployee());
		// Listeners are reassigned on every bind so that reused rows keep working, since the
		// activity is the same for all rows.
		holder.amDay1.setOnClickListener(activity);
		holder.amDay2.setOnClickListener(activity);
		holder.amDay3.setOnClickListener(activity);
		holder.amDay4.setOnClickListener(activity);
		holder.amDay5.setOnClickListener(activity);
		holder.amDay6.setOnClickListener(activity);
		holder.amDay7.setOnClickListener(activity);

		return view;
	}

	class Holder {
		TextView name;
		TextView amDay1;
		TextView amDay2;
		TextView amDay3;
		TextView amDay4;
		TextView amDay5;
		TextView amDay6;
		TextView amDay7;

	}

	public List<SignTableHeader> getTableList() {
		return tableList;
	}

	public void setTableList(List<SignTableHeader> tableList) {
		this.tableList = tableList;
	}

}
