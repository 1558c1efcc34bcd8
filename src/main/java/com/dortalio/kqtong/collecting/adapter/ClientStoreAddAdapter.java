/*
 * Shows a list of Dot scoring items, each row holding a name, a score text and a radio button that
 * is checked when the item's isOk is "1". The radio button and the score text both carry the row
 * position as their tag and report clicks to the BaseActivity3 host, which can look up the Dot
 * through getDotList.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.pojo.Dot;

import java.util.List;

public class ClientStoreAddAdapter extends BaseAdapter {
	
	BaseActivity3 activity;
	LayoutInflater inflater;
	List<Dot> dotList;
	
	public ClientStoreAddAdapter(BaseActivity3 activity,List<Dot> dotList){
		this.activity = activity;
		this.dotList = dotList;
		inflater = LayoutInflater.from(activity);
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
		Dot dot = dotList.get(position);
		View view;
		// A new row is inflated on every call and convertView is not reused, so the Holder only
		// groups views locally.
		Holder holder = new Holder();
		
		View convertview = inflater.inflate(R.layout.collecting_store_choice_add_item, null);
		view=convertview;
		holder.edit = (TextView) convertview.findViewById(R.id.collecting_store_choice_add_item_num);
		holder.radioButton= (RadioButton) convertview.findViewById(R.id.collecting_store_choice_add_item_RadioButton);
		holder.name = (TextView) convertview.findViewById(R.id.collecting_store_choice_add_item_name);
		holder.name.setText(dot.getName());
		holder.edit.setText(dot.getScore());
		// isOk must be non-null; only the exact value "1" checks the button, and any other value
		// unchecks it.
		if(dot.getIsOk().equals("1")){
			holder.radioButton.setChecked(true);
		}else{
			holder.radioButton.setChecked(false);
		}
		holder.radioButton.setTag(position);
		holder.radioButton.setOnClickListener(activity);
		holder.edit.setTag(position);
		holder.edit.setOnClickListener(activity);
		
		return view;
	}

	public List<Dot> getDotList() {
		return dotList;
	}

	public void setDotList(List<Dot> dotList) {
		this.dotList = dotList;
	}

	class Holder{
		TextView edit,name;
		RadioButton radioButton;
	}
}
