/*
 * Backs a two-level expandable list in which each StockInfo is a group row showing its unit,
 * product name and spec. The StockInfoItem entries returned by that group's getItem() are its
 * child rows, showing column, valid date and amount. Counts and lookups for groups and children
 * all index into the one parentList, so its contents and each group's item list must stay in step
 * with what the view was last told. IDs are plain positions, which is why hasStableIds reports
 * false.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.StockInfo;
import com.dortalio.pojo.StockInfoItem;

import java.util.List;

/**
 * 查看盘点详情adapter（二级Adapter）
 */
public class InvLookInfoAdapter extends BaseExpandableListAdapter {

	/** 父级数据集 */
	private List<StockInfo> parentList;
	/** 属性 */
	private LayoutInflater inflater;

	public InvLookInfoAdapter(List<StockInfo> productForInvList, BaseActivity actiivty) {
		super();
		this.inflater = LayoutInflater.from(actiivty);
		this.parentList = productForInvList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Indexes first into the groups, then into that group's items, and follows List.get's rule
		// of throwing IndexOutOfBoundsException when either index is out of range.
		return parentList.get(groupPosition).getItem().get(childPosition);
	}

	// 子级id
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only unique inside one group: child 1 of group 0 and child 1 of group 3 both
		// return 1.
		return childPosition;
	}

	// 设置子级View
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Holer2 holer = null;
		StockInfoItem son = parentList.get(groupPosition).getItem().get(childPosition);
		if (convertView == null) {
			holer = new Holer2();
			convertView = inflater.inflate(R.layout.collecting_client_inv_lookinfo_son_item, null);
			holer.name = (TextView) convertView.findViewById(R.id.inv_lookinfo_son_name);
			holer.date = (TextView) convertView.findViewById(R.id.inv_lookinfo_son_date);
			holer.num = (TextView) convertView.findViewById(R.id.inv_lookinfo_son_num);

		} else {
			// Reused child views come back with the Holer2 stored below, so the three TextViews
			// are not looked up again.
			holer = (Holer2) convertView.getTag();
		}
		holer.name.setText(son.getColumn());
		holer.date.setText(son.getValidDate());
		holer.num.setText(son.getAmount());
		// The holder is tagged after binding, so every view handed out carries it for later reuse.
		convertView.setTag(holer);
		return convertView;
	}

	// 某个组的子级个数
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group's getItem() must return a list; a null here would throw as soon as the group
		// is measured.
		return parentList.get(groupPosition).getItem().size();
	}

	// 某个组下的值
	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	// 组的数量
	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	// 某个组的id
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 设置某个组的组件
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		StockInfo pro = parentList.get(groupPosition);
		Holer holer = null;
		if (convertView == null) {
			holer = new Holer();
			convertView = inflater.inflate(R.layout.collecting_client_inv_lookinfo_parent_item, null);
			holer.dw = (TextView) convertView.findViewById(R.id.inv_lookinfo_parent_dw);
			holer.name = (TextView) convertView.findViewById(R.id.inv_lookinfo_parent_name);
			holer.gg = (TextView) convertView.findViewById(R.id.inv_lookinfo_parent_gg);
		} else {
			holer = (Holer) convertView.getTag();
		}
		holer.dw.setText(pro.getUOM());
		holer.name.setText(pro.getProductName());
		holer.gg.setText(pro.getSpec());
		convertView.setTag(holer);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they shift whenever the list changes and cannot be called stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Returning true lets the expandable list deliver clicks on child rows.
		return true;
	}

	class Holer {
		private TextView name;
		private TextView dw;
		private TextView gg;
	}

	class Holer2 {
		private TextView name;
		private TextView date;
		private TextView num;
	}
}
