/*
 * Shows the point names of a list of LinePoint items, giving the last row its own background
 * drawable. The list is held by reference, read afresh on every call, and can be replaced through
 * setList without any refresh.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.LinePoint;

import java.util.List;

public class LineOutPointListViewAdapter extends BaseAdapter {

	List<LinePoint> list;
	LayoutInflater inflater;

	public LineOutPointListViewAdapter(List<LinePoint> list, BaseActivity activity) {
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
		// The point is read before view reuse, so position must be a valid index.
		LinePoint s = list.get(position);
		// Recomputing the size each time keeps the last-row styling correct after the list grows
		// or shrinks.
		int size = list.size();

		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.line_out_point_listview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.line_point_name);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.line_point_drag_RelativeLayout);
			holder.add = (Button) convertView.findViewById(R.id.line_out_point_add);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// With 3 points, position 2 gets bg_01 and positions 0 and 1 get bg_02; a single point is
		// both first and last, so it gets bg_01.
		if (size == 1 || position == size - 1) {
			holder.relativeLayout.setBackgroundResource(R.drawable.opc_listview_item_bg_01);
		} else {
			holder.relativeLayout.setBackgroundResource(R.drawable.opc_listview_item_bg_02);
		}
		holder.name.setText(s.getPointName());
		// Tagging on every call keeps the holder attached for reuse.
		convertView.setTag(holder);

		return convertView;
	}

	public List<LinePoint> getList() {
		return list;
	}

	public void setList(List<LinePoint> list) {
		this.list = list;
	}

	class Holder {
		private TextView name;
		private RelativeLayout relativeLayout;
		private Button add;
	}
}
