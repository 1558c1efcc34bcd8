/*
 * Shows one row per DayVisitItem for StatDayVisitActivity. Each row gives an employee name and
 * four values, from getAddNumber, getVisitNumber, getDealNumber and getLosenumber. Rows reuse
 * their views through a holder kept in the tag.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.entity.DayVisitItem;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.StatDayVisitActivity;

import java.util.ArrayList;

public class StatDayVisitAdapter extends BaseAdapter {

	/**
	 * Items in display order, read directly by getCount, getItem and getView.
	 */
	ArrayList<DayVisitItem> list;
	 LayoutInflater inflater;
	public ArrayList<DayVisitItem> getList() {
		return list;
	}

	/**
	 * Replaces the reference only; call notifyDataSetChanged so the rows redraw.
	 */
	public void setList(ArrayList<DayVisitItem> list) {
		this.list = list;
	}



	public StatDayVisitAdapter(StatDayVisitActivity statDayVisitActivity,ArrayList<DayVisitItem> list){
		this.list = list;
		inflater = LayoutInflater.from(statDayVisitActivity);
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
	 * The position is the id, so ids follow list order rather than the item.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row finds its five text views once; a recycled row reads them back from its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayVisitItem dayVisitItem = list.get(position);
		Holder holder = null;

		if(convertView==null){
		  holder= new Holder();
		  convertView = inflater.inflate(R.layout.collecting_stat_dayvisit_item, null);
		  holder.employName = (TextView) convertView.findViewById(R.id.collecting_stat_dayvisit_item_ywy);
		  holder.addNum = (TextView) convertView.findViewById(R.id.collecting_stat_dayvisit_item_xz);
		  holder.visitNum = (TextView) convertView.findViewById(R.id.collecting_stat_dayvisit_item_bf);
		  holder.dealNum = (TextView) convertView.findViewById(R.id.collecting_stat_dayvisit_item_cj);
		  holder.loseNum = (TextView) convertView.findViewById(R.id.collecting_stat_dayvisit_item_ls);
		}else{
			holder = (Holder) convertView.getTag();
		}

		// Every field is set on each call, since a recycled row still shows the last item's
		// values.
		holder.employName.setText(dayVisitItem.getEmployName());
		holder.addNum.setText(dayVisitItem.getAddNumber());
		holder.visitNum.setText(dayVisitItem.getVisitNumber());
		holder.dealNum.setText(dayVisitItem.getDealNumber());
		holder.loseNum.setText(dayVisitItem.getLosenumber());

		  // This tag is what the else branch reads back on reuse.
		  convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Cached views for the name column and the four count columns.
	 */
	class Holder{
		 TextView employName;
		 TextView addNum;
		 TextView visitNum;
		 TextView dealNum;
		 TextView loseNum;

	}

}
