/*
 * Lists check documents (SaveCheckDocRequest) with their employee, responsible person, comment,
 * score, date and point, recycling row views through a Holder kept in the view tag. Tapping a row
 * passes its position, stored as the container's tag, to the ClientStoreQueryActivity click
 * handler, which can read the item back through getCheckList. setCheckList only swaps the list
 * reference.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientStoreQueryActivity;
import com.dortalio.request.SaveCheckDocRequest;

import java.util.List;

public class ClientStoreCheckAdapter extends BaseAdapter {
	
	ClientStoreQueryActivity activity;
	LayoutInflater inflater;
	List<SaveCheckDocRequest> checkList;
	
	public ClientStoreCheckAdapter(ClientStoreQueryActivity activity,List<SaveCheckDocRequest> checkList){
		this.activity = activity;
		this.checkList = checkList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return checkList.size();
	}

	@Override
	public Object getItem(int position) {
		return checkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// view starts as convertView and is replaced by the new row when one is inflated, so it
		// always holds the row that is returned.
		View view = convertView;
		Holder holder;
		SaveCheckDocRequest check = checkList.get(position);
		// Child views are looked up once per inflated row; recycled rows get their Holder back
		// from the tag.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.collecting_store_query_item, null);
			view = convertView;
			holder.xdr = (TextView) convertView.findViewById(R.id.collecting_store_check_item_person);
			holder.pointName = (TextView) convertView.findViewById(R.id.collecting_store_check_item_pointName);
			holder.date = (TextView) convertView.findViewById(R.id.collecting_store_check_item_date);
			holder.dbr = (TextView) convertView.findViewById(R.id.collecting_store_check_item_dbr);
			holder.store = (TextView) convertView.findViewById(R.id.collecting_store_check_item_store);
			holder.comment = (TextView) convertView.findViewById(R.id.collecting_store_check_item_comment);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.collecting_store_check_item_RelativeLayout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.xdr.setText(check.getEmployee());
		holder.dbr.setText(check.getDutyPerson());
		holder.comment.setText(check.getInfo());
		holder.store.setText(check.getScore());
		holder.date.setText(check.getDocDate());
		holder.pointName.setText(check.getPoint());
		// The tag and listener are reset on every bind because a recycled row may still carry an
		// earlier position.
		holder.relativeLayout.setTag(position);
		holder.relativeLayout.setOnClickListener(activity);
		return view;
	}

	public List<SaveCheckDocRequest> getCheckList() {
		return checkList;
	}

	public void setCheckList(List<SaveCheckDocRequest> checkList) {
		this.checkList = checkList;
	}
	
	class Holder{
		TextView xdr,dbr,store,date,comment,pointName;
		RelativeLayout relativeLayout;
	}
}
