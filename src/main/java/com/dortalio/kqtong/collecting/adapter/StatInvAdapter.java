/*
 * Lists InvListItem records for StatInvListActivity, one row per record showing date, point name,
 * commodity name and number. Rows reuse their views through a holder kept in the view tag.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.entity.InvListItem;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.StatInvListActivity;

import java.util.ArrayList;

public class StatInvAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * Records in display order; getCount, getItem and getView index into it directly.
	 */
	ArrayList<InvListItem> list;

	public ArrayList<InvListItem> getList() {
		return list;
	}

	/**
	 * Swaps the reference only; notifyDataSetChanged must follow for the rows to redraw.
	 */
	public void setList(ArrayList<InvListItem> list) {
		this.list = list;
	}

	public StatInvAdapter(StatInvListActivity statInvListActivity, ArrayList<InvListItem> list) {
		inflater = LayoutInflater.from(statInvListActivity);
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
	 * The position is the id, so ids are not tied to a record.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvListItem invListItem = list.get(position);
		Holder holder = null;
		// A new row finds its four text views once; a recycled row takes them from its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.collecting_stat_invlist_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.collecting_stat_invlist_item_date);
			holder.kh = (TextView) convertView.findViewById(R.id.collecting_stat_invlist_item_kh);
			holder.sp = (TextView) convertView.findViewById(R.id.collecting_stat_invlist_item_sp);
			holder.number = (TextView) convertView.findViewById(R.id.collecting_stat_invlist_item_number);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.date.setText(invListItem.getDate());
		// kh shows the point name and sp the commodity name.
		holder.kh.setText(invListItem.getPointName());
		holder.sp.setText(invListItem.getCommodityName());
		holder.number.setText(invListItem.getNumber());

		// Storing the holder here is what the getTag branch relies on when the row is reused.
		convertView.setTag(holder);
		return convertView;
	}

	class Holder {
		TextView date;
		TextView kh;
		TextView sp;
		TextView number;

	}

}
