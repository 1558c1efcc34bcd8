/*
 * Shows the names of a list of LineSchedule items, giving the last row a different background
 * drawable from the rows above it. The list is held by reference and can be replaced through
 * setList, which does not refresh the view.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.LineSchedule;

import java.util.List;

public class LineManagerListViewAdapter extends BaseAdapter {

	List<LineSchedule> list;
	LayoutInflater inflater;

	public LineManagerListViewAdapter(List<LineSchedule> list, BaseActivity activity) {
		super();
		inflater = LayoutInflater.from(activity);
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		LineSchedule s = list.get(position);
		// The size is read on every call, so the last-row test follows the list's current length.
		int size = list.size();

		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.line_manager_listview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.line_manager_name);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.line_point_manager_RelativeLayout);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// With one item, position 0 is also size - 1, so both tests choose the same drawable. With
		// 4 items, position 3 gets bg_01 and positions 0 to 2 get bg_02.
		if (size == 1 || position == size - 1) {
			holder.relativeLayout.setBackgroundResource(R.drawable.opc_listview_item_bg_01);
		} else {
			holder.relativeLayout.setBackgroundResource(R.drawable.opc_listview_item_bg_02);
		}
		holder.name.setText(s.getName());
		// The holder is tagged on every call so a recycled view finds it.
		convertView.setTag(holder);

		return convertView;
	}

	public List<LineSchedule> getList() {
		return list;
	}

	/**
	 * Callers replacing the list need to trigger a refresh themselves for the rows to change.
	 */
	public void setList(List<LineSchedule> list) {
		this.list = list;
	}

	class Holder {
		private TextView name;
		private RelativeLayout relativeLayout;
	}
}
