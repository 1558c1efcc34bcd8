/*
 * Shows one selected point on a Baidu map and lets the user move it by tapping the map, geocoding
 * a typed address or asking the device location service, then saves the point to the server and
 * the local database. A point arrives through the intent's Activity extra, and getPoint refreshes
 * it by id. The shared state is oldLat/oldLon, the current coordinates as decimal-degree strings,
 * plus strInfo, the pending address. Every coordinate change goes through fillData, which redraws
 * the map. Search results and device lookups only fill strInfo and open edialog; the address field
 * changes only when the user confirms there.
 */
package com.dortalio.kqtong.visit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalio.dao.PointDao;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientInfoActivity;
import com.dortalio.kqtong.common.BaseActivityForMap;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.position.OverItemTForPositionActivity;
import com.dortalio.kqtong.service.GetAddressService;
import com.dortalio.kqtong.sp.PointListActivity;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.FindPointResponse;
import com.dortalio.response.SavePointResponse;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.List;

/**
 * 标注地点的信息
 */
public class PointMarkMapActivity extends BaseActivityForMap {
	/**
	 * Current coordinates as decimal-degree strings, also written into point on save; null until a
	 * point or lookup supplies them.
	 */
	String oldLat;
	String oldLon;
	/**
	 * Last device-lookup coordinates copied from the application object in getAddress.
	 */
	String bdLat;
	String bdLon;
	/**
	 * Address from the latest geocode or device lookup; copied into addressCurrent only when
	 * replaceOk is pressed.
	 */
	String strInfo;
	/**
	 * Translucent confirmation dialog showing newAddress, built in findView only when
	 * mMapController is non-null.
	 */
	Dialog edialog;
	Button replaceOk, replaceCannel;
	EditText address;
	ImageView refresh;
	Button button,select;
	ImageView search, position;
	EditText addressCurrent;
	/**
	 * Progress dialog shared by the load and save requests; created lazily by the first request
	 * and reused afterwards.
	 */
	ProgressDialog dialog;
	/**
	 * Selected point, also used as the save request itself; while null, saving, searching,
	 * refreshing and map taps only show a toast.
	 */
	Point point;
	String whichActivity;
	PointDao pointDao;
	TextView newAddress;
	ProgressBar bar, bar2;
	Drawable marker;
	int iZoom = 0;
	MyLocationOverlay mLocationOverlay = null;
	OverItemTForPositionActivity overitem = null;

	/**
	 * Popup with the point's name, contact and phone; opened by tapping the marker and hidden by
	 * tapping elsewhere on the map.
	 */
	private PopupOverlay pop = null;
	public View mPopView = null;

	TextView textview_pointName; // 地点名
	ImageView tel; // 拨打电话
	TextView textview_linkName; // 联系人
	TextView textview_telNumber; // 联系电话

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MapView keeps its own state, so saving and restoring must be forwarded to it as well as
		// to the activity.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void findView() {
		// 初始化全局 bmap管理器
		opcAplication = (OPCAplication) getApplicationContext();
		// Without an initialised map manager the activity closes before any view is set up, so no
		// other field here is assigned.
		if (opcAplication.mBMapManager == null) {
			finish();
		} else {
			setContentView(R.layout.visit_pointmark);
			mMapView = (MapView) findViewById(R.id.collecting_clientinfo_position_motify_bmapView);
			button = (Button) findViewById(R.id.collecting_clientinfo_position_motify_ok);
			back = (Button) findViewById(R.id.unvisit_top_back);
			select = (Button) findViewById(R.id.visit_pointmark_select);// 选择地点
			position = (ImageView) findViewById(R.id.collecting_clientinfo_position_motify_posAddr);
			refresh = (ImageView) findViewById(R.id.collecting_clientinfo_position_motify_refresh);
			address = (EditText) findViewById(R.id.collecting_clientinfo_position_motify_address);
			addressCurrent = (EditText) findViewById(R.id.collecting_clientinfo_position_motify_addressCurrent);

			// 初始化 地图 popview控件-----------------------------
			mPopView = getLayoutInflater().inflate(R.layout.position_distributing_popview, null);
			textview_pointName = (TextView) mPopView.findViewById(R.id.position_distributing_pointname);
			tel = (ImageView) mPopView.findViewById(R.id.position_distributing_tel);
			textview_linkName = (TextView) mPopView.findViewById(R.id.position_distributing_linkname);
			textview_telNumber = (TextView) mPopView.findViewById(R.id.position_distributing_telnumber);

			button.setOnClickListener(this);
			position.setOnClickListener(this);
			// Popup overlay with no click listener; its content is mPopView, filled in
			// MyOverlay.onTap.
			pop = new PopupOverlay(mMapView, null);

			bar = (ProgressBar) findViewById(R.id.sign_progressbar);
			bar2 = (ProgressBar) findViewById(R.id.collecting_clientinfo_position_motify_progressbar);
			super.findView();
			// The zoom, touch listener, confirmation dialog and the refresh and select listeners
			// are set up only when mMapController exists after super.findView.
			if (mMapController != null) {
				mMapController.setZoom(18);
				initListener(); // 初始化 点击listener
				mMapView.regMapTouchListner(mapTouchListener);
				edialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				edialog.setContentView(R.layout.dialog_posmodfiy);
				replaceOk = (Button) edialog.findViewById(R.id.dialog_posmitify_ok);
				replaceCannel = (Button) edialog.findViewById(R.id.dialog_posmitify_cannel);
				newAddress = (TextView) edialog.findViewById(R.id.dialog_posmitify_newAddress);
				replaceOk.setOnClickListener(this);
				replaceCannel.setOnClickListener(this);
				refresh.setOnClickListener(this);
				select.setOnClickListener(this);
			}

		}
	}

	@Override
	public void initData() {
		super.initData();
		pointDao = new PointDao(opcAplication);
		whichActivity = getIntent().getStringExtra("Activity");
		// Only an intent whose Activity extra is PointListActivity supplies a point; otherwise the
		// coordinates stay null and fillData only clears the overlays.
		if (whichActivity != null && "PointListActivity".equals(whichActivity)) {
			point = opcAplication.point;
			if (point == null) {
				return;
			}
			select.setText(point.getName());
			addressCurrent.setText(point.getAddress());
			oldLon = point.getLongitude();
			oldLat = point.getLatitude();
			// mSearch is created only here and in onNewIntent, so a non-null point always means a
			// search object exists for the geocode button.
			setSerach();
		}
		
		fillData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Re-entry with a new selection; the name is shown at once, but the coordinates and
		// address come from the server copy that getPoint loads.
		whichActivity = intent.getStringExtra("Activity");
		if (whichActivity != null && "PointListActivity".equals(whichActivity)) {
			point = opcAplication.point;
			if (point != null) {
				select.setText(point.getName());
				// Until the response arrives, oldLat/oldLon still hold the previous coordinates.
				getPoint();
				setSerach();
			}

		}

	}

	// 根据ID 获取当前point
	private void getPoint() {
		FindByIdRequest request = new FindByIdRequest();
		request.setMethorName("FindEdit");
		request.setServerName("pointserver");
		request.setId(point.getId());
		new OpcLoadData<BaseResponse>(new LoadDataFromServer<BaseResponse>() {

			@Override
			public void before() {
				if (dialog == null) {
					dialog = new ProgressDialog(PointMarkMapActivity.this);
					dialog.setMessage("请稍等...");
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}

			@Override
			public void after(BaseResponse response) {
				// The dialog is not dismissed while the activity is finishing.
				if (!isFinishing()) {
					dialog.dismiss();
				}
				if (response != null) {
					// The cast relies on the response class name given to OpcLoadData below.
					FindPointResponse res = (FindPointResponse) response;
					// Replacing point discards any unsaved coordinate or address edits before the
					// map is redrawn from the server values.
					point = res.getResult();
					oldLat = point.getLatitude();
					oldLon = point.getLongitude();
					addressCurrent.setText(point.getAddress() + "");
					fillData();
				}
			}
		}, opcAplication, "com.dortalio.response.FindPointResponse").execute(request);
	}

	/**
	 * Tracks the device-lookup cycle in fillData: set after an invalid position starts a lookup,
	 * so the callback's fillData neither starts another lookup nor rebuilds the overlays.
	 */
	boolean isFirst = false;

	/**
	 * Clears every overlay, then redraws the marker only for positive coordinates. When either
	 * value is zero or below, the device address lookup runs instead and its result calls back
	 * here; when that result also fails the check, no further lookup is asked for.
	 */
	private void fillData() {
		if (mMapView != null && mMapView.getOverlays() != null) {
			List<Overlay> ollist = mMapView.getOverlays();
			if (ollist != null) {
				// Every overlay, the text label included, is removed before anything is redrawn.
				ollist.clear();
			}
			if (oldLat != null && oldLon != null) {
				int lat = Parsent.toE6(oldLat);
				int lon = Parsent.toE6(oldLon);
				// For example, oldLat "0" converts to 0, which fails this test and takes the
				// lookup branch below.
				if (lat > 0 && lon > 0) {
					GeoPoint geoPoint = new GeoPoint(lat, lon);
					// Builds the marker overlay and a red label with the point name, or an empty
					// label when no point is selected.
					if (!isFirst) {
						mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding2), mMapView);
						TextOverlay textOverlay = new TextOverlay(mMapView);
						mMapView.getOverlays().add(textOverlay);
						if (point == null) {
							OverlayItem item1 = new OverlayItem(geoPoint, "", "");
							item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding2));
							mOverlay.addItem(item1);
							textOverlay.addText(drawText(geoPoint, ""));

						} else {
							OverlayItem item1 = new OverlayItem(geoPoint, point.getName(), "");
							item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding2));
							mOverlay.addItem(item1);
							textOverlay.addText(drawText(geoPoint, point.getName()));
						}

						mMapView.getOverlays().add(mOverlay);
					}
					// Resetting the flag here lets the next invalid position start a fresh lookup.
					isFirst = false;
					mMapController.setZoom(18);
					mMapController.setCenter(geoPoint);
					mMapView.refresh();
				} else {
					// The flag flips on every call here, so a first invalid position starts
					// getAddress and a second one only resets the flag.
					if (!isFirst)
						getAddress();
					isFirst = !isFirst;
				}

			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.unvisit_top_back: {
			finish();
			break;
		}
		case R.id.collecting_clientinfo_position_motify_ok:
			if (point == null) {
				showToast("您还没有选择客户");
				break;
			}
			// The point object itself becomes the request, carrying the edited address and the
			// current coordinates.
			point.setErrorInfo("");
			point.setMethorName("Save");
			point.setServerName("pointserver");
			point.setAddress(addressCurrent.getText().toString());
			point.setLatitude(oldLat);
			point.setLongitude(oldLon);

			new OpcLoadData<SavePointResponse>(new LoadDataFromServer<SavePointResponse>() {

				@Override
				public void before() {
					if (dialog == null) {
						dialog = new ProgressDialog(PointMarkMapActivity.this);
						dialog.setMessage("请稍等...");
					}
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}

				@Override
				public void after(SavePointResponse t) {
					if (!isFinishing()) {
						dialog.dismiss();
					}
					if (t != null) {
						String r = t.getStatus();
						// Status "1" means the save succeeded; the local copy is then written on a
						// separate thread, off the UI thread.
						if ("1".equals(r)) {
							new Thread() {
								@Override
								public void run() {
									String vl = point.getLastVisit();
									// An empty last-visit value is replaced with a fixed default
									// date before the local write.
									if (vl == null || vl.equals(""))
										point.setLastVisit("1990-01-01");
									pointDao.saveOrReplace(point);
								}
							}.start();
							showToast("保存成功");
						} else {
							showToast("保存失败,请重试!");
						}

					}
				}
			}, opcAplication, "com.dortalio.response.SavePointResponse").execute(point);

			break;
		case R.id.collecting_clientinfo_position_motify_posAddr://百度搜索，转化经纬度
			if (point == null) {
				showToast("请先选择客户");
				break;
			}
			bar.setVisibility(View.VISIBLE);
			position.setVisibility(View.GONE);
			// The typed address is geocoded within the application's city; the result arrives in
			// onGetAddrResult, which hides bar again.
			mSearch.geocode(address.getText().toString(), opcAplication.city);
			break;

		case R.id.collecting_clientinfo_position_motify_refresh:
			if (point == null) {
				showToast("请先选择客户");
				break;
			}
			getAddress();
			break;
		// Accepting the dialog copies the looked-up address into the editable address field;
		// cancelling leaves it unchanged.
		case R.id.dialog_posmitify_ok:
			edialog.dismiss();
			addressCurrent.setText(strInfo);
			break;
		case R.id.dialog_posmitify_cannel:
			edialog.dismiss();
			break;
		// A selection made in the list reaches this activity only through an intent whose Activity
		// extra is PointListActivity.
		case R.id.visit_pointmark_select:
			Intent intent = new Intent(this, PointListActivity.class);
			intent.putExtra("Activity", "PointMarkMapActivity");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}
	}

	/**
	 * 主要功能：后台服务获取地址
	 */
	private void getAddress() {
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				super.onPreExecute();
				bar2.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				// The flag is cleared before the service starts, so the poll below waits for this
				// run and not an earlier one.
				opcAplication.IsAddressServiceOver = false;
				Intent intent = new Intent(PointMarkMapActivity.this, GetAddressService.class);
				startService(intent);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Any exception, including an interrupt, ends the wait early and falls through to
				// onPostExecute.
				try {
					int count = 0;
					// Checks every 200 ms and stops after 101 sleeps, so about 20 seconds at most
					// if the service never reports back.
					while (true) {
						if (opcAplication.IsAddressServiceOver) {
							break;
						}
						Thread.sleep(200);
						if (++count > 100)
							break;
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				bar2.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				// These values are read whether or not the service finished, so a timeout uses
				// whatever the application object already holds.
				strInfo = opcAplication.address;
				bdLat = opcAplication.latitudeStr;
				bdLon = opcAplication.longitudeStr;
				// The confirmation dialog appears only when coordinates existed before this
				// lookup; either way the device position replaces them.
				if (oldLat != null) {
					newAddress.setText("新地址:" + strInfo);
					edialog.show();
				}
				oldLat = bdLat;
				oldLon = bdLon;
				fillData();
			}
		}.execute();
	}

	/**
	 * 绘制地图文字
	 */
	public TextItem drawText(GeoPoint pt, String name) {
		// Builds a map label at pt: font size 25, opaque red background, opaque white text,
		// alignment 0.
		TextItem item = new TextItem();
		item.pt = pt;
		item.text = name;
		item.fontSize = 25; // 设置字体大小
		Symbol symbol = new Symbol();
		Symbol.Color bgColor = symbol.new Color();
		bgColor.red = 255;
		bgColor.blue = 0;
		bgColor.green = 0;
		bgColor.alpha = 255;
		Symbol.Color fontColor = symbol.new Color();
		fontColor.alpha = 255;
		fontColor.red = 255;
		fontColor.green = 255;
		fontColor.blue = 255;
		item.align = 0;
		item.fontColor = fontColor;
		item.bgColor = bgColor;
		return item;
	}

	/**
	 * Marker overlay whose tap shows the selected point's details and whose map tap hides the
	 * popup.
	 */
	public class MyOverlay extends com.baidu.mapapi.map.ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(final int index) {
			OverlayItem item = getItem(index);
			// The popup shows the current point's details, not the tapped item's, and its
			// listeners are attached again on every tap.
			if (point != null) {
				textview_pointName.setText(point.getName());
				textview_linkName.setText(point.getLinkPerson());
				textview_telNumber.setText(point.getTelePhone());
				// Opens the popup above the marker's position with a vertical offset of 20.
				pop.showPopup(mPopView, item.getPoint(), 20);
				tel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String telNum = point.getTelePhone();
						if (telNum != null && !telNum.equals("")) {
							// ACTION_CALL dials immediately and requires the CALL_PHONE
							// permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
							startActivity(intent);
						}
					}
				});
				textview_pointName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PointMarkMapActivity.this, ClientInfoActivity.class);
						// The point id is passed through the application object, not through the
						// intent.
						opcAplication.currentPointId = point.getId();
						startActivity(intent);
					}
				});
			}
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			// Returning false leaves the tap unconsumed.
			return false;
		}
	}

	private MyOverlay mOverlay = null;

	// <FOR BAIDU MAP BEGIN>
	MKMapTouchListener mapTouchListener = null;

	/**
	 * Builds the map touch listener registered in findView; only single taps are handled.
	 */
	private void initListener() {
		// 初始化百度地图点击事件
		mapTouchListener = new MKMapTouchListener() {
			@Override
			public void onMapClick(final GeoPoint gp) {
				if (point == null) {
					showToast("请先选择客户");
				} else {
					// E6 integers become decimal degrees, so 39915000 becomes "39.915".
					oldLon = (gp.getLongitudeE6() / 1E6) + "";
					oldLat = (gp.getLatitudeE6() / 1E6) + "";
					bar.setVisibility(View.VISIBLE);
					position.setVisibility(View.GONE);
					// The reverse geocode result reaches onGetAddrResult and only opens the
					// confirmation dialog, because the coordinates are already set here.
					if (mSearch != null)
						mSearch.reverseGeocode( //地理坐标转化为对应位置的名称。
								gp);
					// Redraws at once with the tapped position, without waiting for the address
					// lookup.
					fillData();
				}
			}

			@Override
			public void onMapDoubleClick(GeoPoint point) {
			}

			@Override
			public void onMapLongClick(GeoPoint point) {
			}
		};

	}

	MKSearch mSearch = null;

	/**
	 * Creates a new MKSearch bound to the application's map manager; only the address callback is
	 * handled, and every other result is ignored.
	 */
	private void setSerach() {
		mSearch = new MKSearch();
		mSearch.init(opcAplication.mBMapManager, new MKSearchListener() {
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				bar.setVisibility(View.GONE);
				position.setVisibility(View.VISIBLE);
				// On a non-zero error only the progress bar is reset; coordinates and address stay
				// unchanged.
				if (error == 0) {
					/**
					 * 地址位置转化为后，地图移动到该位置，地址信息
					 */
					mMapView.getController().animateTo(res.geoPt);
					strInfo = res.strAddr;
					// Only type 0 results update the coordinates and redraw; other types only move
					// the map and offer the new address.
					if (res.type == 0) {
						oldLat = (res.geoPt.getLatitudeE6() / 1E6) + "";
						oldLon = (res.geoPt.getLongitudeE6() / 1E6) + "";
						fillData();
					}
					int iType = res.type;
					// The returned address is offered for confirmation, not written to the address
					// field directly.
					newAddress.setText("新地址:" + strInfo);
					edialog.show();
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			}
		});
	}

	// </FOR BAIDU MAP END>
}
