/*
 * Binds a list of DealTotalInfo records to list rows, each showing the point, the contact with
 * visit day, the trade amount and the trade money. Rows are recycled through a holder kept in each
 * row's tag, so the text views are looked up only once per row. The list is held by reference, and
 * setDealTotalInfoList swaps it without notifying, so the caller has to call notifyDataSetChanged
 * afterwards.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.pojo.DealTotalInfo;

import java.util.List;

public class DealTotalAdapter extends BaseAdapter {
	private List<DealTotalInfo> dealTotalInfoList;
	LayoutInflater inflater;
	private DealTotalActivity activity;
	public DealTotalAdapter(DealTotalActivity activity,List<DealTotalInfo> dealTotalInfoList){
		this.dealTotalInfoList=dealTotalInfoList;
		this.activity=activity;
		inflater= LayoutInflater.from(activity);
	}
	@Override
	public int getCount() {
		return dealTotalInfoList.size();
	}
	@Override
	public Object getItem(int position) {
		return dealTotalInfoList.get(position);
	}
	@Override
	public long getItemId(int id) {
		return id;
	}
	@SuppressLint("InflateParams") @Override
	public View getView(int index, View view, ViewGroup parent) {
		DealTotalInfo info = dealTotalInfoList.get(index);
		Holder holder;
		// A new row is inflated without a parent, and its four text views are looked up here; a
		// recycled row gets them back from its tag instead.
		if (view == null) {
			holder=new Holder();
			view=inflater.inflate(R.layout.collecting_dealtotal_item, null);
			holder.point=(TextView)view.findViewById(R.id.collecting_dealtotal_item_point);
			holder.contact=(TextView)view.findViewById(R.id.collecting_dealtotal_item_contact);
			holder.num=(TextView)view.findViewById(R.id.collecting_dealtotal_item_num);
			holder.money=(TextView)view.findViewById(R.id.collecting_dealtotal_item_money);
		}else {
			holder=(Holder)view.getTag();
		}
		holder.point.setText(info.getPoint());
		// The contact cell joins the link person and the visit day with a single space.
		holder.contact.setText(info.getLinkPerson()+" "+info.getVisitDay());
		holder.num.setText(info.getTradeAmount());
		holder.money.setText(info.getTradeMoney());
		// Storing the holder on the row is what lets a recycled row be read back from its tag in
		// the else branch above.
		view.setTag(holder);
		return view;
	}
	class Holder{
		TextView point,contact,num,money;
	}
	public List<DealTotalInfo> getDealTotalInfoList() {
		return dealTotalInfoList;
	}
	public void setDealTotalInfoList(List<DealTotalInfo> dealTotalInfoList) {
		this.dealTotalInfoList = dealTotalInfoList;
	}

}
