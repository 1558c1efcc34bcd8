/*
 * Lists DealTotalInfo entries, one per row, showing point, trade count and trade money plus a line
 * that joins the link person and the visit day. getView reuses recycled row views through a Holder
 * stored as each view's tag, and setList swaps in a new backing list.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.CollectingDealNumEmployeeActivity;
import com.dortalio.pojo.DealTotalInfo;

import java.util.List;

public class CollectingDealNumEmployeeAdapter extends BaseAdapter {
	/**
	 * Backing list that getCount and getView index directly, so it must be non-null.
	 */
	List<DealTotalInfo> list;
	LayoutInflater inflater;
	
	public CollectingDealNumEmployeeAdapter(CollectingDealNumEmployeeActivity collectingDealNumEmployeeActivity, List<DealTotalInfo> list) {
		this.inflater = LayoutInflater.from(collectingDealNumEmployeeActivity);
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

	class Holder{
		TextView week;
		TextView dealmoney;
		TextView dealNum;
		TextView point;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		DealTotalInfo dealTotalInfo = list.get(position);
		// Fresh rows are inflated and their four TextViews looked up once; recycled rows reuse the
		// Holder tagged on them.
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.collecting_dealnumemployee_item, null);
			holder.week=(TextView) convertView.findViewById(R.id.collecting_dealnumemployee_item_week);
			holder.dealmoney=(TextView) convertView.findViewById(R.id.collecting_dealnumemployee_item_dealMoney);
			holder.dealNum=(TextView) convertView.findViewById(R.id.collecting_dealnumemployee_item_dealNum);
			holder.point=(TextView) convertView.findViewById(R.id.collecting_dealnumemployee_item_point);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.point.setText(dealTotalInfo.getPoint());
		holder.dealNum.setText(dealTotalInfo.getTradeCount());
		holder.dealmoney.setText(dealTotalInfo.getTradeMoney());
		// Person and day are joined by two spaces, so link person "A" with visit day "Mon" shows
		// "A  Mon".
		holder.week.setText(dealTotalInfo.getLinkPerson()+"  "+dealTotalInfo.getVisitDay());
		convertView.setTag(holder);
		return convertView;
	}

	public List<DealTotalInfo> getList() {
		return list;
	}

	/**
	 * Replaces the list reference only; the ListView refreshes after notifyDataSetChanged.
	 */
	public void setList(List<DealTotalInfo> list) {
		this.list = list;
	}
	
}
