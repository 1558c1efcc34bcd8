/*
 * Lists Track entries as rows of employee name, address, time and mobile number, reusing rows
 * through a Holder kept in the view tag. Each row's RelativeLayout is tagged with its position and
 * passes clicks to the TrackListActivity. The position indexes the same list this adapter holds.
 */
package com.dortalio.kqtong.office.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.office.TrackListActivity;
import com.dortalio.pojo.Track;

import java.util.ArrayList;

public class TrackListAdapter extends BaseAdapter {
	LayoutInflater infalter;
	TrackListActivity activity;
	ArrayList<Track> list;

	public ArrayList<Track> getList() {
		return list;
	}

	/**
	 * Replaces the list without notifying the view; a redraw must follow for the new entries to
	 * show.
	 */
	public void setList(ArrayList<Track> list) {
		this.list = list;
	}

	public TrackListAdapter(TrackListActivity activity,
			ArrayList<Track> localList) {
		infalter = LayoutInflater.from(activity);
		this.list = localList;
		this.activity = activity;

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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		Track e = list.get(position);
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = infalter.inflate(R.layout.positio_employeelist_item, null);
			holder.name = (TextView) view
					.findViewById(R.id.postion_employee_item_name);
			holder.address = (TextView) view
					.findViewById(R.id.postion_employee_item_address);
			holder.time = (TextView) view
					.findViewById(R.id.postion_employee_item_time);
			holder.tel = (TextView) view
					.findViewById(R.id.postion_employee_item_tel);
			holder.relativeLayout = (RelativeLayout) view
					.findViewById(R.id.postion_employee_item_RelativeLayout);
		} else {
			holder = (Holder) view.getTag();
		}

		// The tag and listener are reset on every bind; otherwise a reused row would still carry
		// the position of the item it showed before.
		holder.relativeLayout.setTag(position);
		holder.relativeLayout.setOnClickListener(activity);
		holder.name.setText(e.getEmployeeName());

		holder.address.setText(e.getAddress());

		holder.time.setText(e.getDocDate());

		holder.tel.setText(e.getMobilePhone());

		// For a newly inflated row this is its only setTag, and the else branch above reads it
		// back on reuse.
		view.setTag(holder);
		return view;
	}

	class Holder {
		TextView name;
		TextView address;
		TextView time;
		TextView tel;
		RelativeLayout relativeLayout;

	}
}
