/*
 * Turns a list of User records into rows that show name and phone, with a call icon and an add
 * button. Both controls carry the row's User as their tag and send clicks to the hosting activity,
 * which reads the tag to know which person was chosen. Rows are recycled through a Holder kept in
 * each view's tag.
 */
package com.dortalio.kqtong.rest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalio.entity.User;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;

import java.util.List;

/**
 * 同学列表适配器
 */
public class ClassmateAdapter extends BaseAdapter {

	LayoutInflater infalter;
	List<User> userList;
	BaseActivity activity;

	public ClassmateAdapter(BaseActivity activity, List<User> userList) {
		infalter = LayoutInflater.from(activity);
		this.userList = userList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		User user = userList.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = infalter.inflate(R.layout.addclassmate_listview, null);
			holder.name = (TextView) convertView.findViewById(R.id.addclassmate_listview_name);
			holder.phone = (TextView) convertView.findViewById(R.id.addclassmate_listview_phone);
			holder.tel = (ImageView) convertView.findViewById(R.id.addclassmate_listview_tel);
			holder.add = (Button) convertView.findViewById(R.id.addclassmate_button_add);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Tagging on every call also covers freshly inflated rows, which have no tag yet.
		convertView.setTag(holder);
		holder.name.setText(user.getName());
		holder.phone.setText(user.getTel());
		// An isinvite of "1" hides the add button. Any other value, null included, shows it and
		// resets its tag, so a recycled row never keeps the previous user.
		if (user.getIsinvite() != null && user.getIsinvite().equals("1")) {
			holder.add.setVisibility(View.GONE);
		} else {
			holder.add.setVisibility(View.VISIBLE);
			holder.add.setTag(user);
			holder.add.setOnClickListener(activity);
		}
		holder.tel.setTag(user);
		holder.tel.setOnClickListener(activity);
		return convertView;
	}

	class Holder {
		TextView name, phone;// 名称，号码
		Button add;// 添加同学按钮
		ImageView tel;
	}

	public List<User> getUserList() {
		return userList;
	}

	/**
	 * Only swaps the backing list; the list view redraws after notifyDataSetChanged is called.
	 */
	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

}
