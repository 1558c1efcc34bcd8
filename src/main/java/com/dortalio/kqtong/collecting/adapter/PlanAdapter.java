package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.Dot;

import java.util.ArrayList;

/**
 * Spinner适配器，显示巡店方案的一级检查项名称
 */
public class PlanAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<Dot> dotList;

	public PlanAdapter(OPCAplication opcAplication, ArrayList<Dot> dotList) {
		this.dotList = dotList;
		inflater = LayoutInflater.from(opcAplication);
	}

	@Override
	public int getCount() {
		return dotList.size();
	}

	@Override
	public Object getItem(int position) {
		return dotList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.myspinner_picturetype, null);
		TextView name = (TextView) convertView.findViewById(R.id.myspinner_picturetype_name);
		name.setText(dotList.get(position).getName());
		return convertView;
	}

}
