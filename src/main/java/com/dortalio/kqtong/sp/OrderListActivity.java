/*
 * Lists orders twenty per page, optionally limited to the point id from the "PointId" extra and
 * filtered by search text. A search tap, the Enter key or pull-to-refresh resets paging and marks
 * the next result to replace the list. Pull-up load-more keeps the query and appends the next
 * page. Each load runs as a SoLoadAsyn task whose result is applied only if it is still
 * currentTask; it is then merged into groupList and pushed to the adapter. Tapping a row opens
 * OrderInfoActivity for that order, and its edit control opens SpOrderSoActivity.
 */
package com.dortalio.kqtong.sp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.sp.adapter.OrderListAdapter;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.SoHeader;
import com.dortalio.request.FindInitSoRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.SoListResponse;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivityForOneButton {

	/**
	 * Count of pages loaded so far; the request sends pageIndex+1, so 0 asks for page "1".
	 */
	int pageIndex = 0;
	OrderListAdapter parentAdapter;
	XListView listView;
	Button search;
	EditText searchText;
	/**
	 * Set by search, Enter and refresh; tells the next result to clear groupList first and tells
	 * getSoList to read the search box anew.
	 */
	boolean isFresh;

	ProgressDialog dialog;
	
	List<SoHeader> groupList = new ArrayList<SoHeader>();
	/**
	 * Decides whether the next load shows the progress dialog: true for the first load and for
	 * search or Enter, not for pull gestures.
	 */
	boolean isFirst = true;
	String pointId;
	/**
	 * The most recently started load. Results from any earlier load are ignored.
	 */
	SoLoadAsyn currentTask;
	/**
	 * The text of the last search or refresh; load-more keeps it.
	 */
	String queryText;

	@Override
	public void findView() {
		setContentView(R.layout.activity_solist);
		super.findView();
		
		listView = (XListView)findViewById(R.id.collecting_so_query_listView);
		search = (Button)findViewById(R.id.collecting_so_query_search);
		searchText = (EditText)findViewById(R.id.collecting_so_query_edittext);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		
		
		topButton.setText("新增");
	}

	public void getSoList() {
		// The box is read only for a fresh load or the very first one, so text typed without
		// searching does not change the filter for load-more. Assigning currentTask before execute
		// makes any earlier task still running stale.
		if (isFresh || queryText == null) {
			queryText = searchText.getText().toString().trim();
		}
		currentTask = new SoLoadAsyn();
		currentTask.execute();
	}

	@Override
	public void initData() {
		super.initData();
		
		pointId = getIntent().getStringExtra("PointId");
		// When opened for one point, the add button is hidden.
		if(pointId != null)
			topButton.setVisibility(View.GONE);
		
		String pt = Header.getInstance(opcAplication).getProductType();
		if(pt != null && pt.equals("Trad"))
			title.setText("订货下单"); 
		else
			title.setText("订单查询");
		getSoList();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		search.setOnClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageIndex = 0;
				isFresh = true;
				getSoList();
			}
			
			@Override
			public void onLoadMore() {
				getSoList();
			}
		});
		searchText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter key starts a new search from the first page
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()){
						pageIndex = 0;
						isFresh = true;
						isFirst = true;
						getSoList();
					}
				}
				// Returning false lets the key event continue to its default handling.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			Intent intent = new Intent(this,SpOrderSoActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.collecting_so_query_search:
			pageIndex = 0;
			isFresh = true;
			isFirst = true;
			getSoList();
			break;
		case R.id.collecting_client_so_query_item_group_RelativeLayout:
			// Row views carry their position in groupList as an Integer tag, which indexes the
			// list directly.
			int index = (Integer)v.getTag();
			SoHeader inv = groupList.get(index);
			if(inv != null){
				String id = inv.getId();
				Intent intent_Info = new Intent(this,OrderInfoActivity.class);
				intent_Info.putExtra("Id", id);
				startActivity(intent_Info);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		case R.id.collecting_client_so_query_item_group_edit:
			int indexe = (Integer)v.getTag();
			SoHeader inve = groupList.get(indexe);
			Intent intente = new Intent(this,SpOrderSoActivity.class);
			intente.putExtra("PointId", inve.getPointId());
			intente.putExtra("PointName", inve.getPointName());
			intente.putExtra("OrderId", inve.getId());
			startActivity(intente);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		default:
			break;
		}
	}
	
	private void updateListView(){
		if(parentAdapter == null){
			parentAdapter = new OrderListAdapter(this, groupList);
			listView.setAdapter(parentAdapter);
		}else{
			parentAdapter.setList(groupList);
			parentAdapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	private class SoLoadAsyn extends AsyncTask<Void, Void, SoListResponse>{

		@Override
		protected SoListResponse doInBackground(Void... params) {
			// Runs off the UI thread; a null server response becomes a null result, which
			// onPostExecute treats like an empty page.
			OpcLoadData3<SoListResponse> server = new OpcLoadData3<SoListResponse>(opcAplication, "com.dortalio.response.SoListResponse");
			FindInitSoRequest request = new FindInitSoRequest();
			request.setMethorName("FindAll");
			request.setServerName("orderserver");
			request.setPointId(pointId);
			request.setPageIndex((pageIndex+1)+"");
			request.setPageSize("20");
			request.setSearchText(queryText);
			BaseResponse baseResponse = server.doInBackground(request);
			if(baseResponse != null){
				return (SoListResponse)baseResponse;
			}
			return null;
		}

		@Override
		protected void onPostExecute(SoListResponse result) {
			super.onPostExecute(result);
			// A task replaced by a newer load stops here, leaving the dialog and the list to the
			// newer task.
			if (this != currentTask) {
				return;
			}
			if(dialog.isShowing() && !isFinishing()){
				dialog.dismiss();
			}
			// Clearing happens even when the result is null or empty, so a failed refresh shows an
			// empty list.
			if(isFresh){
				isFresh = false;
				groupList.clear();
			}
			if(result != null){
				List<SoHeader> list = result.getResult();
				// pageIndex advances only on a non-empty page. After page 1 fills, pageIndex is 1
				// and load-more asks for "2". An empty page leaves it unchanged, so the next
				// load-more asks for the same page again.
				if(list != null && list.size() > 0){
					groupList.addAll(list);
					pageIndex++;
				}
			}
			updateListView();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog == null){
				dialog = new ProgressDialog(OrderListActivity.this);
				dialog.setMessage("请稍等...");
			}
			// Pull refresh and load-more leave isFirst false, so they run without showing the
			// dialog.
			if(isFirst){
				dialog.show();
				isFirst = false;
			}
		}

	}
}
