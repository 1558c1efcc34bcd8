/*
 * Binds a list of Point records to client rows in a ListView, reusing row views through a ViewHold
 * stored as the row's tag so findViewById runs only when a row is first inflated. Three
 * constructors decide who handles clicks: a DistributeList page, an AllClientPage1 page, or the
 * hosting BaseActivity itself. getView checks them in that order and wires the route icon, phone
 * icon and row container to the first one present. Handlers tell rows apart by view tags: the
 * route icon carries the Point, while the phone icon and row container carry the position. setList
 * and setIsShowEmployeeInfo change state that the next getView pass reads.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.AllClientPage1;
import com.dortalio.kqtong.collecting.DistributeList;
import com.dortalio.kqtong.common.BaseActivity;

import java.util.ArrayList;

public class ClientManageAdapter extends BaseAdapter {
	ArrayList<Point> pointList;
	LayoutInflater inflater;
	BaseActivity clientManageActivity;
    DistributeList distributeList;
    AllClientPage1 allClientPage1;
	
	/**
	 * Only the exact value "1" turns on the employee line; null or any other value leaves that
	 * view as it is.
	 */
	String isShowEmployeeInfo;
	
    /**
     * Used by a plain activity: distributeList and allClientPage1 stay null, so the activity
     * receives every click.
     */
    public ClientManageAdapter(BaseActivity clientManageActivity,ArrayList<Point> pointList) {
		inflater=LayoutInflater.from(clientManageActivity);
		this.clientManageActivity=clientManageActivity;
		this.pointList=pointList;
	}
	
	/**
	 * The host BaseActivity is taken from the page's activity field and used for inflating; the
	 * page itself becomes the click listener.
	 */
	public ClientManageAdapter(DistributeList activity,ArrayList<Point> pointList) {
		clientManageActivity=activity.activity;
		inflater=LayoutInflater.from(clientManageActivity);
		this.pointList=pointList;
		this.distributeList=activity;
	}
	
	/**
	 * Same as the DistributeList form, except that clicks go to the AllClientPage1 page.
	 */
	public ClientManageAdapter(AllClientPage1 activity, ArrayList<Point> pointList){
		clientManageActivity = activity.activity;
		inflater = LayoutInflater.from(clientManageActivity);
		this.pointList = pointList;
		this.allClientPage1 = activity;
	}

	@Override
	public int getCount() {
		return pointList.size();
	}

	@Override
	public Object getItem(int position) {
		return pointList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		Point point=pointList.get(position);
		// A null convertView means no recycled row is available, so a row is inflated and its
		// child views are cached in a ViewHold set as its tag; otherwise the cached holder is
		// reused.
		if(convertView==null){//optimize
			viewHold=new ViewHold();
			convertView=inflater.inflate(R.layout.collecting_clicentmanage_listviewitem, null);
			viewHold.pointName=(TextView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_pointname);
			viewHold.channelName=(TextView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_channelname);
			viewHold.statusname=(TextView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_statusname);
			viewHold.linkName=(TextView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_linkname);
			viewHold.phoneNum=(TextView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_phonenum);
			viewHold.address=(TextView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_address);
			viewHold.emploeeInfo=(TextView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_emploeeInfo);
			viewHold.isVisited=(TextView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_isvisited);
			viewHold.dis=(TextView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_dis);
			viewHold.tel=(ImageView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_tel);
			viewHold.route=(ImageView) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_route);
			viewHold.linearLayout=(RelativeLayout) convertView.findViewById(R.id.collecting_clicentmanage_listviewitem_LinearLayout);
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold) convertView.getTag();
		}
		//联系人
		if((point.getLinkPerson()!=null)&&(!point.getLinkPerson().equals(""))){
			// Each optional field is shown only when its value is non-null and non-empty. Both
			// branches set visibility, so a recycled row never keeps the previous item's state.
			viewHold.linkName.setVisibility(View.VISIBLE);
		}else{
			viewHold.linkName.setVisibility(View.GONE);
		}
		//地址
		if((point.getAddress()!=null)&&(!point.getAddress().equals(""))){
			viewHold.address.setVisibility(View.VISIBLE);
		}else{
			viewHold.address.setVisibility(View.GONE);
		}
		//电话
		if((point.getTelePhone()!=null)&&(!point.getTelePhone().equals(""))){
			// A phone number shows both the call icon and the number text; without one both are
			// hidden, so there is no icon to tap for an empty number.
			viewHold.tel.setVisibility(View.VISIBLE);
			viewHold.phoneNum.setVisibility(View.VISIBLE);
		}else{
			viewHold.tel.setVisibility(View.GONE);
			viewHold.phoneNum.setVisibility(View.GONE);
		}
		//人员
		if("1".equals(isShowEmployeeInfo)){
			viewHold.emploeeInfo.setVisibility(View.VISIBLE);
			viewHold.emploeeInfo.setText(point.getEmployee()+"  "+point.getOrgFullName());
		}
		// The route handler gets the Point itself, while the phone and row handlers get the
		// position and must index the list to find the Point.
		viewHold.route.setTag(point);
		viewHold.tel.setTag(position);
		viewHold.linearLayout.setTag(position);
		// Listener priority is DistributeList, then AllClientPage1, then the activity; each
		// constructor sets at most one of the two page fields.
		if(distributeList!=null){
			viewHold.route.setOnClickListener(distributeList);
			viewHold.tel.setOnClickListener(distributeList);
			viewHold.linearLayout.setOnClickListener(distributeList);
		}else if(allClientPage1!=null){
			viewHold.route.setOnClickListener(allClientPage1);
			viewHold.tel.setOnClickListener(allClientPage1);
			viewHold.linearLayout.setOnClickListener(allClientPage1);
		}else{
			viewHold.route.setOnClickListener(clientManageActivity);
			viewHold.tel.setOnClickListener(clientManageActivity);
			viewHold.linearLayout.setOnClickListener(clientManageActivity);
		}
		viewHold.pointName.setText(point.getName());
		// A distance text of exactly "0米" is shown blank, as is a null distance.
		if(point.getDistanceInfo()!=null){
			viewHold.dis.setText(point.getDistanceInfo().equals("0米")?"":point.getDistanceInfo());
		}else{
			viewHold.dis.setText("");
		}
		viewHold.channelName.setText(point.getChannelName());
		
		// With a non-empty seg2 the visit text reads status/seg2, so status "A" with seg2 "3"
		// gives "A/3"; otherwise the status is shown alone.
		if((!"".equals(point.getSeg2()))&&point.getSeg2()!=null){
		    viewHold.isVisited.setText(point.getVisitStatus()+"/"+point.getSeg2());
		}else{
			viewHold.isVisited.setText(point.getVisitStatus());
		}
		
		// A null status is checked first so contains() is never called on null. Statuses
		// containing either of the two literal markers get #16ae94; all others get #777777.
		if(point.getVisitStatus()==null){
			viewHold.isVisited.setTextColor(Color.parseColor("#777777"));
		}else if(point.getVisitStatus().contains("拜访中")||point.getVisitStatus().contains("已拜访")){
			viewHold.isVisited.setTextColor(Color.parseColor("#16ae94"));
		}else{
			viewHold.isVisited.setTextColor(Color.parseColor("#777777"));
		}
		
		viewHold.statusname.setText(point.getStatusName());
		viewHold.linkName.setText(point.getLinkPerson());
		viewHold.phoneNum.setText(point.getTelePhone());
		// The address and door number are concatenated with no separator.
		viewHold.address.setText(point.getAddress()+point.getDoorNum());
		return convertView;
	} 
	 
	class ViewHold{
			TextView pointName;
			TextView dis;//距离
			TextView channelName;
			TextView statusname;
			TextView linkName; 
			TextView phoneNum;
			TextView address;
			TextView emploeeInfo;
			TextView isVisited;
			ImageView tel,route;
			RelativeLayout linearLayout;
	}
	    
	/**
	 * Swaps the backing list reference; the ListView redraws only after the adapter is notified of
	 * the change.
	 */
	public void setList(ArrayList<Point> pointList) {
		this.pointList=pointList;
	}
	
	public void setIsShowEmployeeInfo(String isShowEmployeeInfo) {
		this.isShowEmployeeInfo = isShowEmployeeInfo;
	}

}
