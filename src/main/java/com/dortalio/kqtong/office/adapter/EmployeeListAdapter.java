/*
 * Binds Track records to employee rows showing the name, status, address, date and phone, reusing
 * views through a Holder kept as the row tag. The status text is colored by its status code.
 * Clicks on the row and on its button both go to the hosting BaseActivity. The three status colors
 * are parsed once in the constructor, from color resources read as strings, and are reused for
 * every row.
 */
package com.dortalio.kqtong.office.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.Track;

import java.util.ArrayList;

public class EmployeeListAdapter extends BaseAdapter {
	BaseActivity activity;
	ArrayList<Track> list;
	LayoutInflater infalter;
	/**
	 * Filled in the constructor; getView picks one of these three for each row.
	 */
	int colorred;
	int colorgray;
	int colorgreen;

	public ArrayList<Track> getList() {
		return list;
	}

	public void setList(ArrayList<Track> list) {
		this.list = list;
	}

	public EmployeeListAdapter(BaseActivity activity,ArrayList<Track> list) {
		super();
		this.infalter = LayoutInflater.from(activity);
		this.list = list;
		this.activity = activity;
		colorgray = Color.parseColor(activity.getString(R.color.black6));
		colorred = Color.parseColor(activity.getString(R.color.red));
		colorgreen = Color.parseColor(activity.getString(R.color.gree3));
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	public View getView(int arg0, View view, ViewGroup arg2) {
		Track e = list.get(arg0);
		Holder holder = null;
		if(view == null){
			holder = new Holder();
			view = infalter.inflate(R.layout.positio_employeelist_sscg_item, null);
			holder.name = (TextView)view.findViewById(R.id.postion_employee_item_name);
			holder.status = (TextView)view.findViewById(R.id.postion_employee_item_status);
			holder.address = (TextView)view.findViewById(R.id.postion_employee_item_address);
			holder.time = (TextView)view.findViewById(R.id.postion_employee_item_time);
			holder.tel = (TextView)view.findViewById(R.id.postion_employee_item_tel);
			holder.relativeLayout = (RelativeLayout)view.findViewById(R.id.postion_employee_item_RelativeLayout);
			holder.gjhf = (Button)view.findViewById(R.id.office_gjhf);
		}else{
			holder = (Holder)view.getTag();
		}

		// Status code "0" is red, "1" is green, and null or any other code is gray. The color is
		// set on every bind, so a recycled row never keeps the previous row's color.
		if(e.getStatusCode() != null && e.getStatusCode().equals("0"))
			holder.status.setTextColor(colorred);
		else if(e.getStatusCode() != null && e.getStatusCode().equals("1"))
			holder.status.setTextColor(colorgreen);
		else
			holder.status.setTextColor(colorgray);
		// The button's tag is the whole Track, while the row's tag is its position, so the
		// activity gets a different tag type from each of the two views.
		holder.gjhf.setTag(e);
		// Passing the activity here requires BaseActivity to be a View.OnClickListener.
		holder.gjhf.setOnClickListener(activity);
		holder.relativeLayout.setTag(arg0);
		holder.relativeLayout.setOnClickListener(activity);
		holder.name.setText(e.getEmployeeName());
		holder.status.setText(e.getStatus());
		holder.address.setText(e.getAddress());
		holder.time.setText(e.getDocDate());
		holder.tel.setText(e.getMobilePhone());
		view.setTag(holder);
		return view;
	}

	class Holder{
		TextView name;
		TextView status;
		TextView address;
		TextView time;
		TextView tel;
		RelativeLayout relativeLayout;
		Button gjhf;
	}
}
