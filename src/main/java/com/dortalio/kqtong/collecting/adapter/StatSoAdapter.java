/*
 * Lists SoListItem records for StatSoListActivity, one row per record showing date, point name,
 * commodity name, number and free number. Rows reuse their views through a holder kept in the view
 * tag, so every bind sets all five fields.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.entity.SoListItem;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.StatSoListActivity;

import java.util.ArrayList;

public class StatSoAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * Records in display order; getCount, getItem and getView index into it directly.
	 */
	ArrayList<SoListItem> list;

	public ArrayList<SoListItem> getList() {
		return list;
	}

	/**
	 * Swaps the reference only; notifyDataSetChanged must follow for the rows to redraw.
	 */
	public void setList(ArrayList<SoListItem> list) {
		this.list = list;
	}

	public StatSoAdapter(StatSoListActivity statSoListActivity, ArrayList<SoListItem> list) {
		inflater = LayoutInflater.from(statSoListActivity);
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
	 * The position is the id, so ids follow list order rather than the record.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SoListItem soListItem = list.get(position);
		Holder holder = null;
		// A new row finds its five text views once; a recycled row takes them from its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.collecting_stat_solist_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.collecting_stat_solist_item_date);
			holder.kh = (TextView) convertView.findViewById(R.id.collecting_stat_solist_item_kh);
			holder.sp = (TextView) convertView.findViewById(R.id.collecting_stat_solist_item_sp);
			holder.number = (TextView) convertView.findViewById(R.id.collecting_stat_solist_item_number);
			holder.freeNum = (TextView) convertView.findViewById(R.id.collecting_stat_solist_item_freeNum);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.date.setText(soListItem.getDate());
		// kh shows the point name and sp the commodity name, as in StatInvAdapter.
		holder.kh.setText(soListItem.getPointName());
		holder.sp.setText(soListItem.getCommodityName());
		holder.number.setText(soListItem.getNumber());
		// freeNum is the one column this row has beyond the inventory list row.
		holder.freeNum.setText(soListItem.getFreeNum());

		// Storing the holder here is what the getTag branch relies on when the row is reused.
		convertView.setTag(holder);
		return convertView;
	}

	class Holder {
		TextView date;
		TextView kh;
		TextView sp;
		TextView number;
		TextView freeNum;
	}

}
