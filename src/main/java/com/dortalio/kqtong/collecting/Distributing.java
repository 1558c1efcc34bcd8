/*
 * Shows customer points on a Baidu map with one marker and one red name label per point. initData
 * reads the filter values from the launching Intent and loads the points on a background task,
 * either from the local PointDao or from PointService. initOverlay drops points without a
 * latitude, builds both overlays and then calls refreshMap to fit the zoom and centre. pointList
 * is shared by the loaders, initOverlay and MyOverlay.onTap, which looks a point up by the tapped
 * marker's index. Tapping a marker fills the reused popup view, which can start a phone call or
 * open ClientInfoActivity.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalio.dao.PointDao;
import com.dortalio.dto.FindPointCondition;
import com.dortalio.entity.Header;
import com.dortalio.entity.MyGen;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForMap;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.PointService;

import java.util.Iterator;
import java.util.List;

public class Distributing extends BaseActivityForMap {
	/**
	 * Created in findView. Shown by MyOverlay.onTap and hidden when the map is tapped away from a
	 * marker.
	 */
	private PopupOverlay pop = null;
	public View mPopView = null;
	private MyOverlay mOverlay = null;
	/**
	 * Null until a load task finishes. After initOverlay filters it, its order matches the item
	 * indices in mOverlay.
	 */
	List<Point> pointList;
	Drawable marker; 
	ProgressDialog dialog;
	TextView textview_pointName,textview_linkName,textview_telNumber;
	ImageView tel;
	/**
	 * Sent as the page size, and only page "1" is ever requested, so at most this many points are
	 * loaded.
	 */
	int size = 10;
	String seartText = "";
	String visitDay;
	String channelId;
	String statusId;
	String abcId;
	String from;
	String to;
	String province;
	String city;
	String county;
	public TextView title;
	@SuppressLint("InflateParams")
	@Override
	public void findView() {
		setContentView(R.layout.position_distributing);
		back = (Button) findViewById(R.id.unvisit_top_back);
		title = (TextView) findViewById(R.id.unvisit_top_title);
		title.setText("客户分布");
		mMapView = (MapView) findViewById(R.id.position_distributing_bmapView);
		// Inflated once without a parent because it is handed to PopupOverlay.showPopup, not added
		// to the layout. Every tap reuses it.
		mPopView = getLayoutInflater().inflate(R.layout.position_distributing_popview, null);
		textview_pointName = (TextView) mPopView.findViewById(R.id.position_distributing_pointname);
		tel = (ImageView) mPopView.findViewById(R.id.position_distributing_tel);
		textview_linkName = (TextView) mPopView.findViewById(R.id.position_distributing_linkname);
		textview_telNumber = (TextView) mPopView.findViewById(R.id.position_distributing_telnumber);
		// Taps on the popup as a whole do nothing; the click handlers sit on its child views and
		// are set in onTap.
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {

			}
		};
		pop = new PopupOverlay(mMapView, popListener);
		super.findView();
	}

	public void initData() {
		super.initData();
		size = getIntent().getIntExtra("Size", 10);
		seartText = getIntent().getStringExtra("SeartText");
		// The "VisitLineId" extra is passed on as the condition's week day.
		visitDay = getIntent().getStringExtra("VisitLineId");
		channelId = getIntent().getStringExtra("ChannelId");
		statusId = getIntent().getStringExtra("StatusId");
		abcId = getIntent().getStringExtra("ABCId");
		from = getIntent().getStringExtra("From");
		to = getIntent().getStringExtra("To");
		province = getIntent().getStringExtra("Provice");
		city = getIntent().getStringExtra("City");
		county = getIntent().getStringExtra("County");

		String isAllClient = getIntent().getStringExtra("IsAllClient");
		// Only the exact string "1" selects the server query. A null or any other value loads the
		// local points.
		if (isAllClient != null && isAllClient.equals("1"))// 查询服务器上所有的客户资料
		{
			getPointListFromServer();
		} else// 查询自己的
		{
			getPointList();
		}

	}

	// 刷新地图显示
	public void refreshMap() {
		if (pointList != null) {
			// 处理地图的缩放 等级
			MapController ctrl = mMapView.getController();
			if (ctrl != null) {
				// An empty list centres on the application's stored location at zoom 11, since
				// there is no box to fit.
				if (pointList.size() == 0) {

					GeoPoint point = new GeoPoint(opcAplication.latitude, opcAplication.longitude);
					ctrl.setCenter(point);
					ctrl.setZoom(11);
					mMapView.refresh();
				} else {
					// Otherwise the zoom is set to the points' bounding box and the map is centred
					// on the box's midpoint.
					MyGen mygen = getBestZoom();
					ctrl.zoomToSpan(mygen.getLatLength(), mygen.getLonLength());// 设置合适的缩放等级

					GeoPoint point = new GeoPoint(mygen.getLatAvg(), mygen.getLonAvg());
					ctrl.setCenter(point);
					mMapView.refresh();
				}

			}

		}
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


	/**
	 * The local query replaces null filter values with "", except week day, from and to, which are
	 * passed as they are. pointList is assigned on the worker thread, and onPostExecute then
	 * builds the overlays on the UI thread.
	 */
	public void getPointList() {

		new AsyncTask<Void, Void, List<Point>>() {

			@Override
			protected List<Point> doInBackground(Void... params) {

				PointDao pointDao = new PointDao(opcAplication);

				FindPointCondition condition = new FindPointCondition();
				condition.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());

				condition.setPageIndex("1");
				condition.setPageSize(size + "");
				condition.setSearchText(seartText == null ? "" : seartText);
				condition.setWeekDay(visitDay);
				condition.setChannelId((channelId == null ? "" : channelId));
				condition.setStatusId(statusId == null ? "" : statusId);
				condition.setAbcId(abcId == null ? "" : abcId);
				condition.setProvice(province == null ? "" : province);
				condition.setCity(city == null ? "" : city);
				condition.setCounty(county == null?"":county);
				condition.setFrom(from);
				condition.setTo(to);
				pointList = pointDao.findPointList(condition);
				return pointList;
			}

			protected void onPostExecute(List<Point> result) {
				super.onPostExecute(result);
				dialog.dismiss();
				initOverlay();

			};

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is created lazily and shared with getPointListFromServer.
				if (dialog == null) {
					dialog = new ProgressDialog(Distributing.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

		}.execute();
	}

	/**
	 * Computes the bounding box of pointList in the integer units that GeoPoint takes. For
	 * converted latitudes 31000000 and 31200000, latLength is 200000 and latAvg is 31100000.
	 */
	private MyGen getBestZoom() {


		// 定义变量
		int maxLat = 0, minLat = 900000000, maxLon = 0, minLon = 900000000;
		for (Point p : pointList) {
			int currentLat = Parsent.toE6(p.getLatitude());
			int currentLon = Parsent.toE6(p.getLongitude());
			if (maxLat < currentLat) {
				maxLat = currentLat;
			}
			if (minLat >= currentLat) {
				minLat = currentLat;
			}
			if (maxLon < currentLon) {
				maxLon = currentLon;
			}
			if (minLon >= currentLon) {
				minLon = currentLon;
			}
		}
		// The centre is the integer average of max and min, truncated by integer division.
		return new MyGen(maxLat - minLat, maxLon - minLon, (maxLat + minLat) / 2, (maxLon + minLon) / 2);
	}

	/**
	 * Points whose latitude is null, empty or contains "null" are removed in place, so pointList
	 * and the marker items keep the same indices. Each remaining point gets a marker and a text
	 * label.
	 */
	public void initOverlay() {

		if (pointList != null) {
			// 过滤为null 或空的客户
			Iterator<Point> iter = pointList.iterator();
			while (iter.hasNext()) {
				Point pp = iter.next();
				if ((pp.getLatitude() == null || pp.getLatitude().contains("null") || pp.getLatitude().equals(""))) {
					iter.remove();
				}

			}

			mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding2), mMapView);
			TextOverlay textOverlay = new TextOverlay(mMapView);
			// Nothing is added if the map has no overlay list. Otherwise the text overlay is added
			// first and the marker overlay after all items are in it.
			if (mMapView.getOverlays() != null) {
				mMapView.getOverlays().add(textOverlay);
				for (Point p : pointList) {
					GeoPoint p1 = new GeoPoint(Parsent.toE6(p.getLatitude()), Parsent.toE6(p.getLongitude()));
					OverlayItem item1 = new OverlayItem(p1, p.getName(), "");
					item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding2));
					mOverlay.addItem(item1);
					textOverlay.addText(drawText(p1, p.getName()));
				}
				mMapView.getOverlays().add(mOverlay);

				refreshMap();
			}
		}

	}

	/**
	 * Builds a label at the point: white text at font size 25 on a red background, each colour
	 * channel from 0 to 255 with alpha 255 opaque.
	 */
	public TextItem drawText(GeoPoint pt, String name) {
		TextItem item = new TextItem();
		item.pt = pt;
		item.text = name;
		item.fontSize = 25;
		Symbol symbol = new Symbol();

		// 背景颜色 红色
		Symbol.Color color = symbol.new Color();
		color.red = 255;
		color.blue = 0;
		color.green = 0;
		color.alpha = 255;

		// 字体颜色
		Symbol.Color fontColor = symbol.new Color();
		fontColor.alpha = 255;
		fontColor.red = 255;
		fontColor.green = 255;
		fontColor.blue = 255;
		item.align = 0;
		item.fontColor = fontColor;
		item.bgColor = color;
		return item;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The server query sends only page index, page size and search text, with seartText passed
	 * even when null. Here pointList is replaced on the UI thread in onPostExecute before the
	 * overlays are built.
	 */
	public void getPointListFromServer() {
		new AsyncTask<Void, Void, List<Point>>() {

			@Override
			protected List<Point> doInBackground(Void... params) {

				FindPointCondition condition = new FindPointCondition();
				condition.setPageIndex("1");
				condition.setPageSize(size + "");
				condition.setSearchText(seartText);
				List<Point> listFromServer = PointService.getInstance(opcAplication).getAllPointByCondition(condition);
				return listFromServer;
			}

			protected void onPostExecute(List<Point> list) {
				// isShowing guards keep a dialog that is already hidden or already showing from
				// being toggled again.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				pointList = list;
				initOverlay();
			};

			@Override
			protected void onPreExecute() {
				if (dialog == null) {
					dialog = new ProgressDialog(Distributing.this);
					dialog.setMessage("请稍等...");
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
				super.onPreExecute();
			}

		}.execute();
	}

	/**
	 * Marker overlay whose tap handler maps the item index straight to pointList.get(index). This
	 * relies on initOverlay adding items in list order.
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(final int index) {

			OverlayItem item = getItem(index);
			final Point point = pointList.get(index);
			textview_pointName.setText(point.getName());
			if (point.getLinkPerson() != null && point.getLinkPerson().trim().length() > 0) {
				textview_linkName.setVisibility(View.VISIBLE);
				textview_linkName.setText(point.getLinkPerson());
			} else {
				textview_linkName.setVisibility(View.GONE);
			}
			// The popup is drawn at the marker's position with a vertical offset of 20.
			pop.showPopup(mPopView, item.getPoint(), 20);

			// The phone row and icon show only for a non-blank number. The click handler checks
			// again and starts ACTION_CALL with a "tel:" URI, which Android allows only with the
			// CALL_PHONE permission.
			if (point.getTelePhone() != null && point.getTelePhone().trim().length() > 0) {
				textview_telNumber.setVisibility(View.VISIBLE);
				tel.setVisibility(View.VISIBLE);
				textview_telNumber.setText(point.getTelePhone());
				tel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String telNum = point.getTelePhone();
						if (telNum == null || telNum.equals("")) {
							return;
						}

						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
						startActivity(intent);
					}
				});
			} else {
				tel.setVisibility(View.GONE);
				textview_telNumber.setVisibility(View.GONE);
			}

			// The listener is replaced on every tap so it holds the point that was tapped last.
			textview_pointName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Distributing.this, ClientInfoActivity.class);
					intent.putExtra("PointId", point.getId());
					// ClientInfoActivity reads the "PointId" extra; the id is also kept on opcAplication.
					opcAplication.currentPointId = point.getId();
					startActivity(intent);

				}
			});

			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}

	}

}
