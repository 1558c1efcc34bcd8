/*
 * Lists organisations as checkable rows on a selection page, with each checkbox reflecting one of
 * two flags on its Contracts item. While selectType is "主送" the box follows isCheckZ; for any
 * other value, including the default "抄送", it follows isCheck. Each row's layout carries its
 * Contracts object as tag and passes clicks to the SelectLinkOrgPage, while this adapter only
 * reads the flags.
 */
package com.dortalio.kqtong.office.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.office.SelectLinkOrgPage;
import com.dortalio.pojo.Contracts;

import java.util.List;

public class SelectOrgAdapter extends BaseAdapter {
	List<Contracts> list;
	BaseActivity activity;
	LayoutInflater layoutInflater;
	SelectLinkOrgPage page2;
	boolean isCheck = false;
	String selectType = "抄送";

	public List<Contracts> getList() {
		return list;
	}

	public void setList(List<Contracts> list) {
		this.list = list;
	}

	public String getSelectType() {
		return selectType;
	}

	/**
	 * Only rows drawn after the change use the new type, so the list must be redrawn for visible
	 * checkboxes to switch flags.
	 */
	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	public SelectOrgAdapter(SelectLinkOrgPage page, List<Contracts> list) {
		this.list = list;
		// The page's activity must already be set, because the inflater is built from it.
		this.activity = page.activity;
		this.page2 = page;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int index) {

		return list.get(index);
	}

	@Override
	public long getItemId(int index) {

		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {

		Contracts c = list.get(index);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.activity_linkman_org_item,
					null);
			holder.llayout = (LinearLayout) view
					.findViewById(R.id.linkman_item_linear);
			holder.box = (CheckBox) view.findViewById(R.id.linkman_item_ckb);
			holder.org = (TextView) view.findViewById(R.id.linkman_item_org);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The checkbox is set on every path because a reused row still shows the previous item's
		// check state.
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
		holder.org.setText(c.getName());
		// The tag gives the click handler the Contracts item itself, not a position.
		holder.llayout.setTag(c);
		holder.llayout.setOnClickListener(page2);
		return view;
	}

	class ViewHolder {
		LinearLayout llayout;
		CheckBox box;
		TextView name;
		TextView pos;
		TextView org;
		TextView tel;

	}
}
