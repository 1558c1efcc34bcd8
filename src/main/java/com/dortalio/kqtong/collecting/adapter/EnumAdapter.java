/*
 * Shows each OpcEnum's name in a single-TextView row layout. Every getView call inflates a new
 * view and ignores convertView.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.OpcEnum;

import java.util.List;

public class EnumAdapter extends BaseAdapter {
	
	/**
	 * Backing list read directly by getCount and getItem, so it must be non-null.
	 */
	List<OpcEnum> enumList ;
	
	LayoutInflater	inflater;
	OPCAplication opcAplication;
	
	public EnumAdapter(OPCAplication opcAplication,List<OpcEnum> list){
		this.enumList=list;
		// Rows are inflated from the application context passed in.
		this.inflater=LayoutInflater.from(opcAplication);
	}
	@Override
	public int getCount() {
		return enumList.size();
	}

	@Override
	public Object getItem(int position) {
		return enumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpcEnum enums = enumList.get(position);
		View view = inflater.inflate(R.layout.myspinner_picturetype, null);
		TextView text = (TextView)view.findViewById(R.id.myspinner_picturetype_name);
		text.setText(enums.getName());
		return view;
	}

}
