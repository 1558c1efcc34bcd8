/*
 * Drives a flat list of ProductForSo items, one row per product, using the same child layout as
 * the expandable so adapters. Each row shows name with spec and unit, price, quantity and
 * category. Recycled rows keep their view lookups in a holder stored in the tag.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;

import java.util.ArrayList;

/***
 * 所看 so 详情adapter
 *
 */
public class SoLookSonListViewAdapter extends BaseAdapter {

	/**
	 * Products in display order; getCount, getItem and getView index into it directly.
	 */
	ArrayList<ProductForSo> productForSoList;
	LayoutInflater inflater;
	Activity clientSoLookActivity;
	/**
	 * Any Activity works here, since it is used only to get the inflater.
	 */
	public SoLookSonListViewAdapter(Activity clientSoLookActivity,ArrayList<ProductForSo> groupList){
		this.productForSoList = groupList;
		inflater = LayoutInflater.from(clientSoLookActivity);
		this.clientSoLookActivity = clientSoLookActivity;
	}


	@Override
	public int getCount() {
		return productForSoList.size();
	}

	@Override
	public Object getItem(int position) {
		return productForSoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row has its four text views found once; a reused row gets them from the holder an
	 * earlier call stored in its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProductForSo pro = productForSoList.get(position);
		ChildHolder holder = null;

		if(convertView==null){
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.collecting_client_so_look_item_child, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.collecting_client_so_look_item_child_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.collecting_client_so_look_item_child_price);
			holder.soNum = (TextView) convertView
					.findViewById(R.id.collecting_client_so_look_item_child_number);
			holder.categoryName = (TextView) convertView.findViewById(R.id.collecting_client_so_look_item_child_categoryName);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}

		// Uses getSpecName and getUnit where the SoInfo adapters use getSpec and getuOM, with the
		// same space-separated format.
		holder.name.setText(pro.getProductName() + " " + pro.getSpecName() + " "
				+ pro.getUnit());
		holder.price.setText(pro.getPrice());
		holder.soNum.setText(pro.getNum());
		holder.categoryName.setText(pro.getCategoryName());

		// Keeps the holder on the row for the reuse branch above.
		convertView.setTag(holder);
		return convertView;

	}

	class ChildHolder{
		TextView name;
		TextView price;
		TextView soNum;
		TextView categoryName;
	}


}
