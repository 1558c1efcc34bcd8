package com.dortalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.entity.IdName;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;

import java.util.List;

/**
 * 名称列表，点击一行时把该行的 IdName 作为 tag 交给界面的点击监听
 */
public class IdNameAdapter extends BaseAdapter {

	private BaseActivity activity;
	private List<IdName> list;
	private LayoutInflater inflater;

	public IdNameAdapter(BaseActivity activity, List<IdName> list) {
		this.activity = activity;
		this.list = list;
		inflater = LayoutInflater.from(activity);
	}

	public void setList(List<IdName> list) {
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.listview_idname, null);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.idname_RelativeLayout);
			holder.name = (TextView) convertView.findViewById(R.id.idname_item_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		IdName idName = list.get(position);
		holder.name.setText(idName.getName());
		holder.layout.setTag(idName);
		holder.layout.setOnClickListener(activity);
		return convertView;
	}

	class Holder {
		RelativeLayout layout;
		TextView name;
	}
}
