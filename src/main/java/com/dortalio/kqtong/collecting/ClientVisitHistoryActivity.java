/*
 * Shows the visit history of the current point, loading 20 visits per page as the user scrolls,
 * and opens ClientVisitLookActivity for a tapped visit. initData takes the point from the
 * application object and calls getList, which sends a FindAll request filtered by the point's id.
 * before() and after() show progress, append each page to visitList and rebind
 * VisitQueryListViewAdapter. Nothing in this class sets isChange to true, so every non-empty page
 * is added to the end of the list.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.VisitQueryListViewAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.request.FindVisitListRequest;
import com.dortalio.request.SaveVisitRequest;
import com.dortalio.response.FindVisitListResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class ClientVisitHistoryActivity extends BaseActivity3 implements LoadDataFromServer{

	ListView listView;
	ProgressBar bar;
	ProgressDialog dialog;
	VisitQueryListViewAdapter adapter;
	/**
	 * The number of pages loaded so far; getList requests pageIndex + 1, e.g. page "3" after two
	 * pages have loaded.
	 */
	int pageIndex = 0;//页号
	boolean isContinueGoing = false;//是否在获取数据
	boolean isChange = false;//是否搜索
	boolean isFirst = true;
	int visibleItemCount = 0;   //当前窗口可见项总数
	int totalItemCount = 0; //当前窗口总项数
	int lastItem = 0;
	/**
	 * The point whose visits are listed, taken from opcAplication.point in initData.
	 */
	Point point;
	List<SaveVisitRequest> visitList = new ArrayList<SaveVisitRequest>();
	
	@Override
	public void findView() {
		setContentView(R.layout.collecting_clientvisithistory);
		listView = (ListView) findViewById(R.id.collecting_clientvisithistory_listView);
		bar = (ProgressBar) findViewById(R.id.collecting_clientvisithistory_ProgressBar);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// Loads the next page only when scrolling stops at the last row and no request is in
				// flight.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
	            		&& lastItem == totalItemCount&& isContinueGoing==false){ 
		            isContinueGoing = true;
		            bar.setVisibility(View.VISIBLE);
		            getList();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				ClientVisitHistoryActivity.this.visibleItemCount = visibleItemCount;
				ClientVisitHistoryActivity.this.totalItemCount = totalItemCount;
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}
	
	/**
	 * 获取列表
	 */
	protected void getList(){
		FindVisitListRequest request = new FindVisitListRequest();
		request.setPageIndex(pageIndex+1+"");
		request.setPageSize("20");
		request.setServerName("visitserver");
		request.setMethorName("FindAll");
		request.setSearchText("");
		// Filters the visits to one point; the search text is always empty.
		request.setPointId(point.getId());
		new OpcLoadData<FindVisitListResponse>(this, opcAplication, "com.dortalio.response.FindVisitListResponse").execute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.collecting_visit_query_item_RelativeLayout:
			int index = (Integer)v.getTag();
			SaveVisitRequest visit = visitList.get(index);
			Intent intent = new Intent(this,ClientVisitLookActivity.class);
			// Only the visit id is passed on, and the next screen opens with a fade instead of the
			// default transition.
			intent.putExtra("VisitId", visit.getId());
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void initData() {
		super.initData();
		title.setText("拜访历史");
		// This must run before getList, which reads the point's id.
		point = opcAplication.point;
		getList();
	}

	@Override
	public void before() {
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// The dialog is used only until the first non-null reply; later pages show only the bar.
		if(isFirst){
			dialog.show();
		}
	}
	
	public void updateListView() {
		if (adapter == null) {
			adapter = new VisitQueryListViewAdapter(this, visitList);
			listView.setAdapter(adapter);
		} else {
			adapter.setVisitList(visitList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void after(Object t) {
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		if(t!=null){
			isFirst = false;
			bar.setVisibility(View.GONE);
			FindVisitListResponse response = (FindVisitListResponse)t;
			List<SaveVisitRequest> list =  response.getResult();
			// A null or empty page changes neither the list nor pageIndex, so the next scroll asks
			// for the same page again.
			if(list!=null && list.size()>0 && isChange == false){
				visitList.addAll(list);
				pageIndex++;
			}
			if(list!=null && list.size()>0 && isChange == true){
				visitList = list;
				pageIndex++;
			}
			if(list==null || list.size()==0){
				
			}
			isChange = false;
			isContinueGoing = false;
			updateListView();
		} else {
			// A null reply keeps the list and unlocks paging, so scrolling to the bottom tries
			// again.
			isContinueGoing = false;
			bar.setVisibility(View.GONE);
		}
	}
	
}
