/*
 * Lists the ProductForSo lines of an order being approved. Each row shows the product name with
 * spec and unit, then quantity, price and category. The last row gets a different background
 * drawable from the rest, chosen by comparing the position with the size captured in the
 * constructor. Rows recycle their Holder through the view tag.
 */
package com.dortalio.kqtong.sp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;

import java.util.List;

public class OrderApproveFlowAdapter extends BaseAdapter {
	List<ProductForSo> productForSoList;
	LayoutInflater inflate;
	/**
	 * This is a snapshot taken once at construction, while getCount reads the live list. Which row
	 * counts as last for the background therefore follows this value and not the list's current
	 * size.
	 */
	int size;

	public OrderApproveFlowAdapter(BaseActivity activity,
			List<ProductForSo> productForSoList) {
		super();
		inflate = LayoutInflater.from(activity);
		this.productForSoList = productForSoList;
		this.size = productForSoList.size();

	}

	public int getCount() {

		return productForSoList.size();
	}

	public Object getItem(int position) {
		return productForSoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		final ProductForSo so = productForSoList.get(position);
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = inflate.inflate(R.layout.order_approve_flow_so_item, null);
			holder.productName = (TextView) view
					.findViewById(R.id.order_approve_flow_so_item_name);
			holder.categoryName = (TextView) view
					.findViewById(R.id.order_approve_flow_so_item_categoryName);
			holder.dj = (TextView) view
					.findViewById(R.id.order_approve_flow_so_item_dj);
			holder.num = (TextView) view
					.findViewById(R.id.order_approve_flow_so_item_num);
			holder.linearLayout = (LinearLayout) view
					.findViewById(R.id.order_approve_flow_so_item_LinearLayout);
		} else {
			holder = (Holder) view.getTag();
		}
		// With size 3, positions 0 and 1 get bg_02 and position 2 gets bg_01. With size 1,
		// position 0 is also size - 1. The background is set in both branches so a recycled row
		// never keeps the previous row's drawable.
		if (size == 1 || position == size - 1) {
			holder.linearLayout
					.setBackgroundResource(R.drawable.opc_listview_item_bg_01);
		} else {
			holder.linearLayout
					.setBackgroundResource(R.drawable.opc_listview_item_bg_02);
		}
		// Java string concatenation turns a null spec or unit into the literal text "null" here.
		holder.productName.setText(so.getProductName() + " "+ so.getSpecName() + " "+so.getUnit());
		holder.num.setText(so.getNum());
		holder.dj.setText(so.getPrice());
		holder.categoryName.setText(so.getCategoryName());
		view.setTag(holder);
		return view;
	}

	class Holder {
		TextView productName, num, dj, categoryName;
		LinearLayout linearLayout;
	}
}
