/*
 * Shows a flat list of ProductForInv rows, each with its name, spec, unit, validity time, stock
 * quantity and sales quantity. The list is held by reference and read directly on every call, so
 * it must not change size without the view being refreshed.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.entity.ProductForInv;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientInvLookActivity;

import java.util.ArrayList;

public class InvLookSonListViewAdapter extends BaseAdapter{

	ArrayList<ProductForInv> productForInvList;
	LayoutInflater inflater;
	ClientInvLookActivity clientInvLookActivity;
	public InvLookSonListViewAdapter(ClientInvLookActivity clientInvLookActivity,ArrayList<ProductForInv> groupList) {
		super();
		this.productForInvList = groupList;
		inflater = LayoutInflater.from(clientInvLookActivity);
		this.clientInvLookActivity=clientInvLookActivity;
	}
	
	
	
	@Override
	public int getCount() {
		
		return productForInvList.size();
	}

	@Override
	public Object getItem(int position) {

		return productForInvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder2 holder = null;
	
		// The product is read before the view is built, so position must be a valid index.
		final ProductForInv pro=productForInvList.get(position);
		
		if (convertView == null) {
			holder = new Holder2();
			convertView = inflater.inflate(R.layout.collecting_client_inv_look_item_child, null);
			holder.name=(TextView) convertView.findViewById(R.id.collecting_client_inv_look_item_child_name);
			holder.gg=(TextView) convertView.findViewById(R.id.collecting_client_inv_look_item_child_gg);
			holder.dw=(TextView) convertView.findViewById(R.id.collecting_client_inv_look_item_child_dw);
			holder.yxq=(TextView) convertView.findViewById(R.id.collecting_client_inv_look_item_child_yxq);
			// The stock quantity is shown in the view with the _kc id and the sales quantity in
			// the view with the _xl id.
			holder.invNum=(TextView) convertView.findViewById(R.id.collecting_client_inv_look_item_child_kc);
			holder.xlNum=(TextView) convertView.findViewById(R.id.collecting_client_inv_look_item_child_xl);
		} else {
			// A recycled view returns the Holder2 stored at the end of this method.
			holder = (Holder2) convertView.getTag();
		}
		
		holder.name.setText(pro.getProductName());
		holder.gg.setText(pro.getSpecName());
		holder.dw.setText(pro.getUnit());
		holder.yxq.setText(pro.getAvailabilityTime());
		holder.invNum.setText(pro.getInvNum());
		holder.xlNum.setText(pro.getMarketNum());	
		// Tagging on every call keeps the holder with the view for its next reuse.
		convertView.setTag(holder);

		return convertView;
	}
	class Holder2 {
		private TextView name;
		private TextView gg;
		private TextView dw;
		private TextView yxq;
		private TextView invNum;
		private TextView xlNum;
		
	}


	

}
