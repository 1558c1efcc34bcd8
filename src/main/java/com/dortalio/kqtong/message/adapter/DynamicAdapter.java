/*
 * Feeds an expandable list in which each group is a Dynamic entry and each child is one of that
 * entry's Reply items. A group row shows the entry's text fields, up to four thumbnails, and an
 * optional RcvReply block with up to four thumbnails of its own. A child row shows the reply's
 * author and text, plus up to four thumbnails. Both view methods reuse inflated rows through
 * holder objects kept as view tags, and reset every thumbnail slot before filling it. Images load
 * through setImageHeight or setzsImageHeight, which apply a bitmap only while the view's tag still
 * holds its URL. Clicks go to messageMain when one was given, otherwise to the activity.
 */
package com.dortalio.kqtong.message.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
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
import com.dortalio.entity.RcvReply;
import com.dortalio.entity.Reply;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.message.MessageMain;
import com.dortalio.pojo.Dynamic;
import com.dortalio.pojo.Image;
import com.dortalio.util.DisplayUtil;

import java.util.List;

public class DynamicAdapter extends BaseExpandableListAdapter{

	BaseActivity actiivty;
	LayoutInflater inflater;
	List<Dynamic> parentList;
	/**
	 * One AQuery bound to the activity serves every image load in both row types.
	 */
	final AQuery aq;
	DisplayMetrics dm;
	String baseUrl;
	/**
	 * Side length in pixels of the square group and child thumbnails; the AQuery request also
	 * passes it as the target width.
	 */
	int width;
	/**
	 * A single LayoutParams instance is shared by every group and child thumbnail, so changing it
	 * resizes all of them.
	 */
	LinearLayout.LayoutParams params;
	/**
	 * Side length in pixels of the RcvReply thumbnails, sized separately through zsparams.
	 */
	int zswidth;
	LinearLayout.LayoutParams zsparams;
	MessageMain messageMain;
	/**
	 * One span object is reused for every row; each setSpan call on the cleared builder attaches
	 * it to that row's text.
	 */
	ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#16ae94"));
	ForegroundColorSpan yellowSpan = new ForegroundColorSpan(R.color.gree2);
	BackgroundColorSpan backSpan = new BackgroundColorSpan(R.color.gree2);
	/**
	 * Shared across all rows and cleared before each use, so text from an earlier row is not
	 * carried into the next one.
	 */
	SpannableStringBuilder builder = new SpannableStringBuilder();
	
	/**
	 * Constructor for use straight from an activity; messageMain stays null, so all click
	 * listeners fall back to the activity. If widthPixels is 1080 and dip2px(5) returns 15, then
	 * width = 270 - 10 - 15 = 245.
	 */
	public DynamicAdapter(List<Dynamic> parentList,BaseActivity actiivty,DisplayMetrics dm){
		inflater = LayoutInflater.from(actiivty);
		this.parentList = parentList;
		this.actiivty = actiivty;
		aq = new AQuery(actiivty);
		this.dm = dm;
		width = dm.widthPixels / 4 - 10-DisplayUtil.dip2px(actiivty.opcAplication, 5);
		
		params = new LinearLayout.LayoutParams(width, width);
		// Takes the screen width less 50 px, converts it to dp, quarters it, subtracts 5 dp, and
		// converts the result back to pixels.
		zswidth = DisplayUtil.dip2px(actiivty.opcAplication, (DisplayUtil.px2dip(actiivty.opcAplication, dm.widthPixels-50))/4-5);
		zsparams= new LinearLayout.LayoutParams(zswidth,zswidth);
		// Margins are set before any row uses these params, and every thumbnail shares them.
		params.setMargins(3, 3, 3, 0);
		zsparams.setMargins(3, 3, 3, 0);
		// Prefix joined to each Image's URL to build the address that is loaded and stored as the
		// view tag.
		baseUrl = actiivty.getString(R.string.photourl);
	}
	/**
	 * Constructor used from MessageMain, which also becomes the click listener. It subtracts 20
	 * and 100 instead of 10 and 50, so thumbnails here come out smaller than with the activity
	 * constructor.
	 */
	public DynamicAdapter(List<Dynamic> parentList,MessageMain messageMain,DisplayMetrics dm){
		this.actiivty = messageMain.activity;
		aq = new AQuery(actiivty);
		baseUrl = actiivty.getString(R.string.photourl);
		inflater = LayoutInflater.from(actiivty);
		this.parentList = parentList;
		this.messageMain = messageMain;
		this.dm = dm;
		width = dm.widthPixels / 4 - 20-DisplayUtil.dip2px(actiivty.opcAplication,5);
		params = new LinearLayout.LayoutParams(width, width);
		zswidth = DisplayUtil.dip2px(actiivty.opcAplication, (DisplayUtil.px2dip(actiivty.opcAplication, dm.widthPixels-100))/4-5);
		zsparams= new LinearLayout.LayoutParams(zswidth,zswidth);
		params.setMargins(3, 3, 3, 0);
		zsparams.setMargins(3, 3, 3, 0);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return parentList.get(groupPosition).getReply().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		// With no groups, no row is built.
		if(parentList.size()==0) return null;
		
		List<Reply> list = parentList.get(groupPosition).getReply();
		int size = list.size();
		if(size==0) return null;
		
		Reply item = list.get(childPosition);
		// Thumbnails of this reply, shown in the four image slots of the child row.
		List<Image> images = item.getImage();
		
		Holer2 holder = null;
		// A new row is inflated and its holder filled once; a recycled row takes its holder back
		// from the tag.
		if(convertView==null){	
			holder = new Holer2();
			convertView = inflater.inflate(R.layout.activity_dynamic_item_son, null);
			convertView.setTag(holder);
			holder.name = (TextView) convertView.findViewById(R.id.dynamic_item_parent_csong);
			
			holder.divide = (ImageView) convertView.findViewById(R.id.dynamic_item_son_divide);
			
			holder.one = (ImageView) convertView.findViewById(R.id.dynamic_item_son_image_ryone);
			holder.two = (ImageView) convertView.findViewById(R.id.dynamic_item_son_image_rytwo);
			holder.three = (ImageView) convertView.findViewById(R.id.dynamic_item_son_image_rythree);
			holder.four = (ImageView) convertView.findViewById(R.id.dynamic_item_son_image_ryfour);

		}else{
			holder = (Holer2) convertView.getTag();
		}
		
		// The divider appears only under the last reply of the group. indexOf returns the first
		// equal element, so the item's first position is the one compared with size - 1.
		if((list.indexOf(item))==(size-1)){
			
			holder.divide.setVisibility(View.VISIBLE);
		}else{
			holder.divide.setVisibility(View.GONE);
		}
		
		// Every slot is emptied and hidden first, so a recycled row never keeps the previous
		// reply's pictures.
		holder.one.setImageDrawable(null);
		holder.two.setImageDrawable(null);
		holder.three.setImageDrawable(null);
		holder.four.setImageDrawable(null);
		
		holder.one.setVisibility(View.GONE);
		holder.two.setVisibility(View.GONE);
		holder.three.setVisibility(View.GONE);
		holder.four.setVisibility(View.GONE);
		
		if(images!=null && images.size()>0){
			String urlone;
			// k counts only images with a non-null URL, so those fill the slots without gaps. With
			// URLs [a, null, b], slots one and two are filled, and any image after the fourth
			// counted one is ignored.
			int k=0;
			for (Image ii : images) {
				
				if(ii.getUrl()!=null){
				if(k==0){
					holder.one.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					// The URL is stored as the tag before loading so the load callback can check
					// that the view still belongs to it.
					holder.one.setTag(urlone);
					setImageHeight(holder.one,urlone);
					if (messageMain != null) {
						holder.one.setOnClickListener(messageMain);
					} else {
						holder.one.setOnClickListener(actiivty);
					}
				}
				if(k==1){
					holder.two.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.two.setTag(urlone);
					setImageHeight(holder.two,urlone);
					if (messageMain != null) {
						holder.two.setOnClickListener(messageMain);
					} else {
						holder.two.setOnClickListener(actiivty);
					}
				}
				if(k==2){
					holder.three.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.three.setTag(urlone);
					setImageHeight(holder.three,urlone);
					if (messageMain != null) {
						holder.three.setOnClickListener(messageMain);
					} else {
						holder.three.setOnClickListener(actiivty);
					}
				}
				if(k==3){
					holder.four.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.four.setTag(urlone);
					setImageHeight(holder.four,urlone);
					if (messageMain != null) {
						holder.four.setOnClickListener(messageMain);
					} else {
						holder.four.setOnClickListener(actiivty);
					}
				}
				k++;
				}
				
			}
		}
		// len covers the name plus the colon, so only the "name:" prefix is coloured. For employee
		// "abc", len is 4 and the span covers "abc:" in "abc:reply text".
		int len = item.getEmployee().length() + 1;
		builder.clear();
		builder.append(item.getEmployee()+":").append(item.getReply()+"");
		builder.setSpan(blueSpan, 0, len,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.name.setText(builder);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Sizes the group by its reply list, the same list getChild and getChildView index into.
		return parentList.get(groupPosition).getReply().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
    @SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
    	// With no groups, no row is built.
    	if(parentList.size()==0) return null;
    	
    	Dynamic info = parentList.get(groupPosition);
    	RcvReply replay = info.getRcvReply(); 
    	List<Reply> replys= info.getReply();
		List<Image> images = parentList.get(groupPosition).getImage();
		List<Image> zsimages = null;
		
		// zsimages stays null when there is no RcvReply, which skips the RcvReply thumbnail block
		// below.
		if (replay!=null) {
			zsimages = replay.getImage();
		}
		Holer holder = null;
		// Inflates and caches all group-row views once; recycled rows reuse the cached references.
		if(convertView==null){
			holder = new Holer();
			convertView = inflater.inflate(R.layout.activity_dynamic_item, null);
			convertView.setTag(holder);
			holder.name = (TextView) convertView.findViewById(R.id.dynamic_item_parent_Employee);
			holder.docType = (TextView) convertView.findViewById(R.id.dynamic_item_parent_DocType);
			holder.date = (TextView) convertView.findViewById(R.id.dynamic_item_parent_date);
			holder.status = (TextView) convertView.findViewById(R.id.dynamic_item_parent_status);
			holder.taskInfo = (TextView) convertView.findViewById(R.id.dynamic_item_parent_taskInfo);
			holder.readCount = (TextView) convertView.findViewById(R.id.dynamic_item_parent_readCount);
			holder.rcvInfo = (TextView) convertView.findViewById(R.id.dynamic_item_parent_rcvInfo);
			holder.zsongName = (TextView) convertView.findViewById(R.id.dynamic_item_parent_zsong);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_item_parent_LinearLayout);
			holder.imageLinearLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_item_parent_imageLinearLayout);
			holder.zsong_LinearLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_item_parent_zsong_LinearLayout);
			
			holder.one = (ImageView) convertView.findViewById(R.id.dynamic_item_parent_image_one);
			holder.two = (ImageView) convertView.findViewById(R.id.dynamic_item_parent_image_two);
			holder.three = (ImageView) convertView.findViewById(R.id.dynamic_item_parent_image_three);
			holder.four = (ImageView) convertView.findViewById(R.id.dynamic_item_parent_image_four);
			holder.zsone = (ImageView) convertView.findViewById(R.id.dynamic_item_parent_image_zsone);
			holder.zstwo = (ImageView) convertView.findViewById(R.id.dynamic_item_parent_image_zstwo);
			holder.zsthree = (ImageView) convertView.findViewById(R.id.dynamic_item_parent_image_zsthree);
			holder.zsfour = (ImageView) convertView.findViewById(R.id.dynamic_item_parent_image_zsfour);
			holder.divideItem = (ImageView) convertView.findViewById(R.id.dynamic_item_group_divide);
			
			
		}else{
			holder = (Holer) convertView.getTag();
		}
		
		// The RcvReply block is shown only when one exists, and its text is blanked when it has no
		// employee, so a recycled row never keeps stale text.
		if(replay != null){
			 holder.zsong_LinearLayout.setVisibility(View.VISIBLE);
			 if(replay.getEmployee() != null){
	    		 int nameLength = replay.getEmployee().length() + 1;
					builder.clear();
					builder.append(replay.getEmployee()+":").append(replay.getReply());
						builder.setSpan(blueSpan, 0, nameLength,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.zsongName.setText(builder);
	     		}else{
					holder.zsongName.setText("");
	     		}
		 }else{
			 holder.zsong_LinearLayout.setVisibility(View.GONE);
		 }
		
			
		// The group divider is shown only when the entry has no replies; otherwise getChildView
		// draws a divider under the last child instead.
		if(replys!=null && replys.size()>0){
			holder.divideItem.setVisibility(View.GONE);
		}else{
			holder.divideItem.setVisibility(View.VISIBLE);
		}
		
		// Clears the four main thumbnails before filling, as in getChildView.
		holder.one.setImageDrawable(null);
		holder.two.setImageDrawable(null);
		holder.three.setImageDrawable(null);
		holder.four.setImageDrawable(null);
		
		holder.one.setVisibility(View.GONE);
		holder.two.setVisibility(View.GONE);
		holder.three.setVisibility(View.GONE);
		holder.four.setVisibility(View.GONE);
		
		if(images!=null && images.size()>0){
			String urlone;
			// Same slot filling as the child rows: i advances only for non-null URLs, and at most
			// four slots are used.
			int i=0;
			for (Image ii : images) {
				
				if(ii.getUrl()!=null){
				if(i==0){
					holder.one.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.one.setTag(urlone);
					setImageHeight(holder.one,urlone);
					if (messageMain != null) {
						holder.one.setOnClickListener(messageMain);
					} else {
						holder.one.setOnClickListener(actiivty);
					}
				}
				if(i==1){
					holder.two.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.two.setTag(urlone);
					setImageHeight(holder.two,urlone);
					if (messageMain != null) {
						holder.two.setOnClickListener(messageMain);
					} else {
						holder.two.setOnClickListener(actiivty);
					}
				}
				if(i==2){
					holder.three.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.three.setTag(urlone);
					setImageHeight(holder.three,urlone);
					if (messageMain != null) {
						holder.three.setOnClickListener(messageMain);
					} else {
						holder.three.setOnClickListener(actiivty);
					}
				}
				if(i==3){
					holder.four.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.four.setTag(urlone);
					setImageHeight(holder.four,urlone);
					if (messageMain != null) {
						holder.four.setOnClickListener(messageMain);
					} else {
						holder.four.setOnClickListener(actiivty);
					}
				}
				i++;
				}
				
			}
		}
		
		// RcvReply slots are reset on their own and loaded with the zs sizing.
		holder.zsone.setImageDrawable(null);
		holder.zstwo.setImageDrawable(null);
		holder.zsthree.setImageDrawable(null);
		holder.zsfour.setImageDrawable(null);
		
		holder.zsone.setVisibility(View.GONE);
		holder.zstwo.setVisibility(View.GONE);
		holder.zsthree.setVisibility(View.GONE);
		holder.zsfour.setVisibility(View.GONE);
		
		// Fills the RcvReply slots in the same way, from images with non-null URLs only.
		if(zsimages!=null && zsimages.size()>0){
			String urlone;
			int i=0;
			for (Image ii : zsimages) {
				
				if(ii.getUrl()!=null){
				if(i==0){
					holder.zsone.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.zsone.setTag(urlone);
					setzsImageHeight(holder.zsone,urlone);
					if (messageMain != null) {
						holder.zsone.setOnClickListener(messageMain);
					} else {
						holder.zsone.setOnClickListener(actiivty);
					}
				}
				if(i==1){
					holder.zstwo.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.zstwo.setTag(urlone);
					setzsImageHeight(holder.zstwo,urlone);
					if (messageMain != null) {
						holder.zstwo.setOnClickListener(messageMain);
					} else {
						holder.zstwo.setOnClickListener(actiivty);
					}
				}
				if(i==2){
					holder.zsthree.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.zsthree.setTag(urlone);
					setzsImageHeight(holder.zsthree,urlone);
					if (messageMain != null) {
						holder.zsthree.setOnClickListener(messageMain);
					} else {
						holder.zsthree.setOnClickListener(actiivty);
					}
				}
				if(i==3){
					holder.zsfour.setVisibility(View.VISIBLE);
					urlone = baseUrl +ii.getUrl();
					holder.zsfour.setTag(urlone);
					setzsImageHeight(holder.zsfour,urlone);
					if (messageMain != null) {
						holder.zsfour.setOnClickListener(messageMain);
					} else {
						holder.zsfour.setOnClickListener(actiivty);
					}
				}
				i++;
				}
			}
			
		}
		
		// An alarm value of "01" colours the status red; any other value, null included, uses
		// gray4.
		if ("01".equals(info.getIsAlarm())) {
			holder.status.setTextColor(actiivty.getResources().getColor(R.color.red));
		} else {
			holder.status.setTextColor(actiivty.getResources().getColor(R.color.gray4));
		}
		holder.docType.setText(info.getDocType());
		holder.name.setText(info.getEmployee());
		holder.status.setText(info.getStatus());
		holder.taskInfo.setText(info.getTaskInfo());
		holder.date.setText(info.getCreatedOn());
		holder.readCount.setText(info.getReadCount());
		// rcvInfo is hidden when it is null or empty, so recycled rows don't keep an older value.
		if(info.getRcvInfo()!=null && !info.getRcvInfo().equals("")){
			holder.rcvInfo.setText(info.getRcvInfo());
			holder.rcvInfo.setVisibility(View.VISIBLE);
		}else{
			holder.rcvInfo.setVisibility(View.GONE);
		}
		// The Dynamic is stored as the layout's tag so the click listener can tell which entry was
		// tapped.
		holder.linearLayout.setTag(info);
		if (messageMain != null) {
			holder.linearLayout.setOnClickListener(messageMain);
		} else {
			holder.linearLayout.setOnClickListener(actiivty);
		}
		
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
	
	public List<Dynamic> getParentList() {
		return parentList;
	}
	/**
	 * Replaces the backing list; the view shows the new data only after the caller notifies the
	 * adapter of the change.
	 */
	public void setParentList(List<Dynamic> parentList) {
		this.parentList = parentList;
	}
	
	/**
	 * View references for one group row, looked up once per inflation and kept as that row's tag.
	 */
	class Holer {
		TextView name, docType, date, status, taskInfo,  readCount, rcvInfo,
				zsongName;
		LinearLayout linearLayout, imageLinearLayout,zsong_LinearLayout;
		ImageView divideItem;
		ImageView one, two, three, four, divideShi, divideXu, zsone, zstwo, zsthree, zsfour;
	}
	/**
	 * View references for one child row.
	 */
	class Holer2 {
		TextView name,info;
		ImageView one, two, three, four,divide;
	}
	
	/**
	 * Fixes the view to the shared square params and centers the image. AQuery loads it with
	 * memory and file caching, width as the target width and 0 as the fallback. The callback sets
	 * the bitmap only if the view's tag still equals the requested URL, so a row recycled while
	 * loading keeps its new image.
	 */
	public void setImageHeight(ImageView image,String url){
		
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		
		
		aq.id(image).image(url, true, true, width, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				// Only show the bitmap if the view has not been recycled for another URL
				if (url.equals((String) iv.getTag())) {
					image.setImageBitmap(bm);
				}
			}
		});
		
	}
	/**
	 * Same loading as setImageHeight, but with zsparams and zswidth for the RcvReply thumbnails.
	 */
	public void setzsImageHeight(ImageView image,String url){
		
		image.setLayoutParams(zsparams);
		image.setScaleType(ImageView.ScaleType.CENTER);
		
		aq.id(image).image(url, true, true, zswidth, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				// Only show the bitmap if the view has not been recycled for another URL
				if (url.equals((String) iv.getTag())) {
					image.setImageBitmap(bm);
				}
			}
		});
	}
	
}
