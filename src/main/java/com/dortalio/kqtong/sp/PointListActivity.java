/*
 * Shows a searchable, paged list of points fetched from the server and hands the chosen point to
 * whichever screen opened it. initData reads the caller's name and starts the first fetch.
 * Refresh, the search button, the Enter key and a "IsNeedFresh" intent reset paging before calling
 * getData, while load-more calls it with paging unchanged. The response callback in getData fills
 * the shared pointList, and updateListView pushes that list to the adapter. On an item tap, the
 * caller name held in whichActivity picks the target screen and decides which extras and
 * application fields are set.
 */
package com.dortalio.kqtong.sp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dortalio.dao.PointDao;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientAddActivity;
import com.dortalio.kqtong.collecting.VisitStepActivity;
import com.dortalio.kqtong.collecting.adapter.ClientManageAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.message.SendRenwuActivity;
import com.dortalio.kqtong.message.ShenPiActivity;
import com.dortalio.kqtong.visit.PointMarkMapActivity;
import com.dortalio.kqtong.visit.YYVisitLeaveActivity;
import com.dortalio.kqtong.visit.YYVisitPhotoActivity;
import com.dortalio.kqtong.visit.YYVisitSignActivity;
import com.dortalio.kqtong.visit.YYVisitZJActivity;
import com.dortalio.myview.XListView;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindPointsResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class PointListActivity extends BaseActivityForOneButton {
	
	/**
	 * Rows shown by the adapter. The tap handler reads from this list by the index stored in each
	 * row's tag, so it must stay in the order the adapter was given.
	 */
	ArrayList<Point> pointList = new ArrayList<Point>();
	XListView listView;
	ClientManageAdapter adapter;
	PointDao pointDao;
	ProgressDialog dialog;
	EditText searchText;
	Button search;
	/**
	 * Number of pages already appended. getData asks for pageIndex + 1, so 0 means the next
	 * request is for page 1.
	 */
	int pageIndex = 0;
	boolean isFirst = true;
	/**
	 * When true, the next non-null response replaces pointList instead of appending to it. The
	 * response handler resets it to false once it has used it.
	 */
	boolean isFresh;
	/**
	 * Name of the screen that opened this list. initData reads it from the intent extra
	 * "Activity", and it is kept across recreation under the bundle key "activity".
	 */
	String whichActivity;
	/**
	 * Passed on unchanged as "LastPointId" when a tap falls through to the order screen.
	 */
	String lastPointId;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is only non-null after recreation, so on a first launch the caller name comes
		// from initData alone.
		if(savedInstanceState != null){
			whichActivity = savedInstanceState.getString("activity");
		}
	}
	
	@Override
	public void findView() {
		setContentView(R.layout.activity_pointlist);
		listView = (XListView) findViewById(R.id.activity_pointlist_listView);
	    search = (Button) findViewById(R.id.activity_pointlist_search);
		searchText = (EditText) findViewById(R.id.activity_pointlist_edittext);
		// Turns on the load-more gesture that reaches onLoadMore below.
		listView.setPullLoadEnable(true);
		super.findView();
		topButton.setText("新增");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("activity", whichActivity);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type = intent.getStringExtra("Activity");
        // Only an intent marked "IsNeedFresh" reloads from page one. Any other re-delivered intent
        // keeps the current list and page.
        if (type != null && type.equals("IsNeedFresh")) { 
        	pageIndex = 0;
    		isFresh = true;
    		getData();
        }
    }

	@Override
	public void setListenner() {
		search.setOnClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageIndex = 0;
				isFresh = true;
				getData();
			}
			
			@Override
			public void onLoadMore() {
				// Leaves pageIndex as it is, so the result is appended as the next page. If the
				// last page came back empty, pageIndex did not advance and the same page is
				// requested again.
				getData();
			}
		});
		
		searchText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
					//隐藏软键盘
				    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				    // The reload happens only while the input method reports active. Returning
				    // false lets the Enter event go on to other handlers.
				    if(imm.isActive()){
				         imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
				         pageIndex = 0;
							isFresh = true;
				         getData();
				    }
				}
				return false;
			}
		});
		super.setListenner();
	}

	public void getData(){
		final FindPointRequest request = new FindPointRequest();
		new OpcLoadData<FindPointsResponse>(new LoadDataFromServer<FindPointsResponse>() {

			@Override
			public void before() {
				request.setMethorName("FindAll");
				request.setServerName("pointserver");
				// The server page is one past the pages already loaded. After a refresh pageIndex
				// is 0 and page "1" is requested; after one non-empty page it is 1 and page "2"
				// follows, 20 rows each.
				request.setPageIndex((pageIndex + 1) + "");
				request.setSearchText(searchText.getText().toString().trim());
				request.setPageSize("20");
			}
			@Override
			public void after(FindPointsResponse t) {
				// A null response leaves the list, pageIndex and isFresh untouched, so a pending
				// refresh still clears the list on the next successful load.
				if(t != null){
					List<Point> list = t.getResult();
					if(isFresh){
						// Old rows are cleared only once new data has arrived, so they stay
						// visible while a refresh is loading.
						pointList.clear();
					}
					isFresh = false;
					if (list != null && list.size() > 0) {
						pointList.addAll(list);
						// Only non-empty pages are counted, so an empty page does not move paging
						// forward. updateListView still runs in that case.
						pageIndex ++;
					}
					updateListView();
				}
			}
		}, 
		opcAplication, 
		"com.dortalio.response.FindPointsResponse").
		execute(
				new FindPointRequest[]{request});
	}
	
	
	/**
	 * Same Enter-key handling as the search field's listener, and it also sets isFirst.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	//判断触发的按键为回车键
		if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
		//隐藏软键盘
		     InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    if(imm.isActive()){
			         imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
			         pageIndex = 0;
						isFirst = true;
			         isFresh = true;
			         getData();
			    }
		}
		return false;
	}

	public void updateListView(){
		// The adapter is built once, on the first response, and given "1" for the employee-info
		// setting. Later responses hand it the same list and ask it to redraw.
		if(adapter == null){
			adapter = new ClientManageAdapter(this, pointList);
			adapter.setIsShowEmployeeInfo("1");
			listView.setAdapter(adapter);
		}else {
			adapter.setList(pointList);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			//新增
			Intent intentAdd = new Intent(this, ClientAddActivity.class);
			intentAdd.putExtra("Activity", "PointListActivity");
			startActivity(intentAdd);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case R.id.activity_pointlist_search://搜索
			pageIndex = 0;
			isFirst = true;
			isFresh = true;
			getData();
			break;
			
		case R.id.collecting_clicentmanage_listviewitem_LinearLayout://点击listview的Item项
			// The row tag holds the row's position in pointList, so the tag and the list must
			// describe the same data.
			int index = (Integer) v.getTag();
			Point point = pointList.get(index);
			// Each known caller name opens that screen with the chosen point and closes this list.
			// Some branches also store the point on the application object.
			if(whichActivity != null && whichActivity.equals("PointMarkMapActivity")){
				Intent intent = new Intent(this, PointMarkMapActivity.class);
				intent.putExtra("Activity", "PointListActivity");
				intent.putExtra("PointId", point.getId());
				intent.putExtra("PointName", point.getName());
				opcAplication.point = point;
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}else if(whichActivity != null && whichActivity.equals("YYVisitSignActivity")){
				Intent intent = new Intent(this, YYVisitSignActivity.class);
				intent.putExtra("Activity", "PointListActivity");
				intent.putExtra("PointId", point.getId());
				intent.putExtra("PointName", point.getName());
				opcAplication.point = point;
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}else if(whichActivity != null && whichActivity.equals("YYVisitZJActivity")){
				Intent intent = new Intent(this, YYVisitZJActivity.class);
				intent.putExtra("Activity", "PointListActivity");
				intent.putExtra("PointId", point.getId());
				intent.putExtra("PointName", point.getName());
				opcAplication.point = point;
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}else if(whichActivity != null && whichActivity.equals("YYVisitLeaveActivity")){
				Intent intent = new Intent(this, YYVisitLeaveActivity.class);
				intent.putExtra("Activity", "PointListActivity");
				intent.putExtra("PointId", point.getId());
				intent.putExtra("PointName", point.getName());
				opcAplication.point = point;
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}else if(whichActivity != null && whichActivity.equals("YYVisitPhotoActivity")){
				Intent intent = new Intent(this, YYVisitPhotoActivity.class);
				intent.putExtra("Activity", "PointListActivity");
				intent.putExtra("PointId", point.getId());
				intent.putExtra("PointName", point.getName());
				opcAplication.point = point;
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}else if(whichActivity != null && whichActivity.equals("BaseActivityForVisiting")){
				Intent intent = new Intent(this, VisitStepActivity.class);
				opcAplication.currentPointId = point.getId();
				intent.putExtra("PointId", point.getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}else if(whichActivity != null && whichActivity.equals("ShenPiActivity")){
				Intent intent = new Intent(this, ShenPiActivity.class);
				intent.putExtra("PointId", point.getId());
				intent.putExtra("PointName", point.getName());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}else if(whichActivity != null && whichActivity.equals("SendRenwuActivity")){
				Intent intent = new Intent(this, SendRenwuActivity.class);
				intent.putExtra("PointId", point.getId());
				intent.putExtra("PointName", point.getName());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}else {
				Intent intent = new Intent(this, SpOrderSoActivity.class);
				intent.putExtra("LastPointId", lastPointId);
				intent.putExtra("PointId", point.getId());
				intent.putExtra("PointName", point.getName());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		pointDao = new PointDao(opcAplication);
		title.setText("请选择客户");
		// Both extras are read before the first fetch. A missing "Activity" extra sends every tap
		// to the order screen.
		lastPointId = getIntent().getStringExtra("LastPointId");
		whichActivity = getIntent().getStringExtra("Activity");
		getData();
	}
}
