/*
 * Lists per-employee DealTotalInfo rows with trade point, line point and trade rate, reusing row
 * views through a Holder kept in each view's tag. Each row's RelativeLayout gets the owning
 * CollectingDealNumActivity as click listener and the row position as tag, so a click hands the
 * activity a view whose tag is an index into dealInfo.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.CollectingDealNumActivity;
import com.dortalio.pojo.DealTotalInfo;

import java.util.List;

public class DealNumAdapter extends BaseAdapter {
	List<DealTotalInfo> dealInfo;
	/**
	 * Owning activity, used only as the click listener for each row.
	 */
	CollectingDealNumActivity activity;
	LayoutInflater inflater;
   
	public DealNumAdapter(CollectingDealNumActivity activity,List<DealTotalInfo> dealInfo){
		this.inflater=LayoutInflater.from(activity);
		this.dealInfo=dealInfo;
		this.activity=activity;
	}
	@Override
	public int getCount() {
		return dealInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return dealInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class Holder{
		TextView name;
		TextView dealNum;
		TextView countNum;
		TextView precent;
		RelativeLayout relativeLayout;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		DealTotalInfo dealTotalInfo= dealInfo.get(position);
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.collecting_dealnum_item, null);
			holder.name=(TextView)convertView.findViewById(R.id.collecting_dealnum_item_name);
			holder.dealNum=(TextView)convertView.findViewById(R.id.collecting_dealnum_item_dealNum);
			holder.countNum=(TextView)convertView.findViewById(R.id.collecting_dealnum_item_countNum);
			holder.precent=(TextView)convertView.findViewById(R.id.collecting_dealnum_item_precent);
			holder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.collecting_dealnum_item_RelativeLayout);
			
		}else{
			holder=(Holder)convertView.getTag();
		}
		// Listener and tag are reset on every bind because a recycled row would otherwise keep the
		// position of the item it showed before.
		holder.relativeLayout.setOnClickListener(activity);
		holder.relativeLayout.setTag(position);
		holder.name.setText(dealTotalInfo.getEmployee());
		holder.dealNum.setText(dealTotalInfo.getTradePoint());
		holder.countNum.setText(dealTotalInfo.getLinePoint());
		holder.precent.setText(dealTotalInfo.getTradeRate());
		convertView.setTag(holder);
		return convertView;
	}
	public List<DealTotalInfo> getDealInfo() {
		return dealInfo;
	}
	/**
	 * Swap the list, then call notifyDataSetChanged; positions tagged on rows refer to whichever
	 * list was in place when they were bound.
	 */
	public void setDealInfo(List<DealTotalInfo> dealInfo) {
		this.dealInfo = dealInfo;
	}
	

}
