/*
 * Feeds an expandable contact picker: each group is a SelectContact holding an organisation name,
 * and each child is one of its Contracts entries, shown with a checkbox, name and job. The
 * checkbox shows one of two flags on the contact, chosen by selectType: isCheckZ when selectType
 * equals "主送", otherwise isCheck. Callers switch between the two flags with setSelectType. A child
 * row's click goes to the activity when the adapter was built with one, otherwise to the fragment.
 * The tapped Contracts object is the row's tag.
 */
package com.dortalio.kqtong.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.entity.SelectContact;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.message.SendSelectFragment;
import com.dortalio.pojo.Contracts;

import java.util.List;

public class LinkmanAdapter extends BaseExpandableListAdapter {

	List<SelectContact> list;
	BaseActivity activity;
	LayoutInflater layoutInflater;
	SendSelectFragment fragment;
	boolean isCheck = false;
	/**
	 * With this default, every checkbox shows the isCheck flag until setSelectType changes it.
	 */
	String selectType = "抄送";

	public LinkmanAdapter(BaseActivity activity, List<SelectContact> list) {
		this.list = list;
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
	}

	/**
	 * activity stays null with this constructor, and that is what sends row clicks to the
	 * fragment.
	 */
	public LinkmanAdapter(SendSelectFragment fragment, List<SelectContact> list) {
		this.list = list;
		this.fragment = fragment;
		layoutInflater = LayoutInflater.from(fragment.getActivity());
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getContractsList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SelectContact group = list.get(groupPosition);
		List<Contracts> contrancsList = group.getContractsList();
		Contracts c = null;
		// The contact is looked up only when the group has a non-empty list.
		if (contrancsList != null && contrancsList.size() > 0) {
			c = contrancsList.get(childPosition);
		}

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_linkman_item,
					null);
			holder.llayout = (LinearLayout) convertView
					.findViewById(R.id.linkman_item_linear);
			holder.box = (CheckBox) convertView
					.findViewById(R.id.linkman_item_ckb);
			holder.name = (TextView) convertView
					.findViewById(R.id.linkman_item_name);
			holder.pos = (TextView) convertView
					.findViewById(R.id.linkman_item_pos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Compared by value; any selectType other than this literal shows the isCheck flag.
		if (selectType.equals("主送")) {
			if (c.isCheckZ()) {
				holder.box.setChecked(true);
			} else {
				holder.box.setChecked(false);
			}
		} else {
			if (c.isCheck()) {
				holder.box.setChecked(true);
			} else {
				holder.box.setChecked(false);
			}

		}
		
		holder.name.setText(c.getName());
		holder.pos.setText(c.getJob());
		// The contact is stored as the row's tag so the click listener can tell which one was
		// tapped and update its flag.
		holder.llayout.setTag(c);
		if (activity != null) {
			holder.llayout.setOnClickListener(activity);
		} else {
			holder.llayout.setOnClickListener(fragment);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Sizes the group by its contact list, the same list getChild and getChildView index into.
		return list.get(groupPosition).getContractsList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SelectContact group = list.get(groupPosition);
		Holder2 holder = null;
		if (convertView == null) {
			holder = new Holder2();
			convertView = layoutInflater.inflate(
					R.layout.activity_linkman_group_item, null);
			holder.org = (TextView) convertView
					.findViewById(R.id.linkman_group_org);
			convertView.setTag(holder);
		} else {
			holder = (Holder2) convertView.getTag();
		}
		// Group rows show only the organisation name.
		holder.org.setText(group.getOrgName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class Holder2 {
		TextView org;
	}

	class ViewHolder {
		LinearLayout llayout;
		CheckBox box;
		TextView name, pos;
	}

	public List<SelectContact> getList() {
		return list;
	}

	/**
	 * Replaces the backing list; the view shows the new data only after the caller notifies the
	 * adapter of the change.
	 */
	public void setList(List<SelectContact> list) {
		this.list = list;
	}

	public String getSelectType() {
		return selectType;
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

}
