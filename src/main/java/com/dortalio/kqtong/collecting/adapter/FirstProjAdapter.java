/*
 * Shows one Dot per row in a single-TextView layout, choosing the text by the type string:
 * getCategory when type equals "Visit.Display", getName for any other value, including the default
 * "Visit". getView inflates a fresh view on every call without reusing convertView.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.Dot;

import java.util.List;

public class FirstProjAdapter extends BaseAdapter {
	List<Dot> firstProj;
	LayoutInflater inflater;
	OPCAplication opcAplication;
	/**
	 * Must stay non-null, since getView calls equals on it.
	 */
	String type="Visit";
	
	
	public FirstProjAdapter(OPCAplication opcAplication,List<Dot> firstProj){
		this.firstProj=firstProj;
		this.inflater=LayoutInflater.from(opcAplication);
		
	}
	@Override
	public int getCount() {
		return firstProj.size();
	}

	@Override
	public Object getItem(int position) {
		return firstProj.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Dot dot = firstProj.get(position);
		View view = inflater.inflate(R.layout.myspinner_picturetype, null);
		TextView text = (TextView)view.findViewById(R.id.myspinner_picturetype_name);
		if(type.equals("Visit.Display")){
			text.setText(dot.getCategory());
		}else{
			text.setText(dot.getName());
		}
		
		return view;
	}
	public String getType() {
		return type;
	}
	/**
	 * Takes effect only on rows bound afterwards; rows already shown keep their text until the
	 * adapter is notified.
	 */
	public void setType(String type) {
		this.type = type;
	}
	public List<Dot> getFirstProj() {
		return firstProj;
	}
	public void setFirstProj(List<Dot> firstProj) {
		this.firstProj = firstProj;
	}

}
