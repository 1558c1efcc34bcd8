/*
 * Shows employees' current track points in a two-page pager, with one page as a map of labelled
 * markers and one as a searchable, paged list, both loaded from the server. findView builds both
 * pages and the marker popup, setListenner wires the clicks, and initData reads the intent extras,
 * starts the first load and creates the geocode search. getData sends a FindTrackRequest through
 * OpcLoadData, and before() and after(Object) are this class's LoadDataFromServer callbacks for
 * that request. after merges the rows into the shared list, then initOverlay redraws the markers
 * and updateListView refreshes the list. Marker indices and list-row tags both point into that
 * same list, so both views are always rebuilt from the same contents.
 */
package com.dortalio.kqtong.office;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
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
import com.dortalio.entity.MyGen;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForMap;
import com.dortalio.kqtong.office.adapter.EmployeeListAdapter;
import com.dortalio.kqtong.office.adapter.ViewPagerEmployeeAdapter;
import com.dortalio.myview.MyViewPager;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Track;
import com.dortalio.request.FindTrackRequest;
import com.dortalio.response.FindTrackResponse;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EmployeeActivity extends BaseActivityForMap implements
		View.OnKeyListener,LoadDataFromServer{
	private MyViewPager mPager;
	private List<View> listViews;
	private MyOverlay mOverlay = null;;
	private PopupOverlay pop = null;
	public View mPopView = null;

	TextView textviewName;// 名称
	TextView telTextView;// 电话
	ImageView telImageView;// 打电话
	TextView gjhf;// 轨迹回放

	EmployeeListAdapter adapter;
	int iZoom = 0;// 放大倍数
	String seartText = "";
	int size = 10;
	MKSearch mSearch = null;

	Drawable marker;

	public TextView title;
	Button topButton;

	/**
	 * Set from a string resource in findView: "1" puts the list page first, and any other value
	 * puts the map page first.
	 */
	String defaultPage = "1";
	/**
	 * Label for the top button while page 0 is showing; it names the other page, which the button
	 * switches to.
	 */
	String page1TopName = "";
	String page2TopName = "";

	/**
	 * 地图相关
	 */
	ImageView position;
	EditText address;
	ProgressBar bar;

	/**
	 * 列表相关
	 */
	XListView listView;
	Button search;
	EditText edit;
	/**
	 * When true, the next response replaces the list instead of appending to it; after() clears it
	 * once it has been used.
	 */
	boolean isFresh;
	GeoPoint point_from;
	GeoPoint point_to;
	ArrayList<Track> list = new ArrayList<Track>();
	/**
	 * Count of pages received so far, starting at 0. It rises only when a response brings rows, so
	 * an empty page is asked for again on the next load.
	 */
	int pageIndex = 0;
	ProgressDialog dialog;
	/**
	 * Shows the progress dialog only for the first request after it is set; the search button and
	 * the Enter key set it again.
	 */
	boolean isFirst = true;
	boolean isChange = false;

	@Override
	@SuppressLint("InflateParams")
	public void findView() {
		setContentView(R.layout.position_employee);

		mPager = (MyViewPager) findViewById(R.id.position_vPager);
		back = (Button) findViewById(R.id.top_one_button_back);
		topButton = (Button) findViewById(R.id.top_one_button__ok);
		title = (TextView) findViewById(R.id.top_one_button_title);
		title.setText(getString(R.string.employeeactivity_title));
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		// 地图相关
		View view1 = mInflater.inflate(
				R.layout.activity_position_sscg_page1, null);
		mMapView = (MapView) view1
				.findViewById(R.id.position_employee_bmapView);
		position = (ImageView) view1.findViewById(R.id.position_posAddr);
		address = (EditText) view1.findViewById(R.id.position_address);
		bar = (ProgressBar) view1.findViewById(R.id.position_progressbar);

		// 列表相关
		View view2 = mInflater.inflate(
				R.layout.activity_position_sscg_page2, null);
		listView = (XListView) view2.findViewById(R.id.position_employee_listView);
		edit = (EditText) view2.findViewById(R.id.position_employee_edittext);
		search = (Button) view2.findViewById(R.id.position_employee_search);

		listView.setPullLoadEnable(true);
		ViewPagerEmployeeAdapter pageAdapter = new ViewPagerEmployeeAdapter(
				listViews, this);
		defaultPage=getString(R.string.employeeactivity_page_default);
		// With "1", page 0 is the list (view2) and the button reads "地图" so that it offers the
		// map; otherwise the order and labels are swapped.
		if(defaultPage.equals("1")){
			listViews.add(view2);
			listViews.add(view1);
			page1TopName="地图";
			page2TopName="列表";
		}else{
			listViews.add(view1);
			listViews.add(view2);
			page1TopName="列表";
			page2TopName="地图";
		}
		mPager.setAdapter(pageAdapter);
		pageAdapter.notifyDataSetChanged();
		topButton.setText(page1TopName);
		mPager.setCurrentItem(0, false);// 默认开启第一页
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 初始化弹出框
		mPopView = getLayoutInflater().inflate(
				R.layout.position_distributing_popview_employee, null);
		textviewName = (TextView) mPopView
				.findViewById(R.id.position_employee_linkname);
		telTextView = (TextView) mPopView
				.findViewById(R.id.position_employee_telnumber);
		gjhf = (TextView) mPopView.findViewById(R.id.position_employee_gjhf);
		telImageView = (ImageView) mPopView
				.findViewById(R.id.position_employee_tel);
		// Created once here and reused; MyOverlay.onTap shows it and a tap on the bare map hides
		// it.
		pop = new PopupOverlay(mMapView, null);

		super.findView();
	}

	public void initOverlay() {

		if (list != null) {
			// Filtering happens in place on the shared list, so the list page loses these rows too
			// and marker index i stays equal to list position i. A row is dropped when its
			// latitude is null or contains "null", or its longitude is empty.
			Iterator<Track> iter = list.iterator();// 删除经纬度为空的记录
			while (iter.hasNext()) {
				Track pp = iter.next();
				if (pp.getlAT() == null || pp.getlAT().contains("null")
						|| pp.getlON().equals("")) {
					iter.remove();
				}
			}

			if (mMapView.getOverlays() != null) {
				// Old overlays are cleared before redrawing, so repeated loads do not stack
				// duplicate markers.
				mMapView.getOverlays().clear();
			}
			mMapView.refresh();

			// The default marker is only a fallback, because every item below sets its own icon.
			mOverlay = new MyOverlay(getResources().getDrawable(
					R.drawable.icon_gcoding2), mMapView);
			// 文本图层
			TextOverlay textOverlay = new TextOverlay(mMapView);
			// 添加文字
			if (mMapView.getOverlays() != null) {
				mMapView.getOverlays().add(textOverlay);
				// 添加图层
				for (Track p : list) {
					GeoPoint p1 = new GeoPoint(Parsent.toE6(p.getlAT()),
							Parsent.toE6(p.getlON()));
					OverlayItem item1 = new OverlayItem(p1, p.getEmployeeName(),"");
					// 图片
					if (p.getStatusCode()!=null&&p.getStatusCode().equals("0")) {
						item1.setMarker(getResources().getDrawable(
								R.drawable.icon_gcoding2));
					} else if(p.getStatusCode()!=null&&p.getStatusCode().equals("1")) {
						item1.setMarker(getResources().getDrawable(
								R.drawable.icon_gcoding2_green));
					}else{
						item1.setMarker(getResources().getDrawable(
								R.drawable.icon_gcoding2_gray));
					}
					mOverlay.addItem(item1);
					textOverlay
							.addText(drawText(p1, p.getEmployeeName(),p.getStatusCode()));
				}
				// The marker layer is added after the text layer and is filled in list order,
				// which is what onTap relies on.
				mMapView.getOverlays().add(mOverlay);
				refreshMap();
			}
		}
	}

	public TextItem drawText(GeoPoint pt, final String name,String code) {
		// 画文字
		TextItem item = new TextItem();
		item.pt = pt;
		item.text = name;
		// Labels use white text at size 25 on a background chosen by the status code.
		item.fontSize = 25;
		Symbol symbol = new Symbol();
		Symbol.Color bgColor = symbol.new Color();
		// For example, code "0" gives a pure red background, "1" gives RGB (22,148,174), and null
		// or any other code gives dark gray (60,60,60).
		if (code!=null&&code.equals("0")) {
			bgColor.red = 255;
			bgColor.blue = 0;
			bgColor.green = 0;
		} else if(code!=null&&code.equals("1")) {
			bgColor.red = 22;
			bgColor.blue = 174;
			bgColor.green = 148;
		}else{
			bgColor.red = 60;
			bgColor.blue = 60;
			bgColor.green = 60;
		}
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
	 * 设置地图视野
	 */
	public void refreshMap() {
		// An empty list is skipped, because getBestZoom would leave min at 900000000 and max at 0,
		// which gives a negative span.
		if (list != null && list.size() > 0) {
			MapController ctrl = mMapView.getController();// 获取地图控制权

			// 动态改变地图显示范围
			MyGen mygen = getBestZoom(); // 最大经度和最小经度查询地图最佳显示范围
			// The spans are differences of the integer values from Parsent.toE6, which is the same
			// unit GeoPoint takes.
			ctrl.zoomToSpan(mygen.getLatLength(), mygen.getLonLength());
			GeoPoint point = new GeoPoint(mygen.getLatAvg(), mygen.getLonAvg());
			ctrl.setCenter(point);// 设置地图中心点
			mMapView.refresh();
		}
	}

	@Override
	public void setListenner() {

		search.setOnClickListener(this);
		back.setOnClickListener(this);
		topButton.setOnClickListener(this);
		edit.setOnKeyListener(this);

		// Pull-to-refresh resets to the first page and replaces the list; load-more asks for page
		// pageIndex+1 and appends to it.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

				pageIndex = 0;
				isFresh = true;
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});

		position.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 如果子按钮点击，则跳转到相应activity
		switch (v.getId()) {
		case R.id.top_one_button_back:
			// On the second page, Back returns to the first page instead of closing the activity.
			if(mPager.getCurrentItem()==1){
				topButton.setText(page1TopName);
				mPager.setCurrentItem(0);
			}else{
				finish();
			}
			break;
		case R.id.top_one_button__ok:
			if(mPager.getCurrentItem()==1){
				topButton.setText(page1TopName);
				mPager.setCurrentItem(0);
			}else{
				topButton.setText(page2TopName);
				mPager.setCurrentItem(1);
			}
			break;
		// The progress bar replaces the locate icon until onGetAddrResult swaps them back. mSearch
		// exists only after initData has called setSerach.
		case R.id.position_posAddr:
			bar.setVisibility(View.VISIBLE);
			position.setVisibility(View.GONE);
			mSearch.geocode(address.getText().toString(),opcAplication.city);
			break;
		case R.id.position_employee_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getData();
			break;
		// The row's tag holds its position in list, so the row must have been built from the
		// current list contents.
		case R.id.postion_employee_item_RelativeLayout:
			RelativeLayout view = (RelativeLayout) v;
			int index = (Integer) view.getTag();
			Track track = list.get(index);
			Intent i = new Intent(this, OneTrackActivity.class);
			i.putExtra("LAT", track.getlAT());
			i.putExtra("LON", track.getlON());
			i.putExtra("Name", track.getEmployeeName());
			i.putExtra("Date", track.getDocDate());
			i.putExtra("Address", track.getAddress());
			startActivity(i);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.office_gjhf:
			// Here the tag holds the Track itself, not an index; its employee id and date open the
			// track playback.
			Track e = (Track) v.getTag();
			Intent intent = new Intent(this, TrackActivity.class);
			intent.putExtra("Id", e.getEmployeeId());
			intent.putExtra("DocDate", e.getDocDate());
			intent.putExtra("EmployName", e.getEmployeeName());
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:
			break;
		}

	}

	@Override
	public void initData() {
		super.initData();
		// Both extras are read here, but the request itself takes its search text from the edit
		// box.
		size = getIntent().getIntExtra("Size", 10);
		seartText = getIntent().getStringExtra("SeartText");
		// The first load is started before the geocode search is set up; the two do not depend on
		// each other.
		getData();
		setSerach();
	}

	/**
	 * 刷新员工列表，无数据时提示
	 */
	protected void updateListView() {
		// With no rows, the adapter is still notified, so rows from a previous result are not left
		// on screen.
		if (list == null || list.size() == 0) {
			showToast("未找到匹配的员工");
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			listView.onUpDate();
			return;
		}
		// The adapter is created on the first non-empty result and only refreshed after that.
		if (adapter == null) {
			adapter = new EmployeeListAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 修改回车键功能
		boolean isEnter = false;
		// 按下键同时是否点击回车键
		if (KeyEvent.KEYCODE_ENTER == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 关闭键盘
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// A search runs only while the input method is active, but Enter is consumed in either
			// case.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				pageIndex = 0;
				isFresh = true;
				isFirst = true;
				getData();
			}

			isEnter = true;
		}
		return isEnter;
	}

	protected void getData() {
		FindTrackRequest requst = new FindTrackRequest();
		// The server's pages start at 1, so pageIndex 0 asks for page "1" and, after one page has
		// arrived, the next load asks for page "2". The page size is fixed at 20.
		requst.setPageIndex((pageIndex + 1) + "");
		requst.setPageSize("20");
		requst.setIsCurrent("1");
		requst.setSearchText(edit.getText().toString().trim());
		requst.setServerName("employeeserver");
		requst.setMethorName("FindTrack");
		new OpcLoadData<FindTrackRequest>(this, opcAplication,
				"com.dortalio.response.FindTrackResponse").execute(requst);
	}

	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if (isFirst) {
			dialog.show();
			isFirst=false;
		}
	}

	@Override
	public void after(Object t) {
		// This relies on before() having created the dialog before the response arrives.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (t != null) {
			FindTrackResponse response = (FindTrackResponse) t;
			ArrayList<Track> responseList = response.getResult();
			if (isFresh) {
				isFresh = false;
				list.clear();
			}
			if (responseList != null && responseList.size() > 0) {
				list.addAll(responseList);
				// For example, a refresh that returns 20 rows leaves the list with 20 entries and
				// pageIndex at 1. An empty page leaves both unchanged, but a refresh has still
				// cleared the list.
				pageIndex++;
			}
			initOverlay();
			updateListView();
		}
	}

	/**
	 * 根据列表中所有点的经纬度计算地图的显示范围与中心点
	 * 
	 * @return
	 */
	private MyGen getBestZoom() {
		MyGen gen;
		// The starting minimum of 900000000 is larger than any latitude or longitude in
		// microdegrees, so the first point always replaces it.
		int maxLat = 0, minLat = 900000000;
		int maxLon = 0, minLon = 900000000;
		int currentLat, currentLon;
		for (Track p : list) {
			currentLat = Parsent.toE6(p.getlAT());
			currentLon = Parsent.toE6(p.getlON());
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

		// For example, latitudes 39900000 and 40100000 give a span of 200000 and a centre of
		// 40000000; longitudes are handled the same way.
		gen = new MyGen(maxLat - minLat, maxLon - minLon, (maxLat + minLat)
				/ 2, (maxLon + minLon) / 2);

		return gen;
	}

	/**
	 * All three handlers are empty; the top-button label is kept in step by the click and Back
	 * handlers instead.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	private void setSerach() {
		// 初始化搜索模块，注册搜索事件监听
		mSearch = new MKSearch();
		// Only the geocode callback does anything: it restores the locate icon whatever the
		// result, and it moves the map only when error is 0.
		mSearch.init(opcAplication.mBMapManager, new MKSearchListener(){
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				bar.setVisibility(View.GONE);
				position.setVisibility(View.VISIBLE);
				if (error == 0) {
					mMapView.getController().animateTo(res.geoPt);
				}
			}
			@Override
			public void onGetBusDetailResult(MKBusLineResult result,
					int iError) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type,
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
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}
		});
	}

	/**
	 * 定义地图覆盖物
	 * 
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(final int index) {
			OverlayItem item = getItem(index);
			// The index is also a list position, because initOverlay added the items in list order
			// after filtering.
			final Track myEmploy = list.get(index);
			textviewName.setText(myEmploy.getEmployeeName());
			telTextView.setText(myEmploy.getMobilePhone());
			// 更新overlay的view的位置
			pop.showPopup(mPopView, item.getPoint(), 20);
			// The listeners are bound again on every tap, so that they capture the Track that was
			// just tapped.
			telImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String telNum = myEmploy.getMobilePhone();
					// A call is started only when there is a non-empty phone number.
					if (telNum != null && !telNum.equals("")) {
						Intent intent = new Intent(
								Intent.ACTION_CALL, Uri
										.parse("tel:" + telNum));
						startActivity(intent);
					}
				}

			});
			gjhf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EmployeeActivity.this,
							TrackActivity.class);
					intent.putExtra("Id", myEmploy.getEmployeeId());
					intent.putExtra("DocDate", myEmploy.getDocDate());
					intent.putExtra("EmployName", myEmploy.getEmployeeName());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}

			});
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// 点击地图时隐藏弹出框
			if (pop != null) {
				pop.hidePop();
			}
			// Returning false leaves the tap unconsumed after the popup is hidden.
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back on the second page switches to the first page and returns false. On the first
			// page it finishes the activity and still passes the key to the superclass.
			if(mPager.getCurrentItem()==1){
				topButton.setText(page1TopName);
				mPager.setCurrentItem(0);
				return false;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
