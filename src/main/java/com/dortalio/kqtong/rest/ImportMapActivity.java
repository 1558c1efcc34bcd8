/*
 * Imports offline map packages through the Baidu map SDK. initData creates a MapView only to get
 * its controller, which MKOfflineMap.init needs along with this activity as the state listener.
 * Tapping the top button scans for packages and shows a toast with how many were imported. onPause
 * and onResume pass through to the MapView, and onDestroy releases the offline map first and then
 * the view.
 */
package com.dortalio.kqtong.rest;

import android.view.View;

import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;

public class ImportMapActivity extends BaseActivityForOneButton implements MKOfflineMapListener{

	
	private MapView          mMapView = null;
	private MKOfflineMap     mOffline = null;
	
	private MapController    mMapController = null;	
	@Override
	public void findView() {
		setContentView(R.layout.activity_import_map);
		super.findView();
	}
	
	@Override
	public void setListenner() {
		super.setListenner();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// super.onClick runs first, and the import starts only for the top OK button.
		if(v.getId()==R.id.top_one_button__ok){
			importFromSDCard();
		}
	}
	@Override
	public void initData() {
		super.initData();
		//获取地图控制器
		mMapView = new MapView(this);
        mMapController = mMapView.getController();
        
        //初始化离线地图
        mOffline = new MKOfflineMap();
        mOffline.init(mMapController, this);
		
		
		title.setText("导入离线地图");
		topButton.setText("导入");
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The null checks cover an activity that is destroyed before initData has created these
		// objects.
		if(mOffline!=null){
			mOffline.destroy();
		}
		if(mMapView!=null){
			mMapView.destroy();
		}
		
		super.onDestroy();
	}
	
	/**
	 * 导入离线地图
	 */
	public void importFromSDCard() {
		//导入离线包
		int num = mOffline.scan();	
		String msg = "";
        // A count of zero covers both packages in the wrong place and packages already imported,
        // so the message names both causes.
        if (num == 0) {
            msg = "没有导入离线包，这可能是离线包放置位置不正确，或离线包已经导入过";
        } else {
            // For example, a scan that returns 3 shows the import message with the count 3.
            msg = String.format("成功导入 %d 个离线包", num);
        }
        showToast(msg);
	}
}
