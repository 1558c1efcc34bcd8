/*
 * Feeds an ExpandableListView with store inspection items. Each group is a DotInfo, and its
 * children are the entries of that DotInfo's son list, cast to DotInfo. Group rows show name,
 * score, comment and up to four photos, loaded through AQuery from the photourl string resource
 * plus each image's relative URL. Child rows show name, score and a radio button for the isOk
 * flag. Both row kinds recycle views through holder objects kept in the view tag, and ids are
 * positions declared unstable.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientStoreInfoActivity;
import com.dortalio.pojo.DotInfo;
import com.dortalio.pojo.Image;

import java.util.List;

public class ClientStoreInfoAdapter extends BaseExpandableListAdapter {
	
	LayoutInflater inflater;
	List<DotInfo> dotInfoList;
	/**
	 * Read once from resources in the constructor; every image URL is this prefix followed by
	 * Image.getUrl().
	 */
	String baseUrl;
	/**
	 * A single AQuery bound to the activity serves all image loads for this adapter.
	 */
	final AQuery aq;
	
	public ClientStoreInfoAdapter(ClientStoreInfoActivity activity,List<DotInfo> dotInfoList){
		this.dotInfoList = dotInfoList;
		inflater = LayoutInflater.from(activity);
		aq=new AQuery(activity);
		baseUrl = activity.getString(R.string.photourl);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dotInfoList.get(groupPosition).getSonDotList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Elements of the son list are cast to DotInfo, so that list must hold DotInfo instances.
		DotInfo dotInfo = (DotInfo) dotInfoList.get(groupPosition).getSonDotList().get(childPosition);
		View view = convertView;
		SonHolder holder ;
		if (convertView == null) {
			holder = new SonHolder();
			convertView = inflater.inflate(R.layout.collecting_store_info_son, null);
			view = convertView;
			holder.isOk = (RadioButton) view.findViewById(R.id.collecting_store_info_son_isOk);
			holder.name = (TextView) view.findViewById(R.id.collecting_store_info_son_name);
			holder.store = (TextView) view.findViewById(R.id.collecting_store_info_son_store);
			convertView.setTag(holder);
		}else{
			holder = (SonHolder) convertView.getTag();
		}
		// isOk must be non-null. The button is checked only for "1" and explicitly unchecked
		// otherwise, so recycled rows reset.
		if(dotInfo.getIsOk().equals("1")){
			holder.isOk.setChecked(true);
		}else{
			holder.isOk.setChecked(false);
		}
		holder.name.setText(dotInfo.getName());
		holder.store.setText(dotInfo.getScore());
		return  convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dotInfoList.get(groupPosition).getSonDotList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dotInfoList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dotInfoList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DotInfo dotInfo =  dotInfoList.get(groupPosition);
		ParentHolder holder ;
		if (convertView == null) {
			holder = new ParentHolder();
			convertView = inflater.inflate(R.layout.collecting_store_info_parent, null);
			holder.comment = (TextView) convertView.findViewById(R.id.collecting_store_parent_comment);
			holder.store = (TextView) convertView.findViewById(R.id.collecting_store_parent_store);
			holder.name = (TextView) convertView.findViewById(R.id.collecting_store_parent_name);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.collecting_store_parent_image1);
			holder.imageView2 = (ImageView) convertView.findViewById(R.id.collecting_store_parent_image2);
			holder.imageView3 = (ImageView) convertView.findViewById(R.id.collecting_store_parent_image3);
			holder.imageView4 = (ImageView) convertView.findViewById(R.id.collecting_store_parent_image4);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.collecting_store_parent_LinearLayout);
			convertView.setTag(holder);
		}else{
			holder = (ParentHolder) convertView.getTag();
		}
		// i counts the images seen so far and picks the slot: 0 goes to imageView1 through 3 to
		// imageView4. From the fifth image on, no slot matches and the image is skipped.
		int i = 0;
		List<Image> imageList = dotInfo.getSonImageList();
		// A null or empty image list hides the whole photo strip.
		if(imageList != null&&imageList.size()>0){
			holder.linearLayout.setVisibility(View.VISIBLE);
			// All four slots are cleared first so a recycled row drops the previous group's
			// pictures; with two images, slots three and four stay empty.
			aq.id(holder.imageView1).clear();
			aq.id(holder.imageView2).clear();
			aq.id(holder.imageView3).clear();
			aq.id(holder.imageView4).clear();
			// up to four images, one per slot
			for(Image img : imageList){
				if(i == 0){
					// Loads with memory and file caching on, a target width of 180, and a fade-in
					// when the image comes from the network.
					aq.id(holder.imageView1).image(baseUrl+img.getUrl(), true, true, 180, 0, null, AQuery.FADE_IN_NETWORK, 2.0F);
				}
				if(i == 1){
					aq.id(holder.imageView2).image(baseUrl+img.getUrl(), true, true, 180, 0, null, AQuery.FADE_IN_NETWORK, 2.0F);
				}
				if(i == 2){
					aq.id(holder.imageView3).image(baseUrl+img.getUrl(), true, true, 180, 0, null, AQuery.FADE_IN_NETWORK, 2.0F);
				}
				if(i == 3){
					aq.id(holder.imageView4).image(baseUrl+img.getUrl(), true, true, 180, 0, null, AQuery.FADE_IN_NETWORK, 2.0F);
				}
				i++;
			}
		}else{
			holder.linearLayout.setVisibility(View.GONE);
		}
		holder.name.setText(dotInfo.getName());
		holder.store.setText(dotInfo.getScore());
		holder.comment.setText(dotInfo.getComment());
		return  convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display-only: returning false makes the ExpandableListView treat them as
		// disabled and deliver no child clicks.
		return false;
	}

    class ParentHolder{
    	TextView name,store,comment;
    	ImageView imageView1,imageView2,imageView3,imageView4;
    	LinearLayout linearLayout;
    }
    class SonHolder{
    	RadioButton isOk;
    	TextView name,store;
    }
}
