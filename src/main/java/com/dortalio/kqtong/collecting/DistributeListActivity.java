/*
 * Shows the employee's customer points as a paged, filterable list on the first page of a two-page
 * ViewPager, with advanced filters (channel, status, ABC class and a from/to range) on the second
 * page. Every query goes through getData, which builds a FindPointCondition from shared fields
 * (search text, selected line id, channelId/statusId/abcId, from/to) and reads 20 points per page
 * from PointDao; pageIndex and isChange decide whether a page is appended or replaces the list.
 * Filter choices are made in one reusable dialog whose list, title and height are chosen by
 * currentTitle, so that field must be set before the dialog list is updated or sized. Opening a
 * row registers PointContent on that point's URI so the row is refreshed when the point changes.
 * initData waits for a preference flag before loading the line spinner, and pull-to-refresh first
 * syncs points from the server into PointDao.
 */
package com.dortalio.kqtong.collecting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.PointDao;
import com.dortalio.dto.FindPointCondition;
import com.dortalio.entity.Channel;
import com.dortalio.entity.Header;
import com.dortalio.entity.Line;
import com.dortalio.entity.Point;
import com.dortalio.entity.PointEnums;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientManageAdapter;
import com.dortalio.kqtong.collecting.adapter.InputForDealTotalAdapter;
import com.dortalio.kqtong.collecting.adapter.ViewPagerDistributeListAdapter;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.FindPointEmumsResponse;
import com.dortalio.response.FindPointsResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DistributeListActivity extends BaseActivity implements View.OnTouchListener,GestureDetector.OnGestureListener {

	XListView listView;
	ClientManageAdapter adapter;
	DealTotalAdapter adapter2;
	public Button topButton;
	public Button back;
	public TextView title;

	String searchText;
	/**
	 * Rows shown by the list; getData appends pages to it and clears it first when isChange is
	 * set, and PointContent edits its entries in place.
	 */
	ArrayList<Point> pointList = new ArrayList<Point>();
	/**
	 * Lines read from PointDao; entry i here sits at spinner position i+1 because the spinner's
	 * first entry is the extra "all" item.
	 */
	List<Line> lineList = new ArrayList<Line>();
	Button sp, map, choice,manager,search;
	EditText edit;
	private ViewPager mPager; // 用来放置界面切换
	private List<View> listViews; // Tab页面列表
	/**
	 * Number of pages already loaded; getData asks for page pageIndex+1 and advances this only
	 * when a page returns rows.
	 */
	int pageIndex = 0;
	/**
	 * When true, the next getData result replaces pointList instead of being appended; every new
	 * search sets it together with pageIndex = 0.
	 */
	boolean isChange = false;
	boolean isFirst = true;
	LayoutInflater inflater;// 用来载入各个界面
	Spinner spinner;
	String vistLine = "全部";
	/**
	 * Line id chosen in the spinner, empty for the "all" entry; getData passes it to the
	 * condition's week-day field.
	 */
	String vistLineId = "";
	Button qt;
	Button xtbg;
	Button dt;
	PointDao pointDao;
	List<String> mylist;
	/**
	 * Chosen filter ids; null means no filter and is sent to the query as an empty string.
	 */
	String channelId,abcId,statusId;
	Button channel,status,abc,clear;
	EditText from2,to2;
	int screenHeigth,screenWidth;
	
	
	/**
	 * Title of the filter dialog in use; it also picks which enum list the radio, ok and height
	 * code work on, and it is the key into map2.
	 */
	String currentTitle="";
	List<OpcEnum> enumChannelList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumStatusList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumAbcList = new ArrayList<OpcEnum>();
	DisplayMetrics dm;
	
	/**
	 * The Handler created here binds to the calling thread's looper, so PointContent.onChange is
	 * delivered on that thread.
	 */
	@Override
	public void findView() {
		setContentView(R.layout.position_distibuting_list);
		initViewPager();
		pointContent=new PointContent(new Handler());
	}

	/**
	 * Inflates both pager pages and keeps their widgets in fields, since setListenner, onClick and
	 * getData use them later.
	 */
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);

		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		View view1 = mInflater
				.inflate(R.layout.position_distibuting_page1, null);

		listView = (XListView) view1.findViewById(R.id.position_distribute_listView);
		sp = (Button) view1.findViewById(R.id.main_sp);
		manager=(Button) view1.findViewById(R.id.position_distribute_manager);
		map = (Button) view1.findViewById(R.id.position_distribute_map);
		search = (Button) view1.findViewById(R.id.position_distribute_search);
		edit = (EditText) view1.findViewById(R.id.position_distribute_edittext);
		qt = (Button) view1.findViewById(R.id.collecting_main_qt);
		xtbg = (Button) view1.findViewById(R.id.collecting_main_xtbg);
		dt = (Button) view1.findViewById(R.id.office_main_dt);
		((View) dt.getParent()).setVisibility(View.VISIBLE); // 本页的底部导航栏（客户页签不用，故布局里默认隐藏）
		choice = (Button) view1
				.findViewById(R.id.position_distribute_choicepage1);
		spinner = (Spinner) view1.findViewById(R.id.unvisit_top_query_spinner);
		listViews.add(view1);
		

		View view2 = mInflater
				.inflate(R.layout.position_distibuting_page2, null);
		clear = (Button) view2.findViewById(R.id.query_distributelist_clear);
		channel = (Button)view2.findViewById(R.id.query_distributelist_channel);
		status = (Button)view2.findViewById(R.id.query_distributelist_status);
		abc = (Button)view2.findViewById(R.id.query_distributelist_abc);
		from2 = (EditText) view2.findViewById(R.id.query_distributelist_from);
		to2 = (EditText) view2.findViewById(R.id.query_distributelist_to);
		back = (Button) view2.findViewById(R.id.top_one_button_back);
		title = (TextView) view2.findViewById(R.id.top_one_button_title);
		topButton = (Button) view2.findViewById(R.id.top_one_button__ok);
		listViews.add(view2);
		
		
		
		// One translucent dialog serves all three filters; only its list, title and height change
		// per use.
		edialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		
		edialog.setContentView(R.layout.inputfordealtotal);
		Button cannel = (Button)edialog.findViewById(R.id.inputForDealTotal_cannel);
		Button ok = (Button)edialog.findViewById(R.id.inputForDealTotal_ok);
		inputTitle = (TextView)edialog.findViewById(R.id.inputForDealTotal_title);
		inputListView = (ListView) edialog.findViewById(R.id.inputForDealTotal_listView);
		inputRelativeLayout = (RelativeLayout) edialog.findViewById(R.id.inputForDealTotal_RelativeLayout);
		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);
		
		// Screen size is cached because calInputHeight and setInputHeight size the dialog from it.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigth = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		mPager.setAdapter(new ViewPagerDistributeListAdapter(listViews,this));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		
	}

	/**
	 * Routes clicks to this activity's onClick and adds the keyboard, spinner and pull callbacks;
	 * each search path resets pageIndex and sets isChange so results replace the list.
	 */
	@Override
	public void setListenner() {
		clear.setOnClickListener(this);
		channel.setOnClickListener(this);
		status.setOnClickListener(this);
		abc.setOnClickListener(this);
		back.setOnClickListener(this);
		topButton.setOnClickListener(this);
		
		edit.setOnKeyListener(new View.OnKeyListener() {  
	        @Override  
	        public boolean onKey(View v, int keyCode, KeyEvent event) {  
	            // Only Enter key-down searches, and only while the input method is active;
	            // returning false lets the key event carry on to the view.
	            if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {  
	            	 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
	            			   Context.INPUT_METHOD_SERVICE);
	            			   if (imm.isActive()) {
	            			   imm.hideSoftInputFromWindow(
	            			     v.getApplicationWindowToken(), 0);
	            			   pageIndex = 0;
	            			   isChange = true;
	            			   getData();
	            			  }
	                return false;  
	            }  
	            return false;  
	        }  
	    });  
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Position 0 is the "all" entry, so position n maps to lineList entry n-1; for
				// example spinner position 2 is lineList.get(1).
				if (arg2 > 0) {
					vistLineId = lineList.get(arg2 - 1).getLineId();
				} else {
					vistLineId = "";
				}
				pageIndex = 0;
				isChange = true;
				getData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		sp.setOnClickListener(this);
		map.setOnClickListener(this);
		choice.setOnClickListener(this);
		manager.setOnClickListener(this);
		search.setOnClickListener(this);
		xtbg.setOnClickListener(this);
		qt.setOnClickListener(this);
		dt.setOnClickListener(this);
		
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Reset so the next getData loads page one and replaces the list.
				pageIndex = 0;
				isChange = true;

				new AsyncTask<Void, Void, Void>()
				{

					@Override
					protected Void doInBackground(Void... params) {
						
						try {
							// The server request asks for all points (page -1, size -1) since the
							// ModifiedOn value stored under a key built from the app version and
							// employee id; when no value is stored, null is passed.
							SharedPreferences pre=opcAplication.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
							
							FindPointRequest request=new FindPointRequest();
							request.setMethorName("FindAll");
							request.setServerName("pointserver");
							request.setPageIndex("-1");
							request.setPageSize("-1");
							request.setModifiedOn(pre.getString("ModifiedOn"+DisplayUtil.getVersion(opcAplication)+Header.getInstance(opcAplication).getEmployeeId(), null));
							request.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
							
							OpcLoadData3<FindPointsResponse> loadData=new OpcLoadData3<FindPointsResponse>(opcAplication,"com.dortalio.response.FindPointsResponse");
							FindPointsResponse response = loadData.doInBackground(request);
							PointDao dao=new PointDao(opcAplication);
							// The server result is saved into PointDao before the lines are
							// re-read, so the spinner is rebuilt from the freshly synced points.
							dao.saveOrReplace(response.getResult());
							lineList=pointDao.getAllLine(Header
									.getInstance(opcAplication).getEmployeeId());
							// Rebuilt with "all" first so spinner positions stay one ahead of
							// lineList indexes.
							mylist = new ArrayList<String>();
							mylist.add("全部");
							for (Line line : lineList) {
								mylist.add(line.getLine());
							}
						
						} catch (Exception e) {
							
						}
						
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// Runs on the UI thread, which is why the spinner adapter is replaced here
						// and not in doInBackground.
						ArrayAdapter adapter = new ArrayAdapter<String>(
								DistributeListActivity.this, R.layout.myspinner_picturetype,
								R.id.myspinner_picturetype_name, mylist);
						spinner.setAdapter(adapter);

						// 恢复之前选中的线路
						for (Line l : lineList) {
							if (vistLineId != null&&vistLineId.equals(l.getLineId())) {
								// The + 1 skips the "all" entry at spinner position 0.
								spinner.setSelection(lineList.indexOf(l) + 1);
								break;
							}
						}
					}
				}.execute();
			

			}

			@Override
			public void onLoadMore() {
				// pageIndex and isChange are left as they are, so the next page is appended.
				getData();
			}

		});
	}
	
	/**
	 * Reads the employee's lines from PointDao off the UI thread, then fills the spinner with
	 * "all" followed by each line name in lineList order.
	 */
	private void getLines(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				lineList=pointDao.getAllLine(Header
						.getInstance(opcAplication).getEmployeeId());
				mylist = new ArrayList<String>();

				mylist.add("全部");
				for (Line line : lineList) {
					mylist.add(line.getLine());
				}
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				ArrayAdapter adapter = new ArrayAdapter<String>(
						DistributeListActivity.this, R.layout.myspinner_picturetype,
						R.id.myspinner_picturetype_name, mylist);
				spinner.setAdapter(adapter);
			}
		}.execute();
	}

	/**
	 * Prefills the search box from the "SeartText" extra, then waits for point initialisation
	 * before loading the lines.
	 */
	@Override
	public void initData() {
		super.initData();
		
		pointDao = new PointDao(opcAplication);
		searchText = getIntent().getStringExtra("SeartText");
		edit.setText(searchText);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Pull-to-load is switched off for the wait and back on in onPostExecute.
				listView.setPullLoadEnable(false);
				listView.setPullLoadEnable(false);
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				SharedPreferences pre=opcAplication.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
				
				// 等待客户初始化完成，最多等待60次
				int count=0;
				while(true){
					count++;
					try {
						// The flag key joins the app version and employee id, and the "0" default
						// keeps an unset flag waiting; 60 polls 400 ms apart give up after about
						// 24 seconds, and any exception ends the wait at once.
						String initPoint=pre.getString("InitPoint"+DisplayUtil.getVersion(opcAplication)+Header.getInstance(opcAplication).getEmployeeId(), "0");
						if("1".equals(initPoint))
							break;
						Thread.sleep(400);
					} catch (Exception e) {
						break;
					}
					if(count>=60)
						break;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				listView.setPullLoadEnable(true);
				listView.setPullLoadEnable(true);
				// Lines are loaded after the wait even when the flag never became "1".
				getLines();
			}

		}.execute();

	}
	
	/**
	 * Position of the row opened last; PointContent checks that row's point id against the changed
	 * URI.
	 */
	int lastVisitPointIndex;

	/**
	 * Single dispatcher for every button, list row, dialog radio and dialog ok/cancel that
	 * registers this activity; after the switch BaseActivity.onClick also gets the view, except
	 * when the phone case returns early.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.position_distribute_choicepage1:
			mPager.setCurrentItem(1);
			// The same first-visit setup runs in MyOnPageChangeListener; isFirstToPage2 is cleared
			// by whichever path runs first, so initEnums runs once.
			if (isFirstToPage2) {
				initEnums();
				isFirstToPage2 = false;
				title.setText("高级查询");
				topButton.setText("确定");
			}
			break;
		case R.id.position_distribute_search:
			// A fresh search: the result replaces the list and paging starts again at page one.
			pageIndex = 0;
			isChange = true;
			isFirst = true;
			getData();
			break;
		case R.id.query_distributelist_clear:
			// Clearing resets ids to null, labels to the "all" texts and every check mark, but
			// runs no query; the next confirm or search uses the cleared filters.
			channelId=null;
			statusId=null;
			abcId=null;
			channelName="所有渠道";
			statusName="所有状态";
			abcName="所有分类";
				
			from2.setText("");
			to2.setText("");
			
			channel.setText(channelName);
			abc.setText(abcName);
			status.setText(statusName);
			
			for(OpcEnum o: enumChannelList){
				o.setCkeck(false);
			}
			for(OpcEnum o: enumStatusList){
				o.setCkeck(false);
			}
			for(OpcEnum o: enumAbcList){
				o.setCkeck(false);
			}
			break;
		case R.id.query_distributelist_channel:
			currentTitle = "渠道筛选";
			// An empty list means the enums are not loaded yet, so getEnumList fetches them and
			// shows the dialog when they arrive; otherwise the cached list is shown at once.
			if(enumChannelList.size()==0){
				getEnumList("Channel");	
			}else{
				// currentTitle was set above because setInputHeight looks up the height stored
				// under it.
				updateInputListView(enumChannelList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.query_distributelist_abc:
			currentTitle = "ABC筛选";
			if(enumAbcList.size()==0){
				getEnumList("CustABC");	
			}else{
				updateInputListView(enumAbcList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.query_distributelist_status:
			currentTitle = "状态筛选";
			if(enumStatusList.size()==0){
				getEnumList("CustStatus");	
			}else{
				updateInputListView(enumStatusList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.top_one_button_back:
			mPager.setCurrentItem(0);
			break;
		case R.id.top_one_button__ok:
			// Confirm returns to the list page and reruns the query from page one with the current
			// filters.
			mPager.setCurrentItem(0);
			pageIndex = 0;
			isChange = true;
			getData();
			break;
		case R.id.main_sp:
			Intent intentSp = new Intent(this, MainActivity.class);
			startActivity(intentSp);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.collecting_clicentmanage_listviewitem_LinearLayout:
			// Row tags hold the adapter position, which indexes pointList.
			int position = (Integer) v.getTag();
			lastVisitPointIndex=position;
			
			String id = pointList.get(position).getId();
			
			// Unregistering first keeps a single registration, so only the most recently opened
			// point is watched.
			getContentResolver().unregisterContentObserver(pointContent);
			// The URI path is "/point/" followed by the id; PointContent strips those seven
			// characters to get the id back.
			getContentResolver().registerContentObserver(Uri.parse("content://com.dortalio.opc/point/"+id),
					false, pointContent);	
		
			
			Intent intent3 = new Intent(this, VisitStepActivity.class);
			intent3.putExtra("Activity", "DistributeListActivity");
			// The search text and current point id are stored on the application object, where
			// other screens can read them.
			opcAplication.searchText=edit.getText().toString();
			startActivity(intent3);
			opcAplication.currentPointId = id;
			opcAplication.visitEntry = "DistributeListActivity";
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.collecting_clicentmanage_listviewitem_tel:
			int index = (Integer) v.getTag();
			// Rows with no phone number return at the check below, which also skips super.onClick.
			String telNum = pointList.get(index).getTelePhone();
			if (telNum == null || telNum.equals(""))
				return;
			Intent intenttel = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + telNum));
			startActivity(intenttel);
			break;
		case R.id.position_distribute_map:
			// The map screen gets the same filter values getData uses, plus the number of rows
			// currently loaded.
			Intent intentm = new Intent(this, Distributing.class);
			intentm.putExtra("Size", pointList.size());
			intentm.putExtra("SeartText", edit.getText().toString());
			
			intentm.putExtra("VisitLineId", vistLineId);
			intentm.putExtra("ChannelId", channelId);
			intentm.putExtra("StatusId", statusId);
			intentm.putExtra("ABCId", abcId);
			intentm.putExtra("From", from2.getText().toString());
			intentm.putExtra("To", to2.getText().toString());
			
			
			startActivity(intentm);
			
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.collecting_main_xtbg:
			Intent intent2 = new Intent(this, MainActivity.class);
			startActivity(intent2);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.collecting_main_qt:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.inputfordealtotal_item_radioButton:
			RadioButton radioButton = (RadioButton) v;
			this.index = (Integer) radioButton.getTag();
			OpcEnum opcEnume = null;
			List<OpcEnum> list = null;
			// currentTitle tells which filter the dialog is showing, so the tapped index is
			// checked in that list; its id and name are taken on confirm.
			if(currentTitle.equals("渠道筛选")){
				list = enumChannelList;
				opcEnume=enumChannelList.get(this.index);
			}
			if(currentTitle.equals("状态筛选")){
				list = enumStatusList;
				opcEnume=enumStatusList.get(this.index);
			}
			if(currentTitle.equals("ABC筛选")){
				list = enumAbcList;
				opcEnume=enumAbcList.get(this.index);
			}
			// Checking the tapped entry and clearing all others keeps at most one choice per list;
			// the dialog then redraws from that same list.
			opcEnume.setCkeck(true);
			for(OpcEnum o:list){
				if(!o.equals(opcEnume)){
					o.setCkeck(false);
				}
			}
			updateInputListView(list);
			break;
		case R.id.inputForDealTotal_cannel:
			edialog.dismiss();
			// Cancel takes back the taps: the check marks return to the filters in force (an
			// unset id is the "all" entry's "").
			for(OpcEnum o: enumChannelList){
				o.setCkeck((channelId==null?"":channelId).equals(o.getId()));
			}
			for(OpcEnum o: enumStatusList){
				o.setCkeck((statusId==null?"":statusId).equals(o.getId()));
			}
			for(OpcEnum o: enumAbcList){
				o.setCkeck((abcId==null?"":abcId).equals(o.getId()));
			}
			break;
		case R.id.inputForDealTotal_ok:
			edialog.dismiss();
			// The entry checked in the dialog's list becomes that filter only on confirm, and the
			// button labels follow.
			for(OpcEnum o: inputadapter.getEnumList()){
				if(!o.isCkeck())
					continue;
				if(currentTitle.equals("渠道筛选")){
					channelId=o.getId();
					channelName=o.getName();
				}
				if(currentTitle.equals("状态筛选")){
					statusId=o.getId();
					statusName=o.getName();
				}
				if(currentTitle.equals("ABC筛选")){
					abcId=o.getId();
					abcName=o.getName();
				}
			}
			// All three labels are rewritten, so filters not touched in this dialog keep their
			// earlier names.
			channel.setText(channelName);
			abc.setText(abcName);
			status.setText(statusName);
			break;
		case R.id.position_distribute_manager:
			Intent intentHzfx = new Intent(this, CollectionMainActivity.class);
			startActivity(intentHzfx);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Reads the Channel, CustStatus, CustABC and VisitFreq enums from EnumDao as one JSON string
	 * and parses it with Gson off the UI thread; on the UI thread it fills the three filter lists,
	 * stores a dialog height for each and re-checks filters already chosen.
	 */
	private void initEnums() {
		new AsyncTask<String, Void, FindPointEmumsResponse>() {

			@Override
			protected FindPointEmumsResponse doInBackground(String... params) {
				String json=new EnumDao(opcAplication).getEnumDataByType("Channel,CustStatus,CustABC,VisitFreq");
				FindPointEmumsResponse response=GsonUtils.fromJson(json, FindPointEmumsResponse.class);
				return response;
			}

			@Override
			protected void onPostExecute(FindPointEmumsResponse result) {
				super.onPostExecute(result);
				// A null parse result leaves the lists empty, so the filter buttons later fetch
				// them from the server through getEnumList.
				if (result != null) {
					List<PointEnums> enums = result.getResult();
					for (PointEnums em : enums) {
						if ("Channel".equals(em.getTypeCode())) {
							List<Channel> list = em.getValueList();
							for (Channel c : list) {
								enumChannelList.add(new OpcEnum(c.getId(),c.getName()));
							}
							// Inserted after the loop so the "all" entry, created checked, ends up
							// at index 0.
							enumChannelList.add(0, new OpcEnum("所有渠道",true));
						}
						if ("CustStatus".equals(em.getTypeCode())) {
							List<Channel> list = em.getValueList();
							for (Channel c : list) {
								enumStatusList.add(new OpcEnum(c.getId(),c.getName()));
							}
							enumStatusList.add(0, new OpcEnum("所有状态",true));
						}
						if ("CustABC".equals(em.getTypeCode())) {
							List<Channel> list = em.getValueList();
							for (Channel c : list) {
								enumAbcList.add(new OpcEnum(c.getId(),c.getName()));
							}
							enumAbcList.add(0, new OpcEnum("所有分类",true));
						}
					}
					
					// calInputHeight stores under currentTitle, so the title is switched before
					// each call; currentTitle is left at the ABC title until a filter button sets
					// it again.
					currentTitle = "渠道筛选";
					calInputHeight(enumChannelList);
					currentTitle = "状态筛选";
					calInputHeight(enumStatusList);
					currentTitle = "ABC筛选";
					calInputHeight(enumAbcList);
					
					
					// Restores check marks and labels for filters chosen before the lists loaded;
					// an id matching no entry leaves the default label.
					for(OpcEnum o: enumChannelList){
						if(o.getId().equals(channelId)){
							channel.setText(o.getName());
							o.setCkeck(true);
						}
					}
					for(OpcEnum o: enumStatusList){
						if(o.getId().equals(statusId)){
							status.setText(o.getName());
							o.setCkeck(true);
						}
					}
					for(OpcEnum o: enumAbcList){
						if(o.getId().equals(abcId)){
							abc.setText(o.getName());
							o.setCkeck(true);
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * Queries PointDao off the UI thread for one page of 20 points matching the current search
	 * text, line and filters, then merges the page into pointList on the UI thread and redraws.
	 */
	public void getData() {

		new AsyncTask<Void, Void, List<Point>>() {

			@Override
			protected List<Point> doInBackground(Void... params) {

				FindPointCondition condition = new FindPointCondition();
				condition.setEmployeeId(Header.getInstance(opcAplication)
						.getEmployeeId());
				// pageIndex counts loaded pages from 0 while page numbers start at 1: after a
				// reset pageIndex 0 asks for "1", a non-empty page moves it to 1, and the next
				// load-more asks for "2".
				condition.setPageIndex((pageIndex+1)+"");
				condition.setPageSize("20");
				condition.setSearchText(edit.getText().toString().trim());
				// Unset filters go to the condition as empty strings, not null.
				condition.setChannelId(channelId==null?"":channelId);
				condition.setStatusId(statusId==null?"":statusId);
				condition.setAbcId(abcId==null?"":abcId);
				condition.setFrom(from2.getText().toString());
				condition.setTo(to2.getText().toString());
				condition.setWeekDay(vistLineId);
				
				
				List<Point> list= pointDao.findPointList(condition);
				return list;
			}

			protected void onPostExecute(List<Point> list) {

				// The list is cleared only when the new page arrives, so old rows stay on screen
				// during the query.
				if (isChange) {
					pointList.clear();
				}

				// An empty page leaves pageIndex unchanged, so another load-more asks for the same
				// page again.
				if (list != null && list.size() > 0) {
					pointList.addAll(list);
					pageIndex++;
				}

				isChange = false;

				updateListView(pointList);

			};

			protected void onPreExecute() {
				super.onPreExecute();
			};

		}.execute();
	}

	/**
	 * Creates the adapter on first use and afterwards hands it the list and notifies it, so the
	 * ListView keeps one adapter; onUpDate is called on the XListView after every redraw.
	 */
	public void updateListView(ArrayList<Point> list) {

		if (adapter == null) {
			adapter = new ClientManageAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list); 
			adapter.notifyDataSetChanged();
		}

		listView.onUpDate();
	}

	/**
	 * The gesture and touch callbacks do nothing and return false, so no event is consumed here.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	

	
	/**
	 * Returns the installed package's versionName, or an empty string if the lookup throws.
	 */
	public String getVersion() {

		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Back on the list page moves the whole task to the background instead of finishing; on the
	 * filter page it returns to the list. Both cases consume the key by returning true; other keys
	 * go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event) {
	    if(keyCode==KeyEvent.KEYCODE_BACK ){   
	    	if(mPager.getCurrentItem()==0){
	    		moveTaskToBack(true);	
	    	}else{
	    		mPager.setCurrentItem(0); 	
	    	}
		}else{
			return super.onKeyDown(keyCode , event);
		}
	    return true;
	}

	/**
	 * Like updateListView, the dialog adapter is created once and then pointed at whichever enum
	 * list is passed, so the ok handler reads the list last shown.
	 */
	public void updateInputListView(List<OpcEnum> eList) {
		if (inputadapter == null) {
			inputadapter = new InputForDealTotalAdapter(this, eList);
			inputListView.setAdapter(inputadapter);
		} else {
			inputadapter.setEnumList(eList);
			inputadapter.notifyDataSetChanged();
		}
	}


	/**
	 * Fetches one enum type from the server; in the callback the matching list is replaced by the
	 * result with a checked "all" entry put first, and the dialog is filled, sized and shown. A
	 * null response shows nothing.
	 */
	public void getEnumList(final String enumType) {

		FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode(enumType);
		request.setMethorName("FindAll");
		request.setServerName("enumserver");	
		new OpcLoadData<FindEnumResponse>(
				new LoadDataFromServer<FindEnumResponse>() {

					@Override
					public void before() {
						
					}

					@Override
					public void after(FindEnumResponse t) {
						if (t != null) {
							if (enumType.equals("Channel")) {
								enumChannelList = t.getResult();
								enumChannelList.add(0, new OpcEnum("所有渠道",true));
								currentTitle = "渠道筛选";
								updateInputListView(enumChannelList);
								calInputHeight(enumChannelList);
							} 
							if (enumType.equals("CustStatus")) {
								enumStatusList = t.getResult();
								enumStatusList.add(0, new OpcEnum("所有状态",true));
								currentTitle = "状态筛选";
								updateInputListView(enumStatusList);
								calInputHeight(enumStatusList);
							}
							if (enumType.equals("CustABC")) {
								enumAbcList = t.getResult();
								enumAbcList.add(0, new OpcEnum("所有分类",true));
								currentTitle = "ABC筛选";
								updateInputListView(enumAbcList);
								calInputHeight(enumAbcList);
							}
							
							// The height read here was stored by calInputHeight under the
							// currentTitle set just above.
							setInputHeight();
							edialog.show();
							inputTitle.setText(currentTitle);
						}
					}

				}, opcAplication, "com.dortalio.response.FindEnumResponse").execute(request);

	}

	Dialog edialog;
	ListView inputListView;
	InputForDealTotalAdapter inputadapter;
	TextView inputTitle;
	int index = 0;
	RelativeLayout inputRelativeLayout;
	
	
	/**
	 * Dialog height in pixels per filter title, written by calInputHeight and read by
	 * setInputHeight.
	 */
	HashMap<String,Integer> map2 = new HashMap<String,Integer>();
	
	
	/**
	 * Stores under currentTitle a height of 250 dp plus one 28 dp row for each entry from index 3
	 * up to count, where count is how many rows fit in 40% of the screen height. With a 1920 px
	 * screen and an 84 px row, count is (int)(768/84) = 9: a 6-entry list adds indexes 3 to 5 (252
	 * px), while a 20-entry list stops at index 9 and adds seven rows (588 px). A null list stores
	 * nothing.
	 */
	public void calInputHeight(List<OpcEnum> list){
		if(list!=null){
			int addHeigth = DisplayUtil.dip2px(opcAplication, 250);
			int itemHeigth = DisplayUtil.dip2px(opcAplication, 28);
			int count = (int)(screenHeigth*0.4/itemHeigth);
			for(int i=0 ;i<list.size();i++){
				if(i<=count&&i>2){
					addHeigth +=itemHeigth;
				}
			}
			
			map2.put(currentTitle, addHeigth);
		}
	}
	
	/**
	 * Sizes the dialog body to five sixths of the screen width (900 px on a 1080 px screen) and
	 * the height stored for currentTitle; calInputHeight must have run for that title first,
	 * because the stored Integer is unboxed.
	 */
	private void setInputHeight(){
		int height = map2.get(currentTitle);
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
        		screenWidth*5/6,height);
		inputRelativeLayout.setLayoutParams(linearParams);
	}        

	/**
	 * Labels shown on the filter buttons; they change only on confirm or clear.
	 */
	String channelName = "所有渠道";
	String statusName = "所有状态";
	String abcName = "所有分类";
	

	/**
	 * Unregisters the observer so no changes reach it once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(pointContent);
	}
	
	
	/**
	 * Guards the one-time filter-page setup shared by the choice button and page swipes.
	 */
	boolean isFirstToPage2=true;
	
	
	
	//分页
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
	
		
		
		@Override  
		public void onPageSelected(int arg0) {  
			// Reaching page 1 for the first time does the same setup as the choice button.
			if(arg0==1&&isFirstToPage2){
				initEnums();
				isFirstToPage2 = false;
				title.setText("高级查询");
				topButton.setText("确定");
			}
		
		}  
	
		@Override  
		public void onPageScrolled(int arg0, float arg1, int arg2) {  
			
			
		
		}  
		@Override  
		public void onPageScrollStateChanged(int arg0) {  
			
			
		
		}  
	
	} 

	PointContent pointContent;
	/**
	 * Refreshes the row opened last when its point's URI reports a change.
	 */
	class PointContent extends ContentObserver {
		public PointContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			// Drops the seven-character "/point/" prefix, leaving the point id.
			final String pid=uri.getPath().substring(7);
			final Point p=pointList.get(lastVisitPointIndex);
			// Changes to any point other than the row opened last are ignored.
			if(!p.getId().equals(pid))
				return;
			new AsyncTask<Void, Void, Point>() {

				@Override
				protected Point doInBackground(Void... params) {
					// Reloads the point from PointDao off the UI thread.
					return pointDao.findPointById(pid);
				}

				@Override
				protected void onPostExecute(Point result) {
					super.onPostExecute(result);
					// A missing point leaves the row as it was; otherwise only seg3, last visit
					// and visit status are copied into the row object that pointList still holds,
					// and the list is redrawn.
					if(result==null||result.getId()==null)
						return;
					p.setSeg3(result.getSeg3());
					p.setLastVisit(result.getLastVisit());
					p.setVisitStatus(result.getVisitStatus());
					updateListView(pointList);
				}
				
			}.execute();
		}
	}
}
