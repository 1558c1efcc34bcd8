/*
 * Drives a two-level expandable list of Dot records: each group row shows a Dot's form, name, info
 * and up to eight image thumbnails, and each child row shows one of that Dot's sub-Dots as a name
 * and a value chosen by its input mode. The constructor measures the screen once and builds one
 * square LayoutParams that every thumbnail shares. getGroupView tags each visible thumbnail with
 * its full URL before setImageHeight starts the AQuery load, and the load callback compares
 * against that tag, so the tag must be set first. The owning activity is the click listener for
 * every thumbnail.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientVisitLookActivity;
import com.dortalio.kqtong.collecting.ClientVisitMotifyActivity;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;
import com.dortalio.util.DisplayUtil;

import java.util.List;

public class ClientVisitLookAdapter extends BaseExpandableListAdapter{

	/**
	 * Top-level groups; each Dot's getDot() list supplies that group's children and its
	 * getImages() list supplies the thumbnails.
	 */
	List<Dot> dots;
	BaseActivity activity;
	LayoutInflater inflater;
	DisplayMetrics dm ;
	/**
	 * Side in pixels of every square thumbnail, also passed to AQuery as the target width of each
	 * loaded image.
	 */
	int width ;
	/**
	 * A single LayoutParams object is applied to every thumbnail, so editing it resizes all of
	 * them at once.
	 */
	LinearLayout.LayoutParams params;
	/**
	 * Prefix prepended to each Image's URL before loading.
	 */
	String baseUrl ;
	final AQuery aq;
	
	public ClientVisitLookAdapter(ClientVisitLookActivity activity,List<Dot> dots){
		this.activity=activity;
		aq=new AQuery(activity);
		this.dots=dots;
		inflater=LayoutInflater.from(activity);
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Quarter of the screen width minus 10, minus DisplayUtil.dip2px of 5; for example a
		// 1080-pixel-wide screen gives 1080/4-10 = 260, less that conversion's result.
		width = (dm.widthPixels/4-10)-DisplayUtil.dip2px(activity.opcAplication, 5);
		params = new LinearLayout.LayoutParams(width, width); 
		params.setMargins(3, 3, 3, 0);
		baseUrl = activity.getString(R.string.photourl);
		
	}
	
	/**
	 * Same setup as the other constructor; the two differ only in the activity type they accept.
	 */
	public ClientVisitLookAdapter(ClientVisitMotifyActivity activity,List<Dot> dots){
		this.activity=activity;
		aq=new AQuery(activity);
		this.dots=dots;
		inflater=LayoutInflater.from(activity);
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = (dm.widthPixels/4-10)-DisplayUtil.dip2px(activity.opcAplication, 5);
		params = new LinearLayout.LayoutParams(width, width); 
		params.setMargins(3, 3, 3, 0);
		baseUrl = activity.getString(R.string.photourl);
		
		
	}

	/**
	 * Inside this adapter the name Holder2 means this nested class, not the package-level Holder2
	 * of the same name.
	 */
	class Holder2{
		TextView name;
		TextView value;
	}
	/**
	 * Views of one group row: three text fields and the eight thumbnail slots v1 to v8, filled in
	 * image order.
	 */
	class Holer1{
		TextView form;
		TextView dotName;
		TextView info;
		ImageView v1 ;
		ImageView v2 ;
		ImageView v3 ;
		ImageView v4;
		ImageView v5 ;
		ImageView v6 ;
		ImageView v7 ;
		ImageView v8 ;
		
		
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dots.get(groupPosition).getDot().get(childPosition);
	}

	/**
	 * Ids are only positions within a group, which is why hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder2 holer;
		Dot dot;
		dot = dots.get(groupPosition).getDot().get(childPosition);
		// A null convertView means a fresh row, so it is inflated and its views looked up once; a
		// recycled row already carries its holder as the tag set at the end of its previous bind.
		if(convertView==null){
			holer=new Holder2();
			convertView=inflater.inflate(R.layout.visit_look_item_son, null);
			holer.name=(TextView)convertView.findViewById(R.id.visit_look_item_son_name);
			holer.value=(TextView)convertView.findViewById(R.id.visit_look_item_son_value);
			
		}else{
			holer=(Holder2)convertView.getTag();
		}
		holer.name.setText(dot.getName()+":");
		// The input mode picks the field shown: "001" shows getIsOk, "002", "003", "004", "008"
		// and "010" show getiDecimal, and any other mode shows getSelectEnum; for example a child
		// with mode "008" displays its decimal value.
		if(dot.getInputMode().equals("001")){
			holer.value.setText(dot.getIsOk());
			
		}else	if(dot.getInputMode().equals("002")||dot.getInputMode().equals("003")
					||dot.getInputMode().equals("004")||dot.getInputMode().equals("008")||dot.getInputMode().equals("010")){
			holer.value.setText(dot.getiDecimal());
			
		}else{
			
			holer.value.setText(dot.getSelectEnum());
		}
		// Store the holder so the next reuse of this view can skip findViewById.
		convertView.setTag(holer);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dots.get(groupPosition).getDot().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dots.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dots.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Dot dot;
		List<Image> images;
		dot=dots.get(groupPosition);
		images=dots.get(groupPosition).getImages();
		Holer1 holer;
		if(convertView==null){
			holer=new Holer1();
			convertView=inflater.inflate(R.layout.visit_look_item_group, null);
			holer.form=(TextView)convertView.findViewById(R.id.visit_look_item_group_form);
			holer.dotName=(TextView)convertView.findViewById(R.id.visit_look_item_group_dot);
			holer.info=(TextView)convertView.findViewById(R.id.visit_look_item_group_info);
			holer.v1 = (ImageView)convertView.findViewById(R.id.visit_look_item_group_image1);
			holer.v2 = (ImageView)convertView.findViewById(R.id.visit_look_item_group_image2);
			holer.v3 = (ImageView)convertView.findViewById(R.id.visit_look_item_group_image3);
			holer.v4 = (ImageView)convertView.findViewById(R.id.visit_look_item_group_image4);
			holer.v5 = (ImageView)convertView.findViewById(R.id.visit_look_item_group_image5);
			holer.v6 = (ImageView)convertView.findViewById(R.id.visit_look_item_group_image6);
			holer.v7 = (ImageView)convertView.findViewById(R.id.visit_look_item_group_image7);
			holer.v8 = (ImageView)convertView.findViewById(R.id.visit_look_item_group_image8);
		}else{
			holer=(Holer1)convertView.getTag();
		}
		// Reset all eight slots to empty and gone, because a recycled row may still show the
		// previous group's images; only slots filled below become visible again.
		holer.v1.setImageDrawable(null);
		holer.v2.setImageDrawable(null);
		holer.v3.setImageDrawable(null);
		holer.v4.setImageDrawable(null);
		holer.v5.setImageDrawable(null);
		holer.v6.setImageDrawable(null);
		holer.v7.setImageDrawable(null);
		holer.v8.setImageDrawable(null);
		holer.v1.setVisibility(View.GONE);
		holer.v2.setVisibility(View.GONE);
		holer.v3.setVisibility(View.GONE);
		holer.v4.setVisibility(View.GONE);
		holer.v5.setVisibility(View.GONE);
		holer.v6.setVisibility(View.GONE);
		holer.v7.setVisibility(View.GONE);
		holer.v8.setVisibility(View.GONE);
		
		// Images with a null URL are skipped without taking a slot, and no slot matches after the
		// eighth, so images [a, null, b] put a in v1 and b in v2, and a ninth image is never
		// shown.
		if(images!=null&&images.size()>0){
			
			int index= 0 ;
			for (Image image : images) {
				String urlone;
				if(image.getUrl()!=null){
					
					if(index==0){
						holer.v1.setVisibility(View.VISIBLE);
						// The tag is set to the full URL before loading, so the load callback can
						// compare against it and the click listener receives a view carrying its
						// URL.
						urlone = baseUrl+image.getUrl();
						holer.v1.setTag(urlone);
						holer.v1.setOnClickListener(activity);
						setImageHeight(holer.v1,urlone);
						
					}
					if(index==1){
						holer.v2.setVisibility(View.VISIBLE);
						urlone = baseUrl+image.getUrl();
						holer.v2.setTag(urlone);
						holer.v2.setOnClickListener(activity);
						setImageHeight(holer.v2,urlone);
						
					}
					if(index==2){
						holer.v3.setVisibility(View.VISIBLE);
						urlone = baseUrl+image.getUrl();
						holer.v3.setTag(urlone);
						holer.v3.setOnClickListener(activity);
						setImageHeight(holer.v3,urlone);
						
					}
					if(index==3){
						holer.v4.setVisibility(View.VISIBLE);
						urlone = baseUrl+image.getUrl();
						holer.v4.setTag(urlone);
						holer.v4.setOnClickListener(activity);
						setImageHeight(holer.v4,urlone);
						
					}
					if(index==4){
						holer.v5.setVisibility(View.VISIBLE);
						urlone = baseUrl+image.getUrl();
						holer.v5.setTag(urlone);
						holer.v5.setOnClickListener(activity);
						setImageHeight(holer.v5,urlone);
						
					}
					if(index==5){
						holer.v6.setVisibility(View.VISIBLE);
						urlone = baseUrl+image.getUrl();
						holer.v6.setTag(urlone);
						holer.v6.setOnClickListener(activity);
						setImageHeight(holer.v6,urlone);
						
					}
					if(index==6){
						holer.v7.setVisibility(View.VISIBLE);
						urlone = baseUrl+image.getUrl();
						holer.v7.setTag(urlone);
						holer.v7.setOnClickListener(activity);
						setImageHeight(holer.v7,urlone);
						
					}
					if(index==7){
						holer.v8.setVisibility(View.VISIBLE);
						urlone = baseUrl+image.getUrl();
						holer.v8.setTag(urlone);
						holer.v8.setOnClickListener(activity);		
						
						setImageHeight(holer.v8,urlone);
						
					}
					index++;
				}
				
				
			}
			
			
		}
		// A null form hides that line entirely instead of showing empty text.
		if(dot.getForm()==null){
			holer.form.setVisibility(View.GONE);
		}else{
			holer.form.setVisibility(View.VISIBLE);
			holer.form.setText(dot.getForm());
		}
		holer.dotName.setText(dot.getName()+":");
		holer.info.setText(dot.getInfo());	
		convertView.setTag(holer);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children are display-only; no child row can be selected.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public List<Dot> getDots() {
		return dots;
	}

	/**
	 * Only swaps the reference; the list does not redraw until notifyDataSetChanged is called.
	 */
	public void setDots(List<Dot> dots) {
		this.dots = dots;
	}
	
	/**
	 * Gives the view the shared square params and centres the image without scaling, then starts
	 * an AQuery load with memory and file caching and the thumbnail width as target width.
	 */
	public void setImageHeight(final ImageView image,String url ){
		image.setLayoutParams(params); 
		image.setScaleType(ImageView.ScaleType.CENTER);
		((AQuery)aq.id(image)).image(url, true, true, width, 0, new BitmapAjaxCallback(){
			@Override
			protected void callback(String imageUrl, ImageView iv,
					Bitmap bm, AjaxStatus status) {
				// only show the bitmap if the view still expects this url
				if(imageUrl.equals((String) iv.getTag())){
					image.setImageBitmap(bm);
				}
			}
		 });
	}

	


	
}
