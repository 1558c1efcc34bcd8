/*
 * Lists the cities whose offline maps can be downloaded, and lets the user start, pause, resume or
 * delete a download, or open a finished city's map. onCreate sets up the offline module with this
 * activity as its listener. initView then builds one "all cities" group, attaching each city
 * record to the download record that has the same cityID. Tapping a province that has no download
 * record swaps in a group holding its child cities, and isFirst tracks which list is showing.
 * onGetOfflineMapState copies progress into the matching rows of both groups, and every change is
 * redrawn through updateListView.
 */
package com.dortalio.kqtong.rest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.dortalio.entity.OffLineBaiDu;
import com.dortalio.entity.OffLineInfo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.rest.adapter.MapListViewAdapter;
import com.dortalio.myview.XExtendableListView;

import java.util.ArrayList;
import java.util.List;

public class OfflineMap extends BaseActivity implements
	MKOfflineMapListener {
	
	public Button back;
	public TextView title;
	
	XExtendableListView listView;
	Button cannel,importMap;
	/**
	 * This map view is never added to the layout; it supplies the controller that
	 * MKOfflineMap.init needs, and its pause, resume and destroy follow the activity's.
	 */
	private MapView mMapView = null;
	private MKOfflineMap mOffline = null;
	private MapController mMapController = null;
	
	ArrayList<MKOLUpdateElement> elements;
	
	/**
	 * True while the all-cities group is shown, false while a province's child list is shown; the
	 * back button and back key use it to decide between leaving and returning to the top list.
	 */
	boolean isFirst=true;
	/**
	 * obdList holds only obd2; obdcurrentList is what the adapter shows, either obdList or a new
	 * one-group list holding obdson.
	 */
	List<OffLineBaiDu> obdList,obdcurrentList;
	OffLineBaiDu obd2,obdson;
	MapListViewAdapter adapter;
	/**
	 * The last tapped row, kept so onPause can pause that city's download.
	 */
	OffLineInfo info=null;
	
	OPCAplication app;
	
	// 当前操作的城市ID
	int currentCityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (OPCAplication) this.getApplication();
		// The map manager is kept on the application object, so it is created once and reused by
		// later visits.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init(new OPCAplication.MyGeneralListener());
		}
		setContentView(R.layout.activity_offline);
		listView = (XExtendableListView) findViewById(R.id.offline_map_listView);
		mMapView = new MapView(this);

		back=(Button) findViewById(R.id.unvisit_top_back);
		title=(TextView) findViewById(R.id.unvisit_top_title);

		mMapController = mMapView.getController();
		mOffline = new MKOfflineMap();
		// Registering this activity as the listener is what routes progress into
		// onGetOfflineMapState; initView must come after because it queries mOffline.
		mOffline.init(mMapController, this);
		initView();

		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isFirst){
					finish();
				}else{
					obdcurrentList=obdList;
					updateListView();
					isFirst=true;
				}
			}
		});
	}

	private void initView() {
		title.setText("下载离线地图");
		
		elements = mOffline.getAllUpdateInfo();

		obdList=new ArrayList<OffLineBaiDu>();
		obd2=new OffLineBaiDu();
		obdList.add(obd2);
		//获取已下载和未下载城市列表
		ArrayList<MKOLSearchRecord> records2 = mOffline.getOfflineCityList();
		List<OffLineInfo> infoList2=new ArrayList<OffLineInfo>();
		// Cities never downloaded keep a null element, which onClick treats as not started; if
		// several elements share a cityID, the last one wins.
		for (MKOLSearchRecord re :records2) {
			OffLineInfo info=new OffLineInfo();
			info.setRecord(re);
			infoList2.add(info);
			
			if(elements!=null){
				for (MKOLUpdateElement e : elements) {
					if(e.cityID==re.cityID){
						info.setElement(e);
					}
				}
			}
		}
		
		obdcurrentList=obdList;
		obd2.setCatg("所有城市");
		obd2.setList(infoList2);
		updateListView();
		
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

	}

	/**
	 * Expands every group after each data change, because the adapter's group set may have been
	 * replaced.
	 */
	private void expends(){
		for(int i=0;i<adapter.getGroupCount();i++){
			listView.expandGroup(i);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_down:
			info=(OffLineInfo) v.getTag();
			MKOLUpdateElement element=info.getElement();
			currentCityId=info.getRecord().cityID;
			int cityType=info.getRecord().cityType;
			if (element==null) {
				//省份时展开其下属城市列表
				if(cityType==1&&isFirst){
					List<MKOLSearchRecord> soncity=info.getRecord().childCities;
					obdson=new OffLineBaiDu();
					obdson.setCatg(info.getRecord().cityName);
					
					List<OffLineInfo> infosonList=new ArrayList<OffLineInfo>();
					// The province itself is put first in its own childCities list so it can be
					// downloaded from there; the contains check stops repeat visits from adding it
					// again.
					if(!soncity.contains(info.getRecord())){
						soncity.add(0, info.getRecord());
					}
					
					// Re-read so that downloads started since initView show in the child rows.
					elements = mOffline.getAllUpdateInfo();
					
					for (MKOLSearchRecord re :soncity) {
						OffLineInfo info=new OffLineInfo();
						info.setRecord(re);
						infosonList.add(info);
						
						if(elements!=null){
							for (MKOLUpdateElement e : elements) {
								if(e.cityID==re.cityID){
									info.setElement(e);
								}
							}
						}
					}
					obdson.setList(infosonList);
					obdcurrentList=new ArrayList<OffLineBaiDu>();
					obdcurrentList.add(obdson);
					
					updateListView();
					isFirst=false;
				}else{
					// A placeholder element with status 1 is attached so the row looks pending and
					// the next tap takes the non-null branch until a callback brings real
					// progress.
					info.setStatus("等待...");
					MKOLUpdateElement e = new MKOLUpdateElement();
					e.status = 1;
					info.setElement(e);
					
					mOffline.start(info.getRecord().cityID);
					((Button)v).setText("暂停");
					
					updateListView();
				}
				
			}else if(element.status == MKOLUpdateElement.FINISHED||element.ratio==100){
				// Opens the map centred on the city, passing its E6 coordinates as x (longitude)
				// and y (latitude).
				Intent intent=new Intent();
				intent.putExtra("x", info.getElement().geoPt.getLongitudeE6());
				intent.putExtra("y", info.getElement().geoPt.getLatitudeE6());
				intent.setClass(this, BaseMapDemo.class);
				startActivity(intent);
			} else {
				// The local status is changed at once so the row label flips without waiting for a
				// callback; any other status restarts currentCityId, which is this row's city.
				if (element.status == MKOLUpdateElement.WAITING) {
					mOffline.start(info.getRecord().cityID);
				} else if (element.status == MKOLUpdateElement.DOWNLOADING) {
					mOffline.pause(info.getRecord().cityID);
					element.status = MKOLUpdateElement.SUSPENDED;
				}else if(element.status == MKOLUpdateElement.SUSPENDED){
					mOffline.start(info.getRecord().cityID);
					element.status = MKOLUpdateElement.DOWNLOADING;
				} else {
					mOffline.start(currentCityId);
				}
			}

			updateListView();
			break;
		case R.id.map_delete:
			info=(OffLineInfo) v.getTag();
			info.setStatus(null);
			mOffline.remove(info.getRecord().cityID);
			info.setElement(null);
			// Child rows are separate OffLineInfo objects from the top-level rows, so the matching
			// all-cities row must also be cleared.
			for (OffLineInfo item : obd2.getList()) {
				if(item.getRecord().cityID==info.getRecord().cityID){
					item.setStatus(null);
					item.setElement(null);
				}
			}
			updateListView();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The first call creates and attaches the adapter; later calls only swap its group list,
	 * re-expand and notify.
	 */
	private void updateListView(){
		if(adapter==null){
			adapter=new MapListViewAdapter(this, obdcurrentList);
			listView.setAdapter(adapter);
			expends();
		}else{
			adapter.setObdList(obdcurrentList);
			expends();
			adapter.notifyDataSetChanged();
		}
	}
	
	public void start(int code) {
		mOffline.start(code);
	}

	public void stop() {
	}
	
	public void remove(int cityid) {
		mOffline.remove(cityid);
	}


	/**
	 * 从SD卡上导入离线地图安装包
	 */
	@SuppressLint("DefaultLocale")
	public void importFromSDCard() {
		// scan returns how many packages it imported, so 0 yields the hint message.
		int num = mOffline.scan();
		String msg = "";
		if (num == 0) {
			msg="没有导入离线包，这可能是离线包放置位置不正确，或离线包已经导入过";
		} else {
			msg=String.format("成功导入 %d 个离线包", num);
		}
		showToast(msg);
	}

	@Override
	protected void onPause() {
		// currentCityId stays 0 until a row is tapped. Only the last tapped city is paused, and
		// its element is marked suspended so the row matches. A finished city is left as it is.
		if (currentCityId > 0 && info != null) {
			MKOLUpdateElement element=info.getElement();
			if(element==null||(element.status!=MKOLUpdateElement.FINISHED&&element.ratio!=100)){
				mOffline.pause(currentCityId);
				if(element!=null){
					element.status = MKOLUpdateElement.SUSPENDED;
				}
			}
			mMapView.onPause();
			updateListView();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@SuppressLint("DefaultLocale")
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		/**
		 * 退出时，销毁离线地图模块
		 */
		try {
			if (mOffline != null) {
				mOffline.destroy();
			}
		} catch (Exception e) {
		}
		if (mMapView != null) {
			mMapView.destroy();
		}
		
		super.onDestroy();
	}

	/**
	 * 离线地图回调函数
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// For download updates, state carries the city ID that getUpdateInfo looks up.
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				List<OffLineInfo> list2=obd2.getList();
				
				for (OffLineInfo info : list2) {
					if(update.cityID==info.getRecord().cityID){
						info.setElement(update);
					}
				}
				
				// obdson outlives a return to the top list, so its rows keep getting progress and
				// stay current if the province is reopened.
				if(obdson!=null&&obdson.getList()!=null){
					List<OffLineInfo> list3=obdson.getList();
					for (OffLineInfo info : list3) {
						if(update.cityID==info.getRecord().cityID){
							info.setElement(update);
						}
					}
				}

				updateListView();
			}
		}
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			// 有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		case MKOfflineMap.TYPE_VER_UPDATE:
			// 版本更新提示
			mOffline.getUpdateInfo(state);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		// In the child list, super is skipped, so the key only restores the all-cities list and
		// the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFirst){
				return super.onKeyDown(keyCode, event);
			}else{
				obdcurrentList=obdList;
				updateListView();
				isFirst=true;
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
