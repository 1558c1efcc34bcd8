package com.dortalio.kqtong.collecting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.entity.Channel;
import com.dortalio.kqtong.R;

import java.util.ArrayList;

/**
 * Spinner适配器，只显示Channel的名称（如丢失登记的原因）
 */
public class ChannelAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<Channel> channelList;

	public ChannelAdapter(Context context, ArrayList<Channel> channelList) {
		this.channelList = channelList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.myspinner_picturetype, null);
		TextView name = (TextView) convertView.findViewById(R.id.myspinner_picturetype_name);
		name.setText(channelList.get(position).getName());
		return convertView;
	}

}
