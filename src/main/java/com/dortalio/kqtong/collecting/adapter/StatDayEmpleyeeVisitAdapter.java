/*
 * Lists EmployeeVisitData records for StatEmployDayVisitActivity, one row per record showing the
 * point name and the visit time. Rows are recycled with a holder kept in the view tag.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.entity.EmployeeVisitData;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.StatEmployDayVisitActivity;

import java.util.ArrayList;

public class StatDayEmpleyeeVisitAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * Records in display order; getCount, getItem and getView read it directly, so it must be set
	 * before the list asks for rows.
	 */
	ArrayList<EmployeeVisitData> list;
	public ArrayList<EmployeeVisitData> getList() {
		return list;
	}

	/**
	 * Swaps the list reference only; notifyDataSetChanged has to follow for the view to redraw.
	 */
	public void setList(ArrayList<EmployeeVisitData> list) {
		this.list = list;
	}

	public StatDayEmpleyeeVisitAdapter(StatEmployDayVisitActivity statEmployDayVisitActivity, ArrayList<EmployeeVisitData> list){
		inflater = LayoutInflater.from(statEmployDayVisitActivity);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position is the id, so a record's id changes when records move.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        EmployeeVisitData employeeVisitData = list.get(position);
        Holder holder = null;
        // A new row finds its two text views once; a recycled row reads them from its tag.
        if(convertView==null){
        	holder = new Holder();
        	convertView = inflater.inflate(R.layout.collecting_stat_dayvisitemploy_item, null);
        	holder.pointName = (TextView) convertView.findViewById(R.id.collecting_stat_dayvisitemploy_item_pointName);
        	holder.visitTime = (TextView) convertView.findViewById(R.id.collecting_stat_dayvisitemploy_item_visitTime);
        }else{
        	holder = (Holder) convertView.getTag();
        }

        holder.pointName.setText(employeeVisitData.getPointName());
        // The visit time column takes its text from getVisitDate.
        holder.visitTime.setText(employeeVisitData.getVisitDate());

        // The holder is stored here so the getTag branch finds it on reuse.
        convertView.setTag(holder);
		return convertView;
	}

	class Holder{
		TextView pointName;
		TextView visitTime;

	}

}
