/*
 * Shows contacts as checkable rows of name, job and organisation for either of two person-picking
 * pages. Each constructor fills only its own page field. getView sends row clicks to whichever
 * page is set and tags each row with its Contracts object. The checkbox reads isCheckZ while
 * selectType is "主送" and reads isCheck for any other value; the default value is "抄送".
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
import com.dortalio.kqtong.office.SelectLinkPersonPage;
import com.dortalio.kqtong.office.SelectLinkPersonPage2;
import com.dortalio.pojo.Contracts;

import java.util.List;

public class SelectPersonAdapter extends BaseAdapter {
	List<Contracts> list;
	BaseActivity activity;
	LayoutInflater layoutInflater;
	/**
	 * Only one of page2 and page is set, depending on which constructor built the adapter.
	 */
	SelectLinkPersonPage2 page2;
	SelectLinkPersonPage page;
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

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	public SelectPersonAdapter(SelectLinkPersonPage2 page, List<Contracts> list) {
		this.list = list;
		this.activity = page.activity;
		this.page2 = page;
		layoutInflater = LayoutInflater.from(activity);
	}

	public SelectPersonAdapter(SelectLinkPersonPage page, List<Contracts> list) {
		this.list = list;
		this.activity = page.activity;
		this.page = page;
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
			view = layoutInflater
					.inflate(R.layout.activity_linkman_item, null);
			holder.llayout = (LinearLayout) view
					.findViewById(R.id.linkman_item_linear);
			holder.box = (CheckBox) view.findViewById(R.id.linkman_item_ckb);
			holder.name = (TextView) view.findViewById(R.id.linkman_item_name);
			holder.pos = (TextView) view.findViewById(R.id.linkman_item_pos);
			holder.org = (TextView) view.findViewById(R.id.linkman_item_org);
			view.setTag(holder);
		
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Both outcomes call setChecked, so a reused row never keeps the previous contact's state.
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
		holder.org.setText(c.getOrg());
		holder.llayout.setTag(c);
		// page is used when present; page2 is the fallback when the SelectLinkPersonPage2
		// constructor was used.
		holder.llayout.setOnClickListener(page == null ? page2 : page);
		return view;
	}

	class ViewHolder {
		LinearLayout llayout;
		CheckBox box;
		TextView name;
		TextView pos;
		TextView org;
	}
}
