/*
 * Binds Track records to check-in rows, reusing recycled rows through a Holder kept as each row's
 * tag. Each row shows the name, address, date, phone and a sign type label, plus optional info
 * text. When the track has images, the row also shows a thumbnail of its first image, loaded
 * asynchronously with AQuery. The row body and the thumbnail send clicks to CheckOnWorkActivity,
 * which gets the position or the image URL from the clicked view's tag.
 */
package com.dortalio.kqtong.office.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.office.CheckOnWorkActivity;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.Track;

import java.util.ArrayList;
import java.util.List;

public class CheckListAdapter extends BaseAdapter {

	LayoutInflater infalter;
	ArrayList<Track> list;
	CheckOnWorkActivity activity;
	/**
	 * Fixed 100 by 100 pixel thumbnail size, with 3 pixel margins on the left, top and right.
	 */
	LinearLayout.LayoutParams zsparams;
	final AQuery aq;
	/**
	 * Prefix added to each image's url to form the full address.
	 */
	String baseUrl;

	public CheckListAdapter(CheckOnWorkActivity activity,
			ArrayList<Track> list) {
		this.infalter = LayoutInflater.from(activity);
		this.list = list;
		this.activity = activity;
		this.aq = new AQuery(activity);
		zsparams = new LinearLayout.LayoutParams(100, 100);
		zsparams.setMargins(3, 3, 3, 0);
		baseUrl = activity.getString(R.string.photourl);
	}

	public ArrayList<Track> getList() {
		return list;
	}

	public void setList(ArrayList<Track> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		Holder holder = null;
		Track e = list.get(arg0);
		List<Image> images = e.getImages();
		if (view == null) {
			holder = new Holder();
			view = infalter.inflate(R.layout.office_checkon_list_item, null);

			holder.name = (TextView) view.findViewById(R.id.office_checkon_item_name);
			holder.address = (TextView) view.findViewById(R.id.office_checkon_item_address);
			holder.time = (TextView) view.findViewById(R.id.office_checkon_item_time);
			holder.tel = (TextView) view.findViewById(R.id.office_checkon_item_tel);
			holder.type = (TextView) view.findViewById(R.id.office_checkon_item_type);
			holder.sign_info = (TextView) view.findViewById(R.id.sign_info);
			holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.office_checkon_item_RelativeLayout);
			holder.image = (ImageView) view.findViewById(R.id.sign_image);
		} else {
			holder = (Holder) view.getTag();
		}
		// The info line is hidden when info is null or empty, so recycled rows do not keep stale
		// text.
		if (e.getInfo() != null && !e.getInfo().equals("")) {
			holder.sign_info.setVisibility(View.VISIBLE);
			holder.sign_info.setText(e.getInfo());
		} else {
			holder.sign_info.setVisibility(View.GONE);
		}
		if (images != null && images.size() > 0) {
			holder.image.setVisibility(View.VISIBLE);
			// Storing the URL as the image tag lets the click handler read it and lets the load
			// callback detect a recycled view.
			String urlone = baseUrl + images.get(0).getUrl();
			holder.image.setTag(urlone);
			setImageHeight(holder.image, urlone);
			holder.image.setOnClickListener(activity);
		} else {
			holder.image.setVisibility(View.GONE);
		}
		holder.relativeLayout.setTag(arg0);
		holder.relativeLayout.setOnClickListener(activity);
		holder.name.setText(e.getEmployeeName());
		holder.address.setText(e.getAddress());
		holder.time.setText(e.getDocDate());
		holder.tel.setText(e.getMobilePhone());
		// A null type shows 未知, "0" shows 签到, and any other value shows 签退.
		if (e.getType() == null) {
			holder.type.setText("未知");
		} else {
			holder.type.setText(e.getType().equals("0") ? "签到" : "签退");
		}
		// The holder is stored again on every bind, so a recycled view always returns it.
		view.setTag(holder);
		return view;
	}

	// 设置图片尺寸并加载图片
	public void setImageHeight(final ImageView image, String url) {

		image.setLayoutParams(zsparams);
		image.setScaleType(ImageView.ScaleType.CENTER);
		// Memory and file caching are both on, and the bitmap is requested for a width of 100. The
		// callback applies the bitmap only if the view's tag still equals the requested URL, so a
		// late load for a row that has since been recycled is dropped.
		aq.id(image).image(url, true, true, 100, 0, new BitmapAjaxCallback() {
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if (url.equals((String) iv.getTag())) {
					image.setImageBitmap(bm);
				}
			}
		});
	}

	class Holder {
		TextView name;
		TextView address;
		TextView time;
		TextView tel;
		TextView type;
		TextView sign_info;
		RelativeLayout relativeLayout;
		ImageView image;
	}

}
