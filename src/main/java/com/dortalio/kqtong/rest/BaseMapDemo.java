package com.dortalio.kqtong.rest;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;

/**
 * 查看已下载的离线地图：以离线城市的中心点（extras "x" 经度、"y" 纬度，均为百万分之一度）显示地图
 */
public class BaseMapDemo extends BaseActivity3 {

	MapView mMapView;

	@Override
	public void findView() {
		setContentView(R.layout.activity_basemap);
		mMapView = (MapView) findViewById(R.id.bmapView);
		super.findView();
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("离线地图");
		int x = getIntent().getIntExtra("x", 0);
		int y = getIntent().getIntExtra("y", 0);
		MapController mMapController = mMapView.getController();
		mMapView.setBuiltInZoomControls(true);
		mMapController.setZoom(12);
		mMapController.setCenter(new GeoPoint(y, x));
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
		mMapView.destroy();
		super.onDestroy();
	}
}
