/*
 * Lets the user choose a customer's map position and address, starting either from coordinates
 * passed in the launching intent or from a point loaded from the server by id. The user can tap
 * the map (reverse geocode), type an address (geocode) or refresh from the device location. Each
 * path writes the shared fields oldLat/oldLon, provice/city/district and strInfo, then redraws
 * through fillData; the confirm dialog copies strInfo into the address field. The OK button either
 * returns these values to the form named by the "Activity" extra or saves the loaded point to the
 * server and to the local PointDao.
 */
package com.dortalio.kqtong.collecting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalio.dao.PointDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForMap;
import com.dortalio.kqtong.position.OverItemTForPositionActivity;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.FindPointResponse;
import com.dortalio.response.SavePointResponse;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

/**
 * 客户位置修改页面
 */
 public class ClientInfoPositionMotifyActivity extends BaseActivityForMap{
	 /**百度地图跳出窗口*/
	 private PopupOverlay pop = null;
	 /**弹出窗口布局*/
	 public View mPopView = null;
	 
	 int iZoom=0;
	 /**地图控制器*/
	 MapController ctrl;
	 /**弹出窗口中的客户信息*/
	 TextView textview_pointName,textview_linkName,textview_telNumber;
	 ImageView tel;
	 /**确定按钮*/
	 Button button;
	 ImageView position,search,refresh;
	 MyLocationOverlay mLocationOverlay = null;
	 OverItemTForPositionActivity overitem = null;
	 /**传过来的ACTIVITY*/
	 String whichActivity="";
	 String pointId;
	 Drawable marker;
	 /**地址信息*/
	 EditText address,addressCurrent;
	 private MyOverlay mOverlay = null;
	 /**
	  * Set when fillData found no usable coordinates and started getAddress, so the next fillData
	  * call only recenters and draws no marker.
	  */
	 boolean isFirst=false;
	 MKMapTouchListener mapTouchListener =null;
	 MKSearch mSearch=null;
	 ProgressBar bar,bar2;
	 /**
	  * Latest address text from a geocode, reverse geocode or location fix; it only reaches
	  * addressCurrent when the confirm dialog's OK is pressed.
	  */
	 String strInfo;
	 Dialog edialog;
	 Button replaceCannel,replaceOk;
	 TextView newAddress;
	 CurrentLocation currentLocation;
	 /**经纬度及百度地址*/
	 String oldLat,oldLon,bdLat,bdLon,bdaddress;
	 ProgressDialog dialog;
	 /**
	  * Stays null for the two form callers, which also keeps the marker popup empty for them.
	  */
	 Point point;
	 PointDao pointDao;
	 /**
	  * provice, city and district come only from geocode results or a location fix, so they stay
	  * null if neither has happened before OK.
	  */
	 String provice;
	 String city;
	 String district;
	//监听手机旋转
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys that onCreate and onRestoreInstanceState read back.
		outState.putString("PointId", pointId);
		outState.putString("Activity", whichActivity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		pointId=savedInstanceState.getString("PointId");
		whichActivity=savedInstanceState.getString("Activity");
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the fields already hold the saved values when the
		// superclass continues setup.
		if(savedInstanceState!=null){
			pointId=savedInstanceState.getString("PointId");
			whichActivity = savedInstanceState.getString("Activity");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findView() {
		setContentView(R.layout.collecting_clientinfo_position_motify);
		
		mMapView=(MapView)findViewById(R.id.collecting_clientinfo_position_motify_bmapView);
		button=(Button)findViewById(R.id.collecting_clientinfo_position_motify_ok);
		super.back=(Button)findViewById(R.id.unvisit_top_back);
		position=(ImageView)findViewById(R.id.collecting_clientinfo_position_motify_posAddr);
		refresh=(ImageView)findViewById(R.id.collecting_clientinfo_position_motify_refresh);
		address=(EditText)findViewById(R.id.collecting_clientinfo_position_motify_address);
		addressCurrent=(EditText)findViewById(R.id.collecting_clientinfo_position_motify_addressCurrent);
		
		// Inflated without a parent; it is attached to the map only when pop.showPopup runs in
		// MyOverlay.onTap.
		mPopView = getLayoutInflater().inflate(R.layout.position_distributing_popview, null);
		textview_pointName=(TextView)mPopView
				.findViewById(R.id.position_distributing_pointname);
		tel=(ImageView)mPopView.findViewById(R.id.position_distributing_tel);
		textview_linkName=(TextView)mPopView.findViewById(R.id.position_distributing_linkname);
		textview_telNumber=(TextView)mPopView.findViewById(R.id.position_distributing_telnumber);
		
		button.setOnClickListener(this);
		position.setOnClickListener(this);
		
		
		pop = new PopupOverlay(mMapView,null);
		bar=(ProgressBar)findViewById(R.id.sign_progressbar);
		bar2=(ProgressBar)findViewById(R.id.collecting_clientinfo_position_motify_progressbar);
		// Called after this class binds its own views.
		super.findView();
		ctrl=mMapView.getController();
		// The touch listener, the confirm dialog and the refresh click are only set up when the
		// map returned a controller.
		if(ctrl!=null){
			ctrl.setZoom(18);
			
			initListener();
			mMapView.regMapTouchListner(mapTouchListener);
			// Confirm dialog shown after a geocode or location result; its OK and cancel buttons
			// are handled in onClick.
			edialog=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			edialog.setContentView(R.layout.dialog_posmodfiy);
			replaceOk=(Button)edialog.findViewById(R.id.dialog_posmitify_ok);
			replaceCannel=(Button)edialog.findViewById(R.id.dialog_posmitify_cannel);
			newAddress=(TextView)edialog.findViewById(R.id.dialog_posmitify_newAddress);
			replaceOk.setOnClickListener(this);
			replaceCannel.setOnClickListener(this);
			refresh.setOnClickListener(this);
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		pointDao=new PointDao(opcAplication);
		Intent intent=getIntent();
		if(intent!=null){
			whichActivity=intent.getStringExtra("Activity");
			oldLat=intent.getStringExtra("BdLat");
			oldLon=intent.getStringExtra("BdLon");
			bdaddress=intent.getStringExtra("BdAddress");
		}
		// The address from the intent is shown first; when a point is loaded it is replaced
		// once the point arrives from the server.
		addressCurrent.setText(bdaddress);
		// The two forms draw from the coordinates passed in the intent, so point stays null for
		// them; every other caller passes its customer's PointId, loaded from the server.
		if("ClientAddActivity".equals(whichActivity)){
			fillData();
		}else if(!"ClientInfoMotifyActivity".equals(whichActivity)){
			// The PointId extra is read only on this branch, then getPoint loads the point
			// asynchronously.
			pointId=intent.getStringExtra("PointId");
			getPoint();
		}else{
			fillData();
		}
		// Creates mSearch, which map taps and the locate button need, so it must exist before the
		// user touches the map.
		setSerach();
	}
	
	
	/**
	 * Requests "FindEdit" on "pointserver" for pointId; the response's point replaces the intent
	 * coordinates and address, then fillData draws it.
	 */
	private void getPoint(){
		FindByIdRequest request=new FindByIdRequest();
		request.setMethorName("FindEdit");
		request.setServerName("pointserver");
		request.setId(pointId);
		new OpcLoadData<>(new LoadDataFromServer<BaseResponse>() {
			@Override
			public void before() {
				// The progress dialog is created lazily and shared with the save request; the
				// isShowing check keeps one overlapping request from showing it twice.
				if(dialog==null){
					dialog=new ProgressDialog(ClientInfoPositionMotifyActivity.this);
					dialog.setMessage("请稍等...");
				}
				if(!dialog.isShowing()){
					dialog.show();
				}
			}
			
			@Override
			public void after(BaseResponse t) {
				if(!isFinishing()){
					dialog.dismiss();
				}
				if(t!=null){
					FindPointResponse res=(FindPointResponse)t;
					point=res.getResult();
					
					oldLat=point.getLatitude();
					oldLon=point.getLongitude();
					bdaddress=point.getAddress();
					addressCurrent.setText(bdaddress);
					fillData();
					
				}
			}
		}, opcAplication,FindPointResponse.class.getName()).execute(request);
	}
	/**
	 * Clears every map overlay, then draws one marker and label at oldLat/oldLon and centers
	 * there. If either converted value is not above zero, it starts a location fix instead.
	 */
	private void fillData(){
		if(mMapView!=null && mMapView.getOverlays()!=null){
			mMapView.getOverlays().clear();
			// Parsent.toE6 results are used as GeoPoint coordinates, which take millionths of a
			// degree.
			int lat=Parsent.toE6(oldLat);
			int lon=Parsent.toE6(oldLon);
		
			if(lat>0 && lon>0){
				GeoPoint p1=new GeoPoint(lat, lon);
			
				// When isFirst is set this call draws nothing; it then clears the flag so the
				// following call draws again.
				if(!isFirst){
					mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding2), mMapView);
					TextOverlay textOverlay = new TextOverlay(mMapView);
					mMapView.getOverlays().add(textOverlay);
					
					// Without a loaded point the marker and label carry an empty name.
					if(point==null){
						OverlayItem item1=new OverlayItem(p1, "", "");
						item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding2));
						mOverlay.addItem(item1);
						textOverlay.addText(drawText(p1,""));
					}else{
						OverlayItem item1=new OverlayItem(p1, point.getName(), "");
						item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding2));
						mOverlay.addItem(item1);
						textOverlay.addText(drawText(p1,point.getName()));
					}
					mMapView.getOverlays().add(mOverlay);
				}
				isFirst=false;
				ctrl.setZoom(18);
				ctrl.setCenter(p1);
				mMapView.refresh();
			}else{
				getAddress();
				isFirst=true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
			case R.id.unvisit_top_back:
				finish();
				break;
			case R.id.collecting_clientinfo_position_motify_ok:
				// Both form branches pass the same extras to a new instance of the form and close
				// this screen.
				if("ClientAddActivity".equals(whichActivity)){
					Intent intent=new Intent(ClientInfoPositionMotifyActivity.this, ClientAddActivity.class);
					intent.putExtra("Address", addressCurrent.getText().toString());
					intent.putExtra("Latitude", oldLat);
					intent.putExtra("Longitude", oldLon);
					intent.putExtra("Provice", provice);
					intent.putExtra("City", city);
					intent.putExtra("District", district);
					startActivity(intent);
					finish();
				}else if("ClientInfoMotifyActivity".equals(whichActivity)){
					Intent intent=new Intent(ClientInfoPositionMotifyActivity.this, ClientInfoMotifyActivity.class);
					intent.putExtra("Address", addressCurrent.getText().toString());
					intent.putExtra("Latitude", oldLat);
					intent.putExtra("Longitude", oldLon);
					intent.putExtra("Provice", provice);
					intent.putExtra("City", city);
					intent.putExtra("District", district);
					startActivity(intent);
					finish();
				}else{
					// If the point never loaded, OK does nothing for these callers.
					if(point!=null){
						point.setErrorInfo("");
						point.setMethorName("Save");
						point.setServerName("pointserver");
						point.setAddress(addressCurrent.getText().toString());
						point.setCity(city);
						point.setProvince(provice);
						point.setCounty(district);
						point.setLatitude(oldLat);
						point.setLongitude(oldLon);
						new OpcLoadData(new LoadDataFromServer() {
							
							@Override
							public void before() {
								if(dialog==null){
									dialog=new ProgressDialog(ClientInfoPositionMotifyActivity.this);
									dialog.setMessage("请稍等...");
								}
								if(!dialog.isShowing()){
									dialog.show();
								}
							}
							
							@Override
							public void after(Object t) {
								if(!isFinishing()){
									dialog.dismiss();
								}
								if(t!=null){
									SavePointResponse res=(SavePointResponse)t;
									// Only status "1" counts as saved; the local copy is written
									// on a background thread, with an empty lastVisit replaced by
									// "1990-01-01" first.
									if("1".equals(res.getStatus())){
										 new Thread(){
											 public void run(){
												 String vl=point.getLastVisit();
												 if(vl==null || vl.equals("")){
													 point.setLastVisit("1990-01-01");
												 }
												 pointDao.saveOrReplace(point);
											 }
										 }.start();
										showToast("保存成功");
										
									}else{
										showToast("保存失败,请重试!");
									}
								}
							}
						}, opcAplication, SavePointResponse.class.getName()).execute(point);
					}
				}
				break;
			case R.id.collecting_clientinfo_position_motify_posAddr:
				// The spinner replaces the button until onGetAddrResult restores both.
				bar.setVisibility(View.VISIBLE);
				position.setVisibility(View.GONE);
				// Geocodes the typed address within opcAplication.city; the result arrives in
				// onGetAddrResult.
				mSearch.geocode(address.getText().toString(),opcAplication.city);
				break;
			case R.id.collecting_clientinfo_position_motify_refresh:
				getAddress();
				break;
			case R.id.dialog_posmitify_ok:
				edialog.dismiss();
				// Only the confirm dialog's OK moves strInfo into the editable address; cancel
				// leaves the old text while the coordinates have already changed.
				addressCurrent.setText(strInfo);
				break;
			case R.id.dialog_posmitify_cannel:
				edialog.dismiss();
				break;
		}
	}
	
	/**
	 * Starts the RequestCurrentLocation service, then polls opcAplication.currentLocation until
	 * its isOver flag is set. When the fix is used it updates the address and the selected
	 * coordinates.
	 */
	private void getAddress(){
		new AsyncTask< Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				bar2.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				
				Intent intent=new Intent(ClientInfoPositionMotifyActivity.this, RequestCurrentLocation.class);
				startService(intent);
			}
	 
			@Override
			protected Void doInBackground(Void... params) {
				// 最多等待约20秒获取定位结果
				try{
					int count=0;
					// Polls every 200 ms; the break comes at count 101, so the wait ends after
					// about 101 × 200 ms = 20.2 s.
					while(opcAplication.currentLocation==null || !opcAplication.currentLocation.isOver){
						Thread.sleep(200);
						count++;
						
						if(count>100){
							break;
						}
					}
					// The shared field is taken and reset to null so a later refresh waits for a
					// new fix. After a timeout it is taken as it stands, which may be null or an
					// unfinished fix.
					currentLocation=opcAplication.currentLocation;
					opcAplication.currentLocation=null;
				}catch(Exception e){
					opcAplication.currentLocation=null;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute( Void result) {
				super.onPostExecute(result);
				bar2.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				// 定位超时未取得结果
				if(currentLocation==null){
					return;
				}
				// The address text from Parsent.compareBDGD is what the confirm dialog offers.
				String locationResult = Parsent.compareBDGD(currentLocation);
				strInfo=locationResult;
				bdLat=currentLocation.getBdLat()+"";
				bdLon=currentLocation.getBdLon()+"";
				
				provice=currentLocation.getBdProvince();
				city=currentLocation.getBdCity();
				district=currentLocation.getBdCountry();
				// The dialog is offered only when a position already existed; a first fix simply
				// becomes the address source without asking.
				if(oldLat!=null && !oldLat.equals("")){
					newAddress.setText("新地址:"+locationResult);
					if(!isFinishing()){
						edialog.show();
					}
				}
				// The coordinates are replaced whatever the dialog answer is; the dialog only
				// governs the address text.
				oldLat=bdLat;
				oldLon=bdLon;
				fillData();
				
			}
		}.execute();
	}
	
	/**
	 * Builds the label placed at a marker: font size 25, opaque red background (255,0,0) and
	 * opaque white text.
	 */
	public TextItem drawText(GeoPoint pt,String name){
		TextItem item = new TextItem();
		item.pt = pt;
		item.text = name;
		item.fontSize = 25;
		
		Symbol symbol = new Symbol();
		Symbol.Color bgColor = symbol.new Color();
		bgColor.red   = 255;
		bgColor.blue  = 0;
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
	 * Only single taps act: a tap moves the selected point and starts a reverse geocode whose
	 * address arrives later in onGetAddrResult.
	 */
	private void initListener(){
		mapTouchListener = new MKMapTouchListener(){
			 @Override
	            public void onMapClick(GeoPoint point){
				 // Converts E6 integers to degree strings, e.g. a latitude of 31200000 gives
				 // 31200000/1e6 = 31.2, stored as "31.2".
				 oldLon=point.getLongitudeE6()/1e6+"";
				 oldLat=point.getLatitudeE6()/1e6+"";
				 bar.setVisibility(View.VISIBLE);
				 position.setVisibility(View.GONE);
				 mSearch.reverseGeocode(point);
				 // The marker moves at once, before the reverse geocode replies.
				 fillData();
	            	
	            }
	            /**
	             * 地图双击事件
	             * @param point 返回经纬度类型
	             */
	            @Override
	            public void onMapDoubleClick(GeoPoint point){
	            	
	            }
	            /**
	             * 地图长按事件
	             * @param point 返回经纬度类型
	             */
	            @Override
	            public void onMapLongClick(GeoPoint point){
	            	
	            }
		};
	}
	/**
	 * Registers the search listener on the application's map manager. Only onGetAddrResult does
	 * anything, and it serves both the typed-address geocode and the map-tap reverse geocode.
	 */
	private void setSerach(){
		 mSearch=new MKSearch();
		 mSearch.init(opcAplication.mBMapManager, new MKSearchListener(){
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Spinner and button are restored before the error check, so a failed search also
				// ends the busy state.
				bar.setVisibility(View.GONE);
				position.setVisibility(View.VISIBLE);
				// On a non-zero error or a null result nothing else changes and no dialog appears.
				if (error == 0 && res != null) {
					mMapView.getController().animateTo(res.geoPt);
					//搜索的某个位置的具体信息
					MKGeocoderAddressComponent c=res.addressComponents;
					if (c != null) {
						provice=c.province;
						city=c.city;
						district=c.district;
						strInfo=res.strAddr;
						// Coordinates are taken from the result and redrawn only when res.type is
						// 0; otherwise oldLat/oldLon stay as they were.
						if(res.type==0){
							oldLat=(res.geoPt.getLatitudeE6()/1e6)+"";
							oldLon=(res.geoPt.getLongitudeE6()/1e6)+"";
							fillData();
						}
						int type=res.type;
						newAddress.setText("新地址:"+strInfo);
						if(!isFinishing()){
							edialog.show();
						}
					}	
				}	
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}
			 
		 }); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the shared progress dialog if a request is still showing it.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	/**
	 * Marker overlay: tapping a marker opens the customer popup, and tapping elsewhere on the map
	 * hides it.
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
	 
		@Override
		public boolean onTap(int index) {
			// The popup only has content when a point was loaded, which happens only for the
			// callers that pass their customer's PointId.
			if(point!=null){
				// Shows the loaded customer's name, contact and phone in the popup anchored at the
				// tapped marker, raised 20 pixels.
				OverlayItem item=getItem(index);
				textview_pointName.setText(point.getName());
				textview_linkName.setText(point.getLinkPerson());
				textview_telNumber.setText(point.getTelePhone());
				pop.showPopup(mPopView,item.getPoint(),20);
				/**拨打客户电话*/
				tel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String telNum=point.getTelePhone();
						if(telNum!=null && !telNum.equals("")){
							// ACTION_CALL dials straight away instead of opening the dialer; an
							// empty or null number does nothing.
							Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ telNum));
							startActivity(callIntent);
						}
					}
				});
				/**点击客户名称进入客户信息页面*/
				textview_pointName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent clientInfoIntent = new Intent(ClientInfoPositionMotifyActivity.this, ClientInfoActivity.class);
							// The customer id is handed over through opcAplication.currentPointId,
							// not as an intent extra.
							opcAplication.currentPointId=point.getId();
							startActivity(clientInfoIntent);
						}
				});
			}
			return true;
		}
 
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// 点击地图时隐藏弹出窗口
			if (pop != null) {
				pop.hidePop();
			}
			// Returns false, so a tap on empty map is not marked as handled by this overlay.
			return false;
		}
	}
}
