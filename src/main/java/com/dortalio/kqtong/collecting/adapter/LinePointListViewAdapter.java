/*
 * Shows LinePoint names in one of two modes chosen by type. In the "In" mode each row shows a drag
 * handle and a remove icon; any other type shows an add button instead. Add and remove clicks go
 * to the activity with the LinePoint as the view tag. As a DragSortListView.DropListener, it moves
 * a dropped item within the backing list and refreshes. isEnabled turns off the single row at
 * mDivPos, which is computed once, when the adapter is built.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.myview.DragSortListView;
import com.dortalio.pojo.LinePoint;

import java.util.List;

public class LinePointListViewAdapter extends BaseAdapter implements DragSortListView.DropListener {

	List<LinePoint> list;
	LayoutInflater inflater;
	BaseActivity activity;
	String type = "In"; // In 是新添加的，out 是待选区的

	/**
	 * Set only in the constructor; neither setList nor drop changes it.
	 */
	private int mDivPos;

	public LinePointListViewAdapter(List<LinePoint> list, BaseActivity activity, String type) {
		super();
		inflater = LayoutInflater.from(activity);
		this.list = list;
		this.activity = activity;
		this.type = type;
		// Integer division: 5 points give 2, 1 point gives 0, and an empty list gives 0.
		mDivPos = list.size() / 2;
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
		LinePoint s = list.get(position);
		int size = list.size();

		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.line_point_listview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.line_point_name);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.line_point_drag_RelativeLayout);
			holder.add = (Button) convertView.findViewById(R.id.line_point_add);
			holder.remove = (ImageView) convertView.findViewById(R.id.line_point_remove);
			holder.drag = (ImageView) convertView.findViewById(R.id.line_point_drag);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (size == 1 || position == size - 1) {
			holder.relativeLayout.setBackgroundResource(R.drawable.opc_listview_item_bg_01);
		} else {
			holder.relativeLayout.setBackgroundResource(R.drawable.opc_listview_item_bg_02);
		}
		// The comparison is exact and case-sensitive, so "in" selects the add-button mode. A null
		// type would throw here.
		if (type.equals("In")) {
			holder.add.setVisibility(Button.GONE);
			holder.drag.setVisibility(ImageView.VISIBLE);
			holder.remove.setVisibility(ImageView.VISIBLE);
		} else {
			holder.add.setVisibility(Button.VISIBLE);
			holder.drag.setVisibility(ImageView.GONE);
			holder.remove.setVisibility(ImageView.GONE);
		}
		// Both buttons are tagged and wired in either mode, so a recycled row is ready whichever
		// widget is visible.
		holder.add.setTag(s);
		holder.remove.setTag(s);
		holder.add.setOnClickListener(activity);
		holder.remove.setOnClickListener(activity);
		holder.name.setText(s.getPointName());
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
		private ImageView remove;
		private ImageView drag;
	}

	/**
	 * View positions map one-to-one onto list indexes.
	 */
	private int dataPosition(int position) {
		return position;
	}

	@Override
	public void drop(int from, int to) {
		// A drop onto its own position changes nothing, so no refresh is triggered.
		if (from != to) {
			// The item is removed first, then inserted at to in the shortened list. For [A,B,C,D],
			// drop(0,2) gives [B,C,D] and then [B,C,A,D]. The list must support remove and add.
			LinePoint data = list.remove(dataPosition(from));
			list.add(dataPosition(to), data);
			notifyDataSetChanged();
		}
	}

	public int getDivPosition() {
		return mDivPos;
	}

	@Override
	public boolean isEnabled(int position) {
		// With mDivPos 2, row 2 cannot be clicked or selected, while every other row can.
		return position != mDivPos;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Must be false, because isEnabled can return false for one row.
		return false;
	}
}
