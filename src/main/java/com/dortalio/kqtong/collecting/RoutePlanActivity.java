package com.dortalio.kqtong.collecting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForMap;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;

/**
 * 路线规划：在地图上依次标出起点（当前位置，可能没有）和终点（客户），并显示两点的直线距离
 */
public class RoutePlanActivity extends BaseActivityForMap {

	TextView title;
	TextView from, to, info;

	@Override
	public void findView() {
		setContentView(R.layout.activity_route_plan);
		back = (Button) findViewById(R.id.unvisit_top_back);
		title = (TextView) findViewById(R.id.unvisit_top_title);
		mMapView = (MapView) findViewById(R.id.bmapView);
		from = (TextView) findViewById(R.id.route_from);
		to = (TextView) findViewById(R.id.route_to);
		info = (TextView) findViewById(R.id.route_plan_tv);
		super.findView();
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("路线规划");
		String fromLat = getIntent().getStringExtra("FromLat");
		String fromLon = getIntent().getStringExtra("FromLon");
		String fromAddress = getIntent().getStringExtra("FromAddress");
		String toLat = getIntent().getStringExtra("ToLat");
		String toLon = getIntent().getStringExtra("ToLon");
		String toAddress = getIntent().getStringExtra("ToAddress");

		boolean hasFrom = Parsent.toE6(fromLat) != 0 && Parsent.toE6(fromLon) != 0;
		boolean hasTo = Parsent.toE6(toLat) != 0 && Parsent.toE6(toLon) != 0;
		from.setText("起点：" + (hasFrom ? (fromAddress != null ? fromAddress : "当前位置") : "未获取到当前位置"));
		to.setText("终点：" + (toAddress != null ? toAddress : ""));

		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.route_plan_2), mMapView);
		GeoPoint fromPoint = new GeoPoint(Parsent.toE6(fromLat), Parsent.toE6(fromLon));
		GeoPoint toPoint = new GeoPoint(Parsent.toE6(toLat), Parsent.toE6(toLon));
		if (hasFrom) {
			OverlayItem start = new OverlayItem(fromPoint, "起点", fromAddress);
			start.setMarker(getResources().getDrawable(R.drawable.route_plan_1));
			overlay.addItem(start);
		}
		if (hasTo) {
			overlay.addItem(new OverlayItem(toPoint, "终点", toAddress));
		}
		mMapView.getOverlays().add(overlay);

		if (hasFrom && hasTo) {
			double distance = DisplayUtil.getShortDistance(Parsent.toDouble(fromLon),
					Parsent.toDouble(fromLat), Parsent.toDouble(toLon), Parsent.toDouble(toLat));
			info.setText("直线距离约" + String.format("%.1f", distance / 1000) + "公里");
			// 两点都在视野内
			mMapController.zoomToSpan(Math.abs(fromPoint.getLatitudeE6() - toPoint.getLatitudeE6()),
					Math.abs(fromPoint.getLongitudeE6() - toPoint.getLongitudeE6()));
			mMapController.setCenter(new GeoPoint(
					(fromPoint.getLatitudeE6() + toPoint.getLatitudeE6()) / 2,
					(fromPoint.getLongitudeE6() + toPoint.getLongitudeE6()) / 2));
		} else {
			info.setText(hasTo ? "未获取到当前位置，只显示客户位置" : "该客户没有位置信息");
			mMapController.setZoom(16);
			mMapController.setCenter(hasTo ? toPoint : fromPoint);
		}
		mMapView.refresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.unvisit_top_back:
			finish();
			break;
		}
	}
}
