package com.dortalio.kqtong.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.pojo.Contracts;

import java.util.List;

/**
 * 已选联系人横条（Gallery）的适配器，每项显示姓名，点击项由调用方移除
 */
public class SelectedAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Contracts> list;

	public SelectedAdapter(Context context, List<Contracts> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.selected_linkmangrid_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.linkman_grid_name);
		name.setText(list.get(position).getName());
		return convertView;
	}

	public void setList(List<Contracts> list) {
		this.list = list;
	}

}
