/*
 * Shows one employee's movement track for a chosen day on a Baidu map and in a list, and can
 * replay it by sliding a ball image along the path. initData reads the employee and date from the
 * intent and calls getTrack, whose request goes through OpcLoadData and calls back before and
 * after. after hands the result to initOverlay, which filters the points, fills the list adapter
 * and draws markers, start and end labels and a red polyline. Playback runs on a worker thread
 * that walks the field index from the last track down to the first, posting numbered messages to
 * hander so animations and view changes happen on the UI thread, and it polls the play button text
 * as its stop signal.
 */
package com.dortalio.kqtong.office;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.dortalio.entity.MyGen;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ViewPagerDistributeListAdapter;
import com.dortalio.kqtong.common.BaseActivityForMap;
import com.dortalio.kqtong.office.adapter.TrackOneListAdapter;
import com.dortalio.myview.MyViewPager;
import com.dortalio.pojo.Track;
import com.dortalio.request.FindTrackRequest;
import com.dortalio.response.FindTrackResponse;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TrackActivity extends BaseActivityForMap implements LoadDataFromServer {

	private MyViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	ImageView search ;
	TextView date;
	TextView employName;
	Button play, list;
	MyDatePickerDialog myDatePickerDialog;
	public TextView title;
	private PopupOverlay pop = null;
	public View mPopView = null;
	int iZoom = 0;
	ArrayList<Track> trackList;
	MyOverlay mOverlay;
	MyOverlay mOverlay2;
	/**
	 * Filled by initOverlay in trackList order and emptied only by the date picker callback, so
	 * playback indexes here line up with trackList after each date change.
	 */
	ArrayList<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
	Drawable marker;
	MapController ctrl;
	EditText name;
	ProgressDialog dialog;
	String employeeId;
	/**
	 * Fetch guard: set in before and cleared in after, so getTrack ignores taps while a request is
	 * in flight.
	 */
	int pageIndex = 1;
	TrackOneListAdapter adapter;
	ListView listview;
	TextView timeTextView;
	TextView addrTextView;
	Projection projection;
	ImageView ball;
	private ViewGroup anim_mask_layout;
	View view;
	AnimationSet set;
	GeoPoint point_from;
	GeoPoint point_to;
	int day;
	int year;
	int month;
	int index;// 播放索引
	/**
	 * True while the playback thread runs; onClick checks it so a second tap on play cannot start
	 * a second thread.
	 */
	boolean isPlaying = false;

	@SuppressLint("InflateParams")
	@Override
	public void findView() {
		// The map and list pages are inflated by hand and handed to the pager. mMapView must be
		// assigned before the PopupOverlay is built and before projection and ctrl are read at the
		// end.
		setContentView(R.layout.position_track);
		mPager = (MyViewPager) findViewById(R.id.position_vPager);
		listViews = new ArrayList<View>();
		date = (TextView) findViewById(R.id.position_track_date);
		employName = (TextView) findViewById(R.id.position_track_name);
		back = (Button) findViewById(R.id.top_one_button_back);
		title = (TextView) findViewById(R.id.top_one_button_title);
		play = (Button) findViewById(R.id.top_one_button__ok);
		list = (Button) findViewById(R.id.position_track_listButton);
		LayoutInflater mInflater = getLayoutInflater();
		View view1 = mInflater.inflate(R.layout.position_track_map, null);
		mMapView = (MapView) view1.findViewById(R.id.position_track_bmapView);

		listViews.add(view1);
		View view2 = mInflater.inflate(R.layout.position_track_list, null);
		listview = (ListView) view2.findViewById(R.id.position_track_listview);
		listViews.add(view2);
		mPager.setAdapter(new ViewPagerDistributeListAdapter(listViews, this));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		int month2 = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, so one is added for display; onCreateDialog subtracts it
		// again.
		month = month2 + 1;
		date.setText(year + "-" + month + "-" + day);
		mPopView = getLayoutInflater().inflate(
				R.layout.position_distributing_popview_track, null);
		timeTextView = (TextView) mPopView.findViewById(R.id.position_track_time);
		addrTextView = (TextView) mPopView.findViewById(R.id.position_track_address);

		date.setOnClickListener(this);
		pop = new PopupOverlay(mMapView, null);
		play.setOnClickListener(this);
		list.setOnClickListener(this);
		play.setText("播放");
		super.findView();
		projection = mMapView.getProjection();
		ctrl = mMapView.getController();
	}
	
	public void refreshMap() {
		// With no track the map is only redrawn; otherwise getBestZoom supplies a span and
		// midpoint so every point fits on screen.
		if (mMapView != null && mMapView.getOverlays() != null) {
			if (trackList == null || trackList.size() == 0) {
				mMapView.refresh();
			}else{
				MyGen mygen = getBestZoom();
				ctrl.zoomToSpan(mygen.getLatLength(),
						mygen.getLonLength());
				GeoPoint point = new GeoPoint(mygen.getLatAvg(), mygen
						.getLonAvg());
				ctrl.setCenter(point);
				mMapView.refresh();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button_back:
			int index = mPager.getCurrentItem();
			if (index == 0) {
				finish();
			} else {
				mPager.setCurrentItem(0);
				list.setText("列表");
				play.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.top_one_button__ok:
			// The button text doubles as the play state: "播放" means idle. Setting it back to "播放"
			// in the else branch is how a running playback is told to stop, since the thread
			// checks the text before each segment.
			if ("播放".equals(play.getText().toString()) && !isPlaying) {
				play.setText("停止");
				startAnim();
			} else {
				play.setText("播放");
			}
			break;
		case R.id.position_track_listButton:
			if (mPager.getCurrentItem() == 0) {
				mPager.setCurrentItem(1);
				list.setText("地图");
				play.setVisibility(View.GONE);
			} else {
				mPager.setCurrentItem(0);
				list.setText("列表");
				play.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.position_track_date:
			showDialog(1);
			break;
		default:
			break;
		}
	}
	
	
	
	boolean isGeting;
	/**
	 * The date sent is the text currently shown in the date view, in the same year-month-day form
	 * the picker and initData write there.
	 */
	private void getTrack(){
		if (!isGeting) {
			FindTrackRequest requst = new FindTrackRequest();
			requst.setDocDate(date.getText().toString());
			requst.setEmployeeId(employeeId);
			requst.setServerName("employeeserver");
			requst.setMethorName("FindTrack");
			OpcLoadData<FindTrackResponse> opc = new OpcLoadData<FindTrackResponse>(
					this, opcAplication,"com.dortalio.response.FindTrackResponse");
			opc.execute(requst);
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the toggle button text and the play button visibility in step when the user
			// swipes between pages instead of tapping.
			if (arg0 == 1) {
				list.setText("地图");
				play.setVisibility(View.GONE);
			} else {
				list.setText("列表");
				play.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; every dialog request builds this date picker, starting from the date
		// read at startup.
		myDatePickerDialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						date.setText(new StringBuilder().append(year)
								.append("-").append(monthOfYear + 1)
								.append("-").append(dayOfMonth));
						// Clearing the points first keeps geoPointList indexes aligned with the
						// new trackList that initOverlay will append.
						geoPointList.clear();
						play.setText("播放");
						getTrack();
					}
				}, year, month - 1, day);
		return myDatePickerDialog;
	}

	private class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
	}

	@Override
	public void initData() {
		super.initData();
		this.title.setText("行动轨迹");
		String time = getIntent().getStringExtra("DocDate");
		if (time != null && !time.equals("")) {
			// Only the first 10 characters are kept, the date part of the passed value; a
			// non-empty value shorter than 10 characters throws StringIndexOutOfBoundsException.
			date.setText(time.substring(0, 10));
		}
		employeeId = getIntent().getStringExtra("Id");
		employName.setText(getIntent().getStringExtra("EmployName"));
		getTrack();
	}

	@Override
	public void before() {
		// The progress dialog is created once and reused. Removing all overlays here means a
		// failed or empty fetch leaves a bare map rather than the previous day's track.
		isGeting = true;
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
		if (mOverlay != null) {
			mOverlay.removeAll();
		}
		mMapView.getOverlays().clear();
	}

	@Override
	public void after(Object t) {
		// The dismiss is skipped while the activity is finishing. The fetch flag is cleared either
		// way, and a null result leaves the screen as before left it.
		if (!isFinishing()) {
			dialog.dismiss();
		}
		isGeting = false;
		if (t != null) {
			FindTrackResponse response = (FindTrackResponse) t;
			trackList = response.getResult();
			initOverlay();
		}
	}

	public void initOverlay() {
		if (trackList != null && trackList.size() >= 1) {
			Iterator<Track> iter = trackList.iterator();
			while (iter.hasNext()) {
				Track pp = iter.next();
				// Points with no usable latitude are removed in place, so list rows, markers and
				// playback indexes all refer to the filtered list.
				if (pp.getlAT() == null || pp.getlAT().contains("null") || pp.getlAT().equals("")) {
						iter.remove();
				}
			}
			if (adapter == null) {
				adapter = new TrackOneListAdapter(this, trackList);
				listview.setAdapter(adapter);
			} else {
				adapter.setList(trackList);
				adapter.notifyDataSetChanged();
			}
			// Playback starts at the last element, which is labelled as the start point below, and
			// moves toward index 0, the end point.
			index = trackList.size() - 1;
			if (index < 0) {
				showToast("未找到" + date.getText().toString() + "记录，请重新选择日期");
				return;
			}
			mOverlay = new MyOverlay(getResources().getDrawable(
					R.drawable.icon_gcoding2), mMapView);
			TextOverlay textOverlay = new TextOverlay(mMapView);
			List<Overlay> layList = mMapView.getOverlays();
			if (layList != null) {
				layList.add(textOverlay);
			} else {
				return;
			}
			GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
			layList.add(graphicsOverlay);
			// This local shadows the playback field index and only counts positions within this
			// loop.
			int index = 0;
			final int size = trackList.size();
			GeoPoint[] gps = new GeoPoint[size];
			for (Track p : trackList) {
				GeoPoint p1 = new GeoPoint(Parsent.toE6(p.getlAT()),Parsent.toE6(p.getlON()));
				OverlayItem item1 = new OverlayItem(p1,p.getEmployeeName(), "");
				item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding2));
				mOverlay.addItem(item1);
				// The first element is labelled end and the last one start; with a single point
				// both labels land on it.
				if(index==0) textOverlay.addText(drawText(p1,"终点"));
				if(index+1 == size) textOverlay.addText(drawText(p1,"起点"));
				gps[index] = p1;
				index++;
				geoPointList.add(p1);
			}
			// The polyline joins the points in list order, so its shape matches the path the
			// playback ball follows.
			graphicsOverlay.setData(drawLine(gps));
			mMapView.getOverlays().add(mOverlay);
			refreshMap();
		} else {
			showToast("未找到" + date.getText().toString() + "记录，请重新选择日期");
		}
	}
	
	 /**
     * 设置暂停标识
    */
	void setPauseMark(){
		// Marks the point where playback stopped; message 3 removes this overlay when the next
		// play begins.
		Track rr = trackList.get(index);
		GeoPoint p1 = new GeoPoint(Parsent.toE6(rr.getlAT()),Parsent.toE6(rr.getlON()));
		OverlayItem item1 = new OverlayItem(p1, "", "");
		item1.setMarker(getResources().getDrawable(R.drawable.ball));
		mOverlay2 = new MyOverlay(getResources().getDrawable(
				R.drawable.ball), mMapView);
		mOverlay2.addItem(item1);
		mMapView.getOverlays().add(mOverlay2);
		mMapView.refresh();
	}

	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// The tap index equals the trackList position because items were added in list order
			// in initOverlay.
			OverlayItem item = getItem(index);
			Track track = trackList.get(index);
			timeTextView.setText(track.getDocDate());
			addrTextView.setText(track.getAddress());
			pop.showPopup(mPopView, item.getPoint(), 20);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on empty map hides any open popup; returning false lets the map keep handling
			// the event.
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}
	}
	
	public TextItem drawText(GeoPoint pt, String name){
		TextItem item = new TextItem();
		item.pt = pt;
		item.text = name;
		// Label style: white 25-point text on an opaque red background.
		item.fontSize = 25;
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
	
	
	public double GetShortDistance(double lon1, double lat1, double lon2,
            double lat2)
	{
	double ew1, ns1, ew2, ns2;
	double dx, dy, dew;
	double distance;
	double DEF_PI = 3.14159265359; // PI
	double DEF_2PI = 6.28318530712; // 2*PI
	double DEF_PI180 = 0.01745329252; // PI/180.0
	double DEF_R = 6370693.5; // radius of earth
	// 角度转换为弧度
	ew1 = lon1 * DEF_PI180;
	ns1 = lat1 * DEF_PI180;
	ew2 = lon2 * DEF_PI180;
	ns2 = lat2 * DEF_PI180;
	// 经度差
	dew = ew1 - ew2;
	// 若跨东经和西经180 度，进行调整
	if (dew > DEF_PI)
	dew = DEF_2PI - dew;
	else if (dew < -DEF_PI)
	dew = DEF_2PI + dew;
	// This is a flat approximation: the east-west gap is scaled by the cosine of the first point's
	// latitude and the north-south gap is taken straight. The two are then combined as a right
	// triangle.
	dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
	dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
	// 勾股定理求斜边长
	distance = Math.sqrt(dx * dx + dy * dy);
	return distance;
	}
	
	public double GetLongDistance(double lon1, double lat1, double lon2,
            double lat2)
	{
	double ew1, ns1, ew2, ns2;
	double distance;
	// 角度转换为弧度
	double DEF_PI180 = 0.01745329252; // PI/180.0
	double DEF_R = 6370693.5; // radius of earth
	ew1 = lon1 * DEF_PI180;
	ns1 = lat1 * DEF_PI180;
	ew2 = lon2 * DEF_PI180;
	ns2 = lat2 * DEF_PI180;
	// 求大圆劣弧与球心所夹的角(弧度)
	distance = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2)
	* Math.cos(ew1 - ew2);
	// 调整到[-1..1]范围内，避免溢出
	if (distance > 1.0)
	distance = 1.0;
	else if (distance < -1.0)
	distance = -1.0;
	// 求大圆劣弧长度
	distance = DEF_R * Math.acos(distance);
	return distance;
	}


	private MyGen getBestZoom(){
		int maxLat = 0;
		int minLat = 900000000;
		int maxLon = 0;
		int minLon = 900000000;
		// Bounding box over the E6 values. For latitudes 30000000 and 30200000 it gives a span of
		// 200000 and a center of 30100000.
		for (Track t : trackList) {
			int currentLat = Parsent.toE6(t.getlAT());
			int currentLon = Parsent.toE6(t.getlON());
			if(maxLat < currentLat) maxLat = currentLat;
			if(minLat >= currentLat) minLat = currentLat;
			if(maxLon < currentLon) maxLon = currentLon;
			if(minLon >= currentLon) minLon = currentLon;
		}
		return new MyGen(maxLat-minLat, maxLon-minLon, ((maxLat+minLat)/2), ((maxLon+minLon)/2));
	}
	
	
	// 状态栏高度  
	public int getStatusBarHeight(){   
	    // Reads the hidden status_bar_height resource by reflection; any failure is logged and 0
	    // is returned.
	    int statusBarHeight = 0;  
	    try{  
	        Class<?> c = Class.forName("com.android.internal.R$dimen");   
	        Object obj = c.newInstance();   
	        int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());   
	        statusBarHeight = getResources().getDimensionPixelSize(x);   
	    }catch(Exception e1)  
	    {  
	        e1.printStackTrace();  
	    }  
	    return statusBarHeight;
	}
	
	public Graphic drawLine(GeoPoint[] linePoints){
		Geometry lineGeometry = new Geometry();
		lineGeometry.setPolyLine(linePoints);

		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		lineColor.alpha = 255;
		// Opaque red line, width 10, drawn through the points in the order given.
		lineSymbol.setLineSymbol(lineColor, 10);
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		return lineGraphic;
	}
	
	private ViewGroup createAnimLayout() {
		// A full-window transparent layer added to the decor view lets the ball move over the
		// whole screen. setAnim creates it once and reuses it for later plays.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	
	void startAnim() {
		// A fresh ball view is made for each play, because message 2 and message 4 hide the
		// previous one with GONE.
		ball = new ImageView(opcAplication);
		ball.setImageResource(R.drawable.ball);// 设置小球的图片
		setAnim();
	}

	private void setAnim() {
		int[] location = new int[2];
		mMapView.getLocationOnScreen(location);
		if (anim_mask_layout == null) {
			anim_mask_layout = createAnimLayout();
		}
		// Only the current ball stays in the layer; any ball from an earlier play is removed.
		anim_mask_layout.removeAllViews();
		anim_mask_layout.addView(ball);
		view = addViewToAnimLayout(anim_mask_layout, ball);
		// 禁止地图的点击和双击事件
		mMapView.setClickable(false);
		mMapView.setDoubleClickZooming(false);
		ctrl.setZoomGesturesEnabled(false);
		ctrl.setScrollGesturesEnabled(false);

		new Thread() {
			public void run() {
				isPlaying = true;
				try {
					// A non-null set means the last playback was stopped part-way, so its pause
					// marker is removed first; the short sleep gives the UI thread time for that.
					if (set != null) {
						set.setFillAfter(false);
						hander.sendEmptyMessage(3);
						Thread.sleep(100);
					}
					while (index > 0) {
						// The text is re-read before every segment, so a stop tap takes effect
						// once the current segment has finished.
						if (!"播放".equals(play.getText().toString())) {
							GeoPoint gp1 = geoPointList.get(index);
							Point p = projection.toPixels(gp1, null);
							Log.i("Test", " p.x----" + p.x + "---p.y" + p.y);
							int start_location[] = new int[2];// 动画起点在屏幕上的X、Y坐标
							// Both ends of the segment are projected to screen pixels and shifted
							// by the same fixed offsets before use as animation coordinates.
							start_location[0] = p.x - 22;
							start_location[1] = p.y + 180;
							GeoPoint gp2 = geoPointList.get(index - 1);
							Point p2 = projection.toPixels(gp2, null);
							int end_location[] = { p2.x - 22, p2.y + 180 };// 动画终点在屏幕上的X、Y坐标

							int len = calAminTimeLength((double)gp1.getLongitudeE6() / 1E6,
									(double)gp1.getLatitudeE6() / 1E6,
									(double)gp2.getLongitudeE6() / 1E6,
									(double)gp2.getLatitudeE6() / 1E6);

							TranslateAnimation translateAnimation = new TranslateAnimation(
									start_location[0], end_location[0],
									start_location[1], end_location[1]);
							translateAnimation
									.setInterpolator(new LinearInterpolator());
							translateAnimation.setRepeatCount(0);// 动画重复执行的次数
							translateAnimation.setFillAfter(true);

							// Segments before the last keep the ball at their end point until the
							// next one starts. The final segment, index 1 to 0, does not keep it
							// there, and message 1 starts it.
							if (index > 1) {
								set = new AnimationSet(true);
								set.setFillAfter(true);
								set.addAnimation(translateAnimation);
								set.setDuration(len);// 动画的执行时间
								hander.sendEmptyMessage(0);
							} else {
								set = new AnimationSet(false);
								set.setFillAfter(false);
								set.addAnimation(translateAnimation);
								set.setDuration(len);
								hander.sendEmptyMessage(1);
							}
							// 下一步
							--index;
							// Sleeping the segment length plus 300 ms keeps segments from
							// overlapping and leaves a short pause at each point.
							Thread.sleep(len+300);
						} else {
							// Stopping keeps index where it is, so the next play resumes from this
							// point; message 2 also drops the pause marker here.
							if (set != null) {
								hander.sendEmptyMessage(2);
								set.setFillAfter(false);
							}
							break;
						}
					}
					// Index 0 or below only after a full run or with no points. It resets to the
					// start point for the next play and clears set so the next start sends no message 3.
					if(index <= 0){
						index = trackList.size() - 1;
						set = null;
						hander.sendEmptyMessage(4);
					}
					isPlaying = false;
				} catch (Exception e) {
					isPlaying = false;
					hander.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	/**
	 * 计算动画时长
	 */
	int calAminTimeLength(double lon1, double lat1, double lon2, double lat2) {
		// Maps the great-circle gap to a duration in tiers. For example, 750 m gives 500 ms, under
		// 50 m gives 100 ms and 5000 m or more gives 800 ms.
		int len = 100;
		double dis = GetLongDistance(lon1, lat1, lon2, lat2);
		if (dis >= 5000) {
			len = 800;
		} else if (4000 <= dis && dis < 5000) {
			len = 750;
		} else if (3000 <= dis && dis < 4000) {
			len = 700;
		} else if (2000 <= dis && dis < 3000) {
			len = 650;
		} else if (1000 <= dis && dis < 2000) {
			len = 600;
		} else if (500 <= dis && dis < 1000) {
			len = 500;
		} else if (300 <= dis && dis < 500) {
			len = 400;
		} else if (200 <= dis && dis < 300) {
			len = 300;
		} else if (100 <= dis && dis < 200) {
			len = 200;
		} else if (50 <= dis && dis < 100) {
			len = 150;
		}
		return len;
	}
	
	@SuppressLint("HandlerLeak")
	Handler hander = new Handler() {
		// Runs on the UI thread for the playback worker. Messages 0 and 1 start the prepared
		// animation, 2 ends a stopped play and marks the pause point, 3 removes that mark, and 4
		// ends a finished or failed play.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				view.startAnimation(set);
			} else if (msg.what == 0) {
				view.startAnimation(set);
			} else if (msg.what == 2) {
				mMapView.setClickable(true);
				mMapView.setDoubleClickZooming(true);
				ctrl.setZoomGesturesEnabled(true);
				ctrl.setScrollGesturesEnabled(true);
				play.setText("播放");
				ball.setVisibility(View.GONE);
				setPauseMark();
			}else if( msg.what == 3){
				mOverlay2.removeAll();
				mMapView.getOverlays().remove(mOverlay2);
			}else if( msg.what == 4){
				// 恢复地图的点击和双击事件
				mMapView.setClickable(true);
				mMapView.setDoubleClickZooming(true);
				ctrl.setZoomGesturesEnabled(true);
				ctrl.setScrollGesturesEnabled(true);
				play.setText("播放");
				ball.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * @param vg
	 *            动画运行的层 这里是最外层View
	 * @param view
	 *            要运行动画的View
	 * @return 要运行动画的View
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view) {
		// Wrap-content params make the ball keep its image size; vg is not used here, since
		// setAnim has already added the view.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		return view;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int index = mPager.getCurrentItem();
			// On the list page Back returns to the map page and is consumed. On the map page the
			// activity is finished and the key still goes to the superclass.
			if (index != 0) {
				mPager.setCurrentItem(0);
				list.setText("列表");
				play.setVisibility(View.VISIBLE);
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
