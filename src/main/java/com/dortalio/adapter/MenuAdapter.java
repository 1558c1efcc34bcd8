/*
 * Feeds an expandable list from a list of MenuGroup items, each holding its child Menu list. Group
 * rows are a fixed inflated layout with no per-group data bound. Each child row shows one Menu's
 * name and a drawable looked up by name in the app's own package. Child views are recycled through
 * a holder kept in the view tag. Each child's container carries the menu code as its tag and sends
 * clicks to the BaseMain passed in. setImageHeight separately loads a remote bitmap into an
 * ImageView at the adapter's fixed width.
 */
package com.dortalio.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dortalio.entity.Menu;
import com.dortalio.entity.MenuGroup;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.common.BaseMain;
import com.dortalio.util.DisplayUtil;

import java.util.List;

/**
 * 首页菜单中使用的ExpandableListView适配类
 * */
public class MenuAdapter extends BaseExpandableListAdapter {
	BaseActivity activity;
	BaseMain baseMain;
	int width;// 图片宽度
	Resources resources;
	String url;
	LayoutInflater inflater;
	final AQuery aq;
	private List<MenuGroup> menus;

	public MenuAdapter(BaseActivity activity, List<MenuGroup> menu, BaseMain baseMain) {
		this.menus = menu;
		this.activity = activity;
		this.aq = new AQuery(activity);
		this.baseMain = baseMain;
		inflater = LayoutInflater.from(activity);
		// 30dp converted to pixels for the current screen density; this is the target width that
		// setImageHeight asks AQuery to scale to.
		width = DisplayUtil.dip2px(activity.opcAplication, 30.0F);
		resources = activity.getResources();
		// Prefix of the form "package:drawable/", so getIdentifier can resolve a full
		// "package:type/name" string with null type and package arguments.
		url = activity.getPackageName() + ":drawable/";
	}

	@Override
	public Object getChild(int arg0, int arg1) {
		return menus.get(arg0).getSonMenus().get(arg1);
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		// Ids are just positions, which matches hasStableIds returning false.
		return arg1;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// 菜单行
		final List<Menu> sonMenus = menus.get(groupPosition).getSonMenus(); // 子菜单
		final Menu m = sonMenus.get(childPosition);
		final int total = sonMenus.size();

		final Holer2 holer2;
		if (convertView == null) {
			holer2 = new Holer2();
			convertView = inflater.inflate(R.layout.menu_son_item, null);
			holer2.layout = (LinearLayout) convertView.findViewById(R.id.menu_LinearLayout);
			holer2.name = (Button) convertView.findViewById(R.id.menu_text);
			holer2.imageView = (ImageView) convertView.findViewById(R.id.menu_url);
			convertView.setTag(holer2);
		} else {
			holer2 = (Holer2) convertView.getTag();
		}

		// The last child, or a sole child, gets the plain item background and every earlier child
		// the header background. For example, with 3 children, positions 0 and 1 get the header
		// selector and position 2 the item selector.
		if (total == 1 || childPosition == total - 1) {
			holer2.layout.setBackgroundResource(R.drawable.menu_item_selector);
		} else {
			holer2.layout.setBackgroundResource(R.drawable.menu_item_header_selector);
		}

		holer2.name.setText(m.getName());
		// getIdentifier returns 0 when no drawable of that name exists.
		int id = resources.getIdentifier(url + m.getUrl(), null, null);
		holer2.imageView.setImageResource(id);
		// Set on every bind, not only on inflate, because a recycled view still holds the previous
		// row's code and listener.
		holer2.layout.setTag(m.getCode());
		holer2.layout.setOnClickListener(baseMain);

		return convertView;
	}

	@Override
	public int getChildrenCount(int arg0) {
		return menus.get(arg0).getSonMenus().size();
	}

	@Override
	public Object getGroup(int arg0) {
		return menus.get(arg0);
	}

	@Override
	public int getGroupCount() {
		return menus.size();
	}

	@Override
	public long getGroupId(int arg0) {
		return arg0;
	}

	@Override
	public View getGroupView(int arg0, boolean arg1, View rowView, ViewGroup arg3) {
		// The holder is created and stored but nothing is bound, so every group row looks the
		// same.
		Holer1 holer1 = null;
		if (rowView == null) {
			holer1 = new Holer1();
			rowView = inflater.inflate(R.layout.menu_group_item, null);
			rowView.setTag(holer1);
		} else {
			holer1 = (Holer1) rowView.getTag();
		}
		return rowView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	class Holer1 {
		View view;
	}

	class Holer2 {
		LinearLayout layout;
		Button name;
		ImageView imageView;
	};

	/**
	 * Requests the image with memory and file caching on, scaled to width, with 0 as the fallback
	 * resource.
	 */
	public void setImageHeight(final ImageView image, String url) {
		aq.id(image).image(url, true, true, width, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				// The bitmap is applied only if the view's tag still equals the requested url, so
				// a view reused for another row does not show a late-arriving image.
				if (url.equals((String) iv.getTag())) {
					image.setImageBitmap(bm);
				}
			}
		});
	}
}
