/*
 * Backs an editable expandable list. Each StockInfo is a group row showing its product name, spec
 * and unit, highlighted while isOrdering is true. Each of its StockInfoItem entries is a child row
 * with an amount field and a second field that holds either a date, for column type "2", or a unit
 * price. Every clickable widget forwards to ClientInvUpActivity. Group layouts carry their group
 * position as a tag. Child widgets carry the StockInfoItem itself, stamped with its group
 * position, so the activity can reach both the item and its owning group.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientInvUpActivity;
import com.dortalio.pojo.StockInfo;
import com.dortalio.pojo.StockInfoItem;

import java.util.ArrayList;

public class InvUpListViewAdapter extends BaseExpandableListAdapter {
	ArrayList<StockInfo> productForInvList;
	LayoutInflater inflater;
	ClientInvUpActivity clientInvUpActivity;

	public ArrayList<StockInfo> getProductForInvList() {
		return productForInvList;
	}

	public void setProductForInvList(ArrayList<StockInfo> productForInvList) {
		this.productForInvList = productForInvList;
	}

	public InvUpListViewAdapter(ClientInvUpActivity clientInvUpActivity, ArrayList<StockInfo> groupList) {
		super();
		this.productForInvList = groupList;
		this.clientInvUpActivity = clientInvUpActivity;
		inflater = LayoutInflater.from(clientInvUpActivity);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return productForInvList.get(groupPosition).getItem().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Holder2 holder = null;
		// The item is read before view reuse, so both indexes must be valid and the group's
		// getItem() list non-null.
		StockInfoItem son = productForInvList.get(groupPosition).getItem().get(childPosition);

		if (convertView == null) {
			holder = new Holder2();
			convertView = inflater.inflate(R.layout.collecting_client_inv_up_son_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.invdateview_name);
			holder.valueView = (EditText) convertView.findViewById(R.id.invdateview_value);
			holder.priceName = (TextView) convertView.findViewById(R.id.invdateview_priceName);
			holder.priceOrDate = (EditText) convertView.findViewById(R.id.invdateview_priceOrDate);
			holder.add = (Button) convertView.findViewById(R.id.inv_up_add);
			// Here the holder is tagged only when the view is first inflated, and a recycled view
			// keeps the same tag.
			convertView.setTag(holder);
		} else {
			holder = (Holder2) convertView.getTag();
		}

		// Column type "2" marks a date row; any other value, such as "1", is treated as a price
		// row. A null column type would throw here.
		if (son.getColumnType().equals("2")) {

			// Only the item flagged as the last date shows the add button. INVISIBLE rather than
			// GONE keeps the button's space, so the rows stay aligned.
			if (son.isLastDate()) {
				holder.add.setVisibility(Button.VISIBLE);
			} else {
				holder.add.setVisibility(Button.INVISIBLE);
			}

			holder.priceOrDate.setText(son.getSpanDate());
			holder.priceName.setText("日期");
		} else {
			// Price rows never offer the add button, and a recycled date row loses it here.
			holder.add.setVisibility(Button.INVISIBLE);
			holder.priceName.setText("单价");
			holder.priceOrDate.setText(son.getPrice());
		}

		holder.nameView.setText(son.getColumn());
		holder.valueView.setText(son.getAmount());
		// This writes into the model object, so the activity can tell which group a clicked child
		// belongs to without any other lookup.
		son.setGroupPosition(groupPosition);
		// The same item object is tagged on all three widgets, so a click on any of them leads the
		// shared listener back to that item.
		holder.valueView.setTag(son);
		holder.priceOrDate.setTag(son);
		holder.add.setTag(son);

		holder.add.setOnClickListener(clientInvUpActivity);
		holder.valueView.setOnClickListener(clientInvUpActivity);
		holder.priceOrDate.setOnClickListener(clientInvUpActivity);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return productForInvList.get(groupPosition).getItem().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return productForInvList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return productForInvList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		StockInfo pro = productForInvList.get(groupPosition);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.collecting_client_inv_up_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.collecting_client_inv_up_item_name);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.collecting_client_inv_up_item_RelativeLayout);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (pro.isOrdering()) {
			// Both branches set a background, because a recycled view would otherwise keep the
			// highlight from its previous group.
			holder.relativeLayout.setBackgroundResource(R.color.bule5);
		} else {
			holder.relativeLayout.setBackgroundResource(R.color.white);
		}

		holder.relativeLayout.setOnClickListener(clientInvUpActivity);
		// The group position is tagged so the shared listener knows which group was tapped.
		holder.relativeLayout.setTag(groupPosition);
		// The three parts are joined with single spaces, e.g. name "X", spec "10kg" and unit "bag"
		// give "X 10kg bag"; a null part appears as the text "null".
		holder.name.setText(pro.getProductName() + " " + pro.getSpec() + " " + pro.getUOM());
		convertView.setTag(holder);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	class Holder {
		private TextView name;
		private TextView gg;
		private TextView dw;
		private Button up;
		private RelativeLayout relativeLayout;

	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// True lets the child rows be clicked in the expandable list.
		return true;
	}

	class Holder2 {
		private TextView nameView;
		private EditText valueView;
		private TextView priceName;
		private EditText priceOrDate;
		private Button add;
	}

}
