/*
 * Turns a list of Menu entries into rows that pair a button label with an icon found by name among
 * the app's drawables. The constructor caches the row count and a resource-name prefix. getView
 * uses the cached count to give the last row a different background selector. It tags each row's
 * layout with the menu code and sets the hosting BaseActivity as its click listener.
 */
package com.dortalio.kqtong.office.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortalio.entity.Menu;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.util.DisplayUtil;

import java.util.List;

public class OAManagerAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Menu> menuList;
	BaseActivity activity;
	int size;
	int width;
	Resources resources;
	String url;

	public OAManagerAdapter(List<Menu> menuList, BaseActivity activity) {
		this.menuList = menuList;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		// Captured once. getView compares positions against this value, not against the list's
		// current size.
		size = menuList.size();
		width = DisplayUtil.dip2px(activity.opcAplication, 30);
		resources = activity.getResources();
		url = activity.getPackageName() + ":drawable/";
	}

	public int getCount() {
		return menuList.size();
	}

	public Object getItem(int position) {
		return menuList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		Menu m = menuList.get(position);
		Holer holder;
		if (view == null) {
			holder = new Holer();
			view = inflater.inflate(R.layout.menu_son_item, null);
			holder.layout = (LinearLayout) view
					.findViewById(R.id.menu_LinearLayout);
			holder.name = (Button) view.findViewById(R.id.menu_text);
			holder.imageView = (ImageView) view.findViewById(R.id.menu_url);
			view.setTag(holder);
		} else {
			holder = (Holer) view.getTag();
		}
		// With three items, positions 0 and 1 get menu_item_header_selector and position 2 gets
		// menu_item_selector. A single item counts as the last one.
		if (size == 1 || position == size - 1) {
			holder.layout.setBackgroundResource(R.drawable.menu_item_selector);

		} else {
			holder.layout
					.setBackgroundResource(R.drawable.menu_item_header_selector);
		}
		holder.name.setText(m.getName());
		// Resolves the icon through the full "package:drawable/name" form with null type and
		// package arguments; a name that is not found yields id 0.
		holder.imageView.setImageResource(resources.getIdentifier(url
				+ m.getUrl(), null, null));
		holder.layout.setTag(m.getCode());
		holder.layout.setOnClickListener(activity);
		return view;
	}

	class Holer {
		LinearLayout layout;
		Button name;
		ImageView imageView;
	}
}
