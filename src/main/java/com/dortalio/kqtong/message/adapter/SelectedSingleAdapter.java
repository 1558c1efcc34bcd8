package com.dortalio.kqtong.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.message.SeclectLinkmanSingleActivty;
import com.dortalio.pojo.Contracts;

import java.util.List;

/**
 * 单选联系人页面已选联系人（Gallery）的适配器，显示所选联系人的姓名
 */
public class SelectedSingleAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Contracts> list;

	public SelectedSingleAdapter(SeclectLinkmanSingleActivty activity, List<Contracts> list) {
		this.list = list;
		inflater = LayoutInflater.from(activity);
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

}
